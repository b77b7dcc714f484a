/*
 * Tests the main clock activity under Robolectric: launching it, how it draws in portrait and
 * landscape, its first-run and option-button flows, its window settings, and the sounds and speech
 * it triggers. Preferences are written before launch() so that the activity reads them at start.
 * Time is controlled through TestHost.setNow or through the default time zone. The clock's timer
 * posts ticks to the main looper in real time, so the helpers sleep first and then idle the
 * looper, setting the time in between because each tick reads it when it runs. Results are read
 * from shadows of MediaPlayer, TextToSpeech, dialogs and the window.
 */
package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @org.junit.Before
    public void setUp() { TestHost.reset(); }

    @Test
    public void launcherStartsTheClock() {
        // Built from the package manager, so the test also proves that the app has a launch
        // intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.meltero.bearclaw");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Advances the looper's clock by 300 ms so that work posted at start has run before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        View upper = a.findViewById(R.id.bg_upper), clock = a.findViewById(R.id.painter_v), lower = a.findViewById(R.id.bg_lower);
        assertNotNull(upper);
        assertNotNull(lower);
        assertEquals(MainActivity.painter_v, clock);
        assertEquals(View.VISIBLE, clock.getVisibility());

        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        int lit = 0;
        // Samples every fourth pixel in both directions and counts those whose RGB is not black,
        // ignoring alpha.
        for (int y = 0; y < b.getHeight(); y += 4)
            for (int x = 0; x < b.getWidth(); x += 4)
                if ((b.getPixel(x, y) & 0xffffff) != 0) lit++;
        org.junit.Assert.assertTrue("clock drew nothing", lit > 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeClockDrawsEachWeekdayPartOnce() {
        MainActivity a = launch().get();
        // In landscape the layout has no painter_v view.
        assertNull(a.findViewById(R.id.painter_v));
        final int[] weekDraws = {0};
        // Replaces the static Leds with a subclass that counts setWeek calls and then draws as
        // usual.
        Painter.leds = new Leds(Painter.paint) {
            @Override
            void setWeek(int count, WEEK_PARAM param, float x, float y, float size, TYPE type, int on, int off, Canvas canvas, Point screen) {
                weekDraws[0]++;
                super.setWeek(count, param, x, y, size, type, on, off, canvas, screen);
            }
        };
        assertTrue("clock drew nothing", litPoints(a) > 0);
        // Exactly one weekday draw happens for the single frame that litPoints renders.
        assertEquals(1, weekDraws[0]);
    }

    @Test
    public void firstRunAsksAboutTheScreenSaver() {
        MainActivity a = launch().get();
        Dialog d = ShadowDialog.getLatestDialog();
        // The first launch asks the screen-saver question; org_btn1 stores 1 under
        // Commonscreen_saver and marks the initial setting as done, and the setting message
        // follows.
        assertEquals(a.getString(R.string.display_protect_message), ((TextView) d.findViewById(R.id.org_msg)).getText().toString());
        d.findViewById(R.id.org_btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt("Commonscreen_saver", 0));
        assertTrue(prefs().getBoolean("Commoninitial_setting", false));
        assertEquals(a.getString(R.string.setting_message), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.org_msg)).getText().toString());
    }

    @Test
    public void tapShowsTheOptionButtonWhichOpensOptionMenu() {
        MainActivity a = launch().get();
        long t = SystemClock.uptimeMillis();
        // A single down event is enough: the option button appears and painter_v leaves the
        // layout.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        Button b = a.findViewById(R.id.option_btn);
        assertNotNull(b);
        assertNull(a.findViewById(R.id.painter_v));
        b.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OptionMenu.class.getName(), next.getComponent().getClassName());
        // The menu built from the recorded intent stays open.
        assertFalse(Robolectric.buildActivity(OptionMenu.class, next).setup().get().isFinishing());
    }

    @Test
    public void closedClockStopsTicking() throws Exception {
        // Destroying the clock must stop its timer; the real sleep gives a timer that is still
        // running the time to post.
        launch().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(250);
        assertFalse(MainActivity.clockTimer.handler.hasMessages(0));   // no tick posted since
    }

    @Test
    public void brightnessAndKeepScreenOnAreSetAndGivenBack() {
        prefs().edit().putBoolean("Commonbrightness_enable", true).putInt("Commonbrightness", 40).commit();
        ActivityController<MainActivity> c = launch();
        WindowManager.LayoutParams lp = c.get().getWindow().getAttributes();
        // A stored brightness of 40 becomes 0.4 in the window's brightness value.
        assertEquals(0.4f, lp.screenBrightness, 1e-6);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pausing gives back the system brightness and clears keep-screen-on.
        c.pause();
        lp = c.get().getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, lp.screenBrightness, 0);
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void clapReadsTheStatusAloud() {
        // The clap preference is stored before launch, which reads it.
        prefs().edit().putInt("Commonscreen_saver_clap", 4).commit();
        MainActivity a = launch().get();
        battery(80);
        // The 21st makes the ordinal suffix "st", and 12:00 gives 12 PM.
        setNowOnThe21st(12, 0, 10);
        clap(a);
        Calendar c = Calendar.getInstance();
        String[] week = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        String[] month = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        // The expected sentence is built with Calendar in the shifted default zone, so it names
        // the weekday, month and year that the clock sees.
        assertEquals(week[c.get(Calendar.DAY_OF_WEEK) - 1] + ", " + month[c.get(Calendar.MONTH)] + " 21st in " + c.get(Calendar.YEAR) + ", 12o'clock PM 80%. ", spoken());
    }

    @Test
    public void japaneseReadoutHasNoStrayCommas() {
        // With month and day, battery and weekday turned off, the Japanese readout keeps only the
        // year and the time.
        prefs().edit().putInt("Commonscreen_saver_clap", 4).putString("Commontts_locale_language", "ja")
                .putBoolean("read_status_month_day", false).putBoolean("read_status_battery", false)
                .putBoolean("read_status_week_day", false).commit();
        ActivityController<MainActivity> c = launch();
        TestHost.setNow(9, 5, 0);
        clap(c.get());
        assertEquals(TestHost.field(Calendar.YEAR) + "年、午前 9時5分 です。", spoken());
        // Closed before the second launch, which reads the changed preferences.
        c.pause().stop().destroy();

        prefs().edit().putBoolean("read_status_year", false).putBoolean("read_status_week_day", true).commit();
        MainActivity a = launch().get();
        TestHost.setNow(9, 5, 0);
        clap(a);
        // DAY_OF_WEEK counts from Sunday = 1, so subtracting 1 indexes the weekday characters
        // starting at Sunday.
        assertEquals("日月火水木金土".charAt(TestHost.field(Calendar.DAY_OF_WEEK) - 1) + "曜日 、午前 9時5分 です。", spoken());
    }

    @Test
    public void timeSignalPlaysEachSourceOnTheHour() {
        prefs().edit().putBoolean("Notify0enable", true).commit();
        MainActivity a = launch().get();
        // The time signal's entry sits at the TIME_SIGNAL ordinal in the notify data.
        NotifySetting.Notify.Data ts = DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()];
        at(7, 0, 0);
        // At 7:00 the default source plays the set sound.
        assertPlaying(a, res(R.raw.set));
        ts.set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE;
        ts.sound_path = "/sdcard/Music/chime.mp3";
        at(8, 0, 0);
        assertPlaying(a, DataSource.toDataSource(ts.sound_path));
        ts.set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH;
        at(9, 0, 0);
        assertEquals(a.getString(R.string.STR_SPEAK_TEXT_9), spoken());
        ts.set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK;
        at(15, 0, 0);
        // At 15:00 the cuckoo strikes 3 times, the hour on a 12-hour dial.
        assertEquals(3, a.cuckoo_sound.play_count);
        ts.set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.COUNTDOWN;
        // The countdown plays 3 seconds before 18:00.
        at(17, 59, 57);
        assertPlaying(a, res(R.raw.countdown));
    }

    @Test
    public void cuckooStrikesAtHalfPastOnlyWhenSet() {
        prefs().edit().putBoolean("Notify0enable", true).putInt("Notify0set_type", NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK.ordinal()).commit();
        MainActivity a = launch().get();
        at(15, 30, 0);
        // At half past there is no strike until is_ring_30min is on; after that, 16:30 gives one
        // strike.
        assertEquals(0, a.cuckoo_sound.play_count);
        DataBase.notify.param.data[0].is_ring_30min = true;
        at(16, 30, 0);
        assertEquals(1, a.cuckoo_sound.play_count);
    }

    @Test
    public void timeSignalEditsAfterABroadcastReachTheClock() {
        prefs().edit().putBoolean("Notify0enable", true).commit();
        launch();
        // After the receiver handles power connected, later edits to DataBase.notify must still be
        // the data the clock uses.
        new EventReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_POWER_CONNECTED));
        NotifySetting.Notify.Data ts = DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()];
        ts.set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH;
        // tts_text is indexed by hour, so slot 10 is the text read at 10:00.
        ts.tts_text[10] = "Ten sharp";
        at(10, 0, 0);
        assertEquals("Ten sharp", spoken());
    }

    @Test
    public void chargedNoticeAt99To100() {
        prefs().edit().putBoolean("Notify1enable", true).commit();
        MainActivity a = launch().get();
        battery(99);
        tick();
        // At 99% nothing plays; the charged notice waits for 100%.
        assertNull(a.ap.mp);
        battery(100);
        tick();
        assertPlaying(a, res(R.raw.up));
    }

    @Test
    public void unpluggingClosesTheClockWhenSet() {
        MainActivity a = launch().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Unplugging alone does not close the clock; close_by_disconnected must be on.
        tick();
        assertFalse(a.isFinishing());
        DataBase.common.param.data.close_by_disconnected = true;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        tick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void batteryGaugeAt90MirrorsThe270Gauge() {
        // The 90 gauge must be the vertical mirror of the 270 gauge on the 200 px canvas: a 270
        // rectangle from y 120 to 140 becomes one from 60 to 80, with the same left and right
        // edges.
        List<RectF> up = gauge(90), down = gauge(270);
        assertEquals(10, up.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(200 - down.get(i).bottom, up.get(i).top, 1e-3);
            assertEquals(200 - down.get(i).top, up.get(i).bottom, 1e-3);
            assertEquals(down.get(i).left, up.get(i).left, 1e-3);
            assertEquals(down.get(i).right, up.get(i).right, 1e-3);
        }
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // This is the preferences file named after the package, which the tests fill before each
        // launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.meltero.bearclaw", Context.MODE_PRIVATE);
    }

    private static ActivityController<MainActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.meltero.bearclaw");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Idling runs startup work posted to the main looper, such as the first-run dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static int litPoints(MainActivity a) {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        int lit = 0;
        for (int y = 0; y < b.getHeight(); y += 4)
            for (int x = 0; x < b.getWidth(); x += 4)
                if ((b.getPixel(x, y) & 0xffffff) != 0) lit++;
        return lit;
    }

    /** Lets the 100 ms clock timer post a tick and runs it. */
    private static void tick() {
        // The sleep outlasts the timer period so that a tick gets posted, and idling then runs it.
        waitForTick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the posted ticks at h:m:s (they read the time when they run). */
    private static void at(int h, int m, int s) {
        // The time is set after the tick is posted but before it runs, which is the moment the
        // tick reads it.
        waitForTick();
        TestHost.setNow(h, m, s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForTick() {
        try { Thread.sleep(150); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Like TestHost.setNow, on the 21st of the month nearest to today. */
    private static void setNowOnThe21st(int h, int m, int s) {
        // days16 is 16 days in ms; choosing the 21st within that distance of now keeps the zone
        // offset well under int's limit of about 24.8 days.
        long now = System.currentTimeMillis(), days16 = 16L * 24 * 3600 * 1000;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        c.set(Calendar.DAY_OF_MONTH, 21);
        c.set(Calendar.HOUR_OF_DAY, h); c.set(Calendar.MINUTE, m); c.set(Calendar.SECOND, s); c.set(Calendar.MILLISECOND, 50);
        // For example, on the 2nd the 21st lies 19 days ahead, so the previous month's 21st, about
        // 12 days back, is used instead.
        if (c.getTimeInMillis() - now > days16) c.add(Calendar.MONTH, -1);
        else if (now - c.getTimeInMillis() > days16) c.add(Calendar.MONTH, 1);
        // A zone offset equal to target minus now makes local time read the target, 50 ms past
        // h:m:s, because c was set in UTC.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "test"));
    }

    private static void battery(int level) {
        // Sends a battery broadcast that carries only the level, and idling delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A loud microphone (the host's source) and the recorder's periodic notification, as the platform sends it. */
    private static void clap(MainActivity a) {
        // Every read fills the buffer with 8000, a constant loud level.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                Arrays.fill(buf, off, off + size, (short) 8000);
                return size;
            }
        });
        // The recorder is a private field of a.mic, so it is read by reflection.
        AudioRecord rec = ReflectionHelpers.getField(a.mic, "record");
        // The notification's entry point is a hidden static method, so it is called by reflection
        // with the recorder wrapped in a WeakReference.
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(rec)), ClassParameter.from(int.class, 3),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String spoken() {
        // Returns the text last spoken by the most recent TextToSpeech instance.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static DataSource res(int id) {
        // Builds the URI of a raw resource from its numeric id.
        return DataSource.toDataSource("android.resource://com.meltero.bearclaw/" + id);
    }

    private static void assertPlaying(MainActivity a, DataSource source) {
        MediaPlayer mp = a.ap.mp;
        assertNotNull(mp);
        assertEquals(source, shadowOf(mp).getDataSource());
        // Playing means the expected source and the STARTED state.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
    }

    private static List<RectF> gauge(float angle) {
        final List<RectF> rects = new ArrayList<>();
        // Records a copy of each rectangle instead of drawing it, so the caller reusing its RectF
        // cannot change what was recorded.
        Canvas c = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF r, Paint p) { rects.add(new RectF(r)); }
        };
        // Only the angle differs between the calls being compared.
        new PaintBattGauge(new Paint()).setBattGauge(false, 100, false, Color.GREEN, Color.GRAY, 100, 100, angle, 30, c, 0, Color.RED, 0);
        return rects;
    }
}
