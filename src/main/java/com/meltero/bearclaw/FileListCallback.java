/*
 * Static relay: FileList calls call on an item tap and complete with the list count, and both
 * forward to the single registered Callback or do nothing when none is set.
 */
package com.meltero.bearclaw;

public class FileListCallback {

    public interface Callback{
        void selectedFile(String _path);
        void completeList(int _count); //リストを生成して、そのアイテム数を返す
    };

    private static FileListCallback.Callback callback;

    public static void setCallback(FileListCallback.Callback _callback){
        callback=_callback;
    }

    public static void call(String _path){
        if(callback!=null) callback.selectedFile(_path);
    }

    public static void complete(int _count){ if(callback!=null) callback.completeList(_count); }
}
