/*
 * Shows or hides the nav bar on every global layout pass of the tree it is attached to;
 * createNavBar registers it for the scroll-tab layout.
 */
package de.talnolor.android.navbar;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import de.talnolor.android.ui.app.AppContextHolder;

class NavBarLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    final NavBarController owner;

    NavBarLayoutListener(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // hide the nav bar while the visible window frame is shrunk
        Rect r = new Rect();
        View contentView = AppContextHolder.activity.getWindow()
                .getDecorView();
        contentView.getWindowVisibleDisplayFrame(r);

        // Example: a root bottom of 1920 and a visible frame bottom of 1100 hide the bar with
        // GONE; equal bottoms show it again.
        int screenHeight = owner.navBar.getRootView().getBottom();
        if (r.bottom < screenHeight) {
            owner.navBar.setVisibility(View.GONE);
        } else {
            owner.navBar.setVisibility(View.VISIBLE);
        }
    }
}
