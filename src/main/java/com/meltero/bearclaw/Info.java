/*
 * Shows app information: version and paid or free status, a banner ad only for unpaid users, and
 * help, rating and mail actions wired from layout click handlers. Only startAd sets the adView
 * field, so the pause, resume and destroy hooks act on the ad only in the free case. onClick
 * counts repeated taps on two views to open Complete, or to call BillingSysUser.consume and show a
 * message. The mail actions send plain-text ACTION_SEND intents to the address in resources, and
 * the debug mail carries device fields and settings text.
 */
package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class Info extends FragmentActivity {

    LinearLayout ll;
    /**
     * Tap counters for onClick's hidden actions; each restarts at zero after firing.
     */
    int test_count2 = 0;
    int test_count = 0;

    private ReviewManager review;

    AdView adView;

    /**
     * Paid status, read once in onCreate; it drives the version label, the ad, and the debug
     * mail's "cmp$" or "fre$" marker.
     */
    boolean complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_man);

        //課金状況の取得
        complete = BillingSysUser.isPaid();

        //バージョン情報をセット
        TextView tx6 = (TextView) findViewById(R.id.version_txt);
        String ver_code;
        if(complete){
            ver_code="Paid Version";
        }else{
            ver_code="Free Version";
        }
        tx6.setText("VERSION:"+getVersion()+"  "+ver_code);

        TextView textview = findViewById(R.id.supplier);
        textview.setText("(C) "+getString(R.string.supplier));

        //広告表示をするか否か
        if(complete) {

            // A local variable, so the adView field stays null and the lifecycle hooks skip the
            // ad.
            AdView adView=findViewById(R.id.ad);
            adView.setVisibility(View.GONE);

        }else{

            //アドビュー
            startAd();
        }

        // The ad margin is hidden whether or not the ad is shown.
        Space space=findViewById(R.id.ad_margin);
        space.setVisibility(View.GONE);
    }

    void startAd(){
        adView = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    //バナー広告を使う場合
    // 破棄時
    @Override
    public void onDestroy() {
        if(adView!=null) adView.destroy();
        super.onDestroy();
    }

    // 一時停止時
    @Override
    protected void onPause() {
        super.onPause();
        // 広告の読み込みの中断
        if(adView!=null) adView.pause();
    }

    // 再開時
    @Override
    protected void onResume() {

        super.onResume();
        // 広告の読み込みの再開
        if(adView!=null) adView.resume();

        // Resets the background to black on every resume, if info_main_ll is present.
        setBackgroundColor(Color.BLACK);
    }

    //Google Play In_App Reviews

    private void requestInAppReview(){
        // Requests review info and launches the review flow only on success; a failed request is
        // dropped without notice, and the flow's completion is only logged.
        review = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = review.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = review.launchReviewFlow(this,reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    Log.d("requestInAppReview()", "addOnCompleteListener");
                });
            }
        });
    }

    public void onShowHelp(View view){
        openYoutubePlaylist("https://www.youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID");
    }

    private void showMessage(){
        OriginalTextMessage otm=new OriginalTextMessage();
        otm.open(this,0,0,R.string.test_consume,null,false,true,null);
    }

    public void onClick(View _v){

        int id=_v.getId();

        switch(id) {
            case R.id.app_name_display:
                // Post-increment compares the old value, so the 29th tap (old value 28) opens
                // Complete, after which the counter restarts at zero.
                if (test_count2++ > 27) {
                    Intent intent = new Intent(this, Complete.class);

                    startActivity(intent);
                    test_count2 = 0;
                }
                break;
            case R.id.supplier:
                // Likewise fires on the 32nd tap, when the old value is 31.
                if(test_count++>30){
                    BillingSysUser.consume();

                    //complete~疑似test
                    showMessage();
                    test_count=0;
                }
                break;
        }
    }

    public void onShowRate(View _v){
        requestInAppReview();
    }

    public void onToMail(View _v){
        //メール送信
        sendDebugMail();
    }

    String getDeviceInfo(){
        String ret="";
        // Each field is a three-letter tag, the Build value and a '$' terminator, the same
        // terminator used by the "cmp$" and "fre$" marker in sendDebugMail.
        ret+="mkr"+android.os.Build.BRAND+"$";
        ret+="dvc"+android.os.Build.DEVICE+"$";
        ret+="hdw"+android.os.Build.HARDWARE+"$";
        ret+="mnf"+android.os.Build.MANUFACTURER+"$";
        ret+="mdl"+android.os.Build.MODEL+"$";
        ret+="pdt"+android.os.Build.PRODUCT+"$";
        ret+="usr"+android.os.Build.USER+"$";
        ret+="ver"+android.os.Build.VERSION.RELEASE+"$";
        ret+="sdk"+Integer.toString(android.os.Build.VERSION.SDK_INT)+"$";
        ret+="stm"+android.os.Build.TIME+"$";
        return ret;
    }

    void sendDebugMail(){

        // The alarm, clock and common settings text, then the paid marker, follows the device
        // fields in the mail body.
        String setting_info=DataBase.alarm.param.getSettingDataText()+ DataBase.clock.getSettingDataText();

        setting_info+=DataBase.common.param.getSettingDataText();
        setting_info+=complete?"cmp$":"fre$";

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_addr)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_title_bug_report));
        intent.putExtra(Intent.EXTRA_TEXT,getDeviceInfo()+setting_info);
        intent.setType("text/plain");
        startActivity(intent);
    }

    void sendQuestionMail(){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_addr)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_title_question));
        intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.mail_text_question));
        intent.setType("text/plain");
        startActivity(intent);
    }

    void sendOtherMail(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_addr)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_title_other));
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * inputId 0, 1 and 2 pick the question, debug and other mail; for any other value, Yes just
     * closes the dialog.
     */
    void showMessage(String _str,final int inputId){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Info.this);
        alertDialogBuilder.setMessage(_str);
        // 確認ボタンの設定
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(inputId){
                            case 0:sendQuestionMail();break;
                            case 1:sendDebugMail();break;
                            case 2:sendOtherMail();break;
                        }

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    void setBackgroundColor(int colorCode){
        ll=findViewById(R.id.info_main_ll);
        if(ll!=null) ll.setBackgroundColor(colorCode);
    }

    String getVersion() {
        PackageManager pm = getPackageManager();
        String versionName="";
        try {
            // An unknown package leaves the empty string as the result.
            versionName = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    private void openStorePage(){
        Uri mUri = Uri.parse("market://details?id="+getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
        startActivity(intent);

    }

    void openYoutubeVideo(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The argument serves both as the body of the vnd.youtube: URI and as the VIDEO_ID extra,
        // so callers pass the video id itself.
        intent.setData(Uri.parse("vnd.youtube:" + url));
        intent.putExtra("VIDEO_ID", url);
        startActivity(intent);
    }

    void openYoutubePlaylist(String url){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Restricting the intent to the YouTube app's package means no other handler is
            // offered for the link.
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(url));
            startActivity(intent);
    }


}
