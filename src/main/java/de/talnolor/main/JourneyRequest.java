/*
 * Mutable holder for a timetable request. Callers set the public fields directly, and the getters
 * return them as they are, with no copies or checks.
 */
package de.talnolor.main;

import de.talnolor.offline.TextResources;

/**
 * A request for the timetable: a connection (mode 0), a station board (1) or a train search (2).
 */
public class JourneyRequest {
	public int mode;
	/** start (or board station), destination (or train name for mode 2), via of a connection */
	public Location start = new Location(""), destination = new Location(""), via;
	/** board directions (mode 1) and start stations of a connection, or null */
	public Location[] directions, starts;
	/** the time is a departure time, else an arrival time */
	public boolean departure = true;
	/** product categories: "" all, else char i '1' enables category i */
	public String categories = "";
	/**
	 * Read only through x().
	 */
	public boolean option;
	/**
	 * Null until set; getProfile and getInitialTime both return this same object.
	 */
	public RequestProfile profile;
	public String passLists;

	/**
	 * Only the mode is set here; start and destination begin as new named locations, while via,
	 * directions, starts, profile and passLists begin as null.
	 */
	public JourneyRequest(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public Location getStart() {
		return start;
	}

	public Location getDestination() {
		return destination;
	}

	public Location getVia() {
		return via;
	}

	public Location[] getDirections() {
		return directions;
	}

	public Location[] getStarts() {
		return starts;
	}

	public boolean isDeparture() {
		return departure;
	}

	public String getCategories() {
		return categories;
	}

	public boolean x() {
		return option;
	}

	public RequestProfile getProfile() {
		return profile;
	}

	public void setProfile(RequestProfile profile) {
		this.profile = profile;
	}

	/** the initial time of a train search */
	public RequestProfile getInitialTime() {
		return profile;
	}

	/** language */
	public String getLanguage() {
		// Looked up in the loaded texts on every call rather than stored in the request.
		return TextResources.getText("CNF_LANG_KEY");
	}

	public String getPassLists() {
		return passLists;
	}
}
