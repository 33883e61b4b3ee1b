package de.talnolor.offline;

import de.talnolor.android.navbar.Screen;

/**
 * A screen whose view is the whole content of the activity, without the nav bar.
 */
public abstract class ContentViewScreen extends Screen {
}
