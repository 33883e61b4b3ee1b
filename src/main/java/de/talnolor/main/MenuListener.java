/*
 * HistoryManager passes its command count as onMenuChanged's flags.
 */
package de.talnolor.main;

/**
 * Told when the menu of a screen changes (HistoryManager) or one of its items is chosen.
 */
public interface MenuListener {
	void onMenuChanged(int flags);

	boolean onSelectItem(int index, String text);
}
