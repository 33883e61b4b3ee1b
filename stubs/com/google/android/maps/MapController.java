// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView (no animation).
package com.google.android.maps;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint p) {
		view.center = p;
		view.invalidate();
	}

	/**
	 * Moves at once, unlike the add-on, which animates the pan.
	 */
	public void animateTo(GeoPoint p) {
		setCenter(p);
	}

	public int setZoom(int level) {
		view.zoom = Math.max(1, Math.min(view.getMaxZoomLevel(), level));
		view.invalidate();
		return view.zoom;
	}

	/** Largest zoom at which the span fits the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
		int z = view.getMaxZoomLevel();
		while (z > 1) {
			double scale = MapView.worldPixels(z);
			double dx = Math.abs(lonSpanE6) / 360e6 * scale;
			double dy = Math.abs(MapView.mercY(view.center.getLatitudeE6() + latSpanE6 / 2) - MapView.mercY(view.center.getLatitudeE6() - latSpanE6 / 2)) * scale;
			if (dx <= w && dy <= h) break;
			z--;
		}
		setZoom(z);
	}

	/**
	 * Empty, since nothing here ever animates.
	 */
	public void stopAnimation(boolean jumpToFinish) {
	}
}
