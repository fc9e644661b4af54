/*
 * Posts a Runnable to run on a view's next animation frame.
 */
package com.talnelin.ytb.chat.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
