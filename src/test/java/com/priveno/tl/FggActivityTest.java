/*
 * Drives FggActivity, the launcher activity, under Robolectric and checks what it shows and
 * starts: the health notice laid out per orientation, the first-run privacy dialog and its link,
 * consent kept in the "guafile" preferences, the permission request, an eight-second hold before
 * the game starts, and the exits through refusal or the back key. Every test calls launch first
 * and keeps the result in activity, which nextStarted and assertNotice read. Time passes only
 * through hold, which moves the main looper's clock; click runs only what is due now.
 */
package com.priveno.tl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.poolgames.billiards.eightball.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FggActivityTest
{
    /**
     * The form nextStarted gives for the app-details settings page of the game's package: the
     * action, a space, then the data URI.
     */
    private static final String SETTINGS = Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.poolgames.billiards.eightball";
    private static final String GAME = UnityPlayerActivity.class.getName();

    private Activity activity;

    /** Starts the activity that the manifest's launcher intent names, as a phone does. */
    static Activity launch()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ).setPackage( app.getPackageName() );
        // Resolving against the manifest makes the test fail if the launcher entry names any
        // activity other than FggActivity.
        ResolveInfo info = app.getPackageManager().resolveActivity( intent, 0 );
        assertEquals( FggActivity.class.getName(), info.activityInfo.name );
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // first-run dialog is already open when launch returns.
        return Robolectric.buildActivity( FggActivity.class, intent ).setup().get();
    }

    static RelativeLayout notice(Activity activity)
    {
        // The notice is the first child of the content frame. After the permission answer this
        // gives a new layout, and once the hold ends that layout is empty.
        return (RelativeLayout) ((ViewGroup) activity.findViewById( android.R.id.content )).getChildAt( 0 );
    }

    private static SharedPreferences prefs()
    {
        // Keys the tests use: "first" is set to ok by a launch and preset for later launches, and
        // "privacy" holds the consent value.
        return RuntimeEnvironment.getApplication().getSharedPreferences( "guafile", Context.MODE_PRIVATE );
    }

    private static void click(int button)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton( button ).performClick();
        // Runs what the click posted to the main looper without moving its clock.
        // getLatestAlertDialog targets whichever dialog opened last, so a second dialog takes the
        // clicks.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    private static void hold(long millis)
    {
        // Advances the looper's clock and runs every post due within it, with no real waiting. For
        // example, hold(7900) followed by hold(200) straddles the eight-second mark.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( millis ) );
    }

    /** Runs the action and checks that it ends the process, caught here instead of ending the JVM. */
    private static void assertExits(Runnable action)
    {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager( new SecurityManager()
        {
            // Allowing every other check lets the test install this manager and later put the
            // previous one back.
            @Override
            public void checkPermission(Permission perm)
            {
            }
            @Override
            public void checkExit(int status)
            {
                // Turns System.exit into an exception on the exiting thread, with the status in
                // the message. An exit on another thread would escape this catch and reach fail.
                throw new SecurityException( "exit " + status );
            }
        } );
        try
        {
            action.run();
            fail( "the process did not end" );
        }
        catch (SecurityException e)
        {
            assertEquals( "exit 0", e.getMessage() );
        }
        finally
        {
            System.setSecurityManager( before );
        }
    }

    /** The latest started activity first; an intent with no component as action and data. */
    private String nextStarted()
    {
        Intent intent = shadowOf( activity ).getNextStartedActivity();
        // Robolectric removes each intent it returns, so repeated calls step back through earlier
        // starts until null. A view intent gives android.intent.action.VIEW followed by its URL.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    private void assertNotice(int titleDp, int textDp)
    {
        RelativeLayout layout = notice( activity );
        assertEquals( Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor() );
        float density = activity.getResources().getDisplayMetrics().density;
        TextView title = (TextView) layout.getChildAt( 0 );
        TextView text = (TextView) layout.getChildAt( 1 );
        assertEquals( "《健康游戏忠告》", title.getText().toString() );
        assertEquals( "抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。",
                text.getText().toString() );
        // Margins are dp times density, truncated to int. At Robolectric's default density of 1.0,
        // 200 dp gives 200 px.
        assertEquals( (int) (titleDp * density), ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin );
        assertEquals( (int) (textDp * density), ((RelativeLayout.LayoutParams) text.getLayoutParams()).topMargin );
    }

    @Test
    public void healthNoticeInPortrait()
    {
        activity = launch();
        assertNotice( 200, 250 );
    }

    @Test
    @Config(qualifiers = "land")
    public void healthNoticeInLandscape()
    {
        activity = launch();
        assertNotice( 50, 150 );
    }

    @Test
    public void firstRunShowsPrivacyDialogWhoseLinkOpensBrowser()
    {
        activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals( "隐私政策", shadowOf( dialog ).getTitle().toString() );
        assertEquals( "同意并进入", dialog.getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );
        assertEquals( "拒绝", dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).getText().toString() );

        TextView message = (TextView) shadowOf( dialog ).getView();
        Spanned text = (Spanned) message.getText();
        // The first clickable span in the message must cover exactly the bracketed policy title.
        ClickableSpan link = text.getSpans( 0, text.length(), ClickableSpan.class )[0];
        assertEquals( "《隐私政策》", text.subSequence( text.getSpanStart( link ), text.getSpanEnd( link ) ).toString() );
        link.onClick( message );
        assertEquals( Intent.ACTION_VIEW + " http://www.gamestudio.example/privacy.html", nextStarted() );

        // No browser: the link does nothing and the dialog stays.
        shadowOf( RuntimeEnvironment.getApplication() ).checkActivities( true );
        link.onClick( message );
        assertNull( nextStarted() );
        assertTrue( dialog.isShowing() );
    }

    @Test
    public void agreeStoresConsentRequestsPermissionsThenEntersGameAfterHold()
    {
        activity = launch();
        click( AlertDialog.BUTTON_POSITIVE );
        // Agreeing stores this exact value. otherStoredValueLeavesScreenWaiting shows that any
        // other stored value keeps the game from starting.
        assertEquals( "ujgt", prefs().getString( "privacy", null ) );
        ShadowActivity.PermissionsRequest request = shadowOf( activity ).getLastRequestedPermission();
        assertEquals( Arrays.asList( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE ),
                Arrays.asList( request.requestedPermissions ) );

        // The looper clock has not moved since launch, so the game must start after 7900 ms and by
        // 8100 ms. laterLaunchWithConsentEntersGameWithoutDialog narrows the upper bound to 8000.
        hold( 7900 );
        assertEquals( 2, notice( activity ).getChildCount() );
        assertFalse( activity.isFinishing() );
        hold( 200 );
        assertEquals( 0, notice( activity ).getChildCount() );
        // READ_PHONE_STATE is still missing: a toast, and the settings page after the game.
        assertEquals( SETTINGS, nextStarted() );
        assertEquals( GAME, nextStarted() );
        assertTrue( ShadowToast.getTextOfLatestToast().contains( "READ_PHONE_STATE" ) );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void agreeOnLaterLaunchRequestsNoPermission()
    {
        // A preset "first" makes this a later launch, so agreeing requests nothing even though no
        // consent is stored.
        prefs().edit().putString( "first", "ok" ).commit();
        activity = launch();
        click( AlertDialog.BUTTON_POSITIVE );
        assertNull( shadowOf( activity ).getLastRequestedPermission() );
    }

    @Test
    public void permissionAnswerRebuildsScreenOrFinishesToSettings()
    {
        activity = launch();
        click( AlertDialog.BUTTON_POSITIVE );
        RelativeLayout before = notice( activity );
        ShadowActivity.PermissionsRequest request = shadowOf( activity ).getLastRequestedPermission();
        // A single granted result is enough to rebuild the notice as a new layout with its two
        // texts while the activity keeps running.
        activity.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED } );
        assertNotSame( before, notice( activity ) );
        assertEquals( 2, notice( activity ).getChildCount() );
        assertFalse( activity.isFinishing() );

        activity.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED } );
        assertTrue( activity.isFinishing() );
        assertEquals( SETTINGS, nextStarted() );
    }

    @Test
    public void refuseClearsFirstFlagThenEndsProcessAfterOneSecond()
    {
        activity = launch();
        // launch itself writes "first", which the refusal then removes.
        assertEquals( "ok", prefs().getString( "first", null ) );
        long start = System.nanoTime();
        assertExits( () -> click( AlertDialog.BUTTON_NEGATIVE ) );
        // Measured on the wall clock: idle() runs nothing delayed, so both the one-second wait and
        // the exit happen inside the click on this thread.
        assertTrue( System.nanoTime() - start >= 1000000000L );
        assertFalse( prefs().contains( "first" ) );
    }

    @Test
    public void laterLaunchWithConsentEntersGameWithoutDialog()
    {
        // Granting READ_PHONE_STATE avoids the settings page, so the game is the only start.
        prefs().edit().putString( "first", "ok" ).putString( "privacy", "ujgt" ).commit();
        shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_PHONE_STATE );
        activity = launch();
        assertNull( ShadowAlertDialog.getLatestAlertDialog() );
        assertNull( shadowOf( activity ).getLastRequestedPermission() );
        hold( 8000 );
        assertEquals( GAME, nextStarted() );
        assertNull( nextStarted() );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void otherStoredValueLeavesScreenWaiting()
    {
        prefs().edit().putString( "first", "ok" ).putString( "privacy", "no" ).commit();
        activity = launch();
        assertNull( ShadowAlertDialog.getLatestAlertDialog() );
        // Nothing is started within sixty seconds of looper time when the stored value is not
        // "ujgt".
        hold( 60000 );
        assertNull( nextStarted() );
        assertFalse( activity.isFinishing() );
    }

    @Test
    public void backShowsExitDialogWhereCancelStaysAndConfirmEnds()
    {
        prefs().edit().putString( "first", "ok" ).putString( "privacy", "no" ).commit();
        activity = launch();
        // Back opens the exit dialog, and its negative button cancels it and leaves the activity
        // running.
        activity.onBackPressed();
        click( AlertDialog.BUTTON_NEGATIVE );
        assertFalse( activity.isFinishing() );

        activity.onBackPressed();
        assertExits( () -> click( AlertDialog.BUTTON_POSITIVE ) );
        // Checked after the exit was caught, so the activity is finished before System.exit is
        // called.
        assertTrue( activity.isFinishing() );
    }
}
