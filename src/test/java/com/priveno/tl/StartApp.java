/*
 * Launches the app as FggActivityTest does and prints, in order: the started activity's class,
 * each line of the notice, then the latest dialog's title, message and both button labels. It
 * expects first-run state, because with consent already stored no dialog opens and the dialog
 * lines fail.
 */
package com.priveno.tl;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher does and prints what the screen shows. Not a test: the
 * README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        Activity activity = FggActivityTest.launch();
        System.out.println( "== " + activity.getClass().getName() );
        RelativeLayout notice = FggActivityTest.notice( activity );
        for (int i = 0; i < notice.getChildCount(); i++)
            System.out.println( ((TextView) notice.getChildAt( i )).getText() );
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println( "== dialog: " + shadowOf( dialog ).getTitle() );
        System.out.println( ((TextView) shadowOf( dialog ).getView()).getText() );
        System.out.println( "[" + dialog.getButton( AlertDialog.BUTTON_POSITIVE ).getText() + "] ["
                + dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).getText() + "]" );
    }
}
