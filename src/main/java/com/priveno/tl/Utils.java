/*
 * Static helper holding the activity, application and class loader that startSetup captures, then
 * starting the interstitial timer and ad setup. Banner and interstitial timers run on background
 * Timer threads and act only while the app's process is in the foreground. unitySendMessage
 * reaches the Unity player's static UnitySendMessage by reflection and caches the Method.
 */
package com.priveno.tl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.priveno.DevelopUtil;
import com.priveno.imp.VivoSdk;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

final public class Utils
{
    /**
     * Static fields stay null until startSetup runs.
     */
    private static Activity mActivity;
    private static Application mApplication;
    private static ClassLoader mClassLoader;
    private static Method mUnitySendMethod = null;

    /**
     * Dereferences mApplication, so it needs startSetup to have run first.
     */
    public static Context myContext()
    {
        return mApplication.getApplicationContext();
    }
    public static Activity myActivity()
    {
        return mActivity;
    }
    public static Application myApplication()
    {
        return mApplication;
    }
    /**
     * Fields are set before the timer starts because its task calls myContext through
     * isMainProcess.
     */
    public static void startSetup(Activity activity, String appKey)
    {

        initFields ( activity );

        startTimer ();//start timer for inter ad in time

        //start ad init
        VivoSdk.get().initAd(appKey);

    }
    public static void forceBanner(int nMinutes, final int pos)
    {
        // Minutes to milliseconds, e.g. 3 gives 180000.
        int nMillis = nMinutes * 60 * 1000;
        final Timer timer = new Timer();
        timer.schedule ( new TimerTask ()
        {
            @Override
            public void run()
            {
                timer.cancel ();// one task only: let the timer's thread end after it
                if ( isMainProcess () )
                {
                    VivoSdk.get ().showBnr ( pos );
                }
            }
        }, nMillis );
    }
    /**
     * Passing false loads without running static initializers. A missing class returns null and is
     * logged only when LogMe is open.
     */
    public static Class<?> clazzForName(String clazzName)
    {
        Class<?> clazz = null;
        try
        {
            clazz = Class.forName( clazzName, false, mClassLoader );
        }
        catch (ClassNotFoundException e)
        {
            LogMe.myLog(e.toString());
        }

        return clazz;
    }
    /**
     * Uses the device's default locale, which can change digit and separator formatting.
     */
    public static String format(String strFormat, Object... params)
    {
        return String.format( Locale.getDefault(), strFormat, params );
    }
    public static void unitySendMessage(String objectName, String methodName, String parmsData)
    {
        try
        {
            // Looked up once and reused on later calls.
            if ( mUnitySendMethod == null )
            {
                // If the class is missing, this is null and getDeclaredMethod throws, which the
                // catch below logs.
                Class<?> unityPlayer = clazzForName( "com.unity3d.player.UnityPlayer" );
                mUnitySendMethod = unityPlayer.getDeclaredMethod( "UnitySendMessage", String.class, String.class, String.class );
            }
            // The null receiver is used because UnitySendMessage is called as a static method.
            mUnitySendMethod.invoke(null, objectName, methodName, parmsData);
        }
        catch (Exception e)
        {
            LogMe.myException(e);
        }
    }

    private static void initFields(Activity activity)
    {
        mActivity = activity;
        mApplication = activity.getApplication();
        mClassLoader = activity.getClassLoader();
    }
    /**
     * True only when the process named after the package has foreground importance; false when the
     * service or process list is unavailable.
     */
    private static boolean isMainProcess()
    {
        Context context = myContext();
        ActivityManager am = ((ActivityManager) context.getSystemService ( Context.ACTIVITY_SERVICE ));
        if ( am == null ) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses ();
        if ( appProcessInfos == null ) return false;
        for ( ActivityManager.RunningAppProcessInfo info : appProcessInfos )
        {
            if ( info.processName.equals ( context.getPackageName () ) )
            {
                if ( info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
                    return true;
            }
        }
        return false;
    }

    private static void startTimer()
    {
        // Zero or a negative value disables periodic interstitials.
        if (DevelopUtil.fullTime <= 0 ) return;

        // Resets the counter that the task increments.
        VivoSdk.get().nFullShow = 0;

        // Seconds to milliseconds, e.g. 60 gives 60000.
        int fullMillis = DevelopUtil.fullTime * 1000;

        Timer timer = new Timer();
        // With a period, the first run comes after one interval, the rest follow at fixed delay,
        // and this timer is never cancelled.
        timer.schedule ( new TimerTask ()
        {
            @Override
            public void run()
            {
                if ( isMainProcess () )
                {
                    DevelopUtil.showAdInter ();
                    // Counts only attempts made while the app was in the foreground.
                    VivoSdk.get().nFullShow++;
                }
            }
        }, fullMillis, fullMillis );
    }


}
