/*
 * A started service that holds one screen-off receiver. onCreate registers it and onDestroy
 * unregisters it, so the receiver is live exactly as long as the service. While live, each
 * screen-off broadcast launches the lock activity.
 */
package com.brabetec.love.password.screen.lock.free.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brabetec.love.password.screen.lock.free.MainActivity;

/**
 * While running, brings the lock screen up in a new task whenever the screen turns off.
 */
public class LockScreenServices extends Service {

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lock = new Intent(context, MainActivity.class);
			// The receiver is called with a context that is not an Activity, and Android only lets
			// such a context start an activity in a new task.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lock);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it is only started and stopped.
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}
}
