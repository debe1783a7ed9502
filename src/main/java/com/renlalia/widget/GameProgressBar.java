/*
 * Draws a line of text centred over a horizontal progress bar; setText and setTextColor change the
 * text or its paint and redraw, and onDraw paints the bar first so the text sits on top.
 */
package com.renlalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a line of text (such as "300/1000") drawn in its middle.
 */
public class GameProgressBar extends ProgressBar {

	private String text = "";
	private Paint paint;

	public GameProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// Centres by the measured glyph bounds, and subtracting left makes up for glyphs that
		// start right of the origin: width 200 with bounds 60 wide and left 2 gives x = 70 - 2 =
		// 68.
		float x = (getWidth() - rect.width()) / 2f - rect.left;
		// Bounds top is negative (above the baseline), so subtracting it moves the baseline down:
		// height 40, bounds 12 high with top -10 give y = 14 + 10 = 24.
		float y = (getHeight() - rect.height()) / 2f - rect.top;
		canvas.drawText(text, x, y, paint);
	}
}
