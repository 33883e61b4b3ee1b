/*
 * Touch handler that reports every event on the bar as consumed, so none falls through to the
 * views beneath it.
 */
package de.talnolor.android.map;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the map bar from reaching the map below it.
 */
class MapBarTouchListener implements View.OnTouchListener {
	MapBarTouchListener(MapScreen screen) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
