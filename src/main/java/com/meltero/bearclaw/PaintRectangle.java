/*
 * Draws one shape centred at (x, y) with a Paint shared with the caller: a len_x by len_y
 * rectangle, the same rectangle with corner radius 6, or a circle.
 */
package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PaintRectangle
{
    /**
     * MAX, or any value without its own case, is drawn as a plain rectangle.
     */
    public static enum ROUND_TYPE
    {
        SQUARE,
        ROUND_SQUARE,
        CIRCLE,
        MAX
    }

    Paint paint;

    public PaintRectangle(Paint paint){
        this.paint=paint;

    }

    /**
     * For CIRCLE the radius is len_x/2 and len_y is not used. The colour stays set on the shared
     * paint afterwards.
     */
    public void SetRectangle(int col, float x, float y, float len_x, float len_y, ROUND_TYPE round_type, Canvas canvas)
    {
        paint.setColor(col);

        float len_x_2 = len_x/2;
        float len_y_2 = len_y/2;

        RectF rectf=new RectF(x-len_x_2, y-len_y_2, x + len_x_2, y + len_y_2);

        switch(round_type){
            case SQUARE:
                canvas.drawRect(rectf, paint);
                break;

            case ROUND_SQUARE:
                canvas.drawRoundRect(rectf, 6.f, 6.f, paint);
                break;

            case CIRCLE:
                canvas.drawCircle(x, y, len_x_2, paint);
                break;

            default:
                canvas.drawRect(rectf, paint);
                break;
        }

    }
}
