package de.talnolor.main;

/** The screen that opened the map to have a location chosen. */
public interface RouteSource
{
	/** the location chosen on the map, with the request code the map was opened with */
	void onLocationSelected(Location location, int requestCode);
}
