/*
 * Shows the 24 hourly speech texts of the time signal, one button per hour 0 to 23, each labelled
 * with that hour's text. Paid users tap a button to open a dialog where they can edit the text,
 * test it with speech and save it. Saving writes straight into the shared settings record, held as
 * data, and persists it with saveTtsText. The OK button also makes speech the time-signal source,
 * while Cancel only closes the screen, keeping any texts already saved.
 */
package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TimeSignalTtsList extends FragmentActivity implements TextToSpeech.OnInitListener{
    AdView adView;
    @Override
    public void onInit(int status){
        Tts.onInit(getBaseContext(), tts, status);
    }

    Tts tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tts_list_main);

        // data refers to the shared settings record, so edits change DataBase state directly; it
        // must be set before setButtonText reads it.
        data = DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()];
        setButtonText();

        initTTS();

        if (BillingSysUser.isPaid()){
            AdView ad = findViewById(R.id.ad);
            ad.setVisibility(View.GONE);
        }
        else startAd();
        Space empty = findViewById(R.id.ad_margin);
        empty.setVisibility(View.GONE);
    }

    void startAd() {
        adView = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
        // Releases the ad view and the speech engine when the activity is destroyed.
        if (tts != null) tts.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    NotifySetting.Notify.Data data;

    private void setButtonText(){
        // Button i shows the text for hour i, so both arrays are read with the same 0 to 23 index.
        for (int i=0; i < TTS_BTN_LIST.length; i++){
            Button b = findViewById(TTS_BTN_LIST[i]);
            b.setAllCaps(false);
            b.setText(data.tts_text[i]);
        }
    }

    /**
     * The position in this array is the hour of day. TimeSignalEdit speaks tts_text for the
     * current HOUR_OF_DAY, so position 13 is the 13:00 text.
     */
    final int[] TTS_BTN_LIST = { R.id.tts_text_btn_0, R.id.tts_text_btn_1, R.id.tts_text_btn_2, R.id.tts_text_btn_3, R.id.tts_text_btn_4, R.id.tts_text_btn_5,
            R.id.tts_text_btn_6, R.id.tts_text_btn_7, R.id.tts_text_btn_8, R.id.tts_text_btn_9, R.id.tts_text_btn_10, R.id.tts_text_btn_11,

            R.id.tts_text_btn_12, R.id.tts_text_btn_13, R.id.tts_text_btn_14, R.id.tts_text_btn_15, R.id.tts_text_btn_16, R.id.tts_text_btn_17,
            R.id.tts_text_btn_18, R.id.tts_text_btn_19, R.id.tts_text_btn_20, R.id.tts_text_btn_21, R.id.tts_text_btn_22, R.id.tts_text_btn_23,
    };

    private void save(){
        DataBase.notify.param.saveTtsText(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
    }

    /**
     * A linear search that returns the index of num, or table.length (24 here) if num is not
     * present.
     */
    private int getNumberFromTable(int[] table, int num) {
        int i=0;
        while (i < table.length){
            if (table[i] == num) return i;
            i++;
        }
        return i;
    }

    public void onTTSText(android.view.View v){
        // Unpaid users see a message instead of the editor.
        if (BillingSysUser.isPaid() == false) {
            showMessage(getString(R.string.tts_text_edit_message));
            return;
        }
        final int hour = getNumberFromTable(TTS_BTN_LIST, v.getId());

        openTtsTextEdit(v.getContext(), hour);
    }

    private void openTtsTextEdit(Context context, final int hour){
        // The dialog cannot be cancelled by tapping outside it or pressing back, so only OK or
        // Cancel close it, and both stop any test speech first.
        final Dialog dlog = new Dialog(context);
        dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.tts_text_edit);
        dlog.setCancelable(false);

        TextView time = dlog.findViewById(R.id.tts_edit_title_hour);
        // Shows the hour as a plain time, so hour 7 reads "7:00".
        time.setText(String.format("%d:00", hour));
        final EditText h_text = dlog.findViewById(R.id.tts_edit_text);
        h_text.setText(data.tts_text[hour]);

        dlog.findViewById(R.id.tts_edit_test).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onTest(h_text.getText().toString());
                    }
                }
        );
        dlog.findViewById(R.id.tts_edit_ok).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        stopSound();
                        String text = h_text.getText().toString();
                        // Updates the shared record, the matching button and the saved texts
                        // together, so the list matches what is persisted.
                        data.tts_text[hour] = text;
                        Button btn = findViewById(TTS_BTN_LIST[hour]);
                        btn.setAllCaps(false);
                        btn.setText(text);
                        save();
                        dlog.dismiss();
                    }
                }
        );
        dlog.findViewById(R.id.tts_edit_cancel).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        stopSound();
                        dlog.dismiss();
                    }
                }
        );
        dlog.show();
    }

    /**
     * When no engine exists yet, the call only creates one and speaks nothing; onCreate normally
     * sets tts, so the else branch is the usual path.
     */
    public void onTest(String text){
        if (tts == null)
            initTTS();
        else {
            stopSound();
            tts.speak(text);
        }
    }

    private void initTTS(){
        if (tts == null) tts = new Tts(this, this);
    }

    void stopSound(){
        if (tts != null) tts.stop();
    }

    public void onTTSOption(android.view.View v){
    }

    public void onTTSOk(android.view.View v){
        // OK makes speech the source before saving.
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH;
        // Per-hour texts were already saved by the dialog; this save persists the new source type.
        DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
        finish();
    }
    /**
     * Leaves the source type unchanged; texts saved through the dialog stay saved.
     */
    public void onTTSCancel(android.view.View v){
        finish();
    }

    void  showMessage(String message){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        dlg.create().show();
    }
}
