package com.meltero.bearclaw;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

/**
 * Fills the org_show_msg layout with up to four buttons and hides every part whose id argument is
 * 0.
 */
public class OriginalTextMessage
{
	final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	/**
	 * The index in this array is the button number reported to the listener, so the order must
	 * follow the layout.
	 */
	private final int [] BTN_ARRAY = new int[]{
		R.id.org_btn0,
		R.id.org_btn1,
		R.id.org_btn2,
		R.id.org_btn3,
	};
	/**
	 * SPC_ARRAY[i-1] is the space between button i-1 and button i, so there is one fewer space
	 * than buttons.
	 */
	private final int [] SPC_ARRAY = new int[]{
		R.id.org_space01,
		R.id.org_space12,
		R.id.org_space23,
	};
	
	public OriginalTextMessage(){
		;
	}

	public void open(	final Context con,
						int title_id,	// R.string.??
											// 0 is No use
						final int icon_id,	// icon_id or 0
						int msg_id,		// R.string.??
											// 0 is No use
						final int [] btn_array,
											// { R.string.??, R.string.??, }
											// null or { } are No use
						boolean scroll_arrow,	// true or false
						View.OnClickListener	btn_listener ){
		// This overload always makes the dialog cancellable.
		open( con, title_id, icon_id, msg_id, btn_array, scroll_arrow, true, btn_listener );
	}

	public void open(	final Context con,
						int title_id,	// R.string.??
											// 0 is No use
						final int icon_id,	// icon_id or 0
						int msg_id,		// R.string.??
											// 0 is No use
						final int [] btn_array,
											// { R.string.??, R.string.??, }
											// null or { } are No use
						boolean scroll_arrow,	// true or false
						boolean cancel_able,	// true or false
						View.OnClickListener	btn_listener ){
		// set up dialog
		final Dialog dialog = new Dialog(con);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView( R.layout.org_show_msg );
		dialog.setCancelable( cancel_able );

		// icon
		final ImageView iView = dialog.findViewById(R.id.org_icon);
		if( icon_id == 0 ){
			iView.setVisibility( View.GONE );
		} else {
			iView.setImageResource( icon_id );
		}

		// title
		final TextView titleText = dialog.findViewById(R.id.org_title);
		if( title_id == 0 ){
			titleText.setVisibility( View.GONE );
		} else {
			titleText.setText( con.getString(title_id) );
		}
		
		// message
		final TextView msgText = dialog.findViewById(R.id.org_msg);
		if( msg_id == 0 ){
			msgText.setVisibility( View.GONE );
		} else {
			msgText.setText( con.getString(msg_id) );
		}
		
		// free_btn check and button text install
		final int btn_number = btn_array == null ? 0 : btn_array.length;
		Button[] org_btn = new Button[BTN_ARRAY.length];
		for( int i=0; i<org_btn.length; i++ ){
			org_btn[i] = dialog.findViewById( BTN_ARRAY[i] );
			if( i < btn_number ){
				org_btn[i].setText( con.getString(btn_array[i]) );
			} else {
				org_btn[i].setVisibility( View.GONE );
				// When the first button is hidden there is no space on its left, so index 0 is
				// skipped to avoid SPC_ARRAY[-1].
				if( btn_number != 0 || i != 0 ){
					Space sp = dialog.findViewById( SPC_ARRAY[i-1] );
					sp.setVisibility( View.GONE );
				}
			}
		}
		// With no buttons the whole row goes, which also removes the spaces that were not hidden
		// one by one.
		if( btn_number == 0 ){
			LinearLayout button_row = dialog.findViewById( R.id.org_buttons );
			button_row.setVisibility( View.GONE );
		}

		// arrow
		if( !scroll_arrow ){
			LinearLayout arrow_row = dialog.findViewById( R.id.org_scroll_arrow );
			arrow_row.setVisibility( View.GONE );
		}

		// ok_listener : replaces the view id with the button index
		final View.OnClickListener o = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for( int i=0; i<BTN_ARRAY.length; i++ ){
					if( v.getId() == BTN_ARRAY[i] ){
						// The id is overwritten on the view itself, so after one click that button
						// no longer matches its layout id.
						v.setId( i );
						break;
					}
				}
				// btn_listener is used with no null check, so any buttons need a listener.
				btn_listener.onClick(v);
				dialog.dismiss();
			}
		};
		
		// ok_cc_btn setup
		for( int i=0; i<btn_number; i++ ){
			// Only visible buttons get the listener, so a null listener is fine when there are no
			// buttons.
			org_btn[i].setOnClickListener( o );
		}
		
		dialog.show();
	}
}

// end of file
