/*
 * Settings screen for app-wide options. onCreate builds the picker label arrays from string
 * resources and sets the toggles and brightness slider from the shared DataBase.common.param.data
 * object, while onResume relabels the picker buttons from the stored values and shows the
 * screen-saver warning. Each on* handler wired from the layout reads its widget, writes the
 * matching field of that shared object, then calls the matching save method, so memory is updated
 * before it is persisted. Pickers open an OriginalList and use the chosen row's view id as the
 * index into both the label array and the enum values. The clap picker first needs microphone
 * permission, whose result arrives in onRequestPermissionsResult, and the ad view is loaded only
 * for unpaid users and follows the activity lifecycle.
 */
package com.meltero.bearclaw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CommonEdit extends FragmentActivity {
	/**
	 * Picker labels built in onCreate; in each array the position of a label is the value stored
	 * for that setting.
	 */
	String[] items_orientation;
	String[] items_frame;
	String[] items_screen_saver;
	/**
	 * Eight rows: index 0 is off and 1 to 7 are levels, with extra text only on levels 1, 4 and 7;
	 * the chosen index is stored as a plain int.
	 */
	String[] items_screen_saver_clap;
	LinearLayout ll;
	TextView tv_brightness;
	/**
	 * Label prefix ending in a space, so the brightness text is this prefix followed by the slider
	 * value, e.g. a progress of 40 shows the prefix then 40.
	 */
	String BRIGHTNESS_TEXT_BASE;
	/**
	 * Assigned only in startAd, so it stays null for paid users; that is why every lifecycle hook
	 * checks it first.
	 */
	AdView adView;

	/**
	 * Preference keys for the read-status checklist, in the same order as ReadStatus and the
	 * labels in onReadStatus, so index i means the same item in all three.
	 */
	final String[] read_status_keys = {
			"read_status_year",
			"read_status_month_day",
			"read_status_week_day",
			"read_status_time",
			"read_status_battery"
	};

	/**
	 * Only its length is used, to size the array in restoreReadStatus; its five constants pair
	 * with the five keys above.
	 */
	enum ReadStatus{
		READ_STATUS_YEAR,
		READ_STATUS_MONTH_DAY,
		READ_STATUS_WEEK_DAY,
		READ_STATUS_TIME,
		READ_STATUS_BATTERY
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_settings_main);

		BRIGHTNESS_TEXT_BASE = getString(R.string.brightness) + " ";
		items_orientation = new String[3];
		items_orientation[0] = getString(R.string.auto);
		items_orientation[1] = getString(R.string.landscape);
		items_orientation[2] = getString(R.string.portrait);
		items_screen_saver = new String[7];
		items_screen_saver[0] = getString(R.string.screen_saver_off);
		items_screen_saver[1] = getString(R.string.screen_saver_cycle1);
		items_screen_saver[2] = getString(R.string.screen_saver_cycle2);
		items_screen_saver[3] = getString(R.string.screen_saver_cycle3);
		items_screen_saver[4] = getString(R.string.screen_saver_min);
		items_screen_saver[5] = getString(R.string.screen_saver_hour);
		items_screen_saver[6] = getString(R.string.screen_saver_tap);

		items_frame = new String[2];
		items_frame[0] = getString(R.string.screen_saver_off);
		items_frame[1] = getString(R.string.style_round_square);

		items_screen_saver_clap = new String[8];
		items_screen_saver_clap[0] = getString(R.string.screen_saver_off);
		items_screen_saver_clap[1] = "1 " + getString(R.string.STR_SCREEN_SAVER_CLAP_INS);
		items_screen_saver_clap[2] = "2";
		items_screen_saver_clap[3] = "3";
		items_screen_saver_clap[4] = "4 " + getString(R.string.STR_SCREEN_SAVER_CLAP_MID);
		items_screen_saver_clap[5] = "5";
		items_screen_saver_clap[6] = "6";
		items_screen_saver_clap[7] = "7 " + getString(R.string.STR_SCREEN_SAVER_CLAP_SENS);

		//keep screen on
		ToggleButton toggleButton = findViewById(R.id.keep_screen_on);
		// Toggles take their starting state from the shared in-memory settings rather than reading
		// preferences here.
		toggleButton.setChecked(DataBase.common.param.data.keep_screen_on);
		toggleButton = findViewById(R.id.start_by_connected);
		toggleButton.setChecked(DataBase.common.param.data.start_by_connected);
		toggleButton = findViewById(R.id.close_by_disconnected);
		toggleButton.setChecked(DataBase.common.param.data.close_by_disconnected);

		//アラームステータス表示は非表示にする
		toggleButton = findViewById(R.id.display_alarm_status);
		toggleButton.setVisibility(View.GONE);
		TextView tv = findViewById(R.id.display_alarm_status_title);
		tv.setVisibility(View.GONE);
		DataBase.common.param.data.display_alarm_status = false;

		toggleButton = findViewById(R.id.brightness_enable_tb);
		toggleButton.setChecked(DataBase.common.param.data.brightness_enable);

		tv_brightness = findViewById(R.id.brightness_txt);
		int brightness = DataBase.common.param.data.brightness;
		tv_brightness.setText(BRIGHTNESS_TEXT_BASE + brightness);
		SeekBar sb = findViewById(R.id.brightness_seek);
		sb.setProgress(brightness);
		// Every drag step updates the label and the in-memory brightness, but the value is saved
		// once, when the finger lifts in onStopTrackingTouch.
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_brightness.setText(BRIGHTNESS_TEXT_BASE + progress);
				DataBase.common.param.data.brightness = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				DataBase.common.param.saveBrightness();
			}
		});

		// While brightness control is off the slider is disabled and its label dimmed;
		// onBrightnessEnable repeats this when the toggle changes.
		sb.setEnabled(DataBase.common.param.data.brightness_enable);
		TextView tv_brightness = findViewById(R.id.brightness_txt);
		if(DataBase.common.param.data.brightness_enable){
			tv_brightness.setTextColor(Color.WHITE);
		}
		else{
			tv_brightness.setTextColor(0xFF909090);
		}

		// Paid users get the ad view hidden and adView left null; otherwise an ad is requested.
		// The ad margin space is hidden either way.
		if(BillingSysUser.isPaid()) {
			AdView adViewPaid = findViewById(R.id.ad);
			adViewPaid.setVisibility(View.GONE);
		}
		else {
			startAd();
		}
		Space spc_adMargin = findViewById(R.id.ad_margin);
		spc_adMargin.setVisibility(View.GONE);

	}


	/**
	 * Keeps the view in adView so onPause, onResume and onDestroy can forward lifecycle calls to
	 * it.
	 */
	void startAd(){
		adView = findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();

		if(adView != null) {
			adView.pause();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		if(adView != null) {
			adView.resume();
		}

		// Button labels are refreshed on every resume using each stored enum's ordinal as the
		// array index, e.g. orientation ordinal 2 shows items_orientation[2]; the clap level is
		// already an int and its setter also shows or hides the read-status controls.
		setOrientationBtnText(DataBase.common.param.data.orientation.ordinal());
		setScreenSaverBtnText(DataBase.common.param.data.screen_saver.ordinal());
		setScreenSaverClapBtnText(DataBase.common.param.data.screen_saver_clap);

		setRoundRectBtnText(DataBase.common.param.data.frame.ordinal());

		setBackgroundColor(Color.BLACK);

		//impl.warning
		showAlertMessage();
	}


	/**
	 * Runs on each resume until the user taps the dont-show-again button, which sets and saves the
	 * flag; the positive button only closes the dialog.
	 */
	void showAlertMessage(){
		if(DataBase.common.param.data.dont_show_again_screen_saver)
			return;

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.screen_saver_warning_text));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setNegativeButton(getString(R.string.alarm_alart_dont_show_again), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DataBase.common.param.data.dont_show_again_screen_saver = true;
				DataBase.common.param.saveDontShowAgain_ScreenSaver();
			}
		});
		android.app.AlertDialog ad = builder.create();
		ad.show();
	}


	/**
	 * Shown when start-on-connect is switched on; tapping OK sets and saves the flag, so later
	 * calls return at once.
	 */
	void showInfoMessage(){
		if(DataBase.common.param.data.dont_show_again_startup_batt_info)
			return;

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.information));
		builder.setMessage(getString(R.string.battery_startup_info));
		builder.setPositiveButton(getString(R.string.STR_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DataBase.common.param.data.dont_show_again_startup_batt_info = true;
				DataBase.common.param.saveDontShowAgain_StartupBattInfo();
			}
		});
		android.app.AlertDialog ad = builder.create();
		ad.show();
	}


	/**
	 * Looks the layout up each time and does nothing if it is not found.
	 */
	void setBackgroundColor(int color){
		ll = findViewById(R.id.common_settings_main_ll);
		if(ll != null)
			ll.setBackgroundColor(color);
	}


	@Override
	protected void onStop() {
			super.onStop();
	}


	/**
	 * Saves the new flag, then enables or disables the slider and recolors its label to match.
	 */
	public void onBrightnessEnable(View view){
		ToggleButton toggleButton = findViewById(R.id.brightness_enable_tb);
		DataBase.common.param.data.brightness_enable = toggleButton.isChecked();//map
		DataBase.common.param.saveBrightEnable();
		SeekBar sb = findViewById(R.id.brightness_seek);
		sb.setEnabled(DataBase.common.param.data.brightness_enable);
		TextView tv_brightness = findViewById(R.id.brightness_txt);
		if(DataBase.common.param.data.brightness_enable){
			tv_brightness.setTextColor(Color.WHITE);
		}
		else{
			tv_brightness.setTextColor(0xFF808080);
		}
	}


	/**
	 * Copies the toggle state into the shared settings and saves it straight away.
	 */
	public void onKeepScreenOn(View view){
		ToggleButton toggleButton = findViewById(R.id.keep_screen_on);
		DataBase.common.param.data.keep_screen_on = toggleButton.isChecked();//map
		DataBase.common.param.saveKeepScreenOn();
	}


	/**
	 * Switching on starts the charging check through Alarm and shows the battery info; switching
	 * off cancels the check and also stops the ChargingChecker service, in case it is already
	 * running.
	 */
	public void onStartByConnected(View view){
		ToggleButton toggleButton = findViewById(R.id.start_by_connected);
		DataBase.common.param.data.start_by_connected = toggleButton.isChecked();//map
		DataBase.common.param.saveStartByConnected();

		Alarm al = new Alarm();
		if(toggleButton.isChecked()) {
			al.startChargingCheck(view.getContext());
			showInfoMessage();
		}
		else{
			al.cancelChargingCheck(view.getContext());
			Context context = view.getContext();
			Intent svc = new Intent(context, ChargingChecker.class);
			context.stopService(svc);
		}
	}


	public void onCloseByDisconnected(View view){
		ToggleButton toggleButton = findViewById(R.id.close_by_disconnected);
		DataBase.common.param.data.close_by_disconnected = toggleButton.isChecked();//map
		DataBase.common.param.saveCloseByDisconnected();
	}


	/**
	 * After saving, sendNotification is called so the notification can reflect the new flag.
	 */
	public void onDisplayAlarmStatus(View view){
		ToggleButton toggleButton = findViewById(R.id.display_alarm_status);
		DataBase.common.param.data.display_alarm_status = toggleButton.isChecked();//map
		DataBase.common.param.saveDisplayAlarmStatus();
		AlarmTaskList.sendNotification(view.getContext());
	}


	/**
	 * OriginalList reports the chosen row through the listener's view id; the setting is assigned
	 * and the button relabeled before the save call.
	 */
	public void onOrientation(View view){
		OriginalList _list  = new OriginalList();
		OnClickListener list_listener = new OnClickListener(){
			public void onClick(View view){
				int id = view.getId();
				CommonSetting.ORIENTATION[] list = CommonSetting.ORIENTATION.values();
				// The row index picked from items_orientation maps straight to an ORIENTATION ordinal, so
				// items_orientation must keep the same order and count as CommonSetting.ORIENTATION.
				DataBase.common.param.data.orientation = list[id];//map

				setOrientationBtnText(id);
				DataBase.common.param.saveOrientation();
			}
		};

		_list.open(view.getContext(), 0, 0, items_orientation, list_listener);
	}


	void setOrientationBtnText(int type){
		Button btn = findViewById(R.id.orientation);
		// type must be a valid index into items_orientation; the stored orientation ordinal keeps it in range.
		btn.setText(items_orientation[type]);
	}


	public void onScreenSaver(View view){
		OriginalList _list = new OriginalList();
		OnClickListener list_listener = new OnClickListener(){
			public void onClick(View view){
				int id = view.getId();
				// The row index is used directly as a SCREEN_SAVER_TYPE ordinal, so the seven
				// labels must keep that enum's order.
				DataBase.common.param.data.screen_saver = ScreenSaver.SCREEN_SAVER_TYPE.values()[id];//map
				setScreenSaverBtnText(id);
				DataBase.common.param.saveScreenSaver();
			}
		};

		_list.open(view.getContext(), 0, 0, items_screen_saver, list_listener);
	}


	void setScreenSaverBtnText(int type){
		Button btn = findViewById(R.id.screen_saver);
		btn.setText(items_screen_saver[type]);
	}


	/**
	 * Same pattern as onOrientation, with the two items_frame labels mapped onto
	 * CommonSetting.FRAME ordinals.
	 */
	public void onRoundRect(View view){
		OriginalList _list  = new OriginalList();
		OnClickListener list_listener = new OnClickListener(){
			public void onClick(View view){
				int id = view.getId();
				CommonSetting.FRAME[] list = CommonSetting.FRAME.values();
				DataBase.common.param.data.frame = list[id];//map

				setRoundRectBtnText(id);
				DataBase.common.param.saveFrame();
			}
		};

		_list.open(view.getContext(), 0, 0, items_frame, list_listener);
	}


	void setRoundRectBtnText(int type){
		Button btn = findViewById(R.id.round_rect);
		btn.setText(items_frame[type]);
	}


	/**
	 * Without the permission the request is started and the picker is not opened; the user must
	 * tap again after granting, because the permission result handler only logs or explains.
	 */
	public void onScreenSaverClap(View view){
		//permission check, request
		boolean granted = checkOrRequestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_CODE_RECORD_AUDIO_PERMISSION);
		if(granted == false){
			return;
		}

		OriginalList _list  = new OriginalList();
		OnClickListener list_listener = new OnClickListener(){
			public void onClick(View view){
				int id = view.getId();
				// Stored as the raw row index, 0 to 7, where 0 means off.
				DataBase.common.param.data.screen_saver_clap = id;//map

				setScreenSaverClapBtnText(id);
				DataBase.common.param.saveScreenSaverClap();
			}
		};

		_list.open(view.getContext(), 0, 0, items_screen_saver_clap, list_listener);
	}

	/**
	 * The read-status title, button and spacer are shown only while the clap screen saver is on.
	 */
	void setReadStatusVisibility(boolean enable){
		int visibility;
		if(enable) visibility = View.VISIBLE;
		else visibility = View.GONE;
		LinearLayout ll = findViewById(R.id.read_status_title);
		ll.setVisibility(visibility);
		Button btn = findViewById(R.id.read_status);
		btn.setVisibility(visibility);
		Space spc = findViewById(R.id.read_status_space);
		spc.setVisibility(visibility);
	}

	/**
	 * Each item is read from the package-named preferences with a default of true, so every item
	 * starts checked until stored otherwise. The loop runs over the keys while the array is sized
	 * by ReadStatus, and both hold five entries.
	 */
	boolean[] restoreReadStatus(){
		boolean[] readStatus = new boolean[ReadStatus.values().length];
		SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		for(int i = 0; i < read_status_keys.length; i++) {
			readStatus[i] = pref.getBoolean(read_status_keys[i], true);
		}
		return readStatus;
	}

	/**
	 * commit writes synchronously, so the item's state is stored before the call returns.
	 */
	void storeReadStatus(int idx, boolean checkState){
		SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(read_status_keys[idx], checkState);
		editor.commit();
	}

	/**
	 * Each tap saves only that item's new checked state by its index, so the checklist needs no
	 * confirm step.
	 */
	public void onReadStatus(View view){
		String[] items = {
				getString(R.string.read_year),
				getString(R.string.read_month_day),
				getString(R.string.read_week_day),
				getString(R.string.read_time),
				getString(R.string.read_battery)
		};
		boolean[] readStatus = restoreReadStatus();
		OriginalCheckList _list  = new OriginalCheckList();
		OnClickListener list_listener = new OnClickListener(){
			public void onClick(View view){
				int id = view.getId();
				boolean checkState = _list.isChecked(id);
				storeReadStatus(id, checkState);
			}
		};

		// The states from restoreReadStatus seed the checkboxes.
		_list.open(this, R.string.read_status, 0, items, null, readStatus, list_listener, null);
	}


	/**
	 * type is the stored clap level; any nonzero value shows the read-status controls, e.g. 4
	 * shows them and 0 hides them.
	 */
	void setScreenSaverClapBtnText(int type){
		Button btn = findViewById(R.id.screen_saver_clap);
		btn.setText(items_screen_saver_clap[type]);
		setReadStatusVisibility(type != 0);
	}


	private final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 1;
	private final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 2;
	/**
	 * Returns true only when already granted; otherwise the request is launched and false is
	 * returned so the caller stops.
	 */
	boolean checkOrRequestPermission(String permission, int reqCode){
		boolean bPermissionGranted = true;
		if (PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			Log.d("permission", "checkSelfPermission: GRANTED");
		}else{
			requestPermission(permission, reqCode);
			bPermissionGranted = false;
		}
		return bPermissionGranted;
	}
	/**
	 * When the user has denied before, a dialog explains first and the system request is made only
	 * after OK; otherwise the system prompt appears directly.
	 */
	private void requestPermission(String permission,final int req_code){
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			Log.d("permission", "shouldShowRequestPermissionRationale:追加説明");
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.permission_enable))
					.setMessage(getString(R.string.permission_retry_text))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ActivityCompat.requestPermissions(CommonEdit.this, new String[]{permission}, req_code);
						}
					})
					.create()
					.show();

		} else{
			ActivityCompat.requestPermissions(this, new String[]{permission}, req_code);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the audio request code is handled here; other codes go to the superclass.
		switch(requestCode) {
			case REQUEST_CODE_RECORD_AUDIO_PERMISSION:
				processPermission(Manifest.permission.RECORD_AUDIO, grantResults);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * A grant only logs. On denial, if a rationale can still be shown the user gets an explanatory
	 * dialog; if not, the system will no longer prompt, so the dialog's OK leads to the app's
	 * settings page instead.
	 */
	private void processPermission(String permission, int[] grantResults){
		if (grantResults.length == 1 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.d("permission", "onRequestPermissionsResult:GRANTED");
		}else {
			Log.d("permission", "onRequestPermissionsResult:DENYED");
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Log.d("permission", "[show error]");
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.permission_error))
						.setMessage(getString(R.string.permission_retry_text))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						})
						.create()
						.show();

			} else {
				Log.d("permission", "[show app settings guide]");
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.permission_error))
						.setMessage(getString(R.string.permission_never_enable_text))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								openSettings();
							}
						})
						.create()
						.show();

			}
		}
	}

	/**
	 * Opens the system app-details screen for this package, where the permission can be turned on
	 * by hand.
	 */
	private void openSettings() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

}
