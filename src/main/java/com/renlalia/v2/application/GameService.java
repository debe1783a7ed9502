/*
 * Runs a bound Android service that keeps a background thread running while the service lives, and
 * can promote itself to the foreground with a notification. onCreate sets the running flag before
 * it starts the thread, so the first pass of the loop already does its work. Each pass clears a
 * queue in MConsCalculate and forwards a push command through Orderbroadcast, then sleeps ten
 * seconds. onDestroy clears the flag, interrupts the thread and drops the foreground notification.
 * Bound clients get the service object through LocalBinder.
 */
package com.renlalia.v2.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.uc.R;
import com.renlalia.v2.LodingActivity;
import com.renlalia.v2.Utils;
import com.renlalia.widget.MManager;

public class GameService extends Service {

	private NotificationManager mNM;
	private final IBinder mBinder = new LocalBinder();
	private ThreadKeepAlive threadKeepAlive;
	private boolean running = false;

	@Override
	public void onLowMemory() {
		Utils.getToastShort(MGameApplication.Instance(), "Low Memory").show();
		super.onLowMemory();
		if (MGameApplication.Instance() == null) {
			throw new RuntimeException("Application is null:Low Memory");
		}
	}

	public class LocalBinder extends Binder {
		public GameService getService() {
			return GameService.this;
		}
	}

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Utils.debug("gameService start");
		running=true;
		threadKeepAlive = new ThreadKeepAlive();
		threadKeepAlive.start();
		new MManager(this);
		
		// MConsCalculate.propertiesMap must already hold a "pay_code" entry that parses as an
		// integer, or parseInt throws and onCreate fails; a value of 26 skips the foreground
		// notification.
		if(Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"))!=26)
		show();
		Utils.debug("gameService end");
	}

	public void setRunning(boolean value) {
	}

	public class ThreadKeepAlive extends Thread {

		@Override
		public void run() {
			try {
				// The loop condition comes from MConstant.CLOSE_THREAD, while running only gates
				// the work, so a false flag leaves the thread sleeping and polling.
				while (MConstant.CLOSE_THREAD) {

					if (running) {
						MConsCalculate.cleanQueue(0);
						// keep-alive push, every 10 seconds
						Orderbroadcast
								.forwardCommandPush(353, null);
					}
					// Interrupting the thread during this sleep throws InterruptedException, which
					// is caught outside the loop and ends the thread.
					Thread.sleep(10 * 1000);
				}
			} catch (Exception e) {
			}
		}
	}

	public void show1() {
		Intent notificationIntent = new Intent(this, this.getClass());
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
		// instead of keeping its own.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(R.drawable.icon,
				getResources().getString(R.string.app_name),
				System.currentTimeMillis());
		Utils.setLatestEventInfo(notification, getApplicationContext(),
				getString(R.string.app_name), "", contentIntent);
		startForeground(10, notification);
	}

	/**
	 * Both this method and show1 post under id 10, so a later call replaces the same foreground
	 * notification; tapping it launches LodingActivity as a launcher intent.
	 */
	public void show() {

		Utils.debug("gameService onStart");
		Notification notification = new Notification(R.drawable.icon,
				getResources().getString(R.string.app_name),
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(getApplicationContext(), LodingActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		Utils.setLatestEventInfo(notification, getApplicationContext(),getString(R.string.app_name), "", pendingIntent);
		startForeground(10, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

 
	@Override
	public void onDestroy() {

		Utils.debug("gameService onDestroy");
		// The keep-alive thread stops once the service is gone.
		running = false;
		// The interrupt wakes the thread from its ten-second sleep, so it ends right away rather
		// than after the rest of the sleep.
		threadKeepAlive.interrupt();

		stopForeground(true);
		super.onDestroy();
	}
}
