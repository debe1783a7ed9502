package com.renlalia.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Shows and hides the buttons of a menu level: each button grows in, or shrinks away and is then
 * hidden.
 */
public class MyMenuAnimation {

	/**
	 * Makes the group and its buttons visible and clickable and grows them in over durationMillis.
	 */
	public static void startAnimationsIn(ViewGroup viewGroup, int durationMillis) {
		viewGroup.setVisibility(View.VISIBLE);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			child.clearAnimation();
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.setFocusable(true);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(durationMillis);
			child.startAnimation(set);
		}
	}

	/**
	 * The buttons stop taking clicks at once, shrink away over durationMillis after
	 * startOffSet milliseconds, and are hidden when their animation ends.
	 */
	public static void startAnimationsOut(ViewGroup viewGroup, int durationMillis,
			int startOffSet) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			final View child = viewGroup.getChildAt(i);
			child.clearAnimation();
			child.setClickable(false);
			child.setFocusable(false);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(1f, 0f));
			set.setDuration(durationMillis);
			set.setStartOffset(startOffSet);
			set.setFillAfter(true);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A later startAnimationsIn has replaced this animation: keep the button.
					if (child.getAnimation() == animation) {
						child.setVisibility(View.GONE);
					}
				}
			});
			child.startAnimation(set);
		}
	}
}
