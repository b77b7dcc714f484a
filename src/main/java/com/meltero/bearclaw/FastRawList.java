/*
 * Activity that shows a fixed list of strings as buttons, one per entry, using the same layout as
 * the file list. Each button's id is its position. A tap passes that position to
 * SelectListCallback.call.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.List;

public class FastRawList extends Activity {

    private final String C_NAME = "FL";


    private int fileCount = 0;


    private List<File> targetFiles;
    private ListView listView;

    private String[] items = new String[0];

    /**
     * Copies _text into items while looping over _id. _id must be no longer than _text, and if it
     * is shorter the trailing entries stay null.
     */
    public void setListItem(int[] _id, String[] _text) {
        items = new String[_text.length];
        for (int i = 0; i < _id.length; i++) {
            items[i] = _text[i];
        }
    }


    LinearLayout list;
    LinearLayout part;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_file_list);


        Configuration cfg = getResources().getConfiguration();
        // Locks the orientation the activity started in; landscape still allows either landscape
        // side.
        try {
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        list = findViewById(R.id.fast_file_list);


        // items are set through setListItem before onCreate runs; without it the list is empty.
        for (int i = 0; i < items.length; i++) {
            addList(false, i, items[i]);
        }
    }

    /**
     * do_cache has no effect here; only the button is added.
     */
    void addList(boolean do_cache, int num, String text) {
        addFileNameToList(num, text);

    }

    void addFileNameToList(int num, String text) {
        Button b = new Button(this);
        b.setBackgroundResource(R.drawable.list_state);
        b.setTextColor(Color.WHITE);
        b.setText(text);
        b.setPadding(100, 0, 100, 0);
        // The position becomes the id that onItemClick sends and modifyListName looks up.
        b.setId(num);
        b.setOnClickListener(onItemClick);
        list.addView(b);
    }

    /**
     * Expects a button with this id to exist in the layout.
     */
    void modifyListName(int num, String text) {
        Button b = findViewById(num);
        b.setText(text);
    }


    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the tapped button's position, not its text.
            if (items.length > 0) {
                SelectListCallback.call(v.getId());

            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

    }


}
