/*
 * Holds one bitmap for an icon; the sheet constructor takes the tile at the index and delegates,
 * so both paths fill the same field, which render returns as is, possibly null.
 */
package de.talnolor.offline;

import android.graphics.Bitmap;

import de.talnolor.android.navbar.IconSheet;

/**
 * An icon: a bitmap, or one tile of an icon sheet.
 */
public class IconRenderer {
	private final Bitmap image;

	public IconRenderer(Bitmap image) {
		this.image = image;
	}

	public IconRenderer(IconSheet sheet, int index) {
		this(sheet.getTile(index));
	}

	/** the icon's bitmap, null for none */
	public Bitmap render() {
		return image;
	}
}
