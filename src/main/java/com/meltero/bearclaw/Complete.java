/*
 * Activity that shows the complete layout on a black background; its buy handler starts billing
 * through BillingSysUser and then closes the screen.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class Complete extends Activity {
	LinearLayout ll;
	boolean      complete;
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.complete );
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Repainted on every resume; setBackgroundColor does nothing when the layout has no
		// info_main_ll view.
		setBackgroundColor( Color.BLACK );
	}

	
	public void onBuy( View view ) {
		BillingSysUser.startBilling(this);
		// Finishing right after billing starts keeps this screen from remaining open behind it.
		this.finish();
	}


	void setBackgroundColor( int color ) {
		ll = (LinearLayout)this.findViewById( R.id.info_main_ll );
		
		if( ll!=null ) ll.setBackgroundColor(color);
	}
	
}
