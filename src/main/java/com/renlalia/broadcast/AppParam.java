package com.renlalia.broadcast;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scale factors for drawing on this screen: mBmpZoom for bitmaps and text (by density), mZoomX
 * and mZoomY by size against the 480x800 layout the art was made for.
 */
public class AppParam {
	public static float mBmpZoom = 1f;
	public static float mZoomX = 1f;
	public static float mZoomY = 1f;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = Math.min(dm.widthPixels, dm.heightPixels);
		int h = Math.max(dm.widthPixels, dm.heightPixels);
		mBmpZoom = dm.density / 1.5f;
		mZoomX = w / 480f;
		mZoomY = h / 800f;
	}
}
