package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements ColorPickerCallback.Callback so that the ColorPicker activity can hand its chosen
 * color to onColorPicked; onResume registers this instance each time the editor comes back to the
 * front, which is what lets a picker result reach it.
 */
public class EditMain  extends FragmentActivity implements ColorPickerCallback.Callback
{
    /**
     * Raised by setModified after each change and cleared on create and as soon as a save is
     * requested; onKeyDown uses it to decide between closing at once and asking whether to save.
     */
    boolean modified = false;
    /**
     * Static and filled from BillingSysUser.isPaid() in onCreate. It picks the layout, decides
     * whether ads load, blocks the scroll label modes, chooses which color menu onColor shows, and
     * makes each add* method reapply the stored preset colors when false.
     */
    static boolean complete;
    /**
     * Slot number of the stored clock setting being edited. It must be set through setSelectedId
     * before the activity starts, since onCreate loads clock_edit from it and save writes back to
     * it.
     */
    static int selected_id;
    /**
     * Only looked up in startAd when complete is false, so it stays null for paid users; every use
     * in this class checks for null first.
     */
    AdView adView;
    Painter painter;
    LinearLayout ll;

    /**
     * One row of the selectable part list: the kind of part and the slot index inside that kind's
     * data array. Parts INVALID with id 0 means the row names no part, and every per-part switch
     * falls through without effect for it.
     */
    class Edit
    {
        Leds.PARTS parts;
        int id;
        Edit() {parts=Leds.PARTS.INVALID;id=0;}
        void set(Leds.PARTS parts,int id){this.parts=parts;this.id=id;}
    }
    /**
     * Lit and unlit colors given to each part that an add* method creates; free users then get
     * them replaced by the stored preset.
     */
    final int DEFAULT_ON     = 0xff4b80ff;
    final int DEFAULT_OFF    = 0xff303030;

    /**
     * Step passed to Painter.moveParts per arrow press, indexed by rough_fine_id. The shown
     * setters only produce ids 1 to 3, so the steps in use are 0.01, 0.05 and 0.1, and index 0 is
     * not reached by them.
     */
    final float rough_fine_table[]={0.0f,0.01f,0.05f,0.1f};
    /**
     * Starts at 2, so a fresh editor moves parts by 0.05 per press and updateRoughFine shows
     * icons[1].
     */
    int rough_fine_id = 2;

    /**
     * Parallel to select_list: row n of the list shown by onSelectParts is described by edit[n].
     * Sized in initEdit as PARTS_MAX_NUM times the ordinal of Leds.PARTS.MAX_NUM and refilled in
     * place by setSpinner.
     */
    Edit[] edit;
    /**
     * The part whose selecting flag setSelectBlink last raised. clearSelectedBlink lowers the flag
     * through this copy, so it still finds the right slot after edit[] is rebuilt or edit_point
     * moves to another row.
     */
    Edit pre_edit_point;
    /**
     * Index into edit[] and select_list of the selected row; each per-part handler reads
     * edit[edit_point] when it runs, not when its dialog opened.
     */
    int edit_point = 0;

    /**
     * Display rows built by setSpinner, one per enabled slot, in the same order as edit[];
     * onSelectParts passes them to the list dialog as an array.
     */
    Vector<OriginalList.ListItem> select_list;

    /**
     * Labels for the choice dialogs, filled by setString. Handlers turn a chosen list position
     * back into an enum by ordinal, so the order in each array must match the enum or offset that
     * its handler uses.
     */
    String[] items_format;
    String[] items_month_format;
    String[] items_move;
    String[] items_style_batt;
    String[] items_style_dot;
    String[] items_style_number;
    String[] items_style_text;

    /**
     * Requests a redraw of the Painter view; the blink timer calls it every 100 ms and the move
     * and size buttons call it right after changing a part.
     */
    void ReloadPaint()
    {
        painter.invalidate();
    }
    /**
     * Refreshes the config button captions and then redraws. An exception from either step is
     * caught and dropped, so a failure in setConfigBtn also skips the repaint of that call.
     */
    void UpdateView()
    {
        try {
            setConfigBtn();
            ReloadPaint();
        } catch(Exception e) {
        }

    }

    /**
     * Static so the launching code can set the slot before this activity exists; onCreate reads it
     * when loading.
     */
    static public void setSelectedId(int id) {selected_id = id;}

    /**
     * Ordinals of these values travel as the dialog id into onOTMButton; BACK selects the
     * three-button set with an extra No choice.
     */
    enum SAVE_DIALOG {
        NORMAL,
        BACK
    }

    void clearModified() {this.modified=false;}
    void setModified() {this.modified=true;}

    /**
     * Builds each label array from string resources. onCreate calls it before anything else,
     * because the dialogs index these arrays. The number style list lines up with Leds.TYPE:
     * onConfig3 maps its positions straight onto TYPE.values(), the text list is shifted by 2 and
     * the dot list by 4.
     */
    void setString()
    {
        // Order must follow ClockSetting.LABEL_MODE, because onSelectLabelMode stores
        // LABEL_MODE.values()[position]; positions 3 and 4 are the two scroll modes that free
        // users are refused.
        text_mode_items = new String[5];
        text_mode_items[0] =this.getString(R.string.normal);
        text_mode_items[1] =this.getString(R.string.mode_switch);
        text_mode_items[2] =this.getString(R.string.blink);
        text_mode_items[3] =this.getString(R.string.scroll_left);
        text_mode_items[4] =this.getString(R.string.scroll_right);

        // Step choices for showNumberPicker; row r sets rough_fine_id to r + 1, so "1" is the 0.01
        // step and "3" the 0.1 step.
        items_move = new String[3];
        items_move[0] = "1";
        items_move[1] = "2";
        items_move[2] = "3";

        // Weekday format choices; onConfig1 stores WEEK_PARAM.values()[position] for the picked
        // row.
        items_format = new String[4];
        items_format[0] = this.getString(R.string.format_left);
        items_format[1] = this.getString(R.string.format_center);
        items_format[2] = this.getString(R.string.format_right);
        items_format[3] = this.getString(R.string.format_short);

        // Month format choices; onConfig1 stores MONTH_PARAM.values()[position], so this order has
        // to follow that enum.
        items_month_format = new String[5];
        items_month_format[0] = this.getString(R.string.format_number);
        items_month_format[1] = this.getString(R.string.format_left);
        items_month_format[2] = this.getString(R.string.format_center);
        items_month_format[3] = this.getString(R.string.format_right);
        items_month_format[4] = this.getString(R.string.format_short);

        items_style_text = new String[5];
        items_style_text[0] = this.getString(R.string.style_14seg);
        items_style_text[1] = this.getString(R.string.style_normal);
        items_style_text[2] = this.getString(R.string.style_matrix_circle);
        items_style_text[3] = this.getString(R.string.style_matrix_round_square);
        items_style_text[4] = this.getString(R.string.style_matrix_square);

        // Seven entries that onConfig3 maps straight onto the first seven Leds.TYPE constants, so
        // position 2 is SEG14 and positions 4 to 6 are the dot-matrix types.
        items_style_number = new String[7];
        items_style_number[0] = this.getString(R.string.style_7seg);
        items_style_number[1] = this.getString(R.string.style_7seg2);
        items_style_number[2] = this.getString(R.string.style_14seg);
        items_style_number[3] = this.getString(R.string.style_normal);
        items_style_number[4] = this.getString(R.string.style_matrix_circle);
        items_style_number[5] = this.getString(R.string.style_matrix_round_square);
        items_style_number[6] = this.getString(R.string.style_matrix_square);

        // The seven number styles plus two gauge entries; onConfig3 treats positions 7 and 8 as
        // the gauge without and with round_rect rather than as TYPE ordinals.
        items_style_batt = new String[9];
        items_style_batt[0] = this.getString(R.string.style_7seg);
        items_style_batt[1] = this.getString(R.string.style_7seg2);
        items_style_batt[2] = this.getString(R.string.style_14seg);
        items_style_batt[3] = this.getString(R.string.style_normal);
        items_style_batt[4] = this.getString(R.string.style_matrix_circle);
        items_style_batt[5] = this.getString(R.string.style_matrix_round_square);
        items_style_batt[6] = this.getString(R.string.style_matrix_square);
        items_style_batt[7] = this.getString(R.string.style_guage);
        items_style_batt[8] = this.getString(R.string.style_guage)+" "+this.getString(R.string.style_round_square);

        // onConfig3 adds 4 to the chosen position, so these three land on TYPE ordinals 4 to 6,
        // the dot-matrix entries of the number list.
        items_style_dot = new String[3];
        items_style_dot[0] = this.getString(R.string.style_circle);
        items_style_dot[1] = this.getString(R.string.style_round_square);
        items_style_dot[2] = this.getString(R.string.style_square);
    }

    /**
     * Records which list dialog was opened last; onAddParts and onSelectParts set it before
     * opening theirs.
     */
    enum LIST_DLOG_ID {
        SELECT_PARTS,
        ADD_PARTS
    };
    LIST_DLOG_ID list_dlog_id;

    /**
     * Setup order matters here: strings first, then edit[] and the working copy, then the layout
     * and view lookups, then the timer and the ad; the part list itself is only built in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read once per creation, so the paid state seen by the editor stays fixed until the
        // activity is created again.
        complete = BillingSysUser.isPaid();

        setString();

        // initEdit only allocates empty entries; setSpinner fills them in onResume, so no edit[]
        // entry names a part before then.
        initEdit();
        clearModified();
        // Loads the chosen setting into the working copy that every handler edits; this class only
        // writes DataBase.clock in save, so the other copy stays as it was until then.
        DataBase.clock_edit.load(selected_id);
        select_list = new Vector<OriginalList.ListItem>();
        // Paid users get the layout without the ad; the free layout also has an ad_margin view,
        // which is hidden here.
        if(true == complete) {
            setContentView(R.layout.edit_main);
        } else {
            setContentView(R.layout.edit_main_free);
            this.findViewById(R.id.ad_margin).setVisibility(View.GONE);
        }

        // Colors the root layout; the clock's own background lives in common.data.background_color
        // and is set separately.
        setBackgroundColor(0xff000000);

        // View lookups must follow setContentView. updateRoughFine needs rough_fine and shows the
        // icon for the starting rough_fine_id of 2.
        painter = this.findViewById(R.id.edit_view_painter);
        config1 = this.findViewById(R.id.config1);
        config2 = this.findViewById(R.id.config2);
        config3 = this.findViewById(R.id.config3);
        rough_fine = this.findViewById(R.id.rough_fine);
        updateRoughFine();

        // Starts the repeating redraw at once: PartsBlinkTimer schedules itself in its constructor
        // with a 100 ms delay and period, and onDestroy cancels it.
        parts_blink_timer = new PartsBlinkTimer(100);

        startAd();
        // Created last; setSelectBlink in onResume, which runs after onCreate, is its first user.
        pre_edit_point = new Edit();
    }

    /**
     * Gives each position of edit[] its own Edit, so setSpinner can overwrite parts and id in
     * place without allocating.
     */
    void initEdit()
    {
        edit = new Edit[DataBase.clock_edit.PARTS_MAX_NUM*(Leds.PARTS.MAX_NUM.ordinal())];
        for(int i = 0 ; i < edit.length ; i++)
            edit[i] = new Edit();
    }

    /**
     * Also keeps the root layout in ll; onResume calls it again with the same value.
     */
    void  setBackgroundColor(int color)
    {
        ll = findViewById(R.id.edit_main_ll);
        ll.setBackgroundColor(color);
    }

