/*
 * Activity that lists the audio files found on the device as buttons. onCreate shows a cancellable
 * spinner and starts a background thread that runs ScanAudioFile.scanMediaData. A post back to the
 * UI thread then adds one button per result, each with its list index as the view id. Tapping a
 * button passes the matching path to FileListCallback.call. During slow scrolling, the tag titles
 * replace the listed names one entry at a time. bgThread also serves as a cancel flag cleared by
 * the dialog's cancel listener and onStop. FileListCache and its helpers store joined paths and
 * names in SharedPreferences.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.util.List;

public class FastFileList extends Activity implements Runnable {

    private final String C_NAME = "FL";


    private int fileCount = 0;

    /**
     * Created while the activity is built on the main thread, so posted runnables run on the UI
     * thread.
     */
    private Handler handler = new Handler();

    private List<File> targetFiles;
    private ListView listView;
    private ProgressDialog pd;
    private Thread bgThread = null;

    /**
     * Set by requestReload and cleared by clearCache.
     */
    private static boolean reload_request = false;


    public static void requestReload() {
        reload_request = true;
    }


    LinearLayout list;
    LinearLayout part;

    private String[] filePathList;

    private String[] exts = {""};

    public void setSearchExt(String[] ext) {

        exts = ext;
    }


    FileListCache flc;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_file_list);

        // Must exist before commit, clearCache or setCacheName are called.
        flc = new FileListCache();


        // Locks the orientation the activity started in, so rotating does not recreate it and
        // start another scan; landscape still allows either landscape side.
        Configuration cfg = getResources().getConfiguration();
        try {
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            if (bgThread == null) {
                pd = new ProgressDialog(this);
                pd.setProgressStyle(
                        ProgressDialog.STYLE_SPINNER);
                pd.setMessage("please wait...");
                // Finishes the activity and clears the flag; the scan's posted runnable then sees
                // isFinishing and shows nothing.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (bgThread != null) {
                            finish();
                            bgThread = null;
                        }
                    }
                });
                // The button cancels the dialog, so it goes through the same cancel listener.
                pd.setButton(pd.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                // Only the button or back can cancel, not a stray touch.
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                bgThread = new Thread(this);
                bgThread.start();

            }
        } catch (Exception e) {
            // Any failure while starting the scan closes the activity.
            finish();
        }

        ScrollView sv = findViewById(R.id.fast_file_list_scroll);
        sv.setOnScrollChangeListener(onScrollChange);

    }

    // Loads the tag title of the next list entry while scrolling slowly
    View.OnScrollChangeListener onScrollChange = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            // Stops once every scanned entry has its title.
            if (ScanAudioFile.getSize() < titleIndex + 1) return;
            // Fast flings of more than 1000 pixels load nothing; each slower scroll event loads
            // one title.
            if (Math.abs(scrollY - oldScrollY) > 1000) return;

            setMusicTitle(v.getContext());
        }
    };

    /**
     * Next list entry whose title is still to be loaded.
     */
    int titleIndex = 0;

    /**
     * titleIndex must stay below the length of filePathList, which the size check in the scroll
     * listener depends on.
     */
    private void setMusicTitle(Context c) {
        // Works because each button's id equals its index in filePathList.
        String title = ScanAudioFile.getTagData(c, filePathList[titleIndex]);
        modifyListName(titleIndex, title);
        titleIndex++;

    }

    @Override
    public void run() {

        // A flag cleared before the thread runs means the scan was abandoned, so the activity
        // finishes instead.
        if (bgThread != null) {
            Log.i("file search", "start");
            list = findViewById(R.id.fast_file_list);

            ScanAudioFile.scanMediaData(this);

            Log.i("file search", "end");
        } else
        {
            Log.e("file search","start bgThread=NULL");
            finish();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is dismissed whether or not the scan completed.
                pd.dismiss();
                // Cancelled during the scan: the activity is finishing, so nothing is shown on it.
                if (isFinishing()) return;

                String[] s = ScanAudioFile.getTitleList().toArray(new String[0]);
                filePathList = ScanAudioFile.getPathList().toArray(new String[0]);

                for (int i = 0; i < s.length; i++) {
                    // Title and path lists are read in the same order, so index i pairs a title
                    // with its path. do_cache is false, so nothing is added to the cache here.
                    addList(false, i, filePathList[i], s[i]);
                }

                if (s.length == 0) {
                    // With no files the message's dismissal closes the activity.
                    showMessage(getString(R.string.no_file_alart_message));
                }

            }
        });
    }


    void showMessage(String m) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(m);
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        ad.create().show();
    }


    /**
     * Saves the cache under cacheName plus "Path" and "Name", then empties it.
     */
    void commit() {

        SharedPreferences s = getBaseContext().getSharedPreferences(getBaseContext().getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putString(flc.cacheName + "Path", flc.cacheDataPath);
        editor.putString(flc.cacheName + "Name", flc.cacheDataName);
        editor.commit();
        flc.clear();
    }

    /**
     * Accumulates paths and names, each followed by '*'. Adding ("a","x") then ("b","y") gives
     * "a*b*" and "x*y*" with count 2.
     */
    class FileListCache {
        public final char FILE_SPLIT_CHAR = '*';
        String cacheName = "cache";
        String cacheDataPath = "";
        String cacheDataName = "";
        int count = 0;

        void clear() {
            cacheDataPath = "";
            cacheDataName = "";
            count = 0;
        }

        void add(String path, String name) {
            cacheDataPath += path + FILE_SPLIT_CHAR;
            cacheDataName += name + FILE_SPLIT_CHAR;
            count++;
        }

        int getCount() {
            return count;
        }

    }

    /**
     * Removes both saved keys and resets the reload request.
     */
    public void clearCache() {

        SharedPreferences s = getBaseContext().getSharedPreferences(getBaseContext().getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.remove(flc.cacheName + "Path");
        editor.remove(flc.cacheName + "Name");
        editor.commit();

        reload_request = false;
        flc.clear();

    }

    /**
     * Changes the preference keys used by commit and clearCache.
     */
    void setCacheName(String name) {
        flc.cacheName = name;
    }


    void addList(boolean do_cache, int num, String path, String text) {
        addFileNameToList(num, text);

        if (do_cache) {
            flc.add(path, text);
        }
    }

    void addFileNameToList(int num, String text) {
        Button b = new Button(this);
        b.setBackgroundResource(R.drawable.list_state);
        b.setTextColor(Color.WHITE);
        b.setText(text);
        b.setPadding(100, 0, 100, 0);
        // The id doubles as the index into filePathList for clicks and modifyListName.
        b.setId(num);
        b.setOnClickListener(onItemClick);
        list.addView(b);
    }

    void modifyListName(int num, String text) {
        Button b = findViewById(num);
        b.setText(text);
    }

    /**
     * filePathList must already be longer than _num.
     */
    void addPathToList(int _num, String _path) {
        filePathList[_num] = _path;
    }

    void addPathNameToFileListCache(String _path, String _name) {
        flc.add(_path, _name);
    }


    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks up the tapped button's path by its view id.
            if (filePathList.length > 0) {
                FileListCallback.call(filePathList[v.getId()]);
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // A run() that starts after this finishes the activity instead of scanning, and a later
        // dialog cancel no longer calls finish.
        bgThread = null;
    }


}
