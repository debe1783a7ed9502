// Stand-in for the analytics library's com.google.analytics.tracking.android.EasyTracker. Nothing
// is sent anywhere: it records the activity starts and stops it is told about.
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();

	private final List<String> mEvents = new ArrayList<String>();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public synchronized void activityStart(Activity activity) {
		mEvents.add("start " + activity.getClass().getName());
	}

	public synchronized void activityStop(Activity activity) {
		mEvents.add("stop " + activity.getClass().getName());
	}

	/**
	 * The recorded events, oldest first, as "start ClassName" or "stop ClassName".
	 */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(mEvents);
	}
}
