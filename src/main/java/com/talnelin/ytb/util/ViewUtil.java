package com.talnelin.ytb.util;

import android.content.Context;
import android.view.View;

public class ViewUtil {

	public static float dip2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	/**
	 * Height of a view that has not been laid out yet, such as a popup's content before it shows.
	 */
	public static int getViewHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
