/*
 * Turns clock values (year, month, day, weekday, hour, AM/PM, minute, second, colon, free text and
 * battery level) into display strings and draws them on a Canvas through three helpers built once
 * from one shared Paint: PaintLabel for text, PaintDot for the colon and PaintBattGauge for the
 * battery gauge. Each setter takes position and size as fractions of the screen. It scales them to
 * pixels, builds the string with its padding rule, and maps the font TYPE to a label type and a
 * dot shape before handing off to the helper. Nothing but the helpers is kept between calls.
 */
package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Leds {
    PaintRectangle pr;
    /**
     * Row count-1 holds month count (1 to 12), and column MONTH_PARAM ordinal minus one gives
     * ALIGN_LEFT 0, ALIGN_CENTER 1, ALIGN_RIGHT 2 and SHORT 3. Full names are padded to nine
     * characters, the width of SEPTEMBER, so each alignment fills a fixed-width field.
     */
    final String[][] MONTH_TABLE = {
            {"JANUARY  "," JANUARY ","  JANUARY","JAN"},
            {"FEBRUARY ","FEBRUARY "," FEBRUARY","FEB"},
            {"MARCH    ","  MARCH  ","    MARCH","MAR"},
            {"APRIL    ","  APRIL  ","    APRIL","APR"},
            {"MAY      ","   MAY   ","      MAY","MAY"},
            {"JUNE     ","  JUNE   ","     JUNE","JUN"},
            {"JULY     ","  JULY   ","     JULY","JUL"},
            {"AUGUST   "," AUGUST  ","   AUGUST","AUG"},
            {"SEPTEMBER","SEPTEMBER","SEPTEMBER","SEP"},
            {"OCTOBER  "," OCTOBER ","  OCTOBER","OCT"},
            {"NOVEMBER ","NOVEMBER "," NOVEMBER","NOV"},
            {"DECEMBER ","DECEMBER "," DECEMBER","DEC"}
    };
    /**
     * Row count-1 holds the weekday, so count 1 is Sunday and count 7 is Saturday. Column is the
     * WEEK_PARAM ordinal as is, and names are padded to the nine characters of WEDNESDAY.
     */
    final String[][] WEEK_TABLE = {
            {"SUNDAY   "," SUNDAY  ","   SUNDAY","SUN"},
            {"MONDAY   "," MONDAY  ","   MONDAY","MON"},
            {"TUESDAY  "," TUESDAY ","  TUESDAY","TUE"},
            {"WEDNESDAY","WEDNESDAY","WEDNESDAY","WED"},
            {"THURSDAY ","THURSDAY "," THURSDAY","THU"},
            {"FRIDAY   "," FRIDAY  ","   FRIDAY","FRI"},
            {"SATURDAY ","SATURDAY "," SATURDAY","SAT"}
    };
    // 表示パーツの種類
    enum PARTS {
        YEAR,
        MONTH,
        DAY,
        WEEK,
        HOUR,
        AMPM,
        MINUTE,
        SECOND,
        DOT, // コロンの表示
        LABEL,
        BATT_LEVEL,
        MAX_NUM,
        INVALID,
    };
    // 対応フォント形式の指定
    enum TYPE {
        SEG7,
        SEG7_2,
        SEG14,
        NORMAL,
        DOTMATRIX_CIRCLE,
        DOTMATRIX_ROUND_SQUARE,
        DOTMATRIX_SQUARE,
        MAX,
    };
    // 月の表示パターン
    enum MONTH_PARAM {
        NUMBER,
        ALIGN_LEFT,
        ALIGN_CENTER,
        ALIGN_RIGHT,
        SHORT,
        MAX,
    };

    // 曜日の表示パターン
    enum WEEK_PARAM {
        ALIGN_LEFT,
        ALIGN_CENTER,
        ALIGN_RIGHT,
        SHORT,
        MAX,
    };

    enum BATT_PARAM {
        NUMBER,
        GAUGE,
        MAX,
    };

    enum EDIT_SELECT {
        SEG7,
        SEG7_2,
        SEG14,
        DOTMATRIX_CIRCLE,
        DOTMATRIX_ROUND_SQUARE,
        DOTMATRIX_SQUARE,
    };

    PaintLabel pl;
    PaintDot pd;
    PaintBattGauge pbg;

    /**
     * Chooses the dot shape for the colon and the dot-matrix segments. The segment types, and
     * NORMAL and MAX through the default branch, all get ROUND_SQUARE.
     */
    PaintDot.ROUND_TYPE convertType2Rtype(final TYPE type){
        switch(type){
        default:
        case SEG7:
        case SEG7_2:
        case SEG14:
            return PaintDot.ROUND_TYPE.ROUND_SQUARE;
        case DOTMATRIX_CIRCLE:
            return PaintDot.ROUND_TYPE.CIRCLE;
        case DOTMATRIX_ROUND_SQUARE:
            return PaintDot.ROUND_TYPE.ROUND_SQUARE;
        case DOTMATRIX_SQUARE:
            return PaintDot.ROUND_TYPE.SQUARE;
        }
    }
    /**
     * The three dot-matrix shapes collapse into one DOTMATRIX label type, and the shape travels
     * separately from convertType2Rtype. MAX falls to NORMAL through the default branch.
     */
    PaintLabel.TYPE convertType2Ltype(final TYPE type){
        switch(type){
        case SEG7:
            return PaintLabel.TYPE.SEG7;
        case SEG7_2:
            return PaintLabel.TYPE.SEG7_2;
        case SEG14:
            return PaintLabel.TYPE.SEG14;
        default:
        case NORMAL:
            return PaintLabel.TYPE.NORMAL;
        case DOTMATRIX_CIRCLE:
        case DOTMATRIX_ROUND_SQUARE:
        case DOTMATRIX_SQUARE:
            return PaintLabel.TYPE.DOTMATRIX;
        }
    }

    Leds(Paint paint){
        pl = new PaintLabel(paint);
        pd = new PaintDot(paint);
        pbg = new PaintBattGauge(paint);
    }

    void setColon(boolean sw, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize){
        // パラメータのスケーリング
        color_on = sw == true ? color_on : color_off;
        x *= screenSize.x;
        y *= screenSize.y;
        // screenSize.x/10 is integer division before the multiply: for a width of 1085 and size
        // 0.5, the base is 108 and the dot size is 54 px.
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        pd.SetDot(color_on,x,y,size , convertType2Rtype(type),canvas);
    }

    void setLabel(String string , float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        // String.valueOf turns a null argument into the text "null" instead of passing null on.
        pl.SetLabel(String.valueOf(string),x,y,size, convertType2Ltype(type), convertType2Rtype(type) ,color_on,color_off,canvas);
    }

    /**
     * Same scaling as setLabel; tenth, last_value, back_count and scroll_reset go unchanged to
     * PaintLabel.SetLabel_Scroll, which decides how the scroll uses them.
     */
    void setLabel_Scroll(String string , float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize,
                         int tenth , int last_value , int back_count , boolean scroll_reset){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        pl.SetLabel_Scroll(String.valueOf(string), x, y, size,
                convertType2Ltype(type), convertType2Rtype(type), color_on, color_off, canvas,
                tenth , last_value , back_count , scroll_reset);
    }

    void setYear(int count, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize, boolean sw0, boolean sw2Year){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        // 下2桁だけの表示
        if(sw2Year == true){
            // Keeps only the last two digits: 2024 becomes 24 and 2005 becomes 5.
            count -= count / 100 * 100;
        }
        // Padding applies only in two-digit mode. With year 5, sw0 gives " 5" and otherwise "05";
        // a four-digit year is shown unpadded.
        String str = sw2Year && count < 10 ? (sw0 ? " " + count : "0" + count) : "" + count;
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type) ,color_on,color_off,canvas);
    }

    void setMonth(int count, MONTH_PARAM param, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize , boolean sw0){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        // NUMBER pads like the day: 3 gives " 3" with sw0, otherwise "03". Other params look up
        // the table: count 3 with ALIGN_CENTER (ordinal 2) reads column 1, "  MARCH  ". A count
        // outside 1 to 12, or param MAX, throws ArrayIndexOutOfBoundsException.
        String str = param == MONTH_PARAM.NUMBER ? (count < 10 ? (sw0 ? " " + count : "0" + count) : "" + count) : MONTH_TABLE[count-1][param.ordinal() - 1];
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type) ,color_on,color_off,canvas);
    }

    void setDay(int count, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize , boolean sw0){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        // Single-digit values get a space with sw0 and a zero without it; 10 and above are shown
        // as is.
        String str = count < 10 ? (sw0 ? " " + count : "0" + count) : "" + count;
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type) ,color_on,color_off,canvas);
    }

    void setWeek(int count, WEEK_PARAM param, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        // Example: count 4 with SHORT (ordinal 3) gives "WED". A count outside 1 to 7, or param
        // MAX, indexes past the table and throws.
        String str = WEEK_TABLE[count-1][param.ordinal()];
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type) , color_on,color_off,canvas);
    }

    void setAmPm(int count, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize){
        // Expects a 24-hour value: 0 to 11 show AM, and 12 and above show PM.
        final String str = 11 < count ? "PM" : "AM"; // 12時以降なら'PM'
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type), color_on,color_off,canvas);
    }

    void setHour(int count, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize , boolean sw0){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        // Same padding rule as setDay; the hour is not converted to 12-hour form here.
        final String str = count < 10 ? (sw0 ? " " + count : "0" + count) : "" + count;
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type) , color_on,color_off,canvas);
    }

    void setMinute(int count, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize , boolean sw0){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        final String str = count < 10 ? (sw0 ? " " + count : "0" + count) : "" + count;
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type) ,color_on,color_off,canvas);
    }

    void setSecond(int count, float x, float y, float size ,final TYPE type , int color_on , int color_off ,Canvas canvas, Point screenSize , boolean sw0){
        // パラメータのスケーリング
        x *= screenSize.x;
        y *= screenSize.y;
        size *= (screenSize.x/10); // defaultサイズ10分の1の大きさが基準となる
        final String str = count < 10 ? (sw0 ? " " + count : "0" + count) : "" + count;
        pl.SetLabel(str,x,y,size, convertType2Ltype(type), convertType2Rtype(type) ,color_on,color_off,canvas);
    }

    /**
     * The level is drawn as a three-character field, and float division by 10.f is used for the
     * size here, unlike the integer division in the other setters.
     */
    private void setBatteryLevel_Number(int charge, ClockSetting.BattLevel.Data param, Canvas canvas, Point wh, int colorOn, int colorOff){
        // パラメータのスケーリング
        final float x = param.posx * wh.x;
        final float y = param.posy * wh.y;
        final float size = param.size * (wh.x)/10.f; // defaultサイズ10分の1の大きさが基準となる
        // 000～100の表示
        String str = "";
        if(charge < 10){ // 一桁表示
            // Example: charge 7 gives "  7" when param.zeros is true and "007" when it is false.
            str = param.zeros == true ? "  " + charge : "00" + charge;
        }else if(charge < 100){
            // Example: charge 45 gives " 45" or "045".
            str = param.zeros == true ? " " + charge : "0" + charge;
        }else{
            str = charge + ""; // 100の表示に
        }
        pl.SetLabel(str,x,y,size, convertType2Ltype(param.type), convertType2Rtype(param.type),colorOn,colorOff,canvas);
    }

    private void setBatteryLevel_Gauge(boolean round_rect, int level, boolean sw_blink, ClockSetting.BattLevel.Data param,
                                       Canvas canvas, Point wh, int color_on, int color_off, int msec, int color_blink, int effect){
        // パラメータのスケーリング
        final float x = param.posx * wh.x;
        final float y = param.posy * wh.y;
        // Gauge size is scaled by the full screen width, not by a tenth of it as text is, so gauge
        // size values mean a fraction of the width.
        final float size = param.size * wh.x;
        pbg.setBattGauge(round_rect,level,sw_blink,color_on,color_off,x, y, param.degree, size,canvas,msec,color_blink,effect);
    }

    void setBatteryLevel(boolean round_rect, int level, boolean sw_blink, final ClockSetting.BattLevel.Data param, Canvas canvas, Point wh,
                         int color_on, int color_off, int msec, int color_blink, int effect){
        // Only GAUGE draws the gauge; any other batt_param value, NUMBER or MAX, draws the level
        // as digits.
        if(param.batt_param == BATT_PARAM.GAUGE){
            setBatteryLevel_Gauge(round_rect, level , sw_blink , param ,canvas ,wh ,color_on,color_off, msec, color_blink,effect );
        }else{
            setBatteryLevel_Number(level , param ,canvas ,wh ,color_on,color_off);
        }
    }
}
