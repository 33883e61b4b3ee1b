/*
 * Sets each nav bar button's checked state from the current tab: a visible button whose tag equals
 * the tab is checked, other buttons are also checked after more than 10 launches in nav mode 2,
 * else unchecked.
 */
package de.talnolor.android.navbar;

import de.talnolor.offline.AppState;

class UpdateTabStateTask implements Runnable {

    final NavBarController owner;

    UpdateTabStateTask(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String currentTab = AppState.getCurrentTab();
        int activeButton = -1;
        for (int i = 0; i < owner.tabButtons.length; i++) {
            if (owner.isViewVisible(owner.tabButtons[i]) && currentTab.equals(owner.tabButtons[i].getTag().toString())) {
                owner.tabButtons[i].setChecked(true);
                activeButton = i;
            } else if (AppState.getLaunchCount() > 10 && AppState.getNavMode() == 2) {
                owner.tabButtons[i].setChecked(true);
            } else {
                owner.tabButtons[i].setChecked(false);
            }
        }

        // the first tab is checked unless a later tab is the active one
        if (activeButton <= 0) {
            owner.tabButtons[0].setChecked(true);
        } else {
            owner.tabButtons[0].setChecked(false);
        }

        if (owner.navBarView != null) {
            owner.navBarView.invalidate();
        }
    }
}
