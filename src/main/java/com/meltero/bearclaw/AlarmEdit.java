/*
 * Edits one stored alarm slot, chosen by the static task_id, on a screen whose buttons show the
 * time, snooze, vibration, weekdays and sound. Time, snooze and vibration are held in fields and
 * reach the slot only when the alarm is set. Weekday and sound choices are written into the slot
 * as soon as they are confirmed. Sound choices come back through the two list callbacks registered
 * in onCreate. Setting the alarm saves every slot, notifies the alarm list, schedules the alarm
 * and closes, sometimes after a warning dialog.
 */
package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AlarmEdit extends FragmentActivity implements PresetSoundListCallback.Callback,SoundFileListCallback.Callback{
	/**
	 * Index of the slot being edited. It is static so setTask_id can set it before the activity
	 * starts, and it must be a valid index into DataBase.alarm.param.data.
	 */
	static int task_id = 0;
	/**
	 * Pending hour and minute. A value of -1 in either one means unset and shows as "-- : --".
	 */
	int setHour;
	int setMinute;
	int snooze_time;
	/**
	 * Index into both vib_items and vibrations, which list off, on and auto in the same order.
	 */
	int vibration_number;
	AlarmSetting.VIBRATION[] vibrations;
	AlarmSetting.SOUND[] sounds;
	/**
	 * Static so stopAlarmSound on any instance reaches the player; each onCreate replaces it with
	 * a new one.
	 */
	static AudioPlayer ap;
	LinearLayout ll;
	AdView adView;
	String[] vib_items;
	boolean[] week_flags;

	
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ap = new AudioPlayer();
        vib_items = new String[3];
        vib_items[0] = getString(R.string.off);
        vib_items[1] = getString(R.string.on);
        vib_items[2] = getString(R.string.auto);
        setContentView(R.layout.alarm_edit_main);
        //select sound 
        SoundFileListCallback.setCallback(this);
        // Both list screens report back to this instance through selectedSoundFile and
        // selectedPresetSound.
        PresetSoundListCallback.setCallback(this);
        vibrations = AlarmSetting.VIBRATION.values();
        sounds = AlarmSetting.SOUND.values();
        // Copies the editable values into fields, so cancelling leaves the slot's time, snooze and
        // vibration untouched.
        setHour = DataBase.alarm.param.data[task_id].hour;
        setMinute = DataBase.alarm.param.data[task_id].minute;
        snooze_time = DataBase.alarm.param.data[task_id].snooze_time;
        vibration_number = DataBase.alarm.param.data[task_id].vibration.ordinal();
        
        initSoundText();
        
        if( BillingSysUser.isPaid() ){
            AdView mAdView = findViewById( R.id.ad );
            mAdView.setVisibility(View.GONE);
        }else{
            startAd();
        }
    }
    void startAd(){
    	
        adView = findViewById( R.id.ad );
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd( adRequest );
    }
    
	public void onResume() {
        super.onResume();
        // Redraws the buttons from the pending fields, not from the slot, so edits survive a pause
        // and resume.
        setTimepickerBtnText(setHour, setMinute);
        setSnoozeBtnText(snooze_time);
        setVibrationBtnText(vibration_number);
        if (adView != null) {
            adView.resume();
        }
        setBackgroundColor(Color.BLACK);
        
	}
	
	
	void setBackgroundColor(int col){
        ll = findViewById(R.id.alarm_edit_main_ll);
        if(ll != null) ll.setBackgroundColor(col);
	}
	
	@Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Stops any test playback when the screen leaves the foreground.
	    stopAlarmSound();
	    if (adView != null) {
	    	adView.pause();
        }

	}	
	
	void setSnoozeBtnText(int snooze_time){
        Button snooze_btn = findViewById(R.id.snooze_btn);
        snooze_btn.setText( getText(R.string.snooze) + " : " + snooze_time + getText(R.string.minute) );
	}
	
	void setVibrationBtnText(int vib_number){
		Button vib_btn = findViewById(R.id.vibration_btn);
		vib_btn.setText( getText(R.string.vibrartion) + " : " + vib_items[vib_number] );
	}
	
	void setTimepickerBtnText(int setHour, int setMinute){
        Button time_picker = findViewById(R.id.time_picker_btn);

        if ( setHour == -1 || setMinute == -1 ) {
            time_picker.setText("-- : --");
        } else {
            time_picker.setText(String.format("%02d : %02d %s" , 
            		ClockSetting.toAmpmFormat(setHour), setMinute , ClockSetting.getAmpm(setHour)) );
        }
	}
	public static void setTask_id(int task_id) {
		AlarmEdit.task_id = task_id;
	}

	/*編修データ読み込み*/
	void initSoundText() {
        /*受け取ったデータ表示*/
        String sound_path = DataBase.alarm.param.data[task_id].sound_path ;
        int start = DataBase.alarm.param.data[task_id].sound_start;
        int end = DataBase.alarm.param.data[task_id].sound_end;
        int preset_id = DataBase.alarm.param.data[task_id].preset_sound_id;

        // A nonzero preset id means a bundled sound is selected; the selection callbacks set the
        // id to 0 whenever a user file is chosen.
        if( preset_id != 0  ){
        	setSoundText(preset_id, start, end);
        }else{
        	setSoundText(sound_path, start, end);
        }


	}

	public void onTimePicker(View view) {
        showTimePicker();
	}

	
    void showTimePicker(){
        // Replaces -1 with 0 before opening. Once the picker has been shown, the time no longer
        // counts as unset in onAlarmSet.
        if ( setHour == -1 ) setHour = 0;
        if ( setMinute == -1) setMinute = 0;
    	
        OriginalTimePicker timePicker = new OriginalTimePicker();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	int id = v.getId();
            	// Only view id 1 is treated as the OK button; any other id leaves the pending time
            	// unchanged.
            	if( id == 1 ){// OK button
            		setHour  = timePicker.getHour();
            		setMinute = timePicker.getMinute();
            		setTimepickerBtnText(setHour, setMinute);
                    Log.d("test", String.format( "set alarm [%02d:%02d]", setHour , setMinute  ));
                }
    	   }
        };
    	timePicker.open(AlarmEdit.this, R.string.alarm_time, R.mipmap.time,
    			setHour, setMinute, true, listener);
    }

    public void onSnooze(View view) {
		// Labels are ordered to match convertSpinnerItemToMin, so the clicked position maps
		// straight to minutes.
		String[] items = {"1"+getText(R.string.minute),
				  "3"+getText(R.string.minute),
				  "5"+getText(R.string.minute),
				 "10"+getText(R.string.minute),
				 "15"+getText(R.string.minute),
				 "30"+getText(R.string.minute),
				 "60"+getText(R.string.minute) };
		OriginalList list = new OriginalList();
		OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's id serves as the item position; for example, position 3 gives
                // 10 minutes.
                snooze_time = convertSpinnerItemToMin( v.getId() );
                setSnoozeBtnText(snooze_time);
            }
		};
		list.open(view.getContext(), R.string.snooze, 0, items, listener);
    }

    public void onVibration(View view) {
		OriginalList list = new OriginalList();
		OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored as it is, because vib_items and vibrations share one
                // order.
                vibration_number = v.getId();
                setVibrationBtnText(vibration_number);
            }
		};
		list.open(view.getContext(), R.string.vibrartion, 0, vib_items, listener);
    }
	
    public void onWeekDay(View view) {
    	showWeekDayDialog();
    }
    
    void showWeekDayDialog(){
		String[] items = {
				getString(R.string.sunday),
				getString(R.string.monday),
				getString(R.string.tuesday),
				getString(R.string.wednesday),
				getString(R.string.thursday),
				getString(R.string.friday),
				getString(R.string.saturday),
				 };
		int buttons[] = { R.string.cancel, R.string.STR_OK };

		// Reloaded from the slot each time the dialog opens, so toggles from a cancelled dialog
		// are discarded.
		week_flags = new boolean[7];
		week_flags[0] = DataBase.alarm.param.data[task_id].week.sun;
        week_flags[1] = DataBase.alarm.param.data[task_id].week.mon;
        week_flags[2] = DataBase.alarm.param.data[task_id].week.tue;
        week_flags[3] = DataBase.alarm.param.data[task_id].week.wed;
        week_flags[4] = DataBase.alarm.param.data[task_id].week.thu;
        week_flags[5] = DataBase.alarm.param.data[task_id].week.fri;
        week_flags[6] = DataBase.alarm.param.data[task_id].week.sat;
		
		final OriginalCheckList checkList = new OriginalCheckList();
		OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	int num = v.getId();
            	// Mirrors each checkbox into week_flags as it changes; nothing reaches the slot
            	// until OK.
            	week_flags[num] = checkList.isChecked(num); 
            }
		};
		OnClickListener ok = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The buttons are cancel then OK, so id 0 is cancel.
				if (v.getId() != 0) {//cancel以外が推されたら
		    		// On finding the first checked day, copies all seven flags into the slot. With
		    		// no day checked, the slot keeps its old days and an error message is shown.
		    		for(int i = 0; i < week_flags.length; i++){
		    			if( week_flags[i] ){
		    		        DataBase.alarm.param.data[task_id].week.sun = week_flags[0];
		    		        DataBase.alarm.param.data[task_id].week.mon = week_flags[1] ;
		    		        DataBase.alarm.param.data[task_id].week.tue = week_flags[2] ;
		    		        DataBase.alarm.param.data[task_id].week.wed = week_flags[3] ;
		    		        DataBase.alarm.param.data[task_id].week.thu = week_flags[4] ;
		    		        DataBase.alarm.param.data[task_id].week.fri = week_flags[5] ;
		    		        DataBase.alarm.param.data[task_id].week.sat = week_flags[6] ;
		    				return;
		    			}
		    		}
		    		//一個も曜日が選ばれなかったエラー
		    		showMessage( getString(R.string.alarm_week_error));
				}
			}
		}; 
		
		checkList.open(this, R.string.week_day, 0, items, buttons, week_flags, listener, ok);
    }

	void showMessage( String message ){
		AlertDialog.Builder build = new AlertDialog.Builder( this );
        build.setMessage(message);
        build.create().show();
	}

	public void onSelectAlarmSound(View view) {
		String[] items = {getString(R.string.preset_sound),  
                         getString(R.string.sound_file),
                         getString(R.string.sound_file)+"("+getText(R.string.reload)+")"
                         };
		OriginalList list = new OriginalList();
		OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent;
            	int num = v.getId();
            	// Position 0 opens the bundled sound list. Positions 1 and 2 open the file list,
            	// and 2 first asks it to reload.
            	if( num == 0 ){//default
            		intent = new Intent(getBaseContext(), RawList.class);                        
            	}else{//user file
            		if( num == 2 ) SoundFileList.requestReload();
                	intent = new Intent(getBaseContext(), SoundFileList.class);                	
            	}
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新しいタスクとして起動
            	// Starting an activity from the base context, which is not an activity, needs the
            	// new-task flag set above.
            	getBaseContext().startActivity(intent);
            }	
		};
		list.open(view.getContext(), 0, 0, items, listener);
	}
	
	public void onSoundTestPlay( View view ){
		playAlarmSound( task_id  );
	}
	public void onSoundTestStop( View view ){
		stopAlarmSound();
	}
	
	void playAlarmSound( int task_id){
		int err_code = 0;

		// Plays the sound saved in the slot, not a pending choice; preset id 0 selects the user
		// file path.
		if( DataBase.alarm.param.data[task_id].preset_sound_id == 0 ){
			//ユーザー設定音楽ファイル
			err_code = ap.create(DataBase.alarm.param.data[task_id].sound_path, AudioManager.STREAM_MUSIC);
		} else {
			//内部バンドル音楽ファイル
			err_code = ap.create(this, DataBase.alarm.param.data[task_id].preset_sound_id, AudioManager.STREAM_MUSIC);
		}
		// If either load fails, the bundled alarm sound is loaded in its place.
		if( err_code != AudioPlayer.error_code.NO_ERROR.ordinal() ){//バックアップ音楽ファイル
    		err_code = ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
        }
		ap.setVolumeButtonStream(this, AudioManager.STREAM_ALARM);

		// Start and end are seconds, as setSoundText shows them. The range is played from the
		// smaller value, so start 10 and end 4 give start 4 and diff 6.
		int start = DataBase.alarm.param.data[task_id].sound_start;
		int end = DataBase.alarm.param.data[task_id].sound_end;
		int diff = 0;
		if( start < end ){
			diff = end - start;//長い方から短い方
		}else if( start > end ){
			diff = start - end;
			start = end;//短い方始まり
		}else{
			//同じ場合は最後まで
			err_code = ap.play(true);//ループ設定あり
        	if( err_code != AudioPlayer.error_code.NO_ERROR.ordinal() ){//バックアップ音楽ファイル
	    		backupAlarmSound();
	        }
			return ;
		}

		// Both offsets are multiplied by 1000 before being passed; if playback fails, the bundled
		// alarm sound loops instead.
		err_code = ap.play(true,start*1000,diff*1000);
		if( err_code != AudioPlayer.error_code.NO_ERROR.ordinal() ){//バックアップ音楽ファイル
    		backupAlarmSound();
        }
	}
	void backupAlarmSound(){
		ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
		ap.play(true);
	}
	
	void stopAlarmSound(){
		
		if( ap != null ) ap.stop();
	}
	
	/**
	 * Splits second counts into minutes and seconds; for example, start 125 and end 190 show
	 * "02:05 - 03:10" below the file title.
	 */
	void setSoundText(String path,int start,int end){
        Button sound = findViewById(R.id.sound_select);
        int m_s, m_e, s_s, s_e;
        String title = SoundFileList.getTitle(path);
        m_s = start/60;
        s_s = start - m_s*60;
        m_e = end/60;
        s_e = end - m_e*60;
        
        sound.setText(String.format("%s\n%02d:%02d - %02d:%02d", title,m_s,s_s,m_e,s_e));
	}
	
	/**
	 * Same layout as the path version, but the title comes from the bundled sound list.
	 */
	void setSoundText(int preset_id,int start,int end){
        Button sound = findViewById(R.id.sound_select);
        int m_s, m_e, s_s, s_e;
        String title = RawList.getTitle(preset_id);
        m_s = start/60;
        s_s = start - m_s*60;
        m_e = end/60;
        s_e = end - m_e*60;
        
        sound.setText(String.format("%s\n%02d:%02d - %02d:%02d", title,m_s,s_s,m_e,s_e));
	}	
	@Override
	public void selectedSoundFile(String path, int start, int end) {
        Log.d("from SoundFileList:",path+":"+start+":"+end);
        // Writes straight into the slot without a save, so the choice stays in memory even if this
        // edit is later cancelled.
        DataBase.alarm.param.data[task_id].sound_path = path;
        DataBase.alarm.param.data[task_id].sound_start = start;
        DataBase.alarm.param.data[task_id].sound_end = end;
        DataBase.alarm.param.data[task_id].preset_sound_id = 0;//evade user bundle sound confuse
        setSoundText(path, start , end);
	}

	@Override
	public void selectedPresetSound(int id, int start, int end) {
        Log.d("from PresetSoundList:",id+":"+start+":"+end);
		DataBase.alarm.param.data[task_id].sound_path = "";// evade user bundle sound confuse
        DataBase.alarm.param.data[task_id].sound_start = start;
        DataBase.alarm.param.data[task_id].sound_end = end;
        DataBase.alarm.param.data[task_id].preset_sound_id = id;
        setSoundText(id, start , end);
	}	
	
    /**
     * Commits the local edits, marks the slot enabled, saves all slots and schedules the alarm.
     * Day flags and sound were already written to the slot. While the time is unset (-1), nothing
     * is saved and the time picker opens instead.
     */
    public void onAlarmSet(View view) {
        if ( setHour == -1 || setMinute == -1 ) {
            showTimePicker();
            return;
        }
        // The pending fields are copied into the slot only here, and then every slot is saved.
        DataBase.alarm.param.data[task_id].snooze_time = snooze_time;
        DataBase.alarm.param.data[task_id].vibration = vibrations[vibration_number];
        DataBase.alarm.param.data[task_id].hour = setHour;
        DataBase.alarm.param.data[task_id].minute = setMinute;
        DataBase.alarm.param.data[task_id].enable = true;
        DataBase.alarm.save();
        //ここでDataBaseからもAlarmListを更新したの通知を出す。
		AlarmTaskList.sendNotification(view.getContext());

		// Schedules the alarm for this slot from the pending hour and minute.
		setAlarm();

		
        // Until "don't show again" has been chosen, a warning dialog appears, and the dialog's
        // buttons close the screen instead of this method.
        if( DataBase.common.param.data.dont_show_again == false ){
        	showAlertMessage();
        }
        else{
        	finish();
        }        
    }

    public void onCancel(View view) {
        finish();
    }

    public void setAlarm(){
		Context context = getBaseContext();
		Alarm a = new Alarm();
		a.setAlarmTime(context, task_id , setHour, setMinute);
    }

    void showAlertMessage(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.warning));
        dialog.setMessage(getString(R.string.alarm_warning_text));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	finish();
                }
            });
        // Sets the opt-out flag in memory and persists it before closing.
        dialog.setNegativeButton(getString(R.string.alarm_alart_dont_show_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	DataBase.common.param.data.dont_show_again = true;
                	DataBase.common.param.saveDontShowAgain();
                	
                	finish();
                }
            });
        dialog.create().show();
	}
	/**
	 * Maps minutes to a list position, the reverse of convertSpinnerItemToMin; for example, 5
	 * gives 2. Both 3 and any unlisted value give position 1.
	 */
	int convertMinToSpinnerItem(int min){
		switch (min){
			case 1:
				return 0;
			case 5:
				return 2;
			case 10:
				return 3;
			case 15:
				return 4;
			case 30:
				return 5;
			case 60:
				return 6;
			default:
				return 1;//default is 3 -> 1
		}
	}
	/**
	 * Maps list positions 0 to 6 to 1, 3, 5, 10, 15, 30 or 60 minutes; any other position falls
	 * back to 3.
	 */
	int convertSpinnerItemToMin( int item ){
		switch (item){
		
			case 0:
				return 1;
			case 1:
			  	return 3;//default is 3 -> 1
			case 2:
				return 5;
			case 3:
				return 10;
			case 4:
				return 15;
			case 5:
				return 30;
			case 6:
				return 60;
			default:
				return 3;
		}
	}
}
