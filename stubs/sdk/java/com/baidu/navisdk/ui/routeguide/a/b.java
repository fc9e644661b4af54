// Stand-in for the Baidu Navi SDK route-guide route controller: keeps the via points and end point it is given.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class b {
	private static final b instance = new b();
	public final List<GeoPoint> viaPoints = new ArrayList<GeoPoint>();
	public GeoPoint endPoint;

	public static b a() {
		return instance;
	}

	/** Adds a via point. */
	public void a(GeoPoint point) {
		viaPoints.add(point);
	}

	/** Sets the end point. */
	public void b(GeoPoint point) {
		endPoint = point;
	}
}
