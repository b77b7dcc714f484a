/*
 * Dims the screen colour in timed fades. drive is called once per tick and steps a small state
 * machine, and getScreenColor subtracts the resulting filter value, 0 to 255, from each colour
 * channel. init picks the mode and creates the Component records it needs. The CYCLE modes and
 * WAIT_TAP fade out and in on tick counts, while WAIT_MIN and WAIT_HOUR light the screen from
 * second 47 until second 0 of the time given to setTime. reset returns both components to fully
 * lit.
 */
package com.meltero.bearclaw;

public class ScreenSaver {
	enum SCREEN_SAVER_TYPE {
		OFF,	//	0
		CYCLE1,
		CYCLE2,
		CYCLE3,
		WAIT_MIN,
		WAIT_HOUR,
		WAIT_TAP,
	}
	enum SCREEN_SAVER_STATE {
		KEEP_ON,
		WAIT_00,
		FADE_OUT,
		KEEP_OFF,
		FADE_IN,
	}
	static class Component {
		int keep_time;
		int filter;
		int keep_saving;
		int interval_time;
		SCREEN_SAVER_STATE state;
		/**
		 * keep_time counts drive ticks as time_ms/100, so 15000 gives 150. The fade step is always
		 * 12, so a fade from 0 to 255 takes 22 ticks plus one more to change state.
		 */
		Component(int time_ms,  int interval) {
			keep_time = time_ms/100;
			filter = 0;
			keep_saving = 0;
			interval_time = 12;
			state = SCREEN_SAVER_STATE.KEEP_ON;
		}
	}

	private static SCREEN_SAVER_TYPE screen_saver_type = SCREEN_SAVER_TYPE.OFF;

	static Component sc_cycle;
	private static Component sc_show_sec_0;

	static int minute, second;


	public static void init(SCREEN_SAVER_TYPE type) {

		// OFF and every type without its own case fall through into CYCLE1, so they create both
		// components with a 15000 ms cycle.
		switch (type) {
		case OFF:
		default:
			sc_show_sec_0 = new Component(15000,  12);
		case CYCLE1:
			sc_cycle = new Component(15000,  16);
			break;
		case CYCLE2:
			sc_cycle = new Component(10000,  16);
			break;
		case CYCLE3:
			sc_cycle = new Component(3000,  16);
			break;
		}
		screen_saver_type = type;
	}
	/**
	 * The clock modes use the last values set here on every drive call.
	 */
	public static void setTime(int min, int sec) {
		minute = min;
		second = sec;
	}

	public static void drive() {
		switch (screen_saver_type) {
		case WAIT_TAP:
			ScreenSaver.driveScreenSaver_Cycle(true);
			break;
		case WAIT_MIN:
			ScreenSaver.driveScreenSaver_Clock(minute, second, false);
			break;
		case WAIT_HOUR:
			ScreenSaver.driveScreenSaver_Clock(minute, second, true);
			break;
		default:
			ScreenSaver.driveScreenSaver_Cycle(false);
			break;
		}
	}
	/**
	 * 47秒からフェードインし、00秒でフェードアウトする。
	 * hourがtrueの場合は59分47秒から00分00秒まで表示
	 */
	private static void driveScreenSaver_Clock(int min, int sec, boolean hour) {
		Component c = sc_show_sec_0;
		if (c == null)
			return;
		switch (c.state) {
		case FADE_OUT:
			if (c.filter < 255) {
				c.filter += c.interval_time;
				if (c.filter > 255) c.filter = 255;

			} else {
				c.state = SCREEN_SAVER_STATE.KEEP_OFF;
			}
			break;
		case KEEP_OFF:
			// In hour mode the empty branch keeps the screen dark in every minute but 59, so the
			// fade-in starts at 59:47.
			if (hour && min != 59) {

			} else if (sec >= 47) {
				c.state = SCREEN_SAVER_STATE.FADE_IN;
			}

			break;
		case FADE_IN:
			if (c.filter > 0) {
				c.filter -= c.interval_time;
				if (c.filter < 0 ) c.filter  = 0;

			} else {
				c.filter = 0;
				c.state = SCREEN_SAVER_STATE.WAIT_00;
			}
			break;
		case KEEP_ON:
			c.state = SCREEN_SAVER_STATE.FADE_OUT;
			break;
		case WAIT_00:
			if (hour && min != 0) {

			} else if (sec == 0) {
				c.state = SCREEN_SAVER_STATE.FADE_OUT;
			}

			break;
		}
	}


	/**
	 * Example: 0xFF8040C0 with filter 100 gives R 28, G 0 after clamping and B 92, so 0xFF1C005C.
	 * Alpha is kept, and modes without a component return the input unchanged.
	 */
	public static int getScreenColor(int AARRGGBB) {

		int RRGGBB = AARRGGBB & 0x00FFFFFF;
		int R = (RRGGBB & 0x00FF0000) >> 16;
		int G = (RRGGBB & 0x0000FF00) >> 8;
		int B = RRGGBB & 0x000000FF;
		int AA = AARRGGBB & 0xFF000000;

		Component c;

		switch (screen_saver_type) {
		case CYCLE1:
		case CYCLE2:
		case CYCLE3:
		case WAIT_TAP:
			c = sc_cycle;
			break;

		case WAIT_MIN:
		case WAIT_HOUR:
			c = sc_show_sec_0;
			break;

		default:
			return AARRGGBB;
		}
		if (c == null)
			return AARRGGBB;

		R -= c.filter;
		G -= c.filter;
		B -= c.filter;
		if (R < 0) R = 0;
		if (G < 0) G = 0;
		if (B < 0) B = 0;
		return (AA | (R <<16) | (G <<8) | B);
	}


	/**
	 * 一定周期で表示・消灯を繰り返す
	 */
	private static void driveScreenSaver_Cycle(boolean no_function) {
		Component c = sc_cycle;
		if (c == null)
			return;
		switch (c.state) {
		case FADE_OUT:
			if (c.filter < 255) {
				c.filter += c.interval_time;
				if (c.filter > 255) c.filter = 255;

			} else {
				c.state = SCREEN_SAVER_STATE.KEEP_OFF;
			}
			break;
		case KEEP_OFF:
			// In WAIT_TAP the screen stays dark here; only reset lights it again.
			if (no_function) {
				break;
			}
			if (c.keep_saving < c.keep_time) {
				c.keep_saving ++;
			} else {
				c.state = SCREEN_SAVER_STATE.FADE_IN;
				c.keep_saving = 0;
			}
			break;
		case FADE_IN:
			if (c.filter > 0) {
				c.filter -= c.interval_time;
				if (c.filter < 0 ) c.filter  = 0;

			} else {
				c.filter = 0;
				c.state = SCREEN_SAVER_STATE.KEEP_ON;
			}
			break;
		case KEEP_ON:
			if (c.keep_saving < c.keep_time) {
				c.keep_saving ++;
			} else {
				c.state = SCREEN_SAVER_STATE.FADE_OUT;
				c.keep_saving = 0;
			}
			break;
		}
	}

	public static void reset() {
		Component c = sc_cycle;
		if (c != null) {
			c.filter = 0;
			c.keep_saving = 0;
			c.state = SCREEN_SAVER_STATE.KEEP_ON;
		}
		c = sc_show_sec_0;
		if (c != null) {
			c.filter = 0;
			c.keep_saving = 0;
			c.state = SCREEN_SAVER_STATE.KEEP_ON;
		}
	}
}
