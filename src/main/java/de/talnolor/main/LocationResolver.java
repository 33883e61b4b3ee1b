/*
 * Scans a shared, app-wide list for the first location whose name equals the text exactly, with
 * case counting.
 */
package de.talnolor.main;

import java.util.Vector;

/**
 * Resolves a typed text to a location the user already knows (history, favourites).
 */
public class LocationResolver {
	public static final Vector<Location> known = new Vector<Location>();

	/** the known location with exactly this name, or null */
	public static Location resolve(String name) {
		// Locations with a null name never match, and a null argument returns null.
		for (Location l : known)
			if (l.getName() != null && l.getName().equals(name))
				return l;
		return null;
	}
}
