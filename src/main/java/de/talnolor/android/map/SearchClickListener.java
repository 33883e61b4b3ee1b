/*
 * Click handler that passes the screen's lineSearchCommand to the screen's own onCommand, with the
 * screen as source.
 */
package de.talnolor.android.map;

import android.view.View;

/**
 * The header's search button: runs the line search command.
 */
class SearchClickListener implements View.OnClickListener {
	private final MapScreen screen;

	SearchClickListener(MapScreen screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.onCommand(screen.lineSearchCommand, screen);
	}
}
