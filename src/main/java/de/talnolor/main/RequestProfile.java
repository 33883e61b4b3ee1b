/*
 * Wraps one Calendar set to the current time at construction; callers change it through the
 * returned object.
 */
package de.talnolor.main;

import java.util.Calendar;

/**
 * The date and time a request is made for; a new profile means "now".
 */
public class RequestProfile {

	private final Calendar time = Calendar.getInstance();

	public Calendar getTime() {
		return time;
	}
}
