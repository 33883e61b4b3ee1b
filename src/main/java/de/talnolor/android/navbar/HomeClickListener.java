/*
 * Switches the app to the "home" tab when the nav bar button tagged "home" is clicked; initTabs
 * attaches it.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.offline.AppState;

class HomeClickListener implements OnClickListener {

    final NavBarController owner;

    HomeClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.switchTab("home");
    }
}
