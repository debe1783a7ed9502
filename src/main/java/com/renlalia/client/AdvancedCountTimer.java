package com.renlalia.client;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * A count-down on the main thread: onTick every second with the time left, then onFinish. A
 * running timer is listed in runningTimers under its key until it finishes or is cancelled.
 */
public abstract class AdvancedCountTimer {
	public static Map<String, AdvancedCountTimer> runningTimers = new HashMap<String, AdvancedCountTimer>();

	private static final long INTERVAL = 1000;

	private final long millisInFuture;
	private final String key;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long stopTime;
	private boolean cancelled;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (cancelled) {
				return;
			}
			long left = stopTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				runningTimers.remove(key);
				onFinish();
			} else {
				onTick(left);
				handler.postDelayed(this, Math.min(INTERVAL, left));
			}
		}
	};

	public AdvancedCountTimer(long millisInFuture, String key) {
		this.millisInFuture = millisInFuture;
		this.key = key;
	}

	public synchronized void start() {
		cancelled = false;
		stopTime = SystemClock.elapsedRealtime() + millisInFuture;
		runningTimers.put(key, this);
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public synchronized void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
		if (runningTimers.get(key) == this) {
			runningTimers.remove(key);
		}
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
