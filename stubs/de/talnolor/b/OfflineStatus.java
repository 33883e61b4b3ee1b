package de.talnolor.b;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the native "talnolor" kernel's station board: trips with the board station's stop. */
public class OfflineStatus {
	/** trip index, stop index */
	final List<int[]> entries = new ArrayList<int[]>();

	public int count() {
		return entries.size();
	}

	public Kernel.Trip getTrip(int i) {
		return Kernel.getTrips().get(entries.get(i)[0]);
	}

	public int getStop(int i) {
		return entries.get(i)[1];
	}
}
