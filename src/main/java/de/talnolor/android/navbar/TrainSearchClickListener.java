/*
 * Switches the app to the "trainsearch" tab when the nav bar button tagged "trainsearch" is
 * clicked; initTabs attaches it.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.offline.AppState;

class TrainSearchClickListener implements OnClickListener {

    final NavBarController owner;

    TrainSearchClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.switchTab("trainsearch");
    }
}
