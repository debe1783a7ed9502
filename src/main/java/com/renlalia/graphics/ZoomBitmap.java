package com.renlalia.graphics;

import android.graphics.Bitmap;

/**
 * A bitmap of the scene art with the size it is drawn at.
 */
public class ZoomBitmap {
	private Bitmap bmp;

	public ZoomBitmap(Bitmap bmp) {
		this.bmp = bmp;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public int getWidth() {
		return bmp != null ? bmp.getWidth() : 0;
	}

	public int getHeight() {
		return bmp != null ? bmp.getHeight() : 0;
	}
}
