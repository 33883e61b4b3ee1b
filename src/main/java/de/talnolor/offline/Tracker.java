/*
 * Writes each event number to the Android log at info level under the tag Tracker.
 */
package de.talnolor.offline;

import android.util.Log;

/**
 * Usage analytics: the events are logged.
 */
public final class Tracker {

	private Tracker() {
	}

	public static void trackEvent(int event) {
		Log.i("Tracker", "event " + event);
	}
}
