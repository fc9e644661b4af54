// Stand-in for the Easemob IM SDK 2.x event listener.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