    /**
     * Builds a new AdRequest and loads it into the existing ad view, only for free users. The text
     * dialogs destroy the ad view before showing, and their buttons, like the size and position
     * pickers, call this again afterwards.
     */
    void startAd()
    {
        if(false == complete) {
            adView = this.findViewById(R.id.ad);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }
    /**
     * Runs on first start and each time the editor returns to the front, for example after
     * ColorPicker closes. It resets is_color_edit, turns Painter edit mode on, re-registers the
     * color callback, rebuilds the part list, re-raises the selection flag and refreshes the
     * quick-setup captions.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        is_color_edit = false;
        // Paired with Painter.setEditMode(false) in onPause, so edit mode is on exactly while this
        // editor is in the foreground.
        Painter.setEditMode(true);
        // onColorPicked is reached through this static registration, so it has to be renewed
        // before ColorPicker can deliver a color to this instance.
        ColorPickerCallback.setCallback(this);

        // setSpinner() with no part keeps edit_point as a row number, so after the rebuild it
        // names whatever part now sits at that row.
        updateSpinnerText();

        setSelectBlink();

        if(null != adView)
            adView.resume();
        this.setBackgroundColor(0xff000000);

        // The quick-setup captions reflect slot 0 of each kind, which is the slot the matching
        // switch* method toggles.
        ClockSetting clock = DataBase.clock_edit;

        setHourFormatButtonText(clock.hour.data[0].form24);
        setColonBlinkButtonText(clock.dot.data[0].blinking);
        setSecondButtonText(clock.second.data[0].enable);
        setLabelButtonText(clock.label.data[0].enable);
        setAmPmButtonText(clock.ampm.data[0].enable);
        setInterval10SecButtonText(clock.common.data.interval_10sec);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        if(null != adView)
            adView.destroy();
        // Stops the redraw task; without it the timer thread would keep posting ReloadPaint after
        // the activity is gone.
        parts_blink_timer.timer.cancel();
        super.onDestroy();
    }

    /**
     * Called when the user leaves the editor by their own action. The selection flag is lowered
     * unless the leave came from opening ColorPicker, which onColor marks with is_color_edit; the
     * mark is reset in both cases.
     */
    @Override
    public void onUserLeaveHint ()
    {
        if(false == is_color_edit)
            clearSelectedBlink();
        is_color_edit = false;
    }

    /**
     * Shows a non-cancelable spinner dialog, then on a new thread writes clock_edit to slot
     * selected_id and reloads DataBase.clock from the same slot so the two copies match.
     * closeProgress then dismisses the dialog and, when fin is true, finishes the activity.
     */
    void save(final boolean fin)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.searching));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        thread = new Thread(new Runnable(){
            public void run(){
                DataBase.clock_edit.save(selected_id);
                DataBase.clock.load(selected_id);
                closeProgress(fin);
            }
        });
        thread.start();
    }

    /**
     * Kept in fields so closeProgress, which runs after the save, can dismiss the dialog that save
     * opened.
     */
    ProgressDialog progressDialog;
    Thread thread;
    /**
     * fin is true only on the Back path's Yes, where the editor closes once the write and reload
     * have returned.
     */
    void closeProgress(boolean fin)
    {
        if(null!=progressDialog)
            progressDialog.dismiss();

        if(true == fin) {
            finish();
        }
    }


    /**
     * Consumes the Back key: an unmodified editor lowers the selection flag and closes at once,
     * otherwise the save dialog decides. Any other key returns false, reporting it as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            if(false == modified) {
                clearSelectedBlink();
                finish();
            } else {
                openSaveDialog(SAVE_DIALOG.BACK.ordinal(),this);
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog id cid reaches onOTMButton through the listener, together with the pressed
     * button's index read from the clicked view's id. For BACK the dialog uses btn_back with its
     * extra No button; otherwise btn.
     */
    private void openSaveDialog(final int cid,Context context)
    {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("onClicked","id = " + v.getId());
                onOTMButton(cid,v.getId());
            }
        };
        new OriginalTextMessage().open(context,R.string.save_confirm,R.mipmap.floppy_g,0,cid==SAVE_DIALOG.BACK.ordinal() ? btn_back : btn,false,listener);
    }

    /**
     * Button label sets for the dialogs. A label's index in its array is the id the click handler
     * receives, so inserting a label here shifts every index check in onOTMButton and the delete
     * handlers.
     */
    final int[] btn_ok = {R.string.STR_OK};
    final int[] btn = {R.string.cancel,R.string.yes};
    final int[] btn_back = {R.string.cancel,R.string.no,R.string.yes};

    /**
     * Save button: always asks first, and the NORMAL path keeps the editor open after saving.
     */
    public void onSave(final View v)
    {
        openSaveDialog(SAVE_DIALOG.NORMAL.ordinal(),v.getContext());
    }

    /**
     * NORMAL dialog: index 1 (Yes) saves without finishing. BACK dialog: index 1 (No) closes
     * without saving, and index 2 (Yes) saves with fin true so the editor closes after the write.
     * Index 0 (Cancel) does nothing in either.
     */
    public void onOTMButton(final int did,final int bid)
    {
        // bid is the index of the pressed button in btn / btn_back
        if(SAVE_DIALOG.NORMAL.ordinal() == did) {
            if(1 == bid) {
                save(false);
                // The flag is cleared as soon as the save starts, not when the worker thread
                // finishes.
                clearModified();
            }
        }else if(SAVE_DIALOG.BACK.ordinal() == did)
        {
            if(1 == bid) {
                // Closing without save leaves the stored slot untouched; the edits stay only in
                // the working copy in memory.
                clearSelectedBlink();
                finish();
            } else if(2 == bid) {
                save(true);
                clearSelectedBlink();
                clearModified();
            }
        }
    }

    /**
     * Label mode being chosen for the open text dialog. It is set when a text dialog opens,
     * changed by onSelectLabelMode, and only written to the label on OK. It must be non-null
     * before onSelectLabelMode runs, because that method reads its ordinal for the preselected
     * row.
     */
    ClockSetting.LABEL_MODE tmp_text_mode;

    String[] text_mode_items;
    /**
     * Radio list of label modes, preselected with tmp_text_mode. The pick only changes
     * tmp_text_mode and refreshes; the label keeps its old mode until the text dialog's OK.
     */
    public void onSelectLabelMode(final View v)
    {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                // Positions 3 and 4 are the scroll modes; free users get the purchase message and
                // tmp_text_mode stays as it was.
                if((false==complete) && ( (3==id) || (4==id) ) ) {
                    showMessage(R.string.purchase_scroll);
                    return;
                }

                final ClockSetting.LABEL_MODE[] lm = ClockSetting.LABEL_MODE.values();
                tmp_text_mode = lm[id];
                // The label itself is not changed yet, but modified is already raised.
                setModified();
                UpdateView();
            }
        };
        new OriginalRadioList().open(v.getContext(),R.string.text_mode,0,text_mode_items,
                btn_ok,tmp_text_mode.ordinal(),listener,null);

    }

    /**
     * One-off message without title, icon or buttons.
     */
    void showMessage(int str_id)
    {
        new OriginalTextMessage().open(this,0,0,str_id,null,false,null);
    }


    /**
     * AlertDialog form of the label text editor. With is_add true, OK creates a new label through
     * addLabel in NORMAL mode; otherwise the fields are prefilled from the selected label and OK
     * rewrites that label in place. tmp_text_mode is prepared before the dialog shows because the
     * OK handler reads it.
     */
    void _showTextDialog(boolean is_add)
    {
        final LayoutInflater factory	= (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View    layout		= factory.inflate(R.layout.text_input,findViewById(R.id.layout_root));
        final ClockSetting clock = DataBase.clock_edit;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        final EditText edit =layout.findViewById(R.id.text_input_edit);
        final EditText edit2=layout.findViewById(R.id.text_input_edit2);

        if(true == is_add) {
            builder.setPositiveButton(
                    getString(R.string.apply),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The fields are looked up again inside the handler from the same
                            // inflated layout, so they hold what the user typed by the time OK is
                            // pressed.
                            final EditText edit =layout.findViewById(R.id.text_input_edit);
                            final EditText edit2=layout.findViewById(R.id.text_input_edit2);
                            addLabel(edit.getText().toString(), edit2.getText().toString(), tmp_text_mode);
                            startAd();
                            setModified();
                            updateSpinnerText();
                        }
                    }
            );
            // A new label starts in NORMAL mode.
            tmp_text_mode = ClockSetting.LABEL_MODE.NORMAL;
        } else {
            builder.setPositiveButton(
                    getString(R.string.apply),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final ClockSetting clock = DataBase.clock_edit;
                            EditText edit = layout.findViewById(R.id.text_input_edit);
                            EditText edit2 = layout.findViewById(R.id.text_input_edit2);
                            String str = edit.getText().toString();
                            String str2 = edit2.getText().toString();

                            // SWITCH keeps both texts as typed and only needs one to be non-empty.
                            // Other modes need a first text, and a lone second text moves up:
                            // first empty and second "abc" store "abc" and "" ; both empty change
                            // nothing.
                            if(ClockSetting.LABEL_MODE.SWITCH == tmp_text_mode) {
                                if( (0 == str.compareTo("")) && (0 == str2.compareTo(""))) {
                                    return;
                                }
                            } else {
                                if( (0 == str.compareTo("")) || (null==str) ) {
                                    if (0 == str2.compareTo("")) {
                                        return;
                                    }
                                    str = str2;
                                    str2 = "";
                                }
                            }

                            // Writes through edit[edit_point], so the slot that gets the text is
                            // whichever row is selected when OK is pressed.
                            clock.label.data[EditMain.this.edit[edit_point].id].text = str;
                            clock.label.data[EditMain.this.edit[edit_point].id].text2 = str2;
                            clock.label.data[EditMain.this.edit[edit_point].id].mode = tmp_text_mode;
                            startAd();
                            setModified();
                            updateSpinnerText();
                        }
                    }
            );
            // Editing starts from the label's current mode and texts.
            tmp_text_mode = clock.label.data[this.edit[edit_point].id].mode;
            edit.setText(clock.label.data[this.edit[edit_point].id].text);
            edit2.setText(clock.label.data[this.edit[edit_point].id].text2);
        }

        builder.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startAd();
                    }
                }
        );

        // The ad view is destroyed while the dialog is up; each button handler calls startAd to
        // load a new ad once the dialog closes.
        if(null != adView)
            adView.destroy();
        builder.create().show();
    }

    /**
     * The dialog opened by showTextDialog, kept here because its OK and Cancel handlers are
     * separate methods that need to read its fields and dismiss it.
     */
    Dialog text_dialog;
    /**
     * Which OK behavior showTextDialog asked for: true adds a new label, false edits the selected
     * one.
     */
    boolean text_dialog_add;

    /**
     * Cancel button of showTextDialog: reloads the ad that was destroyed when the dialog opened,
     * then closes it without touching the label.
     */
    public void onSelectLabelMode_Cancel(View v)
    {
        startAd();
        text_dialog.dismiss();
    }

    /**
     * OK button of showTextDialog. Adding hands both texts and tmp_text_mode to addLabel, which
     * checks them itself and closes the dialog even when it ignores empty input. Editing checks
     * the texts here and writes text, text2 and mode into the selected label slot.
     */
    public void onSelectLabelMode_Ok(View v)
    {
        if(true == text_dialog_add) {
            final EditText edit =text_dialog.findViewById(R.id.text_input_edit);
            final EditText edit2=text_dialog.findViewById(R.id.text_input_edit2);
            addLabel(edit.getText().toString(), edit2.getText().toString(), tmp_text_mode);
            startAd();
            setModified();
            updateSpinnerText();
        } else {
            final ClockSetting clock = DataBase.clock_edit;
            EditText edit =text_dialog.findViewById(R.id.text_input_edit);
            EditText edit2=text_dialog.findViewById(R.id.text_input_edit2);
            String str = edit.getText().toString();
            String str2= edit2.getText().toString();

            // Same acceptance rule as addLabel: SWITCH needs one non-empty text, other modes
            // promote a lone second text to the first.
            if(ClockSetting.LABEL_MODE.SWITCH == tmp_text_mode) {
                if( (0 == str.compareTo("")) && (0 == str2.compareTo(""))) {
                    // Returning here skips the dismiss below, so the dialog stays open for another
                    // try.
                    return;
                }
            } else {
                if( (0 == str.compareTo("")) || (null==str) ) {
                    if (0 == str2.compareTo("")) {
                        return;
                    }
                    str = str2;
                    str2 = "";
                }
            }

            // Written through edit[edit_point], the row selected at the time OK is pressed.
            clock.label.data[this.edit[edit_point].id].text  = str;
            clock.label.data[this.edit[edit_point].id].text2 = str2;
            clock.label.data[this.edit[edit_point].id].mode  = tmp_text_mode;
            startAd();
            setModified();
            updateSpinnerText();
        }
        // Both paths end here except the early returns of the edit path.
        text_dialog.dismiss();
    }

    /**
     * Custom no-title dialog for adding or editing a label. Its three buttons run
     * onSelectLabelMode_Ok, onSelectLabelMode_Cancel and onSelectLabelMode; the add flag and the
     * dialog are kept in fields so those methods can use them.
     */
    void showTextDialog(boolean is_add)
    {
        text_dialog_add = is_add;
        Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_input);
        dialog.setCancelable(true);

        final ClockSetting clock = DataBase.clock_edit;

        EditText edit =dialog.findViewById(R.id.text_input_edit);
        EditText edit2=dialog.findViewById(R.id.text_input_edit2);

        Button cancel_btn = dialog.findViewById(R.id.text_input_cancel_btn);
        Button ok_btn 	  = dialog.findViewById(R.id.text_input_ok_btn);
        Button mode_btn   = dialog.findViewById(R.id.label_mode_select);

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                onSelectLabelMode_Ok(v);
            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {
            public void onClick(View v) {
                onSelectLabelMode_Cancel(v);
            }
        };
        View.OnClickListener listener3 = new View.OnClickListener() {
            public void onClick(View v) {
                onSelectLabelMode(v);
            }
        };
        ok_btn.setOnClickListener(listener);
        cancel_btn.setOnClickListener(listener2);
        mode_btn.setOnClickListener(listener3);

        // Adding starts with empty fields in NORMAL mode; editing prefills both fields and the
        // mode from the selected label.
        if(true == is_add) {
            tmp_text_mode = ClockSetting.LABEL_MODE.NORMAL;
        } else {
            tmp_text_mode = clock.label.data[this.edit[edit_point].id].mode;
            edit.setText(clock.label.data[this.edit[edit_point].id].text);
            edit2.setText(clock.label.data[this.edit[edit_point].id].text2);
        }
        // Destroys the ad while the dialog is up; the OK and Cancel handlers call startAd again.
        if(null != adView)
            adView.destroy();
        dialog.show();
        // Stored after show; the button handlers run later on the main thread, so the field is set
        // by the time they read it.
        text_dialog = dialog;
    }

    /**
     * Rebuild without naming a part: parts INVALID never matches any row, so edit_point keeps its
     * current value.
     */
    void setSpinner(){setSpinner(Leds.PARTS.INVALID,0);}
    /**
     * Rebuilds select_list and edit[] from the enabled slots in a fixed kind order: label, year,
     * month, day, weekday, am/pm, hour, colon, minute, second, battery level. Each row shows
     * position and size times 100, truncated to int. When (parts, id) names an enabled slot,
     * edit_point moves to that slot's new row. Entries of edit[] past the last row are not
     * rewritten.
     */
    void setSpinner(Leds.PARTS parts,int id)
    {
        ClockSetting clock = DataBase.clock_edit;
        Resources r = getResources();
        select_list.clear();
        int idx=0;

        // Label rows show the label text in place of a slot number.
        String str=r.getString(R.string.label);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.label.data[i].enable) {
                // For a slot at posx 0.5, posy 0.25 and size 0.1 the row shows 50, 25 and 10, each
                // padded by %4d to four characters.
                String msg =  String.format("[ %s %s ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,clock.label.data[i].text
                        ,(int)(clock.label.data[i].posx*100)
                        ,(int)(clock.label.data[i].posy*100)
                        ,(int)(clock.label.data[i].size*100));
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.txt));
                // The row and its edit entry are written together, so row n of the list always
                // describes edit[n].
                edit[idx++].set(Leds.PARTS.LABEL,i);
                // idx was already advanced past this row, hence idx - 1.
                if((i == id) && (parts == Leds.PARTS.LABEL))
                    edit_point = idx - 1;

            }
        // The remaining kinds repeat the label block with a slot number instead of text and a
        // kind-specific icon.
        str=r.getString(R.string.year);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.year.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.year.data[i].posx*100)
                        ,(int)(clock.year.data[i].posy*100)
                        ,(int)(clock.year.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.year));
                edit[idx++].set(Leds.PARTS.YEAR,i);
                if((i == id) && (parts == Leds.PARTS.YEAR))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.month);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.month.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.month.data[i].posx*100)
                        ,(int)(clock.month.data[i].posy*100)
                        ,(int)(clock.month.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.month));
                edit[idx++].set(Leds.PARTS.MONTH,i);
                if((i == id) && (parts == Leds.PARTS.MONTH))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.day);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.day.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.day.data[i].posx*100)
                        ,(int)(clock.day.data[i].posy*100)
                        ,(int)(clock.day.data[i].size*100)  );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.day));
                edit[idx++].set(Leds.PARTS.DAY,i);
                if((i == id) && (parts == Leds.PARTS.DAY))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.week_day);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.week.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.week.data[i].posx*100)
                        ,(int)(clock.week.data[i].posy*100)
                        ,(int)(clock.week.data[i].size*100)  );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.week));
                edit[idx++].set(Leds.PARTS.WEEK,i);
                if((i == id) && (parts == Leds.PARTS.WEEK))
                    edit_point = idx - 1;
            }

        str=r.getString(R.string.ampm);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.ampm.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.ampm.data[i].posx*100)
                        ,(int)(clock.ampm.data[i].posy*100)
                        ,(int)(clock.ampm.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.ampm));
                edit[idx++].set(Leds.PARTS.AMPM,i);
                if((i == id) && (parts == Leds.PARTS.AMPM))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.hour);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.hour.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.hour.data[i].posx*100)
                        ,(int)(clock.hour.data[i].posy*100)
                        ,(int)(clock.hour.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.hour));
                edit[idx++].set(Leds.PARTS.HOUR,i);
                if((i == id) && (parts == Leds.PARTS.HOUR))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.colon);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.dot.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.dot.data[i].posx*100)
                        ,(int)(clock.dot.data[i].posy*100)
                        ,(int)(clock.dot.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.dot));
                edit[idx++].set(Leds.PARTS.DOT,i);
                if((i == id) && (parts == Leds.PARTS.DOT))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.minute);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.minute.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.minute.data[i].posx*100)
                        ,(int)(clock.minute.data[i].posy*100)
                        ,(int)(clock.minute.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.min));
                edit[idx++].set(Leds.PARTS.MINUTE,i);
                if((i == id) && (parts == Leds.PARTS.MINUTE))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.second);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.second.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str
                        ,i
                        ,(int)(clock.second.data[i].posx*100)
                        ,(int)(clock.second.data[i].posy*100)
                        ,(int)(clock.second.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.sec));
                edit[idx++].set(Leds.PARTS.SECOND,i);
                if((i == id) && (parts == Leds.PARTS.SECOND))
                    edit_point = idx - 1;
            }
        str=r.getString(R.string.batt_level);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            if(true==clock.batt_level.data[i].enable) {
                String msg =  String.format("[ %s No. %d ]\n"+
                                "X:Y %4d:%4d      SIZE %4d "
                        ,str , i  ,(int)(clock.batt_level.data[i].posx*100)
                        ,(int)(clock.batt_level.data[i].posy*100) ,(int)(clock.batt_level.data[i].size*100) );
                select_list.add(new OriginalList.ListItem(msg, R.mipmap.batt));
                edit[idx++].set(Leds.PARTS.BATT_LEVEL,i);
                if((i == id) && (parts == Leds.PARTS.BATT_LEVEL))
                    edit_point = idx - 1;
            }
    }



    /**
     * Only records the value; each list dialog sets it right before opening.
     */
    void setListDlogId(LIST_DLOG_ID list_dlog_id)
    {
        this.list_dlog_id = list_dlog_id;
    }

    /**
     * Lowers the selecting flag of the part remembered in pre_edit_point rather than
     * edit[edit_point], so it still reaches the right slot after the list was rebuilt. An INVALID
     * entry matches no case and does nothing.
     */
    void clearSelectedBlink()
    {
        ClockSetting clock = DataBase.clock_edit;
        switch(pre_edit_point.parts) {
            case YEAR    :clock.year.data[pre_edit_point.id].selecting=false;break;
            case MONTH   :clock.month.data[pre_edit_point.id].selecting=false;break;
            case DAY     :clock.day.data[pre_edit_point.id].selecting=false;break;
            case WEEK    :clock.week.data[pre_edit_point.id].selecting=false;break;
            case AMPM    :clock.ampm.data[pre_edit_point.id].selecting=false;break;
            case HOUR    :clock.hour.data[pre_edit_point.id].selecting=false;break;
            case DOT     :clock.dot.data[pre_edit_point.id].selecting=false;break;
            case MINUTE  :clock.minute.data[pre_edit_point.id].selecting=false;break;
            case SECOND  :clock.second.data[pre_edit_point.id].selecting=false;break;
            case LABEL   :clock.label.data[pre_edit_point.id].selecting=false;break;
            case BATT_LEVEL:clock.batt_level.data[pre_edit_point.id].selecting=false;break;
        }
    }

    // SELECTした部分の点滅入れる
    void setSelectBlink()
    {
        // Raises the flag on the part at edit_point and records it in pre_edit_point for the next
        // clearSelectedBlink; callers clear first, so the old flag drops before the new one rises.
        // An INVALID entry flags nothing and leaves pre_edit_point as it was. Ends by refreshing
        // the config captions.
        ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    :clock.year.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.YEAR,edit[edit_point].id);break;
            case MONTH   :clock.month.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.MONTH,edit[edit_point].id);break;
            case DAY     :clock.day.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.DAY,edit[edit_point].id);break;
            case WEEK    :clock.week.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.WEEK,edit[edit_point].id);break;
            case AMPM    :clock.ampm.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.AMPM,edit[edit_point].id);break;
            case HOUR    :clock.hour.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.HOUR,edit[edit_point].id);break;
            case DOT     :clock.dot.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.DOT,edit[edit_point].id);break;
            case MINUTE  :clock.minute.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.MINUTE,edit[edit_point].id);break;
            case SECOND  :clock.second.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.SECOND,edit[edit_point].id);break;
            case LABEL   :clock.label.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.LABEL,edit[edit_point].id);break;
            case BATT_LEVEL:clock.batt_level.data[edit[edit_point].id].selecting=true;pre_edit_point.set(Leds.PARTS.BATT_LEVEL,edit[edit_point].id);break;
        }
        setConfigBtn();
    }

    // ビューコンフィグボタンのテキストの設定
    void setConfigBtn()
    {
        // config1 and config2 show the current value of the setting that onConfig1 and onConfig2
        // act on for the selected kind, or "---" when there is nothing to show. config3 reads as
        // the style button for each kind; for INVALID all three show "---" through the early
        // return.
        ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    :
                if(clock.year.data[edit[edit_point].id].short_year)
                    config1.setText(this.getString(R.string.digits2));
                else
                    config1.setText(this.getString(R.string.digits4));
                config2.setText("---");break;
            case MONTH   :
                config1.setText(this.getString(R.string.format));
                // The zero caption is only shown for the numeric month format; other formats show
                // "---" on config2.
                if(Leds.MONTH_PARAM.NUMBER==clock.month.data[edit[edit_point].id].param) {
                    if(clock.month.data[edit[edit_point].id].zeros)
                        config2.setText(this.getString(R.string.zero_suppress));
                    else
                        config2.setText(this.getString(R.string.zero_padding));
                }else
                    config2.setText("---");
                break;
            case DAY     :
                config1.setText("---");
                if(clock.day.data[edit[edit_point].id].zeros)
                    config2.setText(this.getString(R.string.zero_suppress));
                else
                    config2.setText(this.getString(R.string.zero_padding));
                break;
            case WEEK    :
                config1.setText(this.getString(R.string.format));
                config2.setText("---");
                break;
            case AMPM    :
                config1.setText("---");
                config2.setText("---");
                break;
            case HOUR    :
                if(clock.hour.data[edit[edit_point].id].form24)
                    config1.setText(this.getString(R.string.display_format_0_24));
                else
                    config1.setText(this.getString(R.string.display_format_1_12));
                if(clock.hour.data[edit[edit_point].id].zeros)
                    config2.setText(this.getString(R.string.zero_suppress));
                else
                    config2.setText(this.getString(R.string.zero_padding));
                break;
            case DOT     :
                if(clock.dot.data[edit[edit_point].id].blinking)
                    config1.setText(this.getString(R.string.blink));
                else
                    config1.setText(this.getString(R.string.normal));
                config2.setText("---");
                break;
            case MINUTE  :
                config1.setText("---");
                if(clock.minute.data[edit[edit_point].id].zeros)
                    config2.setText(this.getString(R.string.zero_suppress));
                else
                    config2.setText(this.getString(R.string.zero_padding));
                break;
            case SECOND  :
                config1.setText("---");
                if(clock.second.data[edit[edit_point].id].zeros)
                    config2.setText(this.getString(R.string.zero_suppress));
                else
                    config2.setText(this.getString(R.string.zero_padding));
                break;
            case LABEL   :
                config1.setText(this.getString(R.string.label));
                config2.setText("---");
                break;
            case BATT_LEVEL:
                config1.setText(this.getString(R.string.rotation));
                // For a gauge, config2 shows the charging indicator setting; for numbers it shows
                // zero handling, the same split onConfig2 uses when toggling.
                if(Leds.BATT_PARAM.GAUGE==clock.batt_level.data[edit[edit_point].id].batt_param) {
                    if(clock.batt_level.data[edit[edit_point].id].charging_disp)
                        config2.setText(this.getString(R.string.charging_indicator_on));
                    else
                        config2.setText(this.getString(R.string.charging_indicator_off));
                }else {
                    if(clock.batt_level.data[edit[edit_point].id].zeros)
                        config2.setText(this.getString(R.string.zero_suppress));
                    else
                        config2.setText(this.getString(R.string.zero_padding));
                }
                break;
            // Returning here skips the style caption so config3 also reads "---" when no part is
            // selected.
            default      : config1.setText("---");
                config2.setText("---");
                config3.setText("---");
                return;
        }
        config3.setText(this.getString(R.string.style));
    }

    /**
     * Message dialog with a single Yes button whose click does nothing beyond closing.
     */
    void showAlert(int title_id,int msg_id)
    {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        int[] btn = new int[]{R.string.yes};
        new OriginalTextMessage().open(this,title_id,0,msg_id,btn,false,listener);
    }
    /**
     * Enables the first disabled year slot with fixed defaults: centered at 0.5, 0.5, size 0.1,
     * four digits, SEG7 and the default colors. The list is rebuilt with edit_point on the new
     * slot and the selection flag moves to it. With every slot enabled the loop ends with i equal
     * to PARTS_MAX_NUM and the error alert shows instead.
     */
    void addYear()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.year.data[i].enable)
                continue;
            clock.year.data[i].enable=true;
            clock.year.data[i].size=0.1f;
            clock.year.data[i].short_year=false;
            clock.year.data[i].zeros=false;
            clock.year.data[i].off_color=DEFAULT_OFF;
            clock.year.data[i].on_color =DEFAULT_ON;
            clock.year.data[i].posx = 0.5f;
            clock.year.data[i].posy = 0.5f;
            clock.year.data[i].type = Leds.TYPE.SEG7;
            // setSpinner must come before clearSelectedBlink and setSelectBlink: it points
            // edit_point at the new slot, while clearSelectedBlink still reaches the previous
            // selection through pre_edit_point.
            setSpinner(Leds.PARTS.YEAR,i);
            clearSelectedBlink();
            setSelectBlink();

            // Free users get the stored preset reapplied after each addition; setPreset also
            // raises modified and redraws.
            if(false==complete)
                setPreset(clock.common.data.preset_color);

            // Leaves the loop with i below PARTS_MAX_NUM, which keeps the alert below from
            // showing.
            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }

    /**
     * Same flow as addYear; a new month starts with zeros true, the NUMBER format and SEG7, so
     * onConfig3 offers it the number style list.
     */
    void addMonth()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.month.data[i].enable)
                continue;
            clock.month.data[i].enable=true;
            clock.month.data[i].size=0.1f;
            clock.month.data[i].zeros=true;
            clock.month.data[i].off_color=DEFAULT_OFF;
            clock.month.data[i].on_color =DEFAULT_ON;
            clock.month.data[i].posx = 0.5f;
            clock.month.data[i].posy = 0.5f;
            clock.month.data[i].type = Leds.TYPE.SEG7;
            clock.month.data[i].param= Leds.MONTH_PARAM.NUMBER;
            setSpinner(Leds.PARTS.MONTH,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new day starts with zeros true and SEG7.
     */
    void addDay()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.day.data[i].enable)
                continue;
            clock.day.data[i].enable=true;
            clock.day.data[i].size=0.1f;
            clock.day.data[i].zeros=true;
            clock.day.data[i].off_color=DEFAULT_OFF;
            clock.day.data[i].on_color =DEFAULT_ON;
            clock.day.data[i].posx = 0.5f;
            clock.day.data[i].posy = 0.5f;
            clock.day.data[i].type = Leds.TYPE.SEG7;
            setSpinner(Leds.PARTS.DAY,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);
            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new weekday starts with the SHORT format and the square dot-matrix
     * type instead of SEG7.
     */
    void addWeek()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.week.data[i].enable)
                continue;
            clock.week.data[i].enable=true;
            clock.week.data[i].size=0.1f;
            clock.week.data[i].wp = Leds.WEEK_PARAM.SHORT;
            clock.week.data[i].off_color=DEFAULT_OFF;
            clock.week.data[i].on_color =DEFAULT_ON;
            clock.week.data[i].posx = 0.5f;
            clock.week.data[i].posy = 0.5f;
            clock.week.data[i].type = Leds.TYPE.DOTMATRIX_SQUARE;
            setSpinner(Leds.PARTS.WEEK,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);
            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new am/pm part starts with the NORMAL type.
     */
    void addAmPm()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.ampm.data[i].enable)
                continue;
            clock.ampm.data[i].enable=true;
            clock.ampm.data[i].size=0.1f;
            clock.ampm.data[i].off_color=DEFAULT_OFF;
            clock.ampm.data[i].on_color =DEFAULT_ON;
            clock.ampm.data[i].posx = 0.5f;
            clock.ampm.data[i].posy = 0.5f;
            clock.ampm.data[i].type=Leds.TYPE.NORMAL;
            setSpinner(Leds.PARTS.AMPM,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new hour starts in 12-hour form (form24 false) with zeros false and
     * SEG7.
     */
    void addHour()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.hour.data[i].enable)
                continue;
            clock.hour.data[i].form24=false;
            clock.hour.data[i].enable=true;
            clock.hour.data[i].size=0.1f;
            clock.hour.data[i].zeros=false;
            clock.hour.data[i].off_color=DEFAULT_OFF;
            clock.hour.data[i].on_color =DEFAULT_ON;
            clock.hour.data[i].posx = 0.5f;
            clock.hour.data[i].posy = 0.5f;
            clock.hour.data[i].type = Leds.TYPE.SEG7;
            setSpinner(Leds.PARTS.HOUR,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new colon starts at size 0.3 instead of the 0.1 used for the digit
     * parts, with the square dot-matrix type.
     */
    void addColon()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.dot.data[i].enable)
                continue;
            clock.dot.data[i].enable=true;
            clock.dot.data[i].size=0.3f;
            clock.dot.data[i].off_color=DEFAULT_OFF;
            clock.dot.data[i].on_color =DEFAULT_ON;
            clock.dot.data[i].posx = 0.5f;
            clock.dot.data[i].posy = 0.5f;
            clock.dot.data[i].type = Leds.TYPE.DOTMATRIX_SQUARE;
            setSpinner(Leds.PARTS.DOT,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new minute starts with zeros false and SEG7.
     */
    void addMinute()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.minute.data[i].enable)
                continue;
            clock.minute.data[i].enable=true;
            clock.minute.data[i].size=0.1f;
            clock.minute.data[i].zeros=false;
            clock.minute.data[i].off_color=DEFAULT_OFF;
            clock.minute.data[i].on_color =DEFAULT_ON;
            clock.minute.data[i].posx = 0.5f;
            clock.minute.data[i].posy = 0.5f;
            clock.minute.data[i].type = Leds.TYPE.SEG7;
            setSpinner(Leds.PARTS.MINUTE,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new second starts with zeros false and SEG7.
     */
    void addSecond()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.second.data[i].enable)
                continue;
            clock.second.data[i].enable=true;
            clock.second.data[i].size=0.1f;
            clock.second.data[i].zeros=false;
            clock.second.data[i].off_color=DEFAULT_OFF;
            clock.second.data[i].on_color =DEFAULT_ON;
            clock.second.data[i].posx = 0.5f;
            clock.second.data[i].posy = 0.5f;
            clock.second.data[i].type = Leds.TYPE.SEG7;
            setSpinner(Leds.PARTS.SECOND,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Checks the two texts before looking for a slot, then enables the first free label slot with
     * the given mode and texts, NORMAL type and the usual defaults. Rejected input returns without
     * any message and without touching the list or selection.
     */
    void addLabel(String str,String str2,ClockSetting.LABEL_MODE mode)
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;

        // SWITCH keeps both texts as given and needs at least one of them non-empty.
        if( (ClockSetting.LABEL_MODE.SWITCH==mode) ) {
            if (( (0 == str.compareTo("")) && (0 == str2.compareTo(""))) || (null==str) || (null==str2))
                return;
        } else {
            // Other modes need a first text; a lone second text becomes the first, so ("", "abc")
            // is stored as ("abc", "").
            if( (0 == str.compareTo("")) || (null==str) ) {
                if (0 == str2.compareTo("")) {
                    return;
                }
                str = str2;
                str2 = "";
            }
        }
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.label.data[i].enable)
                continue;
            clock.label.data[i].enable = true;
            clock.label.data[i].mode   = mode;
            clock.label.data[i].size   = 0.1f;
            clock.label.data[i].text   = str;
            clock.label.data[i].text2  = str2;
            clock.label.data[i].off_color=DEFAULT_OFF;
            clock.label.data[i].on_color =DEFAULT_ON;
            clock.label.data[i].posx   = 0.5f;
            clock.label.data[i].posy   = 0.5f;
            clock.label.data[i].type   = Leds.TYPE.NORMAL;
            setSpinner(Leds.PARTS.LABEL,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Same flow as addYear; a new battery level starts as a NUMBER display at 0 degrees with zeros
     * true and SEG7, and onConfig1 rotates it in 90 degree steps from there.
     */
    void addBattLevel()
    {
        final ClockSetting clock = DataBase.clock_edit;
        int i=0;
        for(i = 0 ; i < clock.PARTS_MAX_NUM ;i++){
            if(true == clock.batt_level.data[i].enable)
                continue;
            clock.batt_level.data[i].enable=true;
            clock.batt_level.data[i].batt_param = Leds.BATT_PARAM.NUMBER;
            clock.batt_level.data[i].size=0.1f;
            clock.batt_level.data[i].degree=0.0f;
            clock.batt_level.data[i].zeros=true;
            clock.batt_level.data[i].off_color=DEFAULT_OFF;
            clock.batt_level.data[i].on_color =DEFAULT_ON;
            clock.batt_level.data[i].posx = 0.5f;
            clock.batt_level.data[i].posy = 0.5f;
            clock.batt_level.data[i].type=Leds.TYPE.SEG7;
            setSpinner(Leds.PARTS.BATT_LEVEL,i);
            clearSelectedBlink();
            setSelectBlink();

            if(false==complete)
                setPreset(clock.common.data.preset_color);

            break;
        }
        if(i == clock.PARTS_MAX_NUM)
            showAlert(R.string.error,R.string.no_more_parts);
    }
    /**
     * Turns Painter edit mode off whenever the editor is covered, including by ColorPicker;
     * onResume turns it back on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(null != adView)
            adView.pause();
        Painter.setEditMode(false);
    }

    /**
     * TimerTask that schedules itself on a daemon Timer in its constructor, using the same value
     * in milliseconds for the first delay and the period.
     */
    class PartsBlinkTimer extends TimerTask
    {
        Timer timer = null;
        /**
         * Created during construction on the thread that builds the task, which is the main thread
         * in onCreate, so posted work runs there.
         */
        Handler handler = new Handler();
        PartsBlinkTimer(int delay_rate)
        {
            timer = new Timer(true);
            timer.schedule(this, delay_rate, delay_rate);
        }

        /**
         * Runs on the timer thread, so it only posts ReloadPaint to handler instead of touching
         * the view directly.
         */
        public void run()
        {
            handler.post(new Runnable(){
                public void run() {
                    ReloadPaint();
                }
            });
        }
    };

    /**
     * Built in onCreate and cancelled through its timer in onDestroy.
     */
    PartsBlinkTimer parts_blink_timer = null;

    /**
     * Set by onColor just before ColorPicker starts, and reset by the next onUserLeaveHint or
     * onResume.
     */
    boolean is_color_edit=false;

    /**
     * First config button: toggles or opens a chooser for the selected kind's first setting. Kinds
     * with nothing to change return at once; MONTH returns too because its list handler refreshes
     * on its own; the rest reach UpdateView.
     */
    public void onConfig1(View v)
    {
        OriginalList list;
        View.OnClickListener listener;
        final ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    :
                clock.year.data[edit[edit_point].id].short_year=!clock.year.data[edit[edit_point].id].short_year;
                setModified();break;
            case MONTH   :
                list = new OriginalList();
                listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        final ClockSetting clock = DataBase.clock_edit;
                        final Leds.MONTH_PARAM[] mp = Leds.MONTH_PARAM.values();
                        // The picked row becomes the MONTH_PARAM with the same ordinal.
                        clock.month.data[edit[edit_point].id].param = mp[v.getId()];
                        // A non-numeric format on either 7-segment type is switched to SEG14, the
                        // first style of the text list that onConfig3 offers for non-numeric
                        // months.
                        if ((Leds.MONTH_PARAM.NUMBER != clock.month.data[edit[edit_point].id].param) &&
                                ((Leds.TYPE.SEG7 == clock.month.data[edit[edit_point].id].type) || (Leds.TYPE.SEG7_2 == clock.month.data[edit[edit_point].id].type))) {
                            clock.month.data[edit[edit_point].id].type = Leds.TYPE.SEG14;
                        }
                        setModified();
                        UpdateView();
                    }
                };
                list.open(v.getContext(), R.string.format, 0, items_month_format, listener);
                return;
            case DAY     :return;
            case WEEK    :
                list = new OriginalList();
                listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        final Leds.WEEK_PARAM[] wp = Leds.WEEK_PARAM.values();
                        DataBase.clock_edit.week.data[edit[edit_point].id].wp = wp[v.getId()];
                        setModified();
                        UpdateView();
                    }
                };
                list.open(v.getContext(),R.string.format,0,items_format,listener);
                // WEEK falls through to UpdateView now; the list handler calls it again after a
                // choice.
                break;
            case AMPM    :return;
            case HOUR    :
                clock.hour.data[edit[edit_point].id].form24=!clock.hour.data[edit[edit_point].id].form24;
                setModified();break;
            case DOT     :
                clock.dot.data[edit[edit_point].id].blinking=!clock.dot.data[edit[edit_point].id].blinking;
                setModified();break;
            case MINUTE  :return;
            case SECOND  :return;
            case LABEL   :
                // The label is only rewritten by onSelectLabelMode_Ok, but modified is raised as
                // soon as the dialog opens.
                showTextDialog(false);
                setModified();break;
            case BATT_LEVEL:
                // Rotates in 90 degree steps and wraps at a full turn: 0, 90, 180, 270, then 360
                // is set back to 0.
                clock.batt_level.data[edit[edit_point].id].degree += 90.0f;
                if(clock.batt_level.data[edit[edit_point].id].degree==360.0f)
                    clock.batt_level.data[edit[edit_point].id].degree=0.0f;
                setModified();break;
            default      :
        }
        UpdateView();
    }

    /**
     * Second config button: toggles the zero setting of the selected part, or for a gauge battery
     * the charging indicator. Kinds with nothing to toggle return without UpdateView.
     */
    public void onConfig2(View v)
    {
        final ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    :return;
            case MONTH   :
                clock.month.data[edit[edit_point].id].zeros=!clock.month.data[edit[edit_point].id].zeros;
                setModified();
                break;
            case DAY     :
                clock.day.data[edit[edit_point].id].zeros=!clock.day.data[edit[edit_point].id].zeros;
                setModified();
                break;
            case WEEK    :
                return;
            case AMPM    :return;
            case HOUR    :
                clock.hour.data[edit[edit_point].id].zeros=!clock.hour.data[edit[edit_point].id].zeros;
                setModified();break;
            case DOT     :return;
            case MINUTE  :
                clock.minute.data[edit[edit_point].id].zeros=!clock.minute.data[edit[edit_point].id].zeros;
                setModified();break;
            case SECOND  :
                clock.second.data[edit[edit_point].id].zeros=!clock.second.data[edit[edit_point].id].zeros;
                setModified();break;
            case LABEL   :return;
            case BATT_LEVEL:
                // Only the NUMBER display has zero handling; any other batt_param toggles
                // charging_disp, matching the caption chosen in setConfigBtn.
                if(Leds.BATT_PARAM.NUMBER==clock.batt_level.data[edit[edit_point].id].batt_param)
                    clock.batt_level.data[edit[edit_point].id].zeros=!clock.batt_level.data[edit[edit_point].id].zeros;
                else
                    clock.batt_level.data[edit[edit_point].id].charging_disp=!clock.batt_level.data[edit[edit_point].id].charging_disp;
                setModified();break;
            default      :
        }
        UpdateView();
    }

    /**
     * Rough/fine button images for rough_fine_id 1, 2 and 3, read by updateRoughFine at index
     * rough_fine_id - 1.
     */
    final int[] icons = new int[]{
            R.mipmap.move1,
            R.mipmap.move2,
            R.mipmap.move3,
    };

    /**
     * Opens the style list that fits the selected kind and writes the chosen Leds.TYPE back with
     * an ordinal offset per list: 0 for the number list, 2 for the text lists (weekday, am/pm,
     * label, non-numeric month), 4 for the colon list. For example, weekday row 0 stores TYPE
     * ordinal 2, the SEG14 entry of the number list.
     */
    public void onConfig3(View v)
    {
        final ClockSetting clock = DataBase.clock_edit;
        String items[] = null;

        switch(edit[edit_point].parts) {
            case YEAR    : items = items_style_number;break;
            case MONTH   :
                if(clock.month.data[edit[edit_point].id].param != Leds.MONTH_PARAM.NUMBER)
                    items = items_style_text;
                else
                    items = items_style_number;
                break;
            case DAY     : items = items_style_number;break;
            case WEEK    : items = items_style_text;break;
            case AMPM    : items = items_style_text;break;
            case HOUR    : items = items_style_number;break;
            case DOT     : items = items_style_dot;break;
            case MINUTE  : items = items_style_number;break;
            case SECOND  : items = items_style_number;break;
            case LABEL   : items = items_style_text;break;
            case BATT_LEVEL:
                items = items_style_batt;
                break;
            // Nothing is selected, so no list opens.
            case INVALID : return;
            default      : items = items_style_number;break;
        }

        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View lsv) {
                final Leds.TYPE[] t = Leds.TYPE.values();
                int index = lsv.getId();
                final ClockSetting clock = DataBase.clock_edit;
                // The kind is read again when the choice arrives, so the style goes to whatever
                // row is selected then.
                switch(edit[edit_point].parts) {
                    case YEAR    :clock.year.data[edit[edit_point].id].type=t[index];setModified();break;
                    case MONTH   :
                        // the text style list starts at SEG14
                        if(clock.month.data[edit[edit_point].id].param != Leds.MONTH_PARAM.NUMBER) {
                            // Numeric months use the number list, so their position is used as is.
                            index += 2;
                        }
                        clock.month.data[edit[edit_point].id].type=t[index];setModified();break;
                    case DAY     :clock.day.data[edit[edit_point].id].type=t[index];setModified();break;
                    case WEEK    :clock.week.data[edit[edit_point].id].type=t[index+2];setModified();break;
                    case AMPM    :clock.ampm.data[edit[edit_point].id].type=t[index+2];setModified();break;
                    case HOUR    :clock.hour.data[edit[edit_point].id].type=t[index];setModified();break;
                    case DOT     :clock.dot.data[edit[edit_point].id].type=t[index+4];setModified();break;
                    case MINUTE  :clock.minute.data[edit[edit_point].id].type=t[index];setModified();break;
                    case SECOND  :clock.second.data[edit[edit_point].id].type=t[index];setModified();break;
                    case LABEL   :clock.label.data[edit[edit_point].id].type=t[index+2];setModified();break;
                    case BATT_LEVEL:
                        // Rows 7 and 8 are the two gauge entries of items_style_batt; they set
                        // batt_param and round_rect and leave the type field unchanged.
                        if (index == 7) {
                            clock.batt_level.data[edit[edit_point].id].batt_param   = Leds.BATT_PARAM.GAUGE;
                            clock.batt_level.data[edit[edit_point].id].round_rect   =false;
                        } else if(index == 8) {
                            clock.batt_level.data[edit[edit_point].id].batt_param   = Leds.BATT_PARAM.GAUGE;
                            clock.batt_level.data[edit[edit_point].id].round_rect   =true;
                        } else {
                            // Any other row switches back to a numeric display with that TYPE, so
                            // picking a number style leaves gauge mode.
                            clock.batt_level.data[edit[edit_point].id].batt_param   = Leds.BATT_PARAM.NUMBER;
                            clock.batt_level.data[edit[edit_point].id].type  = t[index];
                        }
                        setModified();
                        break;
                    default      :break;
                }
                // Runs for every kind, including the default case that changes nothing.
                UpdateView();
            }
        };
        list.open(v.getContext(),R.string.style_select,0,items,listener);
    }

    /**
     * Target of the next onColorPicked call. onColor assigns BACKGROUND or one of the three _ALL
     * values before opening the picker.
     */
    enum EDIT_COLOR
    {
        BACKGROUND,POSITIVE,NEGATIVE,POSITIVE_ALL,NEGATIVE_ALL,LABEL_ALL,PRESET_LCD,PRESET_BLUE_BACK,PRESET_ORANGE_BACK,
        PRESET_BLUE_LED,PRESET_RED_LED,PRESET_GREEN_LED,PRESET_WHITE_LED,PRESET_ORANGE_LED,MAX,
    }
    /**
     * Set before ColorPicker starts and read when its color comes back; it keeps its last value
     * between picks.
     */
    EDIT_COLOR edit_color;
    /**
     * Color menu; does nothing when no part is selected. Free users see eight presets and an info
     * entry; paid users first get four picker targets and then the same eight presets. A preset
     * choice is stored in common.data.preset_color and applied at once through setPreset.
     */
    public void onColor(final View v)
    {
        if(edit[edit_point].parts == Leds.PARTS.INVALID)
            return;

        final String items_free[] = new String[9];
        items_free[0] = this.getString(R.string.color_blue_led);
        items_free[1] = this.getString(R.string.color_green_led);
        items_free[2] = this.getString(R.string.color_red_led);
        items_free[3] = this.getString(R.string.color_white_led);
        items_free[4] = this.getString(R.string.color_orange_led);
        items_free[5] = this.getString(R.string.color_lcd);
        items_free[6] = this.getString(R.string.color_blueback);
        items_free[7] = this.getString(R.string.color_orangeback);
        items_free[8] = this.getString(R.string.color_setting);

        final String items_pay[] = new String[12];
        items_pay[0] = this.getString(R.string.color_all_pos);
        items_pay[1] = this.getString(R.string.color_all_neg);
        items_pay[2] = this.getString(R.string.color_all_label);
        items_pay[3] = this.getString(R.string.color_background);
        items_pay[4] = this.getString(R.string.color_blue_led);
        items_pay[5] = this.getString(R.string.color_green_led);
        items_pay[6] = this.getString(R.string.color_red_led);
        items_pay[7] = this.getString(R.string.color_white_led);
        items_pay[8] = this.getString(R.string.color_orange_led);
        items_pay[9] = this.getString(R.string.color_lcd);
        items_pay[10]= this.getString(R.string.color_blueback);
        items_pay[11]= this.getString(R.string.color_orangeback);



        // Both listener branches index by position in the array chosen here, which is why each
        // paid preset index is the free one plus 4.
        final String items[]    = (true==complete)?items_pay:items_free;
        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View lsv) {
                final ClockSetting clock = DataBase.clock_edit;
                // The list reports the picked row as the clicked view's id.
                int indx = lsv.getId();
                if(true == complete) {
                    switch(indx) {
                        case  0 : edit_color   = EDIT_COLOR.POSITIVE_ALL;break;
                        case  1 : edit_color   = EDIT_COLOR.NEGATIVE_ALL;break;
                        case  2 : edit_color   = EDIT_COLOR.LABEL_ALL;break;
                        case  3 : edit_color   = EDIT_COLOR.BACKGROUND;break;
                        case  4 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.BLUE_LED;break;
                        case  5 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.GREEN_LED;break;
                        case  6 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.RED_LED;break;
                        case  7 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.WHITE_LED;break;
                        case  8 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.ORANGE_LED;break;
                        case  9 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.LCD;break;
                        case 10 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.BLUE_BACK;break;
                        case 11 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.ORANGE_BACK;break;
                        default : break;
                    }

                    // the first four entries open the color picker
                    if(indx <= 3) {
                        // onColorPicked receives the result through ColorPickerCallback, and
                        // is_color_edit keeps onUserLeaveHint from clearing the blink while the
                        // picker is open.
                        ColorPicker.setColorPicker(getColor(edit_color));
                        // The result returns through onColorPicked; returning here skips the
                        // preset step below.
                        is_color_edit = true;
                        final Intent intent = new Intent(lsv.getContext(), ColorPicker.class);
                        startActivity(intent);
                        return;
                    }
                }  else {
                    switch(indx) {
                        case  0 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.BLUE_LED;break;
                        case  1 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.GREEN_LED;break;
                        case  2 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.RED_LED;break;
                        case  3 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.WHITE_LED;break;
                        case  4 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.ORANGE_LED;break;
                        case  5 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.LCD;break;
                        case  6 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.BLUE_BACK;break;
                        case  7 : clock.common.data.preset_color=ClockSetting.PRESET_COLOR.ORANGE_BACK;break;
                        // The last free entry shows color_setting_message and changes nothing.
                        case  8 : {
                            showMessage(R.string.color_setting_message);
                            return;
                        }
                        default : break;
                    }
                }

                // Applies whatever preset_color now holds; a picked preset row has just replaced
                // it.
                setPreset(clock.common.data.preset_color);
            }
        };
        list.open(v.getContext(),R.string.color_edit,R.mipmap.color,items,listener);
    }

    /**
     * Applies one preset by passing five colors to setPresetColor in the order lit, unlit, label
     * lit, label unlit, background. A value matching no case changes no colors but still raises
     * modified and redraws.
     */
    void setPreset(ClockSetting.PRESET_COLOR p)
    {
        switch(p) {
            case BLUE_LED   :
                setPresetColor(0xFF4B80FF,0xFF282828,0xFF808080,0xFF282828,0xFF000000);
                break;
            case GREEN_LED  :
                setPresetColor(0XFF42AA81,0XFF282828,0XFF808080,0XFF282828,0XFF000000);
                break;
            case RED_LED    :
                setPresetColor(0XFFD05050,0XFF282828,0XFF808080,0XFF282828,0XFF000000);
                break;
            case WHITE_LED  :
                setPresetColor(0XFFFFFFFF,0XFF282828,0XFF808080,0XFF282828,0XFF000000);
                break;
            case ORANGE_LED :
                setPresetColor(0XFFD07050,0XFF282828,0XFF808080,0XFF282828,0XFF000000);
                break;
            case LCD        :
                setPresetColor(0XFF404040,0XFFE4E280,0XFF000000,0XFFE4E280,0XFFF4F290);
                break;
            case BLUE_BACK  :
                setPresetColor(0XFFFFFFFF,0XFF003D82,0XFFA0A0A0,0XFF003D82,0XFF00458A);
                break;
            case ORANGE_BACK:
                setPresetColor(0XFF202020,0XFFF19536,0XFF000000,0XFFF19536,0XFFFF9F40);
                break;
        }
        setModified();
        UpdateView();
    }

    /**
     * Plain holder for a part's x and y as returned by getSelectingPartsPosition.
     */
    class Position
    {
        float x,y;
    }

    /**
     * Grows the selected part by 0.01 through Painter.modifySize, then rebuilds the list so its
     * SIZE column shows the new value, and redraws.
     */
    public void onIncSizeBtn(View v)
    {
        Painter.modifySize(edit[edit_point].parts,edit[edit_point].id,true,0.01f);
        setSpinner();ReloadPaint();
        setModified();
    }


    /**
     * Shrinks the selected part by 0.01, with the same refresh as onIncSizeBtn.
     */
    public void onDecSizeBtn(View v)
    {
        Painter.modifySize(edit[edit_point].parts,edit[edit_point].id,false,0.01f);
        setSpinner();ReloadPaint();
        setModified();
    }

    /**
     * The row order here is the id addParts switches on: 0 and 1 delete, 2 adds a text label, 3 to
     * 12 add year through battery level.
     */
    public void onAddParts(View v)
    {
        OriginalList.ListItem[] list = {
                new OriginalList.ListItem(this.getString(R.string.parts_delete_selected), R.mipmap.cut)
                ,new OriginalList.ListItem(this.getString(R.string.parts_delete_all), R.mipmap.exp)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_text),R.mipmap.txt)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_year), R.mipmap.year)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_month), R.mipmap.month)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_day), R.mipmap.day)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_week), R.mipmap.week)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_ampm), R.mipmap.ampm)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_hour), R.mipmap.hour)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_dot), R.mipmap.dot)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_min), R.mipmap.min)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_sec), R.mipmap.sec)
                ,new OriginalList.ListItem(this.getString(R.string.parts_add_batt), R.mipmap.batt)
        };
        setListDlogId(LIST_DLOG_ID.ADD_PARTS);

        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                addParts(v.getId());
            }
        };
        list_dialog.open(v.getContext(), R.string.parts_setting, R.mipmap.parts, list, listener);
    }

    /**
     * Rebuilds the list first so its rows match edit[], then on a pick moves the selection: lower
     * the old flag, set edit_point to the row, raise the new flag, refresh captions and redraw.
     */
    public void onSelectParts(View v)
    {
        updateSpinnerText();
        setListDlogId(LIST_DLOG_ID.SELECT_PARTS);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                clearSelectedBlink();
                edit_point = v.getId();
                setSelectBlink();
                UpdateView();
            }
        };
        new OriginalList().open(v.getContext(), R.string.parts_setting, R.mipmap.parts, select_list.toArray(new OriginalList.ListItem[0]), listener);
    }

    /**
     * modified is raised for every entry, including the delete and text entries that at this point
     * have only opened a confirm or input dialog.
     */
    void addParts(int id)
    {
        switch(id) {
            case 0:onDeleteParts();break;
            case 1:onDeleteAllParts();break;
            case 2:showTextDialog(true);break;
            case 3:addYear();break;
            case 4:addMonth();break;
            case 5:addDay();break;
            case 6:addWeek();break;
            case 7:addAmPm();break;
            case 8:addHour();break;
            case 9:addColon();break;
            case 10:addMinute();break;
            case 11:addSecond();break;
            case 12:addBattLevel();break;
        }
        setModified();
        UpdateView();
    }

    /**
     * Disables the selected slot and marks its edit entry INVALID. It does not rebuild the list,
     * so callers follow with setSpinner and reset edit_point.
     */
    void deleteParts()
    {
        ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    :clock.year.data[edit[edit_point].id].enable=false;break;
            case MONTH   :clock.month.data[edit[edit_point].id].enable=false;break;
            case DAY     :clock.day.data[edit[edit_point].id].enable=false;break;
            case WEEK    :clock.week.data[edit[edit_point].id].enable=false;break;
            case AMPM    :clock.ampm.data[edit[edit_point].id].enable=false;break;
            case HOUR    :clock.hour.data[edit[edit_point].id].enable=false;break;
            case DOT     :clock.dot.data[edit[edit_point].id].enable=false;break;
            case MINUTE  :clock.minute.data[edit[edit_point].id].enable=false;break;
            case SECOND  :clock.second.data[edit[edit_point].id].enable=false;break;
            case LABEL   :clock.label.data[edit[edit_point].id].enable=false;break;
            case BATT_LEVEL:clock.batt_level.data[edit[edit_point].id].enable=false;break;
            default:
        }
        edit[edit_point].parts = Leds.PARTS.INVALID;
        edit[edit_point].id = 0;
        UpdateView();
    }

    /**
     * Disables every slot of every kind and sets background_color to the value onCreate paints the
     * root layout with. Rebuilding the list and resetting the selection are left to the caller, as
     * with deleteParts.
     */
    void deleteAllParts()
    {
        ClockSetting clock = DataBase.clock_edit;
        for(int i=0;i < clock.PARTS_MAX_NUM ; i++) {
            clock.year.data[i].enable=false;
            clock.month.data[i].enable=false;
            clock.day.data[i].enable=false;
            clock.week.data[i].enable=false;
            clock.ampm.data[i].enable=false;
            clock.hour.data[i].enable=false;
            clock.dot.data[i].enable=false;
            clock.minute.data[i].enable=false;
            clock.second.data[i].enable=false;
            clock.label.data[i].enable=false;
            clock.batt_level.data[i].enable=false;
        }

        clock.common.data.background_color  = 0xFF000000;
        edit[edit_point].parts = Leds.PARTS.INVALID;
        edit[edit_point].id = 0;
        UpdateView();
    }




    /**
     * Confirm dialog for deleting the selected part; button 1 is Yes, and Cancel closes without
     * change.
     */
    public void onDeleteParts()
    {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if(1 == v.getId()) {
                    deleteParts();
                    setSpinner();
                    // Reset after the rebuild because setSpinner() keeps the old row number, which
                    // after a deletion can be past the end of the shorter list.
                    edit_point=0;
                    clearSelectedBlink();
                    setSelectBlink();
                    setModified();
                }
            }
        };
        int[] btn = new int[]{R.string.cancel,R.string.yes};
        new OriginalTextMessage().open(this,R.string.confirm,R.mipmap.cut,R.string.warning_msg_delete_selected,btn,false,listener);
    }

    /**
     * Confirm dialog for deleting all parts, with the same button order and follow-up steps as
     * onDeleteParts.
     */
    void onDeleteAllParts()
    {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if(1 == v.getId()) {
                    deleteAllParts();
                    setSpinner();
                    edit_point=0;
                    clearSelectedBlink();
                    setSelectBlink();
                    setModified();
                }
            }
        };
        int[] btn = new int[]{R.string.cancel,R.string.yes};
        new OriginalTextMessage().open(this,R.string.confirm,R.mipmap.exp,R.string.warning_msg_delete_all,btn,false,listener);
    }

    /**
     * Only rebuilds the list rows, so their SIZE and X:Y values are fresh the next time
     * onSelectParts shows them.
     */
    void updateSpinnerText()
    {
        setSpinner();
    }


    /**
     * Arrow buttons move the selected part by the current step, for example 0.05 at the starting
     * rough_fine_id of 2, then refresh the list rows and redraw.
     */
    public void onUpBtn(View v)      {
        setModified();
        Painter.moveParts(edit[edit_point].parts,edit[edit_point].id,Painter.DIRECTION.UP,rough_fine_table[rough_fine_id]);
        updateSpinnerText(); ReloadPaint() ;
    }
    public void onLeftBtn(View v)    {
        setModified();
        Painter.moveParts(edit[edit_point].parts,edit[edit_point].id,Painter.DIRECTION.LEFT,rough_fine_table[rough_fine_id]);
        updateSpinnerText(); ReloadPaint() ;
    }
    public void onDownBtn(View v)    {
        setModified();
        Painter.moveParts(edit[edit_point].parts,edit[edit_point].id,Painter.DIRECTION.DOWN,rough_fine_table[rough_fine_id]);
        updateSpinnerText(); ReloadPaint() ;
    }
    public void onRightBtn(View v)   {
        setModified();
        Painter.moveParts(edit[edit_point].parts,edit[edit_point].id,Painter.DIRECTION.RIGHT,rough_fine_table[rough_fine_id]);
        updateSpinnerText(); ReloadPaint() ;
    }


    ImageButton rough_fine;

    /**
     * onRoughFineBtn cycles rough_fine_id from 1 to 2 to 3 and back to 1: ROUGH and FINE both step
     * up, and any other value, including 3, wraps to ROUGH.
     */
    final static int ROUGH   = 1;
    final static int FINE    = 2;

    public void onRoughFineBtn(View v)
    {
        switch (rough_fine_id){
            case ROUGH :  rough_fine_id++;break;
            case FINE  :  rough_fine_id++;break;
            default   :  rough_fine_id = ROUGH;break;
        }
        updateRoughFine();
    }

    public void onSizeEditBtn(View v)
    {
        showSizePicker(v.getContext());
    }

    public void onPosEditBtn(View v)
    {
        showPositionPicker(v.getContext());
    }

    Button config1,config2,config3;

    /**
     * Valid only while rough_fine_id is 1 to 3, since icons has three entries.
     */
    void updateRoughFine()
    {
        rough_fine.setImageResource(icons[rough_fine_id-1]);
    }

    /**
     * Starting color shown in the picker. Year slot 0 stands for all lit or unlit colors and label
     * slot 0 for all label colors, as these slots are among those the setAll* methods write. Other
     * targets return 0.
     */
    int getColor(EDIT_COLOR color)
    {
        ClockSetting clock = DataBase.clock_edit;
        int ret=0;

        switch (color) {
            case POSITIVE_ALL :ret = clock.year.data[0].on_color;break;
            case NEGATIVE_ALL :ret = clock.year.data[0].off_color;break;
            case LABEL_ALL    :ret = clock.label.data[0].on_color;break;
            case BACKGROUND   :ret = clock.common.data.background_color;break;
        }
        return ret;
    }

    /**
     * Called through ColorPickerCallback after the picker closes. The three _ALL targets write
     * through setAll* and return early; BACKGROUND and the per-part branch both reach the shared
     * setModified and UpdateView at the end.
     */
    @Override
    public void onColorPicked(int c)
    {
        ClockSetting clock = DataBase.clock_edit;

        if(EDIT_COLOR.BACKGROUND == edit_color)
            clock.common.data.background_color = c;
        else if(EDIT_COLOR.POSITIVE_ALL == edit_color) {
            setAllPosiColor(c);
            setModified();
            UpdateView();
            return;
        } else if(EDIT_COLOR.NEGATIVE_ALL == edit_color) {
            setAllNegaColor(c);
            setModified();
            UpdateView();
            return;
        } else if(EDIT_COLOR.LABEL_ALL == edit_color) {
            setAllLabelColor(c);
            setModified();
            UpdateView();
            return;
        } else {
            // Writes the lit or unlit color of the selected slot depending on edit_color; with any
            // other edit_color no color changes, but modified is still raised.
            switch(edit[edit_point].parts) {
                case YEAR:
                    if(edit_color == EDIT_COLOR.POSITIVE)
                        clock.year.data[edit[edit_point].id].on_color = c;
                    else if(edit_color == EDIT_COLOR.NEGATIVE)
                        clock.year.data[edit[edit_point].id].off_color = c;
                    break;
                case MONTH: if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.month.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.month.data[edit[edit_point].id].off_color = c;
                            break;
                case DAY:   if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.day.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.day.data[edit[edit_point].id].off_color = c;
                            break;
                case WEEK:  if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.week.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.week.data[edit[edit_point].id].off_color = c;
                            break;
                case AMPM:  if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.ampm.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.ampm.data[edit[edit_point].id].off_color = c;
                            break;
                case HOUR:  if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.hour.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.hour.data[edit[edit_point].id].off_color = c;
                            break;
                case DOT:   if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.dot.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.dot.data[edit[edit_point].id].off_color = c;
                            break;
                case MINUTE:if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.minute.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.minute.data[edit[edit_point].id].off_color = c;
                            break;
                case SECOND:if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.second.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.second.data[edit[edit_point].id].off_color = c;
                            break;
                case LABEL: if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.label.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.label.data[edit[edit_point].id].off_color = c;
                            break;
                case BATT_LEVEL:if(edit_color == EDIT_COLOR.POSITIVE)
                                clock.batt_level.data[edit[edit_point].id].on_color = c;
                            else if(edit_color == EDIT_COLOR.NEGATIVE)
                                clock.batt_level.data[edit[edit_point].id].off_color = c;
                            break;
            }
        }

        setModified();
        UpdateView();
    }

    /**
     * Sets the background and the shared lit and unlit slots through setAllPosiColor and
     * setAllNegaColor, and both label colors on every label slot, enabled or not.
     */
    void setPresetColor(int posi, int nega, int label_on, int label_off, int background)
    {
        final ClockSetting clock = DataBase.clock_edit;
        clock.common.data.background_color = background;
        setAllPosiColor(posi);
        setAllNegaColor(nega);
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++) {
            clock.label.data[i].on_color = label_on;
            clock.label.data[i].off_color= label_off;
        }
    }

    /**
     * Writes slot 0 of each digit kind plus slot 1 of the colon and battery level, the slots the
     * quick-setup buttons manage in pairs; other slots keep their own colors.
     */
    void setAllPosiColor(int c)
    {
        final ClockSetting clock = DataBase.clock_edit;
        clock.year.data[0].on_color     = c;
        clock.month.data[0].on_color    = c;
        clock.day.data[0].on_color      = c;
        clock.week.data[0].on_color     = c;
        clock.ampm.data[0].on_color     = c;
        clock.hour.data[0].on_color     = c;
        clock.dot.data[0].on_color      = c;
        clock.dot.data[1].on_color      = c;
        clock.minute.data[0].on_color   = c;
        clock.second.data[0].on_color   = c;
        clock.batt_level.data[0].on_color= c;
        clock.batt_level.data[1].on_color= c;
    }

    /**
     * Same slots as setAllPosiColor, for the unlit color.
     */
    void setAllNegaColor(int c)
    {
        final ClockSetting clock = DataBase.clock_edit;
        clock.year.data[0].off_color        = c;
        clock.month.data[0].off_color       = c;
        clock.day.data[0].off_color         = c;
        clock.week.data[0].off_color        = c;
        clock.ampm.data[0].off_color        = c;
        clock.hour.data[0].off_color        = c;
        clock.dot.data[0].off_color         = c;
        clock.dot.data[1].off_color         = c;
        clock.minute.data[0].off_color      = c;
        clock.second.data[0].off_color      = c;
        clock.batt_level.data[0].off_color  = c;
        clock.batt_level.data[1].off_color  = c;
    }

    /**
     * Unlike the other setAll* methods this covers every label slot, but only the lit color.
     */
    void setAllLabelColor(int c)
    {
        final ClockSetting clock = DataBase.clock_edit;
        for(int i = 0 ; i < clock.PARTS_MAX_NUM ; i++)
            clock.label.data[i].on_color=c;
    }



    /**
     * Shows the selected part's size times 100 as an integer, so size 0.1 appears as 10. OK,
     * button id 1, parses the field and divides by 100, so entering 25 stores 0.25. An empty field
     * leaves the size unchanged but still refreshes, reloads the ad and raises modified; Cancel,
     * id 0, only reloads the ad.
     */
    public void showSizePicker(final Context context)
    {

        final OriginalEditTextList edit_list = new OriginalEditTextList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if(1 == v.getId()) {
                    String str = edit_list.getString(0);
                    if(0 != str.compareTo("")) {
                        if (null != str) {
                            setSelectingPartsSize(Integer.valueOf(str).floatValue() / 100.0f);
                        }
                    }
                    UpdateView();
                    startAd();
                    setModified();
                } else if(0==v.getId())
                    startAd();
            }
        };

        String[] editText = {""};
        // getSelectingPartsSize returns 0 for INVALID, so the field then shows 0.
        float size = getSelectingPartsSize();
        size *= 100;

        final int data_id =  (int)(size);

        String[] data  = {""+data_id};
        int btn[] = {R.string.cancel,R.string.STR_OK};
        edit_list.open(this,R.string.size,0,data,editText,InputType.TYPE_CLASS_NUMBER,btn,listener);
    }

    /**
     * Same scheme for both coordinates: x and y appear times 100 and OK stores each entry divided
     * by 100, so 50 and 20 give 0.5 and 0.2. Both fields must be non-empty, otherwise neither
     * coordinate is stored.
     */
    public void showPositionPicker(final Context context)
    {
        final OriginalEditTextList edit_list = new OriginalEditTextList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if(1 == v.getId()) {
                    String strx = edit_list.getString(0);
                    String stry = edit_list.getString(1);
                    if( (0 != strx.compareTo("")) && (0 != stry.compareTo("")) && (null != strx) && (null != stry)) {
                        float x,y;
                        x = Integer.valueOf(strx).floatValue();
                        x /= 100.0f;
                        y = Integer.valueOf(stry).floatValue();
                        y /= 100.0f;
                        setSelectingPartsPosition(x,y);
                    }
                    UpdateView();
                    startAd();
                    setModified();
                }
                else if(0==v.getId())
                    startAd();
            }
        };


        final String[] editText = {"X:","Y:"};
        // p is a fresh Position, so scaling it in place leaves the clock data alone. For INVALID
        // it stays at 0, 0 because float fields start at zero.
        Position p = getSelectingPartsPosition();
        p.x *= 100;
        p.y *= 100;

        final int data_x = (int)p.x;
        final int data_y = (int)p.y;

        String[] data  = {""+data_x,""+data_y};
        int btn[] = {R.string.cancel,R.string.STR_OK};
        edit_list.open(this,R.string.position_set,0,data,editText,InputType.TYPE_CLASS_NUMBER,btn,listener);
    }

    /**
     * Writes the selected slot's size; INVALID matches no case and is ignored.
     */
    void setSelectingPartsSize(float size)
    {
        ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    :clock.year.data[edit[edit_point].id].size = size;break;
            case MONTH   :clock.month.data[edit[edit_point].id].size = size;break;
            case DAY     :clock.day.data[edit[edit_point].id].size = size;break;
            case WEEK    :clock.week.data[edit[edit_point].id].size = size;break;
            case AMPM    :clock.ampm.data[edit[edit_point].id].size = size;break;
            case HOUR    :clock.hour.data[edit[edit_point].id].size = size;break;
            case DOT     :clock.dot.data[edit[edit_point].id].size = size;break;
            case MINUTE  :clock.minute.data[edit[edit_point].id].size = size;break;
            case SECOND  :clock.second.data[edit[edit_point].id].size = size;break;
            case LABEL   :clock.label.data[edit[edit_point].id].size = size;break;
            case BATT_LEVEL:clock.batt_level.data[edit[edit_point].id].size = size;break;
        }
    }

    /**
     * Reads the selected slot's size, or 0 when no part is selected.
     */
    float getSelectingPartsSize()
    {
        ClockSetting clock = DataBase.clock_edit;
        float ret;
        switch(edit[edit_point].parts) {
            case YEAR    :ret=clock.year.data[edit[edit_point].id].size;break;
            case MONTH   :ret=clock.month.data[edit[edit_point].id].size;break;
            case DAY     :ret=clock.day.data[edit[edit_point].id].size;break;
            case WEEK    :ret=clock.week.data[edit[edit_point].id].size;break;
            case AMPM    :ret=clock.ampm.data[edit[edit_point].id].size;break;
            case HOUR    :ret=clock.hour.data[edit[edit_point].id].size;break;
            case DOT     :ret=clock.dot.data[edit[edit_point].id].size;break;
            case MINUTE  :ret=clock.minute.data[edit[edit_point].id].size;break;
            case SECOND  :ret=clock.second.data[edit[edit_point].id].size;break;
            case LABEL   :ret=clock.label.data[edit[edit_point].id].size;break;
            case BATT_LEVEL:ret=clock.batt_level.data[edit[edit_point].id].size;break;
            default: ret = 0.0f;
        }
        return ret;
    }

    /**
     * Reads the selected slot's position into a new Position; no match leaves it at 0, 0.
     */
    Position getSelectingPartsPosition()
    {
        ClockSetting clock = DataBase.clock_edit;
        Position p = new Position();
        switch(edit[edit_point].parts) {
            case YEAR    :p.x=clock.year.data[edit[edit_point].id].posx;
                p.y=clock.year.data[edit[edit_point].id].posy;break;
            case MONTH   :p.x=clock.month.data[edit[edit_point].id].posx;
                p.y=clock.month.data[edit[edit_point].id].posy;break;
            case DAY     :p.x=clock.day.data[edit[edit_point].id].posx;
                p.y=clock.day.data[edit[edit_point].id].posy;break;
            case WEEK    :p.x=clock.week.data[edit[edit_point].id].posx;
                p.y=clock.week.data[edit[edit_point].id].posy;break;
            case AMPM    :p.x=clock.ampm.data[edit[edit_point].id].posx;
                p.y=clock.ampm.data[edit[edit_point].id].posy;break;
            case HOUR    :p.x=clock.hour.data[edit[edit_point].id].posx;
                p.y=clock.hour.data[edit[edit_point].id].posy;break;
            case DOT     :p.x=clock.dot.data[edit[edit_point].id].posx;
                p.y=clock.dot.data[edit[edit_point].id].posy;break;
            case MINUTE  :p.x=clock.minute.data[edit[edit_point].id].posx;
                p.y=clock.minute.data[edit[edit_point].id].posy;break;
            case SECOND  :p.x=clock.second.data[edit[edit_point].id].posx;
                p.y=clock.second.data[edit[edit_point].id].posy;break;
            case LABEL   :p.x=clock.label.data[edit[edit_point].id].posx;
                p.y=clock.label.data[edit[edit_point].id].posy;break;
            case BATT_LEVEL:p.x=clock.batt_level.data[edit[edit_point].id].posx;
                p.y=clock.batt_level.data[edit[edit_point].id].posy;break;
        }
        return p;
    }

    /**
     * Writes both coordinates of the selected slot; INVALID matches no case and is ignored.
     */
    void setSelectingPartsPosition(float x,float y)
    {
        ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    :
                clock.year.data[edit[edit_point].id].posx=x;
                clock.year.data[edit[edit_point].id].posy=y;break;
            case MONTH   :
                clock.month.data[edit[edit_point].id].posx=x;
                clock.month.data[edit[edit_point].id].posy=y;break;
            case DAY     :
                clock.day.data[edit[edit_point].id].posx=x;
                clock.day.data[edit[edit_point].id].posy=y;break;
            case WEEK    :
                clock.week.data[edit[edit_point].id].posx=x;
                clock.week.data[edit[edit_point].id].posy=y;break;
            case AMPM    :
                clock.ampm.data[edit[edit_point].id].posx=x;
                clock.ampm.data[edit[edit_point].id].posy=y;break;
            case HOUR    :
                clock.hour.data[edit[edit_point].id].posx=x;
                clock.hour.data[edit[edit_point].id].posy=y;break;
            case DOT     :
                clock.dot.data[edit[edit_point].id].posx=x;
                clock.dot.data[edit[edit_point].id].posy=y;break;
            case MINUTE  :
                clock.minute.data[edit[edit_point].id].posx=x;
                clock.minute.data[edit[edit_point].id].posy=y;break;
            case SECOND  :
                clock.second.data[edit[edit_point].id].posx=x;
                clock.second.data[edit[edit_point].id].posy=y;break;
            case LABEL   :
                clock.label.data[edit[edit_point].id].posx=x;
                clock.label.data[edit[edit_point].id].posy=y;break;
            case BATT_LEVEL:
                clock.batt_level.data[edit[edit_point].id].posx=x;
                clock.batt_level.data[edit[edit_point].id].posy=y;break;
        }
    }
    // position 関連　終わり

    public void showNumberPicker(Context context)
    {
        // Single-choice dialog over items_move: the preselected row is rough_fine_id - 1, and
        // picking row r sets rough_fine_id to r + 1, the same 1 to 3 range that onRoughFineBtn
        // cycles through. The choice takes effect at once; OK only raises modified.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.move);
        // キャンセルできない
        builder.setCancelable(false);
        builder.setSingleChoiceItems(items_move, rough_fine_id-1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rough_fine_id=which+1;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                setModified();
            }
        });
        builder.create().show();
    }
    /**
     * True when the selected part uses the NORMAL type. A colon always answers false and a battery
     * gauge answers false whatever its type field holds; INVALID falls out of the switch with
     * false.
     */
    boolean isNormalType()
    {
        ClockSetting clock = DataBase.clock_edit;
        switch(edit[edit_point].parts) {
            case YEAR    : return (Leds.TYPE.NORMAL == clock.year.data[edit[edit_point].id].type)    ? true:false;
            case MONTH   : return (Leds.TYPE.NORMAL == clock.month.data[edit[edit_point].id].type)   ? true:false;
            case DAY     : return (Leds.TYPE.NORMAL == clock.day.data[edit[edit_point].id].type)     ? true:false;
            case WEEK    : return (Leds.TYPE.NORMAL == clock.week.data[edit[edit_point].id].type)    ? true:false;
            case AMPM    : return (Leds.TYPE.NORMAL == clock.ampm.data[edit[edit_point].id].type)    ? true:false;
            case HOUR    : return (Leds.TYPE.NORMAL == clock.hour.data[edit[edit_point].id].type)    ? true:false;
            case DOT     : return false;
            case MINUTE  : return (Leds.TYPE.NORMAL == clock.minute.data[edit[edit_point].id].type)  ? true:false;
            case SECOND  : return (Leds.TYPE.NORMAL == clock.second.data[edit[edit_point].id].type)  ? true:false;
            case LABEL   : return (Leds.TYPE.NORMAL == clock.label.data[edit[edit_point].id].type)   ? true:false;
            case BATT_LEVEL : return (Leds.BATT_PARAM.GAUGE == clock.batt_level.data[edit[edit_point].id].batt_param)?false:( (Leds.TYPE.NORMAL==clock.batt_level.data[edit[edit_point].id].type) ? true : false );
        }
        return false;
    }

