/*
 * Abstract screen whose focus view is the view last passed to saveFocus, or null before any call.
 */
package de.talnolor.android.navbar;

import android.view.View;

/**
 * A screen that gives the focus back to the view that had it when the screen was left.
 */
public abstract class FocusableScreen extends Screen {

    public View getFocusView() {
        return getSavedFocus();
    }
}
