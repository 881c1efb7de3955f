package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import unnamed.AnalyticsTracker;
import unnamed.Log2;

/**
 * Stand-in for Google Analytics' EasyTracker, which is not served: the app's analytics service.
 * It reports nothing anywhere; screen starts and stops and the app's events go to the debug log.
 */
public class EasyTracker implements AnalyticsTracker {
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log2.debug("Analytics", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log2.debug("Analytics", "stop " + activity.getClass().getSimpleName());
	}

	public void trackEvent(String category, String action, String label, Long value) {
		Log2.debug("Analytics", category + ": " + action + (label != null ? " " + label : ""));
	}

	public void stopSession() {
	}
}
