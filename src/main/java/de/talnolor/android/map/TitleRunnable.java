/*
 * Runnable carrying a fixed text; when run, it sets the map screen's title bar to a route entry of
 * the app icon and that text.
 */
package de.talnolor.android.map;

import de.talnolor.main.Talnolor;
import de.talnolor.offline.IconRenderer;
import de.talnolor.offline.RouteEntry;

/**
 * Shows a message in the map's title bar (on the UI thread).
 */
class TitleRunnable implements Runnable {
	private final MapScreen screen;
	private final String text;

	TitleRunnable(MapScreen screen, String text) {
		this.screen = screen;
		this.text = text;
	}

	public void run() {
		screen.setTitleBar(new RouteEntry(new IconRenderer(Talnolor.appIcon), text));
	}
}
