// Stand-in for xUtils 2 (not served): BitmapLoadFrom, where a displayed bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
