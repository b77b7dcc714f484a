package com.meltero.bearclaw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Builds and shows a dialog with a title row, a TimePicker and Cancel/OK buttons, all built in
 * code like OriginalRadioList.
 */
public class OriginalTimePicker
{
	/**
	 * Holds the picker of the most recent open call, so the listener can read the chosen time.
	 */
	TimePicker picker;

	final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Button ids are their indexes here: 0 is Cancel and 1 is OK.
	 */
	static final int [] BUTTONS = { R.string.cancel, R.string.STR_OK };

	public OriginalTimePicker(){
		;
	}

	/**
	 * Valid only after open, which sets picker; each later open replaces it, so this reads the
	 * newest dialog.
	 */
	public int getHour(){
		return picker.getHour();
	}

	public int getMinute(){
		return picker.getMinute();
	}

	/**
	 * hour must be 0-23 and minute 0-59. btn_listener runs before the dialog closes, so
	 * getHour and getMinute still read the picker.
	 */
	public void open( final Context con,
									final int title_id,
									final int icon_id,		// 0 for no icon
									final int hour,
									final int minute,
									final boolean is24Hour,
									final View.OnClickListener btn_listener ){
		final Dialog dialog = new Dialog(con);
		// The no-title feature must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back or a touch outside closes the dialog without calling btn_listener, so neither
		// button's action runs.
		dialog.setCancelable(true);

		LinearLayout root_linear = new LinearLayout(con);
		root_linear.setOrientation( LinearLayout.VERTICAL );
		root_linear.setLayoutParams( new LayoutParams(MATCH_PARENT, MATCH_PARENT) );
		root_linear.setBackgroundColor( Color.BLACK );

		LinearLayout list_linear = new LinearLayout(con);
		list_linear.setOrientation( LinearLayout.VERTICAL );
		list_linear.setLayoutParams( new LayoutParams(MATCH_PARENT, MATCH_PARENT) );
		list_linear.setBackgroundResource( R.drawable.dialog_bg );

		// head_icon_and_title
		LinearLayout top_linear = new LinearLayout(con);
		top_linear.setLayoutParams( new LayoutParams(MATCH_PARENT, WRAP_CONTENT) );
		top_linear.setOrientation( LinearLayout.HORIZONTAL );
		top_linear.setPadding( 0, 0, 0, 20 );
		// With icon_id 0 the title is the row's only child and takes its whole width.
		if( icon_id != 0 ){
			ImageView icon_image = new ImageView(con);
			icon_image.setImageResource( icon_id );
			// With an icon the row is split by weight 1:8, so the title gets eight ninths.
			icon_image.setLayoutParams( new LayoutParams( 0, MATCH_PARENT, 1.0f ) );
			icon_image.setPadding( 5, 0, 0, 0 );
			top_linear.addView( icon_image );
		}
		TextView title_view = new TextView(con);
		title_view.setText( title_id );
		title_view.setLayoutParams( new LayoutParams( 0, MATCH_PARENT, 8.0f ) );
		title_view.setTextColor( Color.BLACK );
		title_view.setTextSize( 20.0f );
		title_view.setGravity( Gravity.CENTER_VERTICAL );
		title_view.setPadding( 20, 0, 0, 0 );
		top_linear.addView( title_view );

		// time picker
		picker = new TimePicker(con);
		picker.setIs24HourView( is24Hour );
		picker.setHour( hour );
		picker.setMinute( minute );
		picker.setLayoutParams( new LayoutParams( MATCH_PARENT, WRAP_CONTENT ) );

		// cancel & ok buttons
		LinearLayout btn_linear_layout = new LinearLayout( con );
		btn_linear_layout.setOrientation( LinearLayout.HORIZONTAL );
		btn_linear_layout.setLayoutParams( new LayoutParams( MATCH_PARENT, WRAP_CONTENT ) );
		btn_linear_layout.setPadding( 0, 20, 0, 0 );
		// One LayoutParams with weight 1 serves both buttons, so each takes half the row.
		LayoutParams btnParams = new LayoutParams( 0, MATCH_PARENT, 1.0f );

		// Every button runs the caller's listener first and then closes the dialog.
		final View.OnClickListener o = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( btn_listener != null ){
					btn_listener.onClick(v);
				}
				dialog.dismiss();
			}
		};
		for( int i=0; i<BUTTONS.length; i++ ){
			Button btn = new Button( con );
			// In btn_listener, v.getId() is this index into BUTTONS, so 0 means Cancel and 1 means
			// OK.
			btn.setId( i );
			btn.setText( BUTTONS[i] );
			btn.setPadding( 0, 0, 0, 0 );
			btn.setOnClickListener( o );
			btn.setTextSize( 14.0f );
			btn.setBackgroundResource( R.drawable.button2_state );
			btn.setTextColor( Color.WHITE );
			// Adding at index i keeps Cancel on the left and OK on the right.
			btn_linear_layout.addView( btn, i, btnParams );
		}

		list_linear.addView( top_linear );
		list_linear.addView( picker );
		list_linear.addView( btn_linear_layout );
		root_linear.addView( list_linear );
		dialog.setContentView( root_linear );

		dialog.show();
	}
}
