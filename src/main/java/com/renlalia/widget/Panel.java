package com.renlalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.renlalia.uc.R;

/**
 * A panel whose content (child id panelContent) is shown or hidden by its handle (child id
 * panelHandle). A click on the handle toggles it; screens use isOpen and setOpen.
 */
public class Panel extends LinearLayout {

	private static final int DURATION = 300;

	private View mHandle;
	private View mContent;
	private boolean mOpen = true;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.panelHandle);
		mContent = findViewById(R.id.panelContent);
		// The layout decides the first state: visible content means open.
		mOpen = mContent.getVisibility() == View.VISIBLE;
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!mOpen, true);
			}
		});
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * The state changes at once. With animate, an opening panel slides its content in from the
	 * side away from the handle: from above when the content lies above the handle (top panel),
	 * from below otherwise (bottom panel).
	 */
	public void setOpen(boolean open, boolean animate) {
		mOpen = open;
		mContent.clearAnimation();
		mContent.setVisibility(open ? View.VISIBLE : View.GONE);
		if (open && animate) {
			float from = indexOfChild(mContent) < indexOfChild(mHandle) ? -1f : 1f;
			Animation a = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0f);
			a.setDuration(DURATION);
			mContent.startAnimation(a);
		}
	}
}
