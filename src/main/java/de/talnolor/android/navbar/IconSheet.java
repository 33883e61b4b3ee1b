/*
 * Wraps a decoded bitmap of square tiles laid out in one row: load reads it from the class path,
 * and getTile cuts out a tile by index. getIcon separately finds a drawable resource id by
 * reflection on R.drawable and decodes it.
 */
package de.talnolor.android.navbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.talnolor.android.samtrafiken.R;
import de.talnolor.android.ui.app.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;

/**
 * A sprite sheet: square icons side by side in one image. Also looks up drawables by name.
 */
public class IconSheet {
    private final Bitmap sheet;

    private IconSheet(Bitmap sheet) {
        this.sheet = sheet;
    }

    /** Loads the sheet from the class path. */
    public static IconSheet load(String path) throws IOException {
        InputStream in = IconSheet.class.getResourceAsStream(path);
        // getResourceAsStream returns null for a missing resource; that is turned into an
        // IOException, so callers handle one kind of failure.
        if (in == null) {
            throw new IOException(path + " missing");
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException(path + " unreadable");
            }
            return new IconSheet(bitmap);
        } finally {
            // Closed on every path, including the unreadable case.
            in.close();
        }
    }

    /** The icon at the index; tiles are as wide as the sheet is high. */
    public Bitmap getTile(int index) {
        int size = sheet.getHeight();
        // Index 2 on a 32-pixel-high sheet cuts x 64 to 96; an index past the last tile makes
        // createBitmap throw.
        return Bitmap.createBitmap(sheet, index * size, 0, size, size);
    }

    /** The drawable of that name as a bitmap. */
    public static Bitmap getIcon(String name) throws Exception {
        // An unknown name throws NoSuchFieldException from getField.
        return BitmapFactory.decodeResource(AppContextHolder.context.getResources(),
                R.drawable.class.getField(name).getInt(null));
    }
}
