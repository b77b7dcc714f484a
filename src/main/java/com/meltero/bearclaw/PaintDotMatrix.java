package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws one 5x7 dot-matrix character with PaintDot's dots, lit ones in on_color and unlit ones in
 * off_color, centred on x, y in the same cell as Paint7Seg's digit.
 */
public class PaintDotMatrix
{
    // Glyph of each character in CHARS: seven rows from the top, two hex digits a row, with bit 4
    // of a row the left column. Lower case is drawn as upper case and any other character blank.
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ %-+/*=_()<>'?.:!,";
    /**
     * Each entry packs 7 rows of 8 bits, top row highest. For example, '1' starts with 0x04, which
     * is the middle column alone. GLYPH must keep CHARS's order and length of 54.
     */
    private static final long[] GLYPH = {
            // 0-9
            0x0E11131519110EL, 0x040C040404040EL, 0x0E11010204081FL, 0x1F02040201110EL, 0x02060A121F0202L,
            0x1F101E0101110EL, 0x0608101E11110EL, 0x1F010204080808L, 0x0E11110E11110EL, 0x0E11110F01020CL,
            // A-Z
            0x0E11111F111111L, 0x1E11111E11111EL, 0x0E11101010110EL, 0x1C12111111121CL, 0x1F10101E10101FL,
            0x1F10101E101010L, 0x0E11101711110FL, 0x1111111F111111L, 0x0E04040404040EL, 0x0702020202120CL,
            0x11121418141211L, 0x1010101010101FL, 0x111B1515111111L, 0x11111915131111L, 0x0E11111111110EL,
            0x1E11111E101010L, 0x0E11111115120DL, 0x1E11111E141211L, 0x0F10100E01011EL, 0x1F040404040404L,
            0x1111111111110EL, 0x11111111110A04L, 0x1111111515150AL, 0x11110A040A1111L, 0x11110A04040404L,
            0x1F01020408101FL,
            // space % - + / * = _ ( ) < > ' ? . : ! ,
            0L,                0x18190204081303L, 0x0000001F000000L, 0x0004041F040400L, 0x00010204081000L,
            0x0004150E150400L, 0x00001F001F0000L, 0x0000000000001FL, 0x02040808080402L, 0x08040202020408L,
            0x02040810080402L, 0x08040201020408L, 0x04040800000000L, 0x0E110102040004L, 0x00000000000C0CL,
            0x000C0C000C0C00L, 0x04040404040004L, 0x000000000C0408L,
    };

    // Blank rows between the current and the next glyph of a roll. With 7 glyph rows the roll
    // moves one row a tenth of a second and the next glyph is in place at tenth 9.
    private static final int ROLL_GAP = 2;

    Paint paint;
    PaintDot dot;

    public PaintDotMatrix(Paint paint){
        this.paint=paint;
        dot=new PaintDot(paint);
    }

    public void SetChar(char ch, int on_color, int off_color, float x, float y, float len, PaintDot.ROUND_TYPE round_type, Canvas canvas)
    {
        draw(glyph(ch), 0L, 0, on_color, off_color, x, y, len, round_type, canvas);
    }

    /**
     * Rolls ch up to the value after it. tenth is the tenth of the second (0-9); the next
     * value is back_count when ch equals last_value, else ch plus 1, and with scroll_reset a 0
     * is blank. A ch of 0-6 is a weekday number (Sunday 0) and rolls letter index of its name to
     * the same letter of the next day's; a character that is not a digit or a blank stands still.
     */
    public void SetChar_Scroll_Number(char ch, int on_color, int off_color, float x, float y, float len, PaintDot.ROUND_TYPE round_type, Canvas canvas,
                                      int tenth, int last_value, int back_count, int index, boolean scroll_reset)
    {
        char cur = ch, next = ch;
        // Clamping keeps s below 16, so row s-9 never passes glyph b's last row.
        int roll = Math.max(0, Math.min(9, tenth));
        // This compares the char code itself, so weekdays come in as chars 0 to 6, below every
        // printable character.
        if(ch < Painter.WEEK_LIST.length){
            int nv = (ch == last_value) ? back_count : ch + 1;
            cur = letter(Painter.WEEK_LIST[ch], index);
            // The modulo wraps the day after the last name round to index 0.
            next = letter(Painter.WEEK_LIST[nv % Painter.WEEK_LIST.length], index);
        }else if(ch == ' ' || (ch >= '0' && ch <= '9')){
            // A blank counts as 0, as Painter blanks a leading 0.
            int v = (ch == ' ') ? 0 : ch - '0';
            int nv = (v == last_value) ? back_count : v + 1;
            cur = (scroll_reset && v == 0) ? ' ' : ch;
            // nv % 10 turns 10 into '0'. The blank test looks at nv itself, so only an nv of
            // exactly 0 becomes blank.
            next = (scroll_reset && nv == 0) ? ' ' : (char)('0' + nv % 10);
        }else{
            // With roll 0 only glyph a is read, so the character stands still.
            roll = 0;
        }
        draw(glyph(cur), glyph(next), roll, on_color, off_color, x, y, len, round_type, canvas);
    }

    private static char letter(String name, int index){
        // Outside a name's length the letter is blank, so a shorter name rolls to or from a blank.
        return (index >= 0 && index < name.length()) ? name.charAt(index) : ' ';
    }

    private static long glyph(char ch){
        int i = CHARS.indexOf(Character.toUpperCase(ch));
        return (i < 0) ? 0L : GLYPH[i];
    }

    /**
     * Draws each of the 5x7 dots once. Dot row r shows row r+roll of glyph a, then ROLL_GAP blank
     * rows, then glyph b, so rows rolled off the top are not drawn.
     */
    private void draw(long a, long b, int roll, int on_color, int off_color, float x, float y, float len, PaintDot.ROUND_TYPE round_type, Canvas canvas)
    {
        // Paint7Seg's digit spans 2*per+gap either side of x and 3.5*per+2*gap either side of y
        // (2.2 and 3.9 len); the outer dots touch those edges.
        float gap = len / 5.0f;
        float per = (len < 1.0f) ? 1.0f : len;
        float w = per * 2.0f + gap;
        float h = per * 3.5f + gap * 2.0f;
        float d = per * 0.75f;              // ドットの大きさ
        // For len 2: w 4.4, h 7.8, d 1.5, px 1.825, py 2.35. The centres from -w+d/2 to +w-d/2 put
        // the outer dots against the edges.
        float px = (w * 2.0f - d) / 4.0f;   // 列の間隔
        float py = (h * 2.0f - d) / 6.0f;   // 行の間隔

        paint.setStyle(Paint.Style.FILL);
        for(int r=0; r<7; r++){
            int s = r + roll;
            long g = (s < 7) ? a : b;
            // Once s reaches 7, row is s-9, so s of 7 and 8 give the two negative, blank gap rows.
            int row = (s < 7) ? s : s - 7 - ROLL_GAP;
            // The mask keeps five columns; bits 5 to 7 of a row are never shown.
            int bits = (row < 0) ? 0 : (int)(g >> (8 * (6 - row))) & 0x1F;
            for(int c=0; c<5; c++){
                int col = ((bits >> (4 - c)) & 1) != 0 ? on_color : off_color;
                // All 35 dots are drawn, so unlit ones are painted in off_color.
                dot.SetDot(col, x - w + d / 2 + px * c, y - h + d / 2 + py * r, d, round_type, canvas);
            }
        }
    }
}
