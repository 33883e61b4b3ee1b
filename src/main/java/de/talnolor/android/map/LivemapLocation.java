/*
 * Immutable pair of a chosen line's name and its index, built by LineListener and stored on the
 * map screen.
 */
package de.talnolor.android.map;

/**
 * A line chosen in the line search: its name and its index in the plan's line list.
 */
class LivemapLocation {

	private final String name;
	private final int id;

	LivemapLocation(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
