/*
 * A TextView that, when created through the two-argument constructor used by XML inflation, shows
 * a short "touched" toast at the end of each touch gesture; the other constructors add no
 * listener.
 */
package com.renlalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TabButton extends TextView {

	public TabButton(Context context) {
		super(context);

	}

	public TabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabButton(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// The listener returns false, so TextView's own touch and click handling still runs; an
		// up, cancel or outside event each shows the toast.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					Toast.makeText(context, "touched", Toast.LENGTH_SHORT)
							.show();
				}

				return false;
			}
		});
	}

}
