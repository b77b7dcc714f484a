/*
 * Builds and shows a cancelable untitled Dialog with a title row, a scrollable column of check
 * boxes and an optional row of up to four buttons, and keeps the check boxes so their state can be
 * read afterwards. The String overload wraps each label into an OriginalList.ListItem with no icon
 * and hands off to the main open. The main open stacks the title, list and button rows in a
 * vertical LinearLayout and splits their height by weight. It attaches the item listener to each
 * box and wraps the button listener so the dialog closes after it runs. isChecked reads the boxes
 * made by the latest open, so it only works after open has been called.
 */
package com.meltero.bearclaw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

public class OriginalCheckList {
	final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Check boxes from the most recent open, in the same order as the items array; each open
	 * replaces the array, and isChecked reads from it.
	 */
	CheckBox[] item;

	/**
	 * Pairs a label with a resource id; toString returns just the label.
	 */
	public static class ListItem {
		final public String text;
		final public int icon;

		public ListItem(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Convenience overload: each label gets icon 0, which the main open treats as no icon;
	 * isCheckeds must still hold at least items.length entries.
	 */
	public void open(Context context, int title, int icon, String[] items,
			int[] buttons, boolean[] isCheckeds,
			final View.OnClickListener listener,
			final View.OnClickListener btn_listener) {
		OriginalList.ListItem[] its = new OriginalList.ListItem[items.length];

		for (int i = 0; i < items.length; i++) {
			its[i] = new OriginalList.ListItem(items[i], 0);
		}
		open(context, title, icon, its, buttons, isCheckeds, listener,
				btn_listener);
	}

	/**
	 * Rows share main_view's height by weight: the title gets 1, the list gets the weight worked
	 * out below, and the buttons get 1 when present. buttons may be null to leave out the button
	 * row, and listener may be null to leave the boxes without click handling.
	 */
	public void open(Context context, int title, int icon, OriginalList.ListItem[] items,
			int[] buttons, boolean[] isCheckeds,
			final View.OnClickListener listener,
			final View.OnClickListener btn_listener) {
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams list_params;

		// Example: with 5 items the list gets weight 5, so next to a title and a button row of 1
		// each it takes 5/7 of the height; 12 items are capped at 18, giving 18/20.
		int total_weight1 = 18;
		int total_weight2 = items.length * 1;

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		// create root layout
		LinearLayout root = new LinearLayout(context);
		// matchparent in both width and height
		params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(params);
		root.setBackgroundColor(Color.BLACK);

		// create main view
		LinearLayout main_view = new LinearLayout(context);
		main_view.setOrientation(LinearLayout.VERTICAL);
		// matchparent in both width and height
		params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		main_view.setLayoutParams(params);
		main_view.setBackgroundResource(R.drawable.dialog_bg);

		// create title layout
		LinearLayout title_view = new LinearLayout(context);
		title_view.setOrientation(LinearLayout.HORIZONTAL);
		// matchparent in width, weight 1 in height
		title_view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,
				0, 1));
		title_view.setPadding(0, 0, 0, 20);

		// create icon
		ImageView icon_view = new ImageView(context);
		// With icon 0 the ImageView is still created but never attached, so the title text has the
		// row to itself.
		if (icon != 0) {
			icon_view.setImageResource(icon);
			icon_view.setLayoutParams(new LinearLayout.LayoutParams(0,
					MATCH_PARENT, 1));// 1f is for weight
			icon_view.setPadding(5, 0, 0, 0);
		}

		// create title

		TextView title_text = new TextView(context);
		title_text.setText(title);
		title_text.setLayoutParams(new LinearLayout.LayoutParams(0,
				MATCH_PARENT, 8));
		title_text.setTextColor(Color.BLACK);
		title_text.setTextSize(18);
		title_text.setGravity(Gravity.LEFT);
		title_text.setGravity(Gravity.CENTER_VERTICAL);
		title_text.setPadding(10, 0, 0, 0);

		// create list layout
		LinearLayout list_cover_view = new LinearLayout(context);
		list_cover_view.setOrientation(LinearLayout.HORIZONTAL);
		// long lists get a fixed weight, short ones one unit per item
		list_cover_view.setLayoutParams(new LinearLayout.LayoutParams(
				MATCH_PARENT, 0, items.length > 9 ? total_weight1 : total_weight2));

