/*
 * Flips the static map view between satellite and map, then shows on the screen's button the icon
 * of the mode a further tap would switch to.
 */
package de.talnolor.android.map;

import android.view.View;

/**
 * Switches between map and satellite view; the button shows the other mode.
 */
class MapModeClickListener implements View.OnClickListener {
	private final MapScreen screen;

	MapModeClickListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		MapScreen.mapView.setSatellite(!MapScreen.mapView.isSatellite());
		screen.mapModeButton.setImageBitmap(MapScreen.mapView.isSatellite() ? screen.mapIcon : screen.satelliteIcon);
	}
}
