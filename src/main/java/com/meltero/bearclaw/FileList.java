/*
 * Builds a list of files that match the suffixes in exts and hands the chosen path to
 * FileListCallback. The list comes either from a SharedPreferences cache or from a recursive scan
 * of an SD card mount and of primary external storage. onCreate shows a spinner and starts this
 * Runnable on a worker thread. run fills adapterFileName and filePathList at matching indexes
 * through addList, then posts to the UI thread to attach the adapter. A fresh scan collects
 * entries in the FileListCache object, and commit writes them under keys built from cacheName; the
 * static reload_request flag makes the next run drop that cache first.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/*-----------------
仕様
変数cacheNameと同じPathとNameのキャッシュがあれば、それを読み込んでコールバックメソッドを呼ぶ

requestReloadが呼ばれたらキャッシュデータをクリアする
-------------------*/
public class FileList extends Activity implements Runnable {

    /**
     * The default single empty suffix matches every file, because any name ends with an empty
     * string; setSearchExt replaces it, and only takes effect if called before the scan reads it.
     */
    private String[] exts = {""};
    private final String C_NAME="FL";
    private List<File> targetFiles;

    /**
     * Holds paths in the same order as the adapter's names, so a tapped row's index selects its
     * path; it is sized from file_count before it is filled.
     */
    private String[] filePathList;
    private ProgressDialog pd;
    private Handler handler;
    /**
     * Worker thread; onStop and the dialog's cancel set it to null, and run checks it on entry.
     */
    private Thread th;
    private ListView listView;
    private ArrayAdapter<String> adapterFileName;

    /**
     * Number of entries found; both loaders reset it, and item taps are ignored while it is zero.
     */
    private int file_count = 0;

    /**
     * Static, so requestReload works without an instance; the next run that sees it clears the
     * stored cache, and clearCache resets it.
     */
    private static boolean reload_request=false;
    FileListCache flc;

    public FileList(){
        // Handler() binds to the looper of the thread constructing the activity, which lets run
        // post UI work back from the worker thread.
        handler = new Handler();
    }

    public void setSearchExt(String[] _newExts )
    {
        exts=_newExts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_list);

        flc=new FileListCache();

