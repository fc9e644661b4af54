package com.talnelin.ytb.util;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Background service: feeds the minute tick to YtbReceviver, which uploads the location every
 * 60th tick. TIME_TICK can only be received by a receiver registered at run time.
 */
public class YtbService extends Service {
	private YtbReceviver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new YtbReceviver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
