/*
 * Keeps an in-memory log of up to 100 timestamped entries, mirrors each one to Logcat, and saves
 * the batch into SharedPreferences. Saved batches rotate through five slots named FR0 to FR4, and
 * the next slot index is kept under FRM so rotation continues across restarts. All state is static
 * and shared by every caller. init must run before commit, main or load do anything, because
 * enable starts false.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Queue;

/*
     エラーログ記録クラス

    記録項目：
    メソッド名
    エラー名、（必要に応じて追加情報）
 */

public class FR {
    static final boolean DEBUG_MODE = true;

    //ログの最大保存数
    final static int QUEUE_SIZE = 100;

    final static String SAVE_TITLE = "FR";
    final static String MANAGER_TITLE = "FRM";
    final static int MANAGING_FILE_NUM = 5;

    /**
     * FIFO buffer; print drops the oldest entry when it is full.
     */
    private static Queue<String> log = new ArrayDeque<>();
    private static int managing_count = 0;
    private static boolean enable = false;

    public static void i(String TAG, String METHOD_NAME, String ERROR_NAME, String OPTION) {
        print("i", TAG, METHOD_NAME, ERROR_NAME, OPTION);
    }

    public static void w(String TAG, String METHOD_NAME, String ERROR_NAME, String OPTION) {
        print("w", TAG, METHOD_NAME, ERROR_NAME, OPTION);
    }

    public static void e(String TAG, String METHOD_NAME, String ERROR_NAME, String OPTION) {
        print("e", TAG, METHOD_NAME, ERROR_NAME, OPTION);
    }


    /**
     * Writes the whole buffer as one string into the current slot, clears it and advances the
     * slot. For example, slot 4 wraps to 0, so the sixth commit overwrites the first.
     */
    public static void commit(Context context) {

        if (!enable) return;

        SharedPreferences s = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putString(SAVE_TITLE + managing_count, log.toString());
        editor.commit();
        log.clear();
        managing_count++;
        if (managing_count >= MANAGING_FILE_NUM)
            managing_count = 0;
        // Slot index is saved with a second commit after the batch is written.
        editor.putInt(MANAGER_TITLE, managing_count);
        editor.commit();
    }

    public static void init(Context context) {
        SharedPreferences s = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // Restores the next slot to write, defaulting to 0 on first run.
        managing_count = s.getInt(MANAGER_TITLE, 0);

        enable = true;

    }


    /**
     * Meant to be called periodically; saves only once the buffer holds 100 entries.
     */
    public static void main(Context context) {

        if (!enable) return;

        //容量が上限になったら、メモリをSave
        if (log.size() >= QUEUE_SIZE) {
            commit(context);
        }
    }

    public static void enable(boolean f) {
        enable = f;
    }

    /**
     * Joins all five slots in slot order, not write order; empty slots read "no data...".
     */
    public static String load(Context context) {
        if (!enable) return "disable\n";

        SharedPreferences s = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        String load_data = "";
        for (int i = 0; i < MANAGING_FILE_NUM; i++) {
            String tmp = s.getString(SAVE_TITLE + i, "no data...");
            load_data += tmp + "\n\n";
        }

        return load_data;
    }


    private static void print(String DEBUG_LEVEL, String TAG, String METHOD_NAME, String ERROR_NAME, String OPTION) {
        Calendar cal = Calendar.getInstance();
        // Dropping before adding keeps the buffer at 100 entries at most.
        if (log.size() >= QUEUE_SIZE) {
            log.poll();
        }
        String s_log = TAG + " " + METHOD_NAME + " " + ERROR_NAME + " " + OPTION;
        // Entry format is level, then year:month:day:hour:minute:second:millisecond:text. Month
        // gets +1 because Calendar months start at 0.
        log.offer(DEBUG_LEVEL + cal.get(Calendar.YEAR) + ":" + (cal.get(Calendar.MONTH) + 1) + ":" + cal.get(Calendar.DAY_OF_MONTH)
                + ":" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)
                + ":" + cal.get(Calendar.MILLISECOND)
                + ":" + s_log + "\n");

        Log.d(DEBUG_LEVEL, s_log);
    }
}
