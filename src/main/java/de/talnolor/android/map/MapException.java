/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package de.talnolor.android.map;

/**
 * The map or its resources cannot be set up.
 */
public class MapException extends RuntimeException {
	public MapException(String message) {
		super(message);
	}
}
