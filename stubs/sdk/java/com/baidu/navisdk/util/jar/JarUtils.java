// Stand-in for the Baidu Navi SDK resource access: the SDK's resources are the app's here.
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {
	private static Resources resources;

	public static View inflate(Activity activity, int id, ViewGroup root) {
		resources = activity.getResources();
		return LayoutInflater.from(activity).inflate(id, root);
	}

	/** The resources of the activity last inflated for. */
	public static Resources getResources() {
		return resources;
	}
}
