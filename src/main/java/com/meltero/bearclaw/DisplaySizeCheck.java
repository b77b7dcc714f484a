package com.meltero.bearclaw;

import android.app.Activity;
import android.graphics.Point;

/**
 * Reports the whole display size, system bars included, because both screens draw full screen.
 */
public class DisplaySizeCheck {

	/**
	 * Returns a new Point on each call, in the current rotation, since Painter keeps the
	 * reference it is given.
	 */
	@SuppressWarnings("deprecation")
	static Point getRealSize(Activity activity) {
		// getRealSize is deprecated from API 31 but still reports the full display for an
		// Activity, on every level from minSdk 26 up.
		Point size = new Point();
		// The Point is filled in place, so a fresh one each call keeps a size already handed out
		// from changing.
		activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		return size;
	}
}
