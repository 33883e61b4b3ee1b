/*
 * Global-layout callback that waits until the static map view exists and has a width. It then
 * unregisters itself and, if the route overlay holds route data, zooms to the overlay's points.
 */
package de.talnolor.android.map;

import android.view.ViewTreeObserver;

/**
 * Once the screen is laid out, zooms the map to the route the overlay shows.
 */
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final MapScreen screen;

	LayoutReadyListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onGlobalLayout() {
		// Earlier layout passes return here and leave the listener registered for the next pass.
		if (MapScreen.mapView == null || MapScreen.mapView.getWidth() == 0) return;
		// Removed before zooming, so the zoom happens only on the first pass with a sized map.
		screen.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		if (screen.getOverlay().getRouteData() != null) screen.zoomToPoints(screen.getOverlay().getPoints());
	}
}
