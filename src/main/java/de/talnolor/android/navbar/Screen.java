/*
 * Base for the app's screens. It holds a de-duplicated list of nav commands, the listener those
 * commands go to, and the view that had focus when the screen was left. Subclasses override
 * getRootView, getDialog and the protected hooks. onShow and onHide forward to onResume and
 * onPause. keyPressed sends other keys to onKey, while the back key fires the first BACK command.
 */
package de.talnolor.android.navbar;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import de.talnolor.android.ui.navbar.CommandListener;
import de.talnolor.android.ui.navbar.NavCommand;

import java.util.Vector;

/**
 * A screen of the app. The nav bar shows its view (getView), the host activity hands it keys,
 * trackball moves, configuration changes and the options menu built from its commands.
 */
public abstract class Screen {

    private final Vector<NavCommand> commands = new Vector<NavCommand>();
    private CommandListener commandListener;
    private View savedFocus;

    /**
     * The screen's view, the same object on every call; null when the screen has none.
     */
    public View getView() {
        // The default just forwards, so a subclass may override either method.
        return getRootView();
    }

    public View getRootView() {
        return null;
    }

    public void onShow() {
        onResume();
    }

    public void onHide() {
        onPause();
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onKey(int keyCode) {
    }

    protected void onTrackball(MotionEvent event) {
    }

    /**
     * Hands a key to the screen; the back key goes to the command listener as the BACK command.
     *
     * @return true only for a back key that went to the BACK command; other keys go on to the activity
     */
    public boolean keyPressed(int keyCode) {
        // Other keys always reach onKey and are reported as unhandled.
        if (keyCode != android.view.KeyEvent.KEYCODE_BACK) {
            onKey(keyCode);
            return false;
        }
        // Iterates over a copy, so the listener may change the commands while handling BACK.
        for (NavCommand command : getCommands()) {
            // Without a listener or a BACK command, the back key is left to the activity.
            if (command.getType() == NavCommand.BACK && commandListener != null) {
                commandListener.onCommand(command, this);
                return true;
            }
        }
        return false;
    }

    public void trackballMoved(MotionEvent event) {
        onTrackball(event);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void saveFocus(View focused) {
        savedFocus = focused;
    }

    View getSavedFocus() {
        return savedFocus;
    }

    public Dialog getDialog() {
        return null;
    }

    public View getPreferredFocus() {
        return null;
    }

    public void addCommand(NavCommand command) {
        // Uses equals, so adding the same command twice keeps one entry.
        if (!commands.contains(command)) {
            commands.add(command);
        }
    }

    public void removeCommand(NavCommand command) {
        commands.remove(command);
    }

    public void removeAllCommands() {
        commands.clear();
    }

    public Vector<NavCommand> getCommands() {
        // A copy, so callers can change the returned vector without touching the screen's
        // commands.
        return new Vector<NavCommand>(commands);
    }

    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public CommandListener getCommandListener() {
        return commandListener;
    }
}
