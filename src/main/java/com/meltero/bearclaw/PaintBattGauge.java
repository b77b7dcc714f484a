/*
 * Draws a ten-segment battery gauge onto a Canvas, with the segments laid out along one of four
 * directions picked by angle (exactly 90, 180, 270, or anything else). setBattGauge is the public
 * entry point: it hands its arguments to drawGauge with the Paint passed to the constructor, then
 * leaves that paint in FILL style. drawGauge places the first segment next to (x, y) and moves one
 * RectF forward with setNextGauge on each step, so a single rectangle is changed in place through
 * the loop. Each segment's colour comes from comparing value with its ten-point band, plus an
 * optional blink on the band that holds value.
 */
package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PaintBattGauge
{
    /**
     * Mutable 2D point that getAxis, adjustRect and rotate create and return.
     */
    private class FloatPoint
    {
        float x;
        float y;
    }

    /**
     * Shared with the caller, so colour, style and stroke width set here stay on it after drawing.
     */
    Paint paint;

    public PaintBattGauge(Paint paint){
        this.paint=paint;
    }

    /**
     * value is read as a level from 0 to 100 in steps of ten. msec sets the blink phase, and
     * effect 1 picks the layered blink instead.
     */
    public void setBattGauge(boolean flg_lcd,
                              int value, boolean blink, int col, int col_frame, float x, float y, float angle, float len, Canvas canvas,
                             int msec, int col_blink, int effect
    ){
        drawGauge(flg_lcd, value, blink, x, y, len, angle, col, col_frame, paint, canvas, msec, col_blink, effect);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawGauge(boolean flg_lcd, int value, boolean blink, float x, float y, float len, float angle, int col, int col_frame, Paint paint, Canvas canvas, int msec, int col_blink, int effect){
        RectF rect=new RectF();
        int col_ptr;

        paint.setStyle(Paint.Style.FILL);

        // Step between segment starts. Each segment is 0.45 len long (from 0.45 to 0.9 len), so a
        // 0.51 len step leaves a 0.06 len gap. For example, with len 100 the segments are 45 px
        // long and sit 6 px apart.
        float range=len*0.51f;

        // Exact float comparison: only 90, 180 and 270 match. Any other angle, 0 included, takes
        // the last branch, where the first segment sits left of the centre and the row runs right.
        if(angle==90) {
            rect.top = y - 0.9f * len;
            rect.left = x - 0.16f * len;
            rect.bottom = y - 0.45f * len;
            rect.right = x + 0.16f * len;
        }else if(angle==180){
            rect.top = y - 0.16f * len;
            rect.left = x + 0.45f * len;
            rect.bottom = y + 0.16f * len;
            rect.right = x + 0.9f * len;
        }else if(angle==270){
            rect.top = y + 0.45f * len;
            rect.left = x - 0.16f * len;
            rect.bottom = y + 0.9f * len;
            rect.right = x + 0.16f * len;
        }else{
            rect.top = y - 0.16f * len;
            rect.left = x - 0.9f * len;
            rect.bottom = y + 0.16f * len;
            rect.right = x - 0.45f * len;
        }

        for(int count=0; count<10; count++) {

            // count 0 stands for the 100 band. A segment is filled with col when value reaches its
            // threshold. For value 35, counts 0 to 6 (thresholds 100 to 40) stay unfilled, and
            // counts 7 to 9 are filled. Count 6 is the blinking one, because 30 <= 35 < 40.
            if (100-count*10 > value) {
                // Only the one segment holding the value's current band can blink, and only while
                // blink is set.
                if(100-(count+1)*10 <= value && blink){
                    // FADE (effect 1) first paints the segment in the frame colour, then redraws it in
                    // the blink colour on top.
                    if (effect == 1) {
                        paint.setColor(col_frame);
                        if(flg_lcd) {
                            canvas.drawRoundRect(rect, 8, 8, paint);
                        }else{
                            canvas.drawRect(rect, paint);
                        }
                        col_ptr = col_blink;
                    }else{
                        // Other effects pick fill or frame colour by msec, so the caller
                        // drives the blink phase through that value.
                        if(msec < 500) {
                            col_ptr = col;
                        }else{
                            col_ptr = col_frame;
                        }
                    }
                }else{
                    col_ptr = col_frame;
                }
            }else{
                col_ptr = col;
            }

            paint.setColor(col_ptr);

            if(flg_lcd) {
                canvas.drawRoundRect(rect, 8, 8, paint);
            }else{
                canvas.drawRect(rect, paint);
            }

            // setNextGauge changes and returns the same rect, so the next segment is drawn one
            // step further along the gauge.
            rect=setNextGauge(rect,range,angle);

        }
    }

    /**
     * Moves rect by offset along the gauge direction: down for 90, left for 180, up for 270 and
     * right otherwise. It mutates the argument and returns the same instance.
     */
    private RectF setNextGauge(RectF rect, float offset, float angle){
        if(angle==90) {
            rect.top += offset;
            rect.bottom += offset;
        }else if(angle==180){
            rect.left -= offset;
            rect.right -= offset;
        }else if(angle==270){
            rect.top -= offset;
            rect.bottom -= offset;
        }else{
            rect.left += offset;
            rect.right += offset;
        }
        return rect;
    }

    /**
     * Outlines the terminal tab, 0.64 len wide, between 1.0 and 1.25 len from the centre on the
     * side where segment 0 is drawn. It leaves the shared paint in STROKE style.
     */
    private void drawPlusPort(float x, float y, float len, float angle, int col, int col_frame, Paint paint, Canvas canvas){
        RectF rect=new RectF();
        paint.setColor(col);
        paint.setStyle(Paint.Style.STROKE);

        if(angle==90) {
            rect.left = x - 0.32f * len;
            rect.right = x + 0.32f * len;

            rect.top = y - 1.25f * len;
            rect.bottom = y - 1.0f * len;
        }else if(angle==180){
            rect.left = x + 1.0f * len;
            rect.right = x + 1.25f * len;

            rect.top = y - 0.32f * len;
            rect.bottom = y + 0.32f * len;
        }else if(angle==270){
            rect.left = x - 0.32f * len;
            rect.right = x + 0.32f * len;

            rect.top = y + 1.0f * len;
            rect.bottom = y + 1.25f * len;
        }else{
            rect.left = x - 1.25f * len;
            rect.right = x - 1.0f * len;

            rect.top = y - 0.32f * len;
            rect.bottom = y + 0.32f * len;
        }

        canvas.drawRect(rect,paint);
    }

    /**
     * Outlines the body: 2 len along the gauge axis and 1.3 len across it, centred on (x, y).
     * Stroke width 5 and STROKE style stay on the shared paint. LCD mode rounds the corners with
     * radius 20.
     */
    private void drawFrame(boolean flg_lcd, float x, float y, float len, float angle, int col, int col_frame, Paint paint, Canvas canvas){
        RectF rect=new RectF();
        paint.setColor(col);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        float x_ofs=0.65f, y_ofs=1.0f;

        if(angle==90 || angle==270) {
            x_ofs = 0.65f;
            y_ofs = 1.0f;
        }else{
            x_ofs = 1.0f;
            y_ofs = 0.65f;
        }

        rect.left = x - x_ofs * len;
        rect.right = x + x_ofs * len;

        rect.top = y - y_ofs * len;
        rect.bottom = y + y_ofs * len;

        if(flg_lcd) {
            canvas.drawRoundRect(rect, 20.0f, 20.0f, paint);
        }else{
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Returns the midpoint of rect, taken as the left or top edge plus half the width or height.
     */
    private FloatPoint getAxis(RectF rect){
        FloatPoint center=new FloatPoint();
        center.x=rect.left+((rect.right-rect.left)/2);
        center.y=rect.top+((rect.bottom-rect.top)/2);
        return center;
    }

    /**
     * Builds a rectangle from two opposite corners given in any order, so that left <= right and
     * top <= bottom. This holds even after rotation has swapped which corner is which.
     */
    private RectF adjustRect(FloatPoint p1, FloatPoint p2){
        RectF rect=new RectF();
        rect.left=p1.x < p2.x ? p1.x : p2.x;
        rect.top=p1.y < p2.y ? p1.y : p2.y;
        rect.right=p1.x > p2.x ? p1.x : p2.x;
        rect.bottom=p1.y > p2.y ? p1.y : p2.y;
        return rect;
    }

    /**
     * Standard 2D rotation of p about c by deg degrees. With the y axis pointing down on screen, a
     * positive deg turns clockwise. For example, p (10,0) about (0,0) by 90 gives about (0,10).
     * When deg is 0, p itself is returned, not a copy.
     */
    private FloatPoint rotate(FloatPoint p, FloatPoint c, float deg) {
        if(deg==0) return p;
        FloatPoint rotated = new FloatPoint();  //回転後の座標
        float rx, ry;
        rx = p.x - c.x;  //中心を原点にするためのひと工夫
        ry = p.y - c.y;
        rotated.x =
                rx * (float) Math.cos(Math.toRadians(deg)) - ry * (float) Math.sin(Math.toRadians(deg));
        rotated.y =
                rx * (float) Math.sin(Math.toRadians(deg)) + ry * (float) Math.cos(Math.toRadians(deg));
        rotated.x += c.x;
        rotated.y += c.y;
        return rotated;
    }

}
