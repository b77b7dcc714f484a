/*
 * Runs as a foreground service that waits for a power cable to be connected and then starts
 * MainActivity. onCreate creates a silent notification channel, goes to the foreground with a
 * notification that opens MainActivity when tapped, and registers the receiver. onDestroy
 * unregisters the receiver and calls Alarm.startChargingCheck.
 */
package com.meltero.bearclaw;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class ChargingChecker extends Service {

	static final String TAG = "ChargingChecker";

	/**
	 * Binding is not supported; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
        Log.d(TAG, "onCreate");
        String channelId;
        NotificationManager mManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        channelId = getString(R.string.app_name) ;
        PendingIntent contentIntent = PendingIntent.getActivity(
 			this, 0,
 			new Intent(this, MainActivity.class),
 			PendingIntent.FLAG_IMMUTABLE
 		);
 		NotificationChannel mChannel = new NotificationChannel(
 			channelId,	channelId,	NotificationManager.IMPORTANCE_DEFAULT
 		);
		mChannel.setDescription(channelId);
		// A null sound keeps this channel's notifications silent.
		mChannel.setSound(null, null);
 		mManager.createNotificationChannel(mChannel);
 		startForeground(	1,
 			new Notification.Builder(this, channelId)
 				.setContentTitle(getString(R.string.app_name))
 				.setContentText(getString(R.string.notify_launch_by_charging))
 				.setSmallIcon(R.mipmap.concent)
 				.setPriority(Notification.PRIORITY_DEFAULT)
 				.setContentIntent(contentIntent)
 				.build()
 		);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( Intent.ACTION_POWER_CONNECTED );
		registerReceiver(mBroadcastReceiver, intentFilter);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
    	// START_STICKY asks the system to recreate the service after it is killed.
    	return START_STICKY;
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		new Alarm().startChargingCheck(getBaseContext());
        Log.d(TAG, "onDestroy");
    }

	/**
	 * Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
	 */
	void StartMyself(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		Log.d("BR", "Charging Start!!");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    	public void onReceive(Context context, Intent intent) {
			// The action check only logs; any exception in it is ignored, and StartMyself runs
			// afterwards for every broadcast received.
			try {
				if( intent.getAction().equals( Intent.ACTION_POWER_CONNECTED ) ) {
					Log.d(TAG, "USB DETECTED");	
				}
			} catch (Exception e) {
			}
			StartMyself(context);
		}
	};
}
