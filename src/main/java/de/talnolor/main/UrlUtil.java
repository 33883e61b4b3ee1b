package de.talnolor.main;

/**
 * Turns a configured address into a URL.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** Adds http:// to an address that names no scheme. */
    public static String toUrl(String address) {
        String url = address.trim();
        return url.contains("://") ? url : "http://" + url;
    }
}
