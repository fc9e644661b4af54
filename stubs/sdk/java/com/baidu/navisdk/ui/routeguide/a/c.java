// Stand-in for the Baidu Navi SDK route-guide map controller: nothing to redraw here.
package com.baidu.navisdk.ui.routeguide.a;

public class c {
	private static final c instance = new c();

	public static c a() {
		return instance;
	}

	public void l() {
	}

	public void m() {
	}
}
