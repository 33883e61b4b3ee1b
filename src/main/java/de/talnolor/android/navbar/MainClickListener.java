/*
 * Switches the app to the "main" tab when the nav bar button tagged "main" is clicked; initTabs
 * attaches it.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.offline.AppState;

class MainClickListener implements OnClickListener {

    final NavBarController owner;

    MainClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.switchTab("main");
    }
}
