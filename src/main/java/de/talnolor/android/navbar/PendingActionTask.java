/*
 * Runs on the UI thread through postPendingAction and starts the controller's stored action on its
 * own thread while the config is active; otherwise the action stays stored for a later run.
 */
package de.talnolor.android.navbar;

import de.talnolor.main.Talnolor;

class PendingActionTask implements Runnable {

    final NavBarController owner;

    PendingActionTask(NavBarController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Talnolor.config.active && owner.pendingAction != null) {
            new Thread(owner.pendingAction).start();
            owner.pendingAction = null;
        }
    }
}
