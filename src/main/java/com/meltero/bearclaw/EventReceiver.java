/*
 * Handles time-change, boot and alarm broadcasts and decides whether a stored alarm should ring
 * now. Time-zone, clock and boot events schedule every enabled alarm again, refresh the task
 * notification and start the charging check. Every other action goes through the default branch:
 * getAlarmParam parses the action and copies the matching stored alarm into an AlarmParam. A
 * snooze action rings at once. Any other alarm rings only if validateAlarm accepts it, and
 * setNextAlarm runs for it either way. All branches read the shared DataBase statics, so the
 * database must be loaded before the switch.
 */
package com.meltero.bearclaw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Receives system time and boot broadcasts plus app alarm actions, and loads the database when it
 * is missing before acting on any of them.
 */
public class EventReceiver extends BroadcastReceiver {
    /**
     * Log tag used by closeMyself and startMyself.
     */
    final String CLS = "ER";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.i("onReceive", "intent is null");
            return;
        }
        Log.i("## Event Detect ##", intent.getAction());
        // The database is created and loaded only when it is missing, since the receiver may run in
        // a fresh process where nothing is loaded yet; a loaded copy is shared with the clock.
        if (DataBase.common == null) {
            DataBase.createDataBase(context);
            DataBase.loadAllDataBase(context);
        }
        // The default label sits before the power cases but still only catches actions no case
        // names, so every app alarm action lands there.
        switch (intent.getAction()) {
            case "android.intent.action.TIMEZONE_CHANGED":
            case "android.intent.action.TIME_SET":
            case Intent.ACTION_BOOT_COMPLETED:
                //通知バーにもタスク一覧を表示
                reloadAlarmTime(context);
                setupChargingCheck(context);
                break;

            default:

                // A failed parse leaves task_id at -1, which makes validateAlarm and setNextAlarm
                // return without doing anything.
                AlarmParam ap = getAlarmParam(context, intent);

                //ハードウェアアラーム鳴動
                if (ap.snooze) {
                    startAlarm(context, ap.task_id);
                    break;
                }
                //解析結果が条件を満たす場合、次の為にタイマーを再度設定する
                if (validateAlarm(context, ap)) {
                    startAlarm(context, ap.task_id);
                }

                // Runs even when validation failed, so a disabled or mistimed alarm still reaches
                // Alarm.setAlarmTime.
                setNextAlarm(context, ap);
                break;

            case Intent.ACTION_POWER_CONNECTED:
                break;

            case Intent.ACTION_POWER_DISCONNECTED:
                break;

        }
        // This action also passes through the default branch first. That branch does nothing
        // unless the action's first underscore-separated part equals the package name.
        if (intent.getAction().compareTo("bearsleftover_charging_check") == 0) {
            setupChargingCheck(context);
        }
    }


    private void setupChargingCheck(Context context) {
        Log.d("BR", "CHARGING CHECK");
        // The foreground service starts only when start_by_connected is set in the common
        // settings.
        if (DataBase.common.param.data.start_by_connected) {
            Intent intent = new Intent(context, ChargingChecker.class);
            context.startForegroundService(intent);
        }
    }

    /**
     * Weekday flags for one alarm, all off until copied from the stored alarm.
     */
    class WEEK {
        boolean sun = false;
        boolean mon = false;
        boolean tue = false;
        boolean wed = false;
        boolean thu = false;
        boolean fri = false;
        boolean sat = false;

        /**
         * Maps Calendar.SUNDAY through SATURDAY to their flags; any other value counts as
         * disabled.
         */
        public boolean isEnableWeekOfDay(int day) {
            switch (day) {
                case Calendar.SUNDAY:
                    return sun;
                case Calendar.MONDAY:
                    return mon;
                case Calendar.TUESDAY:
                    return tue;
                case Calendar.WEDNESDAY:
                    return wed;
                case Calendar.THURSDAY:
                    return thu;
                case Calendar.FRIDAY:
                    return fri;
                case Calendar.SATURDAY:
                    return sat;
                default:
                    return false;
            }
        }
    }

    ;

    /**
     * Snapshot of one stored alarm; -1 in task_id, hour or minute means unset and fails
     * validation.
     */
    class AlarmParam {
        int task_id = -1;
        boolean enable = false;
        boolean snooze = false;
        int hour = -1;
        int minute = -1;
        WEEK week = new WEEK();
    }

    /**
     * Passes only for a valid id, an enabled alarm, a set time, the current minute and an enabled
     * weekday, checked in that order.
     */
    private boolean validateAlarm(Context context, AlarmParam ap) {

        if (ap.task_id < 0) {
            Log.e("validateAlarm", "alarm_id is invalid -> " + ap.task_id);
            return false;
        }

        if (!ap.enable) {
            Log.i("validateAlarm", "disable");
            return false;
        }

        //時間設定が存在しなければ何もしない
        if (ap.hour < 0 || ap.minute < 0) {
            Log.e("validateAlarm", "default time setting");
            return false;
        }

        //時間の適正判断
        Calendar calendar = Calendar.getInstance();
        int current_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int current_minute = calendar.get(Calendar.MINUTE);

        // Only an exact hour and minute match passes; an alarm set for 7:30 but handled at 7:31
        // returns false.
        if ((ap.minute == current_minute) && (ap.hour == current_hour)) {
        } else {
            Log.e("time is no matching", "setting:" + ap.hour + ":" + ap.minute + "current:" + current_hour + ":" + current_minute);
            return false;
        }

        //曜日の適正判断
        int current_dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK comes from the same Calendar as the time, so both checks use one moment.
        if (!ap.week.isEnableWeekOfDay(current_dayOfWeek)) {
            Log.e("validateAlarm", "disabled day of week setting:current:" + current_dayOfWeek);
            return false;
        }

        return true;
    }

    /**
     * Parses an action such as "<package>_snooze_3" into task 3 with snooze true. Any second part
     * other than "snooze" gives snooze false.
     */
    private AlarmParam getAlarmParam(Context context, Intent intent) {
        AlarmSetting.Alarm alarm = DataBase.alarm.param;

        Log.i("checkAlarm", "detect alarm time : " + intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, 0) + " : " + intent.getAction());

        // action format: <package>_<kind>_<task id>
        String[] action = intent.getAction().split("_");

        AlarmParam ap = new AlarmParam();

        // Actions with fewer than three parts, a foreign prefix, a non-numeric id or an id outside
        // alarm.data return the default snapshot.
        if (action.length < 3) return ap;

        if (action[0].compareTo(context.getPackageName()) != 0) return ap;

        int id;
        try {
            id = Integer.parseInt(action[2]);
        } catch (NumberFormatException e) {
            Log.e("checkAlarm", "task id is not a number -> " + action[2]);
            return ap;
        }
        if (alarm == null || alarm.data == null || id < 0 || id >= alarm.data.length) {
            Log.e("checkAlarm", "task id is out of range -> " + id);
            return ap;
        }

        ap.task_id = id;

        if (action[1].compareTo("snooze") == 0)
            ap.snooze = true;
        else
            ap.snooze = false;

        // Copies the fields rather than keeping a reference.
        ap.hour = alarm.data[ap.task_id].hour;
        ap.minute = alarm.data[ap.task_id].minute;
        ap.enable = alarm.data[ap.task_id].enable;
        ap.week.sun = alarm.data[ap.task_id].week.sun;
        ap.week.mon = alarm.data[ap.task_id].week.mon;
        ap.week.tue = alarm.data[ap.task_id].week.tue;
        ap.week.wed = alarm.data[ap.task_id].week.wed;
        ap.week.thu = alarm.data[ap.task_id].week.thu;
        ap.week.fri = alarm.data[ap.task_id].week.fri;
        ap.week.sat = alarm.data[ap.task_id].week.sat;

        return ap;
    }

    /**
     * Passes the task's stored hour and minute to Alarm.setAlarmTime; unset ids stop here.
     */
    private void setNextAlarm(Context context, AlarmParam ap) {
        if (ap.task_id < 0) {
            Log.e("setNextAlarm", "alarm_id is invalid -> " + ap.task_id);
            return;
        }

        Alarm par = new Alarm();
        par.setAlarmTime(context, ap.task_id, ap.hour, ap.minute);
    }


    /**
     * Walks slots 0 to 9 and expects alarm.data to hold at least ten entries. Disabled slots are
     * skipped, and the task notification is sent once afterwards.
     */
    private void reloadAlarmTime(Context context) {
        Alarm par = new Alarm();
        AlarmSetting.Alarm alarm = DataBase.alarm.param;
        for (int i = 0; i < 10; i++) {
            int hour = alarm.data[i].hour;
            int minute = alarm.data[i].minute;
            if (alarm.data[i].enable == false) {
                continue;
            }
            Log.i("reloadAlarmTime", "id:" + i + "hour:" + hour + "minute:" + minute);
            par.setAlarmTime(context, i, hour, minute);
        }
        AlarmTaskList.sendNotification(context);
    }

    private void startAlarm(Context context, int id) {
        // The id is stored before the activity starts so AlarmActivity can read which task rang.
        AlarmActivity.setAlarmTask(id);//hw alarm
        Intent in = new Intent(context, AlarmActivity.class);
        // Needed because a receiver context is not an activity.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);

        Log.i("startAlarm", "start alarm activity");
    }

    private void closeMyself() {
        // Closes MainActivity only when close_by_disconnected is set.
        if (DataBase.common.param.data.close_by_disconnected) {
            Log.d(CLS, "close by usb disconnected");
            MainActivity.close();
        }
    }

    private void startMyself(Context context) {
        // Opens MainActivity in a new task only when start_by_connected is set.
        if (DataBase.common.param.data.start_by_connected) {
            Intent in = new Intent(context, MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
            Log.d(CLS, "start by usb connected");
        }
    }
}
