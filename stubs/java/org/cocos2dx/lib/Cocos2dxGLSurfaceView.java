// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (org.cocos2dx.lib). Instead of a GL
// thread it runs queued tasks one after another on the main thread, in the order they were queued,
// and paints the scene as one flat colour per view (city or world).
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xiaoyi.game.Natives;

public class Cocos2dxGLSurfaceView extends View {

	private final Handler mQueue = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mSceneCreated = false;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Runs the task on the engine's queue after every task queued before it, then redraws.
	 */
	public void queueEvent(final Runnable r) {
		mQueue.post(new Runnable() {
			public void run() {
				r.run();
				invalidate();
			}
		});
	}

	/**
	 * The scene comes up once the surface is on screen, as the engine's does when its surface is
	 * created.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mSceneCreated) {
			mSceneCreated = true;
			queueEvent(new Runnable() {
				public void run() {
					Natives.sceneCreated();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean world = Natives.getCurrentView() == Natives.VIEW_WORLD;
		canvas.drawColor(world ? Color.rgb(20, 50, 110) : Color.rgb(40, 90, 40));
		String label = world ? "World" : "City";
		canvas.drawText(label, (getWidth() - mPaint.measureText(label)) / 2, getHeight() / 2, mPaint);
	}
}
