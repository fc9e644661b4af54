// Stand-in for the Baidu Navi SDK route-guide view controller: keeps the last state it was given.
package com.baidu.navisdk.ui.routeguide.a;

public class a_2 {
	private static final a_2 instance = new a_2();
	public int state;

	public static a_2 b() {
		return instance;
	}

	public void b(int state) {
		this.state = state;
	}
}
