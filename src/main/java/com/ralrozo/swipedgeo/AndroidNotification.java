/*
 * Background work task that posts a game reminder notification, but only while the game activity
 * is not visible. showNotification sets up the channel, the tap intent and the text, then posts
 * under one fixed ID.
 */
package com.ralrozo.swipedgeo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Random;

public class AndroidNotification extends Worker {
	public AndroidNotification(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}
	public void showNotification(){
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"SG-General");
		builder.setTicker("Swiped Geo");
		builder.setColor(Color.WHITE);
		Intent notificationIntent = new Intent(getApplicationContext(), IGT_GameActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent=null;
		// FLAG_IMMUTABLE exists only from API 23, so older releases get a mutable intent with the
		// same update behaviour.
		if(Build.VERSION.SDK_INT>=23){
			contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}else{
			contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Channels exist from Android O; creating one with an existing ID on later runs is
		// allowed, so it is built on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel("SG-General", "General", importance);
			notificationChannel.setDescription("Game Notification");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(false);
			notificationChannel.shouldShowLights();
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
		// A work request tagged life_notification gets the lives message. Any other gets one of
		// three texts chosen uniformly, since nextInt(3) returns 0, 1 or 2.
		if(getTags().contains("life_notification")){
			builder.setContentTitle("Swiped Geo : Lives refilled");
			builder.setContentText("Got all lives back, Play now!");
		}else{
			int rand = new Random().nextInt(3);
			switch(rand){
				case 0:
					builder.setContentTitle("Tom waiting for you!");
					builder.setContentText("Tackle alien fruit puzzles..");
					break;
				case 1:
					builder.setContentTitle("New levels are waiting");
					builder.setContentText("Tackle alien fruit puzzles..");
					break;
				case 2:
					builder.setContentTitle("Help Tom to reach home");
					builder.setContentText("New fruit swipe puzzles awaiting you..");
					break;
			}
		}
		builder.setContentIntent(contentIntent)
				.setLights(Color.WHITE, 1000, 2000).setAutoCancel(true);
		// Priority applies before Android O; from O on, the channel's importance decides.
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		builder.setSmallIcon(R.drawable.notify_boy2);
		Notification n = builder.build();
		// The fixed ID 0 makes each new notification replace the previous one.
		mNotificationManager.notify(0, n);
	}
	@Override
	public ListenableWorker.Result doWork(){
		// The work reports success whether or not a notification was shown, so it is not retried.
		if(!IGT_GameActivity.activityVisible){
			showNotification();
		}
		return ListenableWorker.Result.success();
	}
}
