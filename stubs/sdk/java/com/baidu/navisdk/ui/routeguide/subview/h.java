// Stand-in for the Baidu Navi SDK route-guide subview base class.
package com.baidu.navisdk.ui.routeguide.subview;

public class h {
	protected b a;

	/** Show. */
	protected void d() {
	}

	/** Hide. */
	protected void e() {
	}
}