/***************************************************************************
 ** Button System
 ***************************************************************************/

    public void onButton(View v)
    {
        // Routes the quick-setup buttons of the layout by view id; unknown ids are ignored.
        switch(v.getId()){
            case R.id.button_time_style:switchTimeStyle();break;
            case R.id.button_date_style:switchDateStyle();break;
            case R.id.button_charger_style:switchChargerStyle();break;
            case R.id.button_second:switchSecond();break;
            case R.id.button_week_style:switchWeekStyle();break;
            case R.id.button_colon_style:switchColonStyle();break;
            case R.id.button_colon_blink:switchColonBlink();break;
            case R.id.button_12_24:switchHour12_24();break;
            case R.id.button_label:switchLabel();break;
            case R.id.button_second_interval:switchInterval10Sec();break;
            case R.id.button_am_pm:switchAmPm();break;
            case R.id.button_date_format:switchDateFormat();break;
            case R.id.button_edit_save:onSave(v);break;
            case R.id.button_effect:switchEffect();break;
            case R.id.button_color:onColor(v);break;
            default:break;
        }
    }

    /**
     * Toggles seconds slot 0 together with label slot 2, which setDefault_Time_Y pairs with the
     * label_second default. Turning seconds off spreads hour, colons, minute and labels 0 and 1
     * over fixed x positions; turning it on restores them from DataBase.item.def and re-enables
     * label 2 only while label 0 is on.
     */
    void switchSecond()
    {
        ClockSetting clock = DataBase.clock_edit;
        if(true == clock.second.data[0].enable) {
            clock.second.data[0].enable=false;
            clock.label.data[2].enable=false;
            clock.hour.data[0].posx = 0.31f;
            clock.dot.data[0].posx  = 0.5f;
            clock.dot.data[1].posx  = 0.5f;
            clock.minute.data[0].posx=0.69f;
            clock.label.data[0].posx=0.25f;
            clock.label.data[1].posx=0.63f;
        }else {
            clock.second.data[0].enable = true;
            setDefault_Time_X();
            if(true == clock.label.data[0].enable)
                clock.label.data[2].enable=true;
        }
        // The caption follows the new state of seconds slot 0.
        setSecondButtonText(clock.second.data[0].enable);
        setModified();
    }
    /**
     * Caption is the setting name, a line break, then on or off; the other caption setters below
     * use the same pattern.
     */
    void setSecondButtonText(boolean set)
    {
        Button btn;
        String str;
        btn = this.findViewById(R.id.button_second);
        str = this.getString(R.string.second);
        btn.setText( (true==set) ? str+"\n"+this.getString(R.string.on) : str+"\n"+this.getString(R.string.off) );
    }
    void setColonBlinkButtonText(boolean set)
    {
        Button btn;
        String str;
        btn = this.findViewById(R.id.button_colon_blink);
        str = this.getString(R.string.colon_blink);
        btn.setText( (true==set) ? str+"\n"+this.getString(R.string.on) : str+"\n"+this.getString(R.string.off) );
    }


    /**
     * Copies the default x positions for am/pm, hour, both colons, minute and labels 0 and 1 from
     * DataBase.item.def.
     */
    void setDefault_Time_X()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.ampm.data[0].posx   =DataBase.item.def.am_pm.x;
        clock.hour.data[0].posx   =DataBase.item.def.hour.x;
        clock.dot.data[0].posx   =DataBase.item.def.dot1.x;
        clock.dot.data[1].posx   =DataBase.item.def.dot2.x;
        clock.minute.data[0].posx    =DataBase.item.def.minute.x;
        clock.label.data[0].posx =DataBase.item.def.label_hour.x;
        clock.label.data[1].posx =DataBase.item.def.label_minute.x;
    }

    /**
     * Resets the date row's y positions; label slots 3 to 5 take the year, month and day label
     * defaults.
     */
    void setDefault_Date_Y()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.year.data[0].posy    =DataBase.item.def.year.y;
        clock.month.data[0].posy    =DataBase.item.def.month.y;
        clock.day.data[0].posy     =DataBase.item.def.day.y;
        clock.label.data[3].posy =DataBase.item.def.label_year.y;
        clock.label.data[4].posy =DataBase.item.def.label_month.y;
        clock.label.data[5].posy =DataBase.item.def.label_day.y;
        clock.week.data[0].posy =DataBase.item.def.week.y;
    }
    /**
     * Shifts the same slots that setDefault_Date_Y positions, so calling it right after gives
     * default plus offset: with a default year y of d, addDate_Y(0.03f) leaves d + 0.03.
     */
    void addDate_Y(float y)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.year.data[0].posy    +=y;
        clock.month.data[0].posy    +=y;
        clock.day.data[0].posy     +=y;
        clock.label.data[3].posy +=y;
        clock.label.data[4].posy +=y;
        clock.label.data[5].posy +=y;
        clock.week.data[0].posy +=y;
    }
    /**
     * Resets the time row's y positions; label slots 0 to 2 take the hour, minute and second label
     * defaults.
     */
    void setDefault_Time_Y()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.ampm.data[0].posy    =DataBase.item.def.am_pm.y;
        clock.hour.data[0].posy    =DataBase.item.def.hour.y;
        clock.dot.data[0].posy    =DataBase.item.def.dot1.y;
        clock.dot.data[1].posy    =DataBase.item.def.dot2.y;
        clock.minute.data[0].posy     =DataBase.item.def.minute.y;
        clock.second.data[0].posy     =DataBase.item.def.second.y;
        clock.label.data[0].posy  =DataBase.item.def.label_hour.y;
        clock.label.data[1].posy  =DataBase.item.def.label_minute.y;
        clock.label.data[2].posy  =DataBase.item.def.label_second.y;
    }
    /**
     * Shifts the slots that setDefault_Time_Y positions by y; negative values reduce each y.
     */
    void addTime_Y(float y)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.ampm.data[0].posy    +=y;
        clock.hour.data[0].posy    +=y;
        clock.dot.data[0].posy    +=y;
        clock.dot.data[1].posy    +=y;
        clock.minute.data[0].posy     +=y;
        clock.second.data[0].posy     +=y;
        clock.label.data[0].posy  +=y;
        clock.label.data[1].posy  +=y;
        clock.label.data[2].posy  +=y;
    }

    /**
     * Battery slot 0 takes the gauge default, slot 1 the number default, and labels 6 and 7 the
     * battery and percent label defaults.
     */
    void setDefault_Batt_Y()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.batt_level.data[0].posy    =DataBase.item.def.battery_gauge.y;
        clock.batt_level.data[1].posy    =DataBase.item.def.battery_number.y;
        clock.label.data[6].posy =DataBase.item.def.label_battery.y;
        clock.label.data[7].posy  =DataBase.item.def.label_percent.y;
    }

    /**
     * Puts both battery slots at y and labels 6 and 7 at y + 0.02 and y + 0.04; setBatt_Y(0.85f)
     * gives about 0.87 and 0.89 for the labels.
     */
    void setBatt_Y(float y)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.batt_level.data[0].posy    =y;
        clock.batt_level.data[1].posy    =y;
        clock.label.data[6].posy =y + 0.02f;
        clock.label.data[7].posy  =y + 0.04f;
    }

    /**
     * Battery gauge, battery number and labels 6 and 7 are switched together.
     */
    void enableBatt(boolean enable)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.batt_level.data[0].enable  =enable;
        clock.batt_level.data[1].enable  =enable;
        clock.label.data[6].enable  =enable;
        clock.label.data[7].enable  =enable;
    }

    /**
     * Chooses one of four vertical layouts. Battery off with the date: defaults, then date + 0.03
     * and time + 0.1. Battery off without the date: time defaults - 0.04. Battery on with the
     * date: all defaults. Battery on without the date: battery at 0.85 and time defaults - 0.15.
     */
    void switchBatteryLevel(boolean enable)
    {
        ClockSetting clock = DataBase.clock_edit;
        if(enable == false) {
            enableBatt(false);
            // Weekday slot 0 stands for the date row being shown, since enableDate switches it
            // together with year, month and day.
            if(true == clock.week.data[0].enable) {
                setDefault_Date_Y();
                setDefault_Time_Y();
                addDate_Y(0.03f);
                addTime_Y(0.1f);
            } else {
                setDefault_Time_Y();
                addTime_Y(-0.04f);
            }
        } else {
            enableBatt(true);
            if(true == clock.week.data[0].enable) {
                setDefault_Date_Y();
                setDefault_Time_Y();
                setDefault_Batt_Y();
            } else {
                setBatt_Y(0.85f);
                setDefault_Time_Y();
                addTime_Y(-0.15f);
                // A non-NORMAL am/pm gets a further 0.035 taken off its y, the same adjustment
                // switchDateFormat makes.
                if(clock.ampm.data[0].type != Leds.TYPE.NORMAL)
                    clock.ampm.data[0].posy -= 0.035f;
            }
        }
        setModified();
    }


    void setAmPmButtonText(boolean set)
    {
        Button btn;
        String str;
        btn = this.findViewById(R.id.button_am_pm);
        str = this.getString(R.string.ampm);
        btn.setText( (true==set) ? str+"\n"+this.getString(R.string.on) : str+"\n"+this.getString(R.string.off) );
    }

    /**
     * Toggles am/pm slot 0 and refreshes its caption.
     */
    void switchAmPm()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.ampm.data[0].enable=!clock.ampm.data[0].enable;
        isEnableDate();
        setAmPmButtonText(clock.ampm.data[0].enable);
        setModified();
    }


    /**
     * List rows map to weekday types: 0 SEG14, 1 square, 2 round square, 3 circle dot matrix. A
     * pick sets slot 0's type and puts it back at its default position from DataBase.item.def.
     */
    void switchWeekStyle()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                final ClockSetting clock = DataBase.clock_edit;
                switch (v.getId()) {
                    case 4: clock.week.data[0].type= Leds.TYPE.NORMAL;
                        clock.week.data[0].posx = 0.82f;
                        clock.week.data[0].posy = 0.22f;
                        return;
                    case 3: clock.week.data[0].type= Leds.TYPE.DOTMATRIX_CIRCLE;break;
                    case 2: clock.week.data[0].type= Leds.TYPE.DOTMATRIX_ROUND_SQUARE;break;
                    case 1: clock.week.data[0].type= Leds.TYPE.DOTMATRIX_SQUARE;break;
                    case 0: clock.week.data[0].type= Leds.TYPE.SEG14;break;
                    default: break;
                }
                clock.week.data[0].posx = DataBase.item.def.week.x;
                clock.week.data[0].posy = DataBase.item.def.week.y;
                setModified();
            }
        };
        list_dialog.open(
                this, R.string.week_style, 0,
                new String[]{
                		this.getString(R.string.style_14seg),
                		this.getString(R.string.style_matrix_square),
                		this.getString(R.string.style_matrix_round_square),
                		this.getString(R.string.style_matrix_circle) },
                listener
        );
    }

    /**
     * Reapplies the date x positions last computed by switchDateFormat and kept in the format_*
     * fields.
     */
    void reloadWeekShift()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.year.data[0].posx  = format_year;
        clock.month.data[0].posx  = format_month;
        clock.day.data[0].posx   = format_day;
        clock.label.data[3].posx = format_year_label;
        clock.label.data[4].posx = format_month_label;
        clock.label.data[5].posx = format_day_label;
    }

    /**
     * Date x positions chosen by switchDateFormat, including the dot-matrix shift; they stay 0
     * until a format is chosen.
     */
    float format_year=0;
    float format_month=0;
    float format_day=0;
    float format_year_label=0;
    float format_month_label=0;
    float format_day_label=0;

    /**
     * Date format list: row 0 hides the date and lays out time and battery without it; row 1 uses
     * the default YMD x positions; rows 2 and 3 use fixed MDY and DMY x positions. After a visible
     * format, y positions are reset and shifted as in switchBatteryLevel.
     */
    void switchDateFormat()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                final ClockSetting clock = DataBase.clock_edit;

                // Read before the switch; for dot-matrix date types each x gets 0.008 more below,
                // so the MDY year at 0.59 becomes 0.598.
                Leds.TYPE d_type = clock.year.data[0].type;

                switch (v.getId()) {
                    case 0: enableDate(false);
                        if(clock.batt_level.data[0].enable ==false){
                            setDefault_Time_Y();
                            addTime_Y(-0.04f);
                            if(clock.ampm.data[0].type != Leds.TYPE.NORMAL)
                                clock.ampm.data[0].posy -= 0.035f;
                        } else {
                            // Same layout as setBatt_Y(0.85f) written out with literals, the
                            // labels at about 0.85 + 0.02 and 0.85 + 0.04.
                            clock.batt_level.data[0].posy=0.85f;
                            clock.batt_level.data[1].posy=0.85f;
                            clock.label.data[6].posy =0.87f;
                            clock.label.data[7].posy  =0.89000005f;
                            setDefault_Time_Y();
                            addTime_Y(-0.15f);
                            if(clock.ampm.data[0].type != Leds.TYPE.NORMAL)
                                clock.ampm.data[0].posy -= 0.035f;
                        }
                        setModified();
                        return;
                    case 1: enableDate(true);
                        format_year  = DataBase.item.def.year.x;
                        format_month = DataBase.item.def.month.x;
                        format_day   = DataBase.item.def.day.x;
                        format_year_label = DataBase.item.def.label_year.x;
                        format_month_label = DataBase.item.def.label_month.x;
                        format_day_label = DataBase.item.def.label_day.x;
                        break;
                    case 2: enableDate(true);
                        format_year = 0.59f;
                        format_month = 0.09f;
                        format_day = 0.30f;
                        format_year_label = 0.555f;
                        format_month_label = 0.045f;
                        format_day_label = 0.275f;
                        break;
                    case 3: enableDate(true);
                        format_year  = 0.59f;
                        format_month = 0.300f;
                        format_day   = 0.090f;
                        format_year_label = 0.555f;
                        format_month_label = 0.255f;
                        format_day_label = 0.065f;
                        break;
                }

                if( (d_type == Leds.TYPE.DOTMATRIX_SQUARE) || (d_type == Leds.TYPE.DOTMATRIX_ROUND_SQUARE) || (d_type == Leds.TYPE.DOTMATRIX_CIRCLE) ) {
                    format_year += 0.008f;
                    format_month += 0.008f;
                    format_day += 0.008f;
                    format_year_label += 0.008f;
                    format_month_label += 0.008f;
                    format_day_label += 0.008f;
                }

                clock.year.data[0].posx  = format_year;
                clock.month.data[0].posx  = format_month;
                clock.day.data[0].posx   = format_day;
                clock.label.data[3].posx = format_year_label;
                clock.label.data[4].posx = format_month_label;
                clock.label.data[5].posx = format_day_label;


                // Y positions are always reset to defaults before the offsets, so choosing a
                // format twice gives the same layout.
                setDefault_Date_Y();
                setDefault_Time_Y();
                if(clock.ampm.data[0].type != Leds.TYPE.NORMAL)
                    clock.ampm.data[0].posy -= 0.035f;

                // Without the battery the date moves down 0.03 and the time 0.1; with it, the
                // battery gets its default y.
                if(clock.batt_level.data[0].enable ==false){
                    addDate_Y(0.03f);
                    addTime_Y(0.1f);
                } else {
                    setDefault_Batt_Y();
                }

                setModified();
            }
        };

        list_dialog.open(
                this, R.string.date_format, 0,
                new String[]{
                        this.getString(R.string.format_none),
                		this.getString(R.string.format_YMD),
                		this.getString(R.string.format_MDY),
                		this.getString(R.string.format_DMY) },
                listener
        );
    }

    /**
     * Year slot 0 is taken as the date-on flag.
     */
    boolean isEnableDate()
    {
        ClockSetting clock = DataBase.clock_edit;
        return clock.year.data[0].enable;
    }
    /**
     * Year, month, day, weekday slot 0 and labels 3 to 5 switch together, which is why weekday
     * slot 0 also signals a visible date to switchBatteryLevel and switchLabel.
     */
    void enableDate(boolean enable)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.year.data[0].enable    =enable;
        clock.month.data[0].enable    =enable;
        clock.day.data[0].enable     =enable;
        clock.week.data[0].enable =enable;
        clock.label.data[3].enable =enable;
        clock.label.data[4].enable =enable;
        clock.label.data[5].enable =enable;
    }

    /**
     * The caption shows 0-24 for 24-hour form and 1-12 otherwise.
     */
    void setHourFormatButtonText(boolean s)
    {
        Button btn;
        String str;
        btn = this.findViewById(R.id.button_12_24);
        str = this.getString(R.string.format);
        btn.setText( (true==s) ? str+"\n0-24" : str+"\n1-12" );
    }

    /**
     * Toggles hour slot 0 between 24-hour and 12-hour form and refreshes its caption.
     */
    void switchHour12_24()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.hour.data[0].form24 = !clock.hour.data[0].form24;
        setHourFormatButtonText(clock.hour.data[0].form24);
        setModified();
    }

    void setLabelButtonText(boolean set)
    {
        Button btn;
        String str;
        btn = this.findViewById(R.id.button_label);
        str = this.getString(R.string.label)+"\n";
        btn.setText( (true==set) ? str + this.getString(R.string.on) : str + this.getString(R.string.off) );
    }

    /**
     * Label slot 0 acts as the on/off state. Off disables labels 0 to 6; on enables 0 and 1, and 3
     * to 5 with the date, 2 with seconds and 6 with the battery.
     */
    void switchLabel()
    {
        ClockSetting clock = DataBase.clock_edit;
        if(true == clock.label.data[0].enable) {
            clock.label.data[0].enable=false;
            clock.label.data[1].enable=false;
            clock.label.data[2].enable=false;
            clock.label.data[3].enable=false;
            clock.label.data[4].enable=false;
            clock.label.data[5].enable=false;
            clock.label.data[6].enable=false;
        } else {
            clock.label.data[0].enable=true;
            clock.label.data[1].enable=true;
            if(true == clock.week.data[0].enable) {
                clock.label.data[3].enable=true;
                clock.label.data[4].enable=true;
                clock.label.data[5].enable=true;
            }
            if(true == clock.second.data[0].enable)
                clock.label.data[2].enable=true;
            if(true == clock.batt_level.data[0].enable)
                clock.label.data[6].enable=true;
        }
        setLabelButtonText(clock.label.data[0].enable);
        setModified();
    }

    /**
     * Row 2 sets zeros on month and day, row 1 on month only, row 0 on neither.
     */
    void switchZeroSuppressDate()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                final ClockSetting clock = DataBase.clock_edit;
                switch(v.getId()) {
                    case  2: clock.month.data[0].zeros=true;  clock.day.data[0].zeros=true;  break;
                    case  1: clock.month.data[0].zeros=true;  clock.day.data[0].zeros=false; break;
                    case  0: clock.month.data[0].zeros=false; clock.day.data[0].zeros=false; break;
                    default: break;
                }
               setModified();
            }
        };

        list_dialog.open(
                this,R.string.week_format,0,
                new String[]{
                        this.getString(R.string.format_week_none),
                		this.getString(R.string.format_week_short),
                		this.getString(R.string.format_week_full)
                },
                listener
        );
    }

    /**
     * Row 2 sets zeros on hour, minute and second, row 1 on hour only, row 0 on none.
     */
    void switchZeroSuppressTime()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                final ClockSetting clock = DataBase.clock_edit;
                switch(v.getId()) {
                    case  2: clock.hour.data[0].zeros=true;  clock.minute.data[0].zeros=true;  clock.second.data[0].zeros=true;  break;
                    case  1: clock.hour.data[0].zeros=true;  clock.minute.data[0].zeros=false; clock.second.data[0].zeros=false; break;
                    case  0: clock.hour.data[0].zeros=false; clock.minute.data[0].zeros=false; clock.second.data[0].zeros=false; break;
                    default: break;
                }
                setModified();
            }
        };

        list_dialog.open(
                this,R.string.week_format,0,
                new String[]{
                        this.getString(R.string.format_week_none),
                		this.getString(R.string.format_week_short),
                		this.getString(R.string.format_week_full)
                },
                listener
        );
    }

    /**
     * Both colon slots get the same dot-matrix type: row 0 square, 1 round square, 2 circle.
     */
    void switchColonStyle()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                final ClockSetting clock = DataBase.clock_edit;
                switch(v.getId()) {
                    case  2: clock.dot.data[0].type= Leds.TYPE.DOTMATRIX_CIRCLE;
                        clock.dot.data[1].type= Leds.TYPE.DOTMATRIX_CIRCLE;
                        break;
                    case  1: clock.dot.data[0].type= Leds.TYPE.DOTMATRIX_ROUND_SQUARE;
                        clock.dot.data[1].type= Leds.TYPE.DOTMATRIX_ROUND_SQUARE;
                        break;
                    case  0: clock.dot.data[0].type= Leds.TYPE.DOTMATRIX_SQUARE;
                        clock.dot.data[1].type= Leds.TYPE.DOTMATRIX_SQUARE;
                        break;
                    default: break;
                }
                setModified();
            }
        };
        list_dialog.open(this,R.string.colon_style,0,
                new String[]{
                        this.getString(R.string.style_square),
                		this.getString(R.string.style_round_square),
                		this.getString(R.string.style_circle)
                },
                listener
        );

    }
    /**
     * Each colon slot is flipped on its own, so slot 1 matches slot 0 only when both started
     * equal; the caption follows slot 0.
     */
    void switchColonBlink()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.dot.data[0].blinking= !clock.dot.data[0].blinking;
        clock.dot.data[1].blinking= !clock.dot.data[1].blinking;
        setColonBlinkButtonText(clock.dot.data[0].blinking);
        setModified();
    }

    /**
     * Sets the type of year, month and day slot 0 together; switchDateStyle handles the position
     * shift around this call.
     */
    void setDateStyle(Leds.TYPE t)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.year.data[0].type=t;
        clock.month.data[0].type=t;
        clock.day.data[0].type=t;
    }

    void setTimeStyle(Leds.TYPE t)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.hour.data[0].type=t;
        clock.minute.data[0].type=t;
        clock.second.data[0].type=t;
    }

    /**
     * Only the numeric battery slot 1 takes the style; the gauge in slot 0 keeps its type.
     */
    void setChargerStyle(Leds.TYPE t)
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.batt_level.data[1].type = t;
    }

    /**
     * Six styles without NORMAL, mapped through convertToNormalLess, so row 3 (matrix circle)
     * becomes TYPE ordinal 4. The dot-matrix 0.008 x shift is first removed if the old type had it
     * and added again if the new one has it, so moving between dot-matrix styles leaves x
     * unchanged and SEG7 to circle adds 0.008 once.
     */
    void switchDateStyle()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                int i=convertToNormalLess(v.getId());
                final Leds.TYPE[] list = Leds.TYPE.values();
                final ClockSetting clock = DataBase.clock_edit;

                if( (clock.year.data[0].type==Leds.TYPE.DOTMATRIX_ROUND_SQUARE)||
                    (clock.year.data[0].type==Leds.TYPE.DOTMATRIX_CIRCLE)||
                    (clock.year.data[0].type==Leds.TYPE.DOTMATRIX_SQUARE) )
                {
                    clock.year.data[0].posx  += -0.008f;
                    clock.month.data[0].posx += -0.008f;
                    clock.day.data[0].posx   += -0.008f;
                    clock.label.data[3].posx +=-0.008f;
                    clock.label.data[4].posx +=-0.008f;
                    clock.label.data[5].posx +=-0.008f;
                }
                setDateStyle(list[i]);
                if( (clock.year.data[0].type==Leds.TYPE.DOTMATRIX_ROUND_SQUARE)||
                        (clock.year.data[0].type==Leds.TYPE.DOTMATRIX_CIRCLE)||
                        (clock.year.data[0].type==Leds.TYPE.DOTMATRIX_SQUARE) )
                {
                    clock.year.data[0].posx  += 0.008f;
                    clock.month.data[0].posx += 0.008f;
                    clock.day.data[0].posx   += 0.008f;
                    clock.label.data[3].posx +=0.008f;
                    clock.label.data[4].posx +=0.008f;
                    clock.label.data[5].posx +=0.008f;
                }
                setModified();
            }
        };

        list_dialog.open(
                this, R.string.date_style, 0,
                new String[]{
                		this.getString(R.string.style_7seg),
                		this.getString(R.string.style_7seg2),
                		this.getString(R.string.style_14seg),
                		this.getString(R.string.style_matrix_circle),
                		this.getString(R.string.style_matrix_round_square),
                		this.getString(R.string.style_matrix_square)
                	  },
                listener
        );
    }
    /**
     * Same six styles and mapping as switchDateStyle, applied to hour, minute and second slot 0
     * without any position shift.
     */
    void switchTimeStyle()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                int i=convertToNormalLess(v.getId());
                final Leds.TYPE[] list = Leds.TYPE.values();
                setTimeStyle(list[i]);
                setModified();
            }
        };
        list_dialog.open(
                this, R.string.time_style, 0,
                new String[]{
                		this.getString(R.string.style_7seg),
                		this.getString(R.string.style_7seg2),
                		this.getString(R.string.style_14seg),
                		this.getString(R.string.style_matrix_circle),
                		this.getString(R.string.style_matrix_round_square),
                		this.getString(R.string.style_matrix_square)
                },
                listener
        );
    }

    /**
     * Row 0 hides the battery, row 1 shows only the gauge, and rows 2 and up add the number in the
     * style at row minus 2: row 5, matrix circle, gives 3, which convertToNormalLess turns into
     * TYPE ordinal 4. Label 6 follows label 0 so it honors the labels toggle, while label 7 goes
     * with the number.
     */
    void switchChargerStyle()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                final int i=v.getId();
                final Leds.TYPE[] list = Leds.TYPE.values();
                final ClockSetting clock = DataBase.clock_edit;

                if(0==i) {
                    switchBatteryLevel(false);
                } else if(1==i) {
                    switchBatteryLevel(true);
                    clock.batt_level.data[1].enable=false;
                    clock.label.data[7].enable=false;
                    clock.label.data[6].enable=clock.label.data[0].enable;
                } else {
                    switchBatteryLevel(true);
                    clock.batt_level.data[1].enable=true;
                    clock.label.data[7].enable=true;
                    int r = convertToNormalLess(i - 2);
                    setChargerStyle(list[r]);
                    clock.label.data[6].enable=clock.label.data[0].enable;
                }

                setModified();
            }
        };
        list_dialog.open(
                this, R.string.batt_level_num_style, 0,
                new String[]{
                        this.getString(R.string.format_none),
                		this.getString(R.string.gauge_only),
                		this.getString(R.string.style_7seg),
                		this.getString(R.string.style_7seg2),
                		this.getString(R.string.style_14seg),
                		this.getString(R.string.style_matrix_circle),
                		this.getString(R.string.style_matrix_round_square),
                		this.getString(R.string.style_matrix_square)
                },
                listener
        );
    }

    /**
     * Warns about the scroll effect unless the user opted out earlier; the negative button stores
     * dont_show_again_scroll and saves it at once.
     */
    void showAlertMessage()
    {
        if(true == DataBase.common.param.data.dont_show_again_scroll)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.warning));
        builder.setMessage(this.getString(R.string.scroll_alart_message));
        builder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(this.getString(R.string.alarm_alart_dont_show_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                DataBase.common.param.data.dont_show_again_scroll = true;
                DataBase.common.param.saveDontShowAgain_Scroll();
            }
        });
        builder.create().show();
    }

    /**
     * Rows map to ClockSetting.EFFECT by ordinal; row 2, scroll, shows the warning first, and the
     * effect is stored in either case because the warning does not wait for an answer.
     */
    void switchEffect()
    {
        OriginalList list_dialog = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                int i=v.getId();
                if(2 == i) {
                    showAlertMessage();
                }
                final ClockSetting.EFFECT[] list = ClockSetting.EFFECT.values();
                DataBase.clock_edit.common.data.effect = list[i];
                setModified();
            }
        };

        list_dialog.open(
                this,R.string.effect,0,
                new String[]{
                        this.getString(R.string.off),
                        this.getString(R.string.fade),
                        this.getString(R.string.scroll)
                },
                listener
        );
    }

    /**
     * Caption for the every-10-seconds setting, with the same on/off pattern as the other
     * captions.
     */
    void setInterval10SecButtonText(boolean set)
    {
        Button btn;
        String str;
        btn = this.findViewById(R.id.button_second_interval);
        str = this.getString(R.string.every_10_sec)+"\n";
        btn.setText( (true==set) ? str + this.getString(R.string.on) : str + this.getString(R.string.off) );
    }

    /**
     * Toggles common.data.interval_10sec and refreshes its caption.
     */
    void switchInterval10Sec()
    {
        ClockSetting clock = DataBase.clock_edit;
        clock.common.data.interval_10sec = !clock.common.data.interval_10sec;
        setInterval10SecButtonText(clock.common.data.interval_10sec);
        setModified();
    }
    // list positions after the third skip Leds.TYPE.NORMAL
    int convertToNormalLess(int i){return (2<i) ? i+1 : i;}

}
