/*
 * Shows whether an SMS code was sent. setContext loads the layout, centers the window, picks the
 * title text and face image from the result code, and makes the OK button dismiss the dialog.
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

public class getCodeDialog extends Dialog {
	public static int GETCODE_SUCCESS = 1;
	public static int GETCODE_FAIL = 0;

	public getCodeDialog(Context context) {
		super(context);
	}

	public getCodeDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Must be called before showing, since the content view is only set here; calling it again
	 * reloads the layout.
	 */
	public void setContext(int result) {
		setContentView(R.layout.dialog_getcode);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView title = (TextView) findViewById(R.id.title);
		ImageView lian = (ImageView) findViewById(R.id.lian);
		Button ok = (Button) findViewById(R.id.ok);
		// A result other than the two constants keeps the layout's default title and image.
		if (result == GETCODE_SUCCESS) {
			title.setText("短信发送成功！");
			lian.setImageResource(R.drawable.xiaolian);
		} else if (result == GETCODE_FAIL) {
			title.setText("短信发送失败！");
			lian.setImageResource(R.drawable.kulian);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});

	}
}
