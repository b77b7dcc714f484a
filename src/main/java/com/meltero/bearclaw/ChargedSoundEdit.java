/*
 * Edits and previews the sound played when charging is detected, letting the user pick a preset
 * clip, an audio file or text-to-speech. Each choice is written into the CHARGED_NOTIFY slot of
 * DataBase.notify.param.data and persisted with saveSound. The same slot is read back to draw the
 * title, the mm:ss play range and which toggle is checked. The preset and file pickers run as
 * separate activities and report back through selectedPresetSound and selectedSoundFile, which are
 * registered with the static callback holders in onCreate. onResume redraws from the slot, so
 * choices made on other screens show up when the user returns.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class ChargedSoundEdit extends FragmentActivity implements
		PresetSoundListCallback.Callback,
		SoundFileListCallback.Callback,
		TextToSpeech.OnInitListener {

	/**
	 * Static, so every instance of this activity shares one player; onCreate replaces it each
	 * time.
	 */
	static AudioPlayer ap;
	AdView adView;
	LinearLayout ll;
	Tts tts;
    // indexed by NOTIFY_SOUND_SOURCE_TYPE ordinal
    final int[] SELECT_LIST = {
            R.id.time_signal_preset_tb,
            R.id.time_signal_preset_tb,
            R.id.time_signal_tts_tb,
            R.id.time_signal_preset_tb,
            R.id.time_signal_sound_file_tb
    };
	/**
	 * Registers this activity with both picker callbacks before any picker can be opened, and
	 * builds the speech engine early so its onInit can arrive before the user presses play.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ap = new AudioPlayer();
		setContentView(R.layout.notify_charged_sound_edit_main);
		SoundFileListCallback.setCallback(this);
		PresetSoundListCallback.setCallback(this);
		initTTS();
		if (BillingSysUser.isPaid()) {
			AdView ad = findViewById(R.id.ad);
			ad.setVisibility(View.GONE);
		} else {
			startAd();
		}
		// The ad margin is hidden whether or not an ad is shown.
		findViewById(R.id.ad_margin).setVisibility(View.GONE);
	}

	void startAd() {
		adView = findViewById(R.id.ad);
		AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * adView stays null for paid users because startAd never ran, hence the check before releasing
	 * it.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) adView.destroy();
		if (tts != null) tts.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops preview playback so it does not keep playing after the screen is left.
		stopSound();
		if (adView != null) adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
		// Redraws from the stored slot, which the pickers may have changed while this screen was
		// paused; the TTS language is reloaded for the same reason, since the TTS screen can
		// change it.
		initSoundText();
        setChecked(SELECT_LIST[getSourceType().ordinal()]);
        reloadTtsLanguage();
        setBackgroundColor(Color.BLACK);
	}

	void setBackgroundColor(int color) {
		ll = findViewById(R.id.notify_charged_sound_edit_main_ll);
		if (ll != null) ll.setBackgroundColor(color);
	}

	public void onSelectChargedSoundFile() {
        Intent intent = new Intent(getBaseContext(), SoundFileList.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the base context rather
        // than this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
	}

	void showMessage(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(message);
		alertDialog.create().show();
	}

	/**
	 * Stores the clip id and its range in seconds, switches the source to preset and persists; the
	 * text on screen updates on the next onResume.
	 */
	@Override
	public void selectedPresetSound(int preset_sound_id, int preset_start, int preset_end){
		Log.d("from PresetSoundList:", preset_sound_id + ":" + preset_start + ":" + preset_end );
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].preset_start = preset_start;
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].preset_end = preset_end;
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].preset_sound_id = preset_sound_id;
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND;
		DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY);
	}

	/**
	 * Stores the file path and its range in seconds, switches the source to sound file and
	 * persists; the screen redraws on resume.
	 */
	@Override
	public void selectedSoundFile(String sound_path, int file_start, int file_end){
		Log.d("from SoundFileList:", sound_path + ":" + file_start + ":" + file_end );
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].sound_path = sound_path;
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].file_start = file_start;
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].file_end = file_end;
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE;
		DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY);
	}

	/**
	 * The toggles, the text and playSound all follow this stored value.
	 */
	private NotifySetting.NOTIFY_SOUND_SOURCE_TYPE getSourceType() {
		return DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].set_type;
	}

	/**
	 * Any type other than SOUND_FILE or TEXT_TO_SPEECH is shown as a preset.
	 */
	void initSoundText() {
		NotifySetting.NOTIFY_SOUND_SOURCE_TYPE type = getSourceType();
		if (type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE) {
			setSoundText(
				DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].sound_path,
				DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].file_start,
				DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].file_end
			);
		}
		else if (type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH) {
			setSoundText();
		}
		else { //NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND
			setSoundText(
				DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].preset_sound_id,
				DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].preset_start,
				DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].preset_end
			);
		} 
	}

	void setSoundText(int preset_sound_id, int preset_start, int preset_end) {
		((TextView)findViewById(R.id.charged_notify_title)).setText(RawList.getTitle(preset_sound_id));
		TextView interval = findViewById(R.id.charged_notify_interval);
		// Values are seconds split into minutes and remainder: 75 and 90 give "01:15 - 01:30";
		// minutes above 99 simply widen the field.
		int start_min = preset_start/60;
		int end_min = preset_end/60;
		interval.setText(String.format("%02d:%02d - %02d:%02d",
			start_min,
			preset_start - start_min*60,
			end_min,
			preset_end - end_min*60));
	}

	void setSoundText(String path, int file_start, int file_end) {
		((TextView)findViewById(R.id.charged_notify_title)).setText(SoundFileList.getTitle(path));	
		TextView interval = findViewById(R.id.charged_notify_interval);
		// Same mm:ss formatting as the preset variant.
		int start_min = file_start/60;
		int end_min = file_end/60;
		interval.setText(String.format("%02d:%02d - %02d:%02d",
			start_min,
			file_start - start_min*60,
			end_min,
			file_end - end_min*60));
	}	

	/**
	 * Speech has no play range, so the interval text is cleared.
	 */
	void setSoundText() {
		((TextView)findViewById(R.id.charged_notify_title)).setText(R.string.text_to_speech);
		((TextView)findViewById(R.id.charged_notify_interval)).setText("");
	}

	public void onSoundChargedPlay(View v) {
		playSound(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal());	
	}

	public void onSoundChargedStop(View v) {
		stopSound();
	}

	/**
	 * signal indexes the data array, but the source type is always read from the CHARGED_NOTIFY
	 * slot through getSourceType.
	 */
	void playSound(int signal) {
		// Stopping first keeps a new preview from overlapping speech or an earlier clip.
		stopSound();
		int result;
		if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE) {
			result = ap.create(DataBase.notify.param.data[signal].sound_path, AudioManager.STREAM_MUSIC);
		}
		else if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND) {
			result = ap.create(this, DataBase.notify.param.data[signal].preset_sound_id, AudioManager.STREAM_MUSIC);
		}
		else {
			// Only the first stored text is spoken, and speech skips the range and fallback
			// handling below.
			tts.speak(DataBase.notify.param.data[signal].tts_text[0]);
			return;
		}

		// If the file or preset cannot be loaded, the bundled alarm clip is loaded instead, and
		// the stored range is still applied to it.
		if (result != AudioPlayer.error_code.NO_ERROR.ordinal()) {
			ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
		}
		ap.setVolumeButtonStream(this, AudioManager.STREAM_MUSIC);
		int start;
		int end;
		if (getSourceType() == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE) {
			start = DataBase.notify.param.data[signal].file_start;
			end = DataBase.notify.param.data[signal].file_end;
		}
		else {
			start = DataBase.notify.param.data[signal].preset_start;
			end = DataBase.notify.param.data[signal].preset_end;
		}

		int duration = 0;
		int playResult;
		// The earlier of the two points becomes the offset and the gap becomes the length. For
		// example, start 75 and end 90 give offset 75 and length 15, and start 90 with end 75
		// gives the same result.
		if (start < end) { duration = end - start; end = start; }
		else if (start > end) { duration = start - end; }
		else {
			// no range set: play the whole sound
			playResult = ap.play(false);
			if (playResult != AudioPlayer.error_code.NO_ERROR.ordinal()) {
				// When the whole-sound play fails, the alarm clip is played instead.
				backupAlarmSound();
				return;
			}
			return;
		}
		// Seconds are scaled by 1000, so the example above plays from 75000 for 15000.
		playResult = ap.play(false, end*1000, duration*1000);
		if (playResult != AudioPlayer.error_code.NO_ERROR.ordinal()) {
			backupAlarmSound();
			return;
		}
	}

	/**
	 * Loads the bundled alarm and plays it from the beginning with no range.
	 */
	void backupAlarmSound() {
		ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
		ap.play(false);
	}

	void stopSound() {
		if (tts != null) { tts.stop(); }
		if (ap != null) { ap.stop(); }
	}

	/**
	 * The buttons beside the toggles open the matching picker instead of switching the source.
	 */
	public void onTimeSignal(View v) {
		setTimeSignalSelect(v.getId());
	}

	public void onTimeSignalPresetSound(View v) {
		Intent intent = new Intent(getBaseContext(), RawList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
	}

	public void onTimeSignalSoundFile(View v) {
		onSelectChargedSoundFile();	
	}

	/**
	 * Switching the source stops any preview, checks only the pressed toggle, saves the new type
	 * and redraws the text at once.
	 */
	public void onToggle(View v) {
        stopSound();
		NotifySetting.NOTIFY_SOUND_SOURCE_TYPE type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND;
		int id = v.getId();
		setChecked(id);
		if (id == R.id.time_signal_preset_tb) {
			type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND;
		}
		else if (id == R.id.time_signal_tts_tb) {
			type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH;
		}
		else if (id == R.id.time_signal_sound_file_tb) {
			// If no file has been chosen yet (empty path), the preset toggle is checked again, the
			// stored type is left as it was, and the file picker opens. Once a file is picked,
			// selectedSoundFile sets the type to SOUND_FILE.
			if (DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].sound_path.compareTo("") == 0) {
				setChecked(R.id.time_signal_preset_tb);
				onSelectChargedSoundFile();	
                return;
			}
			type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE;
		}
		DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].set_type = type;
		DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY);
        initSoundText();
    }

    /**
     * Checks the toggle whose id equals checkedId and unchecks the rest; an id repeated in
     * SELECT_LIST is just set twice to the same state.
     */
    private void setChecked(int checkedId) {
		ToggleButton t;
		for(int i = 0; i < SELECT_LIST.length; i++){
            t = findViewById(SELECT_LIST[i]);
            t.setChecked(checkedId == SELECT_LIST[i]);
        }
    }

    /**
     * The TTS button opens the screen that edits the spoken text, whose OK sets speech as the
     * source.
     */
    private void setTimeSignalSelect(int id) {
        if (id == R.id.time_signal_preset_btn) {
            Intent intent = new Intent(getBaseContext(), RawList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intent);
        } else
		if (id == R.id.time_signal_tts_btn) {
            Intent intent = new Intent(getBaseContext(), ChargedSoundTtsList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intent);
		}
        else
		if (id == R.id.time_signal_sound_file_btn) {
            onSelectChargedSoundFile();
        }
	}

	/**
	 * Engine status handling is delegated to Tts.onInit.
	 */
	@Override
	public void onInit(int status) {
		Tts.onInit(getBaseContext(), tts, status);	
	}

	private void initTTS() {
		// The guard keeps a second engine from being built if this runs again.
		if (tts == null) {
			tts = new Tts(this, this);	
		}
	}

    private void reloadTtsLanguage() {
        // Only the stored language code is used here; the stored country is not applied.
        Locale locale = new Locale(DataBase.common.param.data.tts_locale_language);
        if (tts != null) {
            tts.setLocale(locale);
        }
    }

	public void customizedTts() {
	}
}
