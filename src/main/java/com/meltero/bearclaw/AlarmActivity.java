/*
 * Full-screen alarm screen for the task whose index was stored through setAlarmTask before launch.
 * onCreate hides the system bars, prepares Painter and a fresh AudioPlayer, and then setTimer
 * posts the start-up work. Half a second later the layout is chosen, the task's sound plays,
 * vibration starts according to its setting, and a ClockTimer redraws the painter every 500 ms.
 * Battery broadcasts, registered in onResume and unregistered in onPause, feed Painter with the
 * level and charging state. Pausing silences the screen; the stop button cancels the task's snooze
 * and the snooze button schedules one through Alarm, and both then finish the activity.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends Activity {
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    final int STOP_ALARM_COUNT_MSEC = 10 * 60 * 1000;

    Resources resources;
    /**
     * Static, so it must be set through setAlarmTask before the delayed start-up runs; it indexes
     * DataBase.alarm.param.data throughout.
     */
    static int alarm_task_id;
    /**
     * Static and replaced in each onCreate, so every instance acts on the player made by the
     * latest onCreate.
     */
    static AudioPlayer ap;

    LinearLayout alarm_ll;
    LinearLayout alarm_btm;
    Space alarm_sp1;
    ClockTimer clockTimer = null;

    private Vibrator vib;
    /**
     * Vibrator pattern: wait 1000 ms, then vibrate 1000 ms; startVibration repeats it from index 0
     * until it is cancelled.
     */
    private final long[] vib_pattern = { 1000, 1000 };

    static Context myContext;
    static Painter painter_alm_h;
    static Painter painter_alm_v;

    int battery_level;

    /**
     * Uses the orientation from the common settings. When neither portrait nor landscape is
     * chosen, it uses the current configuration. Any exception while reading the settings falls
     * back to the landscape layout.
     */
    void InitView(){
        try{
            if(DataBase.common.param.data.orientation == CommonSetting.ORIENTATION.PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.alarm_v);
            } else if(DataBase.common.param.data.orientation == CommonSetting.ORIENTATION.LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                setContentView(R.layout.alarm_h);
            } else if(resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)  {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.alarm_v);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                setContentView(R.layout.alarm_h);
            }
        }catch(Exception e){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.alarm_h);
        }
        // Only the painter in the inflated layout is found; the other reference is null.
        painter_alm_h = findViewById(R.id.alarm_h);
        painter_alm_v = findViewById(R.id.alarm_v);
        setBackgroundColor(DataBase.clock.common.data.background_color);
    }

    void UpdateView() {
        try {
            // Chooses the painter by the current configuration rather than by the layout picked in
            // InitView; a null painter throws and is ignored.
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                painter_alm_v.invalidate();
            else
                painter_alm_h.invalidate();

        }catch(Exception e){}
    }

    void setTimer() {
        final Handler off_handler = new Handler();
        // After 10 minutes the sound and vibration stop and keep-screen-on is cleared, even if no
        // button was pressed. The activity itself stays open. Once it has finished, the shared
        // player and vibrator may belong to a later ring (a snooze), so they are left alone.
        off_handler.postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                stopAlarmSound();
                stopVibration();
                releaseAlarmScreen();
            }
        }, STOP_ALARM_COUNT_MSEC );
        // Lets the alarm show over the lock screen, turn the screen on and keep it on;
        // releaseAlarmScreen later clears only the keep-on flag.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                     WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                     WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Layout, sound and vibration start 500 ms after onCreate, so no content view exists
        // before then.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InitView();
                playAlarmSound( alarm_task_id );
                // ON always vibrates; AUTO vibrates only when the ringer is in vibrate mode; any
                // other setting gives no vibration.
                if (DataBase.alarm.param.data[alarm_task_id].vibration == AlarmSetting.VIBRATION.ON) {
                    startVibration();
                } else if (DataBase.alarm.param.data[alarm_task_id].vibration == AlarmSetting.VIBRATION.AUTO) {
                    AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    if (aManager.getRingerMode()== AudioManager.RINGER_MODE_VIBRATE) {
                        startVibration();
                    }
                }
                // Once destroyed, onDestroy has already run and could not stop a new timer.
                if (!isDestroyed())
                    clockTimer = new ClockTimer(500);
            }
        }, 500);
    }

    void releaseAlarmScreen()
    {
        Log.d("Alarm", "Release");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // closeBars calls requestWindowFeature, which must run before setContentView; the content
        // view is only set later, in InitView.
        closeBars();
        closeNaviBar();
        myContext=this;

        resources = getResources();
        // Painter is reset and given the configuration and the real display size before any
        // painter view is inflated.
        Painter.init();
        Painter.setDeviceStatus(resources.getConfiguration(), DisplaySizeCheck.getRealSize(this));
        ap = new AudioPlayer();
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(mBroadcastReceiver);
        // Any pause, including the one after finish from a button, stops the sound and vibration
        // and posts the task notification.
        stopAlarmSound();
        stopVibration();
        AlarmTaskList.sendNotification(this);
        // onResume does not restart the timer, so the clock stops redrawing after a pause.
        if (clockTimer != null)
            clockTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a timer that the start-up task created after onPause had run.
        if (clockTimer != null)
            clockTimer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter battery_intent_filter = new IntentFilter();
        battery_intent_filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, battery_intent_filter);
    }

    void setBackgroundColor(int col)
    {
        // These ids may be absent from the inflated layout, so each lookup is null-checked.
        alarm_ll = findViewById(R.id.main_alarm_v);
        if (alarm_ll != null)
            alarm_ll.setBackgroundColor(col);
        alarm_btm = findViewById(R.id.main_alarm_v_btm);
        if (alarm_btm != null)
            alarm_btm.setBackgroundColor(col);

        alarm_sp1 = findViewById(R.id.main_alarm_v_sp1);
        if (alarm_sp1 != null)
            alarm_sp1.setBackgroundColor(col);
    }

    static void setAlarmTask(int taskid)
    {
        alarm_task_id = taskid;
    }

    void playAlarmSound(int taskid)
    {
        int ret;
        stopAlarmSound();
        // Preset id 0 means the task's file path is used; any other value is passed as a resource
        // id.
        if (DataBase.alarm.param.data[taskid].preset_sound_id == 0)
            ret = ap.create(DataBase.alarm.param.data[taskid].sound_path, AudioManager.STREAM_MUSIC);
        else
            ret = ap.create(this, DataBase.alarm.param.data[taskid].preset_sound_id, AudioManager.STREAM_MUSIC);
        // A failed create falls back to the bundled alarm sound.
        if (ret != AudioPlayer.error_code.NO_ERROR.ordinal())
        {
            ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
        }
        // Volume keys are tied to the alarm stream, even though playback was created on the music
        // stream.
        ap.setVolumeButtonStream(myContext, AudioManager.STREAM_ALARM);
        int offset, length;
        offset = DataBase.alarm.param.data[taskid].sound_start;
        length = DataBase.alarm.param.data[taskid].sound_end;
        // sound_start and sound_end are ordered into an offset and a length. Start 30 and end 10
        // give offset 10 and length 20, passed as 10000 and 20000 after the multiplication by
        // 1000. Equal values give length 0, and the sound is then played without a range.
        if (offset < length)
                length -= offset;
        else if (offset > length)
        {
            /* swap */
            length = offset - length;
            offset = DataBase.alarm.param.data[taskid].sound_end;
        } else    /* same value */
        {
            length = 0;
        }
        if (length != 0) {
            if (ap.play(true, offset * 1000, length * 1000) != AudioPlayer.error_code.NO_ERROR.ordinal()) {
                backupAlarmSound();
            }
        } else {
            if (ap.play(true) != AudioPlayer.error_code.NO_ERROR.ordinal()) {
                backupAlarmSound();
            }
        }
    }

    /**
     * Last resort after a play error; its results are not checked.
     */
    void backupAlarmSound() {
        ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
        ap.play(true);
    }

    void stopAlarmSound()
    {
        // ap is null until the first onCreate.
        if( ap != null ){
            ap.stop();
        }
    }

    public void onStopBtn(View v)
    {
        // Cancels only the pending snooze for this task; the main alarm entry is not touched here.
        // finish leads to onPause, which stops the sound.
        Alarm alm = new Alarm();
        alm.cancelSnooze(this, alarm_task_id);
        finish();
    }

    public void onSnoozeBtn(View v)
    {
        Alarm alm = new Alarm();
        // Schedules the snooze snooze_time minutes ahead under this task's id, which replaces any
        // snooze already pending for it.
        alm.setSnoozeTime(this, alarm_task_id, DataBase.alarm.param.data[alarm_task_id].snooze_time);
        finish();
    }


    void closeBars()
    {
        // Hides the title and, through system UI flags, the status and navigation bars; any
        // exception is swallowed so the alarm still shows.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            final View v = getWindow().getDecorView();
            if( v == null ){
                return;
            }
            // The listener does nothing, so bars that the user reveals are not hidden again here.
            final View.OnSystemUiVisibilityChangeListener listener = new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // nop
                }
            };
            v.setOnSystemUiVisibilityChangeListener(listener);
            int f =
                    // 常に表示させない（隠す）
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            v.setSystemUiVisibility(f);

        }catch (Exception e){
            return;
        }
    }

    /**
     * Applies the same bar-hiding flags as closeBars, without the title request.
     */
    void closeNaviBar()
    {
        try {
            final View v = getWindow().getDecorView();
            if( v == null ){
                return;
            }
            int f =
                    // 常に表示させない（隠す）
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            v.setSystemUiVisibility(f);
        }catch (Exception e){}
    }

    /**
     * Repeat index 0 loops the pattern until stopVibration; vib is null when the service lookup
     * returned nothing.
     */
    void startVibration() {
        if(vib != null)
            vib.vibrate(vib_pattern, 0);
    }

    void stopVibration() {
        if(vib != null)
            vib.cancel();
    }

    /**
     * Same registration as onResume; each call needs a matching stopBroadcastReceiver.
     */
    void startBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);
    }

    void stopBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Battery changes are sticky broadcasts, so registering delivers the current state at once.
     * Missing extras read as 0, and only the charging status counts as charging, so a full battery
     * reports false.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean charging;
            try {
                battery_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING;
            }catch(Exception e){
                battery_level = 0;
                charging = false;
            }
            Painter.setBattStatus( battery_level, charging );
        }
    };

    /**
     * Timer runs on a daemon background thread. run only posts to a Handler made on the thread
     * that built the ClockTimer, which in setTimer is the main thread, so UpdateView runs on the
     * UI thread.
     */
    class ClockTimer extends TimerTask {
        Timer timer = null;
        Handler handler = new Handler();

        ClockTimer(int update_msec){
            timer = new Timer(true);
            // First tick after update_msec, then one every update_msec; with 500 that is twice a
            // second.
            timer.schedule(this, update_msec, update_msec);
        }

        public void run() {
            handler.post( new Runnable() {
                public void run() {
                    UpdateView();
                    ScreenSaver.reset();
                }}
            );
        }

        /**
         * A second call only sets the already null timer to null again. A cancelled task cannot be
         * scheduled again, so restarting needs a new ClockTimer.
         */
        public void stop() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = null;
        }
    }

}
