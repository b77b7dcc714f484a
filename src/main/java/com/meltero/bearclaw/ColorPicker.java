/*
 * Edits one colour held in the static set_color and keeps three controls in step: the
 * ColorPickerView wheel, red/green/blue text boxes, and three 0–255 seek bars, with a preview
 * button that shows the result. A caller seeds the colour with setColorPicker before launching.
 * Wheel changes rewrite the boxes, box edits move the bars, and bar moves rebuild the colour one
 * component at a time. onSetColor hands set_color to ColorPickerCallback and closes the screen.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPicker extends Activity implements TextWatcher,SeekBar.OnSeekBarChangeListener {
    Button set_btn;
    /**
     * Static so that setColorPicker can seed it before onCreate runs; it also holds the live
     * result.
     */
    static int set_color;

    static void setColorPicker(int color){
        set_color=color;
    }

    @Override
    public void onCreate(Bundle state){
        super.onCreate(state);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.color_picker);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        set_btn = findViewById(R.id.ID_COLOR_SET_BTN);

        // The boxes are filled before the text listeners are attached, so this first fill does not
        // run afterTextChanged.
        setColorEditBox(set_color);
        set_btn.setBackgroundColor(set_color);
        // XOR with 0xffffff flips only the RGB bits, so the label contrasts with the fill; for
        // example, 0xFF336699 gives 0xFF CC9966 as 0xFFCC9966.
        set_btn.setTextColor(set_color^0xffffff);

        ColorPickerView colorView= findViewById(R.id.ID_COLOR_PICKER);
        colorView.setSelectColor(set_color);
        colorView.setListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                set_color=color;

                set_btn.setBackgroundColor(color);
                set_btn.setTextColor(0xffffff^color);

                // Each of the three setText calls fires afterTextChanged, which reads all three
                // boxes. After only the red box is written, green and blue are still the old
                // values, so the colour settles only once the blue box is written.
                setColorEditBox(color);
            }
        });

        EditText edit0=findViewById(R.id.ID_R);
        edit0.addTextChangedListener(this);

        EditText edit1=findViewById(R.id.ID_G);
        edit1.addTextChangedListener(this);

        EditText edit2=findViewById(R.id.ID_B);
        edit2.addTextChangedListener(this);

        //SeekBar setting
        initSeekBar(R.id.ID_COLOR_RED,255,(set_color&0x00ff0000)>>16);
        initSeekBar(R.id.ID_COLOR_GREEN,255,(set_color&0x0000ff00)>>8);
        initSeekBar(R.id.ID_COLOR_BLUE,255,(set_color&0xff));

        // Keeps the soft keyboard from opening on its own when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    void setColorEditBox(int color){
        TextView tv=findViewById(R.id.ID_R);
        // Masking and shifting split out each channel; for example, 0xFF336699 shows 51, 102 and
        // 153.
        tv.setText(""+((color&0x00ff0000)>>16));

        TextView tv2=findViewById(R.id.ID_G);
        tv2.setText(""+((color&0x0000ff00)>>8));

        TextView tv3=findViewById(R.id.ID_B);
        tv3.setText(""+(color&0x000000ff));
    }

    public void onSetColor(View v){
        // The result is delivered before finish, while set_color still holds the final colour.
        ColorPickerCallback.call(set_color);//受け側のモジュールに結果を通知

        finish();
    }

    @Override
    public void afterTextChanged(Editable s){
        String txt;
        int r,g,b;

        EditText edit=findViewById(R.id.ID_R);
        txt=edit.getText().toString();

        // An empty box counts as 0, and values over 255 are capped, so 300 becomes 255; green and
        // blue are read the same way below.
        if(txt.compareTo("")==0){
            txt="0";
        }
        r=Integer.parseInt(txt);
        if(r>255){
            r=255;
        }

        edit=findViewById(R.id.ID_G);
        txt=edit.getText().toString();
        if(txt.compareTo("")==0){
            txt="0";
        }
        g=Integer.parseInt(txt);
        if(g>255){
            g=255;
        }

        edit=findViewById(R.id.ID_B);
        txt=edit.getText().toString();
        if(txt.compareTo("")==0){
            txt="0";
        }
        b=Integer.parseInt(txt);
        if(b>255){
            b=255;
        }

        setSetBtnColor(r,g,b);

        // Moving the bars fires onProgressChanged, which leaves the boxes alone as the move is not
        // from the user.
        setSeekBarPosition(R.id.ID_COLOR_RED,r);
        setSeekBarPosition(R.id.ID_COLOR_GREEN,g);
        setSeekBarPosition(R.id.ID_COLOR_BLUE,b);
    }

    void setSeekBarPosition(int id,int x){
        SeekBar seekBar= findViewById(id);
        seekBar.setProgress(x);
    }

    @Override
    public void beforeTextChanged(CharSequence s,int start,int count,int after){

    }

    // -1 の成分は現在の色の値を維持する
    void setSetBtnColor(int r,int g,int b){
        // Alpha is always forced to 0xff. For example, set_color 0xFF102030 with (-1, 128, -1)
        // keeps red 0x10 and blue 0x30 and gives 0xFF108030.
        set_color=0xff000000|((r==-1)?(set_color&0x00ff0000)>>16:r)<<16
            |((g==-1)?(set_color&0x0000ff00)>>8:g)<<8
            |((b==-1)?(set_color&0x000000ff):b);

        set_btn.setBackgroundColor(set_color);
        set_btn.setTextColor(set_color^0xffffff);
    }

    void initSeekBar(int id,int max,int progress){
         SeekBar seekBar= findViewById(id);
        // The listener is attached before setProgress, so the initial value already reaches
        // onProgressChanged with fromUser false, which rebuilds set_color with alpha 0xff.
        seekBar.setOnSeekBarChangeListener(this);

        // setMax comes before setProgress because a SeekBar clamps progress to its current max,
        // 100 by default, so 200 set first would become 100.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }

    void setColorValueText(int id,int x){
        EditText edit=findViewById(id);
        edit.setText(String.valueOf(x));
    }

    //SeekBar 値が変わった時に呼ばれる
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser){
        // Only user drags write the matching text box. That write fires afterTextChanged, which
        // sets the bar to the value it already holds, so the cycle stops there. Programmatic moves
        // change only the colour.
        int id=seekBar.getId();

        switch(id){
            case R.id.ID_COLOR_RED:
                setSetBtnColor(progress,-1,-1);
                if(fromUser) setColorValueText(R.id.ID_R,progress);
                break;
            case R.id.ID_COLOR_GREEN:
                setSetBtnColor(-1,progress,-1);
                if(fromUser) setColorValueText(R.id.ID_G,progress);
                break;
            case R.id.ID_COLOR_BLUE:
                setSetBtnColor(-1,-1,progress);
                if(fromUser) setColorValueText(R.id.ID_B,progress);
                break;
        }
    }

    // ユーザーが SeekBar に触れた際に呼ばれる
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // ユーザーが SeekBar から指を離した際に呼ばれる
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onTextChanged(CharSequence s,int start,int before,int count){

    }
}
