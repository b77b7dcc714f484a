package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockFontTest {
    @Before
    public void setUp() { TestHost.reset(); }

    /** Which of on, off and background colour the pixel at x, y is nearest to (0, 1, 2). */
    private static int kind(Bitmap b, float x, float y, int... cols) {
        // Distance is the sum of the red, green and blue differences; alpha is ignored. On a tie
        // the earlier colour wins, so list on, off, background in that order.
        int p = b.getPixel((int) x, (int) y), best = 0, bestD = Integer.MAX_VALUE;
        for (int i = 0; i < cols.length; i++) {
            int d = Math.abs(Color.red(p) - Color.red(cols[i])) + Math.abs(Color.green(p) - Color.green(cols[i])) + Math.abs(Color.blue(p) - Color.blue(cols[i]));
            if (d < bestD) { bestD = d; best = i; }
        }
        return best;
    }

    @Test
    public void clockDrawsTimeIn14SegmentAndDotMatrix() {
        // At 18:08:30 the hour's tens and units are the two different glyphs '1' and '8'.
        TestHost.setNow(18, 8, 30);
        Robolectric.buildActivity(MainActivity.class).setup();
        ClockSetting cs = DataBase.clock;
        cs.hour.data[0].form24 = true;                 // hour "18": tens '1', units '8'
        int on = cs.hour.data[0].on_color, off = cs.hour.data[0].off_color, bg = cs.common.data.background_color;
        // Painter reshapes the portrait screen into a wide strip; Leds scales posx/posy by it and
        // size by a tenth of its width; the hour's digits stand size*0.64 apart.
        Point s = Painter.screen_size;
        float r = (float) s.x / s.y;
        // w comes out as s.x and h as s.x * s.x / s.y. For example, a 1080x1920 screen gives r =
        // 0.5625, w = 1080 and h = 607.
        int w = (int) (s.y * r), h = (int) (s.x * r);
        // w / 10 is integer division, so 1080 gives 108 before it is multiplied by size.
        float len = cs.hour.data[0].size * (w / 10), cy = cs.hour.data[0].posy * h;
        // Points in len units from a glyph's centre, with the expected kind (0 on, 1 off, 2 background) for '1' and for '8'.
        float[][] seg14 = {{0.8f, -3.55f, 1, 0}, {1.85f, -1.8f, 0, 0}, {0f, -1.8f, 1, 1}, {3.2f, 0f, 2, 2}};   // bar a, bar b, bar j, between the digits
        float[][] dots = {{-0.91f, -3.52f, 1, 0}, {0f, -3.52f, 0, 0}, {-1.82f, -3.52f, 1, 1}, {0f, -2.94f, 2, 2}}; // dot (1,0), (2,0), (0,0), between rows 0 and 1
        int[] litInTens = new int[3];
        Leds.TYPE[] types = {Leds.TYPE.SEG14, Leds.TYPE.DOTMATRIX_CIRCLE, Leds.TYPE.DOTMATRIX_SQUARE};
        // Each type gets a fresh bitmap, so no pixels are carried over from the type before.
        for (int t = 0; t < types.length; t++) {
            cs.hour.data[0].type = cs.minute.data[0].type = cs.second.data[0].type = types[t];   // as EditMain.setTimeStyle
            Bitmap b = Bitmap.createBitmap(MainActivity.painter_v.getWidth(), MainActivity.painter_v.getHeight(), Bitmap.Config.ARGB_8888);
            MainActivity.painter_v.draw(new Canvas(b));
            // The 14-segment word is 6 len wide and the dot matrix 6.4 len. The tens glyph's
            // centre is placed half a word left of posx * w.
            float word = (t == 0 ? 6f : 6.4f) * len;
            for (int d = 0; d < 2; d++) {
                float cx = (cs.hour.data[0].posx + cs.hour.data[0].size * 0.64f * d) * w - word / 2;
                for (float[] p : (t == 0 ? seg14 : dots)) {
                    if (d == 1 && p[0] > 3) continue;        // right of the units is the colon
                    assertEquals(types[t] + " '" + "18".charAt(d) + "' at " + p[0] + "," + p[1],
                            (int) p[2 + d], kind(b, cx + p[0] * len, cy + p[1] * len, on, off, bg));
                }
            }
            // Only pixels exactly equal to on are counted, so blended edge pixels are left out.
            // The box is 4.4 len wide and 7.8 len tall around the tens glyph.
            float cx = cs.hour.data[0].posx * w - word / 2;
            for (float x = cx - 2.2f * len; x < cx + 2.2f * len; x++)
                for (float y = cy - 3.9f * len; y < cy + 3.9f * len; y++)
                    if (b.getPixel((int) x, (int) y) == on) litInTens[t]++;
        }
        // The dots take the dot type's shape: circles light less of the cell than squares.
        assertTrue(litInTens[1] + " vs " + litInTens[2], litInTens[1] > 0 && litInTens[1] < litInTens[2] * 0.9f);
    }

    /** What Leds draws for text on a 320x200 screen, rolled to tenth (as Painter's abs_count) if tenth >= 0. */
    private static Bitmap draw(String text, int tenth, int interval, boolean reset) {
        Bitmap b = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (tenth < 0) Painter.leds.setLabel(text, 0.5f, 0.5f, 0.3f, Leds.TYPE.DOTMATRIX_SQUARE, 0xff4b80ff, 0xff282828, c, new Point(320, 200));
        else Painter.leds.setLabel_Scroll(text, 0.5f, 0.5f, 0.3f, Leds.TYPE.DOTMATRIX_SQUARE, 0xff4b80ff, 0xff282828, c, new Point(320, 200), tenth, interval, 0, reset);
        return b;
    }

    @Test
    public void scrollRollsDigitAndWeekdayToTheNext() {
        Painter.init();
        // Units of the seconds as Painter passes them (9 rolls over to 0), the weekday at the end
        // of Saturday ("W:6", 6 rolls over to Sunday) and a month's tens with scroll_reset (1 to a blank).
        assertTrue(draw("9", 0, 9, false).sameAs(draw("9", -1, 0, false)));
        assertTrue(draw("9", 9, 9, false).sameAs(draw("0", -1, 0, false)));
        assertTrue(draw("W:6", 0, 6, false).sameAs(draw("SAT", -1, 0, false)));
        assertTrue(draw("W:6", 9, 6, false).sameAs(draw("SUN", -1, 0, false)));
        assertTrue(draw("1", 9, 1, true).sameAs(draw(" ", -1, 0, false)));
    }
}
