/*
 * Schedules and cancels AlarmManager broadcasts aimed at EventReceiver. Each alarm or snooze is
 * keyed by an action string made of the package name, "_alarm_" or "_snooze_", and the task id.
 * Cancelling rebuilds the same Intent so that it matches the PendingIntent that was set.
 * setAlarmTime aims at the next occurrence of a clock time, setSnoozeTime at a delay in minutes,
 * and the charging check at one second ahead under a fixed action. Only the passed Context is used
 * for services, and AlarmActivity creates instances with new as plain helpers.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class Alarm extends Activity {
    /**
     * Fixed action for the charging check, so a new check replaces the pending one and
     * cancelChargingCheck can match it.
     */
    final String CHARGING_CHECK_ACTION = "bearsleftover_charging_check";

    void setSnoozeTime(Context context,int id, int min)
    {
        String action = context.getPackageName() + "_snooze_" + id;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // min is turned into seconds: min = 5 adds 300 seconds to the current time.
        calendar.add(Calendar.SECOND, min * 60);

        Log.i("setSnoozeTime", "set snooze : " + min + " key=" + action);

        Intent intent = new Intent(context, EventReceiver.class);
        intent.setAction(action);
        // Request code 0 and the same action give the same PendingIntent. Setting a snooze for an
        // id therefore replaces any snooze pending for that id, while other ids stay separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null), pendingIntent);
    }

    void cancelSnooze(Context context,int id)
    {
        // Rebuilds the Intent exactly as setSnoozeTime does, since a cancel only finds the alarm
        // when the action and target class match.
        String action = context.getPackageName()+"_snooze_";

        action = action + id;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, EventReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    void cancelAlarm(Context context,int id)
    {
        String action = context.getPackageName()+"_alarm_";

        action = action + id;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, EventReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(pendingIntent);

        // Cancelling an alarm also drops any snooze pending for the same id.
        cancelSnooze(context,id);
    }

    void setAlarmTime(Context context, int id, int hour, int minute)
    {
        String action = context.getPackageName() + "_alarm_" + id;

        // Negative values are logged and nothing is scheduled.
        if(hour<0 || minute<0)
        {
            Log.e("setAlarmTime", "invalid val : hour="+hour+", minute="+minute);
            return;
        }
        Calendar cal = Calendar.getInstance();
        int now_schedule_hour = cal.get(Calendar.HOUR_OF_DAY);
        int now_schedule_minute = cal.get(Calendar.MINUTE);
        int now_schedule_second = cal.get(Calendar.SECOND);
        int now_schedule_min = now_schedule_hour * 60 + now_schedule_minute;
        int set_schedule_min = hour * 60 + minute;
        int check_schedule_min;

        // Minutes from now to the target, rolled into the next day when zero or negative. At
        // 23:30:20 with a 07:00 target, 420 - 1410 = -990 becomes 450, and subtracting the 20
        // seconds lands on 07:00:00. A target equal to the current minute fires a full day later.
        check_schedule_min = set_schedule_min - now_schedule_min;
        if (check_schedule_min <= 0)
        {
            check_schedule_min += 24 * 60;
        }
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.MINUTE, check_schedule_min);
        cal.add(Calendar.SECOND, -now_schedule_second);
        Log.i("setAlarmTime", "set alarm : " + hour + " : " + minute + "(" + check_schedule_min + ") key=" + action);

        Intent intent = new Intent(context, EventReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), null), pendingIntent);
        // A newly set alarm clears any snooze left over for the same id.
        cancelSnooze(context,id);
    }

    void startChargingCheck(Context c)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 1);

        Intent intent = new Intent(c, EventReceiver.class);
        intent.setAction(CHARGING_CHECK_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)c.getSystemService(ALARM_SERVICE);

        // A single exact wake-up one second ahead that may fire in idle mode; nothing in this
        // method repeats it.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    void cancelChargingCheck(Context c)
    {
        AlarmManager alarmManager = (AlarmManager)c.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(c, EventReceiver.class);
        intent.setAction(CHARGING_CHECK_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(pendingIntent);
    }
}
