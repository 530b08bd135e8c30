/*
 * Starts the game with fullTime 1 and polls for up to five seconds until at least two timed
 * interstitials have shown. Before polling, it checks that Utils kept the game's activity and
 * application, and afterwards that the latest dialog is still showing.
 */
package com.priveno.tl;

import android.app.Activity;

import com.priveno.imp.VivoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/**
 * Apart from SdkTest: the timer that startSetup starts runs until the JVM ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedInterstitialTest
{
    @Test
    public void startSetupShowsInterstitialEveryFullTimeSeconds() throws Exception
    {
        Activity game = SdkTest.startGame( 1 );
        assertSame( game, Utils.myActivity() );
        assertSame( game.getApplication(), Utils.myApplication() );
        SdkTest.waitFor( () -> VivoSdk.get().nFullShow >= 2 );
        assertTrue( VivoSdk.get().nFullShow >= 2 );
        assertTrue( ShadowAlertDialog.getLatestAlertDialog().isShowing() );
    }
}
