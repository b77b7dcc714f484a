/*
 * Draws one dot of size len centred at (x, y): a square, a rounded square with corner radius 5, or
 * a circle of diameter len, using a Paint shared with the caller.
 */
package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PaintDot
{
    /**
     * MAX, like any value without its own case, is drawn as a plain square by the default branch.
     */
    public static enum ROUND_TYPE
    {
        SQUARE,
        ROUND_SQUARE,
        CIRCLE,
        MAX
    }

    Paint paint;

    public PaintDot(Paint paint){
        this.paint=paint;

    }

    /**
     * The colour stays set on the shared paint afterwards. The fill or stroke style is whatever
     * the paint already carries.
     */
    public void SetDot(int col, float x, float y, float len, ROUND_TYPE round_type, Canvas canvas)
    {
        paint.setColor(col);

        float len_2=len/2;

        RectF rectf=new RectF(x-len_2, y-len_2, x + len_2, y + len_2);

        switch(round_type){
            case SQUARE:
                canvas.drawRect(rectf, paint);
                break;

            case ROUND_SQUARE:
                canvas.drawRoundRect(rectf, 5.f, 5.f, paint);
                break;

            case CIRCLE:
                canvas.drawCircle(x, y, len_2, paint);
                break;

            default:
                canvas.drawRect(rectf, paint);
                break;
        }

    }
}
