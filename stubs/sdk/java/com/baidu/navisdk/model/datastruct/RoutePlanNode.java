// Stand-in for the Baidu Navi SDK route plan node.
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {
	private int from;

	public void setFrom(int from) {
		this.from = from;
	}

	public int getFrom() {
		return from;
	}
}
