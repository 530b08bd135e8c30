/*
 * Logging switch: every method writes under the "qsLog" tag only after setOpen(true), and bOpen
 * starts false, so calls are silent by default.
 */
package com.priveno.tl;

import android.util.Log;

public class LogMe
{

    private static final String log = "qsLog";
    private static boolean bOpen = false;

    public static void setOpen(boolean b)
    {
        bOpen = b;
    }
    public static void myLog(String msg)
    {
        if ( bOpen ) Log.w( log, msg );
    }
    public static void myError(String err)
    {
        if ( bOpen ) Log.e( log, err );
    }
    public static void myException(Exception exception)
    {
        if ( bOpen ) Log.e( log, exception.toString() );
    }


}
