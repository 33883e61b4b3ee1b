/*
 * Runnable that may run on any thread. It posts to the activity's UI thread an alert showing the
 * LIVEMAP_FIRST_HINT text, with an OK button that only dismisses it.
 */
package de.talnolor.android.map;

import android.app.AlertDialog;

import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.offline.TextResources;

/** Shows the live map's first-use hint in a dialog on the UI thread. */
class HintThread implements Runnable {

	HintThread(MapScreen screen) {
	}

	@Override
	public void run() {
		AppContextHolder.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(AppContextHolder.activity)
						.setMessage(TextResources.getText("LIVEMAP_FIRST_HINT"))
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
