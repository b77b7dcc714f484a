/*
 * Draws a string as a row of character cells in a seven-segment style (two variants), a
 * fourteen-segment style or a dot-matrix style, or as plain bold text. Both entry points pick a
 * cell pitch from the type, shift x so the row is centred, and pass each character to a per-style
 * renderer. All the renderers are built around the one Paint given to the constructor.
 * SetLabel_Scroll takes the same path but passes scrolling state to dot-matrix cells, and it draws
 * strings containing "W:" as three cells from one digit. NORMAL text is drawn straight away with
 * (x, y) as the text origin and is not centred.
 */
package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PaintLabel
{
    /**
     * At most this many characters are drawn. Anything past index 31 is ignored.
     */
    public static final int TEXT_SIZE_MAX = 32;

    /**
     * MAX, or any type without its own branch, draws nothing, because both entry points return
     * early.
     */
    public static enum TYPE
    {
        SEG7,
        SEG7_2,
        SEG14,
        DOTMATRIX,
        NORMAL,
        MAX,
    }

    private Paint PaintText;
    private Paint7Seg Buff7Seg;
    private Paint7Seg2 Buff7Seg2;
    private Paint14Seg Buff14Seg;
    private PaintDotMatrix BuffDotMatrix;

    /**
     * All renderers share p, so colour or size changes made by one carry over to the others and to
     * NORMAL text.
     */
    public PaintLabel(Paint p){
        this.PaintText=p;
        Buff7Seg=new Paint7Seg(p);
        Buff7Seg2=new Paint7Seg2(p);
        Buff14Seg=new Paint14Seg(p);
        BuffDotMatrix=new PaintDotMatrix(p);
    }

    /**
     * Same as SetLabel, but dot-matrix characters are passed scrolling state: tenth,
     * last_value, back_count and scroll_reset.
     */
    public void SetLabel_Scroll(String string, float x, float y, float len, TYPE type_, PaintDot.ROUND_TYPE round_type, int col, int col_back, Canvas canvas, int tenth, int last_value, int back_count, boolean scroll_reset)
    {
        float word_len;

        // 桁幅
        if(type_ == TYPE.SEG7) {
            word_len = 6.f * len;
        }else if(type_ == TYPE.SEG7_2){
            word_len = 6.f * len;
        }else if(type_ == TYPE.SEG14){
            word_len = 6.f * len;
        }else if(type_ == TYPE.DOTMATRIX){
            word_len = 6.4f * len;
        }else if(type_ == TYPE.NORMAL){
            PaintText.setTextSize(10.0f * len);
            PaintText.setColor(col);
            PaintText.setFakeBoldText(true);
            canvas.drawText(string, x, y, PaintText);
            return;
        }else{
            return;
        }

        // スタート位置更新
        x -= word_len * (string.length() % 2 == 0 ? string.length()-1 : string.length()) / 2;

        for(int i=0; i<string.length() && i<TEXT_SIZE_MAX; i++) {
            char moji = string.toCharArray()[i];

            if(type_ == TYPE.SEG7 || type_ == TYPE.SEG7_2) {
                // Digits become 0 to 9 through the char subtraction. Any other character is first
                // set to 0xffff, so after subtracting 0x30 it reaches the renderer as 0xffcf.
                if (moji < '0' || moji > '9') {
                    moji = 0xffff;
                }
                moji -= 0x30;
            }

            if(type_ == TYPE.SEG7) {
                Buff7Seg.SetNumber(moji, col, col_back, x + word_len * i, y, len, canvas);
            }else if(type_ == TYPE.SEG7_2){
                Buff7Seg2.SetNumber(moji, col, col_back, x + word_len * i, y, len, canvas);
            }else if(type_ == TYPE.SEG14){
                Buff14Seg.SetChar(moji, col, col_back, x + word_len * i, y, len, canvas);
            }else if(type_ == TYPE.DOTMATRIX) {
                // The test looks at the whole string, but only the character at index 2 is used,
                // so the string needs at least three characters. For "W:5", three cells are drawn
                // at x, x+word_len and x+2*word_len with digit 5, cell indices 0 to 2, back_count
                // 0 and no reset. The break then ends the loop after its first pass.
                if (string.contains("W:")) {

                    char str_sub = (string.toCharArray())[2];
                    str_sub -= 0x30;

                    BuffDotMatrix.SetChar_Scroll_Number(str_sub, col, col_back, x, y, len, round_type, canvas, tenth, last_value,0,0, false);
                    BuffDotMatrix.SetChar_Scroll_Number(str_sub, col, col_back, x+word_len *1, y, len, round_type, canvas, tenth, last_value,0,1, false);
                    BuffDotMatrix.SetChar_Scroll_Number(str_sub, col, col_back, x+word_len *2, y, len, round_type, canvas, tenth, last_value,0,2, false);
                    break;
                }else {
                    // Gives each dot-matrix cell its own index i, along with back_count and
                    // scroll_reset.
                    BuffDotMatrix.SetChar_Scroll_Number(moji, col, col_back, x + word_len * i, y, len, round_type, canvas, tenth, last_value,back_count,i, scroll_reset);
                }
            }
        }
    }

    /**
     * Same layout as SetLabel_Scroll, but every dot-matrix character is drawn statically through
     * SetChar, and "W:" gets no special case.
     */
    public void SetLabel(String string, float x, float y, float len, TYPE type_, PaintDot.ROUND_TYPE round_type, int col, int col_back, Canvas canvas)
    {
        float word_len;

        // 桁幅
        if(type_ == TYPE.SEG7) {
            word_len = 6.f * len;
        }else if(type_ == TYPE.SEG7_2){
            word_len = 6.f * len;
        }else if(type_ == TYPE.SEG14){
            word_len = 6.f * len;
        }else if(type_ == TYPE.DOTMATRIX){
            word_len = 6.4f * len;
        }else if(type_ == TYPE.NORMAL){
            PaintText.setTextSize(10.0f * len);
            PaintText.setColor(col);
            PaintText.setFakeBoldText(true);
            canvas.drawText(string, x, y, PaintText);
            return;
        }else{
            return;
        }

        // スタート位置更新
        x -= word_len * (string.length() % 2 == 0 ? string.length()-1 : string.length()) / 2;

        for(int i=0; i<string.length() && i<TEXT_SIZE_MAX; i++) {
            char str_sub = string.toCharArray()[i];

            if(type_ == TYPE.SEG7 || type_ == TYPE.SEG7_2) {
                if (str_sub < '0' || str_sub > '9') {
                    str_sub = 0xffff;
                }
                str_sub -= 0x30;
            }

            if(type_ == TYPE.SEG7) {
                Buff7Seg.SetNumber(str_sub, col, col_back, x + word_len * i, y, len, canvas);
            }else if(type_ == TYPE.SEG7_2){
                Buff7Seg2.SetNumber(str_sub, col, col_back, x + word_len * i, y, len, canvas);
            }else if(type_ == TYPE.SEG14){
                Buff14Seg.SetChar(str_sub, col, col_back, x + word_len * i, y, len, canvas);
            }else if(type_ == TYPE.DOTMATRIX) {
                BuffDotMatrix.SetChar(str_sub, col, col_back, x + word_len * i, y, len, round_type, canvas);
            }
        }
    }
}
