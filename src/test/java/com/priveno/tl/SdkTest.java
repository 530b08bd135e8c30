/*
 * Checks the SDK glue from the game's side. UnityPlayerActivity's onCreate runs Utils.startSetup,
 * after which Utils knows the activity. Banners and interstitials appear through VivoAds, nothing
 * shows while the process is in the background, and EmptyActivity reports back and closes. Utils
 * and LogMe must also cope with missing setup and a closed log. Static state outlives each test
 * (DevelopUtil.fullTime, VivoSdk's counter, Utils' fields and LogMe's open flag), so each test
 * sets what it reads first, and fullTime 0 keeps the repeating timer out of this class.
 */
package com.priveno.tl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.poolgames.billiards.eightball.UnityPlayerActivity;
import com.priveno.DevelopUtil;
import com.priveno.imp.VivoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkTest
{
    /** The game's activity, whose onCreate calls Utils.startSetup; no timed interstitials unless fullTime is set first. */
    static Activity startGame(int fullTime)
    {
        DevelopUtil.fullTime = fullTime;
        return Robolectric.buildActivity( UnityPlayerActivity.class ).setup().get();
    }

    /** Lets the UI thread run until the condition holds or five seconds pass; Utils' timers run on threads of their own. */
    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // At most 500 rounds of 10 ms, about five seconds. Sleeping lets the timer threads work,
        // and idle runs what they posted. It returns quietly on timeout, so callers assert
        // afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++)
        {
            Thread.sleep( 10 );
            shadowOf( Looper.getMainLooper() ).idle();
        }
    }

    private static TextView banner(Activity activity)
    {
        ViewGroup content = activity.findViewById( android.R.id.content );
        // getChildAt returns null for an empty frame, and a last child that is not a TextView, the
        // banner's type here, also gives null.
        View last = content.getChildAt( content.getChildCount() - 1 );
        return last instanceof TextView ? (TextView) last : null;
    }

    private static String logs(String tag)
    {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ))
            text.append( item.type == Log.WARN ? "W " : item.type == Log.ERROR ? "E " : "I " ).append( item.msg ).append( '\n' );
        return text.toString();
    }

    @Test
    public void fullTimeZeroStartsNoTimer()
    {
        // Preset to 5, so an unchanged count shows that no timer was started to reset it.
        VivoSdk.get().nFullShow = 5;
        Activity game = startGame( 0 );
        assertSame( game, Utils.myActivity() );
        assertEquals( 5, VivoSdk.get().nFullShow );
    }

    @Test
    public void showAdInterShowsInterstitialOverGame()
    {
        startGame( 0 );
        DevelopUtil.showAdInter();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue( dialog.isShowing() );
        assertEquals( "广告", shadowOf( dialog ).getTitle().toString() );
    }

    @Test
    public void forceBannerShowsOnceAtPos() throws Exception
    {
        final Activity game = startGame( 0 );
        Utils.forceBanner( 0, Gravity.TOP );
        // The banner is added asynchronously, so the test polls for it.
        waitFor( () -> banner( game ) != null );
        TextView banner = banner( game );
        assertEquals( "广告", banner.getText().toString() );
        assertEquals( Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity );
    }

    @Test
    public void nothingShowsWhenNotInForeground() throws Exception
    {
        Activity game = startGame( 0 );
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo( game.getPackageName(), 1, null );
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        List<ActivityManager.RunningAppProcessInfo> processes = Collections.singletonList( info );
        // The process list reports the app at background importance, and the test expects Utils to
        // skip the banner in that case.
        shadowOf( (ActivityManager) game.getSystemService( Context.ACTIVITY_SERVICE ) ).setProcesses( processes );
        Utils.forceBanner( 0, Gravity.BOTTOM );
        Thread.sleep( 300 );
        shadowOf( Looper.getMainLooper() ).idle();
        assertNull( banner( game ) );
    }

    @Test
    public void emptyActivityCallsBackGameAndCloses()
    {
        startGame( 0 );
        Activity empty = Robolectric.buildActivity( EmptyActivity.class ).setup().get();
        // Sent with empty data, so the log line ends in empty parentheses.
        assertEquals( "I " + VivoSdk.CALLBACK_OBJECT + "." + VivoSdk.CALLBACK_METHOD + "()\n", logs( "Unity" ) );
        assertTrue( empty.isFinishing() );
    }

    @Test
    public void unitySendMessageBeforeStartSetupOnlyLogsWhileLogOpen() throws Exception
    {
        for (String name : new String[] { "mActivity", "mApplication", "mClassLoader", "mUnitySendMethod" })
        {
            Field field = Utils.class.getDeclaredField( name );
            field.setAccessible( true );
            // Nulling these static fields puts Utils back in its state before startSetup. A
            // renamed field makes getDeclaredField throw NoSuchFieldException.
            field.set( null, null );
        }
        LogMe.setOpen( false );
        Utils.unitySendMessage( "Ball", "Hit", "1" );
        assertEquals( "", logs( "qsLog" ) );

        LogMe.setOpen( true );
        Utils.unitySendMessage( "Ball", "Hit", "1" );
        String logged = logs( "qsLog" );
        // With the log open, the test expects a ClassNotFoundException warning first, a
        // NullPointerException error later, and nothing delivered to the game.
        assertTrue( logged, logged.startsWith( "W java.lang.ClassNotFoundException" ) && logged.contains( "\nE java.lang.NullPointerException" ) );
        assertEquals( "", logs( "Unity" ) );

        startGame( 0 );
        Utils.unitySendMessage( "Ball", "Hit", "1" );
        // After startGame, the same call reaches UnityPlayer.UnitySendMessage with the data inside
        // the parentheses.
        assertEquals( "I Ball.Hit(1)\n", logs( "Unity" ) );
    }

    @Test
    public void clazzForNameAndFormat()
    {
        startGame( 0 );
        // A class that cannot be found gives null rather than an exception.
        assertNull( Utils.clazzForName( "com.unity3d.player.Missing" ) );
        assertSame( VivoSdk.class, Utils.clazzForName( "com.priveno.imp.VivoSdk" ) );
        Locale.setDefault( Locale.GERMANY );
        // format follows the default locale, so German formatting writes 1.5 as 1,5.
        assertEquals( "1,5", Utils.format( "%.1f", 1.5 ) );
    }

    @Test
    public void logMeSilentUntilOpened()
    {
        LogMe.setOpen( false );
        LogMe.myLog( "a" );
        LogMe.myError( "b" );
        LogMe.myException( new IllegalStateException( "c" ) );
        assertEquals( "", logs( "qsLog" ) );

        LogMe.setOpen( true );
        LogMe.myLog( "a" );
        LogMe.myError( "b" );
        LogMe.myException( new IllegalStateException( "c" ) );
        // myLog writes at WARN, myError at ERROR, and myException at ERROR with the exception's
        // class name and message.
        assertEquals( "W a\nE b\nE java.lang.IllegalStateException: c\n", logs( "qsLog" ) );
    }
}
