/*
 * Raises the static map view's zoom level by one through the screen, then restarts the timer that
 * hides the zoom controls.
 */
package de.talnolor.android.map;

import android.view.View;

/**
 * Zooms the map one level in and restarts the hide timer of the zoom row.
 */
class ZoomInClickListener implements View.OnClickListener {
	private final MapScreen screen;

	ZoomInClickListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.setZoomLevel(MapScreen.mapView.getZoomLevel() + 1);
		screen.startHideTimer();
	}
}
