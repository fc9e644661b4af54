package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;

import com.talnelin.ytb.R;

/**
 * Model-number picker: a search box `et` over the list `lv`; the caller fills and filters the
 * list.
 */
public class TypeDialog extends Dialog {

	public TypeDialog(Context context) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.type_dialog);
	}

	public static TypeDialog creatDialog(Context context) {
		return new TypeDialog(context);
	}
}
