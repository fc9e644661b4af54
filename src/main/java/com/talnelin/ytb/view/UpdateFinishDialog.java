/*
 * Builds a centered dialog from the dialog_updata layout in the AppDialog style. Each createDialog
 * call makes a new one and stores it in the static field before returning it.
 */
package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.talnelin.ytb.R;

public class UpdateFinishDialog extends Dialog {
	private static UpdateFinishDialog updateFinishDialog;

	public UpdateFinishDialog(Context context) {
		super(context);
	}

	public UpdateFinishDialog(Context context, int theme) {
		super(context, theme);
	}

	public static UpdateFinishDialog createDialog(Context context) {
			updateFinishDialog = new UpdateFinishDialog(context,
					R.style.AppDialog);
			updateFinishDialog.setContentView(R.layout.dialog_updata);
			// Gravity is set on the window attributes after the content view, before the caller
			// shows the dialog.
			updateFinishDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return updateFinishDialog;

	}

}