		// create scroll view
		ScrollView scrollView = new ScrollView(context);
		ViewGroup.MarginLayoutParams marg_params = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		marg_params.setMargins(0, 0, 0, 0);
		scrollView.setLayoutParams(marg_params);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		// create contents list view
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		marg_params = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		marg_params.setMargins(0, 0, 0, 0);
		list.setLayoutParams(marg_params);

		// create buttons column
		LinearLayout button_cover_view = new LinearLayout(context);
		button_cover_view.setOrientation(LinearLayout.HORIZONTAL);
		// matchparent in width, weight 1 in height
		button_cover_view.setLayoutParams(new LinearLayout.LayoutParams(
				MATCH_PARENT, 0, 1));
		button_cover_view.setPadding(0, 10, 0, 0);

		item = new CheckBox[items.length];
		list_params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		for (int i = 0; i < items.length; i++) {
			item[i] = new CheckBox(context);

			item[i].setBackgroundResource(R.drawable.list_state);
			item[i].setTextColor(Color.WHITE);
			// The starting state comes from isCheckeds[i]; an array shorter than items throws
			// ArrayIndexOutOfBoundsException here.
			item[i].setChecked(isCheckeds[i]);
			item[i].setText(items[i].text);
			item[i].setPadding(100, 0, 100, 0);
			// The id is the item's index, so one shared listener can tell which box was clicked
			// through v.getId().
			item[i].setId(i);
			if (listener != null) {

				item[i].setOnClickListener(listener);
			}

			if (items[i].icon != 0) {
				Drawable img = context.getResources().getDrawable(items[i].icon);
				// Keeps the drawable's intrinsic size but moves it 50 px left of where a compound
				// drawable would normally sit.
				img.setBounds(-50, 0,
						img.getIntrinsicWidth() - 50,
						img.getIntrinsicHeight());
				item[i].setCompoundDrawables(img, null, null, null);
			}

			list.addView(item[i], i, list_params);
		}

		// add buttons
		if (buttons != null) {
			Button[] button = new Button[buttons.length];

			// Calls the caller's handler first, while the dialog and its boxes are still showing,
			// so it can call isChecked; then it dismisses the dialog. The wrapper is only attached
			// when btn_listener is non-null.
			OnClickListener dialog_btn_listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_listener.onClick(v);
					dialog.dismiss();
				}
			};

			params = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0f);
			for (int i = 0; i < buttons.length; i++) {
				// Only indices 0 to 3 are built, so at most four buttons appear and any further
				// labels are ignored.
				if (i > 3) {
					break;
				}
				button[i] = new Button(context);

				button[i].setBackgroundResource(R.drawable.button2_state);
				// As with the check boxes, the button id is its index, so the handler can branch
				// on getId().
				button[i].setId(i);
				button[i].setTextColor(Color.WHITE);
				button[i].setText(buttons[i]);
				button[i].setPadding(0, 0, 0, 0);
				if (btn_listener != null) {
					button[i].setOnClickListener(dialog_btn_listener);
				}
				button[i].setTextSize(14);
				// A 20 px Space goes in before every button except the first, so gaps appear only
				// between neighbouring buttons.
				if (i != 0) {
					button_cover_view.addView(new Space(context),
							new LinearLayout.LayoutParams(20, MATCH_PARENT));
				}
				button_cover_view.addView(button[i], params);
			}
		}

		// make view structure
		if (icon != 0)
			title_view.addView(icon_view);
		title_view.addView(title_text);
		scrollView.addView(list);
		list_cover_view.addView(scrollView);
		// The order of addView calls sets the vertical order: title, then list, then the button
		// row when buttons is non-null.
		main_view.addView(title_view);
		main_view.addView(list_cover_view);
		if (buttons != null) {
			main_view.addView(button_cover_view);
		}
		root.addView(main_view);

		dialog.setContentView(root);

		dialog.show();


	}

	/**
	 * Returns the live state of box i from the latest open; i must be in 0 to items.length-1, and
	 * before any open item is still null.
	 */
	public boolean isChecked(int i) {
		return item[i].isChecked();
	}
}
