/*
 * Builds the main activity under Robolectric, runs the main looper until the nav bar shows a
 * screen, then prints each tab's label, bracketing the checked one, and the visible screen's class
 * and text.
 */
package de.talnolor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README: the start command) and prints the tabs and the current screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppContextHolder app = Robolectric.buildActivity(AppContextHolder.class).setup().get();
        // Polls at most 400 times with 5 ms sleeps, about 2 s; a screen still null then prints
        // none instead of failing.
        for (int i = 0; i < 400 && app.getNavBar().getVisibleScreen() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder tabs = new StringBuilder("Tabs:");
        // Tabs are the ToggleButtons among the decor view's touchable views.
        for (ToggleButton tab : app.getWindow().getDecorView().getTouchables().stream()
                .filter(v -> v instanceof ToggleButton).map(v -> (ToggleButton) v).toArray(ToggleButton[]::new)) {
            // A checked tab labelled Map prints as [Map], others plainly.
            tabs.append(' ').append(tab.isChecked() ? "[" + tab.getText() + "]" : tab.getText());
        }
        System.out.println(tabs);
        Screen screen = app.getNavBar().getVisibleScreen();
        View view = screen == null ? null : screen.getView();
        // Text is added only when the screen's view is itself a TextView.
        System.out.println("Current screen: " + (screen == null ? "none" : screen.getClass().getSimpleName())
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
    }
}
