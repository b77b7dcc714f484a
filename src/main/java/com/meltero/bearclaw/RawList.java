/*
 * Shows twenty bundled raw sounds in a list. When an item is picked through SelectListCallback, it
 * opens a dialog with minute and second pickers for a start and end point. The test buttons play
 * the chosen span through AudioPlayer, while a half-second Timer posts the playback position to
 * the dialog through a Handler on the main thread. Apply puts the points in order, reports the
 * resource id and the points in seconds through PresetSoundListCallback, and closes the activity.
 * Cancel, pause, stop and onPause all tear the timer down. listid and listname are parallel arrays
 * that share one index.
 */
package com.meltero.bearclaw;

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

/**
 * プリセット音の一覧を表示します
 */
public class RawList extends FastRawList implements SelectListCallback.Callback
{
    /**
     * Indexed in step with listname. selectingId points into both arrays.
     */
    private static int[] listid={
            R.raw.alarm  ,
            R.raw.windchime  ,
            R.raw.up  ,
            R.raw.tsuzumi  ,
            R.raw.throwing  ,
            R.raw.shop  ,
            R.raw.shine  ,
            R.raw.set  ,
            R.raw.select  ,
            R.raw.poultry  ,
            R.raw.magic  ,
            R.raw.hyoushigi  ,
            R.raw.gong  ,
            R.raw.goat  ,
            R.raw.eyecatch  ,
            R.raw.decision  ,
            R.raw.chime  ,
            R.raw.beam  ,
            R.raw.attention  ,
            R.raw.airhorn
    };

    /**
     * Display names in the same order as listid. getTitle maps a resource id back to its name
     * through that shared index.
     */
    private static String[] listname={
            "alarm",
            "windchime",
            "up",
            "tsuzumi",
            "throwing",
            "shop",
            "shine",
            "set",
            "select",
            "poultry",
            "magic",
            "hyoushigi",
            "gong",
            "goat",
            "eyecatch",
            "decision",
            "chime",
            "beam",
            "attention",
            "airhorn",
    };

    /**
     * Created in onCreate, loaded again for each dialog and each test play, then stopped and
     * released in onPause.
     */
    private AudioPlayer ap;
    private TextView TitleText;
    private TextView PlayTime;

    private NumberPicker StartPointMin;
    private NumberPicker EndPointMin;
    private NumberPicker StartPointSec;
    private NumberPicker EndPointSec;

    private View customDialogView;
    private int selectingId = 0;

    private LayoutInflater inflater;

    /**
     * Length of the loaded sound in whole minutes and leftover seconds. The minute-picker
     * listeners use these to cap the seconds picker once the last minute is reached.
     */
    int min_max;
    int sec_max;

