/*
 * On a click of the "location" nav bar button, sets type 98 on a newly created Location, then
 * switches to the "location" tab.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.main.Location;
import de.talnolor.offline.AppState;

class LocationClickListener implements OnClickListener {

    final NavBarController owner;

    LocationClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        new Location().setType(98);
        AppState.switchTab("location");
    }
}
