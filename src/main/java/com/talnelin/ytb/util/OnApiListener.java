/*
 * Callback for API calls: onSuccess is required, while the failure, progress, start and end hooks
 * default to no-ops.
 */
package com.talnelin.ytb.util;

import org.json.JSONObject;

public abstract class OnApiListener {
	public abstract void onSuccess(JSONObject result);

	public void onFailure(String error) {

	}

	public void onLoading(long total, long current, boolean isUploading) {

	}

	public void onStart() {

	}
	
	public void onEnd() {
		
	}

}
