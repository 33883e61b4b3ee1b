package de.talnolor.main;

/**
 * Callbacks of timed and background tasks.
 */
public interface TaskListener {
	/** the hide timer ran out (DelayedCallbackTask) */
	void hideZoomButtons(int code);

	/** a background task finished, successfully or not */
	void onResult(boolean result, int type);
}
