/*
 * Keeps one Stack of screens per tab key in a static table. Every navigation (switchTab, show)
 * edits a stack and then tells the NavBarController to display its top screen and refresh the tab
 * bar. The current key picks the stack that getCurrentScreen and the short show overload work on.
 * Settings come from Talnolor.config, and the preferences, screen checks and geocoder use
 * AppContextHolder.context, so the activity must be created first.
 */
package de.talnolor.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import de.talnolor.android.EmptyScreen;
import de.talnolor.android.map.MapScreen;
import de.talnolor.android.navbar.NavBarController;
import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.ui.navbar.NavCommand;
import de.talnolor.main.Talnolor;

import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * The app's navigation state: one screen stack per tab, the current tab, and the start figures.
 */
public final class AppState {

	/** push the screen onto the stack */
	public static final int PUSH = 7;
	/** go back to the screen when it is in the stack, else replace the top */
	public static final int BACK = 9;
	/** make the screen the root of a fresh stack */
	public static final int ROOT = 12;

	/**
	 * Keyed by tab tag; a stack is made on demand, and ROOT replaces an existing one with a fresh
	 * stack.
	 */
	public static final Hashtable<String, Stack<Screen>> screenStacks = new Hashtable<String, Stack<Screen>>();

	/**
	 * Volatile, so a tab switch is seen by worker threads; null until the first switchTab.
	 */
	public static volatile String currentStackKey;

	/**
	 * NavCommand does not override equals or hashCode, so icons are found by object identity; a
	 * new command with the same label has no icon.
	 */
	private static final Hashtable<NavCommand, IconRenderer> commandIcons = new Hashtable<NavCommand, IconRenderer>();

	private AppState() {
	}

	public static String getCurrentTab() {
		return currentStackKey;
	}

	/** Shows the tab's screen stack, creating its root screen on the first visit. */
	public static void switchTab(String tag) {
		currentStackKey = tag;
		Stack<Screen> stack = screenStacks.get(tag);
		// An empty stack counts as unvisited and gets a new root screen, so a tab always has a
		// screen to show.
		if (stack == null || stack.isEmpty()) {
			stack = new Stack<Screen>();
			if ("livemap".equals(tag)) {
				MapScreen map = new MapScreen(null);
				// On large screens the live map tab is the line live map (mode 3), its overlay on.
				if (Talnolor.isTablet() && "1".equals(Talnolor.config.get("ACTIVATE_LIVEMAPS"))) {
					map.setLivemapEnabled(true);
					map.setMode(3);
				}
				stack.push(map);
			} else {
				stack.push(new EmptyScreen());
			}
			screenStacks.put(tag, stack);
		}
		NavBarController controller = NavBarController.getInstance(AppContextHolder.activity);
		// Revisiting a tab shows its top screen, not its root, so each tab keeps its stack across
		// tab switches.
		controller.setCurrentScreen(stack.peek());
		controller.refreshTabState();
	}

	public static void show(Screen screen, Object arg, int mode) {
		show(screen, arg, currentStackKey, mode);
	}

	/**
	 * Puts the screen on the stack of the key as the mode says (PUSH, BACK, ROOT) and shows it; no screen
	 * (a root's Back) leaves the stacks as they are.
	 */
	public static void show(Screen screen, Object arg, String key, int mode) {
		// A null screen changes nothing, not even the current key.
		if (screen == null) {
			return;
		}
		Stack<Screen> stack = screenStacks.get(key);
		// ROOT drops the key's old stack entirely; a missing stack is created for any mode.
		if (stack == null || mode == ROOT) {
			stack = new Stack<Screen>();
			screenStacks.put(key, stack);
		}
		// For example, with the stack [A, B, C], BACK to A pops C and B and leaves A on top.
		if (mode == BACK && stack.contains(screen)) {
			while (stack.peek() != screen) {
				stack.pop();
			}
		} else {
			// BACK to a screen not in the stack replaces the top, so [A, B] with BACK to D gives
			// [A, D]; on an empty stack it just pushes.
			if (mode == BACK && !stack.isEmpty()) {
				stack.pop();
			}
			stack.push(screen);
		}
		// The key becomes current even when it names another tab, so show can also change tabs.
		currentStackKey = key;
		NavBarController controller = NavBarController.getInstance(AppContextHolder.activity);
		controller.setCurrentScreen(screen);
		controller.refreshTabState();
	}

	public static void openScreen(Screen screen, Object arg, String key, int mode) {
		show(screen, arg, key, mode);
	}

	/** The top of the current stack, null before the first tab. */
	public static Screen getCurrentScreen(boolean any) {
		// A null key, or a missing or empty stack, gives null; the argument is not read.
		Stack<Screen> stack = currentStackKey == null ? null : screenStacks.get(currentStackKey);
		return stack == null || stack.isEmpty() ? null : stack.peek();
	}

	/** 0: no nav bar, the screen is the whole content; 1: nav bar; 2: nav bar, all tabs lit for regular users. */
	public static int getNavMode() {
		String mode = Talnolor.config.get("NAV_MODE");
		// A missing setting means 1; a value that is not an integer makes parseInt throw
		// NumberFormatException.
		return mode == null ? 1 : Integer.parseInt(mode);
	}

	public static boolean isPushEnabled() {
		return "1".equals(Talnolor.config.get("PUSH_ENABLED"));
	}

	private static SharedPreferences preferences() {
		return AppContextHolder.context.getSharedPreferences("appstate", Context.MODE_PRIVATE);
	}

	public static int getLaunchCount() {
		return preferences().getInt("launchCount", 0);
	}

	/** Counts one more start of the app. */
	public static void countLaunch() {
		// Reads the count, then writes it back with a synchronous commit; starting from 0, the
		// first launch stores 1.
		preferences().edit().putInt("launchCount", getLaunchCount() + 1).commit();
	}

	public static void setCommandIcon(NavCommand command, IconRenderer icon) {
		commandIcons.put(command, icon);
	}

	public static IconRenderer getCommandIcon(NavCommand command) {
		return commandIcons.get(command);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getOrientation() {
		return AppContextHolder.context.getResources().getConfiguration().orientation;
	}

	/** The address at the point, from the host's geocoder; null when it knows none. */
	public static String addressAt(int latE6, int lonE6) {
		try {
			// Micro-degrees are converted back to degrees, so 52500000 becomes 52.5; only the
			// first match is requested.
			List<Address> found = new Geocoder(AppContextHolder.context)
					.getFromLocation(latE6 / 1E6, lonE6 / 1E6, 1);
			// An address with no lines (max index -1) is treated like no match.
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// no geocoder answer: no address
		}
		return null;
	}
}
