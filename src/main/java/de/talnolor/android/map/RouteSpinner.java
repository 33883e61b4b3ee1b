/*
 * Plain Spinner subclass built from a context alone, adding only its own type.
 */
package de.talnolor.android.map;

import android.content.Context;
import android.widget.Spinner;

/**
 * The drop-down list over the map: stations, stops of a connection or a line.
 */
public class RouteSpinner extends Spinner {
	public RouteSpinner(Context context) {
		super(context);
	}
}
