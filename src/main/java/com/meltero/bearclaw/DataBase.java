/*
 * Holds the app's setting stores as static singletons: createDataBase builds each store from a
 * Context, and loadAllDataBase must run after it to fill them.
 */
package com.meltero.bearclaw;

import android.content.Context;

public class DataBase {
	public static final ItemDefault item = new ItemDefault();
	
	static public ClockSetting clock;
	static public ClockSetting clock_edit;
	static public AlarmSetting alarm;
	static public NotifySetting notify;
	static public CommonSetting common;
	
	public static void createDataBase( Context context ) {
		alarm  = new AlarmSetting(context);
		notify = new NotifySetting(context);
		common = new CommonSetting(context);
		clock  = new ClockSetting(context);
		clock_edit= new ClockSetting(context);
	}
	
	/**
	 * common loads before clock because the clock id comes from common's saved clock_edit_id;
	 * clock_edit is not loaded here.
	 */
	public static void loadAllDataBase( Context context ) {
		alarm.load();
		notify.load(context);
		common.load();
		clock.load( common.param.data.clock_edit_id );
	}
	
}
