/*
 * Starts SignInActivity when onFinish gets START_SIGNIN; any other mode starts an Intent with no
 * class set.
 */
package com.talnelin.ytb.user;

import android.content.Context;
import android.content.Intent;

public class OnLoginRegisterLinster {
	public static final int START_SIGNIN = 2;

	public void onFinish(Context context, int mode) {
		Intent intent = new Intent();
		switch (mode) {
		case START_SIGNIN:
			intent.setClass(context, SignInActivity.class);
			break;
		default:
			break;
		}
		context.startActivity(intent);
	}
}
