/*
 * Carries out a screen change for NavBarController: it takes down the visible screen, then shows
 * currentScreen as a dialog, as the whole activity content, or inside the nav bar, and records it
 * as visibleScreen. Calls into the outgoing and incoming screens are checked so they cannot change
 * currentScreen midway. Like PendingActionTask, it starts the controller's pending action on its
 * own thread and clears it.
 */
package de.talnolor.android.navbar;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.main.Talnolor;
import de.talnolor.offline.ContentViewScreen;

class ScreenSwitchTask implements Runnable {

    final ScreenChangeStarter starter;

    ScreenSwitchTask(ScreenChangeStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        // Runs only when the requested screen differs from the visible one or no nav bar view
        // exists, so a repeated run for a screen already shown does nothing.
        if (starter.navBarController.currentScreen != starter.navBarController.visibleScreen || starter.navBarController.navBarView == null) {

            if (starter.navBarController.visibleScreen != null
                    && starter.navBarController.visibleScreen.getView() != null) {
                // The outgoing screen's soft keyboard is hidden before its view goes away.
                InputMethodManager imm = (InputMethodManager) AppContextHolder.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(starter.navBarController.visibleScreen
                            .getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            AppContextHolder.activity.closeOptionsMenu();

            if (starter.navBarController.visibleScreen != null
                    && starter.navBarController.visibleScreen.getView() != null) {
                // The outgoing screen stores its focused view, which may be null, through
                // saveFocus.
                View focused = starter.navBarController.visibleScreen.getView()
                        .findFocus();
                starter.navBarController.visibleScreen.saveFocus(focused);
            }

            // s snapshots the target so a change made inside onHide is caught and aborts the
            // switch with a RuntimeException.
            Screen s = starter.navBarController.currentScreen;

            if (starter.navBarController.visibleScreen != null) {
                starter.navBarController.visibleScreen.onHide();
            }

            if (s != starter.navBarController.currentScreen) {
                throw new RuntimeException("setCurrent in hideNotify");
            }

            if (starter.navBarController.visibleScreen != null) {
                if (starter.navBarController.visibleScreen.getDialog() != null) {
                    starter.navBarController.visibleScreen.getDialog().dismiss();
                }
            }

            // A null target only clears visibleScreen after the old screen was hidden and its
            // dialog dismissed; the options menu is left as it was.
            if (starter.navBarController.currentScreen == null) {
                starter.navBarController.visibleScreen = starter.navBarController.currentScreen;

                return;
            }

            s = starter.navBarController.currentScreen;

            // onShow is called only while Talnolor.config.active.
            if (Talnolor.config.active) {
                starter.navBarController.currentScreen.onShow();
            }

            if (s != starter.navBarController.currentScreen) {
                throw new RuntimeException("setCurrent in showNotify");
            }

            if (starter.navBarController.currentScreen.getDialog() != null) {
                // A dialog screen shows only its dialog; the nav bar layout is left untouched.
                starter.navBarController.currentScreen.getDialog().show();
                if (Talnolor.config.active && starter.navBarController.pendingAction != null) {
                    new Thread(starter.navBarController.pendingAction).start();
                    starter.navBarController.pendingAction = null;
                }
            } else if (starter.navBarController.currentScreen.getView() != null) {
                // Screens with their own content view replace the nav bar layout
                if (starter.navBarController.currentScreen instanceof ContentViewScreen) {
                    // Dropping navBarView and the initialized flag makes the next nav bar screen
                    // inflate and wire a fresh layout, since the content view is replaced here.
                    starter.navBarController.navBarView = null;

                    starter.navBarController.navBarInitialized = false;
                    AppContextHolder.activity.setContentView(starter.navBarController.currentScreen
                            .getView());

                } else {
                    if (Talnolor.useScrollTabs) {
                        // update tab view and draw last screen visible on the
                        // right side
                        starter.navBarController.scrollTabs(3);
                    } else {
                        // Set view, using old navbar
                        starter.navBarController.showView(starter.navBarController.currentScreen
                                .getView());
                    }
                }

                // The pending action starts only after the new view is in place.
                if (Talnolor.config.active && starter.navBarController.pendingAction != null) {
                    new Thread(starter.navBarController.pendingAction).start();
                    starter.navBarController.pendingAction = null;
                }

                // Focus is first reset on the screen's root view and then moved to the preferred
                // view; without one, a FocusableScreen may name its own focus view.
                View focusView = starter.navBarController.currentScreen.getPreferredFocus();
                if (focusView != null) {
                    starter.navBarController.currentScreen.getView().clearFocus();
                    starter.navBarController.currentScreen.getView().requestFocus();
                    focusView.clearFocus();
                    focusView.requestFocus();
                } else {
                    starter.navBarController.currentScreen.getView().clearFocus();
                    starter.navBarController.currentScreen.getView().requestFocus();
                    if (starter.navBarController.currentScreen instanceof FocusableScreen) {
                        FocusableScreen focusScreen = (FocusableScreen) starter.navBarController.currentScreen;
                        starter.navBarController.currentScreen.getView().requestFocus();

                        if (focusScreen.getFocusView() != null) {
                            focusScreen.getFocusView().requestFocus();
                        }

                    }
                }
            }

            // visibleScreen is updated even when the screen has neither dialog nor view, so the
            // next run compares against it; the options menu is then rebuilt.
            starter.navBarController.visibleScreen = starter.navBarController.currentScreen;
            AppContextHolder.activity.invalidateOptionsMenu();
        }
    }
}
