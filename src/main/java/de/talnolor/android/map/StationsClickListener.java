/*
 * Click handler that switches the route overlay to mode 1, then hands the screen as a Runnable to
 * AppContextHolder.execute.
 */
package de.talnolor.android.map;

import android.view.View;

import de.talnolor.android.ui.app.AppContextHolder;

/**
 * Looks up the stations around the map centre (MapScreen.run) off the UI thread and lists them.
 */
class StationsClickListener implements View.OnClickListener {
	private final MapScreen screen;

	StationsClickListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		// view type 1: the spinner lists the stations over the map
		screen.getOverlay().setMode(1);
		AppContextHolder.execute(screen);
	}
}
