package com.renlalia.client;

/**
 * The game scene as other screens see it.
 */
public interface IGameScene {
	/** Shows the city with the given tile id. */
	void gotoCity(int cityId);

	void redraw();

	/** Switches between the city view and the world view. */
	void switchScene(int view);

	void setKeepScreenOn(boolean value);
}
