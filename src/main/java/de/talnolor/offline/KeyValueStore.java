/*
 * Wraps one private SharedPreferences file per name, looked up through AppContextHolder's context;
 * values are strings, an absent key reads as null, and each put is written at once.
 */
package de.talnolor.offline;

import android.content.Context;
import android.content.SharedPreferences;

import de.talnolor.android.ui.app.AppContextHolder;

/**
 * A named store of persistent string values, kept in the app's SharedPreferences.
 */
public final class KeyValueStore {

	private final SharedPreferences preferences;

	private KeyValueStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static KeyValueStore open(String name) {
		// AppContextHolder.context must be set before open, since the preferences file is looked
		// up through it.
		return new KeyValueStore(AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	/** The value of the key, null when none is stored. */
	public String get(String key) {
		return preferences.getString(key, null);
	}

	public void put(String key, String value) {
		// commit writes synchronously, so a later get or a new open of the same name sees the
		// value; its boolean result is ignored.
		preferences.edit().putString(key, value).commit();
	}
}
