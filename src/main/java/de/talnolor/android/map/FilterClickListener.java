/*
 * Click handler that passes the screen's lineFilterCommand to the screen's own onCommand, with the
 * screen itself as source.
 */
package de.talnolor.android.map;

import android.view.View;

/**
 * The header's filter button: runs the line filter command.
 */
class FilterClickListener implements View.OnClickListener {
	private final MapScreen screen;

	FilterClickListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.onCommand(screen.lineFilterCommand, screen);
	}
}
