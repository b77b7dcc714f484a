/*
 * Paints one half of a screen-saver background in the color that ScreenSaver derives from the
 * stored setting. With the rounded-rect frame it draws black first, then a rounded band a quarter
 * of the screen tall, and re-squares the corners on the joining side. The screen_size and paint
 * statics are shared, so setDeviceStatus and init must run before the first draw.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Background extends View {

	static Point 	screen_size = new Point();
	boolean 		lower 		= false;
	int				color;
	
	static Paint 	paint;
	
	public Background(Context context) {
		super(context);
	}
	
	public Background( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	
	public Background( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}
	
	public void setLower() {
		lower = true;
	}
	
	public static void setDeviceStatus(Point size) {
		screen_size = size;
	}
	
	public static void init() {
		paint = new Paint();
	}
	
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		
		// get
		color = ScreenSaver.getScreenColor(DataBase.clock.common.data.background_color);
		
		if(DataBase.common.param.data.frame == CommonSetting.FRAME.ROUND_RECT) {
			
			canvas.drawColor(Color.BLACK);
			paint.setColor(color);

			// decide corner radius base from the longer side
			int size;
			if (screen_size.x > screen_size.y) {
				size = screen_size.x;
			} else {
				size = screen_size.y;
			}
             
			RectF  rectf = new RectF(0, 0,screen_size.x,screen_size.y/4);
			// The radius is the longer side divided by 15. For example, on a 1080x1920 screen the
			// radius is 128 and the band height is 480.
			canvas.drawRoundRect(rectf, size/15, size/15,paint);
			
			// square off the corners on the side joined to the other half
			if (lower == true) {
				// The lower half squares its top, leaving only its bottom corners rounded; the
				// upper half does the opposite.
				canvas.drawRect(new RectF(0,0,screen_size.x,screen_size.y/8),paint);
			} else {
				canvas.drawRect(new RectF(0,screen_size.y/8,screen_size.x,screen_size.y/4),paint);
			}
		}
		else {
			canvas.drawColor(color);
		}
		
		// Only the lower instance calls ScreenSaver.drive, once per draw.
		if(lower) {
			ScreenSaver.drive();
		}
	}
}
