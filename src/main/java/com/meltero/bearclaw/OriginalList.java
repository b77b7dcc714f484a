/*
 * Builds and shows a cancelable untitled Dialog that lists choices as full-width buttons inside a
 * scroll view, under an optional icon and title. The String overload wraps each label into a
 * ListItem with icon 0 and hands off to the main open. Each button carries its index as its id,
 * and all of them share one wrapper that calls the caller's listener and then dismisses the
 * dialog, so a single tap both reports the choice and closes the list. ListItem is also the item
 * type taken by the check-list and edit-text dialogs.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class OriginalList {
	final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * A label plus a drawable resource id, where 0 means no icon. The Integer is unboxed in the
	 * constructor, so it must not be null. toString gives only the label.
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

	public void open(Context context, int title, int icon, String[] items,
			final View.OnClickListener listener) {
		ListItem[] its = new ListItem[items.length];

		for (int i = 0; i < items.length; i++) {
			its[i] = new ListItem(items[i], 0);
		}
		open(context, title, icon, its, listener);
	}

	/**
	 * A title of 0 leaves out the title text, and an icon of 0 leaves out the icon; listener is
	 * called on every item tap.
	 */
	public void open(Context context, int title, int icon, ListItem[] items,
			final View.OnClickListener listener) {
		LinearLayout.LayoutParams list_params;

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		// create root layout
		LinearLayout root = new LinearLayout(context);
		// matchparent in both width and height

		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,
				MATCH_PARENT));
		root.setBackgroundColor(Color.BLACK);

		// create main view
		LinearLayout main_view = new LinearLayout(context);
		main_view.setOrientation(LinearLayout.VERTICAL);
		// matchparent in both width and height

		main_view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,
				MATCH_PARENT));
		main_view.setBackgroundResource(R.drawable.dialog_bg);

		// create title layout
		LinearLayout title_view = new LinearLayout(context);
		title_view.setOrientation(LinearLayout.HORIZONTAL);
		// matchparent in width, wrapcontents in height
		title_view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,
				WRAP_CONTENT));
		title_view.setPadding(0, 0, 0, 20);

		// create icon
		ImageView icon_view = new ImageView(context);
		if (icon != 0) {
			icon_view.setImageResource(icon);
			icon_view.setLayoutParams(new LinearLayout.LayoutParams(0,
					MATCH_PARENT, 1));// 1f is for weight
			icon_view.setPadding(5, 0, 0, 0);
		}

		// create title
		TextView title_text = new TextView(context);
		// With title 0 the TextView is created but left unset and never attached.
		if (title != 0) {
			title_text.setText(title);
			title_text.setLayoutParams(new LinearLayout.LayoutParams(0,
					MATCH_PARENT, 8));
			title_text.setTextColor(Color.BLACK);
			title_text.setTextSize(20);
			title_text.setGravity(Gravity.LEFT);
			title_text.setGravity(Gravity.CENTER_VERTICAL);
			title_text.setPadding(20, 0, 0, 0);
		}

		// create list layout
		LinearLayout list_cover_view = new LinearLayout(context);
		list_cover_view.setOrientation(LinearLayout.HORIZONTAL);
		list_cover_view.setLayoutParams(new LinearLayout.LayoutParams(
				MATCH_PARENT, WRAP_CONTENT));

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

		// One button per item, with no cap on the count, unlike the bottom button rows of the
		// other dialogs.
		Button[] button = new Button[items.length];// button as 1 item in list

		final Dialog dialog_dialog = dialog;
		// Calls the handler first, where v.getId() gives the tapped index, and then dismisses;
		// dialog_dialog refers to the same Dialog as dialog.
		OnClickListener dialog_btn_listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog_dialog.dismiss();
				return;
			}
		};
		list_params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

		for (int i = 0; i < items.length; i++) {
			button[i] = new Button(context);

			button[i].setBackgroundResource(R.drawable.list_state);
			button[i].setTextColor(Color.WHITE);

			button[i].setText(items[i].text);
			button[i].setPadding(100, 0, 100, 0);
			// The id equals the index; this is the value the handler reads to learn which item was
			// chosen.
			button[i].setId(i);
			button[i].setOnClickListener(dialog_btn_listener);

			if (items[i].icon != 0) {
				Drawable img = context.getResources().getDrawable(items[i].icon);
				// Keeps the drawable's intrinsic size but shifts it 50 px left of its normal
				// compound-drawable position.
				img.setBounds(-50, 0,
						img.getIntrinsicWidth() - 50,
						img.getIntrinsicHeight());
				button[i].setCompoundDrawables(img, null, null, null);
			}
			list.addView(button[i], i, list_params);
		}

		// make view structure
		if (icon != 0)
			title_view.addView(icon_view);
		if (title != 0)
			title_view.addView(title_text);
		scrollView.addView(list);
		list_cover_view.addView(scrollView);
		// The title row sits above the list and there is no button row, so the dialog closes only
		// when an item is tapped or the dialog is cancelled.
		main_view.addView(title_view);
		main_view.addView(list_cover_view);
		root.addView(main_view);

		dialog.setContentView(root);

		dialog.show();


	}
}
