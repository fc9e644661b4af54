package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;

import com.talnelin.ytb.R;

public class SignInDialog extends Dialog {
	private static SignInDialog dialog;

	public SignInDialog(Context context) {
		super(context);
	}

	public SignInDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Built on the first call and reused while the same context asks. Another context gets a new
	 * dialog, so it never shows on the window of a screen that has gone.
	 */
	public static SignInDialog creatDialog(Context context) {
		if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
			dialog = new SignInDialog(context, R.style.AppDialog);
			dialog.setContentView(R.layout.sign_dialog);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}

}
