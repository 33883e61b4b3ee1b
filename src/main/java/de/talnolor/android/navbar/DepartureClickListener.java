/*
 * Switches the app to the "departure" tab when the nav bar button tagged "departure" is clicked;
 * initTabs attaches it.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.offline.AppState;

class DepartureClickListener implements OnClickListener {

    final NavBarController owner;

    DepartureClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.switchTab("departure");
    }
}
