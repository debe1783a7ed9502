package com.renlalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line marquee: the text runs from the right edge to the left and starts again once it has
 * left the view. Messages added with appendText run after the current text.
 */
public class AutoScrollTextView extends TextView {

	/** Gap put between appended messages. */
	private static final String SEPARATOR = "        ";
	/** Time between two steps, in milliseconds. */
	private static final int STEP_DELAY = 30;

	private float speed = 1.0f;
	private float viewWidth = 0f;
	private float textLength = 0f;
	private float x = 0f;
	private boolean isStarting = false;

	private final Runnable stepper = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Pixels moved per step. */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Measures the current text and puts its start at the right edge of a line of the given width
	 * (the screen width).
	 */
	public void init(int width) {
		viewWidth = width;
		textLength = getPaint().measureText(getText().toString());
		x = viewWidth;
	}

	public void startScroll() {
		isStarting = true;
		removeCallbacks(stepper);
		postDelayed(stepper, STEP_DELAY);
	}

	public void stopScroll() {
		isStarting = false;
		removeCallbacks(stepper);
	}

	/**
	 * Adds a message after the running text; the text in view keeps its place.
	 */
	public void appendText(String txt) {
		CharSequence old = getText();
		if (old == null || old.length() == 0) {
			setText(txt);
		} else {
			setText(old + SEPARATOR + txt);
		}
		textLength = getPaint().measureText(getText().toString());
		invalidate();
	}

	private void step() {
		if (!isStarting) {
			return;
		}
		x -= speed;
		// Once the whole text has left on the left, it comes in again from the right.
		if (x < -textLength) {
			x = getWidth() > 0 ? getWidth() : viewWidth;
		}
		invalidate();
		postDelayed(stepper, STEP_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(stepper);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isStarting) {
			startScroll();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		float y = (getHeight() - fm.bottom - fm.top) / 2f;
		canvas.drawText(getText().toString(), x, y, paint);
	}
}
