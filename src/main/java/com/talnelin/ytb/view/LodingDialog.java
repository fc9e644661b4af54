/*
 * A centered loading dialog that cannot be cancelled. The background animation of its image starts
 * once the window has focus, and setTipMsg changes the caption.
 */
package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.ytb.R;

public class LodingDialog extends Dialog {

	public LodingDialog(Context context) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.dialog_loding);

		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(false);
	}

	/**
	 * Started here rather than in the constructor, because an AnimationDrawable runs only once its
	 * view is attached to a window. This runs on every focus change, gained or lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.img);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	public void setTipMsg(String msg) {
		TextView tip = (TextView) findViewById(R.id.tipTextView);
		tip.setText(msg);
	}

}
