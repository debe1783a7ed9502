package com.renlalia.v2.drag;

/**
 * An item that can be dragged between the screens of the bag; screen is the screen it lies on
 * (0 = none).
 */
public class ItemInfo {
	public int screen;

	public ItemInfo() {
	}

	public ItemInfo(ItemInfo info) {
		if (info != null) {
			this.screen = info.screen;
		}
	}
}
