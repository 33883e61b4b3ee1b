/*
 * One callback, given the chosen command and the screen whose menu offered it.
 */
package de.talnolor.android.ui.navbar;

import de.talnolor.android.navbar.Screen;

/**
 * Receives the commands chosen on a screen.
 */
public interface CommandListener {

    void onCommand(NavCommand command, Screen screen);
}
