/*
 * Full-screen clock screen that redraws the clock, plays hourly and charge notifications, and
 * speaks the date, time and battery when a clap is heard. onCreate sets up billing, display sizing
 * and the shared DataBase, then starts a 100 ms ClockTimer. Each tick runs on the UI thread and
 * redraws the view, checks notification times, acts on a pending close request and counts down the
 * speech block. onResume and onPause pair up the notify flag, battery receiver, brightness,
 * keep-screen-on flag and microphone. A touch shows an option button that a CloseTimer hides after
 * three seconds; for unpaid users, interstitial ads load on resume and show when that button is
 * pressed.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The TextToSpeech.OnInitListener callback is onInit, which is passed to Tts when initTTS builds
 * it.
 */
public class MainActivity extends Activity implements TextToSpeech.OnInitListener {

    /*********** AD ***********/
    private String UnitID = "ca-app-pub-0000000000000000/0000000000"; // unit ID
    /**
     * Set when a load succeeds and cleared on a failed load or once the ad is shown, so each
     * loaded ad is shown at most once.
     */
    private InterstitialAd interstitialAd;
    private View viewAd = null;
    private int Interval = 1;
    /*************************/

    static Painter painter_v;
    /**
     * Upper and lower background views of the portrait layouts. They are looked up again on every
     * initView and are null when the current layout lacks them.
     */
    static Background painter_v_upper;
    static Background painter_v_lower;
    /**
     * Clock views inside the option-button layouts: the horizontal one is painter_btn and the
     * vertical one is painter_btn_v. updateView redraws whichever matches the current orientation.
     */
    static Painter painter_btn;
    static Painter painter_btn_v;
    LinearLayout option_ll;
    LinearLayout main_ll;

    Tts tts;

    /**
     * Static, so it outlives one activity instance; onCreate cancels any earlier timer before
     * starting a new one, leaving one ticking timer at a time.
     */
    static ClockTimer clockTimer;
    /**
     * Set by the static close() and consumed by checkCloseReq on the next clock tick. onPause and
     * onResume clear it, so a request made while the screen is away is dropped.
     */
    static boolean close_req;

    /**
     * Pending hide of the option button. onCreate cancels any left from an earlier instance so it
     * cannot act on a finished activity.
     */
    static CloseTimer closeTimer;
    View view;
    Resources resources;

    Mic mic;

    Button option_btn;


    /*****************/

    AlertDialog.Builder MenuDialog;
    int ad_request_count = -1;

    /**
     * Order matters: openOLEDSetting's listener treats view id 1 as the confirming choice.
     */
    final int buttons[] = {
            R.string.no,
            R.string.yes,
    };

    final int ok_button[] = {
            R.string.ok,
    };



    /************/
    short clap_detection_level = 2100;
    /**
     * Release sits 500 below detection in every preset, which forms the hysteresis gap. These
     * defaults apply only when screen_saver_clap is outside 1 to 7.
     */
    short clap_release_level = 1600;
    /**
     * detected_state follows the current sound level, while pre_detected_state is the last state
     * acted on. While isInvalidClapDetection is true, changes are not acted on and the old state
     * is kept.
     */
    boolean detected_state = false;
    boolean pre_detected_state = false;
    boolean isInvalidClapDetection = false;

    /**
     * Counted in clock ticks: 120 ticks of 100 ms is about 12 seconds of silence after any speech
     * or notification.
     */
    final int SPEAK_CURRENT_STATUS_INVALID_TIME = 120;
    /**
     * Decremented on every tick without a floor, so it goes negative when idle; speech is allowed
     * whenever it is zero or below.
     */
    int disable_speak_current_status_count = 0;


    /**********/
    CuckooSound cuckoo_sound;
    /**
     * Indexed with Calendar.MONTH (January is 0) and DAY_OF_WEEK minus 1 (Sunday is 1).
     */
    final String[] MONTH_TEXT = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    final String[] WEEK_TEXT = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    final String[] WEEK_TEXT_JP = { "日", "月", "火", "水", "木", "金", "土"};

    /*******/
    NotifySetting.Notify.Data data_ts, data_cn;
    /**
     * Hour for which the top-of-hour, half-hour and 59:57 countdown signals last fired. At 10
     * ticks per second the matching second is seen about ten times, and these guards let each fire
     * once; the -1 start lets the first one fire.
     */
    int finish_hour = -1;
    int finish_hour_for_30 = -1;
    int finish_hour_for_countdown = -1;


