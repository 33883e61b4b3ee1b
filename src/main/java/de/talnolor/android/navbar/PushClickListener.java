/*
 * Opens a new PushScreen under the key "push" at AppState.ROOT; initTabs attaches it only when
 * AppState reports push as enabled.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.main.PushScreen;
import de.talnolor.offline.AppState;

class PushClickListener implements OnClickListener {

    final NavBarController owner;

    PushClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.openScreen(new PushScreen(null),
                null, "push",
                AppState.ROOT
        );
    }
}
