package com.am.js;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shows the notification that NotificationHelper set an alarm for, then drops it from the stored
 * list. A tap on it opens the app.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int alarmId = intent.getIntExtra("alarmId", 0);
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("text"))
				.setTicker(intent.getStringExtra("tickerText"))
				.setContentIntent(PendingIntent.getActivity(context, alarmId, open, 0))
				.setAutoCancel(true);
		int vibrationTime = intent.getIntExtra("vibrationTime", 0);
		if (vibrationTime > 0) {
			builder.setVibrate(new long[] {0, vibrationTime});
		}
		String soundPath = intent.getStringExtra("soundPath");
		if (soundPath != null && !soundPath.isEmpty()) {
			builder.setSound(soundPath.contains(":") ? Uri.parse(soundPath) : Uri.fromFile(new File(soundPath)));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(alarmId, builder.build());
		new NotificationHelper(context).processAlarmCome(alarmId);
	}
}
