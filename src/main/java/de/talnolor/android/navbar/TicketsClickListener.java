/*
 * Switches the app to the "tickets" tab when the nav bar button tagged "tickets" is clicked;
 * initTabs attaches it.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.offline.AppState;

class TicketsClickListener implements OnClickListener {

    final NavBarController owner;

    TicketsClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.switchTab("tickets");
    }
}
