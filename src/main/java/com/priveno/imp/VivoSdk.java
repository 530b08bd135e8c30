/*
 * Wraps VivoAds behind one shared instance from get(). initAd passes the app key along with Utils'
 * application, showBnr adds a full-width banner to the game's activity, and cbk reports to the
 * game through Utils.unitySendMessage with empty data.
 */
package com.priveno.imp;

import android.app.Activity;
import android.widget.FrameLayout;

import com.priveno.tl.Utils;
import com.vivo.ads.VivoAds;

/**
 * The game's wrapper over the vendor's ad service, one shared instance. The SDK callback goes to
 * the game object CALLBACK_OBJECT, method CALLBACK_METHOD.
 */
public class VivoSdk
{
    public static final String CALLBACK_OBJECT = "SdkManager";
    public static final String CALLBACK_METHOD = "OnSdkCallback";

    /**
     * Created when the class loads, so get() never returns null and nFullShow is one counter for
     * all callers.
     */
    private static final VivoSdk sInstance = new VivoSdk();

    /** Timed interstitials shown; Utils.startTimer resets and counts it. */
    public int nFullShow = 0;

    public static VivoSdk get()
    {
        return sInstance;
    }
    public void initAd(String appKey)
    {
        VivoAds.init( Utils.myApplication(), appKey );
    }
    /**
     * pos is a vertical Gravity (Gravity.TOP, Gravity.BOTTOM). Safe from any thread: the banner is
     * added on the UI thread.
     */
    public void showBnr(final int pos)
    {
        final Activity activity = Utils.myActivity();
        activity.runOnUiThread ( new Runnable ()
        {
            @Override
            public void run()
            {
                // Width fills the content frame, height wraps the banner, and pos becomes its
                // gravity. Each call adds another view, and nothing here removes it.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, pos );
                activity.addContentView( VivoAds.banner( activity ), params );
            }
        } );
    }
    public void cbk()
    {
        Utils.unitySendMessage( CALLBACK_OBJECT, CALLBACK_METHOD, "" );
    }
}
