/*
 * Full-width screen with one TextView that shows only the fixed PUSH_NONE text, set once in the
 * constructor.
 */
package de.talnolor.main;

import android.view.View;
import android.widget.TextView;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.offline.FullWidthBaseScreen;
import de.talnolor.offline.TextResources;

/**
 * The push messages the app has received; it takes the whole row beside other screens.
 */
public class PushScreen extends FullWidthBaseScreen {

    /**
     * Built with the app-wide context, so the activity must exist before this screen is created.
     */
    private final TextView view = new TextView(AppContextHolder.context);

    public PushScreen(Screen parent) {
        view.setText(TextResources.getText("PUSH_NONE"));
    }

    @Override
    public View getRootView() {
        return view;
    }
}
