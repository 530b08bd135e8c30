package com.vivo.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the vendor's ad service, which is not rebuilt here: it keeps the app key, and its
 * ads are a plain strip with the word 广告 (banner) and a plain dialog with a close button
 * (interstitial).
 */
public final class VivoAds
{
    private static String sAppKey;

    public static void init(Application application, String appKey)
    {
        sAppKey = appKey;
    }
    public static View banner(Context context)
    {
        TextView strip = new TextView( context );
        strip.setText( "广告" );
        strip.setTextColor( Color.WHITE );
        strip.setBackgroundColor( Color.parseColor( "#1565C0" ) );
        strip.setGravity( Gravity.CENTER );
        strip.setPadding( 0, 16, 0, 16 );
        return strip;
    }
    public static void showInterstitial(Activity activity)
    {
        new AlertDialog.Builder( activity )
                .setTitle( "广告" )
                .setPositiveButton( "关闭", null )
                .show();
    }
}
