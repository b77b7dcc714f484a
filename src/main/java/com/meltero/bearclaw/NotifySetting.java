/*
 * Holds the notification sound settings for two kinds of notification, a time signal and a charge
 * notification, and stores them in the app's private SharedPreferences. Each kind has one Data
 * record in Notify, indexed by its NOTIFY_SOUND_TYPE ordinal. Every preference key is "Notify"
 * plus that ordinal plus the field name, so the two records use the prefixes "Notify0" and
 * "Notify1". load fills all records from stored values or defaults, save writes every field back,
 * and the narrower save methods write only a subset through the same shared editor.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifySetting {
    /**
     * Created once in the constructor and shared by every Notify method; each save path commits
     * through this one editor.
     */
    SharedPreferences sp;
    SharedPreferences.Editor edit;

    public Notify param;

    /**
     * Default spoken text resource for each of the 24 time-signal entries, read by index in load
     * when no text is stored.
     */
    final int[] TIME_SIGNAL_TTS_DEFAULT = {
            R.string.STR_SPEAK_TEXT_0,R.string.STR_SPEAK_TEXT_1,R.string.STR_SPEAK_TEXT_2,R.string.STR_SPEAK_TEXT_3,
            R.string.STR_SPEAK_TEXT_4,R.string.STR_SPEAK_TEXT_5,R.string.STR_SPEAK_TEXT_6,R.string.STR_SPEAK_TEXT_7,
            R.string.STR_SPEAK_TEXT_8,R.string.STR_SPEAK_TEXT_9,R.string.STR_SPEAK_TEXT_10,R.string.STR_SPEAK_TEXT_11,
            R.string.STR_SPEAK_TEXT_12,R.string.STR_SPEAK_TEXT_13,R.string.STR_SPEAK_TEXT_14,R.string.STR_SPEAK_TEXT_15,
            R.string.STR_SPEAK_TEXT_16,R.string.STR_SPEAK_TEXT_17,R.string.STR_SPEAK_TEXT_18,R.string.STR_SPEAK_TEXT_19,
            R.string.STR_SPEAK_TEXT_20,R.string.STR_SPEAK_TEXT_21,R.string.STR_SPEAK_TEXT_22,R.string.STR_SPEAK_TEXT_23,
    };
    enum NOTIFY_SOUND_TYPE  {
        TIME_SIGNAL, CHARGED_NOTIFY, TYPE_NUM, ;
    }
    /**
     * TYPE_NUM is the last constant, so its ordinal, 2, is the count of real types and the size of
     * Notify.data. As an instance field it is set before the constructor body builds Notify.
     */
    public final int NOTIFY_TYPE_NUM = NOTIFY_SOUND_TYPE.TYPE_NUM.ordinal();

    class Notify {
        public Data[] data;
        public class Data {
            NOTIFY_SOUND_SOURCE_TYPE set_type;
            String sound_path;
            String[] tts_text;
            int file_start;
            int file_end;
            int preset_start;
            int preset_end;
            int sound_start; // obsolete
            int sound_end; // obsolete
            boolean enable;
            int preset_sound_id;
            int cuckoo_sound;
            boolean is_ring_30min;
            int countdown_sound;
        }

        /**
         * Allocates one Data per type, with 24 text slots for the time signal and one for the
         * charge notification. Other fields keep Java defaults, so set_type is null until load
         * runs.
         */
        Notify() {
            data = new Data[NOTIFY_TYPE_NUM];
            for (int i = 0; i < NOTIFY_TYPE_NUM; i++) data[i] = new Data();
            data[NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].tts_text = new String[24];
            for (int i = 0; i < 24; i++) data[NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()].tts_text[i] = new String();
            data[NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].tts_text = new String[1];
            data[NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].tts_text[0] = new String();
        }

        /**
         * The text count is 24 for the time signal and 1 otherwise, matching the array sizes set
         * in the constructor.
         */
        public void saveTtsText(NOTIFY_SOUND_TYPE nstype) {
            int ordinal = nstype.ordinal();
            String saveStr = "Notify"+ ordinal;
            int tts_size = ordinal==NOTIFY_SOUND_TYPE.TIME_SIGNAL.ordinal()?24:1;
            for (int i = 0; i < tts_size; i++) edit.putString(saveStr+"tts_text"+i, data[ordinal].tts_text[i]);
            edit.commit();
        }
        public void saveEnable(NOTIFY_SOUND_TYPE nstype) {
            int ordinal = nstype.ordinal();
            String saveStr = "Notify"+ ordinal;
            edit.putBoolean(saveStr+"enable", data[ordinal].enable);
            edit.commit();
        }
        /**
         * Writes the source and range fields plus countdown_sound, but not enable, the texts or
         * the cuckoo fields, which have their own save methods.
         */
        public void saveSound(NOTIFY_SOUND_TYPE nstype) {
            int ordinal = nstype.ordinal();
            String saveStr = "Notify"+ ordinal;
            edit.putInt(saveStr+"set_type", data[ordinal].set_type.ordinal());
            edit.putString(saveStr+"sound_path", data[ordinal].sound_path);
            edit.putInt(saveStr+"file_start", data[ordinal].file_start);
            edit.putInt(saveStr+"preset_start", data[ordinal].preset_start);
            edit.putInt(saveStr+"file_end", data[ordinal].file_end);
            edit.putInt(saveStr+"preset_end", data[ordinal].preset_end);
            edit.putInt(saveStr+"preset_sound_id", data[ordinal].preset_sound_id);
            edit.putInt(saveStr+"countdown_sound", data[ordinal].countdown_sound);
            edit.commit();
        }
        public void saveCuckooSetting(NOTIFY_SOUND_TYPE nstype){
            int ordinal = nstype.ordinal();
            String saveStr = "Notify" + ordinal;
            edit.putInt(saveStr+"cuckoo_sound", data[ordinal].cuckoo_sound);
            edit.putBoolean(saveStr+"is_ring_30min", data[ordinal].is_ring_30min);
            edit.commit();
        }
        public void saveCountdownSetting(NOTIFY_SOUND_TYPE nstype){
            int ordinal = nstype.ordinal();
            String saveStr = "Notify" + ordinal;
            edit.putInt(saveStr+"countdown_sound", data[ordinal].countdown_sound);
            edit.commit();
        }

        /**
         * For a missing key, each type gets its own default: the time signal uses the set sound
         * with ends of 0, and the charge notification uses the up sound with ends of 2.
         */
        public void load(Context con) {
            for (int i = 0; i < NOTIFY_TYPE_NUM; ++i) {
                String s = "Notify"+i;
                int preset_sound = R.raw.set;
                int def_end = 0;
                if (i == NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()) {
                    def_end = 2;
                    preset_sound = R.raw.up;
                }
                // The stored ordinal indexes straight into values(). A missing key gives
                // PRESET_SOUND, and a stored number outside 0..4 would throw
                // ArrayIndexOutOfBoundsException.
                data[i].set_type = NOTIFY_SOUND_SOURCE_TYPE.values()[sp.getInt(s+"set_type", NOTIFY_SOUND_SOURCE_TYPE.PRESET_SOUND.ordinal())];
                data[i].sound_path = sp.getString(s+"sound_path", "");
                data[i].preset_sound_id = sp.getInt(s+"preset_sound_id", preset_sound);
                data[i].enable = sp.getBoolean(s+"enable", false);
                // The charge notification reads only key tts_text0, with the charging-completed
                // text as its default, then breaks because its array has one slot.
                for (int j = 0; j < 24; ++j) {
                    if (i == NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()) {
                        data[i].tts_text[j] = sp.getString(s+"tts_text0", con.getString(R.string.charging_completed));
                        break;
                    }
                    data[i].tts_text[j] = sp.getString(s+"tts_text"+j, con.getString(TIME_SIGNAL_TTS_DEFAULT[j]));
                }
                data[i].file_start = sp.getInt(s+"file_start", 0);
                data[i].file_end = sp.getInt(s+"file_end", def_end);
                data[i].preset_start = sp.getInt(s+"preset_start", 0);
                data[i].preset_end = sp.getInt(s+"preset_end", def_end);
                // 過去にプリセットサウンドが 0 / -1 の場合の名残、現在引数としては排除されているが保存データとしては残っている.
                if (data[i].preset_sound_id == 0 || data[i].preset_sound_id == -1) {
                    // Migrates older data. A stored id of 0 moves the old range into the file
                    // range, and -1 moves it into the preset range. The id is then reset to the
                    // type's default sound; for example, id -1 with sound_end 5 gives preset_end
                    // 5. The result stays in memory until save writes it.
                    data[i].sound_start = sp.getInt(s+"sound_start", 0);
                    data[i].sound_end = sp.getInt(s+"sound_end", def_end);
                    if (data[i].preset_sound_id == 0) {
                        data[i].file_start = data[i].sound_start;
                        data[i].file_end = data[i].sound_end;
                    } else if (data[i].preset_sound_id == -1) {
                        data[i].preset_start = data[i].sound_start;
                        data[i].preset_end = data[i].sound_end;
                    }
                    data[i].preset_sound_id = preset_sound;
                }
                data[i].cuckoo_sound = sp.getInt(s+"cuckoo_sound", 0);
                data[i].is_ring_30min = sp.getBoolean(s+"is_ring_30min", false);
                data[i].countdown_sound = sp.getInt(s+"countdown_sound", 0);
            }
        }

        /**
         * Needs load to have run first, because set_type.ordinal() is called on every record.
         */
        public void save() {
            for (int i = 0; i < NOTIFY_TYPE_NUM; ++i) {
                String s = "Notify"+i;
                edit.putInt(s+"set_type", data[i].set_type.ordinal());
                edit.putString(s+"sound_path", data[i].sound_path);
                edit.putInt(s+"file_start", data[i].file_start);
                edit.putInt(s+"preset_start", data[i].preset_start);
                edit.putInt(s+"file_end", data[i].file_end);
                edit.putInt(s+"preset_end", data[i].preset_end);
                edit.putBoolean(s+"enable", data[i].enable);
                edit.putInt(s+"preset_sound_id", data[i].preset_sound_id);
                for (int j = 0; j < 24; ++j) {
                    // The charge notification has one text slot, so only index 0 is written for
                    // it.
                    if (i == NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal() && j > 0) break;
                    edit.putString(s+"tts_text"+j, data[i].tts_text[j]);
                }
                edit.putInt(s+"cuckoo_sound", data[i].cuckoo_sound);
                edit.putBoolean(s+"is_ring_30min", data[i].is_ring_30min);
                edit.putInt(s+"countdown_sound", data[i].countdown_sound);
                // Commits inside the loop, once per type.
                edit.commit();
            }
        }
    }

    /**
     * Uses a preferences file named after the package, in private mode. Call load before reading
     * values or calling save.
     */
    NotifySetting(Context con) {
        sp = con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE);
        edit = sp.edit();
        param = new Notify();
    }
    void save() { param.save(); }
    void load(Context con) { param.load(con); }

    /**
     * Tells where a notification's sound comes from. It is stored by ordinal, so the order of the
     * constants is part of the saved format.
     */
    enum NOTIFY_SOUND_SOURCE_TYPE  {
        COUNTDOWN, CUCKOO_CLOCK, TEXT_TO_SPEECH, PRESET_SOUND, SOUND_FILE, ;
    }
}
