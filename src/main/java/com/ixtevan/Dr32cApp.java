package com.ixtevan;

import android.app.Application;

/**
 * The application: remembers whether one of its screens is in front, so that a push
 * message can be shown as a notification when none is.
 */
public class Dr32cApp extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
