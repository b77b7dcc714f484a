/*
 * Shows ten editable clock slots, each row having a toggle that marks the active slot, a button
 * that opens EditMain for that slot, and a long press that renames the slot through a text dialog.
 * Titles come from and go back to DataBase.clock.common, and the chosen slot index is stored
 * through DataBase.common.param. A banner ad is loaded unless BillingSysUser.isPaid() reports
 * true. The AdView follows the resume, pause and destroy calls, and every resume runs checkPaid,
 * which selects slot 0 and loads it.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ClockEditList extends FragmentActivity {

    /**
     * Toggle ids for slots 0 to 9. tb_id, btn_id and edit_id are parallel, so index i in each must
     * name the same slot, because setRadioBtn, setLongClick, setButtonTitle and checkPaid all
     * index them by slot number.
     */
    int[] tb_id={
        R.id.select_edit_radio_0,
        R.id.select_edit_radio_1,
        R.id.select_edit_radio_2,
        R.id.select_edit_radio_3,
        R.id.select_edit_radio_4,
        R.id.select_edit_radio_5,
        R.id.select_edit_radio_6,
        R.id.select_edit_radio_7,
        R.id.select_edit_radio_8,
        R.id.select_edit_radio_9};

    int[] btn_id={
        R.id.select_edit_btn_0,
        R.id.select_edit_btn_1,
        R.id.select_edit_btn_2,
        R.id.select_edit_btn_3,
        R.id.select_edit_btn_4,
        R.id.select_edit_btn_5,
        R.id.select_edit_btn_6,
        R.id.select_edit_btn_7,
        R.id.select_edit_btn_8,
        R.id.select_edit_btn_9};

    /**
     * Ids of the layouts that wrap each slot's toggle and button; checkPaid hides entries 1 to 9,
     * so whole rows disappear rather than single widgets.
     */
    int[] edit_id={
        R.id.edit0,
        R.id.edit1,
        R.id.edit2,
        R.id.edit3,
        R.id.edit4,
        R.id.edit5,
        R.id.edit6,
        R.id.edit7,
        R.id.edit8,
        R.id.edit9
    };

    AdView adView;
    LinearLayout ll;

    Intent intent;
    EditText editView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One intent serves all ten open buttons and carries no extra; the slot reaches EditMain
        // through setSelectedId, which each handler calls just before startActivity.
        intent=new Intent(this,EditMain.class);

        boolean paid= BillingSysUser.isPaid();

        // The layout must be set before setLongClick and setButtonTitle, since both look up
        // buttons with findViewById, which finds nothing earlier.
        setContentView(R.layout.clock_edit_list_main);

        setLongClick();
        setButtonTitle();


        // On the paid path adView is still assigned, so onResume, onPause and onDestroy forward
        // lifecycle calls to the hidden view; on the free path startAd assigns it and loads one
        // request.
        if(paid){
            adView=findViewById(R.id.ad_large);
            adView.setVisibility(View.GONE);
        } else{
            startAd();
        }
    }

    void startAd(){
        adView=findViewById(R.id.ad_large);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    void setLongClick(){
        for(int i=0;i<btn_id.length;i++){
            Button btn=findViewById(btn_id[i]);
            // Long press opens the rename dialog; returning true keeps the click listener from
            // also opening the editor.
            btn.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view){
                    showTextDialog(view.getContext(),view.getId());
                    return true;
                }
            });
        }
    }

    /**
     * Slot of the last long-pressed button. It is a field because the dialog's listener reads it
     * when the click arrives, not when the dialog opens.
     */
    int select_id;
    void showTextDialog(Context context,int id){
        // Linear search maps the pressed view id back to its slot; for example, the id of
        // select_edit_btn_3 leaves select_id at 3.
        for(select_id=0;select_id<btn_id.length;select_id++) {
            if( btn_id[select_id]==id){
                break;
            }
        }

        final OriginalEditTextList editTextList=new OriginalEditTextList();

        View.OnClickListener listener=new View.OnClickListener(){
            @Override
            public void onClick(View v){
                int check_id=v.getId();
                // Only a clicked view with a non-zero id saves the first entered string as the
                // slot's title and writes it to the button at once, so the list need not be
                // rebuilt.
                if(check_id!=0){
                    DataBase.clock.common.setEditTitle(select_id,editTextList.getString(0));
                    Button btn=findViewById(btn_id[select_id]);
                    btn.setText(editTextList.getString(0));
                }
            }
        };

        String str[]={""};
        // The slot's current button text is passed in as the dialog's starting value, with cancel
        // and OK labels and plain text input.
        editTextList.open(context, R.string.input_title,0,
            new String[]{((Button)findViewById(btn_id[select_id])).getText().toString()} ,str,InputType.TYPE_CLASS_TEXT,
            new int[]{R.string.cancel,R.string.STR_OK},listener);
    }


    /**
     * Fills each of the ten buttons with its stored title; it runs once in onCreate, and later
     * renames update the button directly.
     */
    void setButtonTitle(){
        for(int i=0;i<btn_id.length;i++) {
            Button btn=findViewById(btn_id[i]);
            String str=DataBase.clock.common.getEditTitle(i);
            btn.setText(str);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(adView!=null) {
            adView.resume();
        }
        // checkPaid runs on every resume, so returning from EditMain resets the selection to slot
        // 0 and reloads that slot.
        checkPaid();
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onDestroy(){
        if(adView!=null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adView!=null) {
            adView.pause();
        }
    }

    void setBackgroundColor(int color){
        ll=findViewById(R.id.clock_edit_list_ll);
        if(ll!=null){
            ll.setBackgroundColor(color);
        }
    }


    /**
     * Each of the ten open handlers sets its slot index and then reuses the shared intent; handler
     * n belongs to select_edit_btn_n.
     */
    public void onSelectEditBtn0(View v) {
        EditMain.setSelectedId(0);
        startActivity(intent);
    }
    public void onSelectEditBtn1(View v) {
        EditMain.setSelectedId(1);
        startActivity(intent);
    }
    public void onSelectEditBtn2(View v) {
        EditMain.setSelectedId(2);
        startActivity(intent);
    }
    public void onSelectEditBtn3(View v) {
        EditMain.setSelectedId(3);
        startActivity(intent);
    }
    public void onSelectEditBtn4(View v) {
        EditMain.setSelectedId(4);
        startActivity(intent);
    }
    public void onSelectEditBtn5(View v) {
        EditMain.setSelectedId(5);
        startActivity(intent);
    }
    public void onSelectEditBtn6(View v) {
        EditMain.setSelectedId(6);
        startActivity(intent);
    }
    public void onSelectEditBtn7(View v) {
        EditMain.setSelectedId(7);
        startActivity(intent);
    }
    public void onSelectEditBtn8(View v) {
        EditMain.setSelectedId(8);
        startActivity(intent);
    }
    public void onSelectEditBtn9(View v) {
        EditMain.setSelectedId(9);
        startActivity(intent);
    }

    /**
     * Each radio handler first marks the slot as selected and saves that choice, then loads the
     * slot's clock data.
     */
    public void onSelectEditRadio0(View v) {
        setRadioBtn(0);
        DataBase.clock.load(0);
    }
    public void onSelectEditRadio1(View v) {
        setRadioBtn(1);
        DataBase.clock.load(1);
    }
    public void onSelectEditRadio2(View v) {
        setRadioBtn(2);
        DataBase.clock.load(2);
    }
    public void onSelectEditRadio3(View v) {
        setRadioBtn(3);
        DataBase.clock.load(3);
    }
    public void onSelectEditRadio4(View v) {
        setRadioBtn(4);
        DataBase.clock.load(4);
    }
    public void onSelectEditRadio5(View v) {
        setRadioBtn(5);
        DataBase.clock.load(5);
    }
    public void onSelectEditRadio6(View v) {
        setRadioBtn(6);
        DataBase.clock.load(6);
    }
    public void onSelectEditRadio7(View v) {
        setRadioBtn(7);
        DataBase.clock.load(7);
    }
    public void onSelectEditRadio8(View v) {
        setRadioBtn(8);
        DataBase.clock.load(8);
    }
    public void onSelectEditRadio9(View v) {
        setRadioBtn(9);
        DataBase.clock.load(9);
    }

    /**
     * Unchecks all ten toggles and then checks only the chosen one, which gives radio-group
     * behaviour. id must be 0 to 9 or the array lookup throws. The choice is then saved through
     * clock_edit_id and saveClockEditId.
     */
    void setRadioBtn(int id){
        for(int i=0;i<tb_id.length;i++){
            ToggleButton tb=findViewById(tb_id[i]);
            tb.setChecked(false);
        }
        ToggleButton tb2=findViewById(tb_id[id]);
        tb2.setChecked(true);

        DataBase.common.param.data.clock_edit_id=id;
        DataBase.common.param.saveClockEditId();
    }


    void checkPaid(){
        // Forces slot 0 as the selection, hides its toggle and hides the rows of slots 1 to 9 (the
        // loop starts at 1), leaving only slot 0's button visible before slot 0 is loaded.
        setRadioBtn(0);

        ToggleButton tb=findViewById(tb_id[0]);     //free setup
        tb.setVisibility(View.GONE);
        for(int i=1;i<edit_id.length;i++){
            LinearLayout ll=findViewById(edit_id[i]);
            ll.setVisibility(View.GONE);    //外側のtbutton layoutまで非表示にする
        }

        DataBase.clock.load(0);
    }
}
