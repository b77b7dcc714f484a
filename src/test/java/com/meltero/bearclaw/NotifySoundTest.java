/*
 * Robolectric tests that drive the notification-sound screens the way a user reaches them: from
 * OptionMenu into NotifyEdit, then into the time-signal or charged-sound editor, and on into the
 * preset, file, TTS, cuckoo and countdown choosers. Each chooser is started by a click, and next()
 * builds it from the recorded intent. Around that, the editor is paused and later resumed, so its
 * views are checked as after returning. Results are checked in three places: the
 * "Notify0…"/"Notify1…" keys in the app's SharedPreferences, DataBase.notify after reload(), and
 * the ShadowMediaPlayer and ShadowTextToSpeech state. Sound files come from real WAV files written
 * to app storage, registered through TestHost.mediaStore, with durations supplied by a
 * ShadowMediaPlayer info provider.
 */
package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.TimerTask;

/** Notification sounds: NotifyEdit, the two editors, the preset and file pickers with their trim dialog, the TTS lists. */
@RunWith(RobolectricTestRunner.class)
public class NotifySoundTest {
    /**
     * The Robolectric application that every activity, permission grant and preference store in
     * these tests shares.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's preference file, named after its package; the assertions read the settings the
     * screens write under keys such as "Notify0set_type".
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before the preferences are opened, so each test begins from TestHost's reset state.
        TestHost.reset();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void notifyEditTogglesAndSpeechOptions() {
        NotifyEdit ne = notifyEdit();
        // Key prefix Notify0 matches data[0] and the time-signal toggle; Notify1 matches data[1]
        // and the charge-sound toggle.
        ToggleButton ts = ne.findViewById(R.id.time_signal_tb), ch = ne.findViewById(R.id.charge_sound_tb);
        assertFalse(ts.isChecked());
        ts.performClick();
        ch.performClick();
        // Two clicks bring the charge toggle back to off, so the saved value must be false after a
        // write, not just unset.
        ch.performClick();
        assertTrue(prefs.getBoolean("Notify0enable", false));
        // The default of true makes this pass only when a false value was actually stored.
        assertFalse(prefs.getBoolean("Notify1enable", true));
        reload();
        assertTrue(DataBase.notify.param.data[0].enable);
        assertFalse(DataBase.notify.param.data[1].enable);

        clickText(ne.getWindow().getDecorView(), "Speech settings");
        Dialog options = ShadowDialog.getLatestDialog();
        // The options dialog's choices carry ids 0, 1 and 2: the system TTS settings, an intent
        // whose data has the engine id as its "id" query parameter, and a locale list.
        options.findViewById(0).performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        clickText(ne.getWindow().getDecorView(), "Speech settings");
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertEquals("com.google.android.tts", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("id"));
        clickText(ne.getWindow().getDecorView(), "Speech settings");
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        // Choice 0 of the locale list is the one stored as language "en" with country "US".
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        assertEquals("US", prefs.getString("Commontts_locale_country", ""));
        assertEquals("en", prefs.getString("Commontts_locale_language", ""));
    }

    @Test
    public void presetThroughRawListReachesTimeSignalEdit() {
        ActivityController<TimeSignalEdit> ec = timeSignalEdit();
        TimeSignalEdit e = ec.get();
        e.findViewById(R.id.time_signal_preset_btn).performClick();
        // Pausing the editor mirrors it leaving the foreground while the list is open; resume()
        // later is when its views are checked again.
        ec.pause();
        RawList raw = (RawList) next().get();
        AlertDialog d = pick(raw, "chime");
        // The chime's end point is prefilled as 3 seconds. Moving the start to 1 gives the
        // interval "00:01 - 00:03" and a seek to 1000 ms below.
        assertEquals(3, this.<NumberPicker>in(d, R.id.EndPointSec).getValue());
        this.<NumberPicker>in(d, R.id.StartPointSec).setValue(1);

        // Preview in the trim dialog: a second Play replaces the first sound, Stop ends it.
        View dv = d.getWindow().getDecorView();
        clickText(dv, "Play");
        // RawList keeps its preview player in the private field "ap". Its mp changes with each
        // Play, so it is read again after the second one.
        MediaPlayer first = ReflectionHelpers.<AudioPlayer>getField(raw, "ap").mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        clickText(dv, "Play");
        AudioPlayer ap = ReflectionHelpers.getField(raw, "ap");
        assertNotSame(first, ap.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        clickText(dv, "Pause");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(ap.mp).getState());
        clickText(dv, "Stop");
        // Stop drops the player reference instead of leaving a stopped instance behind.
        assertNull(ap.mp);

        press(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming the trim dialog closes the list and writes the preset's id and the
        // PRESET_SOUND source type.
        assertTrue(raw.isFinishing());
        assertEquals(R.raw.chime, prefs.getInt("Notify0preset_sound_id", 0));
        assertEquals(NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND.ordinal(), prefs.getInt("Notify0set_type", -1));
        ec.resume();
        assertEquals("chime", text(e, R.id.time_signal_title));
        assertEquals("00:01 - 00:03", text(e, R.id.time_signal_interval));

        clickText(e.getWindow().getDecorView(), "Play");
        // The editor's player is static, so the test reads it directly after Play.
        MediaPlayer mp = TimeSignalEdit.audioPlayer.mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        assertEquals(res(R.raw.chime), shadowOf(mp).getDataSource());
        // A start of 1 s becomes a pending seek of 1000 ms on the started player.
        assertEquals(1000, shadowOf(mp).getPendingSeek());
        clickText(e.getWindow().getDecorView(), "Stop");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

        reload();
        NotifySetting.Notify.Data t = DataBase.notify.param.data[0];
        assertEquals(R.raw.chime, t.preset_sound_id);
        assertEquals(1, t.preset_start);
        assertEquals(3, t.preset_end);
    }

    @Test
    public void presetPreviewPausedAfterItEnds() {
        ActivityController<TimeSignalEdit> ec = timeSignalEdit();
        ec.get().findViewById(R.id.time_signal_preset_btn).performClick();
        ec.pause();
        RawList raw = (RawList) next().get();
        AlertDialog d = pick(raw, "chime");
        // Start and end both at 3 s play the whole sound; Pause comes after it has ended.
        this.<NumberPicker>in(d, R.id.StartPointSec).setValue(3);
        View dv = d.getWindow().getDecorView();
        clickText(dv, "Play");
        // Advancing the main looper's clock by 4 s moves past the 3 s sound, so any completion the
        // preview posts has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        clickText(dv, "Pause");
        // Pause after the end finds no player, because playback finishing already cleared it.
        assertNull(ReflectionHelpers.<AudioPlayer>getField(raw, "ap").mp);
    }

    @Test
    public void listScreensStartEmptyWithoutItems() {
        // The activities are built without intents from another screen, so both lists have nothing
        // to show.
        reload();   // settings loaded, as in the running app
        assertEquals(0, ((ViewGroup) Robolectric.buildActivity(FastRawList.class).setup().get().findViewById(R.id.fast_file_list)).getChildCount());
        assertEquals(0, ((ListView) Robolectric.buildActivity(SelectList.class).setup().get().findViewById(R.id.FILE_LIST_ID)).getCount());
    }

    @Test
    public void chargedSoundEditTakesPresetAndFile() throws Exception {
        // Index 1 is tone.wav, the file reported as 3000 ms long.
        File tone = mediaStoreWithFiles()[1];
        ActivityController<ChargedSoundEdit> ec = chargedSoundEdit();
        ChargedSoundEdit c = ec.get();
        // The handler is invoked directly with a null argument instead of through a button click.
        c.onTimeSignalPresetSound(null);
        ec.pause();
        RawList raw = (RawList) next().get();
        press(pick(raw, "gong"), DialogInterface.BUTTON_POSITIVE);
        ec.resume();
        assertEquals("gong", text(c, R.id.charged_notify_title));
        assertEquals(R.raw.gong, prefs.getInt("Notify1preset_sound_id", 0));

        // With no file chosen yet, the file toggle opens the file list.
        c.findViewById(R.id.time_signal_sound_file_tb).performClick();
        ec.pause();
        SoundFileList files = (SoundFileList) next().get();
        press(pickFile(files, 1), DialogInterface.BUTTON_POSITIVE);
        ec.resume();
        assertTrue(((ToggleButton) c.findViewById(R.id.time_signal_sound_file_tb)).isChecked());
        // The file's start stays at 0 and its end comes from the 3000 ms duration, giving "00:00 -
        // 00:03".
        assertEquals("00:00 - 00:03", text(c, R.id.charged_notify_interval));

        reload();
        NotifySetting.Notify.Data d = DataBase.notify.param.data[1];
        assertEquals(NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE, d.set_type);
        assertEquals(tone.getPath(), d.sound_path);
        // Switching to a file keeps the earlier preset choice and its end point stored beside it.
        assertEquals(R.raw.gong, d.preset_sound_id);
        assertEquals(3, d.preset_end);
    }

    @Test
    public void soundFileThroughSoundFileListReachesTimeSignalEdit() throws Exception {
        File tone = mediaStoreWithFiles()[1];
        ActivityController<TimeSignalEdit> ec = timeSignalEdit();
        TimeSignalEdit e = ec.get();
        e.findViewById(R.id.time_signal_sound_file_btn).performClick();
        ec.pause();
        SoundFileList files = (SoundFileList) next().get();

        // A file of length 0 leaves every picker of the trim dialog disabled.
        AlertDialog d = pickFile(files, 0);
        // With a duration of 0 there is nothing to trim, so start and end, minutes and seconds,
        // are all disabled.
        for (int id : new int[]{R.id.StartPointMin, R.id.StartPointSec, R.id.EndPointMin, R.id.EndPointSec})
            assertFalse(in(d, id).isEnabled());
        press(d, DialogInterface.BUTTON_NEGATIVE);

        d = pickFile(files, 1);
        // The dialog title shows the file name, while the list row shows the INFO title written
        // into the file.
        assertEquals("tone.wav", this.<TextView>in(d, R.id.TitleText).getText().toString());
        // A second Play ends the first one's time display: cancel() answers false for a task already cancelled.
        clickText(d.getWindow().getDecorView(), "Play");
        // The timer task of the first Play is taken before the second Play replaces the field.
        TimerTask firstTick = ReflectionHelpers.getField(files, "timerTask");
        clickText(d.getWindow().getDecorView(), "Play");
        assertFalse(firstTick.cancel());
        clickText(d.getWindow().getDecorView(), "Stop");
        // Start 2 s against the 3 s end stores file_start 2 and file_end 3 and shows "00:02 -
        // 00:03".
        this.<NumberPicker>in(d, R.id.StartPointSec).setValue(2);
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(files.isFinishing());
        assertEquals(tone.getPath(), prefs.getString("Notify0sound_path", ""));
        ec.resume();
        assertTrue(((ToggleButton) e.findViewById(R.id.time_signal_sound_file_tb)).isChecked());
        assertEquals("00:02 - 00:03", text(e, R.id.time_signal_interval));

        clickText(e.getWindow().getDecorView(), "Play");
        MediaPlayer mp = TimeSignalEdit.audioPlayer.mp;
        // The editor plays the file by its path, not through a content URI.
        assertEquals(DataSource.toDataSource(tone.getPath()), shadowOf(mp).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        clickText(e.getWindow().getDecorView(), "Stop");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

        reload();
        NotifySetting.Notify.Data t = DataBase.notify.param.data[0];
        assertEquals(NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.SOUND_FILE, t.set_type);
        assertEquals(tone.getPath(), t.sound_path);
        assertEquals(2, t.file_start);
        assertEquals(3, t.file_end);
    }

    @Test
    public void ttsListsSaveTextAndMakeSpeechTheSource() {
        TestHost.setNow(7, 0, 5);
        ActivityController<TimeSignalEdit> ec = timeSignalEdit();
        TimeSignalEdit e = ec.get();
        // The editor's own TTS engine is captured now, because the list creates a newer instance
        // that getLastTextToSpeechInstance returns later.
        TextToSpeech editorTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        e.findViewById(R.id.time_signal_tts_btn).performClick();
        ec.pause();
        TimeSignalTtsList list = (TimeSignalTtsList) next().get();
        // Unpaid: editing a text only shows a message.
        list.findViewById(R.id.tts_text_btn_7).performClick();
        assertEquals(app.getString(R.string.tts_text_edit_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestHost.pay();
        editText(list.findViewById(R.id.tts_text_btn_7), "Seven o'clock");
        // The dialog's test button speaks the typed text through the list's engine before anything
        // is confirmed.
        assertEquals("Seven o'clock", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals("Seven o'clock", prefs.getString("Notify0tts_text7", ""));
        clickText(list.getWindow().getDecorView(), "OK");
        assertTrue(list.isFinishing());
        assertEquals(NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH.ordinal(), prefs.getInt("Notify0set_type", -1));
        // Confirming the TTS list also stores R.raw.set as the preset sound of the time signal.
        assertEquals(R.raw.set, prefs.getInt("Notify0preset_sound_id", 0));
        ec.resume();
        assertTrue(((ToggleButton) e.findViewById(R.id.time_signal_tts_tb)).isChecked());
        clickText(e.getWindow().getDecorView(), "Play");
        // Play in the editor speaks the saved text for the current time, which TestHost.setNow
        // placed at hour 7.
        assertEquals("Seven o'clock", shadowOf(editorTts).getLastSpokenText());

        ActivityController<ChargedSoundEdit> cc = chargedSoundEdit();
        ChargedSoundEdit c = cc.get();
        TextToSpeech chargedTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        c.findViewById(R.id.time_signal_tts_btn).performClick();
        cc.pause();
        // The charged-sound list has one text button, which is stored as tts_text[0] of data[1].
        ChargedSoundTtsList clist = (ChargedSoundTtsList) next().get();
        editText(clist.findViewById(R.id.tts_text_btn), "Full");
        clickText(clist.getWindow().getDecorView(), "OK");
        cc.resume();
        clickText(c.getWindow().getDecorView(), "Play");
        assertEquals("Full", shadowOf(chargedTts).getLastSpokenText());

        reload();
        for (NotifySetting.Notify.Data d : DataBase.notify.param.data)
            assertEquals(NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH, d.set_type);
        assertEquals("Seven o'clock", DataBase.notify.param.data[0].tts_text[7]);
        assertEquals("Full", DataBase.notify.param.data[1].tts_text[0]);
        // For the charged sound, confirming its TTS list stores R.raw.up as the preset id.
        assertEquals(R.raw.up, DataBase.notify.param.data[1].preset_sound_id);
    }

    @Test
    public void cuckooAndCountdownChoicesAreSaved() {
        ActivityController<TimeSignalEdit> ec = timeSignalEdit();
        TimeSignalEdit e = ec.get();
        e.findViewById(R.id.time_signal_cuckoo_btn).performClick();
        ec.pause();
        CuckooClockSetting cs = (CuckooClockSetting) next().get();
        cs.findViewById(R.id.edit_cuckoo_sound_btn).performClick();
        // Option 2 of the cuckoo sound dialog is saved as cuckoo_sound 2 and shown by its label on
        // the button.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        cs.findViewById(R.id.edit_ring_30min_btn).performClick();
        // Option 1 of the half-hour dialog turns is_ring_30min on.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertEquals("Cuckoo + wall clock", text(cs, R.id.edit_cuckoo_sound_btn));
        ec.resume();
        // Back in the editor, the cuckoo toggle makes CUCKOO_CLOCK the source and shows the chosen
        // sound as the title.
        e.findViewById(R.id.time_signal_cuckoo_clock_tb).performClick();
        assertEquals("Cuckoo + wall clock", text(e, R.id.time_signal_title));
        assertEquals(NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.CUCKOO_CLOCK.ordinal(), prefs.getInt("Notify0set_type", -1));

        // The countdown toggle comes after the cuckoo one, so COUNTDOWN is the type saved last.
        // The cuckoo choices stay stored alongside it.
        e.findViewById(R.id.time_signal_countdown_clock_tb).performClick();
        e.findViewById(R.id.time_signal_countdown_btn).performClick();
        // Option 3 is stored as countdown_sound 3, titled "Sound3", and played from
        // R.raw.countdown_alarm.
        ShadowDialog.getLatestDialog().findViewById(3).performClick();
        assertEquals("Sound3", text(e, R.id.time_signal_title));
        clickText(e.getWindow().getDecorView(), "Play");
        MediaPlayer mp = TimeSignalEdit.audioPlayer.mp;
        assertEquals(res(R.raw.countdown_alarm), shadowOf(mp).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        clickText(e.getWindow().getDecorView(), "Stop");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

        reload();
        NotifySetting.Notify.Data t = DataBase.notify.param.data[0];
        assertEquals(NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.COUNTDOWN, t.set_type);
        assertEquals(2, t.cuckoo_sound);
        assertTrue(t.is_ring_30min);
        assertEquals(3, t.countdown_sound);
    }

    // ---- helpers ----

    /** OptionMenu's notify button, as the user reaches NotifyEdit. */
    private NotifyEdit notifyEdit() {
        // The audio read permission is granted before any screen is built, so the screens start
        // with it already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        OptionMenu m = Robolectric.buildActivity(OptionMenu.class).setup().get();
        clickText(m.getWindow().getDecorView(), "Notification sounds");
        // The returned activity is the one the menu's click started, built by next().
        return (NotifyEdit) next().get();
    }

