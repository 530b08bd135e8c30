package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the game engine's UnityPlayer: the engine is not rebuilt here, so a message sent to
 * a game object is only logged under the tag Unity.
 */
public class UnityPlayer
{
    public static void UnitySendMessage(String gameObject, String method, String data)
    {
        Log.i( "Unity", gameObject + "." + method + "(" + data + ")" );
    }
}
