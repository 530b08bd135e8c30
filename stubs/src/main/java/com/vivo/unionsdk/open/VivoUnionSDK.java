package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the vendor SDK, which is not rebuilt here: exit shows a plain dialog whose two
 * buttons call the callback.
 */
public class VivoUnionSDK
{
    public static void exit(Activity activity, final VivoExitCallback callback)
    {
        new AlertDialog.Builder( activity )
                .setMessage( "确定退出游戏？" )
                .setPositiveButton( "退出", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callback.onExitConfirm();
                    }
                } )
                .setNegativeButton( "取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callback.onExitCancel();
                    }
                } )
                .show();
    }
}
