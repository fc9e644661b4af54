package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;

import com.talnelin.ytb.R;

public class PublishDialog extends Dialog {
	private static PublishDialog dialog;

	public PublishDialog(Context context) {
		super(context);
	}

	public PublishDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Built on the first call and reused while the same context asks. Another context gets a new
	 * dialog, so it never shows on the window of a screen that has gone.
	 */
	public static PublishDialog creatDialog(Context context) {
		if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
			dialog = new PublishDialog(context, R.style.AppDialog);
			dialog.setContentView(R.layout.publish_dialog);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}

}
