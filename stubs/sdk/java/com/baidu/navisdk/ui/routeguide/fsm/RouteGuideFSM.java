// Stand-in for the Baidu Navi SDK route-guide state machine: keeps the last event it was given.
package com.baidu.navisdk.ui.routeguide.fsm;

public class RouteGuideFSM {
	private static final RouteGuideFSM instance = new RouteGuideFSM();
	public String lastEvent;

	public static RouteGuideFSM getInstance() {
		return instance;
	}

	public void run(String event) {
		lastEvent = event;
	}
}
