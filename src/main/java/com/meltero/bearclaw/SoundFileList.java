/*
 * Lists sound files with the four extensions in exts and, when one is picked, opens a dialog of
 * minute and second pickers for choosing a start and end point within its length. onCreate sets
 * the extensions before the parent setup and registers this activity with FileListCallback, whose
 * selectedFile stores the path and opens the dialog. The test buttons play the chosen span through
 * ap, while a timer posting through mHandler shows the playback position every half second. Apply
 * passes the path and the ordered start and end seconds to SoundFileListCallback and closes the
 * screen.
 */
package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

//メインの音声ファイルリスト
//onCreateで拡張子指定した上で通常どおりFastFileListを呼び出す。
public class SoundFileList extends FastFileList implements FileListCallback.Callback{
	
	//検索する拡張子
	final String[] exts = new String[]{"mp3", "wav", "ogg", "m4a"};
	//選択した楽曲のパスを格納する変数
	private String selectingPath = "";
	
	//サウンド関連
	private AudioPlayer ap;
	private TextView PlayTime;
	private View customDialogView;
	private LayoutInflater inflater;
	private TextView TitleText;
	private NumberPicker EndPointMin;
	private NumberPicker StartPointMin;
	private NumberPicker StartPointSec;
	private NumberPicker EndPointSec;
	
	
	/**
	 * Whole minutes and leftover seconds of the loaded sound's length; the picker listeners read
	 * them to cap the second pickers when the last minute is chosen.
	 */
	int min_max;
	int sec_max;
	
