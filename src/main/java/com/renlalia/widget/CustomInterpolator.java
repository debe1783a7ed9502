package com.renlalia.widget;

import android.view.animation.Interpolator;

/**
 * Runs quickly, passes the end a little and settles back on it: the "pop" of an opening action
 * list.
 */
public class CustomInterpolator implements Interpolator {

	private static final float TENSION = 1.5f;

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * ((TENSION + 1) * t + TENSION) + 1.0f;
	}
}
