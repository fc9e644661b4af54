/*
 * Builds a dialog from the delete_message_dialog layout in the AppDialog style, with its cancel
 * button wired to close it, and returns it so the caller can wire the rest of the layout.
 */
package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talnelin.ytb.R;

public class DeleteMessageDialog extends Dialog {
	private static DeleteMessageDialog dialog;

	public DeleteMessageDialog(Context context) {
		super(context);
	}

	public DeleteMessageDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call builds a new dialog and stores it in the static field, which the cancel listener
	 * reads when clicked.
	 */
	public static DeleteMessageDialog CreatDialog(Context context) {
		dialog = new DeleteMessageDialog(context, R.style.AppDialog);
		dialog.setContentView(R.layout.delete_message_dialog);

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