        // Locks orientation to the one in effect at creation: landscape allows either landscape
        // side through the sensor, and anything else, including a failure, becomes portrait.
        Configuration config=getResources().getConfiguration();
        try {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch(Exception e){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            if (th == null) {

                pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage("please wait...");
                // Cancelling by back or by the Cancel button below finishes the activity and
                // clears th.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        if (th != null) {
                            finish();
                            th = null;
                        }
                    }
                });
                pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int q) {
                                d.cancel();
                            }
                        });

                pd.setCanceledOnTouchOutside(false);
                pd.show();

                // run executes on this thread, so the scan and the preference reads stay off the
                // UI thread.
                th = new Thread(this);
                th.start();
            }
        }catch(Exception e){
            finish();
        }
    }

    @Override
    public void run() {

        if (th != null) {
            Log.i("file search", "start");
            // The adapter is filled on the worker thread and only attached to the ListView in the
            // posted block below.
            adapterFileName = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

            if(reload_request){
                clearCache();
            }
            // Zero means nothing is cached, so a full scan follows; a scan that found nothing
            // stores empty strings, which also read as zero, so the next run scans again.
            if(loadCacheToList()==0){
                //リスト読込処理が必要
                loadFilesToList();
            }
            Log.i("file search", "end");

        } else {
            Log.e("file search", "start bgThread=NULL");
            finish();
        }

        // Runs on the handler's thread: it dismisses the spinner and attaches the filled adapter.
        handler.post(new Runnable() {
            public void run() {
                pd.dismiss();

                listView = findViewById(R.id.FILE_LIST_ID);
                listView.setAdapter(adapterFileName);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (file_count > 0) {
                            // For an ArrayAdapter the row id equals its position, and addList puts
                            // name and path at the same index, so this is the tapped file's path.
                            FileListCallback.call(filePathList[(int) id]);
                        }
                    }
                });
            }
        });
    }


    //フォルダからファイルを読み込んで、リストに追加
    void loadFilesToList() {

        targetFiles = new ArrayList<>();

        file_count = 0;
        String s_dir = "", path = "";

        int i = 0;
        try {
            // If getMount_sd throws, or both calls return null (new File(null) throws), the catch
            // below only logs, and primary storage is still scanned afterwards.
            s_dir = getMount_sd(5);
            if (s_dir != null) {
                File file = new File(s_dir);
                searchFiles(file);
            } else {
                s_dir = getMount_sd(6);
                File file = new File(s_dir);
                searchFiles(file);
            }

        } catch (Exception e) {
            Log.e("getMount_sd", "exception PATH=" + s_dir);
        }

        try {
            path = Environment.getExternalStorageDirectory().getPath();
            if (path != null) {
                File file = new File(path);
                searchFiles(file);
            }

        } catch (Exception e) {
            Log.e("getExternalStorage", "exception PATH=" + path);
        }
        // Sized from the count kept by searchFiles, which matches targetFiles; addList with true
        // also appends each entry to flc for commit.
        filePathList = new String[file_count];
        for (File file : targetFiles) {
            addList(true, i, file.getPath(), file.getName());
            i++;
        }

        // i ends equal to the number of files added, so listeners get the same count as
        // file_count.
        FileListCallback.complete(i);

        commit();
    }

    //キャッシュからファイル情報を読み込んで、リストに追加
    int loadCacheToList() {

        SharedPreferences preferences = getBaseContext().getSharedPreferences(
                getBaseContext().getPackageName(), MODE_PRIVATE);

        String pathTmp = preferences.getString(flc.cacheName + "Path", "");
        String nameTmp = preferences.getString(flc.cacheName + "Name", "");

        file_count = 0;

        if (!"".equals(pathTmp)) {
            // split takes a regex, and '*' is a quantifier, hence the backslash; trailing empty
            // strings are dropped, so "a*b*" yields two entries.
            String[] pathList = pathTmp.split("\\" + flc.FILE_SPLIT_CHAR);

            String[] nameList = nameTmp.split("\\" + flc.FILE_SPLIT_CHAR);
            file_count = pathList.length;

            filePathList = new String[file_count];

            for (int i = 0; i < file_count; i++) {
                addList(false, i, pathList[i], nameList[i]);
            }
            FileListCallback.complete(file_count);
            // A nonzero return tells run that the cache was used and no scan is needed.
            return file_count;
        }
        return 0;
    }

    //キャッシュの内容を保存
    void commit() {
        SharedPreferences preferences = getBaseContext().getSharedPreferences(
                getBaseContext().getPackageName(), MODE_PRIVATE);

        SharedPreferences.Editor database = preferences.edit();

        // Stores the accumulated '*'-terminated strings under cacheName plus "Path" and "Name",
        // the same keys loadCacheToList reads and clearCache removes.
        database.putString(flc.cacheName + "Path", flc.cacheDataPath);

        database.putString(flc.cacheName + "Name", flc.cacheDataName);

        // Synchronous write; it runs on the worker thread, since this method is only reached from
        // loadFilesToList inside run.
        database.commit();

        // Empties the accumulator so a later scan does not append to old entries.
        flc.clear();
    }

    public static void requestReload(){
        reload_request=true;
    }

    public void clearCache(){
        SharedPreferences preferences = getBaseContext().getSharedPreferences(
                getBaseContext().getPackageName(), MODE_PRIVATE);

        SharedPreferences.Editor database = preferences.edit();


        database.remove(flc.cacheName+ "Path");
        database.remove(flc.cacheName+ "Name");
        database.commit();

        reload_request=false; //クリア処理が動作したので、フラグをFalseにする

        flc.clear();
    }

    void setCacheName(String cacheName){
        // flc is assigned in onCreate, so this only has effect after that call.
        flc.cacheName=cacheName;
    }

    //	リストに情報を登録
    void addList(boolean bCache, int i, String path, String name) {

        // The adapter row and the path array entry share index i; bCache is true only for fresh
        // scans, so cached entries are not appended to flc again.
        addFileNameToList(name);
        addPathToList(i, path); //配列に登録(内部用）
        if(bCache) flc.add(path,name);
    }

    //	リストに追加
    void addFileNameToList(String name){
        adapterFileName.add(name);
    }

    //	内部保持のパスリストに追加
    void addPathToList(int i, String path) {
        filePathList[i] = path;
    }

    //　クラスFileListCacheにキャッシュ
    void addPathNameToFileListCache(String path, String name) {

        flc.add(path, name);
    }

    /**
     * Accumulates one scan's cache strings: each add appends the path and the name, each followed
     * by '*'. For example, adding "a/x" then "b/y" gives "a/x*b/y*", and count tracks the entries.
     */
    class FileListCache{


        public final char FILE_SPLIT_CHAR='*';
        String cacheName="cache";
        String cacheDataPath="";
        String cacheDataName="";

        int count=0;

        FileListCache(){
        }

        void clear(){
            cacheDataPath="";
            cacheDataName="";
            count=0;
        }

        void add(String _path,String _name){
            cacheDataPath+=_path+ FILE_SPLIT_CHAR;
            cacheDataName+=_name+ FILE_SPLIT_CHAR;
            count++;
        }

        int getCount(){
            return count;
        }
    }

    //拡張子が一致するか判定
    private boolean isMatchExt(File f) {
        // Matches a suffix as given or fully uppercased, so ".mp3" accepts "a.mp3" and "A.MP3" but
        // not "a.Mp3".
        for (int i = 0; i < exts.length; i++) {
            if (f.getName().endsWith(exts[i]) || (f.getName().endsWith(exts[i].toUpperCase()))) {
                return true;
            }
        }
        return false;
    }

    //再帰でファイル検索
    private void searchFiles(File file) {

        // Any entry whose name starts with '.', file or directory, is skipped together with
        // everything under it.
        if(file.getName().charAt(0)=='.') return;//隠しフォルダの場合処理しない

        if (file.isDirectory()) {
            // Recurses depth-first into each child; listFiles gives null when a directory can't be
            // listed, which ends that branch.
            File[] list = file.listFiles();
            //隠しディレクトリの場合、nullが来る
            if(list==null) return;

            for (File f : list) {
                searchFiles(f);
            }
        } else {
            if (isMatchExt(file)) {
                targetFiles.add(file);
                // Kept in step with targetFiles so filePathList can be sized from it.
                file_count++;
            }
        }
    }

    //vold.fstabからマウント中のSDカードのパスを取る
    private String getMount_sd(int st) {

        List<String> dev_mounts = new ArrayList<String>();


        Scanner scanner = null;

        try {
            File vold_fstab = new File("/system/etc/vold.fstab");
            scanner = new Scanner(new FileInputStream(vold_fstab));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                    // Tabs become spaces and the line is split on single spaces, with field 2
                    // taken as the mount point: "dev_mount sdcard /mnt/sdcard auto" gives
                    // "/mnt/sdcard". Runs of spaces leave empty fields that shift this index.
                    String[] lineElements = line.replaceAll("\t", " ").split(" ");
                    String mountPoint = lineElements[2];
                    if(!dev_mounts.contains(mountPoint)){

                        // For st above 5, the mount point is replaced by the first entry listFiles
                        // returns for its top-level folder; for "/storage/sdcard1" that is the
                        // first child of "/storage". The duplicate check above uses the name
                        // before this replacement.
                        if (5<st){
                            //mountPointの最上位フォルダの下に見える最初のフォルダ名を取得する
                            File[] files = new File("/" + mountPoint.split("/")[1]).listFiles();
                            mountPoint = files[0].getPath();
                        }
                        dev_mounts.add(mountPoint);
                    }
                }
            }
            scanner.close();
            // Primary storage is dropped here because it is scanned separately through
            // getExternalStorageDirectory.
            dev_mounts.remove(Environment.getExternalStorageDirectory().getPath());
            // Drops entries not found in /proc/mounts; i-- keeps the loop from skipping the
            // element that shifts into the removed slot.
            for (int i = 0; i < dev_mounts.size(); i++) {
                if (!isMounted(dev_mounts.get(i))) {
                    dev_mounts.remove(i);
                    i--;
                }
            }
            // Returns the first remaining mount, or null when none is left.
            return dev_mounts.size() > 0 ? dev_mounts.get(0) : null;
        } catch (FileNotFoundException e) {
            // A missing vold.fstab surfaces as a RuntimeException, which loadFilesToList catches.
            throw new RuntimeException(e);
        } finally {
            if (scanner != null)
                scanner.close();
        }
    }

    public boolean isMounted(final String mountPoint) {
        Scanner scanner = null;
        try {
            File mounts = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(mounts));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // A plain substring test on each line: any line containing the string counts,
                // including one with a longer path that begins with it.
                if (line.contains(mountPoint))
                    return true;
            }
            return false;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (scanner != null)
                scanner.close();
        }
    }


    //停止時
    @Override
    public void onStop(){
        super.onStop();

        // A run that has not yet reached its entry check will then finish instead of scanning.
        th = null;

    }

}
