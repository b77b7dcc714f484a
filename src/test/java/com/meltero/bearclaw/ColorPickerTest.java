/*
 * Drives the colour picker activity through Robolectric: opening it from the editor's colour list,
 * tapping its ring and square with synthetic touches, nudging its seek bars with key presses and
 * typing in its number boxes. Each test checks what the picker shows and the value it hands back,
 * read from ColorPicker.set_color or, after the set button, from the edited design in
 * DataBase.clock_edit. tearDown cancels the repaint timers that opening the editor starts, so
 * their ticks do not run in a later test.
 */
package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {
    @Before
    public void setUp() { TestHost.reset(); }

    @After
    public void tearDown() { EditMainTest.stopTimers(); }

    /**
     * Sends a down and then an up event for each key code in order, so the view sees each key as
     * one complete press.
     */
    static void type(View v, int... keys) {
        for (int k : keys) {
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
        }
    }

    static String text(ColorPicker p, int id) { return ((EditText) p.findViewById(id)).getText().toString(); }

    @Test
    public void paidColourFromThePickerReachesTheDesign() {
        TestHost.pay();
        EditMain a = EditMainTest.openEditor();
        EditMainTest.click(a, R.id.button_color);
        EditMainTest.pick(0);                      // all digits' colour: the picker opens at it
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorPicker.class.getName(), intent.getComponent().getClassName());
        ColorPicker p = Robolectric.buildActivity(ColorPicker.class, intent).setup().get();
        // 0x4b in the starting colour is 75, so the red box shows the colour the picker was opened
        // with.
        assertEquals("75", text(p, R.id.ID_R));    // 0xff4b80ff

        // The ring and square start at that colour's hue (blue), not at red.
        View view = p.findViewById(R.id.ID_COLOR_PICKER);
        Bitmap b = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // Samples a point 240 px right of and above the centre of the 1000x1000 drawing; a picker
        // starting at red would fail the check for a blue byte above 200 and a red byte below 100.
        int sv = b.getPixel(500 + 240, 500 - 240);
        assertTrue(Integer.toHexString(sv), (sv & 0xff) > 200 && ((sv >> 16) & 0xff) < 100);

        // The user moves the green bar: the box shows its value.
        SeekBar green = p.findViewById(R.id.ID_COLOR_GREEN);
        // The starting green is 0x80 = 128, so one right-arrow press should leave the progress
        // above 128.
        type(green, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(String.valueOf(green.getProgress()), text(p, R.id.ID_G));
        assertTrue(green.getProgress() > 128);

        p.findViewById(R.id.ID_COLOR_SET_BTN).performClick();
        // Keeps alpha 0xff, red 0x4b and blue 0xff of the starting colour and puts the bar's
        // progress in the green byte; a progress of 0x85 would give 0xff4b85ff.
        int picked = 0xff4b00ff | green.getProgress() << 8;
        // Both the hour and the year change, so the chosen entry applies the colour to more than
        // one part.
        assertEquals(picked, DataBase.clock_edit.hour.data[0].on_color);
        assertEquals(picked, DataBase.clock_edit.year.data[0].on_color);
        assertTrue(a.modified);
        assertTrue(p.isFinishing());
    }

    @Test
    public void hueRingKeepsTheSaturationAndValuePickedInTheSquare() {
        ColorPicker.setColorPicker(0xff4b80ff);
        ColorPicker p = Robolectric.buildActivity(ColorPicker.class).setup().get();
        View view = p.findViewById(R.id.ID_COLOR_PICKER);
        touch(view, 500, 500);                     // the square's centre: saturation and value 0.5
        // This point is 440 px right of the centre at the same height, which lies on the ring
        // where the hue is 0.
        touch(view, 940, 500);                     // the ring at red
        assertEquals(Color.HSVToColor(new float[]{0f, 0.5f, 0.5f}), ColorPicker.set_color);
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point with no move between them count as a single tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void typingInABoxKeepsTheDigitsInOrder() {
        ColorPicker.setColorPicker(0xff4b80ff);
        ColorPicker p = Robolectric.buildActivity(ColorPicker.class).setup().get();
        EditText red = p.findViewById(R.id.ID_R);
        // The box is cleared first so that the typed digits form the whole value and are not
        // appended to "75".
        red.setText("");
        type(red, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertEquals("12", red.getText().toString());
        assertEquals(12, ((SeekBar) p.findViewById(R.id.ID_COLOR_RED)).getProgress());
        // The red byte becomes 12 = 0x0c, while green 0x80 and blue 0xff stay unchanged.
        assertEquals(0xff0c80ff, ColorPicker.set_color);
    }
}
