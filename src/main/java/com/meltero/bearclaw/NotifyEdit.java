/*
 * Settings screen for notification sounds. Two toggles write the time-signal and charge-complete
 * enable flags into DataBase.notify and save each one. Other buttons open the two sound editor
 * screens and a text-to-speech options list that stores the TTS locale in DataBase.common. An ad
 * is loaded unless the user has paid, and the AdView follows the activity's pause, resume and
 * destroy. The toggles are re-read from the stored settings on every resume.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class NotifyEdit extends FragmentActivity {

    AdView adView;
    LinearLayout ll = null;
    /**
     * Index 0 is English and index 1 is the device's default locale, matching
     * getTtsLanguageItemIndex and the choice ids in openTtsLanguage. The names are built once when
     * the activity is created.
     */
    String[] items_tts_language = {
            Locale.ENGLISH.getDisplayName(),
            Locale.getDefault().getDisplayName(),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_edit_main);
        // Billing
        if(BillingSysUser.isPaid()){
            AdView notice = findViewById(R.id.ad_large);
            notice.setVisibility(View.GONE);
        }else {
            startAd();
        }
    }
    void startAd(){
        adView = findViewById(R.id.ad_large);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(adView != null){
            adView.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Synced in onResume rather than onCreate so the toggles show current values after
        // returning from the editor screens.
        final ToggleButton time_sig = findViewById(R.id.time_signal_tb);
        time_sig.setChecked(DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].enable);
        final ToggleButton charged = findViewById(R.id.charge_sound_tb);
        charged.setChecked(DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].enable);
        if(adView != null){
            adView.resume();
        }
        setBackgroundColor(Color.BLACK);
    }
    void setBackgroundColor(int color){
        ll = findViewById(R.id.notify_edit_main_ll);
        if(ll != null){
            ll.setBackgroundColor(color);
        }
    }
    public void onTimeSignalSound(View view){
        Intent intent = new Intent(NotifyEdit.this,TimeSignalEdit.class);
        startActivity(intent);
    }
    public void onChargingCompletedSound(View view){
        Intent intent = new Intent(NotifyEdit.this,ChargedSoundEdit.class);
        startActivity(intent);
    }
    public void onChargedNotifyEnable(View view){
        ToggleButton tb = findViewById(R.id.charge_sound_tb);
        boolean sw = tb.isChecked();
        // The flag is written in memory first, then saveEnable persists just this sound type.
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].enable = sw;
        DataBase.notify.param.saveEnable(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY);
    }
    public void onTimeSignalEnable(View view){
        ToggleButton tb = findViewById(R.id.time_signal_tb);
        boolean sw = tb.isChecked();
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].enable = sw;
        DataBase.notify.param.saveEnable(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
    }
    public void onOpenTTSSetting(View view){
        openTtsOption(view.getContext());
    }

    private void openTtsOption(Context context){
        OriginalList oList = new OriginalList();
        // Clicked ids 0, 1 and 2 follow the order of the three item strings passed below: OS TTS
        // settings, TTS engine install page and language chooser.
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == 0){
                    openTtsSetting();
                }else if(id == 1){
                    openTtsDownload(v.getContext());
                }else if(id == 2){
                    openTtsLanguage(v.getContext());
                }
            }
        };
        // The third item's label shows the currently stored language choice in brackets.
        oList.open(context, R.string.tts_system_setting, 0 , new String[]{
                getString(R.string.tts_os_setting),
                getString(R.string.tts_install),
                getString(R.string.tts_language) + " [" + items_tts_language[getTtsLanguageItemIndex()] + "]",
        },clickListener);
    }
    int getTtsLanguageItemIndex(){
        int ret;
        // Index 0 only when both country "US" and language English are stored; any other stored
        // locale shows the device default name, even if it differs from the current default.
        if(DataBase.common.param.data.tts_locale_country.compareTo("US") == 0 &&
                DataBase.common.param.data.tts_locale_language.compareTo(Locale.ENGLISH.getLanguage()) == 0)
        {
            ret = 0;
        }else{ // 現在の言語設定以外には対応しない
            ret = 1;
        }
        return ret;
    }
    void openTtsLanguage(Context context){
        OriginalList oList = new OriginalList();
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Choice 0 stores US English and choice 1 stores the device's current locale;
                // saveTtsLocale then persists whatever is in the fields.
                if(id == 0){
                    DataBase.common.param.data.tts_locale_country = "US";
                    DataBase.common.param.data.tts_locale_language = Locale.ENGLISH.getLanguage();
                }else if(id == 1){
                    DataBase.common.param.data.tts_locale_country = Locale.getDefault().getCountry();
                    DataBase.common.param.data.tts_locale_language = Locale.getDefault().getLanguage();
                }
                DataBase.common.param.saveTtsLocale();
            }
        };
        oList.open(context, R.string.tts_setting, 0 , items_tts_language,clickListener);
    }
    private void openTtsSetting(){
        Intent intent = new Intent();
        // Implicit action by string; the empty catch keeps the screen from crashing when no
        // activity handles it.
        intent.setAction("com.android.settings.TTS_SETTINGS");
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    public void openTtsDownload(Context context){
        // ダウンロードへ遷移
        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
        context.startActivity(i);
    }

}
