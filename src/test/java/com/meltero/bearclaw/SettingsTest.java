/*
 * Robolectric tests that drive the settings screen as a user would, opened through the option
 * menu's Settings button, and then check both the stored preferences and what a newly started
 * MainActivity does with them. setUp returns the shared static state to a fresh start through
 * TestHost before each test. startClock clears DataBase.common before building the clock. The
 * tests also cover the microphone permission that clap detection needs, the start-on-charger
 * switch with its alarm, ChargingChecker service and power and boot broadcasts, and closing the
 * clock when power is removed.
 */
package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;

    @Before
    public void setUp() {
        // TestHost.reset clears the static settings caches, the media player setup, the billing
        // purchases and the time zone, so no test sees what an earlier one left behind.
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the settings as the app does: the option menu's settings button. */
    CommonEdit openSettings() {
        // setup() takes the menu activity through create, start and resume, so its buttons are
        // laid out and can be clicked.
        OptionMenu menu = Robolectric.buildActivity(OptionMenu.class).setup().get();
        button(menu, "Settings").performClick();
        // The click only records the intent it started; checking its component proves the Settings
        // button leads to CommonEdit, and that same intent then launches the screen so any extras
        // it carries still apply.
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(CommonEdit.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(CommonEdit.class, i).setup().get();
    }

    /** The button that shows this text, as a person finds it. */
    static View button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the first match wins; if nothing matches, get(0) throws IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void pick(CommonEdit e, int button, int row) {
        // The button opens a choice dialog; row is the view id looked up in the newest dialog, so
        // the dialog's rows must carry those ids.
        e.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    MainActivity startClock() {
        DataBase.common = null; // a new process: the clock reads what was saved
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper by 300 ms runs the tasks MainActivity posted with a delay in
        // that window, before any assertion reads its state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return a;
    }

    @Test
    public void choicesAreSavedAndAppliedByTheClock() {
        // Granting the microphone first lets the clap button open its dialog; the test below shows
        // that without this permission no dialog opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CommonEdit e = openSettings();
        e.findViewById(R.id.keep_screen_on).performClick();
        // The default of true means a key that was never written also fails this check, so it
        // proves the first click stored false at once; the second click switches the option back
        // on, which the later assertion on keep_screen_on depends on.
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("Commonkeep_screen_on", true));
        e.findViewById(R.id.keep_screen_on).performClick();
        e.findViewById(R.id.brightness_enable_tb).performClick();
        SeekBar sb = e.findViewById(R.id.brightness_seek);
        sb.setProgress(30);
        // setProgress from code does not call onStopTrackingTouch, so the listener is called by
        // hand in place of the user lifting a finger.
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
        pick(e, R.id.orientation, 2);          // portrait
        pick(e, R.id.screen_saver, 3);         // cycle 3
        pick(e, R.id.round_rect, 1);           // round square
        pick(e, R.id.screen_saver_clap, 4);    // middle sensitivity
        pick(e, R.id.read_status, 4);          // battery off

        // A separate CommonSetting loaded from storage checks what was saved, not the object the
        // settings screen holds in memory.
        CommonSetting saved = new CommonSetting(app);
        saved.load();
        CommonSetting.Common.Data d = saved.param.data;
        assertTrue(d.keep_screen_on && d.brightness_enable);
        assertEquals(30, d.brightness);
        assertEquals(CommonSetting.ORIENTATION.PORTRAIT, d.orientation);
        assertEquals(ScreenSaver.SCREEN_SAVER_TYPE.CYCLE3, d.screen_saver);
        assertEquals(CommonSetting.FRAME.ROUND_RECT, d.frame);
        assertEquals(4, d.screen_saver_clap);

        MainActivity a = startClock();
        WindowManager.LayoutParams w = a.getWindow().getAttributes();
        assertTrue((w.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The brightness of 30 is read back as a window brightness of 0.3, that is 30 / 100.
        assertEquals(0.3f, w.screenBrightness, 0.001f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(2099, a.clap_detection_level);
        // Row 4 of the read_status dialog cleared entry 4 of read_setting, while entry 3 stays
        // true, so the pick changes only its own entry.
        assertFalse(a.read_setting[4]);
        assertTrue(a.read_setting[3]);
        // Sixty steps of the cycling screen saver must have changed the colour, so white is no
        // longer returned unchanged.
        for (int i = 0; i < 60; i++) ScreenSaver.drive();
        assertNotEquals(0xFFFFFFFF, ScreenSaver.getScreenColor(0xFFFFFFFF));
    }

    @Test
    public void clapNeedsTheMicrophonePermission() {
        CommonEdit e = openSettings();
        // No permission is granted in this test; the newest dialog may be null, and the equality
        // still holds then.
        Dialog before = ShadowDialog.getLatestDialog();
        e.findViewById(R.id.screen_saver_clap).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(e).getLastRequestedPermission().requestedPermissions[0]);
    }

    List<ShadowAlarmManager.ScheduledAlarm> chargingChecks(AlarmManager am) {
        List<ShadowAlarmManager.ScheduledAlarm> l = shadowOf(am).getScheduledAlarms();
        // Only alarms whose PendingIntent carries the charging-check action are kept, so alarms
        // set for other purposes do not change the counts below.
        l.removeIf(s -> !"bearsleftover_charging_check".equals(shadowOf(s.operation).getSavedIntent().getAction()));
        return l;
    }

    @Test
    public void startOnChargerFromSettingToClockAndOffAgain() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        CommonEdit e = openSettings();
        View onOff = e.findViewById(R.id.start_by_connected);
        onOff.performClick();
        // After two clicks no charging check is scheduled and ChargingChecker was asked to stop;
        // the third click then leaves exactly one alarm, so turning the switch off cancels the
        // alarm rather than leaving a second one.
        onOff.performClick();
        assertTrue(chargingChecks(am).isEmpty());
        assertEquals(ChargingChecker.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        onOff.performClick();
        List<ShadowAlarmManager.ScheduledAlarm> checks = chargingChecks(am);
        assertEquals(1, checks.size());

        // Firing the alarm sends its PendingIntent; idling the looper lets the receiver run and
        // start the service.
        shadowOf(am).fireAlarm(checks.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(ChargingChecker.class.getName(), svc.getComponent().getClassName());
        // create() runs only onCreate, which is enough for the service to post its foreground
        // notification, whose EXTRA_TEXT is read back.
        ChargingChecker c = Robolectric.buildService(ChargingChecker.class, svc).create().get();
        assertEquals(app.getString(R.string.notify_launch_by_charging),
                shadowOf(c).getLastForegroundNotification().extras.getString("android.text"));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // setPackage limits the boot broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChargingChecker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        onOff.performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNext call above removed the intent it returned, so null here means the boot
        // after switching off started no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void closeWhenUnpluggedFinishesTheClock() throws InterruptedException {
        CommonEdit e = openSettings();
        e.findViewById(R.id.close_by_disconnected).performClick();
        MainActivity a = startClock();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // This waits at most 20 × 100 ms, about 2 s, idling the looper after each sleep, and ends
        // early once the activity is finishing.
        for (int i = 0; i < 20 && !a.isFinishing(); i++) { // the clock's Timer posts its ticks in real time
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
    }
}
