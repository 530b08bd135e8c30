package com.poolgames.billiards.eightball;

import android.app.Activity;
import android.os.Bundle;

import com.priveno.tl.Utils;

/**
 * Stand-in for the game engine's activity: the engine is not rebuilt here, so onCreate only does
 * the game's part of the SDK setup.
 */
public class UnityPlayerActivity extends Activity
{
    public static final String APP_KEY = "eightball-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        Utils.startSetup( this, APP_KEY );
    }
}
