package com.renlalia.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of an adapter at a time. moveNext and movePrevious turn the page, and a
 * sideways fling passed in through onGalleryTouchEvent does the same. Each page view is asked from
 * the adapter once and then kept.
 */
public class FlingGallery extends FrameLayout {

	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_MIN_VELOCITY = 200;
	private static final int DURATION = 250;

	private Adapter mAdapter;
	private int mCurrentPosition = 0;
	private boolean mIsGalleryCircular = true;
	private final SparseArray<View> mPages = new SparseArray<View>();
	private final GestureDetector mGestureDetector;

	public FlingGallery(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 == null || e2 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						if (Math.abs(dx) < SWIPE_MIN_DISTANCE
								|| Math.abs(velocityX) < SWIPE_MIN_VELOCITY
								|| Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
							return false;
						}
						// A fling to the left brings the next page, to the right the previous.
						if (dx < 0) {
							moveNext();
						} else {
							movePrevious();
						}
						return true;
					}
				});
	}

	/**
	 * When circular, moving past the last page comes back to the first and the other way round;
	 * otherwise the first and last pages stay put.
	 */
	public void setIsGalleryCircular(boolean isCircular) {
		mIsGalleryCircular = isCircular;
	}

	/**
	 * The page shown first; set it before setAdapter.
	 */
	public void setmCurrentPosition(int position) {
		mCurrentPosition = position;
		if (mAdapter != null) {
			showPage(0);
		}
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mPages.clear();
		int count = adapter.getCount();
		if (mCurrentPosition >= count || mCurrentPosition < 0) {
			mCurrentPosition = 0;
		}
		showPage(0);
	}

	public void moveNext() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mCurrentPosition < count - 1) {
			mCurrentPosition++;
		} else if (mIsGalleryCircular && count > 1) {
			mCurrentPosition = 0;
		} else {
			return;
		}
		showPage(1);
	}

	public void movePrevious() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mCurrentPosition > 0) {
			mCurrentPosition--;
		} else if (mIsGalleryCircular && count > 1) {
			mCurrentPosition = count - 1;
		} else {
			return;
		}
		showPage(-1);
	}

	/**
	 * Screens hand their touch events here; returns whether the gallery used the event.
	 */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * direction 1 slides the new page in from the right, -1 from the left, 0 shows it at once.
	 */
	private void showPage(int direction) {
		removeAllViews();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		View page = mPages.get(mCurrentPosition);
		if (page == null) {
			page = mAdapter.getView(mCurrentPosition, null, this);
			mPages.put(mCurrentPosition, page);
		}
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (direction != 0) {
			Animation a = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, direction, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			a.setDuration(DURATION);
			page.startAnimation(a);
		}
	}
}
