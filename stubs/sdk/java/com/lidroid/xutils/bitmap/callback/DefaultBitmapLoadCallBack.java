// Stand-in for xUtils 2 (not served): DefaultBitmapLoadCallBack, puts the bitmap (or the failed drawable) into the view.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

	public DefaultBitmapLoadCallBack() {
	}

	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		// The config is ignored, so no display animation runs, unlike xUtils, which plays the
		// config's animation after setting the bitmap.
		setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
		if (failedDrawable != null) {
			setDrawable(container, failedDrawable);
		}
	}

	private void setDrawable(View container, Drawable d) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(d);
		} else {
			container.setBackgroundDrawable(d);
		}
	}
}
