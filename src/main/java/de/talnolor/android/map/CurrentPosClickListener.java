/*
 * Click handler that forwards the tap to the map screen it was built with, which centres the map.
 */
package de.talnolor.android.map;

import android.view.View;

/**
 * Centres the map on the current position.
 */
class CurrentPosClickListener implements View.OnClickListener {
	private final MapScreen screen;

	CurrentPosClickListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.centerOnMyLocation();
	}
}
