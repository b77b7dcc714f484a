/*
 * Holds ten alarm slots in memory and persists them in the app's private SharedPreferences, with
 * one key per field prefixed by "Alarm" and the slot index. The constructor opens the preferences
 * and their editor before creating the slots. The inner Alarm class reads and writes through those
 * outer fields, so load and save work on any constructed instance. load fills every slot from
 * stored values or defaults, save writes every slot back, and getSettingDataText renders all slots
 * as one string.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmSetting {
	/**
	 * Fixed slot count; the keys, arrays and loops all run from 0 to this value minus one.
	 */
	public static final int ALARM_TASK_NUM = 10;
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	AlarmSetting.VIBRATION[] vibrations;
	/**
	 * Persisted by ordinal, so reordering the constants changes what stored numbers mean.
	 */
	enum VIBRATION{
		OFF , ON , AUTO
	}
	enum SOUND{
		OFF , ON, AUTO
	}
	class WEEK{
        boolean sun =false;
        boolean mon =false;
        boolean tue =false;
        boolean wed =false;
        boolean thu =false;
        boolean fri =false;
        boolean sat =false;
	}
	public Alarm param;
    class Alarm {
        /**
         * Every slot object and its WEEK are created up front, so no entry is null after
         * construction.
         */
        public Data[] data = new Data[ALARM_TASK_NUM];
        Alarm(){
        	for( int i = 0; i < ALARM_TASK_NUM ; i++ ){
        		data[i] = new Data();
        		data[i].week = new WEEK();
        	}
        }
        public class Data {
            int hour;
            int minute;
            boolean enable;
            int snooze_time;
            VIBRATION vibration;
            String sound_path;
            int sound_start;
            int sound_end;
            int preset_sound_id;
            WEEK week;     
        }
        public void load(){
            vibrations = AlarmSetting.VIBRATION.values();
        	
        	for( int i = 0; i < ALARM_TASK_NUM ; i++ ){
        		// Keys look like "Alarm3hour"; the second argument of each getter is the value
        		// used when nothing is stored.
        		String tag = "Alarm"+i;
	            // -1 marks an unset time, and the default preset id is the bundled alarm sound. A
	            // fresh slot plays it from 0 to 4 seconds, snoozes 5 minutes, vibrates on auto,
	            // rings every day and starts disabled.
	            data[i].hour = sp.getInt( tag+"hour",-1);
	            data[i].minute  = sp.getInt( tag+"minute",-1);
	            data[i].preset_sound_id = sp.getInt( tag+"preset_sound_id",R.raw.alarm);
	            data[i].sound_path  = sp.getString( tag+"sound_path","");
	            data[i].sound_start  = sp.getInt( tag+"sound_start",0);
	            data[i].sound_end  = sp.getInt( tag+"sound_end",4);
	            // The stored ordinal indexes VIBRATION.values() and defaults to AUTO.
	            data[i].vibration = vibrations[sp.getInt( tag+"vibration",
	            		VIBRATION.AUTO.ordinal())];
	            data[i].snooze_time  = sp.getInt( tag+"snooze_time",5);
	            data[i].week.sun  = sp.getBoolean( tag+"week.sun",true);
	            data[i].week.mon  = sp.getBoolean( tag+"week.mon",true);
	            data[i].week.tue  = sp.getBoolean( tag+"week.tue",true);
	            data[i].week.wed  = sp.getBoolean( tag+"week.wed",true);
	            data[i].week.thu  = sp.getBoolean( tag+"week.thu",true);
	            data[i].week.fri  = sp.getBoolean( tag+"week.fri",true);
	            data[i].week.sat  = sp.getBoolean( tag+"week.sat",true); 
	            data[i].enable  = sp.getBoolean( tag+"enable",false);
        	}

        }
        public void save(){
        	for( int i = 0; i < ALARM_TASK_NUM ; i++ ){
        		String tag = "Alarm"+i;
	            edit.putInt( tag+"hour", data[i].hour );
	            edit.putInt( tag+"minute", data[i].minute );
	            edit.putInt( tag+"preset_sound_id", data[i].preset_sound_id );
	            edit.putString( tag+"sound_path", data[i].sound_path );
	            edit.putInt( tag+"sound_start", data[i].sound_start );
	            edit.putInt( tag+"sound_end", data[i].sound_end );
	            edit.putInt( tag+"vibration", data[i].vibration.ordinal() );
	            edit.putInt( tag+"snooze_time", data[i].snooze_time );


	            edit.putBoolean( tag+"week.sun", data[i].week.sun );
	            edit.putBoolean( tag+"week.mon", data[i].week.mon );
	            edit.putBoolean( tag+"week.tue", data[i].week.tue );
	            edit.putBoolean( tag+"week.wed", data[i].week.wed );
	            edit.putBoolean( tag+"week.thu", data[i].week.thu );
	            edit.putBoolean( tag+"week.fri", data[i].week.fri );
	            edit.putBoolean( tag+"week.sat", data[i].week.sat );
	            edit.putBoolean( tag+"enable", data[i].enable );
	            // Commits once per slot, after that slot's fields have been queued.
	            edit.commit();
        	}
        }
        /**
         * Writes only the enable flag of slot num and commits it at once.
         */
        public void saveEnable( int num ){
        	String tag = "Alarm"+num;
            edit.putBoolean( tag+"enable", data[num].enable ).commit();
        }
        /**
         * Builds a string separated by '$': "alm", then for each slot "TK" plus the index,
         * followed by two-letter tags each joined to its value, such as "hr7$mi30$". Vibration
         * appears by enum name, not by ordinal.
         */
        public String getSettingDataText(){
        	vibrations = AlarmSetting.VIBRATION.values();
            String text = "";
            text += "alm$";
        	for( int i = 0; i < ALARM_TASK_NUM ; i++ ){
                text += "TK"+i +"$";
                text += "hr"+data[i].hour +"$";
                text += "mi"+data[i].minute +"$";
                text += "pi"+data[i].preset_sound_id +"$";
                text += "sp"+data[i].sound_path +"$";
                text += "ss"+data[i].sound_start +"$";
                text += "se"+data[i].sound_end +"$";
                text += "vb"+data[i].vibration +"$";
                text += "st"+data[i].snooze_time +"$";
                text += "sn"+data[i].week.sun +"$";
                text += "mn"+data[i].week.mon +"$";
                text += "ts"+data[i].week.tue +"$";
                text += "wd"+data[i].week.wed +"$";
                text += "th"+data[i].week.thu +"$";
                text += "fi"+data[i].week.fri +"$";
                text += "sa"+data[i].week.sat +"$";
                text += "eb"+data[i].enable +"$";
            }
            return text;
        	
        }

    };
    AlarmSetting(Context context) {
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        edit = sp.edit();
        param = new Alarm();
    }
    void save(){
    	param.save();
    }
    void load(){
    	param.load();
    }
    void set_default(){

    }
    
    
}
