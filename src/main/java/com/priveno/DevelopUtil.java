/*
 * Exposes a timing setting and a call that shows an interstitial through VivoAds on the UI thread
 * of the activity Utils has recorded.
 */
package com.priveno;

import android.app.Activity;

import com.priveno.tl.Utils;
import com.vivo.ads.VivoAds;

/**
 * Settings and calls that the game uses.
 */
public class DevelopUtil
{
    /**
     * Seconds between timed interstitials; zero or less turns them off. The game may set it
     * before Utils.startSetup.
     */
    public static int fullTime = 60;

    /**
     * Safe from any thread: the interstitial is shown on the UI thread over the game's activity.
     */
    public static void showAdInter()
    {
        // Needs Utils.startSetup to have run first, so that Utils.myActivity() is the game's
        // activity, as SdkTest checks.
        final Activity activity = Utils.myActivity();
        activity.runOnUiThread ( new Runnable ()
        {
            @Override
            public void run()
            {
                VivoAds.showInterstitial( activity );
            }
        } );
    }
}
