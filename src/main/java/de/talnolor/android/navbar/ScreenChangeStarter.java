/*
 * Hands a screen switch from a worker thread to the UI thread by posting a ScreenSwitchTask built
 * around this starter and its controller.
 */
package de.talnolor.android.navbar;

import de.talnolor.android.ui.app.AppContextHolder;

/**
 * Started on a worker thread by setCurrentScreen; posts the screen switch to the UI thread.
 */
class ScreenChangeStarter implements Runnable {

    final NavBarController navBarController;

    ScreenChangeStarter(NavBarController navBarController) {
        this.navBarController = navBarController;
    }

    @Override
    public void run() {
        AppContextHolder holder = AppContextHolder.activity;
        // With no running activity, before onCreate or after onDestroy, the switch is dropped.
        if (holder != null) {
            holder.runOnUiThread(new ScreenSwitchTask(this));
        }
    }
}
