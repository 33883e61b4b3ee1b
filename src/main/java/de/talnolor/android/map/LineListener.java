/*
 * Callback holder that, when a line is picked, stores its name and index as a LivemapLocation in
 * the map screen's currentLocation field.
 */
package de.talnolor.android.map;

/**
 * Told the line chosen in the line search (LivemapTask); makes it the map screen's current
 * location before the screen gets the result.
 */
public class LineListener {

	private final MapScreen screen;

	LineListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onLineSelected(String name, int id) {
		screen.currentLocation = new LivemapLocation(name, id);
	}
}
