/*
 * Shows a single-choice list in a Dialog built entirely in code. The dialog has a header row with
 * an optional icon and the title, a scrollable RadioGroup of entries, and a row of up to four
 * buttons. The string overload wraps each text and delegates to the item overload. That overload
 * creates every view first and attaches them inner to outer just before show(). Radio buttons and
 * action buttons take their list index as view id, so listeners tell them apart with getId().
 */
package com.meltero.bearclaw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class OriginalRadioList
{
	/**
	 * RadioButtons of the most recently opened list, indexed like item_list; each open call
	 * replaces the array.
	 */
	RadioButton [] item;
	
	final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	public OriginalRadioList(){
		;
	}

	public void open( final Context con,
										final int title_id,
										final int icon_id,		// 0 for no icon
										final String []str_array,
										final int []btn_array,
										final int radio_check,
										final View.OnClickListener item_listener,
										final View.OnClickListener btn_listener ){
		// Each text becomes an OriginalList.ListItem with icon 0, which the item overload treats
		// as having no drawable.
		OriginalList.ListItem [] items = new OriginalList.ListItem[str_array.length];
		for( int i=0; i<str_array.length; i++ ){
			items[i] = new OriginalList.ListItem( str_array[i], 0 );
		}
		open( con, title_id, icon_id, items, btn_array, radio_check, item_listener, btn_listener );
	}
	
	public void open( final Context con,
									final int title_id,
									final int icon_id,		// 0 for no icon
									final OriginalList.ListItem []item_list,
									final int []btn_array,
									final int radio_check,
									final View.OnClickListener item_listener,
									final View.OnClickListener btn_listener ){
		// set up dialog
		final Dialog dialog = new Dialog(con);
		// The title feature has to be removed before content is set; the dialog draws its own
		// title row instead.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		// root_linear_layout
		LinearLayout root_linear = new LinearLayout(con);
		root_linear.setOrientation( LinearLayout.VERTICAL );
		root_linear.setLayoutParams(
				new LayoutParams(MATCH_PARENT, MATCH_PARENT) );
		root_linear.setBackgroundColor( Color.BLACK );
			
		// list_linear_layout
		LinearLayout list_linear = new LinearLayout(con);
		list_linear.setOrientation( LinearLayout.VERTICAL );
		list_linear.setLayoutParams(
				new LayoutParams(MATCH_PARENT, MATCH_PARENT) );
		list_linear.setBackgroundResource(
				R.drawable.dialog_bg );

			// head_icon_and_title : same or under layer list_linear...
			LinearLayout top_linear = new LinearLayout(con);
			top_linear.setLayoutParams(
							new LayoutParams(MATCH_PARENT, WRAP_CONTENT) );
			top_linear.setOrientation( LinearLayout.HORIZONTAL );
			top_linear.setPadding( 0, 0, 0, 20 );
					// icon
					final ImageView icon_image = new ImageView(con);
					// With icon_id 0 the ImageView is left unconfigured and is never attached
					// further down, so the title alone fills the header row.
					if( icon_id != 0 ){
						icon_image.setImageResource( icon_id );
						icon_image.setLayoutParams(
														new LayoutParams(
																0, MATCH_PARENT, 1.0f ) );
						icon_image.setPadding( 5, 0, 0, 0 );
					}
					// title
					TextView title_view = new TextView(con);
					title_view.setText( title_id );
					// Zero width with weight 8, next to the icon's weight 1, gives the title eight
					// ninths of the row when an icon is shown.
					title_view.setLayoutParams(
							new LayoutParams( 0, MATCH_PARENT, 8.0f ) );
					title_view.setTextColor( Color.BLACK );
					title_view.setTextSize( 20.0f );
					title_view.setGravity( Gravity.LEFT );
					title_view.setGravity( Gravity.CENTER_VERTICAL );
					title_view.setPadding( 20, 0, 0, 0 );

			// list_scroll_view
			LinearLayout scroll_linear = new LinearLayout(con);
			scroll_linear.setOrientation( LinearLayout.HORIZONTAL );
			scroll_linear.setLayoutParams(
												new LinearLayout.LayoutParams(
																		MATCH_PARENT, WRAP_CONTENT ) );
					final ScrollView scroll_view = new ScrollView( con );
					ViewGroup.MarginLayoutParams vlp =
						new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(
							MATCH_PARENT, WRAP_CONTENT ));
					vlp.setMargins( 0, 0, 0, 0 );
					scroll_view.setLayoutParams(vlp);
					scroll_view.setBackgroundColor( Color.TRANSPARENT );

					// inner_list_linear_layout (not attached to the dialog)
					LinearLayout inner_list_linear = new LinearLayout(con);
							inner_list_linear.setOrientation( LinearLayout.VERTICAL );
							vlp = new ViewGroup.MarginLayoutParams(
								new LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT) );
							vlp.setMargins( 0, 0, 0, 0 );
							inner_list_linear.setLayoutParams(vlp);

							// btn_linear_layout
							LinearLayout btn_linear_layout = new LinearLayout( con );
							btn_linear_layout.setOrientation( LinearLayout.HORIZONTAL );
							btn_linear_layout.setLayoutParams(
												new LinearLayout.LayoutParams(
																		MATCH_PARENT, WRAP_CONTENT ) );
							btn_linear_layout.setPadding( 0, 20, 0, 0 );

					RadioGroup radioGroup = new RadioGroup(con);
					// Each RadioButton's id is its position, so radio_check is a list index and
					// item_listener reads the chosen index with getId(); the third entry has id 2.
					item = new RadioButton[item_list.length];
					LinearLayout.LayoutParams radioParams = 
						new LinearLayout.LayoutParams( MATCH_PARENT,	WRAP_CONTENT );
					for( int i=0; i<item_list.length; i++ ){
						//データの追加
						item[i] = new RadioButton(con);
						item[i].setBackgroundResource( R.drawable.list_state );
						item[i].setTextColor( Color.WHITE );
						item[i].setText( item_list[i].text );
						item[i].setPadding( 100, 0, 100, 0 );
						item[i].setId( i );
						if( item_listener != null ){
							item[i].setOnClickListener( item_listener );
						}						
						if( item_list[i].icon != 0 ){
							Drawable drawable = con.getResources().getDrawable( item_list[i].icon );
							// setCompoundDrawables draws only within explicit bounds, here moved
							// 50 pixels left; a 48-pixel icon gets left -50 and right -2.
							drawable.setBounds( -50, 0,
								drawable.getIntrinsicWidth()-50, drawable.getIntrinsicHeight() );
							item[i].setCompoundDrawables( drawable, null, null, null );
						}
						radioGroup.addView( item[i], i, radioParams );
					}
					// Checks the button whose id equals radio_check, that is the entry at that
					// index; -1 leaves nothing checked.
					radioGroup.check(radio_check);

					// ok & cancel buttons
					LinearLayout.LayoutParams btnParams = 
						new LinearLayout.LayoutParams( 0, MATCH_PARENT, 1.0f );
                    
                    // One listener serves every action button: it forwards the click to
                    // btn_listener when one is given, then dismisses, so callers never close the
                    // dialog themselves.
                    final View.OnClickListener o = new View.OnClickListener() {
    					@Override
	    				public void onClick(View v)	{
		    				if( btn_listener != null ){
			    				btn_listener.onClick(v);
				    		}
					    	dialog.dismiss();
						}
				    };
					// The i<=3 bound caps the row at four buttons, indices 0 to 3, and ignores
					// further entries; width 0 with weight 1 splits the row evenly.
					for( int i=0; i<btn_array.length && i<=3; i++ ){
						final Button ok_btn = new Button( con );
						ok_btn.setId( i );
						ok_btn.setText( btn_array[i] );
						ok_btn.setPadding( 0, 0, 0, 0 );
						ok_btn.setOnClickListener( o );
						ok_btn.setTextSize( 14.0f );
						ok_btn.setBackgroundResource( R.drawable.button2_state );
						ok_btn.setTextColor( Color.WHITE );
						btn_linear_layout.addView( ok_btn, i, btnParams );
					}

			// list_linear_layout : setup to root_linear_layout
			if( icon_id != 0 ){
				top_linear.addView( icon_image );
			}
			top_linear.addView( title_view );
				
			scroll_view.addView(radioGroup);
			scroll_linear.addView(scroll_view);
			list_linear.addView( top_linear );
			list_linear.addView( scroll_linear );

			list_linear.addView( btn_linear_layout );

			root_linear.addView( list_linear );

			// set contentView
			dialog.setContentView( root_linear );

		dialog.show();
	}

    public static class ListItem {
		public final String text;
		public final int icon;
		
		/**
		 * icon is unboxed from Integer, so a null argument throws here; 0 means no icon.
		 */
		public ListItem( String text, Integer icon ){
			this.text = text;
			this.icon = icon;
		}
		
		@Override
		public String toString(){
			return text;
		}
	}

}
