/*
 * Static helpers for an animated button press, alert dialogs, opening a URL, posting or cancelling
 * a notification, and a label for the default language. The int overloads resolve string resources
 * through the Context and then delegate to the String overloads. clearNotificationIcon is
 * setNotificationIcon with enable false, so both act on the same serial.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.ScaleAnimation;

import java.util.Locale;

public class Utility extends Activity {

	/**
	 * Scales the view from 90% to full size over 250 ms around its centre, and setFillBefore
	 * applies the 0.9 scale before the animation starts. The pivot uses integer halving, so a
	 * 101-pixel width pivots at 50.
	 */
	public static void animateButton(View button) {
		ScaleAnimation anim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				button.getWidth() / 2, button.getHeight() / 2);
		anim.setDuration(250);
		anim.setFillBefore(true);
		button.startAnimation(anim);
	}

	static void showMessage(Context context, int title, int message) {
		showMessage(context, context.getString(title), context.getString(message));
	}

	/**
	 * The dialog is not cancelable, so only the OK button, which has no listener, dismisses it.
	 */
	static void showMessage(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	static void openConfirm(Context context, AlertDialog.Builder builder, int title, int message) {
		openConfirm(builder, context.getString(title), context.getString(message));
	}

	/**
	 * Buttons and items come from whatever the caller already set on the builder; this method adds
	 * the title and message and shows the dialog.
	 */
	static void openConfirm(AlertDialog.Builder builder, String title, String message) {
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();
	}

	static void openRadio(Context context, AlertDialog.Builder builder, int title, int number, int selected) {
		openRadio(builder, context.getString(title));
	}

	static void openRadio(AlertDialog.Builder builder, String title) {
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.show();
	}

	static void openList(Context context, AlertDialog.Builder builder, int title) {
		openList(builder, context.getString(title));
	}

	static void openList(AlertDialog.Builder builder, String title) {
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * ACTION_VIEW lets the system choose an app for the URI; startActivity throws if no app
	 * handles it.
	 */
	static void openWeb(Context context, String URL) {
		//this is Web Open
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		context.startActivity(intent);
	}

	public static void clearNotificationIcon(final Context context, int serial) {
		setNotificationIcon(context, serial, false, 0, false, null, null, null, null);
	}
	/**
	 * With enable false, only the serial is cancelled and the other arguments are ignored.
	 * Otherwise, null or zero fields are skipped on the first builder, and classTo, when given,
	 * becomes the activity that a tap opens.
	 */
	public static void setNotificationIcon(Context context, int serial, boolean onGoing, int resId, boolean enable, String title, String text, String subText, Class<?> classTo) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(!enable){
			manager.cancel(serial);
		}
		else{
			Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
			builder.setOngoing(onGoing);
			if(resId!=0)
				builder.setSmallIcon(resId);
			if(title!=null)
				builder.setContentTitle(title);
			if(text!=null)
				builder.setContentText(text);
			if(subText!=null)
				builder.setSubText(subText);

			PendingIntent pendingIntent = null;
			if(classTo!=null){
				Intent intent = new Intent(context, classTo);
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				builder.setContentIntent(pendingIntent);
			}

			manager.notify(serial, builder.build());

			// The notification is posted again under the same serial on a channel named after the
			// app, replacing the first one, so clearing that serial removes it. It takes
			// the same tap target, none for a null classTo.
			String channelId = context.getString(R.string.app_name);

			// Creating a channel with an existing id updates that channel rather than adding a
			// second one.
			NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(channelId);
			manager.createNotificationChannel(channel);

			// Unlike the first builder, this one calls every setter, even for null values and a
			// zero resId.
			Notification notification = new Notification.Builder(context, channelId)
					.setContentTitle(title)
					.setContentText(text)
					.setSmallIcon(resId)
					.setOngoing(onGoing)
					.setSubText(subText)
					.setContentIntent(pendingIntent)
					.build();

			// 通知
			manager.notify(serial, notification);
		}
	}


	/**
	 * Returns 日本語 for "ja", 英語 for "en", and a different label for zh with CN or with TW/HK; any
	 * other combination returns the default "ja".
	 */
	public static String getLocaleId ()
	{
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String menuText = "ja";
		if (language.equals("ja")) {
			menuText = "日本語";
		}
		else if (language.equals("en")) {
			menuText = "英語";
		}
		else if (language.equals("zh") && country.equals("CN")) {
			menuText = "簡体字";
		}
		else if (language.equals("zh") && (country.equals("TW") || country.equals("HK"))) {
			menuText = "繁体字";
		}
		return menuText;
	}
}
