/*
 * Static settings store filled by load from an assets properties file, plus helpers that read the
 * running activity through AppContextHolder. load must run after AppContextHolder has set its
 * context, since it checks the screen size. The config map is shared by all code that reads
 * settings, and its active flag tells whether the app is running.
 */
package de.talnolor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.talnolor.android.EmptyScreen;
import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.offline.TextResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The app's settings (assets/config.properties) and app-wide switches.
 */
public final class Talnolor {

    /** Settings by key; active is set once the settings are loaded and the app runs. */
    public static final class Config extends Hashtable<String, String> {
        /**
         * Volatile, so a write on the UI thread is seen by worker threads without locking.
         */
        public volatile boolean active;
    }

    public static final Config config = new Config();

    /** Several screens of a stack side by side (large screens). */
    public static boolean useScrollTabs = false;

    public static Bitmap appIcon;

    private Talnolor() {
    }

    /** Loads the settings from the assets file, and the app icon. */
    public static void load(Context context) throws IOException {
        // Merged into the existing map: keys from an earlier load stay unless the file overwrites
        // them.
        config.putAll(readProperties(context, "config.properties"));
        // Reads the screen layout through AppContextHolder.context, which must already be set.
        useScrollTabs = isTablet();
        appIcon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    /** Reads a UTF-8 properties file of the assets. */
    public static Hashtable<String, String> readProperties(Context context, String file) throws IOException {
        Properties properties = new Properties();
        InputStream in = context.getAssets().open(file);
        // The stream is closed in finally, also when loading fails.
        try {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        Hashtable<String, String> result = new Hashtable<String, String>();
        // Copied into a Hashtable of strings; a key that appears twice in the file keeps its last
        // value.
        for (String key : properties.stringPropertyNames()) {
            result.put(key, properties.getProperty(key));
        }
        return result;
    }

    /** Runs the task on the UI thread. */
    public static void post(Runnable task) {
        // Needs a running activity; activity is null before onCreate and after onDestroy.
        AppContextHolder.activity.runOnUiThread(task);
    }

    public static boolean isTablet() {
        return AppContextHolder.isLargeScreen();
    }

    public static boolean isNearbySearchEnabled() {
        return "1".equals(config.get("NEARBY_SEARCH"));
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static Screen getHistoryScreen() {
        // Returns a new empty screen on every call, never a shared one.
        return new EmptyScreen();
    }

    public static String getHistoryTitle() {
        return TextResources.getText("REQ_TITLE");
    }
}