    private ActivityController<TimeSignalEdit> timeSignalEdit() {
        // Both editor helpers open a fresh NotifyEdit first, so each call begins a new path from
        // the menu.
        clickText(notifyEdit().getWindow().getDecorView(), "Time signal");
        return next();
    }

    private ActivityController<ChargedSoundEdit> chargedSoundEdit() {
        clickText(notifyEdit().getWindow().getDecorView(), app.getString(R.string.charging_completed));
        return next();
    }

    /** Builds the activity the app last started, from its own intent. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> next() {
        // getNextStartedActivity removes the intent it returns, so each start is consumed once, in
        // order.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(i);
        try {
            // The class is found by the intent's component name and built with that same intent,
            // so extras reach the activity. setup() takes it through create, start and resume.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
            // Idling afterwards runs whatever the new activity posted to the main looper during
            // setup.
            shadowOf(Looper.getMainLooper()).idle();
            return c;
        } catch (ClassNotFoundException x) { throw new AssertionError(x); }
    }

    private AlertDialog pick(RawList raw, String name) {
        // Rows are matched by their visible text, so the name is the label shown in the list.
        clickText(raw.findViewById(R.id.fast_file_list), name);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the file scan of SoundFileList, then clicks row n. */
    private AlertDialog pickFile(SoundFileList files, int n) throws InterruptedException {
        ViewGroup list = files.findViewById(R.id.fast_file_list);
        // Two rows are expected, one per registered file. The loop waits up to about 1000 rounds
        // of 10 ms, sleeping in real time and then idling the main looper so posted results are
        // applied.
        for (int i = 0; i < 1000 && list.getChildCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The silent file has no title and shows its file name; the tone shows its INFO title.
        assertEquals("silence.wav", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Test Tone", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(n).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of an AlertDialog; its click arrives through the main looper. */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a TTS text, tests it and confirms it. */
    private void editText(View button, String text) {
        button.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tts_edit_text)).setText(text);
        // The test button runs before OK, so the typed text is spoken once before it is saved.
        d.findViewById(R.id.tts_edit_test).performClick();
        d.findViewById(R.id.tts_edit_ok).performClick();
        // After OK, the button itself shows the saved text.
        assertEquals(text, ((TextView) button).getText().toString());
    }

    /** The host's part: MediaStore rows for two WAV files in the app's storage; the first has length 0. */
    private File[] mediaStoreWithFiles() throws Exception {
        File silence = new File(app.getFilesDir(), "silence.wav"), tone = new File(app.getFilesDir(), "tone.wav");
        // Neither file has real length: the info provider below reports 0 ms for silence.wav and
        // 3000 ms for every other source.
        writeWav(silence, null);
        writeWav(tone, "Test Tone");
        DataSource empty = DataSource.toDataSource(silence.getPath());
        // The provider is given a DataSource made from the path, so only a source built from that
        // same path gets duration 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(empty) ? 0 : 3000, 0));
        // TestHost registers both files as MediaStore rows of this MIME type, which SoundFileList
        // then lists.
        TestHost.mediaStore("audio/x-wav", silence, tone);
        return new File[]{silence, tone};
    }

    /** A short 8-bit mono WAV, with an INFO title when one is given. */
    private static void writeWav(File f, String title) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("WAVE".getBytes());
        // The fmt body is 16 bytes in RIFF little-endian order: PCM format 1, one channel, 8000
        // Hz, 8000 bytes per second, block align 1 and 8 bits per sample.
        body.write(chunk("fmt ", ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).array()));
        // 800 one-byte samples at 8000 Hz last 0.1 s; 128 is the midpoint of unsigned 8-bit PCM,
        // so the data is silence.
        byte[] pcm = new byte[800];
        java.util.Arrays.fill(pcm, (byte) 128);
        body.write(chunk("data", pcm));
        if (title != null) {
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            info.write("INFO".getBytes());
            // The title goes in an INAM chunk inside a LIST chunk of type INFO, after the audio
            // data.
            info.write(chunk("INAM", title.getBytes()));
            body.write(chunk("LIST", info.toByteArray()));
        }
        // The outer RIFF chunk wraps "WAVE" plus every sub-chunk, so its size field counts all of
        // them.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(chunk("RIFF", body.toByteArray())); }
    }

    private static byte[] chunk(String id, byte[] data) {
        // A chunk is a 4-byte id, a little-endian length, then the data, plus one zero pad byte
        // when the length is odd. For "Test Tone", 9 bytes of data give 8 + 9 + 1 = 18 bytes,
        // while the length field still says 9.
        ByteBuffer b = ByteBuffer.allocate(8 + data.length + (data.length & 1)).order(ByteOrder.LITTLE_ENDIAN);
        b.put(id.getBytes()).putInt(data.length).put(data);
        return b.array();
    }

    /** As at the next start: settings read back from storage. */
    private void reload() {
        // The store is recreated and then fully loaded, so DataBase.notify holds what was
        // persisted, not what the screens kept in memory.
        DataBase.createDataBase(app);
        DataBase.loadAllDataBase(app);
    }

    private DataSource res(int id) {
        // An android.resource URI with the numeric id is the same form of data source the app sets
        // for its raw sounds.
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + id));
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V in(Dialog d, int id) { return (V) d.findViewById(id); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void clickText(View root, String text) {
        // TestHost.find searches the view tree under root for a view showing this text.
        View v = TestHost.find(root, text);
        assertNotNull("no view '" + text + "'", v);
        v.performClick();
    }
}
