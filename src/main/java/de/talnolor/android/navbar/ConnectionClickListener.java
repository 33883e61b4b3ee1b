/*
 * Switches the app to the "connection" tab when the nav bar button tagged "connection" is clicked;
 * initTabs attaches it.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.offline.AppState;

class ConnectionClickListener implements OnClickListener {

    final NavBarController owner;

    ConnectionClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.switchTab("connection");
    }
}
