/*
 * Registers a chat account on the EaseMob server from a background thread and reports the outcome
 * through a Handler. The handler is created along with each instance, so it is bound to the
 * constructing thread's looper, and that thread must have one. Each result arrives as a Bundle
 * holding "isfinish" and, on failure, the error "code". Success calls Finish, and three known
 * failure codes show a toast.
 */
package com.talnelin.ytb.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

public class HXutil {
	private static final int LOGIN_FAIL = 101;
	private Context context;

	public HXutil(Context context) {
		this.context = context;

	}

	public void Register(final String username, final String pwd) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(username,
							pwd);

					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putBoolean("isfinish", true);
					message.setData(b);
					handler.sendMessage(message);

				} catch (EaseMobException e) {
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putBoolean("isfinish", false);
					int code = e.getErrorCode();
					b.putInt("code", code);
					message.setData(b);
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Runs on the thread that built this object, which is what lets it show toasts after the
	 * worker thread finishes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			boolean state = msg.getData().getBoolean("isfinish");
			if (state) {
				Finish();
			} else {
				int code = msg.getData().getInt("code");
				switch (code) {
				// 网络异常
				case -1001:
					Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT)
							.show();
					break;
				case -1015:
					Toast.makeText(context, "用户已存在！", Toast.LENGTH_SHORT).show();
					break;
				case -1021:
					Toast.makeText(context, "注册失败，无权限！", Toast.LENGTH_SHORT)
							.show();
					break;

				// Any other error code is dropped without feedback.
				default:

					break;
				}
			}

		}
	};

	/**
	 * Empty here; a subclass can override it to act after a successful registration.
	 */
	public void Finish() {

	}

}
