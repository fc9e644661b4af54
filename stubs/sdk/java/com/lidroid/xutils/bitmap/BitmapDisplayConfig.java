// Stand-in for xUtils 2 (not served): BitmapDisplayConfig; null means the BitmapUtils defaults.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