    /********************/
    float bkup_brightness;

    /**********/

    void initInterstitialAd() {
        // Called once per onCreate, and only for unpaid users.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
                Log.d("[ADMOB]", "onInitializationComplete");
            }
        });
    }

    private void loadInterstitialAd() {
        // only every fifth call actually loads an ad
        ad_request_count++;
        // The count starts at -1, so the first call makes it 0 and loads an ad. After that, an ad is
        // loaded only on every fifth resume (the 5th, 10th and so on).
        if(ad_request_count % 5 != 0){
            Log.d("[ADMOB]", "skip:" + ad_request_count);
            // A skipped call leaves any earlier ad that was loaded but not yet shown in place, so
            // it can still be shown.
            return;
        }
        // The result arrives later through the callback. Until then interstitialAd keeps its
        // previous value, so an option press right after a resume may find nothing to show.
        InterstitialAd.load(this, UnitID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                Log.d("[ADMOB]", "onAdLoaded");
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                Log.d("[ADMOB]", "onAdFailedToLoad");
                interstitialAd = null;
            }
        });
    }

    void openInterstitialAd() {

        // Nothing is shown when no ad has loaded or the last one was already shown.
        if (interstitialAd == null) {
            Log.d("[ADMOB]", "interstitialAd is null");
            return;
        }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("[ADMOB]", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) { Log.d("[ADMOB]", "The ad failed to show."); }

            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing here means the next option press shows nothing until loadInterstitialAd
                // succeeds again.
                interstitialAd = null;
                Log.d("[ADMOB]", "The ad was shown.");
            }
        });

        interstitialAd.show(this);
    }

    /**
     * Runs on the UI thread from the clock tick. This lets the static close(), which has no
     * activity reference, end the activity within about 100 ms.
     */
    void checkCloseReq() {
        if (close_req == true) {
            close_req = false;
            finish();
        }
    }

    /**
     * Called from onCreate before any content is set, as requestWindowFeature requires. If that
     * call throws, the exception is logged and the remaining bar hiding in the try block is
     * skipped.
     */
    void closeBars() {
        try {
            // FullScreenにして上部ステータスバーを消す
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // UIの非表示切替時のリスナを登録してナビゲーションバーとステータスバーを非表示にする
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                // バーが表示されたらオプションボタンを表示する
                                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                                    // Runs only when the flags are exactly zero, meaning the bars
                                    // have fully come back, for example after a swipe from the
                                    // edge.
                                    showOptionButton(true);
                                }
                            }
                        });
                int uiOptions =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            Log.d("Exception", "1");
        }
    }

    /**
     * IMMERSIVE keeps the bars hidden through touches; a swipe brings them back, and the
     * CloseTimer calls this again to hide them.
     */
    void closeNaviBar() {
        try {
            View views = getWindow().getDecorView();
            if (views == null) return;

            // Unlike closeBars, this sets no visibility listener and requests no window feature,
            // so it can be called at any time after creation.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;


            views.setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
            Log.d("Exception", "2");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the speech engine and billing together with the activity.
        if (tts != null) tts.destroy();
        BillingSysUser.destroy();
        // The clock's ticks end with the activity; a recreated one starts its own in onCreate.
        if (clockTimer != null) clockTimer.timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Billing is set up first, so isPaid can be checked at the end of onCreate and on every
        // resume.
        BillingSysUser.createBilling(this);

        /******************/
        if (closeTimer != null) {
            closeTimer.timer.cancel();
            closeTimer = null;
        }
        /******************/

        /******************/
        resources = getResources();
        // The real display size, which may include system bar areas, sets the sizes of Painter,
        // Background and the clock editor data.
        Point displaySize = DisplaySizeCheck.getRealSize(this);
        Painter.setDeviceStatus(resources.getConfiguration(), displaySize);
        Background.setDeviceStatus(displaySize);
        /******************/

        closeBars();
        closeNaviBar();

        // DataBase is static and common stays non-null once created, so settings load once per
        // process and recreated activities reuse them.
        if (DataBase.common == null) {
            DataBase.createDataBase(getBaseContext());
            /**************/
            DataBase.clock_edit.setSize(displaySize);
            /**************/
            DataBase.loadAllDataBase(getBaseContext());
        }

        ap = new AudioPlayer();
        // Both are taken once per onCreate from the shared notify settings: the time-signal entry
        // and the charged-notification entry.
        data_ts = DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()];
        data_cn = DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()];

        option_btn = findViewById(R.id.option_btn);

        // The bare Painter is used as the whole content in landscape when the option button is
        // hidden.
        view = new Painter(this);

        /*****/
        if (clockTimer != null) {
            clockTimer.timer.cancel();
            clockTimer = null;
        }
        // 100 ms delay and period, so ten ticks per second drive redraws and notification checks.
        clockTimer = new ClockTimer(100);

        /*****/
        Painter.init();
        Background.init();

        /**********************/
        initTTS();
        /***********************/

        Log.i("MainActivity", "Create");

        /*****/
        cuckoo_sound = new CuckooSound(this);

        /*********************************/
        if (!BillingSysUser.isPaid()) {
            // Ads are only initialised here; each resume loads them and each option press shows
            // them.
            initInterstitialAd();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any close request so the next instance or resume starts clean.
        close_req = false;

        // The ClockTimer keeps ticking while paused; clearing notify_enable stops the tick from
        // playing time signals or charge notices in the background.
        disableNotifySound();
        stopAlarmSound();
        /******************/
        returnBrightness();

        //******************
        stopBroadcastReceiver();
        unlockScreenOn();

        // The microphone is released on every pause, and initMic builds a new one on resume when
        // clap detection is on.
        if (mic != null) mic.destroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        close_req = false;

        // Window flags are set before the view is built, so the clock can appear over the lock
        // screen and wake the display.
        startForcibly();
        enableNotifySound();

        //******************
        startBroadcastReceiver();

        /*****************/
        setupBrightness();
        // The layout is rebuilt on each resume, so orientation or option-button changes made in
        // the option menu take effect. setBackgroundColor comes after it because it looks up a
        // view in the new layout.
        initView();
        lockScreenOn();
        setBackgroundColor(DataBase.clock.common.data.background_color);
        /*****************/
        reloadTtsLanguage();
        /*****************/

        Log.i("MainActivity", "Resume");

        /*****************/
        initMic();

        /*****************/
        closeStatusAndNaviBar();

        /*****************/
        openOLEDSetting();

        /*****************/
        if (!BillingSysUser.isPaid()) {
            loadInterstitialAd();
        }

        // Reloaded on each resume, so read-out choices changed elsewhere apply on return.
        read_setting = restoreReadStatus();
    }

    /**
     * Levels 1 to 7 lower the detection level by about 333 per step, from 3100 (least sensitive)
     * to 1100 (most sensitive), with release always 500 lower. For example, level 4 gives 2099 and
     * 1599.
     */
    void setDetectParam() {
        switch (DataBase.common.param.data.screen_saver_clap) {
            case 0:
                break;
            case 1:
                clap_detection_level = 3100;
                clap_release_level = 2600;
                break;
            case 2:
                clap_detection_level = 2765;
                clap_release_level = 2265;
                break;
            case 3:
                clap_detection_level = 2432;
                clap_release_level = 1932;
                break;
            case 4:
                clap_detection_level = 2099;
                clap_release_level = 1599;
                break;
            case 5:
                clap_detection_level = 1766;
                clap_release_level = 1266;
                break;
            case 6:
                clap_detection_level = 1433;
                clap_release_level = 933;
                break;
            case 7:
                clap_detection_level = 1100;
                clap_release_level = 600;
                break;
            default:
                break;
        }
    }

    void initMic() {
        // Zero means clap detection is off, and no recorder is created.
        if (DataBase.common.param.data.screen_saver_clap == 0) return;
        setDetectParam();


        AudioRecord.OnRecordPositionUpdateListener event_listener = new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioRecord recorder) {

            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
                // With level 4, a sample of 2500 exceeds 2099 and sets detected_state. Samples
                // between 1599 and 2099 keep it set, and it clears only below 1599. One clap
                // therefore triggers onClapAction once, at the rising edge.
                short v = mic.getLevel(recorder);

                // hysteresis between detection and release levels
                if (v > clap_detection_level) {
                    detected_state = true;
                } else if (v < clap_release_level) {
                    detected_state = false;
                }

                if (detected_state != pre_detected_state) {
                    if (isInvalidClapDetection != true) {
                        if (detected_state == true) {
                            onClapAction();
                            Log.d("MIC detect: ", v + " : " + clap_detection_level);
                        }
                        // The state is updated on both edges, but the action runs only on the
                        // rising one; the falling edge just re-arms detection.
                        pre_detected_state = detected_state;
                    }
                }
            }
        };

        // When the recorder cannot be created, clap detection is switched off and saved. Later
        // resumes then skip initMic instead of failing again.
        try {
            mic = new Mic(event_listener);
        } catch (Exception e) {
            if (DataBase.common.param.data.screen_saver_clap != 0) {
                DataBase.common.param.data.screen_saver_clap = 0;
                DataBase.common.param.saveScreenSaverClap();
            }
        }

    }

    /**
     * Resets the painter, then reads out the status; speech is still subject to the disable
     * counter.
     */
    void onClapAction() {
        Painter.reset();
        speakCurrentStatus();
    }

    /**********************/
    void startForcibly() {
        // These flags dismiss the keyguard, show the window above the lock screen and turn the
        // screen on when the activity starts.
        int uiOptions = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(uiOptions);
    }

    void lockScreenOn() {
        // The flag is added only when the setting is on, and onPause always clears it.
        if (DataBase.common.param.data.keep_screen_on == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    void unlockScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void setupBrightness() {
        // The stored brightness is a percentage: 40 becomes a window value of 0.4. The current
        // window value is saved first so returnBrightness can restore it.
        if (DataBase.common.param.data.brightness_enable == false) return;

        float brightness = DataBase.common.param.data.brightness;
        bkup_brightness = this.getBrightness();
        this.setBrightness(brightness / 100);
    }

    void returnBrightness() {
        if (DataBase.common.param.data.brightness_enable == false) return;

        // The saved value goes back as it was, -1 ("no override") included, so it does not pass
        // through the 0.01 floor of setBrightness.
        WindowManager.LayoutParams myparam = getWindow().getAttributes();
        myparam.screenBrightness = bkup_brightness;
        getWindow().setAttributes(myparam);
    }

    void setBrightness(float brightness) {
        try {
            // Zero or negative values become 0.01, so the screen is not fully dark and -1, the
            // system default value, is never passed through here.
            if (brightness <= 0) brightness = 0.01f;

            WindowManager.LayoutParams myparam = getWindow().getAttributes();
            myparam.screenBrightness = brightness;
            getWindow().setAttributes(myparam);
        } catch (Exception e) {
            Log.d("Exception", "3");
        }
    }

    /**
     * Returns the window's own screenBrightness, which is -1 when the window follows the system
     * setting. 0.5 is returned only if reading it throws.
     */
    float getBrightness() {
        float brightness = 0.5f;
        try {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            brightness = layoutParams.screenBrightness;
        } catch (Exception e) {
            brightness = 0.5f;
        }

        return brightness;
    }

    /********************/


    public static void close() {
        close_req = true;
    }

    /**
     * For unpaid users this shows any loaded ad, then opens OptionMenu. The flag is cleared so the
     * layout without the button is chosen when initView runs on return.
     */
    public void onOptionBtn(View v) {
        if (!BillingSysUser.isPaid()) {
            openInterstitialAd();
        }

        startActivity(new Intent(this, OptionMenu.class));
        showOptionBtn = false;
    }

    void setBackgroundColor(int color) {
        // Only the option-button layouts may contain this view; otherwise the lookup is null and
        // the color is not applied.
        option_ll = findViewById(R.id.main_option_v);
        if (option_ll != null) option_ll.setBackgroundColor(color);
    }

    /**
     * PORTRAIT and LANDSCAPE settings fix the orientation; any other value follows the sensor and
     * picks the layout from the current configuration. If anything throws, it falls back to the
     * horizontal option layout or the bare Painter.
     */
    void initView() {
        try {
            if (DataBase.common.param.data.orientation == CommonSetting.ORIENTATION.PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (showOptionBtn) {
                    setContentView(R.layout.main_option_btn_v);
                } else {
                    setContentView(R.layout.main_v);
                }
            } else if (DataBase.common.param.data.orientation == CommonSetting.ORIENTATION.LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (showOptionBtn) {
                    setContentView(R.layout.main_option_btn_h);
                } else {
                    setContentView(view);
                }
            } else {
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    if (showOptionBtn) {
                        setContentView(R.layout.main_option_btn_v);
                    } else {
                        setContentView(R.layout.main_v);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    if (showOptionBtn) {
                        setContentView(R.layout.main_option_btn_h);
                    } else {
                        setContentView(view);
                    }
                }
            }

            if (showOptionBtn) closeStatusAndNaviBar();

        } catch (Exception e) {
            Log.d("Exception", "initView : " + e.getLocalizedMessage());
            if (showOptionBtn) {
                setContentView(R.layout.main_option_btn_h);
                closeStatusAndNaviBar();
            } else {
                setContentView(view);
            }
        }

        // Views missing from the chosen layout come back null; updateView picks only the ones
        // matching the current orientation and button state.
        painter_v = findViewById(R.id.painter_v);
        painter_v_upper = findViewById(R.id.bg_upper);
        painter_v_lower = findViewById(R.id.bg_lower);
        if (painter_v_lower != null) painter_v_lower.setLower();

        painter_btn = findViewById(R.id.main_btn_h);
        painter_btn_v = findViewById(R.id.main_btn_v);

    }

    void updateView() {
        try {
            // The branch is chosen from the current configuration, matching initView's choice. If
            // a view for the branch is absent, the exception is caught and logged so the tick goes
            // on.
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (showOptionBtn) {
                    painter_btn_v.invalidate();
                } else {
                    painter_v_upper.invalidate();
                    painter_v.invalidate();
                    painter_v_lower.invalidate();
                }
            } else {
                if (showOptionBtn) {
                    painter_btn.invalidate();
                } else {
                    view.invalidate();
                }
            }
        } catch (Exception e) {
            Log.d("Exception", "4 : " + e.getLocalizedMessage());
        }
    }

    void startSpeakCurrentStatusDisableCount() {
        disable_speak_current_status_count = SPEAK_CURRENT_STATUS_INVALID_TIME;
    }

    void decSpeakCurrentStatusDisableCount() {
        disable_speak_current_status_count--;
    }

    boolean[] read_setting;
    /**
     * Key order sets the index meaning: 0 year, 1 month and day, 2 weekday, 3 time, 4 battery.
     * Missing keys read as true, and array slots past the five keys stay false.
     */
    boolean[] restoreReadStatus() {
        String[] key = {
                "read_status_year",
                "read_status_month_day",
                "read_status_week_day",
                "read_status_time",
                "read_status_battery",
        };

        boolean[] retval = new boolean[CommonEdit.ReadStatus.values().length];

        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        for(int i=0 ;i<key.length;i++) {
            retval[i] = pref.getBoolean(key[i], true);
        }

        return retval;
    }

    void speakCurrentStatus() {
        // While a recent speech or notification holds the counter above zero, claps are ignored.
        if (disable_speak_current_status_count > 0) return;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR runs 0 to 11, with AM_PM giving the half of the day.
        int hour = calendar.get(Calendar.HOUR);
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        int morning_afternoon = calendar.get(Calendar.AM_PM);
        int min = calendar.get(Calendar.MINUTE);

        String suffix = "";

        // ordinal suffix of the day
        if (day_of_month % 10 == 1 && day_of_month != 11) suffix = "st";
        else suffix = "th";

        // These run after the st/th choice and overwrite it: 22 gives nd, 23 gives rd, while 12
        // and 13 keep th.
        if (day_of_month % 10 == 2 && day_of_month != 12) suffix = "nd";
        if (day_of_month % 10 == 3 && day_of_month != 13) suffix = "rd";

        String s = "";
        Locale locale = tts.getLocale();


/**************************************/
        int count = 0;
        if(read_setting[0]) count++;
        if(read_setting[1]) count++;
        if(read_setting[2]) count++;
        if(read_setting[3]) count++;
        if(read_setting[4]) count++;

        if(count == 0) return;
/**************************************/

        if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
            s += (read_setting[0] ? year + "年" : "");
            if(read_setting[0] && count != 1) s += "、";

            s += (read_setting[1] ? (month + 1) + "月" + day_of_month + "日 " : "");
            if(count == 2 && read_setting[1] && read_setting[2]) s += "、";
            if(count == 3 && read_setting[0] && read_setting[1] && read_setting[2]) s += "、";

            s += (read_setting[2] ? WEEK_TEXT_JP[day_of_week - 1] + "曜日 " : "");

            if((read_setting[1] || read_setting[2]) && (read_setting[3] || read_setting[4])) s += "、";

            if(read_setting[3]) {
                if (morning_afternoon == Calendar.AM) s += "午前 ";
                else s += "午後 ";

                s += hour + "時" + min + "分";
                if(read_setting[4]) s += "、";
            }

            if (read_setting[4]) s += battery_level + "%";
        } else {
            // English order is weekday, month and day, year, time, battery. Minutes are not
            // zero-padded, so 2:05 PM is read as "2:5 PM", and 14:00 gives "2o'clock PM".
            if (read_setting[2]) s += WEEK_TEXT[day_of_week - 1] + ", ";
            if (read_setting[1]) s += MONTH_TEXT[month] + " " + day_of_month + suffix;
            if (read_setting[0]) {
                if (read_setting[1] || read_setting[2]) s += " in ";
                s += year + ", ";
            }
            if (read_setting[3]) {
                // HOUR reads 0 at noon and midnight, which English says as 12.
                if (hour == 0) hour = 12;
                if (min == 0) {
                    if (morning_afternoon == Calendar.AM) s += hour + "o'clock AM ";
                    else s += hour + "o'clock PM ";
                } else {
                    if (morning_afternoon == Calendar.AM) s += hour + ":" + min + " AM ";
                    else s += hour + ":" + min + " PM ";
                }
            }
            if (read_setting[4]) s += battery_level + "%";
        }

        if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
            s += " です。";
        } else {
            s += ". ";
        }

        // Speech is followed by the block, so further claps for about 12 seconds do nothing.
        tts.speak(s);
        startSpeakCurrentStatusDisableCount();
    }

    /**
     * Toggled by onResume and onPause, because the clock ticks continue while the activity is
     * paused.
     */
    boolean notify_enable = false;
    /**
     * -1 means no level has been seen yet, so the first tick cannot count as a move from 99 to
     * 100.
     */
    int pre_battery_level = -1;
    void idleNotifySound() {

        if(notify_enable == false) return;

        if (DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].enable == true) {
            // Only a move from exactly 99 to 100 between ticks triggers this, as reported by the
            // battery receiver. pre_battery_level is tracked only while this notification is
            // enabled.
            if ((battery_level != pre_battery_level) && (pre_battery_level == 99) && (battery_level == 100)) {
                if(data_cn.set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH){
                    tts.speak(data_cn.tts_text[0]);
                }else {
                    playNotifySound(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY);
                }
                startSpeakCurrentStatusDisableCount();
            }

            pre_battery_level = battery_level;
        }

        if (DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].enable == true) {
            Calendar calendar = Calendar.getInstance();
            // Uses the 24-hour HOUR_OF_DAY, so tts_text is indexed 0 to 23, and the guards compare
            // against that hour.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);

            if (min == 0 && sec == 0 && finish_hour != hour) {
                finish_hour = hour;

                if(data_ts.set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH){
                    tts.speak(data_ts.tts_text[hour]);
                    startSpeakCurrentStatusDisableCount();
                }else if(data_ts.set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK){
                    playNotifyCuckoo(hour, min);
                    startSpeakCurrentStatusDisableCount();
                }else if((data_ts.set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND) ||
                        (data_ts.set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE)) {
                    playNotifySound(NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL);
                    startSpeakCurrentStatusDisableCount();
                }
            } else if(min == 30 && sec == 0 && finish_hour_for_30 != hour) {
                finish_hour_for_30 = hour;
                if (data_ts.set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK && data_ts.is_ring_30min){
                    playNotifyCuckoo(hour, min);
                    startSpeakCurrentStatusDisableCount();
                }
            } else if(min == 59 && sec == 57 && finish_hour_for_countdown != hour) {
                finish_hour_for_countdown = hour;

                if (data_ts.set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.COUNTDOWN){
                    playNotifyCountdown();
                    startSpeakCurrentStatusDisableCount();
                }
            }
        }
    }

    /**
     * Reads entry 0 of the notify settings. A half-hour call plays once; otherwise the hour is
     * folded onto a 12-hour dial, so 15 gives 3 calls and both 0 and 12 give 12.
     */
    void playNotifyCuckoo(int hour, int min){
        if (DataBase.notify.param.data[0].set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK) {
            CuckooSound.SOUND sound = null;
            int play_cnt = 1;

            if(min == 30 && DataBase.notify.param.data[0].is_ring_30min == true) {
                sound = CuckooSound.SOUND.values()[DataBase.notify.param.data[0].cuckoo_sound];
            }else {
                // one call per hour on a 12-hour dial
                play_cnt = hour;
                if (play_cnt == 0) play_cnt = 12;
                if (12 < play_cnt) play_cnt = play_cnt - 12;

                sound = CuckooSound.SOUND.values()[DataBase.notify.param.data[0].cuckoo_sound];
            }

            cuckoo_sound.create(sound, play_cnt);
            cuckoo_sound.play();
        }
    }

    void playNotifyCountdown() {
        // Indexed by the stored countdown_sound choice in entry 0; the order here has to match the
        // order of choices stored in the settings.
        int countdown_sound_file[] = {R.raw.countdown, R.raw.countdown_cuckoo, R.raw.countdown_race, R.raw.countdown_alarm, R.raw.countdown_timer};

        ap.create(this, countdown_sound_file[DataBase.notify.param.data[0].countdown_sound], AudioManager.STREAM_MUSIC);
        ap.setVolumeButtonStream(this, AudioManager.STREAM_MUSIC);
        ap.play(false);
    }

    void playNotifySound(NotifySetting.NOTIFY_SOUND_TYPE type) {
        int result;
        int start = 0, end = 0;

        // Sound files use the file_start and file_end bounds, while presets use preset_start and
        // preset_end. A failed create falls back to the bundled alarm sound.
        if (DataBase.notify.param.data[type.ordinal()].set_type == NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE) {
            result = ap.create(DataBase.notify.param.data[type.ordinal()].sound_path, AudioManager.STREAM_MUSIC);
            start = DataBase.notify.param.data[type.ordinal()].file_start;
            end = DataBase.notify.param.data[type.ordinal()].file_end;
        } else {
            result = ap.create(this, DataBase.notify.param.data[type.ordinal()].preset_sound_id, AudioManager.STREAM_MUSIC);
            start = DataBase.notify.param.data[type.ordinal()].preset_start;
            end = DataBase.notify.param.data[type.ordinal()].preset_end;
        }

        if (result != AudioPlayer.error_code.NO_ERROR.ordinal()) ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
        ap.setVolumeButtonStream(this, AudioManager.STREAM_MUSIC);

        // Bounds are in seconds and may come in either order: start 5 and end 2 plays from 2000 ms
        // for 3000 ms. Equal bounds play the whole sound.
        if (start < end) {
            result = ap.play(false, start * 1000, (end - start) * 1000);
        } else if (end < start) {
            result = ap.play(false, end * 1000, (start - end) * 1000);
        } else {
            result = ap.play(false);
        }
        // If playback reports an error, the bundled alarm sound is played instead.
        if (result != AudioPlayer.error_code.NO_ERROR.ordinal()) backupAlarmSound();
    }


    void backupAlarmSound() {
        ap.create(this, R.raw.alarm, AudioManager.STREAM_MUSIC);
        ap.play(true);
    }

    void enableNotifySound() {
        notify_enable = true;
    }

    void disableNotifySound() {
        notify_enable = false;
    }

    void stopAlarmSound() {
        // ap is null only before onCreate; the player is stopped and released but the field is
        // kept for later creates.
        if (ap != null) {
            ap.stop();
            ap.release();
        }
    }

    /**
     * Showing the button starts a 3 s CloseTimer that calls this again with false. Either way the
     * layout is rebuilt, because the button exists only in the option layouts, and any playing
     * sound stops.
     */
    private void showOptionButton(boolean flag) {
        showOptionBtn = flag;
        if (showOptionBtn == true) {
            closeTimer = new CloseTimer(3000);
        }

        stopAlarmSound();
        initView();
        setBackgroundColor(DataBase.clock.common.data.background_color);
        updateView();
    }

    /********************************/
    boolean showOptionBtn = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press while the button is hidden reacts; returning true takes all touch events.
        if (event.getAction() == MotionEvent.ACTION_DOWN && showOptionBtn == false) {
            showOptionButton(true);
            Painter.reset();
        }
        return true;
    }

    /************************************/
    class CloseTimer extends TimerTask {
        Timer timer = null;
        Handler handler = new Handler();

        CloseTimer(int time) {
            timer = new Timer(true);
            timer.schedule(this, time);
        }

        @Override
        public void run() {
            // hide the option button again on the UI thread
            handler.post(new Runnable() {
                public void run() {
                    showOptionButton(false);
                    closeNaviBar();
                    closeStatusAndNaviBar();
                    // Cancelling ends this Timer's thread once its single run is done.
                    timer.cancel();
                }
            });
        }
    }

    /**
     * Fixed-delay repeating task; like CloseTimer, it posts each tick to the UI thread, where
     * views and settings are touched.
     */
    class ClockTimer extends TimerTask {
        Timer timer = null;
        Handler handler = new Handler();

        ClockTimer(int time) {
            timer = new Timer(true);
            timer.schedule(this, time, time);
        }

        @Override
        public void run() {
            // periodic work on the UI thread
            handler.post(new Runnable() {
                // Each tick redraws, checks notifications, acts on any close request and lowers
                // the speech block, in that order.
                public void run() {
                    updateView();
                    idleNotifySound();
                    checkCloseReq();
                    decSpeakCurrentStatusDisableCount();
                }
            });
        }

    }

    /************************/
    void openOptionMenu() {
        final CharSequence item[] = {"edit clock", "alarm setting", "notify setting", "system setting", "infomation"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("option");

        // The click handler has no body; choosing an item only closes the dialog.
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**********************/
    AudioPlayer ap;

    /**********************/

    public void onTestButton(View v) {
        // NEW_TASK is required because the activity is started from the base context rather than
        // from this activity.
        Intent intent = new Intent(getBaseContext(), SoundFileList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
    }

    public void onTestButton2(View v) {
        clearCache();
        onTestButton(v);
    }

    /**
     * commit writes synchronously, so both cache keys are gone before onTestButton2 opens the
     * list.
     */
    void clearCache() {
        SharedPreferences pref = getBaseContext().getSharedPreferences(getBaseContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("SF_CACHEPath");
        editor.remove("SF_CACHEName");
        editor.commit();
    }

    /**********************/
    private void closeMyself() {
        // The activity closes on unplugging only when the user enabled it; the close runs on the
        // next clock tick.
        if (DataBase.common.param.data.close_by_disconnected) {
            Log.d("ER", "close by usb disconnected");
            close();
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
     * once. EXTRA_LEVEL is used as a percentage without dividing by EXTRA_SCALE.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean charging = false;

            try {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    battery_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    charging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
                }else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
                    Log.d("ChargingChecker", "USB DISCONNECTED");
                    closeMyself();
                }
            } catch (Exception e) {
                // Any failure while reading the intent reports the battery as 0.
                battery_level = 0;
            }

            // Runs for every broadcast. A power-disconnected event passes the last known level
            // with charging false.
            Painter.setBattStatus(battery_level, charging);
        }
    };

    void startBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered on every resume and unregistered on every pause, so the two calls stay
        // paired.
        registerReceiver(mBroadcastReceiver, filter);
    }

    void stopBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Stays 0 until the first battery broadcast arrives.
     */
    int battery_level;

    /**********************/
    void openOLEDSetting() {
        // The first-run prompt returns on each resume until either button is pressed, because both
        // set initial_setting.
        if (DataBase.common.param.data.initial_setting) return;

        View.OnClickListener listener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int btn_type = view.getId();
                        // Id 1 is the confirming button; it turns the screen saver on with the
                        // CYCLE1 type before the follow-up message opens.
                        if (btn_type == 1) {
                            // "yes": turn on the screen saver
                            DataBase.common.param.data.screen_saver = ScreenSaver.SCREEN_SAVER_TYPE.CYCLE1;
                            DataBase.common.param.saveScreenSaver();
                        }
                        DataBase.common.param.data.initial_setting = true;
                        DataBase.common.param.saveInitialSetting();

                        openSettingMessage();
                    }
                };
        OriginalTextMessage m = new OriginalTextMessage();
        m.open(this, 0, 0, R.string.display_protect_message, buttons, false, false, listener);
    }

    void openSettingMessage() {

        View.OnClickListener listener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                };
        OriginalTextMessage m = new OriginalTextMessage();
        m.open(this, 0, 0, R.string.setting_message, ok_button, false, false, listener);
    }

    /***********************/
    void closeStatusAndNaviBar () {
    }

    /********************************/
    @Override
    public void onInit(int status) {
        // The static helper receives the instance whose engine reported its status.
        Tts.onInit(getBaseContext(), tts, status);

        if (tts != null) tts.speak(" ");
    }

    private void initTTS() {
        // The engine is created once per activity instance and reused across resumes until
        // onDestroy.
        if (tts == null) tts = new Tts(this, this);
    }

    private void reloadTtsLanguage() {
        // A locale built from only a language code; a code of "ja" makes speakCurrentStatus use
        // the Japanese format.
        Locale locale = new Locale(DataBase.common.param.data.tts_locale_language);
        if (tts != null) tts.setLocale(locale);
    }
}