	private void openSoundSettingDialog() {
		
		inflater = getLayoutInflater();
		customDialogView =  inflater.inflate(R.layout.sound_set, null);

		TitleText = customDialogView.findViewById(R.id.TitleText);
		PlayTime = customDialogView.findViewById(R.id.PlayTime);
		PlayTime.setText("00:00");
		TitleText.setText(getTitle(selectingPath));
		
		
		StartPointMin = customDialogView.findViewById(R.id.StartPointMin);
		EndPointMin = customDialogView.findViewById(R.id.EndPointMin);
		StartPointSec = customDialogView.findViewById(R.id.StartPointSec);
		EndPointSec = customDialogView.findViewById(R.id.EndPointSec);
		

		
		//音声サンプリング設定用の情報表示の設定
		ap.create(selectingPath, AudioManager.STREAM_MUSIC);
		// The length is treated as milliseconds and truncated to whole seconds; for example 125400
		// gives 125 seconds, which splits into 2 minutes and 5 seconds.
		int SoundLength = ((ap.getLength()) / 1000);
		int SoundLengthMin = ((SoundLength) / 60);
		int SoundLengthSec = (SoundLength) - ((SoundLength) / 60) * 60;
		min_max = SoundLengthMin;
		sec_max = SoundLengthSec;

		// A length under one second disables all four pickers instead of giving them ranges.
		if(SoundLength > 0){
			StartPointMin.setMinValue(0);
			StartPointMin.setMaxValue(SoundLengthMin);
			StartPointMin.setValue(0);
			
			StartPointSec.setMinValue(0);
			// With no full minute the seconds can only reach sec_max; otherwise any second up to
			// 59 is allowed until the last minute is chosen.
			if(min_max==0){
				StartPointSec.setMaxValue(sec_max);
			} else {
				StartPointSec.setMaxValue(59);
			}
			StartPointSec.setValue(0);
			
			StartPointMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Choosing the last minute caps the seconds at sec_max, so a point past the
					// end of the sound cannot be picked; earlier minutes allow 0 to 59.
					if(newVal>= min_max){
						StartPointSec.setMaxValue(sec_max);
					} else {
						StartPointSec.setMaxValue(59);
					}
				}
			});
			
			EndPointMin.setMinValue(0);
			EndPointMin.setMaxValue(SoundLengthMin);
			// The end pickers start at the full length, so applying without changes selects the
			// whole sound.
			EndPointMin.setValue(SoundLengthMin);
			
			EndPointSec.setMinValue(0);
			EndPointSec.setMaxValue(sec_max);
			EndPointSec.setValue(sec_max);
			
			
			EndPointMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if(newVal >= min_max){
						EndPointSec.setMaxValue(sec_max);
					} else {
						EndPointSec.setMaxValue(59);
					}
				}
			});
			
		} else {

			StartPointMin.setEnabled(false);
			StartPointSec.setEnabled(false);
			EndPointMin.setEnabled(false);
			EndPointSec.setEnabled(false);
			
			
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sound_trimming));
		builder.setCancelable(false);

		builder.setView(customDialogView);
		

		
		builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface di, int whichButton) {
			    Log.d("from FileList:", selectingPath);
				
			    int startPoint = getStart();
			    int endPoint = getEnd();
			    // Reversed points are swapped, so the callback receives a start no greater than
			    // the end, both in whole seconds.
			    if(startPoint > endPoint){
			    	startPoint = getEnd();
			    	endPoint = getStart();
			    }

				SoundFileListCallback.call(selectingPath, startPoint, endPoint);
				
				// Stopping the timer before finish means no further position updates are posted.
				stopTimerTask();
				finish();

			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int which)  {
				ap.stop();
				stopTimerTask();

			}
		});
		builder.show();
	}
	
	
		 /**
		  * Converts the start pickers to seconds; for example 1 minute and 30 seconds gives 90.
		  */
		 int getStart(){
		    	int startPointM = StartPointMin.getValue();
			    int startPointS =  StartPointSec.getValue();
			    
		   	    return startPointM*60 + startPointS;
		    }
		    
		    int getEnd(){
		    	int endPointM = EndPointMin.getValue();
		    	int endPointS = EndPointSec.getValue();
		    
				return endPointM*60 + endPointS;
		    }

		    
		    //再生時間更新表示用のタイマーとハンドラ
			TimeTask timerTask = null;
			Timer mTimer = null;
			Handler mHandler = null;
			
		    /**
		     * The extensions are set before super.onCreate and the cache name after it, and ap is
		     * created here, so the dialog and test buttons rely on this having run.
		     */
		    public void onCreate(Bundle b){
		    //拡張子指定
		    setSearchExt(exts);
		    super.onCreate(b);
		    setCacheName("SF_CACHE");

		    //サウンド再生用クラスインスタンス生成
		    ap = new AudioPlayer();
		    ap.setVolumeButtonStream(this, AudioManager.STREAM_MUSIC);
		    
		    FileListCallback.setCallback(this);

		    }
		    
		    
		    

			@Override
			public void selectedFile(String filePath) {
				selectingPath = filePath;
				openSoundSettingDialog();
			}
			
			

		    /**
		     * Recreates the player for the selected file on each press, then plays from the start
		     * for end minus start, in milliseconds; for example start 10 and end 25 seconds play
		     * from 10000 for 15000. Equal points play without a range and return before the
		     * position timer is started.
		     */
		    public void onTestPlayButton(View v) {

		    	stopTimerTask();
		    	ap.create(selectingPath, AudioManager.STREAM_MUSIC);
		    	int startPoint = getStart();
		    	int endPoint = getEnd();
		    	if(startPoint < endPoint){
		    		ap.play(false, startPoint*1000, (endPoint-startPoint)*1000);
		    	} else if (startPoint > endPoint){
		    		startPoint = getEnd();
		    		endPoint = getStart();
		    		ap.play(false, startPoint*1000, (endPoint-startPoint)*1000);
		    	} else {
		    		ap.play(false);
		    		return;
		    	}
				// A new timer is made on every press; an earlier one was cancelled above.
				mHandler = new Handler();
				timerTask = new TimeTask();
				mTimer = new Timer(true);
				mTimer.schedule(timerTask, 500, 500);

		    }

		    public void onTestPauseButton(View v) {
		    	ap.pause();
		    	stopTimerTask();
		    }
		    public void onTestStopButton(View v) {
		    	ap.stop();
		    	stopTimerTask();
		    }
		    
		    
		    /**
		     * Works when nothing is scheduled, since each field is null-checked before it is
		     * cancelled.
		     */
		    void stopTimerTask(){
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				
				if (timerTask != null) {
					timerTask.cancel();
				}
				mHandler = null;
				mTimer = null;
				timerTask = null;
		    }

		    
			/**
			 * Leaving the screen stops and releases the player and ends the position timer.
			 */
			@Override
			public void onPause(){
				super.onPause();
				ap.stop();
				ap.release();
				stopTimerTask();
				
			}


			/**
			 * Runs on the Timer thread every 500 ms and posts to mHandler, created in
			 * onTestPlayButton, so PlayTime is changed on that handler's thread; a null handler
			 * after stopTimerTask skips the update.
			 */
			class TimeTask extends TimerTask{
				int gotPosi;
				int min;
				int sec;
				
				public void run(){
					Handler h = mHandler;
					if(h !=null){
					h.post(new Runnable(){
						public void run(){
							// The position is truncated to seconds and shown as mm:ss; for example
							// 75300 gives 75 seconds and 01:15.
							gotPosi = (ap.getCurrentPosition() / 1000);
							min = (gotPosi/60);
							sec = gotPosi-min*60;
							PlayTime.setText(String.format("%02d:%02d", min, sec));
						}
					});
					}
				}
			    
			    
			}
			

			//コールバック登録用
			@Override
			public void completeList(int count) {
				Log.d("list", "count" + count);
			}

			@Override
			void addList(boolean metadata, int num, String path, String name) {
				// With metadata the list shows the sound's title and caches it with its path;
				// otherwise the plain name is shown and nothing is cached.
				if(metadata){
					String title = getTitle(path);
					addFileNameToList(num, title);
					addPathToList(num, path);
					addPathNameToFileListCache(path, title);				
				} else {
					addFileNameToList(num, name);
					addPathToList(num, path);
				}
			}

			
			/**
			 * Returns the title tag, or the file name when the tag is missing or reading fails;
			 * the retriever is released in every case.
			 */
			public static String getTitle(String path)  {
				MediaMetadataRetriever m = new MediaMetadataRetriever();
				File f = new File(path);

				try {
					m.setDataSource(path);
					String title =m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
					if(title==null){
						title = f.getName();
					}
				return title;
				} catch (Exception e) {
					return f.getName();
				} finally {
					try { m.release(); } catch (Exception e) { }
				}
			}
	}
