package de.talnolor.offline;

import de.talnolor.android.navbar.Screen;

/**
 * A screen that takes the rest of the row when screens are shown side by side.
 */
public abstract class FullWidthBaseScreen extends Screen {
}
