/*
 * Two static caches: texts, filled by load from one properties asset, and tables, one per name,
 * filled lazily. getText falls back to the key, so a missing entry shows the key itself, for
 * example CMD_BACK as a button label.
 */
package de.talnolor.offline;

import android.content.Context;

import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.main.RequestProfile;
import de.talnolor.main.Talnolor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

/**
 * The app's texts (assets/texts.properties) and text tables (assets/table_NAME.properties).
 */
public final class TextResources {

	private static final Hashtable<String, String> texts = new Hashtable<String, String>();
	private static final Hashtable<String, Hashtable<String, String>> tables = new Hashtable<String, Hashtable<String, String>>();

	private TextResources() {
	}

	public static void load(Context context) throws IOException {
		// putAll adds to earlier entries and a key read again overwrites; until load runs, getText
		// returns keys.
		texts.putAll(Talnolor.readProperties(context, "texts.properties"));
	}

	/** The text for the key, or the key itself when there is none. */
	public static String getText(String key) {
		String text = texts.get(key);
		return text == null ? key : text;
	}

	/** The named table, read from the assets on first use. */
	public static synchronized Hashtable getTable(String name) {
		Hashtable<String, String> table = tables.get(name);
		if (table == null) {
			try {
				table = Talnolor.readProperties(AppContextHolder.context, "table_" + name + ".properties");
			} catch (IOException e) {
				table = new Hashtable<String, String>();
			}
			tables.put(name, table);
		}
		return table;
	}

	public static String formatDate(RequestProfile profile) {
		// A new SimpleDateFormat per call, since instances are not thread-safe and these methods
		// are static.
		return new SimpleDateFormat("dd.MM.yyyy").format(profile.getTime().getTime());
	}

	public static String formatTime(RequestProfile profile) {
		return new SimpleDateFormat("HH:mm").format(profile.getTime().getTime());
	}
}
