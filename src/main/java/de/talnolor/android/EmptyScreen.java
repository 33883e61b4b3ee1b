/*
 * Supplies a screen whose root view is one empty View, created from the app context when the
 * screen object is built.
 */
package de.talnolor.android;

import android.view.View;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;

/**
 * A blank screen: the root of tabs without content of their own, and the filler column.
 */
public class EmptyScreen extends Screen {

    private final View view = new View(AppContextHolder.context);

    @Override
    public View getRootView() {
        return view;
    }
}
