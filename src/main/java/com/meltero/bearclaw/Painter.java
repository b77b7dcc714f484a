/*
 * Draws a segment-style clock face on an Android View, reading the current time from Calendar on
 * every onDraw and drawing labels, dots, year, weekday, seconds, month, hour, day, AM/PM, minutes
 * and battery level through the shared Leds helper. The static fields hold the shared Paint and
 * Leds, the screen size, the edit flag, the battery state and the last date and time values that
 * finished a FADE. init must therefore run before the first draw, and setDeviceStatus must supply
 * a screen size. In edit mode the layout comes from DataBase.clock_edit, drawn over a bordered
 * rectangle; otherwise it comes from DataBase.clock, drawn over the ScreenSaver background colour.
 * The static helpers modifySize and moveParts change one element of clock_edit, and the two scroll
 * helpers rotate label text using a counter kept for each label.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.meltero.bearclaw.ClockSetting.EFFECT;

import java.util.Calendar;

/**
 * Most state is static and so is shared by every instance, while scroll_count, effect_mode,
 * blink_on and charging_count belong to each view; update() redraws only the instance stored in
 * painter.
 */
public class Painter extends View {
    /**
     * One Paint is shared by Leds, which gets it in init, and by set_border, which changes its
     * colour, style and stroke width and leaves its style as FILL.
     */
    static Paint paint;
    static Leds leds;
    /**
     * The instance that update() invalidates; each constructor sets it again through common_init.
     */
    static Painter painter;
    /**
     * setDeviceStatus stores the caller's Point reference itself, so later changes the caller
     * makes to that Point show up on the next draw.
     */
    static Point screen_size = new Point();
    static int rotation;
    static boolean edit_mode = false;
    /**
     * The part and index chosen for editing; INVALID with index -1 means nothing is chosen.
     */
    static Select select = new Select();
    /**
     * batt_level and batt_charging are set only by setBattStatus and are passed unchanged to
     * setBatteryLevel on every frame.
     */
    private static int batt_level;
    private static boolean batt_charging = false;
    /**
     * Ten black colours that differ only in alpha, indexed by abs_count (tenths of the current
     * second, 0 to 9); the alpha rises to full in the middle entries and falls again, so OR-ing
     * one into the low 24 bits of a colour makes it pulse once per second.
     */
    static int[] grad_color_sec = new int[]{
            0x00000000,
            0x33000000,
            0x7F000000,
            0xCC000000,
            0xFF000000,
            0xFF000000,
            0xCC000000,
            0x99000000,
            0x66000000,
            0x33000000,
    };
    /**
     * Ten alpha masks indexed by abs_count whose alpha climbs steadily to full at index 9, so a
     * digit that has just changed fades in over one second.
     */
    static int[] grad_color = new int[]{
            0x00000000,
            0x33000000,
            0x4C000000,
            0x66000000,
            0x7F000000,
            0x99000000,
            0xB2000000,
            0xCC000000,
            0xE5000000,
            0xFF000000,
    };
    /**
     * Indexed with week - 1 because Calendar.DAY_OF_WEEK runs from 1 for SUNDAY to 7 for SATURDAY.
     */
    static final String[] WEEK_LIST = {"SUN", "MON", "TUE", "WED",
            "THU", "FRI", "SAT"};

    /**
     * Overwritten from one Calendar snapshot at the start of each onDraw; month is stored 1-based.
     */
    static int year, month, day;
    static int week = Calendar.SUNDAY;
    static int hour, minute, second;
    /**
     * Copied from blink_on at the start of each frame; any element marked selecting is skipped
     * while it is true, so a selected label, dot or AM/PM mark shows only on every other frame.
     */
    static boolean blink = false;
    /**
     * One rotation offset for each of the ten labels, used by scrolledTextToLeft and
     * scrolledTextToRight.
     */
    int[] scroll_count;
    /**
     * The pre_* values hold the last value whose fade finished, and tens and units digits are
     * compared on their own. Their start values lie outside the real ranges, so the first second
     * fades most digits in. A units digit that happens to match still does not fade, though: at
     * minute 59, 59 % 10 equals 99 % 10, so only the tens digit fades.
     */
    static int pre_minute = 99;
    static int pre_hour = 99;
    static boolean pre_is_pm = false;
    static int pre_year = 9999;
    static int pre_month = 99;
    static int pre_day = 99;
    static int pre_week = 99;
    /**
     * Reloaded from cs.common.data.effect on every frame and used to choose between the FADE,
     * SCROLL and plain drawing paths.
     */
    EFFECT effect_mode = EFFECT.OFF;
    int charging_count = 0;
    boolean blink_on = false;

    /**
     * Only the orientation and the screen size are recorded here; onDraw reads screen_size on
     * every frame.
     */
    public static void setDeviceStatus(Configuration conf, Point screen) {
        rotation = conf.orientation;
        screen_size = screen;
    }

    /**
     * When enabled, onDraw draws from clock_edit in a fixed portrait-derived size with a border,
     * and skips ScreenSaver.
     */
    public static void setEditMode(boolean enable) {
        edit_mode = enable;
    }

    public Painter(Context context) {
        super(context);
        common_init();
    }

    public Painter(Context context, AttributeSet attrs) {
        super(context, attrs);
        common_init();
    }

