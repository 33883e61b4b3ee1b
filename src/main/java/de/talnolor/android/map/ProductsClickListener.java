/*
 * Click handler that pushes a new FilterDialog for this map onto the app's screen stack; the
 * dialog comes back with BACK.
 */
package de.talnolor.android.map;

import android.view.View;

import de.talnolor.offline.AppState;

/** The products button: opens the live map's product choice. */
class ProductsClickListener implements View.OnClickListener {

	private final MapScreen screen;

	ProductsClickListener(MapScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		AppState.show(new FilterDialog(screen), null, AppState.PUSH);
	}
}
