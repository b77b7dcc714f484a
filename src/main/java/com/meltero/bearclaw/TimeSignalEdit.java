/*
 * Lets the user choose and preview the time-signal sound from five sources: countdown, cuckoo
 * clock, speech, preset sound or sound file. The choice is kept in the shared settings record
 * DataBase.notify.param.data[TIME_SIGNAL.ordinal()]. The toggle handler and the preset and file
 * list callbacks each write its set_type and then call saveSound. onResume reads the record back
 * to check the matching toggle and fill the title and interval labels, so choices made in the list
 * activities appear on return. The play button builds the sound from the same record, and pausing
 * the activity stops it.
 */
package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;

public class TimeSignalEdit extends FragmentActivity implements PresetSoundListCallback.Callback,
        SoundFileListCallback.Callback ,TextToSpeech.OnInitListener{
    AdView adView;
    /**
     * onResume indexes this array by the ordinal of the stored source type, so its order must
     * match that enum's declaration order; setChecked also uses it as the full set of mutually
     * exclusive toggles.
     */
    final int[] SELECT_LIST = { R.id.time_signal_countdown_clock_tb,R.id.time_signal_cuckoo_clock_tb , R.id.time_signal_tts_tb ,
            R.id.time_signal_preset_tb , R.id.time_signal_sound_file_tb };

    /**
     * Static, so all instances share one player; onCreate replaces it with a fresh AudioPlayer
     * each time.
     */
    static AudioPlayer  audioPlayer;
    Tts tts;
    CuckooSound cuckoo_sound;
    LinearLayout mainLayout;
    /**
     * Indexed by the stored countdown_sound in playSound, in parallel with the five labels in
     * countdown_sound_items.
     */
    final int[] countdown_files = { R.raw.countdown, R.raw.countdown_cuckoo, R.raw.countdown_race,  R.raw.countdown_alarm, R.raw.countdown_timer };
    /**
     * Each label is the localized "sound" string followed by its index, so the entry at index 2 is
     * getString(R.string.sound) + "2".
     */
    String[] countdown_sound_items;

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioPlayer = new AudioPlayer();
        setContentView(R.layout.notify_time_signal_edit_main);

        // Registers this activity so that the sound file and preset list activities report the
        // user's selection back through selectedSoundFile and selectedPresetSound.
        SoundFileListCallback.setCallback(this);
        PresetSoundListCallback.setCallback(this);
        initTTS();

        cuckoo_sound = new CuckooSound(this);
        countdown_sound_items = new String[5];
        for (int i=0; i < countdown_sound_items.length; i++) countdown_sound_items[i] = getString(R.string.sound) + i;

        // Paid users get the ad view hidden and no request is made; otherwise an ad is loaded,
        // which leaves adView non-null for the lifecycle methods.
        if (BillingSysUser.isPaid()){
            AdView ad = findViewById(R.id.ad);
            ad.setVisibility(View.GONE);
        }
        else startAd();
        // The ad margin is hidden whether or not an ad is shown.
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
        if (adView != null) adView.destroy();
        if (tts != null) tts.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview, whether speech, cuckoo or audio player, so it does not keep playing
        // after the screen is left.
        stopSound();
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        // Re-syncs the toggles on every return, because the list activities may have changed
        // set_type through the callbacks while this screen was covered.
        setChecked(SELECT_LIST[getSourceType().ordinal()]);
        initSoundText();
        // Applies the speech language from the common settings each time, so a language change
        // made elsewhere takes effect before the next preview.
        reloadTtsLanguage();

        setBackgroundColor(Color.BLACK);
    }

    void setBackgroundColor(int color){
        mainLayout = findViewById(R.id.notify_time_signal_edit_main_ll);
        if (mainLayout != null) mainLayout.setBackgroundColor(color);
    }

    public void onSelectTimeSignalSoundFile(){
        // The intent is started from the base context rather than the activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK when starting an activity outside an activity context.
        Intent i = new Intent(getBaseContext(), SoundFileList.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(i);
    }

    void  showMessage(String message){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        dlg.create().show();
    }

    @Override
    public void selectedPresetSound(
            int preset_sound_id,
            int start,
            int end){
        // Stores the chosen preset and its range, switches the source to preset and persists it;
        // the labels are refreshed later by onResume rather than here.
        Log.d("from PresetSoundList:", preset_sound_id + ":"+ start + ":"+ end);
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].preset_start = start;
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].preset_end = end;
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].preset_sound_id = preset_sound_id;
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND;
        DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
    }

    @Override
    public void selectedSoundFile(
            String path,
            int start,
            int end){
        Log.d("from SoundFileList:", path + ":"+ start + ":"+ end);
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].sound_path = path;
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].file_start = start;
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].file_end = end;
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE;
        DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
    }

    private NotifySetting.NOTIFY_SOUND_SOURCE_TYPE getSourceType(){
        return DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].set_type ;
    }

    /**
     * Picks the label variant for the stored source type; the final else covers PRESET_SOUND and
     * any other value.
     */
    void initSoundText() {
        NotifySetting.NOTIFY_SOUND_SOURCE_TYPE type = getSourceType();
        if ( type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE) {
            setSoundText(
                    DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].sound_path,
                    DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].file_start,
                    DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].file_end
            );
        }
        else if (type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH){
            setSoundText();
        }
        else if (type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK){
            setSoundText_CuckooClock();
        }
        else if (type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.COUNTDOWN){
            setSoundText_Countdown();
        }
        else {
            setSoundText(
                    DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].preset_sound_id,
                    DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].preset_start,
                    DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].preset_end
            );
        }
    }

    void setSoundText(int sound_id,
                      int start,
                      int end){
        TextView title = findViewById(R.id.time_signal_title);
        title.setText(RawList.getTitle(sound_id));

        TextView interval = findViewById(R.id.time_signal_interval);
        // Start and end are seconds shown as mm:ss. For example, start=75 and end=130 give 1 min
        // 15 s and 2 min 10 s, which displays as "01:15 - 02:10".
        int start_min = start/60;
        int end_min = end / 60;
        interval.setText(String.format("%02d:%02d - %02d:%02d",
                start_min,
                start - start_min*60,
                end_min,
                end - end_min*60));
    }
    void setSoundText(String path,
                      int start,
                      int end){
        TextView title = findViewById(R.id.time_signal_title);
        title.setText(SoundFileList.getTitle(path));

        TextView interval = findViewById(R.id.time_signal_interval);
        int start_min = start/60;
        int end_min = end / 60;
        interval.setText(String.format("%02d:%02d - %02d:%02d",
                start_min,
                start - start_min*60,
                end_min,
                end - end_min*60));
    }
    void setSoundText(){
        TextView title = findViewById(R.id.time_signal_title);
        title.setText(R.string.text_to_speech);

        TextView interval = findViewById(R.id.time_signal_interval);
        interval.setText("");
    }
    void setSoundText_CuckooClock(){
        TextView title = findViewById(R.id.time_signal_title);
        // The stored cuckoo_sound must be 0 to 2 to index this table; it is read from data[0], the
        // same slot that playSound uses for the cuckoo sound.
        final int set_sound[] = { R.string.wall_clock_sound, R.string.cuckoo_clock_sound, R.string.cuckoo_wall_clock_sound};
        int sound = DataBase.notify.param.data[0].cuckoo_sound;
        title.setText(set_sound[sound]);
        ((TextView) findViewById(R.id.time_signal_interval)).setText("");
    }
    void setSoundText_Countdown(){
        // Does nothing unless the countdown toggle is checked. onResume and onToggle call
        // setChecked before initSoundText, so the toggle is already set when this runs from there.
        if (((ToggleButton) findViewById(R.id.time_signal_countdown_clock_tb)).isChecked() == false) return;
        TextView title = findViewById(R.id.time_signal_title);
        int sound = DataBase.notify.param.data[0].countdown_sound;
        title.setText(countdown_sound_items[sound]);
        TextView interval = findViewById(R.id.time_signal_interval);
        interval.setText("");
    }
    public void onSoundTimeSignalPlay(android.view.View v){
        playSound(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal());
    }
    public void onSoundTimeSignalStop(android.view.View v){
        stopSound();
    }

    void playSound(int type){
        // Any running preview is stopped first, so pressing play twice restarts the sound instead
        // of layering it.
        stopSound();
        int error = 0;

        if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE){
            error = audioPlayer.create(DataBase.notify.param.data[type].sound_path, AudioManager.STREAM_MUSIC);
        }
        else if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND){
            error = audioPlayer.create(this, DataBase.notify.param.data[type].preset_sound_id, AudioManager.STREAM_MUSIC);
        }
        else if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.COUNTDOWN){
            error = audioPlayer.create(this, countdown_files[DataBase.notify.param.data[type].countdown_sound], AudioManager.STREAM_MUSIC);
        }
        else if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK){
        }
        else {
            // Speech picks the entry for the current hour of day, 0 to 23, from tts_text and
            // returns early, skipping the range logic below.
            Calendar now = Calendar.getInstance();

            int hour = now.get(Calendar.HOUR_OF_DAY);
            tts.speak(DataBase.notify.param.data[type].tts_text[hour]);
            return;
        }

        // If the chosen source fails to load, the built-in alarm sound is loaded in its place.
        if (error != AudioPlayer.error_code.NO_ERROR.ordinal())
            audioPlayer.create(this, R.raw.alarm , AudioManager.STREAM_MUSIC);
        audioPlayer.setVolumeButtonStream(this, AudioManager.STREAM_MUSIC);

        // Range values are in seconds: sound files use file_start and file_end, and every other
        // source uses preset_start and preset_end.
        int start;
        int end;
        if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE) {
            start = DataBase.notify.param.data[type].file_start;
            end = DataBase.notify.param.data[type].file_end;
        }
        else {
            start = DataBase.notify.param.data[type].preset_start;
            end = DataBase.notify.param.data[type].preset_end;
        }

        if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK) {
            Calendar now = Calendar.getInstance();
            // HOUR is the 12-hour field, so both midnight and noon read 0 and are turned into 12.
            // The value passed to the cuckoo sound is therefore always 1 to 12; at 15:00 it is 3.
            int hour = now.get(Calendar.HOUR);
            if (hour == 0) hour = 12;

            cuckoo_sound.create(CuckooSound.SOUND.values()[DataBase.notify.param.data[0].cuckoo_sound], hour);
            cuckoo_sound.play();
        }
        else if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.COUNTDOWN){
            // Countdown sounds play in full and ignore the stored range.
            audioPlayer.play(false);
            return;
        }
        else if (start < end) {
            // Values are converted to milliseconds as an offset and a length; start=10 and end=25
            // play from 10000 ms for 15000 ms.
            if (audioPlayer.play(false,
                    start * 1000, (end-start) * 1000) != AudioPlayer.error_code.NO_ERROR.ordinal()) {
                backupAlarmSound();
            }
        }
        else if (start > end){
            // A reversed range is played in the same way from the smaller value, so start=25 and
            // end=10 give the same 10000 ms offset and 15000 ms length.
            if (audioPlayer.play(false, end * 1000, (start-end) * 1000) != AudioPlayer.error_code.NO_ERROR.ordinal()) {
                backupAlarmSound();
            }
        }
        else {
            // Equal bounds, such as both 0, play the whole sound.
            if (audioPlayer.play(false) != AudioPlayer.error_code.NO_ERROR.ordinal()) {
                backupAlarmSound();
            }
        }
    }

    /**
     * Used when ranged or full playback reports an error; it replaces the loaded sound with the
     * built-in alarm and plays it in full.
     */
    void backupAlarmSound(){
        audioPlayer.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
        audioPlayer.play(false);
    }

    void stopSound(){
        if (tts != null) tts.stop();
        if (cuckoo_sound != null) cuckoo_sound.stop();
        // The player is stopped only once it holds a media player, since nothing may have been
        // loaded yet.
        if ((audioPlayer != null) && (audioPlayer.mp != null)) audioPlayer.stop();
    }

    public void onTimeSignalPresetSound(android.view.View v){
        Intent i = new Intent(getBaseContext(), RawList.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(i);
    }
    public void onTimeSignalSoundFile(android.view.View v){
        onSelectTimeSignalSoundFile();
    }
    public void onTimeSignal(android.view.View v){
        setTimeSignalSelect(v.getId());
    }

    public void onToggle(android.view.View v)
    {
        // Maps the pressed toggle to a source type; PRESET_SOUND is the default for an unknown id.
        stopSound();
        final int type = v.getId();
        NotifySetting.NOTIFY_SOUND_SOURCE_TYPE set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND;
        if (type == R.id.time_signal_preset_tb ){
            set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND;
        }
        else if (type == R.id.time_signal_tts_tb ){
            set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH;
        }
        else if (type == R.id.time_signal_cuckoo_clock_tb ){
            set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK;
        }
        else if (type == R.id.time_signal_sound_file_tb ){
            // With no file chosen yet, the file picker opens and the stored type stays unchanged.
            // selectedSoundFile sets SOUND_FILE once a file is picked, and onResume re-syncs the
            // toggles on return.
            if (DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].sound_path.compareTo("") == 0){
                onSelectTimeSignalSoundFile();
                return;
            }
            else set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE;
        }
        else if (type == R.id.time_signal_countdown_clock_tb ){
            set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.COUNTDOWN;
        }
        // The choice is persisted before the UI is updated, so setChecked and initSoundText
        // reflect what was saved.
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].set_type = set_type;
        DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
        setChecked(type);
        initSoundText();
    }

    /**
     * Acts like a radio group: only the toggle whose id equals checked stays on, and an id not in
     * SELECT_LIST turns all of them off.
     */
    private void setChecked(int checked){
        for (int i= 0; i < SELECT_LIST.length; i++){
            ((ToggleButton) findViewById(SELECT_LIST[i])).setChecked(checked == SELECT_LIST[i]);
        }
    }

    /**
     * Routes each settings button to its editor; ids not listed here are ignored.
     */
    private void setTimeSignalSelect(int button_id){
        if (button_id == R.id.time_signal_preset_btn){
            Intent i = new Intent(getBaseContext(), RawList.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(i);
        }
        else if (button_id == R.id.time_signal_cuckoo_btn) {
            Intent i = new Intent(getBaseContext(), CuckooClockSetting.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(i);
        }
        else if (button_id == R.id.time_signal_tts_btn) {
            Intent i = new Intent(getBaseContext(), TimeSignalTtsList.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(i);
        }
        else if (button_id == R.id.time_signal_sound_file_btn) {
            onSelectTimeSignalSoundFile();
        }
        else if (button_id == R.id.time_signal_countdown_btn) {
            openCountdownSound();
        }
    }

    void openCountdownSound(){
        OriginalList list = new OriginalList();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's id is used directly as the countdown sound index, so it must
                // fall in 0 to 4 to index countdown_sound_items and countdown_files. It is stored
                // in data[0], the title is refreshed and then the setting is saved.
                int sound = v.getId();
                DataBase.notify.param.data[0].countdown_sound = sound;
                setSoundText_Countdown();
                DataBase.notify.param.saveCountdownSetting(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
            }
        };
        list.open(this, 0, 0,
                countdown_sound_items, listener);
    }
/////////////// tts //////////////////////////////////////////
    @Override
    public void onInit(int status){
        // Delegates to the shared Tts.onInit with this activity's engine wrapper.
        Tts.onInit(getBaseContext(),tts, status);
    }

    private void initTTS(){
        // Created only once; the activity serves as both the context and the init listener that
        // receives onInit.
        if (tts == null) tts = new Tts(this, this);
    }

    private void reloadTtsLanguage(){
        // Builds the locale from the stored language code alone.
        final Locale locale = new Locale(DataBase.common.param.data.tts_locale_language);
        if (tts != null) tts.setLocale(locale);
    }


    enum CountdownSound {
        SOUND1_TV,
        SOUND2_CUCKOO,
        SOUND3_RACE,
        SOUND4,
        ALARM,
        SOUND5_TIMER,
    };
}
