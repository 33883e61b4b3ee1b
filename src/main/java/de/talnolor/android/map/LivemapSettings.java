/*
 * Process-wide singleton holding which product categories the live map hides, plus a fixed tap
 * search radius. Hidden categories live in a bit set, so unknown ones default to shown.
 */
package de.talnolor.android.map;

/**
 * The live map's choices: the product categories it shows and the search radius for taps.
 */
public final class LivemapSettings {

	static LivemapSettings instance;

	/** categories switched off; all are shown by default */
	private final java.util.BitSet hidden = new java.util.BitSet();

	private final int radius = 1000;

	public static synchronized LivemapSettings getInstance() {
		if (instance == null) {
			instance = new LivemapSettings();
		}
		return instance;
	}

	public boolean isShown(int category) {
		// BitSet.get is false for any index never set, so a new category shows until it is
		// switched off; a negative index throws.
		return !hidden.get(category);
	}

	public void setShown(int category, boolean shown) {
		hidden.set(category, !shown);
	}

	/** the search radius in metres */
	public int getRadius() {
		return radius;
	}
}
