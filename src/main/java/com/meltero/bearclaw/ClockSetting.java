/*
 * Keeps the layout settings of a clock face in memory and moves them to and from one private
 * SharedPreferences file: labels, date and time fields, separator dots, AM/PM, battery display and
 * shared options. Each part is an inner class that owns an array of slot records. Its load and
 * save read the outer selected_id, sp, edit and types, so the outer load or save must set
 * selected_id before any part touches storage. After loading, a layout that has never been saved
 * is overwritten in memory by a built-in layout, chosen by the screen aspect that setSize
 * recorded. getSettingDataText flattens everything into one '$'-separated string of short tagged
 * fields.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

public class ClockSetting{
	/**
	 * One editor shared by every part and by setEditTitle. Each commit writes every value put
	 * through it so far, not only the values of the part that calls commit.
	 */
	SharedPreferences.Editor edit;
	/**
	 * Opened once in the constructor and read directly by each part's load and by getEditTitle.
	 */
	SharedPreferences sp;
	/**
	 * Cache of Leds.TYPE.values(), filled by load before any part loads. Every part maps a stored
	 * type ordinal back to a constant by indexing this array.
	 */
	Leds.TYPE[] types;
    /**
     * Slot count for every part array. Keys are prefix + selected_id + slot index + field, and a
     * one-digit slot keeps them distinct. With 11 or more slots, layout 1 slot 10 and layout 11
     * slot 0 would both produce "Label110".
     */
    public final int PARTS_MAX_NUM = 10;
	/**
	 * Layout number built into every preference key, so several layouts live side by side in the
	 * same file. load and save overwrite it before any part builds a key.
	 */
	int selected_id = 0;
    /**
     * Fallback that getEditTitle returns when a layout has no stored title, read from a string
     * resource in the constructor.
     */
    String no_title = "";
    /**
     * Static, so all instances share it. setSize only ever sets it to true, and load reads it only
     * when applying first-launch defaults.
     */
    static boolean is_long_device = false;

	/**
	 * The part objects are created once in the constructor and reused. load and the default
	 * setters overwrite their slot fields in place instead of replacing the objects.
	 */
	public Dot dot;
	public Label label;
	public Year year;
	public Month month;
	public Day day;
	public Week week;
	public Hour hour;
	public Minute minute;
	public Second second;
	public AmPm ampm;
	public BattLevel batt_level;
	public Common common;
	
	/**
	 * Reads the fallback title, opens the preferences file named after the package in private
	 * mode, and builds every part with empty slots. Nothing is read from storage until load is
	 * called.
	 */
	ClockSetting(Context context){
        no_title = context.getString(R.string.no_title);
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        edit = sp.edit();
		dot = new Dot();
		label = new Label();
		year = new Year();
		month = new Month();
		day = new Day();
		week = new Week();
		hour = new Hour();
		minute = new Minute();
		second = new Second();
		ampm = new AmPm();
		batt_level = new BattLevel();
		common = new Common();
	}
	/**
	 * Decides whether the screen is elongated, using the aspect ratio so orientation does not
	 * matter. For 1080x2340, 2340 / 1080 ≈ 2.17 > 1.8, so the flag is set. For 1080x1920 the ratio
	 * is about 1.78 and the flag keeps its previous value. Call this before load, which consults
	 * the flag.
	 */
	void setSize(Point screen_size){
        float long_side = (screen_size.x > screen_size.y)? screen_size.x : screen_size.y;
        float short_side = (screen_size.x > screen_size.y)? screen_size.y : screen_size.x;
        // This is float division. A zero short side with a positive long side gives Infinity and
        // sets the flag; a 0x0 size gives NaN, the comparison is false and the flag is untouched.
        if(long_side /short_side > 1.8f){
            is_long_device = true;
        }
    }
	/**
	 * Reads every part of the given layout, with Common last, and then applies built-in defaults
	 * if that layout's first_launch flag is still set. The defaults are only placed in memory here
	 * and reach storage only through a later save.
	 */
	void load(int selected_id){
		// Must come first, because every part's load builds its keys from this field.
		this.selected_id = selected_id;
        // Filled before the part loads, since they index it with stored ordinals. A stored ordinal
        // that is not below the enum's length throws ArrayIndexOutOfBoundsException.
        types = Leds.TYPE.values();
		dot.load();
		label.load();
		year.load();
		month.load();
		day.load();
		week.load();
		hour.load();
		minute.load();
		second.load();
		ampm.load();
		batt_level.load();
		common.load();
        // first_launch comes from Common.load and stays true in storage until Common.save writes
        // false. Until then, every load of this layout reapplies the defaults over whatever slot
        // values were read.
        if(common.data.first_launch == true){
            // The elongated-screen layout uses the same slots with sizes scaled down and some x
            // positions shifted.
            if(is_long_device) {
                set_default_for_long_device();
            }else{
                set_default();
            }
        }
	}

    /**
     * Builds a dump that starts with "clk$", followed by Common, Dot, Label, Year, Month, Day,
     * Week, Hour, Minute, Second, AmPm and BattLevel. Each part's text already ends in '$', so the
     * extra '$' gives "$$" between sections, as in "clk$cmn$bc…$pc…$$dot$NO0$…". The order here is
     * not the order used by load and save.
     */
    public String getSettingDataText(){
        String ret = "";
        ret += "clk$";
        ret += common.getSettingDataText() + "$";
        ret += dot.getSettingDataText() + "$";
        ret += label.getSettingDataText() + "$";
        ret += year.getSettingDataText() + "$";
        ret += month.getSettingDataText() + "$";
        ret += day.getSettingDataText() + "$";
        ret += week.getSettingDataText() + "$";
        ret += hour.getSettingDataText() + "$";
        ret += minute.getSettingDataText() + "$";
        ret += second.getSettingDataText() + "$";
        ret += ampm.getSettingDataText() + "$";
        ret += batt_level.getSettingDataText() + "$";
        return ret;
    }

	/**
	 * Writes every part of the given layout. Each slot-array part commits once per slot.
	 * Common.save commits last and stores first_launch as false, so the next load of this layout
	 * skips the defaults.
	 */
	void save(int selected_id){
		// The parts read this field when building keys, so settings loaded under one layout id can
		// be saved under another.
		this.selected_id = selected_id;
		dot.save();
		label.save();
		year.save();
		month.save();
		day.save();
		week.save();
		hour.save();
		minute.save();
		second.save();
		ampm.save();
		batt_level.save();
		common.save();
	}
	/**
	 * Returns "PM" for any value above 11 and "AM" otherwise. So 0–11 gives "AM" and 12–23 gives
	 * "PM"; out-of-range input is not rejected, and 25 gives "PM" while -1 gives "AM".
	 */
	public static String getAmpm(int hour){
		return hour > 11 ? "PM" : "AM";
	}
	/**
	 * Maps a 24-hour value to a 12-hour value: 0 → 12, 12 → 12, 13 → 1, 23 → 11, and 1 to 11 pass
	 * through unchanged. The range is not checked, so 25 yields 13 and -3 yields -3.
	 */
	public static int toAmpmFormat(int hour_24){
		// Midnight becomes 12 before the subtraction test, so it shows as 12 instead of 0.
		if(hour_24 == 0) hour_24 = 12;
		return hour_24 > 12 ? hour_24 - 12: hour_24;
	}
	/**
	 * Default layout for ordinary screens. Label slots 0 to 7 get fixed texts, and slot 0 of each
	 * date and time part, plus dot and battery slots 0 and 1, take x, y and size from
	 * DataBase.item.def. Fields this method does not assign keep what load read. These include
	 * label mode and text2, month param, hour form24, year zeros, dot blinking, the AM/PM off
	 * colour and all higher slots.
	 */
	void set_default(){
		// Label slots are filled in the order hour, minute, second, year, month, day, battery and
		// percent sign, each from the matching def entry.
		label.data[0].enable = true;
		label.data[0].posx = DataBase.item.def.label_hour.x;
		label.data[0].posy = DataBase.item.def.label_hour.y;
		label.data[0].size = DataBase.item.def.label_hour.size;
		label.data[0].type = Leds.TYPE.NORMAL;
		label.data[0].on_color = 0xff808080;
		label.data[0].off_color = 0xff282828;
		label.data[0].text = "HOUR";

		label.data[1].enable = true;
		label.data[1].posx = DataBase.item.def.label_minute.x;
		label.data[1].posy = DataBase.item.def.label_minute.y;
		label.data[1].size = DataBase.item.def.label_minute.size;
		label.data[1].type = Leds.TYPE.NORMAL;
		label.data[1].on_color = 0xff808080;
		label.data[1].off_color = 0xff282828;
		label.data[1].text = "MINUTE";

		label.data[2].enable = true;
		label.data[2].posx = DataBase.item.def.label_second.x;
		label.data[2].posy = DataBase.item.def.label_second.y;
		label.data[2].size = DataBase.item.def.label_second.size;
		label.data[2].type = Leds.TYPE.NORMAL;
		label.data[2].on_color = 0xff808080;
		label.data[2].off_color = 0xff282828;
		label.data[2].text = "SECOND";

		label.data[3].enable = true;
		label.data[3].posx = DataBase.item.def.label_year.x;
		label.data[3].posy = DataBase.item.def.label_year.y;
		label.data[3].size = DataBase.item.def.label_year.size;
		label.data[3].type = Leds.TYPE.NORMAL;
		label.data[3].on_color = 0xff808080;
		label.data[3].off_color = 0xff282828;
		label.data[3].text = "YEAR";

		label.data[4].enable = true;
		label.data[4].posx = DataBase.item.def.label_month.x;
		label.data[4].posy = DataBase.item.def.label_month.y;
		label.data[4].size = DataBase.item.def.label_month.size;
		label.data[4].type = Leds.TYPE.NORMAL;
		label.data[4].on_color = 0xff808080;
		label.data[4].off_color = 0xff282828;
		label.data[4].text = "MONTH";

		label.data[5].enable = true;
		label.data[5].posx = DataBase.item.def.label_day.x;
		label.data[5].posy = DataBase.item.def.label_day.y;
		label.data[5].size = DataBase.item.def.label_day.size;
		label.data[5].type = Leds.TYPE.NORMAL;
		label.data[5].on_color = 0xff808080;
		label.data[5].off_color = 0xff282828;
		label.data[5].text = "DAY";

		label.data[6].enable = true;
		label.data[6].posx = DataBase.item.def.label_battery.x;
		label.data[6].posy = DataBase.item.def.label_battery.y;
		label.data[6].size = DataBase.item.def.label_battery.size;
		label.data[6].type = Leds.TYPE.NORMAL;
		label.data[6].on_color = 0xff808080;
		label.data[6].off_color = 0xff282828;
		label.data[6].text = "BATTERY";

		label.data[7].enable = true;
		label.data[7].posx = DataBase.item.def.label_percent.x;
		label.data[7].posy = DataBase.item.def.label_percent.y;
		label.data[7].size = DataBase.item.def.label_percent.size;
		label.data[7].type = Leds.TYPE.NORMAL;
		label.data[7].on_color = 0xff808080;
		label.data[7].off_color = 0xff282828;
		label.data[7].text = "%";

		year.data[0].enable = true;
		year.data[0].posx = DataBase.item.def.year.x;
		year.data[0].posy = DataBase.item.def.year.y;
		year.data[0].size = DataBase.item.def.year.size;
		year.data[0].type = Leds.TYPE.SEG7;
		year.data[0].on_color = 0xff4b80ff;
		year.data[0].off_color = 0xff282828;
		year.data[0].short_year = false;

		week.data[0].enable = true;
		// The weekday uses WEEK_PARAM.SHORT here, whereas Week.load falls back to ALIGN_CENTER for
		// slots that have nothing stored.
		week.data[0].wp = Leds.WEEK_PARAM.SHORT;
		week.data[0].posx = DataBase.item.def.week.x;
		week.data[0].posy = DataBase.item.def.week.y;
		week.data[0].size = DataBase.item.def.week.size;
		week.data[0].type = Leds.TYPE.DOTMATRIX_SQUARE;
		week.data[0].on_color = 0xff4b80ff;
		week.data[0].off_color = 0xff282828;

		month.data[0].enable = true;
		month.data[0].posx = DataBase.item.def.month.x;
		month.data[0].posy = DataBase.item.def.month.y;
		month.data[0].size = DataBase.item.def.month.size;
		month.data[0].type = Leds.TYPE.SEG7;
		month.data[0].on_color = 0xff4b80ff;
		month.data[0].off_color = 0xff282828;
		// Hour, month and day get zeros true in this layout; minute and second below get false.
		month.data[0].zeros = true;

		day.data[0].enable = true;
		day.data[0].posx = DataBase.item.def.day.x;
		day.data[0].posy = DataBase.item.def.day.y;
		day.data[0].size = DataBase.item.def.day.size;
		day.data[0].type = Leds.TYPE.SEG7;
		day.data[0].on_color = 0xff4b80ff;
		day.data[0].off_color = 0xff282828;
		day.data[0].zeros = true;

		ampm.data[0].enable = true;
		ampm.data[0].posx = DataBase.item.def.am_pm.x;
		ampm.data[0].posy = DataBase.item.def.am_pm.y;
		ampm.data[0].size = DataBase.item.def.am_pm.size;
		ampm.data[0].type = Leds.TYPE.NORMAL;
		// Only the on colour is set for AM/PM; its off colour keeps the value load read, which is
		// 0xff555555 when nothing was stored.
		ampm.data[0].on_color = 0xff4b80ff;

		hour.data[0].enable = true;
		hour.data[0].posx = DataBase.item.def.hour.x;
		hour.data[0].posy = DataBase.item.def.hour.y;
		hour.data[0].size = DataBase.item.def.hour.size;
		hour.data[0].type = Leds.TYPE.SEG7;
		hour.data[0].on_color = 0xff4b80ff;
		hour.data[0].off_color = 0xff282828;
		hour.data[0].zeros = true;

		dot.data[0].enable = true;
		dot.data[0].posx = DataBase.item.def.dot1.x;
		dot.data[0].posy = DataBase.item.def.dot1.y;
		dot.data[0].size = DataBase.item.def.dot1.size;
		dot.data[0].on_color = 0xff4b80ff;
		dot.data[0].off_color = 0xff282828;
		dot.data[0].type  = Leds.TYPE.DOTMATRIX_SQUARE;

		dot.data[1].enable = true;
		dot.data[1].posx = DataBase.item.def.dot2.x;
		dot.data[1].posy = DataBase.item.def.dot2.y;
		dot.data[1].size = DataBase.item.def.dot2.size;
		dot.data[1].on_color = 0xff4b80ff;
		dot.data[1].off_color = 0xff282828;
		dot.data[1].type  = Leds.TYPE.DOTMATRIX_SQUARE;

		minute.data[0].enable = true;
		minute.data[0].posx = DataBase.item.def.minute.x;
		minute.data[0].posy = DataBase.item.def.minute.y;
		minute.data[0].size = DataBase.item.def.minute.size;
		minute.data[0].type = Leds.TYPE.SEG7;
		minute.data[0].on_color = 0xff4b80ff;
		minute.data[0].off_color = 0xff282828;
		minute.data[0].zeros = false;

		second.data[0].enable = true;
		second.data[0].posx = DataBase.item.def.second.x;
		second.data[0].posy = DataBase.item.def.second.y;
		second.data[0].size = DataBase.item.def.second.size;
		second.data[0].type = Leds.TYPE.SEG7;
		second.data[0].on_color = 0xff4b80ff;
		second.data[0].off_color = 0xff282828;
		second.data[0].zeros = false;

		batt_level.data[0].enable = true;
		batt_level.data[0].posx = DataBase.item.def.battery_gauge.x;
		batt_level.data[0].posy = DataBase.item.def.battery_gauge.y;
		batt_level.data[0].size = DataBase.item.def.battery_gauge.size;
		batt_level.data[0].type = Leds.TYPE.DOTMATRIX_ROUND_SQUARE;
		batt_level.data[0].on_color = 0xff4b80ff;
		batt_level.data[0].off_color = 0xff282828;
		// The two battery slots differ in degree and batt_param: the first gets 180 and GAUGE, the
		// second gets 0 and NUMBER.
		batt_level.data[0].degree = 180;
		batt_level.data[0].charging_disp = true;
		batt_level.data[0].batt_param = Leds.BATT_PARAM.GAUGE;
		batt_level.data[0].round_rect = true;

		batt_level.data[1].enable = true;
		batt_level.data[1].posx = DataBase.item.def.battery_number.x;
		batt_level.data[1].posy = DataBase.item.def.battery_number.y;
		batt_level.data[1].size = DataBase.item.def.battery_number.size;
		batt_level.data[1].type = Leds.TYPE.SEG7;
		batt_level.data[1].on_color = 0xff4b80ff;
		batt_level.data[1].off_color = 0xff282828;
		batt_level.data[1].degree = 0;
		batt_level.data[1].charging_disp = true;
		batt_level.data[1].batt_param = Leds.BATT_PARAM.NUMBER;
		batt_level.data[1].round_rect = true;
		// zeros is assigned only on the numeric battery slot; the gauge slot keeps its loaded
		// value.
		batt_level.data[1].zeros = true;
	}
    /**
     * Same assignments as set_default, except that every size is the def size times 0.8 and
     * several x positions get small offsets; y positions are unchanged. For a def size of 20, each
     * part here gets 16.
     */
    void set_default_for_long_device(){
        label.data[0].enable = true;
        // Offsets are added in whatever units DataBase.item.def uses. Most move elements right,
        // but the percent label and the battery gauge are shifted left.
        label.data[0].posx = DataBase.item.def.label_hour.x + 0.005f;
        label.data[0].posy = DataBase.item.def.label_hour.y;
        label.data[0].size = DataBase.item.def.label_hour.size * 0.8f;
        label.data[0].type = Leds.TYPE.NORMAL;
        label.data[0].on_color = 0xff808080;
        label.data[0].off_color = 0xff282828;
        label.data[0].text = "HOUR";

        label.data[1].enable = true;
        label.data[1].posx = DataBase.item.def.label_minute.x + 0.013f;
        label.data[1].posy = DataBase.item.def.label_minute.y;
        label.data[1].size = DataBase.item.def.label_minute.size * 0.8f;
        label.data[1].type = Leds.TYPE.NORMAL;
        label.data[1].on_color = 0xff808080;
        label.data[1].off_color = 0xff282828;
        label.data[1].text = "MINUTE";

        label.data[2].enable = true;
        label.data[2].posx = DataBase.item.def.label_second.x + 0.018f;
        label.data[2].posy = DataBase.item.def.label_second.y;
        label.data[2].size = DataBase.item.def.label_second.size * 0.8f;
        label.data[2].type = Leds.TYPE.NORMAL;
        label.data[2].on_color = 0xff808080;
        label.data[2].off_color = 0xff282828;
        label.data[2].text = "SECOND";

        label.data[3].enable = true;
        label.data[3].posx = DataBase.item.def.label_year.x + 0.01f;
        label.data[3].posy = DataBase.item.def.label_year.y;
        label.data[3].size = DataBase.item.def.label_year.size * 0.8f;
        label.data[3].type = Leds.TYPE.NORMAL;
        label.data[3].on_color = 0xff808080;
        label.data[3].off_color = 0xff282828;
        label.data[3].text = "YEAR";

        label.data[4].enable = true;
        label.data[4].posx = DataBase.item.def.label_month.x + 0.01f;
        label.data[4].posy = DataBase.item.def.label_month.y;
        label.data[4].size = DataBase.item.def.label_month.size * 0.8f;
        label.data[4].type = Leds.TYPE.NORMAL;
        label.data[4].on_color = 0xff808080;
        label.data[4].off_color = 0xff282828;
        label.data[4].text = "MONTH";

        label.data[5].enable = true;
        label.data[5].posx = DataBase.item.def.label_day.x + 0.007f;
        label.data[5].posy = DataBase.item.def.label_day.y;
        label.data[5].size = DataBase.item.def.label_day.size  * 0.8f;
        label.data[5].type = Leds.TYPE.NORMAL;
        label.data[5].on_color = 0xff808080;
        label.data[5].off_color = 0xff282828;
        label.data[5].text = "DAY";

        label.data[6].enable = true;
        label.data[6].posx = DataBase.item.def.label_battery.x + 0.018f;
        label.data[6].posy = DataBase.item.def.label_battery.y;
        label.data[6].size = DataBase.item.def.label_battery.size * 0.8f;
        label.data[6].type = Leds.TYPE.NORMAL;
        label.data[6].on_color = 0xff808080;
        label.data[6].off_color = 0xff282828;
        label.data[6].text = "BATTERY";

        label.data[7].enable = true;
        label.data[7].posx = DataBase.item.def.label_percent.x - 0.008f;
        label.data[7].posy = DataBase.item.def.label_percent.y;
        label.data[7].size = DataBase.item.def.label_percent.size * 0.8f;
        label.data[7].type = Leds.TYPE.NORMAL;
        label.data[7].on_color = 0xff808080;
        label.data[7].off_color = 0xff282828;
        label.data[7].text = "%";

        year.data[0].enable = true;
        year.data[0].posx = DataBase.item.def.year.x;
        year.data[0].posy = DataBase.item.def.year.y;
        year.data[0].size = DataBase.item.def.year.size * 0.8f;
        year.data[0].type = Leds.TYPE.SEG7;
        year.data[0].on_color = 0xff4b80ff;
        year.data[0].off_color = 0xff282828;
        year.data[0].short_year = false;

        week.data[0].enable = true;
        week.data[0].wp = Leds.WEEK_PARAM.SHORT;
        week.data[0].posx = DataBase.item.def.week.x;
        week.data[0].posy = DataBase.item.def.week.y;
        week.data[0].size = DataBase.item.def.week.size * 0.8f;
        week.data[0].type = Leds.TYPE.DOTMATRIX_SQUARE;
        week.data[0].on_color = 0xff4b80ff;
        week.data[0].off_color = 0xff282828;

        month.data[0].enable = true;
        month.data[0].posx = DataBase.item.def.month.x;
        month.data[0].posy = DataBase.item.def.month.y;
        month.data[0].size = DataBase.item.def.month.size * 0.8f;
        month.data[0].type = Leds.TYPE.SEG7;
        month.data[0].on_color = 0xff4b80ff;
        month.data[0].off_color = 0xff282828;
        month.data[0].zeros = true;

        day.data[0].enable = true;
        day.data[0].posx = DataBase.item.def.day.x;
        day.data[0].posy = DataBase.item.def.day.y;
        day.data[0].size = DataBase.item.def.day.size * 0.8f;
        day.data[0].type = Leds.TYPE.SEG7;
        day.data[0].on_color = 0xff4b80ff;
        day.data[0].off_color = 0xff282828;
        day.data[0].zeros = true;

        ampm.data[0].enable = true;
        // AM/PM gets the largest rightward shift in this layout, 0.04.
        ampm.data[0].posx = DataBase.item.def.am_pm.x + 0.04f;
        ampm.data[0].posy = DataBase.item.def.am_pm.y;
        ampm.data[0].size = DataBase.item.def.am_pm.size * 0.8f;
        ampm.data[0].type = Leds.TYPE.NORMAL;
        ampm.data[0].on_color = 0xff4b80ff;

        hour.data[0].enable = true;
        hour.data[0].posx = DataBase.item.def.hour.x;
        hour.data[0].posy = DataBase.item.def.hour.y;
        hour.data[0].size = DataBase.item.def.hour.size * 0.8f;
        hour.data[0].type = Leds.TYPE.SEG7;
        hour.data[0].on_color = 0xff4b80ff;
        hour.data[0].off_color = 0xff282828;
        hour.data[0].zeros = true;

        dot.data[0].enable = true;
        dot.data[0].posx = DataBase.item.def.dot1.x;
        dot.data[0].posy = DataBase.item.def.dot1.y;
        dot.data[0].size = DataBase.item.def.dot1.size * 0.8f;
        dot.data[0].on_color = 0xff4b80ff;
        dot.data[0].off_color = 0xff282828;
        dot.data[0].type  = Leds.TYPE.DOTMATRIX_SQUARE;

        dot.data[1].enable = true;
        dot.data[1].posx = DataBase.item.def.dot2.x;
        dot.data[1].posy = DataBase.item.def.dot2.y;
        dot.data[1].size = DataBase.item.def.dot2.size * 0.8f;
        dot.data[1].on_color = 0xff4b80ff;
        dot.data[1].off_color = 0xff282828;
        dot.data[1].type  = Leds.TYPE.DOTMATRIX_SQUARE;

        minute.data[0].enable = true;
        minute.data[0].posx = DataBase.item.def.minute.x;
        minute.data[0].posy = DataBase.item.def.minute.y;
        minute.data[0].size = DataBase.item.def.minute.size * 0.8f;
        minute.data[0].type = Leds.TYPE.SEG7;
        minute.data[0].on_color = 0xff4b80ff;
        minute.data[0].off_color = 0xff282828;
        minute.data[0].zeros = false;

        second.data[0].enable = true;
        second.data[0].posx = DataBase.item.def.second.x;
        second.data[0].posy = DataBase.item.def.second.y;
        second.data[0].size = DataBase.item.def.second.size * 0.8f;
        second.data[0].type = Leds.TYPE.SEG7;
        second.data[0].on_color = 0xff4b80ff;
        second.data[0].off_color = 0xff282828;
        second.data[0].zeros = false;

        batt_level.data[0].enable = true;
        // The gauge is moved 0.052 to the left of its standard position.
        batt_level.data[0].posx = DataBase.item.def.battery_gauge.x - 0.052f;
        batt_level.data[0].posy = DataBase.item.def.battery_gauge.y;
        batt_level.data[0].size = DataBase.item.def.battery_gauge.size * 0.8f;
        batt_level.data[0].type = Leds.TYPE.DOTMATRIX_ROUND_SQUARE;
        batt_level.data[0].on_color = 0xff4b80ff;
        batt_level.data[0].off_color = 0xff282828;
        batt_level.data[0].degree = 180;
        batt_level.data[0].charging_disp = true;
        batt_level.data[0].batt_param = Leds.BATT_PARAM.GAUGE;
        batt_level.data[0].round_rect = true;

        batt_level.data[1].enable = true;
        batt_level.data[1].posx = DataBase.item.def.battery_number.x;
        batt_level.data[1].posy = DataBase.item.def.battery_number.y;
        batt_level.data[1].size = DataBase.item.def.battery_number.size * 0.8f;
        batt_level.data[1].type = Leds.TYPE.SEG7;
        batt_level.data[1].on_color = 0xff4b80ff;
        batt_level.data[1].off_color = 0xff282828;
        batt_level.data[1].degree = 0;
        batt_level.data[1].charging_disp = true;
        batt_level.data[1].batt_param = Leds.BATT_PARAM.NUMBER;
        batt_level.data[1].round_rect = true;
        batt_level.data[1].zeros = true;
    }
	/**
	 * Stored as an ordinal under each label slot's "mode" key. Reordering or inserting constants
	 * changes the meaning of values already saved; appending keeps them valid.
	 */
	enum LABEL_MODE{
		NORMAL,			// 点灯
		SWITCH,			// 点滅
		BLINK,			// 点滅
		SCROLL_LEFT,	// 左スクロール
		SCROLL_RIGHT,	// 右スクロール
	}
	/**
	 * Saved as an ordinal under Common's "effect" key, so the same ordering rule applies.
	 */
	public enum EFFECT{
		OFF,
		FADE,
		SCROLL
	}

    /**
     * Saved as an ordinal under Common's "preset_color" key, and an absent value falls back to
     * BLUE_LED. Nothing in this class treats MAX differently from the other constants.
     */
    public enum PRESET_COLOR{
        LCD,
        BLUE_BACK,
        ORANGE_BACK,
        BLUE_LED,
        RED_LED,
        GREEN_LED,
        WHITE_LED,
        ORANGE_LED,
        MAX,
    }

    /**
     * Label slots, each holding two texts and a display mode in addition to position, size, type,
     * colours and an enable flag. They are stored under keys "Label" + layout + slot + field name.
     */
    class Label {
        /**
         * Every slot is allocated in the constructor, so load and the default setters can write
         * fields directly.
         */
        public Data[] data = new Data[PARTS_MAX_NUM];

        Label() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        /**
         * Reads every field of each slot except selecting. A slot with nothing stored gets posx
         * and posy 100, size 20, type NORMAL, disabled, texts "text" and "text2", and mode NORMAL.
         */
        void load() {
            // Taken once outside the loop. The stored mode ordinal indexes this array, so it must
            // be smaller than the number of LABEL_MODE constants.
            LABEL_MODE[] mode_list = LABEL_MODE.values();
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                // For layout 2, slot 3 this gives "Label23", so the keys become "Label23posx",
                // "Label23text" and so on.
                String header = "Label" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].text = sp.getString(header + "text", "text");
                data[i].text2 = sp.getString(header + "text2", "text2");
                data[i].mode = mode_list[sp.getInt(header + "mode", LABEL_MODE.NORMAL.ordinal())];
            }
        }
        /**
         * Emits "lbl$", then for each slot "NO<i>$" followed by tagged fields, each ended by '$'.
         * Floats print through Float.toString, as in "px100.0$". Colours print as signed ints, so
         * 0xff555555 appears as "of-11184811$". mode prints as its constant name and type through
         * Leds.TYPE's toString, although both are stored as ordinals.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "lbl$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx + "$";
                ret += "py" + data[i].posy+ "$";
                ret += "sz" + data[i].size + "$";
                ret += "on" + data[i].on_color + "$";
                ret += "of" + data[i].off_color + "$";
                ret += "en" + data[i].enable + "$";
                ret += "t1" + data[i].text + "$";
                ret += "t2" + data[i].text2 + "$";
                ret += "tp" + data[i].type + "$";
                ret += "md" + data[i].mode + "$";
            }
            return ret;
        }
        /**
         * Writes every field except selecting, committing after each slot, so one call makes ten
         * synchronous commits. A slot whose type or mode is still null, which is the case before
         * any load, throws NullPointerException at ordinal().
         */
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Label" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.putString(header + "text", data[i].text);
                edit.putString(header + "text2", data[i].text2);
                edit.putInt(header + "mode", data[i].mode.ordinal());
                edit.commit();
            }
        }
        /**
         * One label slot. selecting is never loaded, saved or dumped, so it exists only in memory
         * and starts false.
         */
        class Data {
            float posx;
            float	posy;
            float	size;
            Leds.TYPE type;
            LABEL_MODE mode;
            int		on_color;
            int		off_color;
            boolean	enable;
            String	text;
            String	text2;
            boolean selecting = false;
        }
    }
    /**
     * Year slots add zeros and short_year flags to the common fields, under keys beginning with
     * "Year".
     */
    class Year {
        public Data[] data = new Data[PARTS_MAX_NUM];

        Year() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        /**
         * Shared fields use the same defaults as Label's, and both flags default to false.
         */
        void load() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Year" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].zeros = sp.getBoolean(header + "zeros", false);
                data[i].short_year = sp.getBoolean(header + "short_year", false);
            }
        }
        /**
         * "yar$" block, with short_year tagged "sy" and zeros emitted after type.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "yar$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy + "$";
                ret += "sz" + data[i].size + "$";
                ret += "on" + data[i].on_color + "$";
                ret += "of" + data[i].off_color + "$";
                ret += "en" + data[i].enable + "$";
                ret += "sy" + data[i].short_year + "$";
                ret += "tp" + data[i].type + "$";
                ret += "zs" + data[i].zeros + "$";
            }
            return ret;
        }

        /**
         * Follows the same per-slot commit pattern as Label.save.
         */
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Year" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.putBoolean(header + "zeros", data[i].zeros);
                edit.putBoolean(header + "short_year", data[i].short_year);
                edit.commit();
            }
        }
        class Data {
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            int		on_color;
            int		off_color;
            boolean	enable;
            boolean zeros;
            boolean	short_year;
            boolean selecting = false;
        }
    }
    /**
     * Month slots add a zeros flag and a Leds.MONTH_PARAM, under keys beginning with "Month".
     */
    class Month {
        public Data[] data = new Data[PARTS_MAX_NUM];

        Month() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        void load() {
            // The stored param ordinal indexes this array; absent values fall back to NUMBER.
            Leds.MONTH_PARAM[]  mp = Leds.MONTH_PARAM.values();
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Month" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].zeros = sp.getBoolean(header + "zeros", false);
                // Neither default setter assigns param, so the value read here survives a
                // first-launch reset.
                data[i].param = mp[sp.getInt(header + "param", Leds.MONTH_PARAM.NUMBER.ordinal())];
            }
        }

        /**
         * "mth$" block, with param tagged "pm" after type.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "mth$";
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx + "$";
                ret += "py" + data[i].posy + "$";
                ret += "sz" + data[i].size + "$";
                ret += "on" + data[i].on_color + "$";
                ret += "of" + data[i].off_color + "$";
                ret += "en" + data[i].enable + "$";
                ret += "zs" + data[i].zeros + "$";
                ret += "tp" + data[i].type + "$";
                ret += "pm" + data[i].param + "$";
            }
            return ret;
        }
        /**
         * param is stored by ordinal, so it must be non-null; it is set only by load or by other
         * code.
         */
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Month" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.putBoolean(header + "zeros", data[i].zeros);
                edit.putInt(header + "param", data[i].param.ordinal());
                edit.commit();
            }
        }
        class Data {
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            int		on_color;
            int		off_color;
            boolean	enable;
            boolean	zeros;
            Leds.MONTH_PARAM	param;
            boolean selecting = false;
        }
    }
    /**
     * Day slots carry only a zeros flag beyond the common fields, under keys beginning with "Day".
     */
    class Day {
        public Data[] data = new Data[PARTS_MAX_NUM];

        Day() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        void load() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Day" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].zeros = sp.getBoolean(header + "zeros", false);
            }
        }
        /**
         * "day$" block, laid out like Month's but without param.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "day$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy + "$";
                ret += "sz" + data[i].size + "$";
                ret += "on" + data[i].on_color + "$";
                ret += "of" + data[i].off_color + "$";
                ret += "en" + data[i].enable + "$";
                ret += "zs" + data[i].zeros + "$";
                ret += "tp" + data[i].type + "$";

            }
            return ret;
        }

        /**
         * Same per-slot commit pattern as the other parts.
         */
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Day" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.putBoolean(header + "zeros", data[i].zeros);
                edit.commit();
            }
        }
        class Data {
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            int		on_color;
            int		off_color;
            boolean	enable;
            boolean	zeros;
            boolean selecting = false;
        }
    }
    /**
     * Week slots add a Leds.WEEK_PARAM, under keys beginning with "Week".
     */
    class Week {
        public Data[] data = new Data[PARTS_MAX_NUM];

        Week() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        void load() {
            Leds.WEEK_PARAM[] week_param = Leds.WEEK_PARAM.values();
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Week" + selected_id + i;
                // wp is read first from its own key; a slot with nothing stored gets ALIGN_CENTER.
                data[i].wp = week_param[sp.getInt(header + "wp", Leds.WEEK_PARAM.ALIGN_CENTER.ordinal())];
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
            }
            return;
        }
        /**
         * "wek$" block, with wp tagged "wp" before type.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "wek$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy  + "$";
                ret += "sz" + data[i].size  + "$";
                ret += "on" + data[i].on_color  + "$";
                ret += "of" + data[i].off_color  + "$";
                ret += "en" + data[i].enable   + "$";
                ret += "wp" + data[i].wp  + "$";
                ret += "tp" + data[i].type  + "$";
            }
            return ret;
        }
        /**
         * wp is written first; the order of puts does not matter, since one commit per slot stores
         * all of them.
         */
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Week" + selected_id + i;
                edit.putInt(header + "wp", data[i].wp.ordinal());
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.commit();
            }
        }
        /**
         * Week slots have no zeros flag, unlike the numeric parts.
         */
        class Data {
            Leds.WEEK_PARAM wp;
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            boolean	enable;
            int		on_color;
            int		off_color;
            boolean selecting = false;
        }
    }
    /**
     * Hour slots add zeros and form24 flags, under keys beginning with "Hour".
     */
    class Hour {
        public Data[] data = new Data[PARTS_MAX_NUM];

        Hour() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        void load() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Hour" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].zeros = sp.getBoolean(header + "zeros", false);
                // form24 defaults to false and round-trips through storage, but neither default
                // setter changes it.
                data[i].form24 = sp.getBoolean(header + "form24", false);
            }
            return;
        }
        /**
         * "hur$" block. form24 is stored but does not appear in this text.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "hur$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy  + "$";
                ret += "sz" + data[i].size  + "$";
                ret += "on" + data[i].on_color  + "$";
                ret += "of" + data[i].off_color  + "$";
                ret += "en" + data[i].enable   + "$";
                ret += "zs" + data[i].zeros   + "$";
                ret += "tp" + data[i].type  + "$";
            }
            return ret;
        }
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Hour" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.putBoolean(header + "zeros", data[i].zeros);
                edit.putBoolean(header + "form24", data[i].form24);
                edit.commit();
            }
        }
        class Data {
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            boolean form24;
            int		on_color;
            int		off_color;
            boolean	enable;
            boolean	zeros;
            boolean selecting = false;
        }
    }
    /**
     * Minute slots have the same shape as Day's, under keys beginning with "Minute".
     */
    class Minute {
        public Data[] data = new Data[PARTS_MAX_NUM];

        Minute() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        void load() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Minute" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].zeros = sp.getBoolean(header + "zeros", false);
            }
            return;
        }
        /**
         * "min$" block, with the same tags as Day's.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "min$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy  + "$";
                ret += "sz" + data[i].size  + "$";
                ret += "on" + data[i].on_color  + "$";
                ret += "of" + data[i].off_color  + "$";
                ret += "en" + data[i].enable   + "$";
                ret += "zs" + data[i].zeros   + "$";
                ret += "tp" + data[i].type  + "$";
            }
            return ret;
        }
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Minute" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.putBoolean(header + "zeros", data[i].zeros);
                edit.commit();
            }
        }
        class Data {
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            int		on_color;
            int		off_color;
            boolean	enable;
            boolean	zeros;
            boolean selecting = false;
        }
    }
    /**
     * Second slots have the same shape as Minute's, under keys beginning with "Second".
     */
    class Second {
        public Data[] data = new Data[PARTS_MAX_NUM];

        Second() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        void load() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Second" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].zeros = sp.getBoolean(header + "zeros", false);
            }
            return;
        }
        /**
         * "sec$" block, with the same tags as Minute's.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "sec$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy  + "$";
                ret += "sz" + data[i].size  + "$";
                ret += "on" + data[i].on_color  + "$";
                ret += "of" + data[i].off_color  + "$";
                ret += "en" + data[i].enable   + "$";
                ret += "zs" + data[i].zeros   + "$";
                ret += "tp" + data[i].type  + "$";
            }
            return ret;
        }
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Second" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.putBoolean(header + "zeros", data[i].zeros);
                edit.commit();
            }
        }

        class Data {
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            int		on_color;
            int		off_color;
            boolean	enable;
            boolean	zeros;
            boolean selecting = false;
        }
    }

    /**
     * AmPm slots hold only the common fields, under keys beginning with "AmPm".
     */
    class AmPm {
        public Data[] data = new Data[PARTS_MAX_NUM];

        AmPm() {
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
        }

        void load() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "AmPm" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100.0f);
                data[i].posy = sp.getFloat(header + "posy", 100.0f);
                data[i].size = sp.getFloat(header + "size", 20.0f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
            }
            return;
        }
        /**
         * "apm$" block, with no part-specific tags.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "apm$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy  + "$";
                ret += "sz" + data[i].size  + "$";
                ret += "on" + data[i].on_color  + "$";
                ret += "of" + data[i].off_color  + "$";
                ret += "en" + data[i].enable   + "$";
                ret += "tp" + data[i].type  + "$";
            }
            return ret;
        }
        void save() {
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "AmPm" + selected_id + i;
                edit.putFloat(header + "posx", data[i].posx);
                edit.putFloat(header + "posy", data[i].posy);
                edit.putFloat(header + "size", data[i].size);
                edit.putInt(header + "type", data[i].type.ordinal());
                edit.putInt(header + "on_color", data[i].on_color);
                edit.putInt(header + "off_color", data[i].off_color);
                edit.putBoolean(header + "enable", data[i].enable);
                edit.commit();
            }
        }
        class Data {
            float posx;
            float posy;
            float size;
            Leds.TYPE type;
            int		on_color;
            int		off_color;
            boolean	enable;
            boolean selecting = false;
        }
    }

	/**
	 * Battery slots add degree, round_rect, charging_disp, zeros and a Leds.BATT_PARAM, under keys
	 * beginning with "BattLevel".
	 */
	class BattLevel{
		public Data[] data = new Data[PARTS_MAX_NUM];

		BattLevel(){
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				data[i] = new Data();
			}
		}
		void load() {
			// The stored batt_param ordinal indexes this array; a slot with nothing stored gets
			// NUMBER.
			Leds.BATT_PARAM bp[] = Leds.BATT_PARAM.values();
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
				String header = "BattLevel" + selected_id + i;
				data[i].posx = sp.getFloat(header + "posx", 100f);
				data[i].posy = sp.getFloat(header + "posy", 100f);
				data[i].size = sp.getFloat(header + "size", 20f);
				// degree is a float defaulting to 0; the default layouts store 180 on the gauge
				// slot.
				data[i].degree = sp.getFloat(header + "degree", 0f);
				data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
				data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
				data[i].enable = sp.getBoolean(header + "enable", false);
				data[i].zeros = sp.getBoolean(header + "zeros", false);
				data[i].type = types[sp.getInt(header + "type", Leds.TYPE.NORMAL.ordinal())];
				data[i].charging_disp = sp.getBoolean(header + "charging_disp", false);
				data[i].batt_param = bp[sp.getInt(header + "batt_param", Leds.BATT_PARAM.NUMBER.ordinal())];
				data[i].round_rect = sp.getBoolean(header + "round_rect", false);
			}
		}
        /**
         * "bat$" block, tagging degree "dg", batt_param "bp", charging_disp "bd" and round_rect
         * "rr".
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "bat$";
            for(int i = 0; i < PARTS_MAX_NUM; i++) {
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy  + "$";
                ret += "sz" + data[i].size  + "$";
                ret += "dg" + data[i].degree  + "$";
                ret += "on" + data[i].on_color  + "$";
                ret += "of" + data[i].off_color  + "$";
                ret += "en" + data[i].enable   + "$";
                ret += "zs" + data[i].zeros   + "$";
                ret += "tp" + data[i].type  + "$";
                ret += "bp" + data[i].batt_param  + "$";
                ret += "bd" + data[i].charging_disp  + "$";
                ret += "rr" + data[i].round_rect  + "$";
            }
            return ret;
        }
		/**
		 * Writes all twelve stored fields, then commits once per slot.
		 */
		void save() {
			for (int i = 0; i < PARTS_MAX_NUM; i++) {
				String header = "BattLevel" + selected_id + i;
				edit.putFloat(header + "posx", data[i].posx);
				edit.putFloat(header + "posy", data[i].posy);
				edit.putFloat(header + "size", data[i].size);
				edit.putFloat(header + "degree", data[i].degree);
				edit.putInt(header + "on_color", data[i].on_color);
				edit.putInt(header + "off_color", data[i].off_color);
				edit.putBoolean(header + "enable", data[i].enable);
				edit.putBoolean(header + "zeros", data[i].zeros);
				edit.putInt(header + "type", data[i].type.ordinal());
				edit.putInt(header + "batt_param", data[i].batt_param.ordinal());
				edit.putBoolean(header + "charging_disp", data[i].charging_disp);
				edit.putBoolean(header + "round_rect", data[i].round_rect);

				edit.commit();
			}
		}
		class Data {
			Leds.BATT_PARAM	batt_param;
			float posx;
			float posy;
			float size;
			float degree;
			boolean	round_rect;
			boolean	charging_disp;
			Leds.TYPE type;
			boolean zeros;
			int		on_color;
			int		off_color;
			boolean	enable;
			boolean selecting = false;
		}
	}

	/**
	 * Dot slots add a blinking flag, under keys beginning with "Dot".
	 */
	class Dot {
		public Data[] data = new Data[PARTS_MAX_NUM];

		Dot(){
		for(int i = 0; i < PARTS_MAX_NUM; i++){
			data[i] = new Data();
		}
		}
		/**
		 * Unlike the other parts, type falls back to DOTMATRIX_SQUARE and blinking falls back to
		 * true.
		 */
		public void load(){
            for (int i = 0; i < PARTS_MAX_NUM; i++) {
                String header = "Dot" + selected_id + i;
                data[i].posx = sp.getFloat(header + "posx", 100f);
                data[i].posy = sp.getFloat(header + "posy", 100f);
                data[i].size = sp.getFloat(header + "size", 20f);
                data[i].type = types[sp.getInt(header + "type", Leds.TYPE.DOTMATRIX_SQUARE.ordinal())];
                data[i].on_color = sp.getInt(header + "on_color", 0xffffffff);
                data[i].off_color = sp.getInt(header + "off_color", 0xff555555);
                data[i].enable = sp.getBoolean(header + "enable", false);
                data[i].blinking = sp.getBoolean(header + "blinking", true);
            }
		}
        /**
         * "dot$" block, with blinking tagged "bk" after type.
         */
        public String getSettingDataText(){
            String ret = "";
            ret += "dot$";
            for(int i = 0; i < PARTS_MAX_NUM; i++){
                ret += "NO" +  i + "$";
                ret += "px" + data[i].posx  + "$";
                ret += "py" + data[i].posy  + "$";
                ret += "sz" + data[i].size  + "$";
                ret += "on" + data[i].on_color  + "$";
                ret += "of" + data[i].off_color  + "$";
                ret += "en" + data[i].enable   + "$";
                ret += "tp" + data[i].type  + "$";
                ret += "bk" + data[i].blinking  + "$";
            }
            return ret;
        }
		/**
		 * Same per-slot commit pattern; blinking is written even though the default setters never
		 * assign it.
		 */
		public void save(){
			for(int i = 0; i < PARTS_MAX_NUM; i++){
				String header = "Dot"  + selected_id + i;
				edit.putFloat(header + "posx", 		data[i].posx	);
				edit.putFloat(header + "posy", 		data[i].posy	);
				edit.putFloat(header + "size", 		data[i].size	);
				edit.putInt(header + "type", 		data[i].type.ordinal()	);
				edit.putInt(header + "on_color", 	data[i].on_color);
				edit.putInt(header + "off_color", 	data[i].off_color);
				edit.putBoolean(header + "enable", 	data[i].enable	);
				edit.putBoolean(header + "blinking", data[i].blinking);
                edit.commit();
			}
		}
		public class Data{
			float posx;
			float posy;
			float size;
			Leds.TYPE type;
			int		on_color;
			int		off_color;
			boolean	enable;
			boolean     blinking;
			boolean selecting = false;
		}
	}

	/**
	 * Layout-wide options kept in a single record, under keys "Common" + layout id + field with no
	 * slot digit.
	 */
	class Common{
		public Data data = new Data();

		/**
		 * ClockSetting.load calls this last and then reads first_launch. Absent keys give
		 * first_launch true, preset BLUE_LED, effect OFF and interval_10sec false.
		 */
		public void load(){
			PRESET_COLOR preset_list[] = PRESET_COLOR.values();
            String header = "Common" + selected_id;
			data.background_color = sp.getInt(header + "background_color", 0xff000000);
			data.first_launch = sp.getBoolean(header + "first_launch", true);
			data.preset_color = preset_list[sp.getInt(header + "preset_color", PRESET_COLOR.BLUE_LED.ordinal())];
			// The stored ordinal indexes EFFECT.values(), so it must be below the number of EFFECT
			// constants.
			data.effect = EFFECT.values()[sp.getInt(header + "effect", EFFECT.OFF.ordinal())];
			// The key is spelled "internal_10sec", unlike the field. save uses the same spelling,
			// and changing only one of the two would stop the stored value from being read.
			data.interval_10sec = sp.getBoolean(header + "internal_10sec", false);
		}
        /**
         * Only the background colour, first_launch and preset appear here. effect and
         * interval_10sec are stored but not listed.
         */
        public String getSettingDataText(){
            // "fl" prints the in-memory flag, which is still true right after a first-launch load
            // even though save will store false.
            String ret = "cmn$";
            ret += "bc" + data.background_color  + "$";
            ret += "fl" + data.first_launch	+ "$";
            ret += "pc" + data.preset_color	+ "$";
            return ret;
        }
        /**
         * Commits once for all five keys. first_launch is stored as false whatever
         * data.first_launch holds, which marks the layout as saved, while the in-memory flag
         * itself is left unchanged.
         */
        public void save(){
            String header = "Common" + selected_id;
            edit.putInt(header + "background_color", 		data.background_color);
            edit.putBoolean(header + "first_launch", 		false);
            edit.putInt(header + "preset_color", 	data.preset_color.ordinal());
            edit.putInt(header + "effect", 	data.effect.ordinal());
            edit.putBoolean(header + "internal_10sec", data.interval_10sec);
            edit.commit();

        }
		/**
		 * Takes its own layout id, which shadows the field, so any layout's title can be read
		 * without loading that layout. For id 3 the key is "Common3title"; an absent key returns
		 * no_title.
		 */
		public String getEditTitle(int selected_id){
			String key = "Common" + selected_id + "title";
			return sp.getString(key, no_title);
		}
		/**
		 * Stores the title and commits at once through the shared editor, so any values other
		 * parts have put but not yet committed are written too.
		 */
		public void setEditTitle(int selected_id, String title){
			String key = "Common" + selected_id + "title";
			edit.putString(key, title);
            edit.commit();
		}

		/**
		 * preset_color and effect stay null until load runs; save reads their ordinals, so calling
		 * it first throws NullPointerException.
		 */
		public class Data{
			int			background_color;
			boolean		first_launch;
			PRESET_COLOR preset_color;
			EFFECT effect;
			boolean interval_10sec;
		}
	}

}
