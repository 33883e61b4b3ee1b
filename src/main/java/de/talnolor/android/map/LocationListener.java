/*
 * Callback the controller calls on the UI thread with the new location of the followed vehicle.
 */
package de.talnolor.android.map;

import de.talnolor.main.Location;

/**
 * Told when the location the live map follows moves (LivemapController.setLocationListener).
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
