/*
 * Static conversions between app-side values and kernel values. Versions go through their string
 * form. A Location becomes a StationHandle by its station id, and a StationHandle comes back as a
 * type-1 Location with its id and coordinates. A request profile's calendar becomes a
 * minute-of-day time.
 */
package de.talnolor.android;

import de.talnolor.b.KernelProduct;
import de.talnolor.b.KernelTime;
import de.talnolor.b.KernelVersion;
import de.talnolor.b.StationHandle;
import de.talnolor.main.Location;
import de.talnolor.main.RequestProfile;

import java.util.Calendar;

/**
 * Converts between the app's objects and the kernel's.
 */
public class KernelConverter {
	public static String toString(KernelVersion v) {
		return v.toString();
	}

	public static KernelVersion toKernelString(String s) {
		return new KernelVersion(s);
	}

	/** the location's kernel station, null for null */
	public static StationHandle toStation(Location l) {
		return l == null ? null : new StationHandle(l.getStationId());
	}

	/** a station Location (type 1) with the station's name, id and coordinates */
	public static Location toLocation(StationHandle h) {
		Location l = new Location(toString(h.d()));
		l.setType(1);
		l.setStationId(h.getId());
		l.setLatitude(h.getLatitude());
		l.setLongitude(h.getLongitude());
		return l;
	}

	/** the profile's time as minutes of the day */
	public static KernelTime toTime(RequestProfile p) {
		Calendar c = p.getTime();
		// Minutes since midnight with seconds dropped: 14:35 gives 14 * 60 + 35 = 875.
		return new KernelTime(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
	}

	public static KernelProduct toProduct(RequestProfile p) {
		return new KernelProduct();
	}
}
