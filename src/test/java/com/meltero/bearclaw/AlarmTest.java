/*
 * Drives the alarm features end to end under Robolectric: helpers click views found by their text,
 * idle the main looper so posted work runs, and build each started activity from the Intent that
 * started it. Scheduling is checked through the AlarmManager shadow, where an alarm is picked out
 * by the action string of its PendingIntent, and saved values through the static DataBase state.
 * The clock is moved with TestHost.setNow before an alarm is set and again before it fires.
 * openList must run before edit or setSlot, since it fills the shared list controller they drive.
 */
package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

/** Alarms end to end: the list, AlarmEdit with its time picker and sound, scheduling, ringing, snooze, boot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    Application app;
    /**
     * Read through its shadow by scheduled, fire and bootReschedulesEnabledSlots, and used there
     * to cancel alarms directly.
     */
    AlarmManager am;
    /**
     * Set by openList and used by edit and setSlot; until openList runs it is null and those
     * helpers throw.
     */
    ActivityController<AlarmTaskList> list;

    @Before
    public void setUp() {
        // Runs before every test, ahead of fetching the application and its AlarmManager.
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    // ---- helpers ----

    static void click(View root, String text) {
        // Searches the whole tree under root; a missing view fails here with its text in the
        // message rather than with a null pointer later.
        View v = TestHost.find(root, text);
        assertNotNull("no view " + text, v);
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails the test.
        assertTrue(v.performClick());
        // Clicks often post work to the main looper, so it is run before the caller checks any
        // result.
        idle();
    }

    /**
     * Uses whichever dialog was shown last, so the dialog must have been opened just before this
     * call.
     */
    static void clickInDialog(String text) { click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text); }

    /**
     * Runs every task already due on the main looper without moving its clock; delayed tasks need
     * idleFor instead.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    <T extends Activity> ActivityController<T> next(Class<T> c) {
        // Each call takes the oldest started Intent not yet taken, so two starts need two calls in
        // order.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Builds the activity from that same Intent, so its extras reach it, and setup takes it to
        // the resumed state.
        return Robolectric.buildActivity(c, i).setup();
    }

    /** OptionMenu's alarm button, after the audio permission (platform 33 and newer), opens the list. */
    AlarmTaskList openList() {
        // Granted before the click so the button goes straight to the list;
        // alarmButtonAsksForTheAudioPermission leaves it out and sees the request instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        OptionMenu menu = Robolectric.buildActivity(OptionMenu.class).setup().get();
        click(menu.getWindow().getDecorView(), "Alarm");
        list = next(AlarmTaskList.class);
        return list.get();
    }

    /** The slot's time button in the list opens AlarmEdit. */
    AlarmEdit edit(int slot) {
        list.get().findViewById(list.get().BtnIds[slot]).performClick();
        // Paused as the platform would when AlarmEdit covers the list; setSlot resumes it so the
        // list refreshes after Set.
        list.pause();
        return next(AlarmEdit.class).get();
    }

    void pickTime(AlarmEdit e, int h, int m, String button) {
        e.findViewById(R.id.time_picker_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The picker is found by walking the dialog's view tree, since the test holds no reference
        // to it.
        TimePicker p = picker(d.getWindow().getDecorView());
        p.setHour(h);
        p.setMinute(m);
        // button is "OK" or "Cancel"; either one must close the dialog, as the next line checks.
        clickInDialog(button);
        assertFalse(d.isShowing());
    }

    /**
     * Depth-first search returning the first TimePicker found, or null when the tree holds none.
     */
    static TimePicker picker(View v) {
        if (v instanceof TimePicker) return (TimePicker) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TimePicker f = picker(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    /** Sets slot's time in AlarmEdit and presses Set; the list comes back to the front. */
    void setSlot(AlarmEdit e, int h, int m) {
        pickTime(e, h, m, "OK");
        click(e.getWindow().getDecorView(), "Set");
        // Resuming the list lets it redraw the slot's time and toggle from the newly saved state.
        list.resume();
    }

    /**
     * For example kind "snooze" and id 3 give the package name followed by "_snooze_3".
     */
    String action(String kind, int id) { return app.getPackageName() + "_" + kind + "_" + id; }

    ScheduledAlarm scheduled(String kind, int id) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (action(kind, id).equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    /** The trigger time is hh:mm:00 (as the clock reads it) and within the next day. */
    static void assertAt(ScheduledAlarm a, int h, int m) {
        assertNotNull("not scheduled", a);
        long ahead = a.getTriggerAtMs() - System.currentTimeMillis();
        // With the clock at 07:00:30 and an alarm at 07:30, ahead is 29.5 minutes, inside the
        // allowed range of over zero and up to one day.
        assertTrue("not ahead: " + ahead, ahead > 0 && ahead <= 24L * 3600 * 1000);
        // Calendar uses the default time zone, so h and m are compared as wall-clock hour and
        // minute.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getTriggerAtMs());
        assertEquals(h, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(m, c.get(Calendar.MINUTE));
        assertEquals(0, c.get(Calendar.SECOND));
    }

    /** The platform's part: the alarm goes off and its PendingIntent is sent. */
    void fire(ScheduledAlarm a) {
        shadowOf(am).fireAlarm(a);
        // fireAlarm sends the alarm's PendingIntent; idling lets the receiver it reaches run.
        idle();
    }

    /** AlarmActivity started by the receiver; after its 500 ms start the sound and vibration run. */
    AlarmActivity ringing() {
        AlarmActivity a = next(AlarmActivity.class).get();
        // 600 ms passes the 500 ms delayed start with room to spare, so sound and vibration are
        // running when the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return a;
    }

    // ---- issue 3: the time picker dialog ----

    @Test
    public void timePickerOkSetsTheTimeCancelLeavesIt() {
        openList();
        AlarmEdit e = edit(0);
        TextView time = e.findViewById(R.id.time_picker_btn);
        // An unset slot shows "-- : --"; 19:05 is shown in 12-hour form with leading zeros, and
        // Cancel must leave the label as it was.
        assertEquals("-- : --", time.getText().toString());
        pickTime(e, 19, 5, "OK");
        assertEquals("07 : 05 PM", time.getText().toString());
        pickTime(e, 6, 45, "Cancel");
        assertEquals("07 : 05 PM", time.getText().toString());
        click(e.getWindow().getDecorView(), "Set");
        // Only Set writes the picked hour and minute into slot 0 of the data.
        assertEquals(19, DataBase.alarm.param.data[0].hour);
        assertEquals(5, DataBase.alarm.param.data[0].minute);
    }

    @Test
    public void setWithoutATimeOpensThePickerAndSavesNothing() {
        openList();
        AlarmEdit e = edit(0);
        click(e.getWindow().getDecorView(), "Set");
        // Pressing Set with no time opens the picker again, keeps the editor open and neither
        // enables nor schedules the slot.
        assertNotNull(picker(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertFalse(e.isFinishing());
        assertFalse(DataBase.alarm.param.data[0].enable);
        assertNull(scheduled("alarm", 0));
    }

    // ---- issue 8 ----

    @Test
    public void alarmButtonAsksForTheAudioPermission() {
        OptionMenu menu = Robolectric.buildActivity(OptionMenu.class).setup().get();
        click(menu.getWindow().getDecorView(), "Alarm");
        // With no permission granted, the Alarm button asks for READ_MEDIA_AUDIO first.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO,
                shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void setSlotIsSavedAndScheduledAtTheNextTime() {
        // 07:00:30 is before 07:30, so the alarm belongs to the same day.
        TestHost.setNow(7, 0, 30);
        openList();
        setSlot(edit(0), 7, 30);
        assertAt(scheduled("alarm", 0), 7, 30);
        assertEquals("07 : 30 AM", ((TextView) list.get().findViewById(R.id.alarm_set_0)).getText().toString());
        // saved: a fresh process reads it back
        DataBase.createDataBase(app);
        DataBase.loadAllDataBase(app);
        assertTrue(DataBase.alarm.param.data[0].enable);
        assertEquals(7, DataBase.alarm.param.data[0].hour);
        assertEquals(30, DataBase.alarm.param.data[0].minute);

        // a time already passed today (or this very minute) goes to tomorrow
        TestHost.setNow(7, 30, 0);
        setSlot(edit(0), 7, 30);
        // At exactly 07:30:00 the alarm time counts as passed, so the trigger lands over 23 hours
        // ahead.
        assertTrue(scheduled("alarm", 0).getTriggerAtMs() - System.currentTimeMillis() > 23L * 3600 * 1000);
    }

    @Test
    public void togglingSlotOffCancelsIt() {
        TestHost.setNow(7, 0, 30);
        openList();
        setSlot(edit(0), 7, 30);
        ToggleButton toggle = list.get().findViewById(R.id.alarm_on_0);
        assertTrue(toggle.isChecked());
        // Toggling off cancels the alarm and stores "Alarm0enable" false in the preferences named
        // after the package; toggling on schedules 07:30 again.
        toggle.performClick();
        assertNull(scheduled("alarm", 0));
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("Alarm0enable", true));
        toggle.performClick();
        assertAt(scheduled("alarm", 0), 7, 30);
    }

    @Test
    public void alarmRingsWithChosenSoundAndVibration() {
        TestHost.setNow(7, 0, 30);
        openList();
        AlarmEdit e = edit(0);
        View root = e.getWindow().getDecorView();
        // sound: a preset through RawList, trimmed in its dialog
        e.findViewById(R.id.sound_select).performClick();
        clickInDialog(e.getString(R.string.preset_sound));
        RawList raw = next(RawList.class).get();
        click(raw.getWindow().getDecorView(), "gong");
        // The positive button of the trimming dialog confirms the chosen preset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.raw.gong, DataBase.alarm.param.data[0].preset_sound_id);
        assertTrue(((TextView) e.findViewById(R.id.sound_select)).getText().toString().startsWith("gong"));
        // The expected source is the android.resource URI of the bundled raw sound.
        DataSource gong = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.gong);
        // preview play and stop
        click(root, "Play");
        assertTrue(AlarmEdit.ap.mp.isPlaying());
        assertEquals(gong, shadowOf(AlarmEdit.ap.mp).getDataSource());
        click(root, "Stop");
        assertNull(AlarmEdit.ap.mp);
        // vibration on
        e.findViewById(R.id.vibration_btn).performClick();
        clickInDialog("ON");
        setSlot(e, 7, 30);

        TestHost.setNow(7, 30, 0);
        fire(scheduled("alarm", 0));
        AlarmActivity a = ringing();
        // Either clock view may be present, depending on the layout in use, so whichever exists is
        // checked.
        View clock = a.findViewById(R.id.alarm_v) != null ? a.findViewById(R.id.alarm_v) : a.findViewById(R.id.alarm_h);
        assertTrue(clock instanceof Painter && clock.isShown() && clock.getWidth() > 0);
        // Drawing into a bitmap of the view's size runs Painter's drawing once and fails the test
        // if it throws.
        clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(AlarmActivity.ap.mp.isPlaying());
        assertEquals(gong, shadowOf(AlarmActivity.ap.mp).getDataSource());
        Vibrator vib = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vib).isVibrating());
        // the next day's alarm is scheduled again
        assertTrue(scheduled("alarm", 0).getTriggerAtMs() - System.currentTimeMillis() > 23L * 3600 * 1000);
        // unanswered for ten minutes: sound and vibration stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull(AlarmActivity.ap.mp);
        assertFalse(shadowOf(vib).isVibrating());
    }

    @Test
    public void trimmedSoundLoopsAgainAfterTheTrackEnds() throws Exception {
        openList();
        AlarmEdit e = edit(0);
        e.findViewById(R.id.sound_select).performClick();
        clickInDialog(e.getString(R.string.preset_sound));
        RawList raw = next(RawList.class).get();
        click(raw.getWindow().getDecorView(), "gong");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) d.findViewById(R.id.StartPointSec)).setValue(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 2 s to 3 s of the 3 s track: the track ends, then the 1 s timer plays it again from 2 s
        click(e.getWindow().getDecorView(), "Play");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Waits at most 150 × 20 ms, three seconds, for the player to be started again.
        for (int i = 0; i < 150 && shadowOf(AlarmEdit.ap.mp).getState() != ShadowMediaPlayer.State.STARTED; i++) {
            Thread.sleep(20);   // the timer runs on its own thread, then posts the restart
            idle();
        }
        assertTrue(AlarmEdit.ap.mp.isPlaying());
    }

    @Test
    public void soundFileIsPreviewedAndRingsOrFallsBackToTheBundledAlarm() throws Exception {
        // An empty file in the app's external files folder stands as the picked sound.
        File f = new File(app.getExternalFilesDir(null), "wake.mp3");
        assertTrue(f.createNewFile());
        TestHost.mediaStore("audio/mpeg", f);   // the media store knows one audio file
        TestHost.setNow(7, 0, 30);
        openList();
        AlarmEdit e = edit(0);
        e.findViewById(R.id.sound_select).performClick();
        clickInDialog(e.getString(R.string.sound_file));
        SoundFileList files = next(SoundFileList.class).get();
        // Waits at most 250 × 20 ms, five seconds, for the scan to list wake.mp3.
        for (int i = 0; i < 250 && TestHost.find(files.getWindow().getDecorView(), "wake.mp3") == null; i++) {
            Thread.sleep(20);   // the scan runs on its own thread, then posts the list
            idle();
        }
        click(files.getWindow().getDecorView(), "wake.mp3");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A preset id of 0 together with a stored path marks a sound chosen from a file.
        assertEquals(0, DataBase.alarm.param.data[0].preset_sound_id);
        assertEquals(f.getPath(), DataBase.alarm.param.data[0].sound_path);
        click(e.getWindow().getDecorView(), "Play");
        assertEquals(DataSource.toDataSource(f.getPath()), shadowOf(AlarmEdit.ap.mp).getDataSource());
        assertTrue(AlarmEdit.ap.mp.isPlaying());
        click(e.getWindow().getDecorView(), "Stop");
        setSlot(e, 7, 30);

        // the file can no longer be read when the alarm rings: the bundled alarm plays instead
        ShadowMediaPlayer.addException(DataSource.toDataSource(f.getPath()), new IOException("gone"));
        TestHost.setNow(7, 30, 0);
        fire(scheduled("alarm", 0));
        ringing();
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                shadowOf(AlarmActivity.ap.mp).getDataSource());
        assertTrue(AlarmActivity.ap.mp.isPlaying());
    }

    @Test
    public void disabledWeekdayDoesNotRingButStaysScheduled() {
        TestHost.setNow(7, 30, 0);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so days[today - 1] is the name of the day on
        // which the alarm fires.
        int today = TestHost.field(Calendar.DAY_OF_WEEK);
        int[] days = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday};
        TestHost.setNow(7, 0, 30);
        openList();
        AlarmEdit e = edit(0);
        click(e.getWindow().getDecorView(), e.getString(R.string.week_day));
        // Clicking today's name and then OK leaves today off, as the checks after firing show.
        clickInDialog(e.getString(days[today - 1]));
        clickInDialog("OK");
        setSlot(e, 7, 30);

        TestHost.setNow(7, 30, 0);
        fire(scheduled("alarm", 0));
        // No activity starts on the disabled day, yet the next day's alarm is still set.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(scheduled("alarm", 0).getTriggerAtMs() - System.currentTimeMillis() > 23L * 3600 * 1000);
    }

    @Test
    public void snoozeRingsAgainAndStopCancelsIt() throws Exception {
        TestHost.setNow(7, 0, 30);
        openList();
        AlarmEdit e = edit(0);
        e.findViewById(R.id.snooze_btn).performClick();
        clickInDialog("10" + e.getString(R.string.minute));
        setSlot(e, 7, 30);

        TestHost.setNow(7, 30, 0);
        fire(scheduled("alarm", 0));
        AlarmActivity a = ringing();
        click(a.getWindow().getDecorView(), a.getString(R.string.snooze));
        assertTrue(a.isFinishing());
        // Snooze closes the ringing screen and schedules a separate "snooze" alarm for slot 0.
        ScheduledAlarm snooze = scheduled("snooze", 0);
        assertNotNull(snooze);
        // The snooze lies 600 seconds ahead, rounded to the nearest second.
        assertEquals(10 * 60, Math.round((snooze.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0));

        // the snooze's broadcast (sent with the snooze still on the schedule) rings again;
        // Stop there cancels the snooze and keeps tomorrow's alarm
        TestHost.setNow(7, 40, 0);
        // Sent directly so the snooze is still on the schedule when its broadcast arrives, which
        // Stop must then cancel.
        snooze.operation.send();
        idle();
        a = ringing();
        assertTrue(AlarmActivity.ap.mp.isPlaying());
        click(a.getWindow().getDecorView(), "Stop");
        assertTrue(a.isFinishing());
        assertNull(scheduled("snooze", 0));
        assertNotNull(scheduled("alarm", 0));
    }

    @Test
    public void snoozedRingIsNotCutShortByTheFirstRingsAutoStop() throws Exception {
        TestHost.setNow(7, 0, 30);
        openList();
        setSlot(edit(0), 7, 30);
        TestHost.setNow(7, 30, 0);
        fire(scheduled("alarm", 0));
        AlarmActivity a = ringing();
        click(a.getWindow().getDecorView(), a.getString(R.string.snooze));
        // Five minutes of snooze, then five more after the second ring: ten minutes after the
        // first ring, whose auto-stop must not end the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        scheduled("snooze", 0).operation.send();
        idle();
        ringing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNotNull(AlarmActivity.ap.mp);   // not stopped and released
    }

    @Test
    public void bootReschedulesEnabledSlots() {
        // Payment is needed here because slots 4 and 7 are hidden otherwise, as
        // unpaidShowsOneSlotPaidTen shows.
        TestHost.pay();
        TestHost.setNow(7, 0, 30);
        openList();
        setSlot(edit(0), 7, 30);
        setSlot(edit(4), 6, 15);
        setSlot(edit(7), 9, 0);
        // Slot 7 is switched off so the boot must leave it unscheduled.
        list.get().findViewById(R.id.alarm_on_7).performClick();
        // a reboot: nothing scheduled, nothing loaded
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation);
        DataBase.alarm = null; DataBase.common = null;
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        // The boot broadcast must reload the saved slots and schedule only the enabled ones.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertAt(scheduled("alarm", 0), 7, 30);
        assertAt(scheduled("alarm", 4), 6, 15);
        assertNull(scheduled("alarm", 7));
    }

    @Test
    public void notificationWithoutTargetIsPostedOnceAndCleared() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Utility.setNotificationIcon(app, 5, false, R.mipmap.time, true, "Alarm", "07:30", null, null);
        // Exactly one notification is posted for id 5, and clearing id 5 removes it.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Utility.clearNotificationIcon(app, 5);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void unpaidShowsOneSlotPaidTen() {
        AlarmTaskList l = openList();
        assertEquals(View.VISIBLE, l.findViewById(R.id.alarm0).getVisibility());
        for (int i = 1; i < 10; i++)
            assertEquals(View.GONE, l.findViewById(l.AlarmIds[i]).getVisibility());
        TestHost.pay();
        // The list is opened again after paying, so visibility is worked out anew.
        l = openList();
        for (int i = 0; i < 10; i++)
            assertEquals(View.VISIBLE, l.findViewById(l.AlarmIds[i]).getVisibility());
        l.findViewById(R.id.alarm_set_9).performClick();
        // Clicking slot 9's time label sets the static task_id to 9.
        assertEquals(9, AlarmEdit.task_id);
    }
}
