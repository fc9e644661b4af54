/*
 * Creates a centered dialog with the app's dialog theme showing the update progress layout;
 * createDialog keeps the latest instance in a static field and returns it, while the plain
 * constructors give a dialog with no content.
 */
package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.talnelin.ytb.R;

public class UpdateProgressDialog extends Dialog {

	private static UpdateProgressDialog progressDialog = null;

	public UpdateProgressDialog(Context context) {
		super(context);
	}

	public UpdateProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static UpdateProgressDialog createDialog(Context context) {

		progressDialog = new UpdateProgressDialog(context, R.style.AppDialog);
		progressDialog.setContentView(R.layout.dialog_update_progress);
		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return progressDialog;
	}

}
