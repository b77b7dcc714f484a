/*
 * Each segment is a closed polygon rebuilt in one reused Path and filled with the caller's Paint,
 * which is left with style FILL and the colour of the last segment drawn. Lit sets are hard-coded
 * per segment, so a num outside 0-9 draws every segment in c_off. The middle bar sits at x,y, and
 * the rest chain clockwise from the upper-left bar, each one offset from the one before.
 */
package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws one seven-segment digit with lit segments in c_on and unlit ones in c_off, around a centre
 * x,y scaled by len.
 */
public class Paint7Seg
{
	Paint paint;
	Path path = new Path();

	Paint7Seg( Paint ppp ) {
		paint = ppp;
	}

	public void SetNumber(int num, int c_on, int c_off, float x, float y, float len, Canvas canvas)
	{
		// gap between segments uses the unclamped size
		float gap = len / 5.0f;
		// per is never below 1 but gap is not, so with len 0.5 the gap is 0.1 while
		// per is 1.
		float per = (len < 1.0f) ? 1.0f : len;
		// All shape sizes scale from per; with len 3, per1 is 5, per1h 1.5, per3 1, per7h 10.5,
		// len3 9 and len4 12, while gap is 0.6.
		float per1 = per * 5.0f / 3.0f;
		float per1h = per / 2.0f;
		float per3 = per / 3.0f;
		float per7h = per * 7.0f / 2.0f;
		float len3 = per * 3.0f;
		float len4 = per * 4.0f;

		//	a
		path.rewind();
		paint.setStyle( Paint.Style.FILL );
		if( num==2 || num==3 || num==4 || num==5 || num==6 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		// The middle bar is a flat hexagon per tall spanning x-per1 to x+per1; with len 3 and x,y
		// at 0 it covers -5 to 5 across.
		path.moveTo( x+per, y-per1h );	// 内側↗
		path.lineTo( x+per1, y );			// 内側←
		path.lineTo( x+per, y+per1h );	// 内側↘
		path.lineTo( x-per, y+per1h );	// 外側↙
		path.lineTo( x-per1, y );			// 外側←
		path.lineTo( x-per, y-per1h );	// 外側↖
		path.close();

		canvas.drawPath(path, paint);

		//	b
    	path.rewind();
		if( num==0 || num==4 || num==5 || num==6 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		// The upper-left bar sits two per plus a gap left of centre and per7h plus a gap above it:
		// (-6.6, -11.1) for len 3, with its point at y -0.6.
		float bx = x - per*2.0f - gap;
		float by = y - per7h - gap;
		path.moveTo( bx, by );
		path.lineTo( bx, by+len3 );
		path.lineTo( bx+per3, by+per7h );
		path.lineTo( bx+per, by+len3 );
		path.lineTo( bx+per, by+per );
		path.close();
		
		canvas.drawPath(path, paint);
		
		//	c
    	path.rewind();
		if( num==0 || num==2 || num==3 || num==5 || num==6 || num==7 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		float cx = bx + gap;
		float cy = by - gap;
		path.moveTo( cx, cy );
		path.lineTo( cx+len4, cy );
		path.lineTo( cx+len3, cy+per );
		path.lineTo( cx+per, cy+per );
		path.close();
		
		canvas.drawPath(path, paint);
		
		//	d
    	path.rewind();
		if( num==0 || num==1 || num==2 || num==3 || num==4 || num==7 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		float dx = cx + len4 + gap;
		float dy = cy + gap;
		path.moveTo( dx, dy );
		path.lineTo( dx, dy+len3 );
		path.lineTo( dx-per3, dy+per7h );
		path.lineTo( dx-per, dy+len3 );
		path.lineTo( dx-per, dy+per );
		path.close();
		
		canvas.drawPath(path, paint);
		
		//	e
		path.rewind();
		if( num==0 || num==1 || num==3 || num==4 || num==5 || num==6 ||	num==7 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		// The lower-right bar mirrors the upper one about the middle: dy moves down by twice
		// (per7h + gap), so -11.1 becomes 11.1 for len 3.
		float ey = dy + (per7h + gap) * 2.0f;
		path.moveTo( dx, ey );
		path.lineTo( dx, ey-len3 );
		path.lineTo( dx-per3, ey-per7h );
		path.lineTo( dx-per, ey-len3 );
		path.lineTo( dx-per, ey-per );
		path.close();
		
		canvas.drawPath(path, paint);
		
		//	f
		path.rewind();
		if( num==0 || num==2 || num==3 || num==5 || num==6 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		float fx = dx - gap;
		float fy = ey + gap;
		path.moveTo( fx, fy );
		path.lineTo( fx-len4, fy );
		path.lineTo( fx-len3, fy-per );
		path.lineTo( fx-per, fy-per );
		path.close();

		canvas.drawPath(path, paint);

		//	g
    	path.rewind();
		if( num==0 || num==2 || num==6 || num==8 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		// Stepping back left by the bar length and a gap puts the lower-left bar at x -6.6 for len
		// 3, in the upper-left bar's column.
		float gx = fx - len4 - gap;
		float gy = fy - gap;
		path.moveTo( gx, gy );
		path.lineTo( gx, gy-len3 );
		path.lineTo( gx+per3, gy-per7h );
		path.lineTo( gx+per, gy-len3 );
		path.lineTo( gx+per, gy-per );
		path.close();

		canvas.drawPath(path, paint);
		return;
	}
}
