/*
 * Lets the user pick start and end points, in whole seconds, within a file from the last
 * ScanAudioFile scan. The user can preview that range and send it, with the file path, to
 * SoundFileListCallback. openSoundSettingDialog loads the file into the AudioPlayer, sizes the
 * four minute and second pickers to its length and shows the dialog. The test buttons play, pause
 * or stop the preview while a Timer shows the play position every 500 ms; stopTimerTask runs
 * whenever playback stops or restarts.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SoundEditDialog extends Activity {

	private AudioPlayer ap;
	private String path;

	private LayoutInflater inflater;
	private View customDialogView;

	private TextView TitleText;
	private TextView PlayTime;

	private NumberPicker StartPointMin;
	private NumberPicker StartPointSec;
	private NumberPicker EndPointMin;
	private NumberPicker EndPointSec;

	int min_max;
	int sec_max;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ap = new AudioPlayer();
		ap.setVolumeButtonStream(this, AudioManager.STREAM_MUSIC);


	}



	//ファイル情報からTitleを取得
    public static String getTitle(int index) {
    	// The index must lie inside the last scan's lists; getPath with the same index gives this
    	// title's file.
    	return ScanAudioFile.getTitleList().get(index);
    }
    public static String getPath(int index) {
    	return ScanAudioFile.getPathList().get(index);
    }



	private void openSoundSettingDialog(int index) {

		path = SoundEditDialog.getPath(index);


		inflater = getLayoutInflater();
		customDialogView = inflater.inflate(R.layout.sound_set, null);

		TitleText = customDialogView.findViewById(R.id.TitleText);
		PlayTime = customDialogView.findViewById(R.id.PlayTime);
		PlayTime.setText("00:00");	//初期化


		TitleText.setText(SoundEditDialog.getTitle(index));

		StartPointMin = customDialogView.findViewById(R.id.StartPointMin);
		EndPointMin = customDialogView.findViewById(R.id.EndPointMin);
		StartPointSec = customDialogView.findViewById(R.id.StartPointSec);
		EndPointSec = customDialogView.findViewById(R.id.EndPointSec);

		ap.create(path, AudioManager.STREAM_MUSIC);

		//Max再生時間を[sec]で取得
		int time_max = ap.getLength() / 1000;
		// Example: a 185000 ms file gives time_max 185, min_max 3 and sec_max 5, so the end
		// pickers default to 3:05.
		min_max = time_max / 60;
		sec_max = time_max - min_max * 60;


		if (time_max > 0) {

			//開始ポイント minutes(分)分のSpinnerBox初期設定
			StartPointMin.setMinValue(0);
			StartPointMin.setMaxValue(min_max);
			StartPointMin.setValue(0);


			//開始ポイント seconds(秒)SpinnerBoxの初期設定
			StartPointSec.setMinValue(0);
			if (min_max == 0) {
				StartPointSec.setMaxValue(sec_max);
			}else{	//分変更して複数分になったら59秒設定
				StartPointSec.setMaxValue(59);
			}
			StartPointSec.setValue(0);

		/** 変更リスナー登録（匿名クラス） */
			StartPointMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    	@Override
		    	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

					// At the last minute the seconds are capped at sec_max so a point cannot pass
					// the file's end; e.g. with 3:05, choosing minute 3 limits seconds to 5.
					if (newVal >= min_max) {
						StartPointSec.setMaxValue(sec_max);
					}else{	//分変更して複数分になったら59秒設定
						StartPointSec.setMaxValue(59);
					}
		    	}
		    });

		//終了ポイント minutes(分)分SpinnerBox設定
			EndPointMin.setMinValue(0);
			EndPointMin.setMaxValue(min_max);
			EndPointMin.setValue(min_max);

			//終了ポイント seconds(秒)SpinnerBox

			//再生時間で秒を設定
			EndPointSec.setMinValue(0);
			EndPointSec.setMaxValue(sec_max);
			EndPointSec.setValue(sec_max);


			EndPointMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    	@Override
		    	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

					if (newVal >= min_max) {
						EndPointSec.setMaxValue(sec_max);
					}else{	//分変更して複数分になったら59秒設定
						EndPointSec.setMaxValue(59);
					}
		    	}
		    });

		}else {
			//再生できないファイルの場合、無効化
			StartPointMin.setEnabled(false);
			// A length under 1000 ms gives time_max 0 and disables all four pickers.
			StartPointSec.setEnabled(false);
			EndPointMin.setEnabled(false);
			EndPointSec.setEnabled(false);
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sound_trimming));
		builder.setCancelable(false);
		builder.setView(customDialogView)
		.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("from FileList:", path);

				int start = getStart();
				int end = getEnd();

				// Reversed points are swapped, so start 90 and end 30 are sent as 30 and 90.
				if (start > end) {
					start = getEnd();
					end = getStart();
				}

				SoundFileListCallback.call(path ,start, end);	//st,enは秒単位

				stopTimerTask();
				finish();
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ap.stop();
				stopTimerTask();
			}
		})
		.show();
	}

	/**
	 * Minutes times 60 plus seconds; e.g. 2:15 gives 135.
	 */
	int getStart() {
		//開始ポイント
		return StartPointMin.getValue() * 60 + StartPointSec.getValue();
	}
	int getEnd() {
		//終了ポイント
		return EndPointMin.getValue() * 60 + EndPointSec.getValue();
	}

	/**
	 * With mHandler null, any TimeTask run that starts after this posts no display update.
	 */
	void stopTimerTask() {

		if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
		}

		if (timerTask != null)
			timerTask.cancel();



		mHandler = null;
		mTimer = null;
		timerTask = null;
	}

	TimeTask timerTask = null;
    Timer mTimer = null;
    Handler mHandler = null;

	public void onTestPlayButton(View view) {

		// The old timer is stopped and the player recreated first, so repeated presses leave only
		// one timer running.
		stopTimerTask();
		ap.create(path, AudioManager.STREAM_MUSIC);


		int start = getStart();
		int end = getEnd();
		int mlength = 0;

		if (start < end) {
			mlength = end -start;

		}
		else if (start > end) {
			start = getEnd();
			end = getStart();
			mlength = end - start;

		}
		else{
			ap.play(false);
			return;
		}

		// Seconds become milliseconds; e.g. points 40 and 10 play from 10000 ms for 30000 ms.
		ap.play(false, start*1000 , mlength*1000 );
	    		//タイマ設定


        mHandler = new Handler();
        timerTask = new TimeTask();
        mTimer = new Timer(true);
        mTimer.schedule(timerTask, 500, 500);	//500ms


	}


	public void onTestPauseButton(View view) {
		ap.pause();
		stopTimerTask();
	}

	public void onTestStopButton(View view) {
		ap.stop();
		stopTimerTask();
	}



	class TimeTask extends TimerTask {

		int gotPosi,min,sec;
		@Override
		public void run() {
	        //再生位置を定周期で表示
			Handler h = mHandler;
			if (h != null)
	        h.post( new Runnable() {
	        	public void run() {
					//表示

					gotPosi = ap.getCurrentPosition()/1000;
					min = gotPosi/60;
					sec = gotPosi - min * 60;
					PlayTime.setText(String.format("%02d:%02d", min, sec));
	        	}
	        });
	    }
	}


	@Override
	public void onPause() {
        super.onPause();
		// Leaving the screen stops and releases the player and ends the position timer.
		ap.stop();
		ap.release();
		stopTimerTask();
    }


}
