/*
 * Toggle handler: the screen enables the live overlay exactly when it is not in the static map
 * view's overlay list.
 */
package de.talnolor.android.map;

import android.view.View;

/** The live button: switches the live overlay on or off. */
class LivemapClickListener implements View.OnClickListener {

	private final MapScreen screen;

	LivemapClickListener(MapScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.setLivemapEnabled(!MapScreen.mapView.getOverlays().contains(screen.livemapOverlay));
	}
}
