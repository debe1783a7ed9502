// Stand-in for the cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib), which the app does not ship.
// It gives the activity a FrameLayout holding the engine's surface view; the surface runs queued
// engine tasks in order on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

	/**
	 * The layout the activity shows: the engine surface first, panels added on top of it.
	 */
	protected FrameLayout mFrameLayout = null;

	private Cocos2dxGLSurfaceView mGLSurfaceView = null;

	/**
	 * Set once a content view is in place, either the frame or one a subclass chose itself.
	 */
	private boolean mContentSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The frame becomes the content after onCreate, so subclasses may still request window
	 * features there. A subclass that sets its own content keeps it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showFrame();
	}

	@Override
	protected void onStart() {
		super.onStart();
		showFrame();
	}

	private void showFrame() {
		if (!mContentSet) {
			super.setContentView(mFrameLayout);
			mContentSet = true;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		mContentSet = true;
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		mContentSet = true;
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mContentSet = true;
		super.setContentView(view, params);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}
}
