/*
 * Fills one polygon per segment for a digit 0-9 in a reused Path with the caller's Paint, using
 * c_on for lit segments and c_off for the rest, so other values draw everything off. From the
 * middle bar at x,y, the segments chain clockwise from the upper-left bar, each placed from the
 * previous one's coordinates. The top, upper-right, lower-right and bottom bars each begin with a
 * quarter-circle arc that rounds an outer corner, and the two left bars are cut back by per1h at
 * their outer ends.
 */
package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Paint7Seg2
{
	Paint paint;
	Path path = new Path();

	Paint7Seg2( Paint ppp ) {
		paint = ppp;
	}

	public void SetNumber(int num, int c_on, int c_off, float x, float y, float len, Canvas canvas)
	{
		// gap between segments uses the unclamped size
		float gap = len / 5.0f;
		// Half the gap sizes the arcs, so with len 5 the gap is 1 and gaph is 0.5.
		float gaph = gap / 2.0f;
		float per = (len < 1.0f) ? 1.0f : len;
		float per1 = per * 5.0f / 3.0f;
		float per1h = per / 2.0f;
		float per3 = per / 3.0f;
		float per7h = per * 7.0f / 2.0f;
		float len3 = per * 3.0f;
		float len4 = per * 4.0f;

		//	a
		paint.setStyle( Paint.Style.FILL );
		if( num==2 || num==3 || num==4 || num==5 || num==6 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		path.rewind();
		path.moveTo( x+per, y-per1h );	// 内側↗
		path.lineTo( x+per1, y );			// 内側←
		path.lineTo( x+per, y+per1h );	// 内側↘
		path.lineTo( x-per, y+per1h );	// 外側↙
		path.lineTo( x-per1, y );			// 外側←
		path.lineTo( x-per, y-per1h );	// 外側↖
		path.close();

		canvas.drawPath(path, paint);

		//	b
		if( num==0 || num==4 || num==5 || num==6 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		path.rewind();
		float bx = x - per*2.0f - gap;
		float by = y - per7h - gap;
		path.moveTo( bx, by+per1h );
		path.lineTo( bx, by+len3 );
		path.lineTo( bx+per3, by+per7h );
		path.lineTo( bx+per, by+len3 );
		path.lineTo( bx+per, by+per );
		path.close();
		
		canvas.drawPath(path, paint);
		
		//	c
		if( num==0 || num==2 || num==3 || num==5 || num==6 || num==7 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		path.rewind();
		float cx = bx + gap;
		float cy = by - gap;
		float cl = cx - gap;
		float cm = cy + per1h;
		path.moveTo( cl, cm-gaph );
		// The three-argument arcTo first adds a line from the current point to the arc start; with
		// len 5 and x,y at 0 the path runs from (-11,-17.5) to (-11,-18), then sweeps to the top
		// point (-9.25,-19.5).
		path.arcTo( new RectF( cl, cy, cx+per1h, cm+gaph ), 180.0f, 90.0f );
		path.lineTo( cx+len4-per1h, cy );
		path.lineTo( cx+len3, cy+per );
		path.lineTo( cx+per, cy+per );
		path.close();
	
		canvas.drawPath(path, paint);
		
		//	d
		if( num==0 || num==1 || num==2 || num==3 || num==4 || num==7 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		path.rewind();
		float dx = cx + len4 + gap;
		float dy = cy + gap;
		float dl = dx - per1h + gaph;
		float dt = dy - gap;
		path.moveTo( dl, dt );
		// Angle 270 is the oval's top and a 90 sweep ends at its right side, rounding the
		// upper-right corner; for len 5 the oval spans x 9 to 11 and y -19.5 to -17.
		path.arcTo( new RectF( dl, dt, dx, dy+per1h-gap ), 270.0f, 90.0f );
		path.lineTo( dx, dy+len3 );
		path.lineTo( dx-per3, dy+per7h );
		path.lineTo( dx-per, dy+len3 );
		path.lineTo( dx-per, dy+per );
		path.close();

		canvas.drawPath(path, paint);
		
		//	e
		if( num==0 || num==1 || num==3 || num==4 || num==5 || num==6 ||	num==7 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		path.rewind();
		float ey = dy + (per7h + gap) * 2.0f;
		float el = dx - gap * 2.0f;
		float eb = ey + gap;
		path.moveTo( el, eb );
		// The negative sweep runs from the bottom (90) back to the right side (0), rounding the
		// lower-right corner while the path continues up the bar.
		path.arcTo( new RectF( el, ey-per1h+gap, dx, eb ), 90.0f, -90.0f );
		path.lineTo( dx, ey-len3 );
		path.lineTo( dx-per3, ey-per7h );
		path.lineTo( dx-per, ey-len3 );
		path.lineTo( dx-per, ey-per );
		path.close();
		
		canvas.drawPath(path, paint);
		
		//	f
		if( num==0 || num==2 || num==3 || num==5 || num==6 || num==8 || num==9 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		path.rewind();
		float fx = dx - gap;
		float gx = fx - len4 - gap;
		float ft = eb - gap * 2.0f;
		// The bottom bar starts per1h in from its right end; arcTo adds a line left to the oval's
		// bottom and curves up its left side, and lineTo(gx, ft) finishes the corner.
		path.moveTo( fx-per1h, eb );
		path.arcTo( new RectF( gx, ft, gx+per1h, eb ), 90.0f, 90.0f );
		path.lineTo( gx, ft );
		path.lineTo( fx-len3, eb-per );
		path.lineTo( fx-per, eb-per );
		path.close();

		canvas.drawPath(path, paint);

		//	g
		if( num==0 || num==2 || num==6 || num==8 ){
			paint.setColor( c_on );
		} else {
			paint.setColor( c_off );
		}
		path.rewind();
		float gy = eb - gap;
		path.moveTo( gx, gy-per1h );
		path.lineTo( gx, gy-len3 );
		path.lineTo( gx+per3, gy-per7h );
		path.lineTo( gx+per, gy-len3 );
		path.lineTo( gx+per, gy-per );
		path.close();

		canvas.drawPath(path, paint);
		return;
	}
}
