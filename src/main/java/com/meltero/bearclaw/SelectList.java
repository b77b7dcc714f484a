/*
 * Shows the strings in items as a list, locks the orientation to the one in use at creation, and
 * passes a tapped row's id to SelectListCallback.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SelectList  extends Activity {
	
	private final String C_NAME = "FL";
	
	private String[] items = new String[0];
	/**
	 * in_index only gives the count. items gets in_items' length, but only the first
	 * in_index.length entries are copied, so any later ones stay null and in_index must not be
	 * longer than in_items.
	 */
	public void setListItem(int[] in_index, String[] in_items){

		items = new String[in_items.length];
		for (int i=0 ; i < in_index.length ; i++) {
			items[i] = in_items[i];
		}
	}


	/** アダプタ */
	private ArrayAdapter<String> adapter;

	private ListView listView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		
		Configuration config = getResources().getConfiguration();
		try { 

			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			
		} catch (Exception e) {
			// Any failure in the orientation request falls back to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		/* リストに項目を設定 */
		setToList();

	}
	
	/**
	 * items are set by setListItem before this runs; without it the list is empty.
	 */
	void setToList() {
						

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		
		for (int i =0 ; i< items.length ; i++) {
			
			adapter.add(items[i]);
		}

		listView = findViewById(R.id.FILE_LIST_ID);
		listView.setAdapter(adapter);
		
		/* Listener登録 */	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if( items.length> 0 ){
					
					// ArrayAdapter uses the position as the id, so this is the row index into
					// items.
					SelectListCallback.call( ((int)id) );	//クリックしたリストIDを返す
				}
				
			}	
			
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
