/*
 * Base for the chat helper: the most recently constructed helper becomes the single instance that
 * getInstance returns. It owns the app context, a list of pushed screens and a notifier. The
 * notifier posts a system notification for an incoming message only when none of those screens has
 * window focus, and tapping it opens the chat with the sender. appContext is null until a subclass
 * sets it, so onNewMsg needs that done first.
 */
package com.talnelin.ytb.chat.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnelin.ytb.chat.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天SDK助手基类：全局唯一实例（由子类构造时登记）和新消息通知
 */
public abstract class HXSDKHelper {
	/**
	 * Null until a helper is built; each later construction replaces it.
	 */
	private static HXSDKHelper me;
	protected Context appContext;
	/** Activities pushed by the screens, the newest first */
	protected List<Activity> activityList = new ArrayList<Activity>();
	/**
	 * An inner class, so it reads this helper's activityList and appContext directly.
	 */
	private HXNotifier notifier = new HXNotifier();

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * Shows a notification for a new message unless one of the pushed screens is in front; a tap
	 * opens the chat with the sender.
	 */
	public class HXNotifier {
		public void onNewMsg(EMMessage message) {
			// Any pushed screen with focus suppresses the notification, because the user is
			// already in the app.
			for (Activity activity : activityList) {
				if (activity.hasWindowFocus()) {
					return;
				}
			}
			String from = message.getFrom();
			Intent intent = new Intent(appContext, ChatActivity.class);
			intent.putExtra("userId", from);
			// The title is the nickname cached in the "nick" preferences, falling back to the uid.
			// The content text assumes a text message body.
			Notification notification = new Notification.Builder(appContext)
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(appContext.getSharedPreferences("nick", Context.MODE_PRIVATE).getString(from, from))
					.setContentText(((TextMessageBody) message.getBody()).getMessage())
					.setContentIntent(PendingIntent.getActivity(appContext, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true).build();
			((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(from.hashCode(), notification);
		}
	}
}
