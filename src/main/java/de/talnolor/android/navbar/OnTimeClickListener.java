/*
 * Opens the "ontime" screen from its nav bar button: a ScreenRequest carries the previous screen,
 * the URL from the INFO_URL config entry, the LINELIVEMAP_ONTIME text and the current tab, and is
 * opened at AppState.ROOT; Tracker event 4 is then reported.
 */
package de.talnolor.android.navbar;

import android.view.View;
import android.view.View.OnClickListener;

import de.talnolor.main.Talnolor;
import de.talnolor.main.UrlUtil;
import de.talnolor.offline.AppState;
import de.talnolor.offline.ScreenRequest;
import de.talnolor.offline.TextResources;
import de.talnolor.offline.Tracker;

class OnTimeClickListener implements OnClickListener {

    final NavBarController owner;

    OnTimeClickListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final Screen prevScreen = AppState.getCurrentScreen(true);

        AppState.openScreen(
            new ScreenRequest(prevScreen, UrlUtil.toUrl(Talnolor.config
                .get("INFO_URL").toString()), TextResources
                .getText("LINELIVEMAP_ONTIME"), AppState
                .getCurrentTab(), false),
            null, "ontime", AppState.ROOT);

        Tracker.trackEvent(4);
    }
}
