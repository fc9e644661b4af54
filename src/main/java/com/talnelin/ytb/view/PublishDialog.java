package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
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
	 * Built once and then reused. Later calls ignore their context, so the dialog stays tied to
	 * the first caller's context.
	 */
	public static PublishDialog creatDialog(Context context) {
		if (dialog == null) {
			dialog = new PublishDialog(context, R.style.AppDialog);
			dialog.setContentView(R.layout.publish_dialog);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}

}
