/*
 * Launch screen shown before the Unity game: it draws a black screen with a health-advice notice,
 * then uses flags stored in the "guafile" preferences to either show a privacy dialog or schedule
 * entry into UnityPlayerActivity after 8 seconds. Agreeing stores the privacy value, starts that
 * delay and asks for runtime permissions. Refusing clears the first-launch flag and ends the
 * process. checkFirst sets check_first in onCreate, which decides whether initGrantPMS collects
 * anything into mNeedRequestPMSList. That list is shared by initGrantPMS,
 * checkAndRequestPermissions and requestPermission.
 */
package com.priveno.tl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.poolgames.billiards.eightball.UnityPlayerActivity;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

public class FggActivity extends Activity {

    /**
     * Permissions still to request; cleared and refilled by each initGrantPMS call.
     */
    private final List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * True when READ_PHONE_STATE is granted.
     */
    public boolean hasNecessaryPMSGranted(){
        return !isPMSDenied(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Returns the field itself, so callers see whatever the last initGrantPMS call left in it.
     */
    public List<String> getGrantPMS()
    {
        return mNeedRequestPMSList;
    }

    /**
     * checkFirst must run before beginShow, because initGrantPMS (called from beginShow) reads the
     * check_first flag that checkFirst sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //每个game安装以后第一次调用之后check_first=true, /第一次进入
        checkFirst();

        //showPrivacy或者backgame
        beginShow();
    }

    /**
     * Also re-run from onRequestPermissionsResult after a grant, which rebuilds the notice screen
     * from scratch.
     */
    private void beginShow()
    {
        Log.e("qsLog","beginShow work 1");

        // Only refreshes the list here; nothing is requested until checkPermission runs after the
        // user agrees.
        initGrantPMS();
        showTips();
        checkPrivacy();
    }

    /**
     * Created by showTips; add2Layout and mHandler use it, so showTips must run before either.
     */
    private RelativeLayout mLayout = null;
    protected void showTips() {
        mLayout = new RelativeLayout( this );
        this.setContentView(mLayout);

        mLayout.setBackgroundColor(Color.parseColor("#000000"));

        // Orientation only picks the top margins used below.
        int ori = getResources().getConfiguration().orientation;
        showTitlePor(ori);
    }

    private void showTitlePor(int ori)
    {
        boolean bShu = (ori == Configuration.ORIENTATION_PORTRAIT);
        Log.e("qsLog","showTitlePor bShu " + bShu);

        String strTitle = "";
        String strMsg = "";

        strTitle = "《健康游戏忠告》";
        strMsg = "抵制不良游戏，拒绝盗版游戏。\n"+
                "注意自我保护，谨防受骗上当。\n"+
                "适度游戏益脑，沉迷游戏伤身。\n"+
                "合理安排时间，享受健康生活。";

        int cr = Color.parseColor("#FFFAFA");//白色字体
        TextView titleText = new TextView( this );
        titleText.setTextColor ( cr );
        titleText.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 30);

        titleText.setText ( strTitle );
        int margin = 50;
        // Margins are in dp: portrait puts the title at 200 and the body at 250, landscape at 50
        // and 150.
        if ( bShu ) margin = 200;
        add2Layout(titleText,margin);

        TextView textView = new TextView( this );
        textView.setTextColor (cr);
        textView.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setText ( strMsg);
        int textMargin = 150;
        if ( bShu ) textMargin = 250;
        add2Layout(textView,textMargin);
    }

    private void add2Layout(TextView view, int margin) {
        // Converts dp to pixels, e.g. density 2.0 with margin 200 gives a topMargin of 400 px.
        float dp = getResources ( ).getDisplayMetrics ( ).density;
        float px = margin * dp;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both views are centred horizontally and placed vertically only by their top margin from
        // the layout's top edge.
        params.addRule( RelativeLayout.CENTER_HORIZONTAL );
        params.topMargin = (int)px;
        mLayout.addView(view, params);
    }

    /**
     * A missing value shows the dialog, "ujgt" schedules game entry, and any other stored value
     * does neither, leaving the notice on screen.
     */
    protected void checkPrivacy()
    {
        SharedPreferences sp = getSharedPreferences("guafile", Context.MODE_PRIVATE);
        String result = sp.getString("privacy", null);
        if(null==result)
            showPrivacy();
        else if("ujgt".equals(result))
            closeTips();
    }
    /**
     * On API 22 and below, permissions are granted at install time, so this returns true without
     * asking.
     */
    public boolean checkPermission() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.i("yyyy", "checkPermission() " + Build.VERSION.SDK_INT);
            return checkAndRequestPermissions();
        }else{
            return true;
        }
    }

    /**
     * Rebuilds the list; if it is not empty, it starts a request whose answer arrives in
     * onRequestPermissionsResult and returns false.
     */
    private boolean checkAndRequestPermissions() {

        initGrantPMS();

        List<String> permissionList = getGrantPMS();

        if (permissionList.size() != 0) {
            //have some PMS not granted
            requestPermission();
            return false;
        }

        //all PMS are granted
        return true;
    }

    /**
     * Adds entries only on a first launch and only when storage write is denied. Phone state is
     * added only on API 26+ and only together with storage, so on later launches the list stays
     * empty.
     */
    private void initGrantPMS(){

        mNeedRequestPMSList.clear();
        if (check_first){
            if (isPMSDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                //NO.1： 第一次运行, 这些PMS都没有赋予// get all PMS need to grant
                mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    if (isPMSDenied(Manifest.permission.READ_PHONE_STATE)){
                        mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
                    }
                }
            }
        }
    }

    /**
     * Overwritten by checkFirst in onCreate before anything reads it.
     */
    private boolean check_first = true;

    /**
     * Marks the first launch by writing "ok" under "first". refusePrivacy removes that key, so a
     * refusal makes the next launch count as the first again.
     */
    private boolean checkFirst(){
        SharedPreferences sp = getSharedPreferences("guafile", Context.MODE_PRIVATE);
        String result = sp.getString("first", "first1");
        if ( result == "first1"){
            sp.edit().putString("first", "ok").apply();
            this.check_first = true;
            return true; //第一次进入
        }
        // Any stored value means an earlier launch, so initGrantPMS will request nothing.
        this.check_first = false;
        return false;
    }

    protected void showPrivacy()
    {

        // The leading spaces indent the paragraph; the 《》 title inside it becomes the link below.
        String key = "        欢迎游玩我司提供的休闲游戏，我司非常重视您的隐私保护，请认真阅读《隐私政策》全部条款。我们将严格按照各项条款，为您提供更好的服务。";

        SpannableString spanStr = new SpannableString( key );
        // The span runs from 《 through 》 (end index plus one, since the end is exclusive), so only
        // the policy title is clickable and calls gotoUrl.
        spanStr.setSpan( new ClickableSpan() {
            @Override
            public void onClick(View widget)
            {
                gotoUrl();
            }
        }, key.indexOf ( "《" ), key.indexOf ( "》" ) + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView message = new TextView( this );
        message.setText ( spanStr );
        // Without a LinkMovementMethod the ClickableSpan would not receive taps.
        message.setMovementMethod( LinkMovementMethod.getInstance ( ) );

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("隐私政策");
        normalDialog.setView( message );
        normalDialog.setPositiveButton("同意并进入",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agreePrivacy();
                    }
                });
        normalDialog.setNegativeButton("拒绝",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // refusePrivacy declares InterruptedException because of its Thread.sleep.
                        try {
                            refusePrivacy();
                        }catch ( InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                });
        normalDialog.show();
        Log.e("qsLog","normalDialog show 3");

    }

    /**
     * Bound to the main looper, so message 1 (sent by closeTips) clears the notice and calls
     * enterGame on the UI thread.
     */
    private final Handler mHandler = new Handler( Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLayout.removeAllViews();
                enterGame();
            }
        }
    };

    /**
     * Starts the game activity in a new task, opens app settings if READ_PHONE_STATE is still
     * denied, and then closes this screen.
     */
    public void enterGame()
    {
        try {

            Intent intent = new Intent();
            intent.setClass( this, UnityPlayerActivity.class );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            Log.e("qsLog","back to game 4 = "+intent);
            startActivity( intent );

            if (hasNecessaryPMSGranted()){
                Log.i("yyy", "老子开始启动 ");
            }
            else{
                showPMSSettings();
            }
        }catch (Exception e) {
            Log.e("qsLog", "backGame " + e);
        }

        // Runs even after a caught exception, so this screen is always closed once entry is
        // attempted.
        finish ( );
    }


    private void closeTips()
    {
        // The notice stays visible for these 8000 ms before message 1 fires.
        mHandler.sendEmptyMessageDelayed( 1, 8000 );
    }

    //隐私弹框中，跳转网址
    public void gotoUrl() {
        // Every Throwable is swallowed, so a device with no activity for the link leaves the
        // dialog usable instead of crashing.
        String url = "http://www.gamestudio.example/privacy.html";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            this.startActivity(intent);
        } catch (Throwable e) {

        }
    }

    /**
     * The stored "ujgt" makes later launches skip the dialog. The 8-second countdown starts before
     * the permission prompt, so both run at the same time.
     */
    private void agreePrivacy()
    {
        SharedPreferences sp = getSharedPreferences("guafile", Context.MODE_PRIVATE);
        sp.edit().putString("privacy","ujgt").apply();

        closeTips();
        checkPermission();
    }

    /**
     * Removing "first" makes the next launch count as a first launch again, so permissions are
     * collected anew.
     */
    private void refusePrivacy() throws InterruptedException {
        SharedPreferences sp = getSharedPreferences("guafile", Context.MODE_PRIVATE);
        sp.edit().remove("first").apply();

        // apply() writes to disk asynchronously, and this pause comes before the process is
        // terminated.
        Thread.sleep(1000);
        System.exit(0);
    }

    private boolean isPMSDenied(String strPMS) {
        //PMS解释：（permission）；返回 true 表示该权限尚未授予
        int result = ActivityCompat.checkSelfPermission(this, strPMS);
        return (PackageManager.PERMISSION_DENIED == result);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only grantResults[0] is checked, and initGrantPMS always puts WRITE_EXTERNAL_STORAGE
        // first. An empty result array takes the else branch.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                // Privacy is already stored by agreePrivacy, so the re-run reaches closeTips and
                // schedules entry.
                beginShow();
            } else {
                //按取消的情况，先弹出toast，再进入权限设置界面
                finish();
                // Closes this screen, then sends the user to this app's settings page.
                showPMSSettings();
            }
        }
    }

    private void showPMSSettings(){

        // The long toast explains the missing permission before the app-details settings for this
        // package open.
        Toast.makeText(this,"应用缺少SDK运行必须的READ_PHONE_STATE权限！否则会运行异常！请点击\"应用权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * Matched in onRequestPermissionsResult to recognise this request's answer.
     */
    private final int REQUEST_PERMISSIONS_CODE = 100;
    private void requestPermission(){

        List<String> tempList = getGrantPMS();
        // requestPermissions takes an array, so the current list is copied into one of the same
        // size.
        String[] array = new String[tempList.size()];
        tempList.toArray(array);
        ActivityCompat.requestPermissions(this, array, REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public void onBackPressed() {

        // Cancelling the SDK exit prompt does nothing; confirming finishes this activity and ends
        // the process.
        VivoUnionSDK.exit ( this, new VivoExitCallback ( ){
            @Override
            public void onExitCancel() {
            }
            @Override
            public void onExitConfirm() {
                finish();
                System.exit ( 0 );
            }
        } );

    }
}
