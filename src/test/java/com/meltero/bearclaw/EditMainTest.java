/*
 * Exercises the clock editor from end to end, reaching it the way a user does: the clock starts,
 * the option menu's "Edit clock" button yields an intent, and the editor is built from that
 * intent. Tests then click panel buttons, list dialogs and confirm dialogs in turn. The helpers
 * click a view or a dialog entry and then idle the main looper, so any work the click posts has
 * run before the test asserts. Edits land in DataBase.clock_edit and reach DataBase.clock and
 * stored settings only after a save, whose background thread saveAndWait joins. Each opened editor
 * is recorded so that its blink timer can be cancelled after the test.
 */
package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMainTest {
    @Before
    public void setUp() { TestHost.reset(); }

    @After
    public void tearDown() { stopTimers(); }

    /**
     * openEditor fills this list and stopTimers empties it, so each test cancels only the timers
     * of the editors it opened.
     */
    static final List<EditMain> editors = new ArrayList<>();
    /**
     * Kept as a controller rather than an activity, so a test can drive the editor's lifecycle all
     * the way to destroy.
     */
    static ActivityController<EditMain> editor;   // the last one opened

    /** The clock's and the editors' repaint timers outlive a test; their ticks would run in the next one. */
    static void stopTimers() {
        // This is null when the test never started the clock.
        if (MainActivity.clockTimer != null) MainActivity.clockTimer.timer.cancel();
        for (EditMain e : editors) e.parts_blink_timer.timer.cancel();
        // Cleared so that a later test neither cancels these timers again nor keeps finished
        // editors reachable.
        editors.clear();
    }

    /** The app's way in: the clock, its option menu, the "Edit clock" button. */
    static EditMain openEditor() {
        // Each step calls setup(), so the activity is created, started and resumed before the next
        // one is built.
        Robolectric.buildActivity(MainActivity.class).setup();
        OptionMenu menu = Robolectric.buildActivity(OptionMenu.class).setup().get();
        findText(menu.getWindow().getDecorView(), "Edit clock").performClick();
        // The editor is built from the intent that the click recorded, so it receives whatever
        // extras the menu put in that intent.
        Intent edit = shadowOf(menu).getNextStartedActivity();
        editor = Robolectric.buildActivity(EditMain.class, edit).setup();
        EditMain e = editor.get();
        editors.add(e);
        return e;
    }

    static View findText(View v, String text) {
        // The search is depth first and matches on a substring, so the first TextView in tree
        // order whose text contains the string wins; buttons match as well, because Button extends
        // TextView.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        // Callers use the result without a null check, so a missing text ends the test with a
        // NullPointerException rather than a failed assertion.
        return null;
    }

    /**
     * Returns Robolectric's most recently created dialog, which may already have been dismissed.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /** Picks an entry of the list dialog now showing (OriginalList: the id is the index). */
    static void pick(int index) {
        dialog().findViewById(index).performClick();
        // Runs whatever the click posted to the main thread, such as the next dialog or the change
        // the entry makes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(String text) {
        findText(dialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() { return ((TextView) dialog().findViewById(R.id.org_msg)).getText().toString(); }

    static void saveAndWait(EditMain a) throws InterruptedException {
        // The save runs on the editor's own thread, so it is joined first; idling afterwards then
        // runs the callbacks that thread posted to the main looper.
        a.thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view into a bitmap of its own size and counts pixels with red and blue above 200
     * and green below 60; pure 0xffff00ff passes, and the loose bounds also accept pixels that are
     * not exactly magenta.
     */
    static int magentaPixels(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : px)
            if (((p >> 16) & 0xff) > 200 && ((p >> 8) & 0xff) < 60 && (p & 0xff) > 200) n++;
        return n;
    }

    @Test
    public void panelChangesAreSavedAndReachTheMainClock() throws Exception {
        EditMain a = openEditor();
        // Read before the toggle, because the expected button text depends on the format the clock
        // started in.
        boolean form24 = DataBase.clock.hour.data[0].form24;

        click(a, R.id.button_time_style);
        pick(5);                                   // dot matrix, square
        click(a, R.id.button_date_format);
        pick(2);                                   // month, day, year
        click(a, R.id.button_12_24);
        // After the toggle the button names the new range: a clock that was on 24 hours now shows
        // 1-12.
        assertEquals(a.getString(R.string.format) + (form24 ? "\n1-12" : "\n0-24"),
                ((Button) a.findViewById(R.id.button_12_24)).getText().toString());
        assertEquals(Leds.TYPE.SEG7, DataBase.clock.hour.data[0].type);   // nothing reaches the clock before saving

        click(a, R.id.button_edit_save);
        dialog().findViewById(R.id.org_btn1).performClick();             // yes
        saveAndWait(a);

        // A fresh setting loaded with index 0 shows that the save was written to storage and not
        // only copied into DataBase.clock.
        ClockSetting saved = new ClockSetting(a);
        saved.load(0);
        for (ClockSetting c : new ClockSetting[]{DataBase.clock, saved}) {
            assertEquals(Leds.TYPE.DOTMATRIX_SQUARE, c.hour.data[0].type);
            assertEquals(Leds.TYPE.DOTMATRIX_SQUARE, c.minute.data[0].type);
            assertEquals(!form24, c.hour.data[0].form24);
            // These are the positions the month, day, year order gives: 0.09 for the month and
            // 0.59 for the year.
            assertEquals(0.09f, c.month.data[0].posx, 1e-6);
            assertEquals(0.59f, c.year.data[0].posx, 1e-6);
        }
        // The save button clears the modified flag and leaves the editor open, unlike saving on
        // back in the next test.
        assertFalse(a.modified);
        assertFalse(a.isFinishing());
    }

    @Test
    public void backAsksToSaveOnlyAfterChanges_dateFormatNoneCounts() throws Exception {
        EditMain untouched = openEditor();
        // Only the down event is sent; an editor with no changes finishes on it without asking.
        untouched.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(untouched.isFinishing());

        EditMain a = openEditor();
        // Noted so the check below can see that back opened a dialog of its own.
        Dialog before = dialog();
        click(a, R.id.button_date_format);
        pick(0);                                   // none
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertNotEquals(before, dialog());
        assertEquals(a.getString(R.string.save_confirm), ((TextView) dialog().findViewById(R.id.org_title)).getText().toString());

        // In this dialog org_btn2 is the yes button, whereas the save button's confirm above used
        // org_btn1.
        dialog().findViewById(R.id.org_btn2).performClick();             // yes: save and leave
        saveAndWait(a);
        assertTrue(a.isFinishing());
        // With the date format set to none, saving turns off the year and weekday parts of the
        // live clock.
        assertFalse(DataBase.clock.year.data[0].enable);
        assertFalse(DataBase.clock.week.data[0].enable);
    }

    @Test
    public void leavingTheEditorStopsItsRepaints() throws Exception {
        EditMain a = openEditor();
        // Takes the editor through its whole lifecycle down to destroy.
        editor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // This waits in real time, not looper time, so a timer still running on its own thread
        // would have posted during the wait.
        Thread.sleep(250);
        assertFalse(a.parts_blink_timer.handler.hasMessages(0));   // no repaint posted since
    }

    @Test
    public void longPressOnASlotOnlyOpensTheRename() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ClockEditList list = Robolectric.buildActivity(ClockEditList.class).setup().get();
        View slot = list.findViewById(R.id.select_edit_btn_0);
        // The up event reuses the down event's start time so that both belong to one gesture.
        long t = SystemClock.uptimeMillis();
        slot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the looper's clock past the long-press timeout while the finger is still down,
        // so the long-press check fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        slot.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(dialog().getWindow().getDecorView(), list.getString(R.string.input_title)));
        // No started activity shows that the long press was not also handled as a click.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void chosenPartBlinksShowsItsConfigAndIsMovedAndResized() {
        EditMain a = openEditor();
        ClockSetting c = DataBase.clock_edit;
        Button config1 = a.findViewById(R.id.config1);
        // Label 0 is the first part chosen, so config1 carries the label's caption.
        assertEquals(a.getString(R.string.label), config1.getText().toString());   // label 0 first

        click(a, R.id.select_part);
        pick(a.getString(R.string.colon) + " No. 0");
        assertTrue(c.dot.data[0].selecting);
        assertFalse(c.label.data[0].selecting);
        // config1 now reflects the chosen colon's blinking state, and config3 offers its style.
        assertEquals(a.getString(c.dot.data[0].blinking ? R.string.blink : R.string.normal), config1.getText().toString());
        assertEquals(a.getString(R.string.style), ((Button) a.findViewById(R.id.config3)).getText().toString());

        click(a, R.id.config1);                    // toggles the chosen colon's blinking
        assertEquals(a.getString(c.dot.data[0].blinking ? R.string.blink : R.string.normal), config1.getText().toString());
        // This relies on both colons starting alike, so it shows that only the chosen colon
        // changed.
        assertNotEquals(c.dot.data[0].blinking, c.dot.data[1].blinking);

        // The chosen part is drawn on every other frame.
        c.dot.data[0].on_color = c.dot.data[0].off_color = 0xffff00ff;
        int f1 = magentaPixels(a.painter), f2 = magentaPixels(a.painter);
        // One of two successive frames has no magenta and the other has some, so the part
        // alternates from frame to frame.
        assertTrue(f1 + " / " + f2, Math.min(f1, f2) == 0 && Math.max(f1, f2) > 0);

        // Step: 0.05 at first, the button goes to 0.1 and its icon follows.
        ImageButton step = a.findViewById(R.id.rough_fine);
        assertEquals(R.mipmap.move2, shadowOf(step.getDrawable()).getCreatedFromResId());
        click(a, R.id.rough_fine);
        assertEquals(R.mipmap.move3, shadowOf(step.getDrawable()).getCreatedFromResId());
        float x = c.dot.data[0].posx, x1 = c.dot.data[1].posx, size = c.dot.data[0].size;
        // Called directly, with the step button as the view; with a step of 0.1, posx grows by 0.1
        // and size grows by 0.01.
        a.onRightBtn(step);
        a.onIncSizeBtn(step);
        assertEquals(x + 0.1f, c.dot.data[0].posx, 1e-6);
        assertEquals(size + 0.01f, c.dot.data[0].size, 1e-6);
        // A delta of 0 requires the other colon's position to be exactly unchanged, not merely
        // close.
        assertEquals(x1, c.dot.data[1].posx, 0);
        assertTrue(a.modified);
    }

    @Test
    public void addAndDeletePartsAndSetALabelsText() {
        EditMain a = openEditor();
        ClockSetting c = DataBase.clock_edit;
        assertFalse(c.hour.data[1].enable);

        // Called directly with the painter view, which opens the list of add and delete entries.
        a.onAddParts(a.painter);
        pick(8);                                   // add hour: slot 1, chosen
        assertTrue(c.hour.data[1].enable);
        assertTrue(c.hour.data[1].selecting);
        // For an hour part, config1 offers the 12-hour display format.
        assertEquals(a.getString(R.string.display_format_1_12), ((Button) a.findViewById(R.id.config1)).getText().toString());
        a.onAddParts(a.painter);
        pick(0);                                   // delete the chosen part
        // The delete asks for confirmation, and org_btn1 accepts it.
        dialog().findViewById(R.id.org_btn1).performClick();
        assertFalse(c.hour.data[1].enable);
        // Only the added hour is removed; hour 0 stays.
        assertTrue(c.hour.data[0].enable);

        a.onAddParts(a.painter);
        pick(2);                                   // add text
        ((EditText) dialog().findViewById(R.id.text_input_edit)).setText("Hello");
        dialog().findViewById(R.id.text_input_ok_btn).performClick();
        // The new text label lands in slot 8.
        assertEquals("Hello", c.label.data[8].text);
        assertTrue(c.label.data[8].enable);

        click(a, R.id.config1);                    // the new label is chosen: edit its text
        EditText text = dialog().findViewById(R.id.text_input_edit);
        assertEquals("Hello", text.getText().toString());
        text.setText("Bye");
        dialog().findViewById(R.id.text_input_ok_btn).performClick();
        assertEquals("Bye", c.label.data[8].text);
        // Editing only the text keeps the label's mode at NORMAL.
        assertEquals(ClockSetting.LABEL_MODE.NORMAL, c.label.data[8].mode);
    }

    @Test
    public void shorteningAScrollingLabelKeepsTheClockDrawing() {
        // Paid, because an unpaid user gets a message instead of scroll mode, as the last test
        // shows.
        TestHost.pay();
        EditMain a = openEditor();
        a.onAddParts(a.painter);
        pick(2);                                   // add text
        // Held on to because the mode list opened next becomes the latest dialog.
        Dialog text = dialog();
        text.findViewById(R.id.label_mode_select).performClick();
        pick(3);                                   // scroll left
        ((EditText) text.findViewById(R.id.text_input_edit)).setText("Good night");
        text.findViewById(R.id.text_input_ok_btn).performClick();
        Canvas frame = new Canvas(Bitmap.createBitmap(a.painter.getWidth(), a.painter.getHeight(), Bitmap.Config.ARGB_8888));
        // Twelve frames advance the scroll of the long text before the text is shortened.
        for (int i = 0; i < 12; i++) a.painter.draw(frame);

        click(a, R.id.config1);                    // the new label is chosen: edit its text
        ((EditText) dialog().findViewById(R.id.text_input_edit)).setText("Hi");
        dialog().findViewById(R.id.text_input_ok_btn).performClick();
        // Two frames drawn after the text shrinks to "Hi" must not throw, and the mode must still
        // be SCROLL_LEFT.
        a.painter.draw(frame);
        a.painter.draw(frame);
        assertEquals("Hi", DataBase.clock_edit.label.data[8].text);
        assertEquals(ClockSetting.LABEL_MODE.SCROLL_LEFT, DataBase.clock_edit.label.data[8].mode);
    }

    @Test
    public void unpaidCustomColourAndScrollingLabelsShowTheirMessages() {
        EditMain a = openEditor();
        // Kept to check that the blocked picker changed nothing.
        int on = DataBase.clock_edit.hour.data[0].on_color;

        click(a, R.id.button_color);
        pick(8);                                   // colour setting
        assertEquals(a.getString(R.string.color_setting_message), message());
        // For an unpaid user no picker starts; only the message appears.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals(on, DataBase.clock_edit.hour.data[0].on_color);

        a.onAddParts(a.painter);
        pick(2);                                   // add text
        Dialog text = dialog();
        text.findViewById(R.id.label_mode_select).performClick();
        pick(3);                                   // scroll left
        // Choosing scroll left answers with the purchase message instead.
        assertEquals(a.getString(R.string.purchase_scroll), message());
        ((EditText) text.findViewById(R.id.text_input_edit)).setText("Hi");
        text.findViewById(R.id.text_input_ok_btn).performClick();
        // The label is still added, but its mode stays NORMAL.
        assertEquals(ClockSetting.LABEL_MODE.NORMAL, DataBase.clock_edit.label.data[8].mode);
    }
}
