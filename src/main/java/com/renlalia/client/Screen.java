package com.renlalia.client;

/**
 * Size of the device screen in pixels and its density, taken once at start.
 */
public class Screen {
	private int screenWidth;
	private int screenHeight;
	private float density = 1f;

	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	public void setDensity(float density) {
		this.density = density;
	}
}
