/*
 * Builds a centered, themed update notice dialog from a layout. createDialog must be called first,
 * since it stores the new instance in a static field that setTipMsg reads its views from.
 * setTipMsg fills in the version, size and release notes, makes the cancel image dismiss the
 * dialog, and exposes the confirm button for the caller to attach its own handler.
 */
package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.ytb.R;

public class UpdateNoticeDialog extends Dialog {

	private static UpdateNoticeDialog noticeDialog = null;
	public Button confirmBtn;

	public UpdateNoticeDialog(Context context) {
		super(context);
	}

	public UpdateNoticeDialog(Context context, int theme) {
		super(context, theme);
	}

	public static UpdateNoticeDialog createDialog(Context context) {

		noticeDialog = new UpdateNoticeDialog(context, R.style.AppDialog);
		noticeDialog.setContentView(R.layout.dialog_update_notice);
		noticeDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return noticeDialog;
	}

	public void setTipMsg(String versions, String size, String newInfo) {
		// Views are looked up on the static instance from the latest createDialog call, not on
		// this object.
		TextView update_to = (TextView) noticeDialog
				.findViewById(R.id.update_to);
		TextView app_size = (TextView) noticeDialog
				.findViewById(R.id.app_size);
		TextView app_new = (TextView) noticeDialog.findViewById(R.id.app_new);
		ImageView cancelBtn = (ImageView) noticeDialog
				.findViewById(R.id.cancel);
		// confirmBtn stays null until setTipMsg has run.
		confirmBtn = (Button) noticeDialog.findViewById(R.id.confirm);

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();

			}
		});

		update_to.setText("更新至:" + versions);
		app_size.setText("大小:" + size);
		app_new.setText(newInfo);
	}

}
