/*
 * Mutable place value with plain getters and setters. Only getTypeKey derives anything, mapping
 * the type number to a key used both for texts and for map icons.
 */
package de.talnolor.main;

/**
 * A place the user can travel from or to: a station of the plan (type 1), an address (type 2) or
 * a point of interest. Coordinates are micro-degrees.
 */
public class Location {

	private String name;
	private int type;
	/**
	 * Micro-degrees: 52.5° is stored as 52500000, so an int covers the full ±180° range (180000000
	 * is below the int limit).
	 */
	private int latitude;
	private int longitude;
	private String address;
	private String description;
	private int distance;
	/** the kernel's station id, 0 when the location is not a plan station */
	private int stationId;
	/** extra minutes to reach this location when it is one of several start stations */
	private int offset;

	/**
	 * The name starts as null, and LocationResolver skips locations with a null name.
	 */
	public Location() {
		this(null);
	}

	/**
	 * All other fields keep Java defaults: numbers are 0, so the type reads as POI, and strings
	 * are null.
	 */
	public Location(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** distance in metres from the point a search started at, 0 when unknown */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/** the text key naming the kind of location, also its key in the "map" icon table */
	public String getTypeKey() {
		// Every type other than 1 and 2, including the default 0, maps to "POI".
		return type == 1 ? "STATION" : type == 2 ? "ADDRESS" : "POI";
	}

	/** the kernel's station id */
	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	/** the extra minutes of a start station */
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
