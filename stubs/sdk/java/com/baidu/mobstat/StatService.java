// Stand-in for Baidu Mobile Stats (not served): statistics calls that do nothing.
package com.baidu.mobstat;

import android.content.Context;

/**
 * All methods here do nothing, unlike Baidu Mobile Stats, which records and sends usage
 * statistics.
 */
public class StatService {

	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}

	public static void setAppKey(String key) {
	}

	public static void setAppChannel(Context ctx, String channel, boolean withManifest) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context ctx, int flags) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context ctx, SendStrategyEnum strategy, int intervalHours) {
	}

	public static void setDebugOn(boolean on) {
	}
}
