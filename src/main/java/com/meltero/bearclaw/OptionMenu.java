/*
 * Shows the options menu, whose button handlers open the other settings activities. The alarm list
 * and notification sound screens first need permission to read audio files. When it is missing,
 * checkOrRequestPermission starts a request and returns false. The answer arrives in
 * onRequestPermissionsResult, which only logs a grant or explains a denial in a dialog, so the
 * user taps the button again once it is allowed. Each resume loads the shared DataBase if it is
 * still empty, and loads a banner ad unless BillingSysUser reports the app as paid; paid users
 * instead have the ad and the complete button hidden.
 */
package com.meltero.bearclaw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class OptionMenu extends FragmentActivity {
    LinearLayout ll;
    /**
     * Assigned only by startAd, so for paid users it stays null unless an earlier resume loaded an
     * ad; the lifecycle methods check for null before using it.
     */
    AdView adView;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; each
     * must be distinct.
     */
    private final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 1;
    private final int REQUEST_CODE_WAKE_LOCK_PERMISSION = 2;
    private final int REQUEST_CODE_RECEIVE_BOOT_COMPLETED_PERMISSION = 3;
    private final int REQUEST_CODE_DISABLE_KEYGUARD_PERMISSION = 4;
    private final int REQUEST_CODE_VIBRATE_PERMISSION = 5;
    private final int REQUEST_CODE_ACCESS_NETWORK_STATE_PERMISSION = 6;
    private final int REQUEST_CODE_INTERNET_PERMISSION = 7;
    private final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 8;
    private final int REQUEST_CODE_READ_MEDIA_AUDIO_PERMISSION = 17;

    /**
     * Lets the layout extend under the status bar area. Any exception is caught and only logged,
     * leaving the default window layout.
     */
    void closeNotch() {
        try {
            View view = getWindow().getDecorView(); //decorviewのviewを取得
            if (view == null) return;
            // View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets the layout extend under the status bar
            // area.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            //その値を適用する
            view.setSystemUiVisibility(uiOptions);
        } catch(Exception e) {
            Log.d("Exception", "2");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeNotch();
        setContentView(R.layout.option_main);
    }

    public void onEditModeBtn(View view) {
        // Sets EditMain's static selected id to 0 before the edit screen is started.
        EditMain.setSelectedId(0);
        startActivity(new Intent(this, EditMain.class));
    }
    public void onAlarmBtn(View view) {
        // Returns without opening the screen when permission is missing; the request result does
        // not reopen it.
        if (!checkOrRequestAudioFilePermission()) return;
        startActivity(new Intent(this, AlarmTaskList.class));
    }

    public void onNotifySoundBtn(View view) {
        if (!checkOrRequestAudioFilePermission()) return;
        startActivity(new Intent(this, NotifyEdit.class));
    }

    boolean checkOrRequestAudioFilePermission() {
        // Above S_V2 (API 32), that is API 33 and later, audio files need READ_MEDIA_AUDIO, while
        // earlier versions use READ_EXTERNAL_STORAGE. Each has its own request code, so the result
        // handler knows which permission was asked for.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2)
            return checkOrRequestPermission(Manifest.permission.READ_MEDIA_AUDIO, REQUEST_CODE_READ_MEDIA_AUDIO_PERMISSION);
        return checkOrRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
    }
    public void onCommonSettingsBtn(View view) {
        startActivity(new Intent(this, CommonEdit.class));
    }
    public void onInfoBtn(View view) {
        startActivity(new Intent(this, Info.class));
    }

    public void onCompleteBtn(View view) {
        showCompleteView(view.getContext());
    }
    private void showMessage() {
        // Opens a message dialog with the cant_buy text; the complete button reaches it through
        // showCompleteView.
        new OriginalTextMessage().open(this, 0,0, R.string.cant_buy, null, false, true, null);
    }
    public void showCompleteView(Context con){
        showMessage();
    }

    void startAd() {
        adView = findViewById(R.id.ad);
        // A new ad request is built and loaded on every resume for a user who has not paid.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    void setBackgroundColor(int color) {
        ll = findViewById(R.id.option_menu_main);
        // Skips the call when the view is not found; the colour is logged either way.
        if (ll != null) ll.setBackgroundColor(color);
        Log.i("OptionMenu", "setBackgroundColor : " + color);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the static DataBase has no common data yet, it is created and fully loaded here
        // before the menu is used.
        if (DataBase.common == null) {
            DataBase.createDataBase(this);
            DataBase.loadAllDataBase(this);
        }
        // Resumes an ad view left by an earlier startAd; on the first resume adView is still null
        // and this is skipped.
        if (adView != null) adView.resume();

        // The background is reset to black on every resume.
        setBackgroundColor(Color.BLACK);
        // Paid users get the ad view and the complete button hidden and no ad request; otherwise
        // startAd finds the view and loads an ad.
        if (BillingSysUser.isPaid()) {
            AdView ad = findViewById(R.id.ad);
            ad.setVisibility(View.GONE);
            Button btn = findViewById(R.id.complete_btn);
            btn.setVisibility(View.GONE);
        } else {
            startAd();
        }
    }


    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the ad view before the activity itself is destroyed.
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request and
     * returns false at once, because the answer arrives later in onRequestPermissionsResult.
     */
    boolean checkOrRequestPermission(String str, int code) {
        // 既に許可している
        if (PermissionChecker.checkSelfPermission(this, str) == PackageManager.PERMISSION_GRANTED) {
            Log.d("permission", "checkSelfPermission: GRANTED");
            return true;
        }
        // 拒否していた場合
        requestPermission(str, code);
        return false;
    }

    private void requestPermission(String permission, int req_code) {
        // When the system says a rationale should be shown, usually after an earlier denial, an
        // explanation dialog comes first and the request is made only when OK is tapped. Otherwise
        // the request is made directly.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
            Log.d("permission", "shouldShowRequestPermissionRationale:追加説明");
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_enable))
                    .setMessage(getString(R.string.permission_retry_text))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 許可ダイアログを表示
                            ActivityCompat.requestPermissions(OptionMenu.this, new String[]{permission}, req_code);
                        }
                    })
                    .create()
                    .show();
        } else{
            ActivityCompat.requestPermissions(this, new String[]{permission}, req_code);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Maps each request code back to its permission name for processPermission; codes 6 and 7
        // have no case and go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION:
                processPermission(Manifest.permission.READ_EXTERNAL_STORAGE, grantResults);
                break;
            case REQUEST_CODE_WAKE_LOCK_PERMISSION:
                processPermission(Manifest.permission.WAKE_LOCK, grantResults);
                break;
            case REQUEST_CODE_RECEIVE_BOOT_COMPLETED_PERMISSION:
                processPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, grantResults);
                break;
            case REQUEST_CODE_DISABLE_KEYGUARD_PERMISSION:
                processPermission(Manifest.permission.DISABLE_KEYGUARD, grantResults);
                break;
            case REQUEST_CODE_VIBRATE_PERMISSION:
                processPermission(Manifest.permission.VIBRATE, grantResults);
                break;
            case REQUEST_CODE_RECORD_AUDIO_PERMISSION:
                processPermission(Manifest.permission.RECORD_AUDIO, grantResults);
                break;
            case REQUEST_CODE_READ_MEDIA_AUDIO_PERMISSION:
                processPermission(Manifest.permission.READ_MEDIA_AUDIO, grantResults);
                break;
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private void processPermission(@SuppressLint("InlinedApi") String str, int[] grantResults) {
        // A grant needs exactly one result equal to PERMISSION_GRANTED. An empty array, which is
        // what an interrupted request delivers, counts as a denial.
        if((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Log.d("permission", "onRequestPermissionsResult:GRANTED");
        }else{
            Log.d("permission", "onRequestPermissionsResult:DENYED");
            // After a denial, a true rationale flag means the user can still be asked, so only an
            // error dialog is shown. False means further requests will not prompt, so the dialog
            // leads to the app's system settings page instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, str)) {
                // エラーの表示
                Log.d("permission", "[show error]");
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.permission_error))
                        .setMessage(getString(R.string.permission_retry_text))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            } else {
                // 設定案内を表示
                Log.d("permission", "[show app settings guide]");
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.permission_error))
                        .setMessage(getString(R.string.permission_never_enable_text))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openSettings();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }
    private void openSettings() {
        // Opens this app's details page in system settings, found through a package URI built from
        // the package name, where the user can enable the permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
