package com.renlalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renlalia.uc.R;

/**
 * Draws a hero's talent as a row of five stars. As on the culture screen, (talent * 10 - 10) / 2
 * gives the full stars and an odd (talent * 10 - 10) adds a half star after them; talent 1.7
 * gives three full stars and a half one. Stars not earned are drawn faint.
 */
public class HeroTalentView extends View {

	private static final int STARS = 5;
	private static final int FAINT_ALPHA = 60;

	private Drawable fullStar;
	private Drawable halfStar;
	private int fullStars = 0;
	private boolean halfStarShown = false;

	public HeroTalentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fullStar = context.getResources().getDrawable(R.drawable.rating_1).mutate();
		halfStar = context.getResources().getDrawable(R.drawable.rating_3).mutate();
	}

	public void setTalent(double talent) {
		int steps = (int) (talent * 10 - 10);
		fullStars = Math.max(0, Math.min(STARS, steps / 2));
		halfStarShown = steps % 2 != 0 && fullStars < STARS;
		invalidate();
	}

	private int starSize() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int w = (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
		int size = Math.min(h, w);
		return size > 0 ? size : fullStar.getIntrinsicWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int star = (int) (24 * getResources().getDisplayMetrics().density);
		int w = resolveSize(star * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = starSize();
		int top = getPaddingTop();
		for (int i = 0; i < STARS; i++) {
			int left = getPaddingLeft() + i * size;
			Drawable d;
			int alpha = 255;
			if (i < fullStars) {
				d = fullStar;
			} else if (i == fullStars && halfStarShown) {
				d = halfStar;
			} else {
				d = fullStar;
				alpha = FAINT_ALPHA;
			}
			d.setAlpha(alpha);
			d.setBounds(left, top, left + size, top + size);
			d.draw(canvas);
		}
		fullStar.setAlpha(255);
	}
}
