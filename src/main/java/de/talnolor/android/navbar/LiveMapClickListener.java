/*
 * Switches to the "livemap" tab from its nav bar button, and reports Tracker event 9 only when
 * another tab was current, so taps on the already open tab are not counted.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.offline.AppState;
import de.talnolor.offline.Tracker;

class LiveMapClickListener implements OnClickListener {

    final NavBarController owner;

    LiveMapClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!"livemap".equals(AppState.getCurrentTab())) {
            Tracker.trackEvent(9);
        }
        AppState.switchTab("livemap");
    }
}
