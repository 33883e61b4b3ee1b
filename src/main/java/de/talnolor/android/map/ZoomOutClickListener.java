/*
 * Lowers the static map view's zoom level by one through the screen, then restarts the timer that
 * hides the zoom controls.
 */
package de.talnolor.android.map;

import android.view.View;

/**
 * Zooms the map one level out and restarts the hide timer of the zoom row.
 */
class ZoomOutClickListener implements View.OnClickListener {
	private final MapScreen screen;

	ZoomOutClickListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.setZoomLevel(MapScreen.mapView.getZoomLevel() - 1);
		screen.startHideTimer();
	}
}
