/*
 * Settings screen for the time-signal chime of the first notify entry. It shows the chosen sound
 * and the 30-minute ring flag on two buttons and opens an OriginalList picker for each. A pick is
 * written into DataBase.notify and saved as a TIME_SIGNAL setting. Label arrays are built in
 * onCreate, and onResume refreshes the buttons from stored data and either loads a banner ad or
 * hides it for paid users.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CuckooClockSetting extends Activity {
	AdView adView;
	
	String[] sound_items;
	String[] on_off_items;
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.cuckoo_edit );
		
		// Index order must match the cuckoo_sound values, because the stored value is used
		// directly as an index into this array.
		sound_items     = new String[3];
		sound_items[0]  = getString( R.string.wall_clock_sound );
		sound_items[1]  = getString( R.string.cuckoo_clock_sound );
		sound_items[2]  = getString( R.string.cuckoo_wall_clock_sound );
		
		// Index 0 is off and index 1 is on, which matches how openRing30min turns the picked id
		// into a boolean.
		on_off_items    = new String[2];
		on_off_items[0] = getString( R.string.off );
		on_off_items[1] = getString( R.string.on  );
	}
	
	void startAd() {
		adView = this.findViewById( R.id.ad );
	    AdRequest request = new AdRequest.Builder().build();
		adView.loadAd( request );
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		boolean is_paid = BillingSysUser.isPaid();
		
		if( adView!=null ) adView.resume();
		
		// Unpaid users get a fresh ad request on every resume; for paid users the ad view is
		// hidden instead, and adView stays null.
		if( !is_paid ) startAd();
		else {
			AdView ad = this.findViewById( R.id.ad );
			ad.setVisibility(View.GONE);
		}
		
		// Labels are read from data[0] on each resume, so values saved elsewhere show up here.
		setClockSoundButtonText( DataBase.notify.param.data[0].cuckoo_sound );
		setRing30minButtonText( DataBase.notify.param.data[0].is_ring_30min );
	}


	@Override
	public void onDestroy() {
		if(adView!=null) adView.destroy();
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if( adView!=null ) adView.pause();
	}
	

	public void onButton(View v) {
		switch(v.getId()){
			default:
				break;
			case R.id.edit_cuckoo_sound_btn:
				openCuckooSound();
				break;
			case R.id.edit_ring_30min_btn:
				openRing30min();
				break;
		}
	}
	
	
	void setClockSoundButtonText( int index ) {
		Button bu_sound = this.findViewById( R.id.edit_cuckoo_sound_btn );
		bu_sound.setText( sound_items[index] );
	}
	
	void openCuckooSound() {
		OriginalList list = new OriginalList();
		
		View.OnClickListener cl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's id is taken as the picked item index; it is stored as the
				// sound and also indexes sound_items for the label.
				int sound = v.getId();
				
				DataBase.notify.param.data[0].cuckoo_sound = sound;
				
				setClockSoundButtonText( sound );
				
				DataBase.notify.param.saveCuckooSetting( NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL );
			}
		};
		
		list.open( this, 0, 0, sound_items, cl );
	}


	void setRing30minButtonText( boolean enable ) {
		Button bu_ring30min = this.findViewById( R.id.edit_ring_30min_btn );
		bu_ring30min.setText( on_off_items[enable? 1:0] );
	}
	
	void openRing30min() {
		OriginalList list = new OriginalList();
		
		View.OnClickListener cl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int     value   = v.getId();
				// Picking id 1 (on) yields true; any other id yields false.
				boolean enable  = 1==value? true:false;
				
				DataBase.notify.param.data[0].is_ring_30min = enable; 
				
				setRing30minButtonText( enable );
				
				DataBase.notify.param.saveCuckooSetting( NotifySetting.NOTIFY_SOUND_TYPE.TIME_SIGNAL  );
			}
		};
		
		list.open( this, 0, 0, on_off_items, cl );
	}

}
