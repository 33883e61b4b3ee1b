// Stand-in for the Google Maps v1 add-on's Projection: converts between GeoPoints and screen pixels.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Lacks the add-on's metersToEquatorPixels.
 */
public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
