/*
 * Holds theme colour values as statics that can be changed at run time.
 */
package de.talnolor.offline;

/**
 * Colours of the app's theme.
 */
public final class ThemeColors {
	/** tint of the header buttons */
	public static int accentColor = 0xff3070c0;

	private ThemeColors() {
	}
}
