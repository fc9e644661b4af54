// Stand-in for the Baidu Navi SDK map point popup: a text at the picked point.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

/**
 * A TextView stands in for the popup; icon, offset and listener go unused, and both one-argument a
 * methods are empty.
 */
public class b {
	private TextView view;
	private GeoPoint point;

	public b(Activity activity) {
		view = new TextView(activity);
		view.setVisibility(View.GONE);
	}

	public void a(boolean enabled) {
	}

	public void a(MapController mapController) {
	}

	public View d() {
		return view;
	}

	/** Shows text at point. */
	public void a(GeoPoint point, String text, Drawable icon, int offset, boolean show, View.OnClickListener listener) {
		this.point = point;
		view.setText(text);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean b() {
		return view.getVisibility() == View.VISIBLE;
	}

	public void c() {
		view.setVisibility(View.GONE);
	}

	public GeoPoint a() {
		return point;
	}
}
