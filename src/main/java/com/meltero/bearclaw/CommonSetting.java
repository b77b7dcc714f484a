/*
 * Persists the app's common settings in the package-named private SharedPreferences file. The
 * inner Common object holds the values in a Data record: load fills every field from stored keys,
 * using defaults for absent ones, and save or one of the single-field save methods writes them
 * back through one shared editor and commits synchronously. Enum-valued settings are stored as
 * ordinals, so the enum declaration order is part of the stored format. Data's enum and string
 * fields are null until load runs, so save and the enum save methods expect load to have been
 * called first.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class CommonSetting {
	/**
	 * Stored by ordinal with AUTO as the default when nothing is saved; inserting or reordering
	 * constants would remap values already saved.
	 */
	enum ORIENTATION {
		AUTO,
		LANDSCAPE,
		PORTRAIT,
	}
	
	/**
	 * Stored by ordinal under Commonframe, with OFF as the default.
	 */
	enum FRAME {
		OFF,
		ROUND_RECT,
	}
	
	SharedPreferences sharedPreferences;
	/**
	 * One editor is reused by every save method, and each of them ends with commit, so pending
	 * puts are written synchronously before it returns.
	 */
	SharedPreferences.Editor editor;
	
	public Common param;
	
	
	/**
	 * Opens the preferences file named after the package, so all these settings share one file;
	 * the values stay at Java defaults until load is called.
	 */
	CommonSetting(Context context) {
		sharedPreferences = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		editor            = sharedPreferences.edit();
		
		param             = new Common();
	}
	
	void save() {
		param.save();
	}
	
	void load() {
		param.load();
	}
	
	
	/**
	 * Non-static inner class, so it reads and writes through the enclosing sharedPreferences and
	 * editor; each key is the Data field name prefixed with Common.
	 */
	class Common {
		public Data data;
		
		public class Data {
			int              clock_edit_id;
			String           tts_locale_country;
			String           tts_locale_language;
			int              brightness;
			boolean          keep_screen_on;
			boolean          start_by_connected;
			boolean          close_by_disconnected;
			boolean          brightness_enable;
			boolean          display_alarm_status;
			ORIENTATION      orientation;
			/**
			 * Kept in the range 0..PAYBACK_BUFFER_COUNT by saveIncPayCheckCount.
			 */
			int              pay_check_count;
			boolean          dont_show_again;
			boolean          dont_show_again_screen_saver;
			boolean          dont_show_again_startup_batt_info;
			boolean          dont_show_again_scroll;
			boolean          initial_setting;
			ScreenSaver.SCREEN_SAVER_TYPE   screen_saver;
			FRAME            frame;
			int              screen_saver_clap;
			boolean          is_disable_interstitial;
		}
		
		
		/**
		 * Cached by load to map a stored ordinal back to an ORIENTATION.
		 */
		ORIENTATION[] orientations;
		
		/**
		 * Upper bound for pay_check_count: increments stop at 3.
		 */
		final int PAYBACK_BUFFER_COUNT = 3;
		
		
		Common() {
			data = new Data();
		}
		
		/**
		 * Reads every Data field; missing keys fall back to the defaults given here, for example
		 * brightness 50, keep_screen_on and display_alarm_status true, orientation AUTO, and
		 * screen saver and frame OFF.
		 */
		public void load() {
			orientations                      = ORIENTATION.values();
			
			data.clock_edit_id                = sharedPreferences.getInt(    "Commonclock_edit_id", 0 );
			data.brightness                   = sharedPreferences.getInt(    "Commonbrightness", 50 );
			data.keep_screen_on               = sharedPreferences.getBoolean("Commonkeep_screen_on", true );
			data.start_by_connected           = sharedPreferences.getBoolean("Commonstart_by_connected", false );
			data.close_by_disconnected        = sharedPreferences.getBoolean("Commonclose_by_disconnected", false );
			data.brightness_enable            = sharedPreferences.getBoolean("Commonbrightness_enable", false );
			data.display_alarm_status         = sharedPreferences.getBoolean("Commondisplay_alarm_status", true );
			// The stored int is used directly as an index into the enum values, so it must be a
			// valid ordinal.
			data.orientation                  = orientations[sharedPreferences.getInt( "Commonorientation", ORIENTATION.AUTO.ordinal() ) ];
			data.pay_check_count              = sharedPreferences.getInt(    "Commonpay_check_count", 0 );
			data.dont_show_again              = sharedPreferences.getBoolean("Commondont_show_again", false );
			data.dont_show_again_screen_saver = sharedPreferences.getBoolean("Commondont_show_again_screen_saver", false );
			data.dont_show_again_startup_batt_info = sharedPreferences.getBoolean("Commondont_show_again_startup_batt_info", false );
			data.dont_show_again_scroll       = sharedPreferences.getBoolean("Commondont_show_again_scroll", false );
			data.initial_setting              = sharedPreferences.getBoolean("Commoninitial_setting", false );
			data.screen_saver                 = ScreenSaver.SCREEN_SAVER_TYPE.values()[sharedPreferences.getInt( "Commonscreen_saver", ScreenSaver.SCREEN_SAVER_TYPE.OFF.ordinal() ) ];
			data.frame                        = FRAME.values()[sharedPreferences.getInt( "Commonframe", FRAME.OFF.ordinal() ) ];
			// The TTS locale defaults to the device's current default locale, so a fresh install
			// follows the system language until saveTtsLocale stores a choice.
			data.tts_locale_country           = sharedPreferences.getString( "Commontts_locale_country", Locale.getDefault().getCountry() );
			data.tts_locale_language          = sharedPreferences.getString( "Commontts_locale_language", Locale.getDefault().getLanguage() );
			data.screen_saver_clap            = sharedPreferences.getInt( "Commonscreen_saver_clap", 0 );
			data.is_disable_interstitial      = sharedPreferences.getBoolean( "Commonis_disable_interstitial", false );
		}
		
		/**
		 * Writes all fields in one commit; every enum field must be non-null because its ordinal
		 * is taken.
		 */
		public void save() {
			editor.putInt(    "Commonclock_edit_id", data.clock_edit_id );
			editor.putInt(    "Commonbrightness", data.brightness );
			editor.putBoolean("Commonkeep_screen_on", data.keep_screen_on );
			editor.putBoolean("Commonstart_by_connected", data.start_by_connected );
			editor.putBoolean("Commonclose_by_disconnected", data.close_by_disconnected );
			editor.putBoolean("Commonbrightness_enable", data.brightness_enable );
			editor.putBoolean("Commondisplay_alarm_status", data.display_alarm_status );
			editor.putInt(    "Commonorientation", data.orientation.ordinal() );
			editor.putInt(    "Commonpay_check_count", data.pay_check_count );
			editor.putBoolean("Commondont_show_again", data.dont_show_again );
			editor.putBoolean("Commondont_show_again_screen_saver", data.dont_show_again_screen_saver );
			editor.putBoolean("Commondont_show_again_startup_batt_info", data.dont_show_again_startup_batt_info );
			editor.putBoolean("Commondont_show_again_scroll", data.dont_show_again_scroll );
			editor.putBoolean("Commoninitial_setting", data.initial_setting );
			editor.putInt(    "Commonscreen_saver", data.screen_saver.ordinal() );
			editor.putInt(    "Commonframe", data.frame.ordinal() );
			editor.putString( "Commontts_locale_language", data.tts_locale_language );
			editor.putString( "Commontts_locale_country", data.tts_locale_country );
			editor.putInt(    "Commonscreen_saver_clap", data.screen_saver_clap );
			editor.putBoolean("Commonis_disable_interstitial", data.is_disable_interstitial );
			editor.commit();
		}
		
		/**
		 * Each single-field save below writes one key and commits at once, leaving other stored
		 * keys untouched even if their Data values changed in memory.
		 */
		public void saveClockEditId() {
			editor.putInt(    "Commonclock_edit_id", data.clock_edit_id );
			editor.commit();
		}
		
		public void saveBrightness() {
			editor.putInt(    "Commonbrightness", data.brightness );
			editor.commit();
		}
		
		public void saveBrightEnable() {
			editor.putBoolean("Commonbrightness_enable", data.brightness_enable );
			editor.commit();
		}
		
		public void saveKeepScreenOn() {
			editor.putBoolean("Commonkeep_screen_on", data.keep_screen_on );
			editor.commit();
		}
		
		public void saveStartByConnected() {
			editor.putBoolean("Commonstart_by_connected", data.start_by_connected );
			editor.commit();
		}
		
		public void saveCloseByDisconnected() {
			editor.putBoolean("Commonclose_by_disconnected", data.close_by_disconnected );
			editor.commit();
		}
		
		public void saveDisplayAlarmStatus() {
			editor.putBoolean("Commondisplay_alarm_status", data.display_alarm_status );
			editor.commit();
		}
		
		public void saveOrientation() {
			editor.putInt(    "Commonorientation", data.orientation.ordinal() );
			editor.commit();
		}
		
		public void saveTtsLocale() {
			editor.putString( "Commontts_locale_language", data.tts_locale_language );
			editor.putString( "Commontts_locale_country", data.tts_locale_country );
			editor.commit();
		}
		
		/**
		 * Steps pay_check_count by one within 0..PAYBACK_BUFFER_COUNT and persists it: with count
		 * 2 an increment gives 3, with count 3 an increment leaves 3, and with count 0 a decrement
		 * leaves 0.
		 */
		public void saveIncPayCheckCount(boolean isIncrement) {
			if(isIncrement) {
				if(data.pay_check_count<PAYBACK_BUFFER_COUNT)   ++data.pay_check_count;
			} else if(0<data.pay_check_count)  --data.pay_check_count;
			editor.putInt(    "Commonpay_check_count", data.pay_check_count );
			editor.commit();
		}
		
		public void saveDontShowAgain() {
			editor.putBoolean("Commondont_show_again", data.dont_show_again );
			editor.commit();
		}
		
		public void saveDontShowAgain_ScreenSaver() {
			editor.putBoolean("Commondont_show_again_screen_saver", data.dont_show_again_screen_saver );
			editor.commit();
		}

		public void saveDontShowAgain_StartupBattInfo() {
			editor.putBoolean("Commondont_show_again_startup_batt_info", data.dont_show_again_startup_batt_info );
			editor.commit();
		}
		
		public void saveDontShowAgain_Scroll() {
			editor.putBoolean("Commondont_show_again_scroll", data.dont_show_again_scroll );
			editor.commit();
		}
		
		public void saveInitialSetting() {
			editor.putBoolean("Commoninitial_setting", data.initial_setting );
			editor.commit();
		}
		
		public void saveScreenSaver() {
			editor.putInt(    "Commonscreen_saver", data.screen_saver.ordinal() );
			editor.commit();
		}

		public void saveFrame() {
			editor.putInt(    "Commonframe", data.frame.ordinal() );
			editor.commit();
		}
		
		public void saveScreenSaverClap() {
			editor.putInt(    "Commonscreen_saver_clap", data.screen_saver_clap );
			editor.commit();
		}
		
		public void saveIsDisableInterstitial() {
			editor.putBoolean("Commonis_disable_interstitial", data.is_disable_interstitial );
			editor.commit();
		}
		
		/**
		 * Returns a fixed tag only; no setting values are part of the text.
		 */
		public String getSettingDataText() {
			return "cmn$";
		}
	}

}
