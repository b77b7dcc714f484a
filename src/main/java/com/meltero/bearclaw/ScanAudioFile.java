/*
 * Builds two matching static lists of the audio files the media store reports on external storage.
 * path_list gets each path in ascending path order, and title_list gets a display title at the
 * same index. scanMediaData clears and refills both on each call, so an index from an earlier scan
 * may now name another file. Titles come from getTagData for the first Tag_Data_MAX files and from
 * the bare file name for the rest.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class ScanAudioFile {
	static ArrayList<String> path_list;
	static ArrayList<String> title_list;

	/**
	 * Caps how many files have their tags read per scan; e.g. with 25 files, entries 0 to 19 get
	 * tag titles and 20 to 24 get file names.
	 */
	private static final int Tag_Data_MAX = 20;


	static {
		path_list = new ArrayList<String>();
		title_list = new ArrayList<String>();
	}

	static ArrayList<String> getPathList() {
		return path_list;
	}

	static ArrayList<String> getTitleList() {
		return title_list;
	}

	static int getSize() {
		return path_list.size();
	}


	public static void scanMediaData(Context context) {
        // 外部メディア
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // 取得するデータ一覧
        String[] columns = { FileColumns.MEDIA_TYPE, FileColumns.MIME_TYPE, FileColumns.DATA };
        // 検索条件
        String selection = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_AUDIO;
        // 順番
        String order = FileColumns.DATA + " ASC";
        // 検索実行
        Cursor c= context.getContentResolver().query(
               contentUri, // 外部メディア
               columns,    // 取得する列
               selection,  // 抽出レコードの条件
               null,       // 抽出レコードの条件
               order       // 並び順
               );
        // インデックスを取得
        int index = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);

        c.moveToFirst();

        // Both lists are cleared together so that title_list.get(i) keeps describing
        // path_list.get(i).
        path_list.clear();
        title_list.clear();
        int name_count = 0;	//Tagを取得するファイル数カウンタ

        while(!c.isAfterLast())
        {
        	//Path
            String str = c.getString(index);
            path_list.add(str);

            //曲名
            if (name_count < Tag_Data_MAX) {
            	title_list.add(getTagData(context ,str));	//Tag

            } else {
        		File file = new File(str);
            	title_list.add(file.getName());	//ファイルネーム
            }


            c.moveToNext();
            name_count ++;
        }

        c.close();
	}




    /**
     * Returns the tag's title, or the file name when the title is null or empty or when reading
     * the file or its tag throws any exception, so the result is never null.
     */
    public static String getTagData(Context context ,String path) {
    	File file= new File(path);
    	Tag tag;
    	AudioFile audio;
    	String tagValue;
		try {
			audio = AudioFileIO.read(file);
			tag = audio.getTag();

			tagValue = tag.getFirst(FieldKey.TITLE);
			if (tagValue == null || tagValue.compareTo("") == 0) tagValue = file.getName();	//タグがNULLの場合はファイルネーム
			System.out.println("SUCCESS : "+path);
		} catch (Exception e) {
			tagValue = file.getName();	//エラーの場合ファイルネーム
			System.out.println("ERROR : "+path);
		}
    	return tagValue;
    }

}