    /**
     * The three are set together in onTestPlayButton and cleared together in stopTimerTask.
     */
    TimeTask timerTask=null;
    Timer mTimer = null;
    Handler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setListItem(listid, listname);
        super.onCreate(savedInstanceState);
        ap=new AudioPlayer();
        ap.setVolumeButtonStream(this, AudioManager.STREAM_MUSIC);
        // Registered statically, so selections go to whichever RawList registered most recently.
        SelectListCallback.setCallback(this);
    }

    @Override
    public void selectedFile(int selectedId_){
        selectingId = selectedId_;
        openSoundSettingDialog();
    }

    private void openSoundSettingDialog() {
        inflater = getLayoutInflater();
        customDialogView = inflater.inflate(R.layout.sound_set, null);

        TitleText = customDialogView.findViewById(R.id.TitleText);
        PlayTime = customDialogView.findViewById(R.id.PlayTime);

        PlayTime.setText("00:00");
        TitleText.setText(listname[selectingId]);

        StartPointMin = customDialogView.findViewById(R.id.StartPointMin);
        EndPointMin = customDialogView.findViewById(R.id.EndPointMin);
        StartPointSec = customDialogView.findViewById(R.id.StartPointSec);
        EndPointSec = customDialogView.findViewById(R.id.EndPointSec);

        // Loading the sound here makes its length available to read just below.
        ap.create(this, listid[selectingId], AudioManager.STREAM_MUSIC);

        // Example: a length of 125400 ms gives length_sec 125, min 2 and sec 5. The minute pickers
        // then run 0 to 2, the seconds run 0 to 59 below minute 2, and the end point starts at
        // 2:05.
        int length_sec = ap.getLength() / 1000;
        int min = length_sec / 60;
        int sec = length_sec - (min * 60);

        min_max = min;
        sec_max = sec;

        // A sound shorter than one second disables the pickers and leaves them at 0. Test play
        // then takes the equal-points branch and plays the whole sound.
        if (length_sec > 0) {
            StartPointMin.setMinValue(0);
            StartPointMin.setMaxValue(min);
            StartPointMin.setValue(0);

            StartPointSec.setMinValue(0);
            // When the sound is under a minute, the seconds cap is sec_max from the start, because
            // minute 0 is also the last minute.
            if(min_max==0) {
                StartPointSec.setMaxValue(sec_max);
            }else{
                StartPointSec.setMaxValue(59);
            }
            StartPointSec.setValue(0);

            StartPointMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker pic, int old, int new_){
                    if (new_ >= min_max) {
                        StartPointSec.setMaxValue(sec_max);
                    } else {
                        StartPointSec.setMaxValue(59);
                    }
                }
            });

            EndPointMin.setMinValue(0);
            EndPointMin.setMaxValue(min);
            EndPointMin.setValue(min);

            EndPointSec.setMinValue(0);
            if(min_max==0) {
                EndPointSec.setMaxValue(sec_max);
            }else{
                EndPointSec.setMaxValue(59);
            }
            EndPointSec.setValue(sec);

            EndPointMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker pic, int old, int new_){
                    if (new_ >= min_max) {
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
        // Not cancellable, so the dialog closes only through apply or cancel.
        builder.setCancelable(false);
        builder.setView(customDialogView)
                .setPositiveButton(getString(R.string.apply), new OkClickListener())
                .setNegativeButton(getString(R.string.cancel), new CancelClickListener());
        builder.show();
    }

    class OkClickListener implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Log.d("from FileList:", "" + selectingId);
            int start = getStart();
            int end = getEnd();
            // Puts the points in order. For example, a start of 0:40 and an end of 0:10 are
            // reported as (10, 40).
            if(start > end)
            {
                start = getEnd();
                end = getStart();
            }
            // Reports the resource id, not the list index.
            PresetSoundListCallback.call(listid[selectingId], start, end);
            stopTimerTask();
            // Finishing the activity also triggers onPause, which stops and releases the player.
            finish();
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int which)
        {
            // Stops playback but keeps the list open, so another sound can be picked.
            ap.stop();
            stopTimerTask();
        }
    }

    /**
     * Total seconds. For example, 1 min 30 sec gives 90.
     */
    int getStart()
    {
        return (StartPointMin.getValue()*60) + StartPointSec.getValue();
    }

    int getEnd()
    {
        return (EndPointMin.getValue()*60) + EndPointSec.getValue();
    }

    /**
     * run fires on the Timer thread, so the view update is posted to mHandler. Copying mHandler
     * into a local first means a stopTimerTask that clears it cannot null it between the check and
     * the post.
     */
    class TimeTask extends TimerTask
    {
        int gotPosi;
        int min;
        int sec;

        @Override
        public void run(){
            Handler h = mHandler;
            if(h != null) {
                h.post(new Runnable() {
                    public void run() {

                        // Position in milliseconds converted to mm:ss. For example, 75300 ms gives
                        // 75 s and "01:15".
                        gotPosi = ap.getCurrentPosition() / 1000;
                        min = gotPosi / 60;
                        sec = gotPosi - (min * 60);

                        PlayTime.setText(String.format("%02d:%02d", min, sec));
                    }
                });
            }
        }
    }

    /**
     * Each step checks for null, so it can be called when no timer is running. Clearing mHandler
     * also stops a tick that is already running from posting.
     */
    void stopTimerTask()
    {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        if(timerTask != null) {
            timerTask.cancel();
        }

        mHandler = null;
        mTimer = null;
        timerTask = null;
    }

    public void onTestPlayButton(View v)
    {
        // Recreates the player and the timer on each press, so playback always begins from the
        // chosen points.
        stopTimerTask();
        ap.create(this, listid[selectingId], AudioManager.STREAM_MUSIC);
        int start_ = getStart();
        int end_ = getEnd();
        int length_ = 0;
        // Works out the play span in seconds. Reversed points are swapped, so a start of 50 and an
        // end of 20 play from 20 for 30 seconds. Equal points play the whole sound with no timer,
        // so PlayTime stays unchanged.
        if(start_ < end_)
        {
            length_ = end_ - start_;
        }else if(start_ > end_)
        {
            start_ = getEnd();
            length_ = getStart() - start_;
        }else{ // start_ = end_
            ap.play(false);
            return;
        }

        // Offset and length are passed in milliseconds.
        ap.play(false, start_*1000, length_*1000);

        mHandler = new Handler();
        timerTask = new TimeTask();
        mTimer = new Timer(true);
        // Daemon timer whose first tick comes after 500 ms and then every 500 ms.
        mTimer.schedule(timerTask, 500, 500);

    }

    public void onTestPauseButton(View v)
    {
        ap.pause();
        stopTimerTask();
    }

    public void onTestStopButton(View v)
    {
        ap.stop();
        stopTimerTask();
    }

    /**
     * Runs whenever the activity leaves the foreground, including after finish from apply.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        ap.stop();
        ap.release();
        stopTimerTask();
    }

    /**
     * Linear search through listid. Returns an empty string when the id is not in the list.
     */
    public static String getTitle(int resId)
    {
        String title = "";
        for(int Id = 0; Id < listid.length; Id++)
        {
            if(listid[Id] == resId)
            {
                title = listname[Id];
                break;
            }
        }

        return title;
    }
}
