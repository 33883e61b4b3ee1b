/*
 * Appends each command to a list and then tells the optional listener how many there are now.
 */
package de.talnolor.main;

import de.talnolor.android.ui.navbar.NavCommand;

import java.util.Vector;

/**
 * Records the commands a screen ran; its listener is told after each one.
 */
public class HistoryManager {
	private final Vector<NavCommand> commands = new Vector<NavCommand>();
	private MenuListener listener;

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	public void add(NavCommand command) {
		commands.add(command);
		// The count is passed as MenuListener's flags argument; with no listener the command is
		// only stored.
		if (listener != null) listener.onMenuChanged(commands.size());
	}
}
