/*
 * Screen whose map the live controller redraws after each update; a null map view is skipped.
 */
package de.talnolor.android.map;

import com.google.android.maps.MapView;

/**
 * A screen showing a map that others (the live map) draw on.
 */
public interface MapListener {
	MapView getMapView();
}
