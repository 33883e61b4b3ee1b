package de.talnolor.b;

import java.util.Vector;

/** Stands in for the native "talnolor" kernel's train search: the plan's trips by name. */
public class KernelSession {
	private final Vector<Kernel.Trip> found = new Vector<Kernel.Trip>();

	/** Resets the session for reuse. */
	public void b() {
		found.clear();
	}

	/** Finds up to max trips named name (any case), through the station when it is valid. */
	public boolean a(KernelVersion name, StationHandle station, KernelTime time, KernelProduct profile, KernelVersion lang, KernelVersion passLists, int max) {
		found.clear();
		for (Kernel.Trip t : Kernel.getTrips())
			if (found.size() < max && t.name.equalsIgnoreCase(name.toString()) && (station == null || !station.a() || t.stopOf(station.getId()) >= 0))
				found.add(t);
		return !found.isEmpty();
	}

	public int count() {
		return found.size();
	}

	public Kernel.Trip getTrip(int i) {
		return found.get(i);
	}
}
