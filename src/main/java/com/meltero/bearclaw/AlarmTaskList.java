/*
 * Shows ten alarm slots, each a row with an on/off toggle and a time button, and keeps them in
 * step with DataBase.alarm.param.data. Every onResume reloads toggle states and button texts, so
 * edits made in AlarmEdit show up on return. Unpaid users keep only slot 0: the other slots are
 * disabled, grayed, hidden, and any stored enable flag is cleared and saved. A toggle click writes
 * the checked state to the shared data, saves it, and then schedules or cancels that slot's alarm
 * through Alarm. An edit click stores the slot index with AlarmEdit.setTask_id before starting
 * AlarmEdit.
 */
package com.meltero.bearclaw;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AlarmTaskList extends FragmentActivity {

	// background
	LinearLayout ll;

	//ad
	AdView adView;

	// notification
	static Notification.Builder builder;
	static Notification notification;
	static NotificationManager manager;
	static String notify_active_task;
	static String notify_description;
	static String notify_guide;

	/**
	 * Row layouts indexed by task id; loops start at 1, so row 0 is never hidden.
	 */
	final int [] AlarmIds = {
			R.id.alarm0,
			R.id.alarm1,
			R.id.alarm2,
			R.id.alarm3,
			R.id.alarm4,
			R.id.alarm5,
			R.id.alarm6,
			R.id.alarm7,
			R.id.alarm8,
			R.id.alarm9,
	};


	/**
	 * Toggle ids indexed by task id; slot 0 is also looked up directly as R.id.alarm_on_0.
	 */
	final int [] ToggleIds = {
			R.id.alarm_on_0,
			R.id.alarm_on_1,
			R.id.alarm_on_2,
			R.id.alarm_on_3,
			R.id.alarm_on_4,
			R.id.alarm_on_5,
			R.id.alarm_on_6,
			R.id.alarm_on_7,
			R.id.alarm_on_8,
			R.id.alarm_on_9,
	};

	final int [] BtnIds = {
			R.id.alarm_set_0,
			R.id.alarm_set_1,
			R.id.alarm_set_2,
			R.id.alarm_set_3,
			R.id.alarm_set_4,
			R.id.alarm_set_5,
			R.id.alarm_set_6,
			R.id.alarm_set_7,
			R.id.alarm_set_8,
			R.id.alarm_set_9,

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_task_list_main);
		// For paid users the ad view is hidden and adView stays null, so the null checks in
		// onPause, onResume and onDestroy skip it.
		if(BillingSysUser.isPaid()) {
			((AdView)findViewById(R.id.ad_large)).setVisibility(View.GONE);
		}
		else {
			startAd();
		}
	}

	void startAd() {
		//-------------------
		// ads
		//-------------------
		adView = findViewById(R.id.ad_large);
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		adView.loadAd(adRequest);
	}

	/**
	 * The ad view is destroyed before the activity's own teardown runs.
	 */
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The refresh order is states, then texts, then visibility; each step reads the paid
		// status on its own.
		setToggleBtn();
		setBtn();
		setAlarmVisible();
		if(adView!=null) {
			adView.resume();
		}
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * set toggle button enable/disable
	 */
	void setToggleBtn() {

		boolean isPaid = BillingSysUser.isPaid();

		// Slot 0 is synced whether or not the user has paid.
		ToggleButton tb = findViewById(R.id.alarm_on_0);
		tb.setChecked(DataBase.alarm.param.data[0].enable);

		if(isPaid) {
			for(int i=1; i<AlarmSetting.ALARM_TASK_NUM; i++) {
				ToggleButton toggle = (ToggleButton)findViewById(ToggleIds[i]);
				toggle.setChecked(DataBase.alarm.param.data[i].enable);
			}
		}
		else {
			// 0xFF505050 is an opaque dark gray in ARGB. Only the stored flag is cleared here;
			// setAlarm is not called, so no alarm is scheduled or cancelled from this path.
			for(int i=1; i<AlarmSetting.ALARM_TASK_NUM; i++) {
				ToggleButton toggle = (ToggleButton)findViewById(ToggleIds[i]);
				toggle.setEnabled(false);
				toggle.setTextColor(0xFF505050);

				// The save happens only when a flag was actually set, so a resume with all flags
				// off writes nothing.
				if(DataBase.alarm.param.data[i].enable) {
					DataBase.alarm.param.data[i].enable = false;
					DataBase.alarm.param.saveEnable(i);
				}
			}
		}
	}

	/**
	 * set alarm button
	 */
	void setBtn() {

		boolean isPaid = BillingSysUser.isPaid();

		Button btn = findViewById(R.id.alarm_set_0);
		btn.setText(getAlarmStatusText(0));

		if(isPaid) {
			for(int i=1; i<AlarmSetting.ALARM_TASK_NUM; i++) {
				Button b = (Button)findViewById(BtnIds[i]);
				b.setText(getAlarmStatusText(i));
			}
		}
		else {
			// Locked buttons keep their layout text, because getAlarmStatusText is not called for
			// them.
			for(int i=1; i<AlarmSetting.ALARM_TASK_NUM; i++) {
				Button b = (Button)findViewById(BtnIds[i]);
				b.setEnabled(false);
				b.setTextColor(0xFF505050);
			}
		}
	}

	/**
	 * set alarm tasks visible
	 */
	void setAlarmVisible() {
		// For paid users nothing is done here, so rows keep the visibility given by the layout.
		if(!BillingSysUser.isPaid()) {
			for(int i=1; i<AlarmSetting.ALARM_TASK_NUM; i++) {
				LinearLayout linear = (LinearLayout)findViewById(AlarmIds[i]);
				linear.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * set background color
	 */
	void setBackgroundColor(int color) {
		ll = findViewById(R.id.alarm_task_list_main);
		// Guarded because the view is looked up again on every call.
		if(ll != null) ll.setBackgroundColor(color);
	}

	/**
	 * get alarm status text
	 * @param task_id
	 * @return
	 */
	String getAlarmStatusText(int task_id) {

		// get alarm status
		int H = DataBase.alarm.param.data[task_id].hour;
		int M = DataBase.alarm.param.data[task_id].minute;

		// create alarm text
		String alarm_txt;

		// A value of -1 in either the hour or the minute marks the slot as unset and gives the "--
		// : --" placeholder. Otherwise the minute is zero-padded, so M=5 prints as 05, and the
		// hour goes through ClockSetting.toAmpmFormat with its suffix from getAmpm.
		if((H != -1)
			&& (M != -1)) {

			alarm_txt = String.format("%02d : %02d %s",
					ClockSetting.toAmpmFormat(H),
					M,
					ClockSetting.getAmpm(H));
		}
		else{
			alarm_txt = "-- : --";
		}
		return alarm_txt;
	}

	/*****************************************************************************
	 * onClickAlarmClock
	 ******************************************************************************/
	public void onAlarmEdit0(View 	v){AlarmEdit.setTask_id(0);startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit1(View 	v){AlarmEdit.setTask_id(1);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit2(View 	v){AlarmEdit.setTask_id(2);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit3(View 	v){AlarmEdit.setTask_id(3);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit4(View 	v){AlarmEdit.setTask_id(4);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit5(View 	v){AlarmEdit.setTask_id(5);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit6(View 	v){AlarmEdit.setTask_id(6);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit7(View 	v){AlarmEdit.setTask_id(7);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit8(View 	v){AlarmEdit.setTask_id(8);	startActivity(new Intent(this, AlarmEdit.class));}
	public void onAlarmEdit9(View 	v){AlarmEdit.setTask_id(9);	startActivity(new Intent(this, AlarmEdit.class));}

	/**
	 * set alarm
	 */
	private void setAlarm(Context context, int task_id) {
		// Uses the stored hour and minute when the slot is enabled, and cancels by task id when it
		// is not.
		Alarm alarm = new Alarm();

		// set
		if (DataBase.alarm.param.data[task_id].enable) {
			alarm.setAlarmTime(
					context,
					task_id,
					DataBase.alarm.param.data[task_id].hour,
					DataBase.alarm.param.data[task_id].minute);
		}
		// cancel
		else{
			alarm.cancelAlarm(context, task_id);
		}
	}

	/*****************************************************************************
	 * onClickAlarmEnable_
	 ******************************************************************************/
	public void onAlarmEnable_0(View v) {
		ToggleButton tb_0 = findViewById(R.id.alarm_on_0);
		// The flag must be written before setAlarm, because setAlarm reads data[0].enable to
		// choose between setting and cancelling.
		DataBase.alarm.param.data[0].enable = tb_0.isChecked();
		DataBase.alarm.param.saveEnable(0);
		sendNotification(this);
		setAlarm(v.getContext(), 0);
	}
	public void onAlarmEnable_1(View v) {
		ToggleButton tb_1 = findViewById(R.id.alarm_on_1);
		DataBase.alarm.param.data[1].enable = tb_1.isChecked();
		DataBase.alarm.param.saveEnable(1);
		sendNotification(this);
		setAlarm(v.getContext(), 1);
	}
	public void onAlarmEnable_2(View v) {
		ToggleButton tb_2 = findViewById(R.id.alarm_on_2);
		DataBase.alarm.param.data[2].enable = tb_2.isChecked();
		DataBase.alarm.param.saveEnable(2);
		sendNotification(this);
		setAlarm(v.getContext(), 2);
	}
	public void onAlarmEnable_3(View v) {
		ToggleButton tb_3 = findViewById(R.id.alarm_on_3);
		DataBase.alarm.param.data[3].enable = tb_3.isChecked();
		DataBase.alarm.param.saveEnable(3);
		sendNotification(this);
		setAlarm(v.getContext(), 3);
	}
	public void onAlarmEnable_4(View v) {
		ToggleButton tb_4 = findViewById(R.id.alarm_on_4);
		DataBase.alarm.param.data[4].enable = tb_4.isChecked();
		DataBase.alarm.param.saveEnable(4);
		sendNotification(this);
		setAlarm(v.getContext(), 4);
	}
	public void onAlarmEnable_5(View v) {
		ToggleButton tb_5 = findViewById(R.id.alarm_on_5);
		DataBase.alarm.param.data[5].enable = tb_5.isChecked();
		DataBase.alarm.param.saveEnable(5);
		sendNotification(this);
		setAlarm(v.getContext(), 5);
	}
	public void onAlarmEnable_6(View v) {
		ToggleButton tb_6 = findViewById(R.id.alarm_on_6);
		DataBase.alarm.param.data[6].enable = tb_6.isChecked();
		DataBase.alarm.param.saveEnable(6);
		sendNotification(this);
		setAlarm(v.getContext(), 6);
	}
	public void onAlarmEnable_7(View v) {
		ToggleButton tb_7 = findViewById(R.id.alarm_on_7);
		DataBase.alarm.param.data[7].enable = tb_7.isChecked();
		DataBase.alarm.param.saveEnable(7);
		sendNotification(this);
		setAlarm(v.getContext(), 7);
	}
	public void onAlarmEnable_8(View v) {
		ToggleButton tb_8 = findViewById(R.id.alarm_on_8);
		DataBase.alarm.param.data[8].enable = tb_8.isChecked();
		DataBase.alarm.param.saveEnable(8);
		sendNotification(this);
		setAlarm(v.getContext(), 8);
	}
	public void onAlarmEnable_9(View v) {
		ToggleButton tb_9 = findViewById(R.id.alarm_on_9);
		DataBase.alarm.param.data[9].enable = tb_9.isChecked();
		DataBase.alarm.param.saveEnable(9);
		sendNotification(this);
		setAlarm(v.getContext(), 9);
	}

	/**
	 * Argument order is minute, hour, day. For example, m=30, h=2, d=1 gives 30 + 120 + 1440 =
	 * 1590.
	 */
	static int calcMinutes(int m, int h, int d) {
		return (m + h * 60 + d * (24*60));
	}

	/**
	 * send notification
	 * @param context
	 */
	public static void sendNotification(Context context) {
		// not use
	}
}
