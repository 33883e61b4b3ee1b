/*
 * Single callback that receives a ready-made text to show.
 */
package de.talnolor.main;

/**
 * Shows a short message to the user.
 */
public interface MessageListener {
	void showMessage(String message);
}
