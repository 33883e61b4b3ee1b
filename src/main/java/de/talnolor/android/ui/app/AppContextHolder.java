/*
 * Runs the app as one Android activity. onCreate registers it in the static fields, loads settings
 * and texts, counts the launch and opens the first tab, and onDestroy clears the fields again.
 * Touches, keys, trackball moves, configuration changes and menu events go to the screen the nav
 * bar shows, and the platform handles them when no screen does. The options menu is rebuilt each
 * time it opens from that screen's commands. Each item's id is its command's index, which is how a
 * selection finds its command again.
 */
package de.talnolor.android.ui.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import de.talnolor.android.navbar.NavBarController;
import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.navbar.NavCommand;
import de.talnolor.main.Talnolor;
import de.talnolor.offline.AppState;
import de.talnolor.offline.IconRenderer;
import de.talnolor.offline.OfflinePlan;
import de.talnolor.offline.TextResources;

import java.io.IOException;
import java.util.Vector;

/**
 * The app's activity. It holds the app-wide context, starts the app on its first tab and hands
 * touches, keys, trackball moves, configuration changes and the options menu to the screens.
 */
public class AppContextHolder extends Activity {

    /** The running activity; activity and context are the same object. */
    public static AppContextHolder activity;
    /**
     * Both fields point at the same instance, and other classes read them statically; both are
     * null before onCreate and after onDestroy.
     */
    public static AppContextHolder context;

    /** The tab the app opens on. */
    static final String FIRST_TAB = "home";

    /**
     * Created on first use by getNavBar, so onCreate and the event handlers share one controller.
     */
    private NavBarController navBar;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before loading, because Talnolor.load checks the screen size through context.
        activity = this;
        context = this;
        // A missing file is only logged: the app still starts with whatever settings and texts
        // were read.
        try {
            Talnolor.load(this);
            TextResources.load(this);
        } catch (IOException e) {
            Log.e("AppContextHolder", "settings or texts missing", e);
        }
        Talnolor.config.active = true;
        AppState.countLaunch();
        // Offline data is set up only when the setting is exactly "1".
        if ("1".equals(Talnolor.config.get("USE_OFFLINE_DATA"))) {
            OfflinePlan.initialize();
        }
        // The nav bar is the gesture listener, so gestures reach it before any view sees the
        // touch.
        gestureDetector = new GestureDetector(this, getNavBar());
        // Runs last, since switching a tab needs the activity set and the settings loaded.
        AppState.switchTab(FIRST_TAB);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the registered instance clears the statics, so a newer activity created before this
        // one is destroyed keeps its references.
        if (activity == this) {
            Talnolor.config.active = false;
            activity = null;
            context = null;
        }
    }

    public NavBarController getNavBar() {
        if (navBar == null) {
            navBar = new NavBarController();
        }
        return navBar;
    }

    public static boolean isLargeScreen() {
        // Masks out the size bits; large and extra-large layouts both count. context must already
        // be set.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Runs the task off the UI thread. */
    public static void execute(Runnable task) {
        // Starts a new thread for each task, with no pool or queue.
        new Thread(task).start();
    }

    private Screen currentScreen() {
        return getNavBar().getVisibleScreen();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures the detector consumes never reach the views.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Screen screen = currentScreen();
        if (screen != null && screen.keyPressed(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        Screen screen = currentScreen();
        if (screen != null) {
            screen.trackballMoved(event);
            return true;
        }
        return super.onTrackballEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Screen screen = currentScreen();
        if (screen != null) {
            screen.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared each time, so the menu always matches the screen shown now.
        menu.clear();
        Screen screen = currentScreen();
        if (screen == null) {
            return false;
        }
        Vector<NavCommand> commands = screen.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            // The item id is the command's index and its priority is the order; for example, the
            // third command gets id 2.
            MenuItem item = menu.add(Menu.NONE, i, commands.get(i).getPriority(), commands.get(i).getLabel());
            IconRenderer icon = AppState.getCommandIcon(commands.get(i));
            if (icon != null) {
                item.setIcon(new BitmapDrawable(getResources(), icon.render()));
            }
        }
        // Returning false keeps the menu hidden when the screen has no commands.
        return !commands.isEmpty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Screen screen = currentScreen();
        // An id beyond the current commands, for example after the screen's commands changed,
        // falls through to the platform.
        if (screen == null || screen.getCommandListener() == null
                || item.getItemId() >= screen.getCommands().size()) {
            return super.onOptionsItemSelected(item);
        }
        screen.getCommandListener().onCommand(screen.getCommands().get(item.getItemId()), screen);
        return true;
    }
}
