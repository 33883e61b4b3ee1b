/*
 * Map point holding a GeoPoint in microdegrees, plus display data. When built from a Location, it
 * keeps that object. Otherwise getLocation builds a Location lazily from the name, type and point,
 * and caches it.
 */
package de.talnolor.android.map;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import de.talnolor.main.Location;

/**
 * A point shown on the map: a route point, a location or a vehicle.
 */
public class MapItem {
	/** index of the stop in the route data */
	int index;
	/** route section the point belongs to, -1 for none */
	int section = -1;
	GeoPoint point;
	Bitmap icon;
	String name;
	int flag;
	int info;
	/** 1 walk, 2 train */
	int kind;
	private final int locType;
	private Location location;

	public MapItem(Overlay owner, int latE6, int lonE6, int locType, Bitmap icon, String name) {
		point = new GeoPoint(latE6, lonE6);
		this.locType = locType;
		this.icon = icon;
		this.name = name;
	}

	public MapItem(Overlay owner, Location location) {
		// Takes name, type and coordinates from the location, with no icon.
		this(owner, location.getLatitude(), location.getLongitude(), location.getType(), null, location.getName());
		this.location = location;
	}

	/** the latitude */
	public int getX() {
		return point.getLatitudeE6();
	}

	/** the longitude */
	public int getY() {
		return point.getLongitudeE6();
	}

	public Location getLocation() {
		// Built once and cached, so later calls return the same object and edits to it persist.
		if (location == null) {
			location = new Location(name);
			location.setType(locType);
			location.setLatitude(point.getLatitudeE6());
			location.setLongitude(point.getLongitudeE6());
		}
		return location;
	}
}
