// Stand-in for the Baidu Navi SDK route-guide status cache.
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {
	/** 1 via point, 2 end point. */
	public static int sPickPointType;
}