    public Painter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        common_init();
    }

    /**
     * Runs from every constructor: it clears the ten scroll offsets, records the view in painter
     * and starts ScreenSaver with the saved screen_saver setting.
     */
    void common_init() {
        scroll_count = new int[10];
        for (int i = 0; i < 10; i++) {
            scroll_count[i] = 0;
        }
        // View.findViewById also matches the view's own id, so painter refers to this view when it
        // carries the id edit_view_painter.
        painter = findViewById(R.id.edit_view_painter);
        ScreenSaver.init(DataBase.common.param.data.screen_saver);
    }

    /**
     * invalidate only schedules a later onDraw; as with any Android View call, it is meant to be
     * called on the UI thread.
     */
    static void update() {
        painter.invalidate();
    }

    /**
     * Must run before the first onDraw, because onDraw and set_border use paint and leds without
     * checking for null.
     */
    public static void init() {
        paint = new Paint();
        leds = new Leds(paint);
        Log.d("painter", "init");
    }

    public static void setBattStatus(int level, boolean charging) {
        batt_level = level;
        batt_charging = charging;
    }

    /**
     * Each frame sizes the drawing area, paints the background or the edit border, takes one time
     * snapshot and draws the elements in a fixed order. It then flips blink_on and, outside edit
     * mode, passes the time to ScreenSaver. Elements drawn later paint over earlier ones wherever
     * they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ClockSetting cs = DataBase.clock;
        // In edit mode the short side always becomes x and the long side y, whatever the
        // orientation; for example, a 1920x1080 screen gives 1080x1920.
        Point disp_size = new Point();
        if (edit_mode) {
            disp_size.x = screen_size.x < screen_size.y ? screen_size.x : screen_size.y;
            disp_size.y = screen_size.x > screen_size.y ? screen_size.x : screen_size.y;
        } else {
            disp_size.x = screen_size.x;
            disp_size.y = screen_size.y;
        }
        float ratio = 1.0f;
        boolean portrait = false;
        // A portrait size is recalculated into a landscape-shaped area shrunk to fit the width.
        // For 1080x1920, ratio = 0.5625, x = (int)(1920 * 0.5625) = 1080 and y = (int)(1080 *
        // 0.5625) = 607. A landscape 1920x1080 keeps its size, with ratio 0.5625.
        if (disp_size.x < disp_size.y) {
            // ポートレイト
            ratio = (float) disp_size.x / disp_size.y;     // 数値化した横/縦
            int tmp = disp_size.x;
            disp_size.x = (int) (disp_size.y * ratio);
            disp_size.y = (int) (tmp * ratio);
            portrait = true;
        } else {
            // ランドスケープ
            ratio = (float) disp_size.y / disp_size.x;
        }
        // The layout source is switched to clock_edit only after the size is fixed, and set_border
        // replaces the background fill.
        if (edit_mode) {
            cs = DataBase.clock_edit;
            set_border(canvas, disp_size, ratio);
        } else {
            int bg = ScreenSaver.getScreenColor(DataBase.clock.common.data.background_color);
            // The rounded frame is drawn only in landscape: the canvas is filled black first so
            // the corners outside the frame stay black. The radius uses integer division, so a
            // width of 1920 gives 1920 / 15 = 128.
            if (portrait == false && DataBase.common.param.data.frame == CommonSetting.FRAME.ROUND_RECT) {
                int x_pos = disp_size.x;
                int y_pos = disp_size.y;
                canvas.drawColor(0xFF000000);
                paint.setColor(bg);
                canvas.drawRoundRect(new RectF(0, 0, x_pos, y_pos), x_pos / 15, x_pos / 15, paint);
            } else {
                canvas.drawColor(bg);
            }
        }
        // A single Calendar instance supplies every field, so all digits drawn in one frame agree
        // with each other.
        Calendar date = Calendar.getInstance();
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH) + 1;
        day = date.get(Calendar.DAY_OF_MONTH);
        hour = date.get(Calendar.HOUR_OF_DAY);
        minute = date.get(Calendar.MINUTE);
        second = date.get(Calendar.SECOND);
        week = date.get(Calendar.DAY_OF_WEEK);
        // msec decides when fades finish: the pre_* values update only once msec is at least 900.
        int msec = date.get(Calendar.MILLISECOND);
        // The number of days in the current month, for example 29 for February in a leap year; the
        // day and month SCROLL paths use it to detect the last day.
        int lastdate = date.getActualMaximum(Calendar.DATE);
        // For example, 457 ms gives abs_count 4; the value always lies from 0 to 9, which are the
        // valid indexes of both gradient tables.
        int abs_count = msec / 100;  // msecを10段階に変換
        effect_mode = cs.common.data.effect;
        // blink takes the value that the previous frame left in blink_on.
        blink = blink_on;

        // label
        for (int i = 0; i < 10; i++) {
            // There are ten label slots; disabled ones are skipped, and a selected one is hidden
            // on blink frames.
            if (!cs.label.data[i].enable) continue;
            if (cs.label.data[i].selecting && blink) continue;
            String text = null;
            int color = 0;
            // In SWITCH mode, text2 shows on even seconds and text on odd seconds.
            if (cs.label.data[i].mode == ClockSetting.LABEL_MODE.SWITCH && second % 2 == 0) {
                text = cs.label.data[i].text2;
            } else {
                text = cs.label.data[i].text;
            }
            // In BLINK mode, the label uses its off colour as the lit colour on even seconds, so
            // it looks unlit every other second.
            if (cs.label.data[i].mode == ClockSetting.LABEL_MODE.BLINK && second % 2 == 0) {
                color = cs.label.data[i].off_color;
            } else {
                color = cs.label.data[i].on_color;
            }
            // The scroll helpers advance by one position on every frame, so the scroll speed
            // follows the redraw rate, not the clock.
            if (cs.label.data[i].mode == ClockSetting.LABEL_MODE.SCROLL_LEFT) {
                // The scroll helpers take the label index so that each label keeps its own
                // rotation offset in scroll_count.
                text = scrolledTextToLeft(text, i);
            } else if (cs.label.data[i].mode == ClockSetting.LABEL_MODE.SCROLL_RIGHT) {
                text = scrolledTextToRight(text, i);
            }
            // The colour chosen above and the label's off colour both pass through
            // ScreenSaver.getScreenColor before drawing.
            int on_col = ScreenSaver.getScreenColor(color);
            int off_col = ScreenSaver.getScreenColor(cs.label.data[i].off_color);
            leds.setLabel(text, cs.label.data[i].posx, cs.label.data[i].posy, cs.label.data[i].size, cs.label.data[i].type, on_col, off_col, canvas, disp_size);
        }

        // ドット
        for (int i = 0; i < 10; i++) {
            // There are ten dot slots, with the same enable and selecting rules as the labels.
            if (!cs.dot.data[i].enable) continue;
            if (cs.dot.data[i].selecting && blink) continue;
            boolean dot_light = true;
            int color;
            // A blinking dot is drawn unlit on even seconds and lit on odd seconds.
            if (cs.dot.data[i].blinking && second % 2 == 0) {       // 点滅指定されていれば消灯
                dot_light = false;
            }
            // In FADE, a blinking dot keeps its RGB but takes its alpha from grad_color_sec, so it
            // also pulses within each second; a non-blinking dot always uses its plain on colour.
            if (cs.dot.data[i].blinking && effect_mode == EFFECT.FADE) {
                color = cs.dot.data[i].on_color & 0xFFFFFF;
                color = color | grad_color_sec[abs_count];
            } else {
                color = cs.dot.data[i].on_color;
            }
            int on_col = ScreenSaver.getScreenColor(color);
            int off_col = ScreenSaver.getScreenColor(cs.dot.data[i].off_color);
            // In FADE, the dot is drawn once with off_col as both colours before the real draw, so
            // the faded colour does not stack on what is already there.
            if (effect_mode == EFFECT.FADE) {
                // 00色で一旦塗りつぶし＝＞フェード前の数値を消す（上書き）
                leds.setColon(false, cs.dot.data[i].posx, cs.dot.data[i].posy, cs.dot.data[i].size, cs.dot.data[i].type, off_col, off_col, canvas, disp_size);
            }
            leds.setColon(dot_light, cs.dot.data[i].posx, cs.dot.data[i].posy, cs.dot.data[i].size, cs.dot.data[i].type, on_col, off_col, canvas, disp_size);
        }

        // 年
        int century = year / 100;
        // year_low holds the last two digits; for example, 2024 gives century 20 and year_low 24.
        int year_low = year - (century * 100);
        // Passes 0 and 1 draw the tens and units of year_low, and pass 2 draws both century
        // digits. From left to right, the four digits sit at posx - interval_x, posx, posx +
        // interval_x and posx + 2 * interval_x.
        for (int i = 0; i < 3; i++) {
            if (!cs.year.data[0].enable) continue;
            // Digits are spaced 0.64 times the element size apart; the same spacing is used by
            // every two-digit element below.
            float interval_x = cs.year.data[0].size * 0.64f;
            int on_col, off_col;
            // In FADE, a digit of year_low that differs from the same digit of pre_year takes its
            // alpha from grad_color; on pass 2, col is the plain on colour, so the century digits
            // never fade.
            if (effect_mode == EFFECT.FADE) {
                int col;
                if (i == 0) {
                    if (year_low/10 != pre_year/10) col = (cs.year.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    else col = cs.year.data[0].on_color;
                } else if (i == 1) {
                    if (year_low%10 != pre_year%10) {
                        col = (cs.year.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    } else {
                        col = cs.year.data[0].on_color;
                    }
                } else col = cs.year.data[0].on_color;
                // pre_year is updated only in the last tenth of a second; if no frame lands
                // between 900 and 999 ms, the same fade repeats in the next second.
                if (msec >= 900)    pre_year = year_low;      // フェード終了
                on_col = ScreenSaver.getScreenColor(col);
            } else {
                on_col = ScreenSaver.getScreenColor(cs.year.data[0].on_color);
            }
            off_col = ScreenSaver.getScreenColor(cs.year.data[0].off_color);
            if (effect_mode == EFFECT.FADE) {
                // Before the real draw, the digit is drawn once in a clear colour: fully
                // transparent for NORMAL type, otherwise the off colour.
                int clear_col = (cs.year.data[0].type == Leds.TYPE.NORMAL) ? 0x00000000 : off_col;
                if (i == 0) {
                    leds.setLabel(Integer.toString(year_low / 10), cs.year.data[0].posx + interval_x, cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, clear_col, clear_col, canvas, disp_size);
                } else if (i == 1) {
                    leds.setLabel(Integer.toString(year_low % 10), cs.year.data[0].posx + (interval_x * 2), cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, clear_col, clear_col, canvas, disp_size);
                }
            }
            // In SCROLL, the tens digit calls setLabel_Scroll only in the last second of a year
            // ending in 9 (for example 2029-12-31 23:59:59), and the units digit in the last
            // second of every year.
            if (effect_mode == EFFECT.SCROLL) {
                if (i == 0) {
                    if (second == 59 && minute == 59 && hour == 23 && day == 31 && month == 12 && year_low % 10 == 9) {
                        leds.setLabel_Scroll(Integer.toString(year_low / 10), cs.year.data[0].posx + interval_x, cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 9, 0, false);
                    } else {
                        leds.setLabel(Integer.toString(year_low / 10), cs.year.data[0].posx + interval_x, cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                } else if (i == 1) {
                    if (second == 59 && minute == 59 && hour == 23 && day == 31 && month == 12) {
                        leds.setLabel_Scroll(Integer.toString(year_low % 10), cs.year.data[0].posx + (interval_x * 2), cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 9, 0, false);
                    } else
                        leds.setLabel(Integer.toString(year_low % 10), cs.year.data[0].posx + (interval_x * 2), cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size);
                }
            } else {
                if (i == 0) {
                    leds.setLabel(Integer.toString(year_low / 10), cs.year.data[0].posx + interval_x, cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size);
                } else if (i == 1) {
                    leds.setLabel(Integer.toString(year_low % 10), cs.year.data[0].posx + (interval_x * 2), cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size);
                }
            }
            // The century digits always use setLabel, in every effect mode, so they neither scroll
            // nor pre-clear.
            if (i == 2) { // 上二桁
                leds.setLabel(Integer.toString(century / 10), cs.year.data[0].posx - interval_x, cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size);
                leds.setLabel(Integer.toString(century % 10), cs.year.data[0].posx, cs.year.data[0].posy, cs.year.data[0].size, cs.year.data[0].type, on_col, off_col, canvas, disp_size);
            }
        }
        // 曜日
        for (int i = 0; i < 10; i++) {
            // Unlike labels and dots, weekday elements have no selecting check, so they do not
            // flash while selected.
            if (!cs.week.data[i].enable) continue;
            int color;
            int on_col, off_col;
            if (effect_mode == EFFECT.FADE) {
                // When the weekday has changed and its fade has not finished, the element is first
                // drawn in off_col for both colours and then drawn again with the fading on
                // colour. Otherwise it takes its plain on colour.
                if (pre_week != week) {
                    color = cs.week.data[i].on_color & 0xFFFFFF;
                    color = color | grad_color[abs_count];
                    on_col = ScreenSaver.getScreenColor(color);
                    if (cs.week.data[i].type == Leds.TYPE.NORMAL) {
                        off_col = 0x00000000;
                    } else {
                        off_col = ScreenSaver.getScreenColor(cs.week.data[i].off_color);
                    }
                    leds.setWeek(week, cs.week.data[i].wp, cs.week.data[i].posx, cs.week.data[i].posy, cs.week.data[i].size, cs.week.data[i].type, off_col, off_col, canvas, disp_size);
                } else {
                    color = cs.week.data[i].on_color;
                    on_col = ScreenSaver.getScreenColor(color);
                }
                // pre_week follows the same rule as the other pre_* values: it updates once msec
                // reaches 900.
                if (msec >= 900) pre_week = week;      // フェード終了
            } else {
                on_col = ScreenSaver.getScreenColor(cs.week.data[i].on_color);
            }
            off_col = ScreenSaver.getScreenColor(cs.week.data[i].off_color);
            // In SCROLL, the weekday is drawn as text through setLabel, using the WEEK_LIST name,
            // instead of through setWeek. In the last second of each day, setLabel_Scroll gets
            // "W:" followed by week - 1, from 0 for Sunday to 6 for Saturday.
            if(effect_mode == EFFECT.SCROLL){
                if (second == 59 && minute == 59 && hour == 23) {
                    leds.setLabel_Scroll("W:"+(week-1), cs.week.data[i].posx, cs.week.data[i].posy, cs.week.data[i].size, cs.week.data[i].type, on_col, off_col, canvas, disp_size, abs_count, 6, 0, false);
                } else {
                    leds.setLabel(WEEK_LIST[week - 1], cs.week.data[i].posx, cs.week.data[i].posy, cs.week.data[i].size, cs.week.data[i].type, on_col, off_col, canvas, disp_size);
                }
            }else {
                leds.setWeek(week, cs.week.data[i].wp, cs.week.data[i].posx, cs.week.data[i].posy, cs.week.data[i].size, cs.week.data[i].type, on_col, off_col, canvas, disp_size);
            }
        }

        // 秒
        for (int i = 0; i < 2; i++) {
            // The seconds always come from element 0, and the two passes draw the tens digit at
            // posx and the units digit at posx + interval_x.
            if (!cs.second.data[0].enable) continue;
            // When interval_10sec is set, the units digit of the seconds is always shown as 0, so
            // the display advances in 10-second steps.
            boolean interval_10sec = cs.common.data.interval_10sec;
            int on_col, off_col;
            if (effect_mode == EFFECT.FADE) {
                int color;
                // The units digit always pulses through grad_color_sec each second, unless
                // interval_10sec is set. In that case it fades in only when the seconds reach a
                // multiple of 10, like the tens digit.
                if (i == 1){
                    if(interval_10sec){
                        if (second % 10 == 0) {
                            color = cs.second.data[0].on_color & 0xFFFFFF;
                            color = color | grad_color[abs_count];
                        } else color = cs.second.data[0].on_color;
                    } else {
                        color = cs.second.data[0].on_color & 0xFFFFFF;
                        color = color | grad_color_sec[abs_count];
                    }
                } else {
                    // The tens digit fades in only during a second whose units digit is 0, which
                    // is when the tens digit has just changed, for example 20 to 20.999.
                    if (second % 10 == 0) {
                        color = cs.second.data[0].on_color & 0xFFFFFF;
                        color = color | grad_color[abs_count];
                    } else color = cs.second.data[0].on_color;
                }
                on_col = ScreenSaver.getScreenColor(color);
            } else {
                on_col = ScreenSaver.getScreenColor(cs.second.data[0].on_color);
            }
            off_col = ScreenSaver.getScreenColor(cs.second.data[0].off_color);
            if (effect_mode == EFFECT.FADE) {
                // As with the year, the digit is drawn in a clear colour first: transparent for
                // NORMAL type, otherwise the off colour.
                int clear_col = (cs.second.data[0].type == Leds.TYPE.NORMAL) ? 0x00000000 : off_col;
                if(i == 0) {
                    leds.setLabel(Integer.toString(second / 10), cs.second.data[0].posx, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, clear_col, clear_col, canvas, disp_size);
                } else {
                    float interval_x = cs.second.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(second %10), cs.second.data[0].posx+interval_x, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, clear_col, clear_col, canvas, disp_size);
                }
            }
            if (effect_mode == EFFECT.SCROLL){
                if (i == 0) {
                    // The tens digit scrolls during seconds 9, 19 and so on up to 59, the seconds
                    // just before it changes.
                    if ((second) % 10 == 9) {
                        leds.setLabel_Scroll(Integer.toString((second / 10)), cs.second.data[0].posx, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 5, 0, false);
                    } else {
                        leds.setLabel(Integer.toString((second / 10)), cs.second.data[0].posx, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                } else if (i == 1){
                    float interval_x = cs.second.data[0].size * 0.64f;
                    // With interval_10sec, the units digit stays at 0 but still calls
                    // setLabel_Scroll during x9 seconds, when the tens digit is about to step.
                    if(interval_10sec){
                        if (second % 10 == 9) {
                            leds.setLabel_Scroll(Integer.toString(0), cs.second.data[0].posx+interval_x, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 0, 0, false);
                        } else {
                            leds.setLabel(Integer.toString(0), cs.second.data[0].posx+interval_x, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, on_col, off_col, canvas, disp_size);
                        }
                    } else {
                        // Without interval_10sec, the units digit calls the scroll on every frame,
                        // not just at a rollover.
                        leds.setLabel_Scroll(Integer.toString((second % 10)), cs.second.data[0].posx + interval_x, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 9, 0, false);
                    }

                }
            }else {
                if (i == 0) {
                    leds.setLabel(Integer.toString((second / 10)), cs.second.data[0].posx, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, on_col, off_col, canvas, disp_size);
                } else if (i == 1){
                    float interval_x = cs.second.data[0].size * 0.64f;
                    // Outside SCROLL, interval_10sec forces the units digit to 0; for example,
                    // second 37 is drawn as 30.
                    int sec = (second % 10);
                    if(interval_10sec){
                        sec = 0;
                    }
                    leds.setLabel(Integer.toString(sec), cs.second.data[0].posx + interval_x, cs.second.data[0].posy, cs.second.data[0].size, cs.second.data[0].type, on_col, off_col, canvas, disp_size);
                }
            }
        }

        // 月
        for (int i = 0; i < 2; i++) {
            // The month uses the same pattern as the year: a digit fades while it differs from
            // pre_month, and pre_month updates at 900 ms.
            if (!cs.month.data[0].enable) continue;
            int on_col, off_col;
            if (effect_mode == EFFECT.FADE) {
                int col;
                if (i == 0) {
                    if (month/10 != pre_month/10) col = (cs.month.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    else col = cs.month.data[0].on_color;
                } else {
                    if (month%10 != pre_month%10) {
                        col = (cs.month.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    } else {
                        col = cs.month.data[0].on_color;
                    }
                }
                if (msec >= 900) pre_month = month;      // フェード終了
                on_col = ScreenSaver.getScreenColor(col);
            } else {
                on_col = ScreenSaver.getScreenColor(cs.month.data[0].on_color);
            }
            off_col = ScreenSaver.getScreenColor(cs.month.data[0].off_color);
            if (effect_mode == EFFECT.FADE) {
                int clear_col = (cs.month.data[0].type == Leds.TYPE.NORMAL) ? 0x00000000 : off_col;
                if (i == 0) {
                    leds.setLabel(Integer.toString(month / 10), cs.month.data[0].posx, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, clear_col, clear_col, canvas, disp_size);
                } else {
                    float interval_x = cs.month.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(month % 10), cs.month.data[0].posx + interval_x, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, clear_col, clear_col, canvas, disp_size);
                }
            }
            if (effect_mode == EFFECT.SCROLL) {
                if (i == 0) {
                    String text = Integer.toString(month / 10);
                    if (month / 10 == 0) text = " ";                // 1桁の時は上に出てくる数字を表示しない
                    // The tens digit scrolls in the last second of the month only for September (0
                    // to 1) and December (1 to 0).
                    if (second == 59 && minute == 59 && hour == 23 && day == lastdate && (month % 10 == 9 || month == 12)) {
                        leds.setLabel_Scroll(text, cs.month.data[0].posx, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 1, 0, true);
                    } else {
                        leds.setLabel(text, cs.month.data[0].posx, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                } else {
                    float interval_x = cs.month.data[0].size * 0.64f;
                    // On the last second of December, the units digit calls setLabel_Scroll with 2
                    // and 1, for 12 to 01. On the last second of any other month, the next branch
                    // calls it with 9 and 0.
                    if (second == 59 && minute == 59 && hour == 23 && day == lastdate && month == 12) {
                        leds.setLabel_Scroll(Integer.toString(month % 10), cs.month.data[0].posx + interval_x, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 2, 1, false);
                    } else if (second == 59 && minute == 59 && hour == 23 && day == lastdate) {
                        leds.setLabel_Scroll(Integer.toString(month % 10), cs.month.data[0].posx + interval_x, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 9, 0, false);
                    } else {
                        leds.setLabel(Integer.toString(month % 10), cs.month.data[0].posx + interval_x, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                }
            } else {
                if (i == 0) {
                    String text = Integer.toString(month / 10);
                    if (month / 10 == 0) text = " ";                // 1桁の時は上に出てくる数字を表示しない
                    leds.setLabel(text, cs.month.data[0].posx, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, on_col, off_col, canvas, disp_size);
                } else {
                    float interval_x = cs.month.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(month % 10), cs.month.data[0].posx + interval_x, cs.month.data[0].posy, cs.month.data[0].size, cs.month.data[0].type, on_col, off_col, canvas, disp_size);
                }
            }
        }
        // 時
        boolean format_24h = cs.hour.data[0].form24;
        // In 12-hour format, hours 13 to 23 become 1 to 11, 0 becomes 12, and 12 stays 12; for
        // example, 15 gives 3. The digit checks and pre_hour all use this displayed value.
        int hour_ = hour;
        if (!format_24h && hour > 12) hour_ = hour - 12;
        else if (!format_24h && hour == 0) hour_ = 12;
        for (int i = 0; i < 2; i++) {
            if (!cs.hour.data[0].enable) continue;
            int col;
            int on_col, off_col;
            if (effect_mode == EFFECT.FADE) {
                if (i == 0) {
                    // pre_hour stores hour_, so fades compare displayed digits; 12 to 1 in 12-hour
                    // format fades both digits.
                    if (hour_/10 != pre_hour/10) col = (cs.hour.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    else col = cs.hour.data[0].on_color;
                } else {
                    if (hour_%10 != pre_hour%10) {
                        col = (cs.hour.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    } else {
                        col = cs.hour.data[0].on_color;
                    }
                }
                if (msec >= 900) pre_hour = hour_;      // フェード終了
                on_col = ScreenSaver.getScreenColor(col);
            } else {
                on_col = ScreenSaver.getScreenColor(cs.hour.data[0].on_color);
            }
            off_col = ScreenSaver.getScreenColor(cs.hour.data[0].off_color);
            if (effect_mode == EFFECT.FADE) {
                int clear_col = (cs.hour.data[0].type == Leds.TYPE.NORMAL) ? 0x00000000 : off_col;
                if (i == 0) {
                    leds.setLabel(Integer.toString(hour_ / 10), cs.hour.data[0].posx, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, clear_col, clear_col, canvas, disp_size);
                } else {
                    float interval_x = cs.hour.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(hour_ % 10), cs.hour.data[0].posx + interval_x, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, clear_col, clear_col, canvas, disp_size);
                }
            }
            if (effect_mode == EFFECT.SCROLL) {
                if (i == 0) {
                    String text = Integer.toString(hour_ / 10);
                    if (hour_ / 10 == 0) text = " ";                // 1桁の時は上に出てくる数字を表示しない
                    // The tens digit scrolls at HH:59:59 when the displayed units digit is 9 or
                    // the displayed hour is 23, passing 2 in 24-hour format and 1 in 12-hour
                    // format. For example, in 12-hour format, hour 21 shows as 9 and scrolls.
                    if (second == 59 && minute == 59 && (hour_ % 10 == 9 || hour_ == 23)) {
                        leds.setLabel_Scroll(text, cs.hour.data[0].posx, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size, abs_count, (format_24h) ? 2 : 1, 0, true);
                    } else if (second == 59 && minute == 59 && format_24h == false && hour == 12) {       // 12時から1時に変わる時
                        // In 12-hour format at 12:59:59, the tens digit goes from 1 to blank as 12
                        // becomes 1.
                        leds.setLabel_Scroll(text, cs.hour.data[0].posx, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 1, 0, true);
                    } else {
                        leds.setLabel(text, cs.hour.data[0].posx, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                } else {
                    float interval_x = cs.hour.data[0].size * 0.64f;
                    // hour_ can equal 23 only in 24-hour format; this branch covers the units
                    // digit going from 3 to 0 at midnight.
                    if (second == 59 && minute == 59 && hour_ == 23) {
                        leds.setLabel_Scroll(Integer.toString(hour_ % 10), cs.hour.data[0].posx + interval_x, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 3, 0, false);
                    } else if (second == 59 && minute == 59 && format_24h == false && hour == 12) {       // 12時から1時に変わる時
                        // In 12-hour format at 12:59:59, the units digit scrolls with 2 and 1, for
                        // 12 to 1.
                        leds.setLabel_Scroll(Integer.toString(hour_ % 10), cs.hour.data[0].posx + interval_x, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 2, 1, false);
                    } else if (second == 59 && minute == 59 && format_24h == false && hour == 23) {       // 11時から12時に変わる時
                        // In 12-hour format, only hour 23 (11 PM) reaches this branch; any other
                        // HH:59:59 falls through to the generic scroll below.
                        leds.setLabel_Scroll(Integer.toString(hour_ % 10), cs.hour.data[0].posx + interval_x, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 1, 0, false);
                    } else if (second == 59 && minute == 59) {
                        // The generic units scroll at the last second of each hour not matched
                        // above, passing 9 and 0.
                        leds.setLabel_Scroll(Integer.toString(hour_ % 10), cs.hour.data[0].posx + interval_x, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 9, 0, false);
                    } else {
                        leds.setLabel(Integer.toString(hour_ % 10), cs.hour.data[0].posx + interval_x, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                }
            } else {
                if (i == 0) {
                    String text = Integer.toString(hour_ / 10);
                    if (hour_ / 10 == 0) text = " ";                // 1桁の時は上に出てくる数字を表示しない
                    leds.setLabel(text, cs.hour.data[0].posx, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size);
                } else {
                    float interval_x = cs.hour.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(hour_ % 10), cs.hour.data[0].posx + interval_x, cs.hour.data[0].posy, cs.hour.data[0].size, cs.hour.data[0].type, on_col, off_col, canvas, disp_size);
                }
            }
        }

        // 日
        for (int i = 0; i < 2; i++) {
            // The day uses the same fade pattern as the month, with pre_day updated at 900 ms.
            if (!cs.day.data[0].enable) continue;
            int on_col, off_col;
            if (effect_mode == EFFECT.FADE) {
                int col;
                if (i == 0) {
                    if (day/10 != pre_day/10) col = (cs.day.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    else col = cs.day.data[0].on_color;
                } else {
                    if (day%10 != pre_day%10) {
                        col = (cs.day.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    } else {
                        col = cs.day.data[0].on_color;
                    }
                }
                if (msec >= 900) pre_day = day;      // フェード終了
                on_col = ScreenSaver.getScreenColor(col);
            } else {
                on_col = ScreenSaver.getScreenColor(cs.day.data[0].on_color);
            }
            off_col = ScreenSaver.getScreenColor(cs.day.data[0].off_color);
            if (effect_mode == EFFECT.FADE) {
                int clear_col = (cs.day.data[0].type == Leds.TYPE.NORMAL) ? 0x00000000 : off_col;
                if (i == 0) {
                    leds.setLabel(Integer.toString(day / 10), cs.day.data[0].posx, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, clear_col, clear_col, canvas, disp_size);
                } else {
                    float interval_x = cs.day.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(day % 10), cs.day.data[0].posx + interval_x, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, clear_col, clear_col, canvas, disp_size);
                }
            }
            if (effect_mode == EFFECT.SCROLL) {
                if (i == 0) {
                    String text = Integer.toString(day / 10);
                    if (day / 10 == 0) text = " ";                // 1桁の時は上に出てくる数字を表示しない
                    // The tens digit scrolls at 23:59:59 on the last day of the month or on days
                    // ending in 9. It passes lastdate / 10, which is 3 for a 31-day month and 2
                    // for February.
                    if ((second == 59 && minute == 59 && (hour == 23 && day == lastdate)) || (second == 59 && minute == 59 && hour == 23 && day % 10 == 9)) {
                        leds.setLabel_Scroll(text, cs.day.data[0].posx, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size, abs_count, lastdate / 10, 0, true);
                    } else {
                        leds.setLabel(text, cs.day.data[0].posx, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                } else {
                    float interval_x = cs.day.data[0].size * 0.64f;
                    if (second == 59 && minute == 59 && hour == 23 && day == lastdate && day % 10 == 1) {
                        // On the 31st, the units digit is 1 both before and after the change (31
                        // to 1), so it is drawn without scrolling.
                        leds.setLabel(Integer.toString(day % 10), cs.day.data[0].posx + interval_x, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size);
                    } else if (second == 59 && minute == 59 && hour == 23 && day == lastdate) {
                        // On other last days (28, 29 or 30), the units digit scrolls with lastdate
                        // % 10 and 1; for example, 30 to 1 passes 0 and 1.
                        leds.setLabel_Scroll(Integer.toString(day % 10), cs.day.data[0].posx + interval_x, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size, abs_count, lastdate % 10, 1, false);
                    } else if (second == 59 && minute == 59 && hour == 23) {
                        // On every other day, the units digit scrolls at 23:59:59 with 9 and 0.
                        leds.setLabel_Scroll(Integer.toString(day % 10), cs.day.data[0].posx + interval_x, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 9, 0, false);
                    } else {
                        leds.setLabel(Integer.toString(day % 10), cs.day.data[0].posx + interval_x, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                }
            } else {
                if (i == 0) {
                    String text = Integer.toString(day / 10);
                    if (day / 10 == 0) text = " ";                // 1桁の時は上に出てくる数字を表示しない
                    leds.setLabel(text, cs.day.data[0].posx, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size);
                } else {
                    float interval_x = cs.day.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(day % 10), cs.day.data[0].posx + interval_x, cs.day.data[0].posy, cs.day.data[0].size, cs.day.data[0].type, on_col, off_col, canvas, disp_size);
                }
            }
        }

        // 午前/午後
        for (int i = 0; i < 10; i++) {
            // There are ten AM/PM slots, with the same enable and selecting rules as the labels;
            // setAmPm receives the 24-hour value.
            if (!cs.ampm.data[i].enable) continue;
            if (cs.ampm.data[i].selecting && blink) continue;
            int on_col, off_col;
            off_col = ScreenSaver.getScreenColor(cs.ampm.data[i].off_color);
            on_col = ScreenSaver.getScreenColor(cs.ampm.data[i].on_color);
            if (effect_mode == EFFECT.FADE) {
                // Hours 12 to 23 count as PM; when that differs from pre_is_pm, the mark is
                // cleared in off_col and then drawn with the fading colour.
                boolean is_pm = (hour > 11) ? true : false;
                if (pre_is_pm != is_pm) {
                    int col = cs.ampm.data[i].on_color & 0xFFFFFF;
                    col = col | grad_color[abs_count];
                    on_col = ScreenSaver.getScreenColor(col);
                    leds.setAmPm(hour, cs.ampm.data[i].posx, cs.ampm.data[i].posy, cs.ampm.data[i].size, cs.ampm.data[i].type, off_col, off_col, canvas, disp_size);
                } else on_col = ScreenSaver.getScreenColor(cs.ampm.data[i].on_color);
                // abs_count 9 means msec of at least 900, so this is the same finishing window as
                // the other fades.
                if(abs_count == 9) pre_is_pm = is_pm;
            }
            leds.setAmPm(hour, cs.ampm.data[i].posx, cs.ampm.data[i].posy, cs.ampm.data[i].size, cs.ampm.data[i].type, on_col, off_col, canvas, disp_size);
        }
        // 分
        for (int i = 0; i < 2; i++) {
            // The minute uses the same fade pattern as the hour and day, with pre_minute updated
            // at 900 ms.
            if (!cs.minute.data[0].enable) continue;
            int on_col, off_col;
            if (effect_mode == EFFECT.FADE) {
                int col;
                if (i == 0) {
                    if (minute/10 != pre_minute/10) col = (cs.minute.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    else col = cs.minute.data[0].on_color;
                } else {
                    if (minute%10 != pre_minute%10) {
                        col = (cs.minute.data[0].on_color & 0xFFFFFF) | grad_color[abs_count];
                    } else {
                        col = cs.minute.data[0].on_color;
                    }
                }
                if (msec >= 900) pre_minute = minute;      // フェード終了
                on_col = ScreenSaver.getScreenColor(col);
            } else {
                on_col = ScreenSaver.getScreenColor(cs.minute.data[0].on_color);
            }
            off_col = ScreenSaver.getScreenColor(cs.minute.data[0].off_color);
            if (effect_mode == EFFECT.FADE) {
                int clear_col = (cs.minute.data[0].type == Leds.TYPE.NORMAL) ? 0x00000000 : off_col;
                if (i == 0) {
                    leds.setLabel(Integer.toString(minute / 10), cs.minute.data[0].posx, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, clear_col, clear_col, canvas, disp_size);
                } else {
                    float interval_x = cs.minute.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(minute % 10), cs.minute.data[0].posx + interval_x, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, clear_col, clear_col, canvas, disp_size);
                }
            }
            if (effect_mode == EFFECT.SCROLL) {
                if (i == 0) {
                    // In SCROLL, the tens digit scrolls during second 59 of minutes ending in 9,
                    // passing 5 and 0, while the units digit scrolls during second 59 of every
                    // minute.
                    if (second == 59 && minute % 10 == 9) {
                        leds.setLabel_Scroll(Integer.toString(minute / 10), cs.minute.data[0].posx, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 5, 0, false);
                    } else {
                        leds.setLabel(Integer.toString(minute / 10), cs.minute.data[0].posx, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                } else {
                    float interval_x = cs.minute.data[0].size * 0.64f;
                    if (second == 59) {
                        leds.setLabel_Scroll(Integer.toString(minute % 10), cs.minute.data[0].posx + interval_x, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, on_col, off_col, canvas, disp_size, abs_count, 9, 0, false);
                    } else {
                        leds.setLabel(Integer.toString(minute % 10), cs.minute.data[0].posx + interval_x, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, on_col, off_col, canvas, disp_size);
                    }
                }
            } else {
                if (i == 0) {
                    leds.setLabel(Integer.toString(minute / 10), cs.minute.data[0].posx, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, on_col, off_col, canvas, disp_size);
                } else {
                    float interval_x = cs.minute.data[0].size * 0.64f;
                    leds.setLabel(Integer.toString(minute % 10), cs.minute.data[0].posx + interval_x, cs.minute.data[0].posy, cs.minute.data[0].size, cs.minute.data[0].type, on_col, off_col, canvas, disp_size);
                }
            }
        }
        // バッテリー
        {
            // fade_color stays 0 unless entry 0 is enabled, and entry 1 receives whatever entry 0
            // left in it.
            int fade_color = 0;
            if (cs.batt_level.data[0].enable) {
                // The local names are swapped here, and the call passes them swapped back, so both
                // battery entries give setBatteryLevel the screen on colour first and the off
                // colour second.
                int on_col = ScreenSaver.getScreenColor(cs.batt_level.data[0].off_color);
                int off_col = ScreenSaver.getScreenColor(cs.batt_level.data[0].on_color);
                // In FADE, fade_color keeps the on colour's RGB and pulses through grad_color_sec
                // each second; otherwise it is this entry's on_col as set above.
                if (effect_mode == EFFECT.FADE) {
                    int col;
                    col = cs.batt_level.data[0].on_color & 0xFFFFFF;
                    col = col | grad_color_sec[abs_count];
                    fade_color = ScreenSaver.getScreenColor(col);
                } else {
                    fade_color = on_col;
                }
                // setBatteryLevel receives the effect as its enum ordinal, together with msec and
                // the battery state set through setBattStatus.
                leds.setBatteryLevel(cs.batt_level.data[0].round_rect, batt_level, batt_charging, cs.batt_level.data[0], canvas, disp_size, off_col, on_col, msec, fade_color, effect_mode.ordinal());
            }
            // Entry 1 never computes its own fade colour and reuses the one from entry 0, which is
            // 0 when entry 0 is disabled.
            if (cs.batt_level.data[1].enable) {
                int on_col = ScreenSaver.getScreenColor(cs.batt_level.data[1].on_color);
                int off_col = ScreenSaver.getScreenColor(cs.batt_level.data[1].off_color);
                leds.setBatteryLevel(cs.batt_level.data[1].round_rect, batt_level, batt_charging, cs.batt_level.data[1], canvas, disp_size, on_col, off_col, msec, fade_color, effect_mode.ordinal());
            }
        }
        // blink_on flips on every frame, and the next frame takes it as blink. charging_count cycles
        // through 0, 1, 2, 3, 0 on successive frames.
        blink_on = !blink_on;
        // charging_count runs 0, 1, 2, 3 and then resets to 0 once the increment passes 3.
        charging_count++;
        if (charging_count > 3) charging_count = 0;
        // ScreenSaver receives the time only outside edit mode, and drive runs only in landscape.
        if (!edit_mode) {
            ScreenSaver.setTime(minute, second);
            if (portrait == false) {
                ScreenSaver.drive();
            }
        }
    }

    /**
     * Clears ScreenSaver's state; the time and fade values here are left as they are.
     */
    static void reset() {
        ScreenSaver.reset();
    }

    /**
     * The border is disp_size.x wide and disp_size.x * ratio tall; for a 1080x1920 screen in edit
     * mode, that gives 1080 by 607.5. The background colour is forced opaque by OR-ing in full
     * alpha.
     */
    void set_border(Canvas canvas, Point disp_size, float ratio) {
        ClockSetting cs = DataBase.clock_edit;
        RectF rc = new RectF(0, 0, disp_size.x, disp_size.x * ratio);
        int col = cs.common.data.background_color | 0xFF000000;
        paint.setColor(col);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rc, 10, 10, paint);   // 背景
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        canvas.drawRoundRect(rc, 10, 10, paint);   // 枠線
        // The style returns to FILL so that later drawing with the shared paint fills shapes
        // instead of outlining them.
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Each call rotates the text one more character to the left. For example, with "ABC" the first
     * call returns "ABC", then "BCA", then "CAB", and the count wraps back to 0. The count lives
     * in scroll_count[index], one per label. An empty text comes back as it is.
     */
    String scrolledTextToLeft(String text, int index) {
        // The counter for this label both chooses the rotation and records the next one.
        String str_ret;
        char[] cs = text.toCharArray();
        // スクロール開始チェック
        // An offset past a text that was shortened or emptied starts the scroll again.
        if (scroll_count[index] == 0 || scroll_count[index] >= cs.length) {
            scroll_count[index] = 1;
            // A text that begins with a surrogate pair starts its rotation after the whole pair.
            if (cs.length > 0 && isSurrogate(cs[0])) scroll_count[index]++;
            return text;
        }
        // With "ABC" and offset 1, the tail from index 1 ("BC") is joined to the head before it
        // ("A"), giving "BCA".
        str_ret = (String.copyValueOf(cs, scroll_count[index], cs.length - scroll_count[index])).concat(String.copyValueOf(cs, 0, scroll_count[index]));
        // サロゲートペア文字の場合は2回移動する
        if (isSurrogate(cs[scroll_count[index]])) scroll_count[index]++;
        // If the character at the offset is half of a surrogate pair, the offset is moved one
        // extra step first so that the pair is not split. The modulo then wraps to 0; for example,
        // "ABC" at offset 2 returns "CAB" and sets 0, and the next call returns the text
        // unrotated.
        scroll_count[index] = (++scroll_count[index]) % cs.length;
        return str_ret;
    }

    /**
     * Each call rotates the text one character to the right, taking characters from the end. For
     * example, with "ABC" the calls return "ABC", "CAB", then "BCA". An empty text comes back as
     * it is.
     */
    String scrolledTextToRight(String text, int index) {
        // The counter is the number of characters moved from the end to the front.
        String str_ret;
        char[] cs = text.toCharArray();
        boolean flg_redo = false;
        // スクロール開始チェック
        // An offset past a text that was shortened or emptied starts the scroll again.
        if (scroll_count[index] == 0 || scroll_count[index] >= cs.length) {
            scroll_count[index] = 1;
            return text;
        }
        do {
            // With "ABC" and count 1, the last character "C" is joined to "AB", giving "CAB".
            str_ret = String.copyValueOf(cs, cs.length - scroll_count[index], scroll_count[index]).concat(String.copyValueOf(cs, 0, cs.length - scroll_count[index]));
            scroll_count[index] = (++scroll_count[index]) % cs.length;
            // If the result starts with half of a surrogate pair, the loop runs once more with the
            // next count, so a pair is not shown split; flg_redo lets it repeat only once.
            if (flg_redo == false && isSurrogate(str_ret.charAt(0))) {
                // サロゲートペア文字の場合はもう一度移動する
                flg_redo = true;
            } else {
                flg_redo = false;
            }
        } while (flg_redo);
        return str_ret;
    }

    /**
     * サロゲートペア判定
     *
     * @param ch 対象文字
     */
    public static boolean isSurrogate(char ch) {
        // This is true for either half of a surrogate pair, so both scroll helpers can check any
        // position.
        return Character.isHighSurrogate(ch) || Character.isLowSurrogate(ch);
    }

    /**
     * The directions moveParts accepts; UP and DOWN change posy, and LEFT and RIGHT change posx.
     */
    enum DIRECTION {UP, DOWN, LEFT, RIGHT}

    /**
     * Only clock_edit changes. Shrinking negates step, and a change that would leave the size
     * below 0.01 is undone. For example, size 0.05 shrunk by 0.05 gives 0.0, so it returns to
     * 0.05. Any part not listed is ignored.
     */
    public static void modifySize(Leds.PARTS parts, int index, boolean scaleup, float step) {
        ClockSetting cs = DataBase.clock_edit;
        if (scaleup == false) step *= -1;
        switch (parts) {
            case YEAR:
                cs.year.data[index].size += step;
                if (cs.year.data[index].size < 0.01f) cs.year.data[index].size -= step;
                break;
            case MONTH:
                cs.month.data[index].size += step;
                if (cs.month.data[index].size < 0.01f) cs.month.data[index].size -= step;
                break;
            case DAY:
                cs.day.data[index].size += step;
                if (cs.day.data[index].size < 0.01f) cs.day.data[index].size -= step;
                break;
            case WEEK:
                cs.week.data[index].size += step;
                if (cs.week.data[index].size < 0.01f) cs.week.data[index].size -= step;
                break;
            case HOUR:
                cs.hour.data[index].size += step;
                if (cs.hour.data[index].size < 0.01f) cs.hour.data[index].size -= step;
                break;
            case AMPM:
                cs.ampm.data[index].size += step;
                if (cs.ampm.data[index].size < 0.01f) cs.ampm.data[index].size -= step;
                break;
            case MINUTE:
                cs.minute.data[index].size += step;
                if (cs.minute.data[index].size < 0.01f) cs.minute.data[index].size -= step;
                break;
            case SECOND:
                cs.second.data[index].size += step;
                if (cs.second.data[index].size < 0.01f) cs.second.data[index].size -= step;
                break;
            case DOT:
                cs.dot.data[index].size += step;
                if (cs.dot.data[index].size < 0.01f) cs.dot.data[index].size -= step;
                break;
            case LABEL:
                cs.label.data[index].size += step;
                if (cs.label.data[index].size < 0.01f) cs.label.data[index].size -= step;
                break;
            case BATT_LEVEL:
                cs.batt_level.data[index].size += step;
                if (cs.batt_level.data[index].size < 0.01f) cs.batt_level.data[index].size -= step;
                break;
            default:
                break;
        }
    }

    /**
     * UP lowers posy and DOWN raises it, following canvas coordinates where y grows downward; for
     * example, LEFT with a step of 0.01 subtracts 0.01 from posx. Positions are not clamped.
     */
    public static void moveParts(Leds.PARTS parts, int index, DIRECTION direction, float step) {
        ClockSetting cs = DataBase.clock_edit;
        float plusX = 0.0f;
        float plusY = 0.0f;
        switch (direction) {
            case UP:
                plusY -= step;
                break;
            case DOWN:
                plusY += step;
                break;
            case LEFT:
                plusX -= step;
                break;
            case RIGHT:
                plusX += step;
                break;
            default:
                break;
        }
        // Each part changes only the entry at index, and any part not listed is left unchanged.
        switch (parts) {
            case YEAR:
                cs.year.data[index].posx += plusX;
                cs.year.data[index].posy += plusY;
                break;
            case MONTH:
                cs.month.data[index].posx += plusX;
                cs.month.data[index].posy += plusY;
                break;
            case DAY:
                cs.day.data[index].posx += plusX;
                cs.day.data[index].posy += plusY;
                break;
            case WEEK:
                cs.week.data[index].posx += plusX;
                cs.week.data[index].posy += plusY;
                break;
            case HOUR:
                cs.hour.data[index].posx += plusX;
                cs.hour.data[index].posy += plusY;
                break;
            case AMPM:
                cs.ampm.data[index].posx += plusX;
                cs.ampm.data[index].posy += plusY;
                break;
            case MINUTE:
                cs.minute.data[index].posx += plusX;
                cs.minute.data[index].posy += plusY;
                break;
            case SECOND:
                cs.second.data[index].posx += plusX;
                cs.second.data[index].posy += plusY;
                break;
            case DOT:
                cs.dot.data[index].posx += plusX;
                cs.dot.data[index].posy += plusY;
                break;
            case LABEL:
                cs.label.data[index].posx += plusX;
                cs.label.data[index].posy += plusY;
                break;
            case BATT_LEVEL:
                cs.batt_level.data[index].posx += plusX;
                cs.batt_level.data[index].posy += plusY;
                break;
            default:
                break;
        }
    }

    /**
     * Holds the current edit target; the defaults INVALID and -1 mean that no element is chosen.
     */
    static class Select {
        Leds.PARTS item = Leds.PARTS.INVALID;
        int index = -1;
    }
}
