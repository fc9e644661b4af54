package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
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
	 * Built once on the first call and reused. The first caller's context is kept and later
	 * contexts are ignored.
	 */
	public static SignInDialog creatDialog(Context context) {
		if (dialog == null) {
			dialog = new SignInDialog(context, R.style.AppDialog);
			dialog.setContentView(R.layout.sign_dialog);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}

}
