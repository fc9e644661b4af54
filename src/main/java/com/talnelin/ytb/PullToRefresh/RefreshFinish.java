/*
 * Declares one no-argument callback, finish, that callers invoke on implementers.
 */
package com.talnelin.ytb.PullToRefresh;

public interface RefreshFinish {
	public void finish();
}
