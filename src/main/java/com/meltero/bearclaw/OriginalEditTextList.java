/*
 * Builds and shows a cancelable untitled Dialog with a title row, a scrollable column of labelled
 * text fields and a row of up to four fixed-width buttons. It keeps the fields so their text can
 * be read afterwards. The String overload turns each initial text into an OriginalList.ListItem
 * with icon 0 and hands off to the main open. For each entry, the main open stacks a label
 * TextView, which carries the item's icon if it has one, above an EditText filled with the item's
 * text and set to input_type. Each button runs btn_listener and then dismisses the dialog;
 * getString reads the fields from the latest open, so handlers can collect the values before the
 * dialog closes.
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

public class OriginalEditTextList {
	final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Text fields from the most recent open, in items order; getString reads from this array by
	 * position.
	 */
	EditText[] item;
	SIZE_PARAM[] size_param = new SIZE_PARAM[] { new SIZE_PARAM(1, 2, 2),
			new SIZE_PARAM(2, 6, 3),
			new SIZE_PARAM(2, 9, 3),
	};

	class SIZE_PARAM {
		SIZE_PARAM(int head, int list, int bottom) {
			this.head = head;
			this.list = list;
			this.bottom = bottom;
		}

		int head;
		int list;
		int bottom;
	}

	/**
	 * items supply the starting text of each field; labels supply the caption above each field and
	 * need at least as many entries as items.
	 */
	public void open(Context context, int title, int icon, String[] items,
			String[] labels, int input_type, int[] buttons,
			final View.OnClickListener btn_listener) {
		OriginalList.ListItem[] its = new OriginalList.ListItem[items.length];

		for (int i = 0; i < items.length; i++) {
			its[i] = new OriginalList.ListItem(items[i], 0);
		}
		open(context, title, icon, its, labels, input_type, buttons,
				btn_listener);
	}

	/**
	 * Unlike the check list, every row wraps its content instead of splitting the height by
	 * weight. buttons has its length read with no null check, so a button array must be passed.
	 */
	public void open(Context context, int title, int icon, OriginalList.ListItem[] items,
			String[] labels, int input_type, int[] buttons,
			final View.OnClickListener btn_listener) {
		LinearLayout layout;
		LinearLayout list_cover_view;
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
		title_text.setText(title);
		title_text.setLayoutParams(new LinearLayout.LayoutParams(0,
				MATCH_PARENT, 8));
		title_text.setTextColor(Color.BLACK);
		title_text.setTextSize(18);
		title_text.setGravity(Gravity.LEFT);
		title_text.setGravity(Gravity.CENTER_VERTICAL);
		title_text.setPadding(10, 0, 0, 0);

		// create list layout
		list_cover_view = new LinearLayout(context);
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

		// create buttons column
		LinearLayout button_cover_view = new LinearLayout(context);
		button_cover_view.setOrientation(LinearLayout.HORIZONTAL);
		// wrapcontents in both width and height
		button_cover_view.setLayoutParams(new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT));
		button_cover_view.setPadding(0, 20, 0, 0);

		item = new EditText[items.length];
		list_params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		list_params.setMargins(0, 0, 0, 0);
		for (int i = 0; i < items.length; i++) {
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,
					WRAP_CONTENT));
			layout.setPadding(0, 0, 0, 0);
			item[i] = new EditText(context);

			item[i].setBackgroundResource(R.drawable.edittext_state);
			item[i].setTextColor(Color.BLACK);
			// Each field starts out holding the item's text, so items also act as default values.
			item[i].setText(items[i].text);
			item[i].setPadding(0, 0, 0, 0);
			item[i].setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,
					WRAP_CONTENT));
			// The id equals the index, which is the same position getString uses.
			item[i].setId(i);
			item[i].setTextSize(24);
			// The same input_type is applied to every field.
			item[i].setInputType(input_type);
			item[i].setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);

			TextView head = new TextView(context);
			// The item's icon goes on the label, drawn at its intrinsic size on the left, not on
			// the field itself.
			if (items[i].icon != 0) {
				Drawable img = context.getResources().getDrawable(
						items[i].icon);
				img.setBounds(0, 0, img.getIntrinsicWidth(),
						img.getIntrinsicHeight());
				head.setCompoundDrawables(img, null, null, null);
			}
			// labels[i] must exist for every item; a shorter labels array throws
			// ArrayIndexOutOfBoundsException here.
			head.setText(labels[i]);
			head.setPadding(0, 30, 0, 5);
			head.setTextColor(Color.BLACK);
			layout.addView(head);
			layout.addView(item[i]);
			// Each label-and-field pair sits in its own vertical LinearLayout, inserted into the
			// list at position i.
			list.addView(layout, i, list_params);
		}

		// add buttons
		Button[] button = new Button[buttons.length];

		// The caller's handler runs first, so it can call getString while the fields still exist;
		// then the dialog closes. Every button closes the dialog, whatever its id.
		OnClickListener dialog_btn_listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_listener.onClick(v);
				dialog.dismiss();
			}
		};

		for (int i = 0; i < buttons.length; i++) {
			// Only indices 0 to 3 are built, so at most four buttons appear.
			if (i > 3) {
				break;
			}
			button[i] = new Button(context);

			button[i].setBackgroundResource(R.drawable.button2_state);
			button[i].setTextColor(Color.WHITE);
			button[i].setId(i);
			button[i].setInputType(EditorInfo.TYPE_CLASS_TEXT);
			button[i].setText(buttons[i]);
			button[i].setPadding(0, 0, 0, 0);
			button[i].setOnClickListener(dialog_btn_listener);

			if (i != 0) {
				button_cover_view.addView(new Space(context),
						new LinearLayout.LayoutParams(20, WRAP_CONTENT));
			}
			// Buttons are a fixed 300 px wide, with a 20 px Space between neighbours, and the row
			// wraps its content instead of filling the width.
			button_cover_view.addView(button[i],
					new LinearLayout.LayoutParams(300, WRAP_CONTENT));
			// Once any button has been added, the row's top padding becomes 50, replacing the 20
			// set earlier; with an empty buttons array it stays at 20.
			button_cover_view.setPadding(0, 50, 0, 0);
		}

		// make view structure
		if (icon != 0)
			title_view.addView(icon_view);
		title_view.addView(title_text);
		scrollView.addView(list);
		list_cover_view.addView(scrollView);
		main_view.addView(title_view);
		main_view.addView(list_cover_view);
		// The button row is always attached, even when buttons is empty.
		main_view.addView(button_cover_view);

		root.addView(main_view);

		dialog.setContentView(root);

		dialog.show();


	}

	/**
	 * Returns the current text of field i from the latest open; i must be in 0 to items.length-1,
	 * and this only works after open has been called.
	 */
	public String getString(int i) {
		return item[i].getText().toString();
	}
}
