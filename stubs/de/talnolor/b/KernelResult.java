package de.talnolor.b;

import java.util.List;

/** Stands in for the native "talnolor" kernel's connection result: direct trips from start to destination. */
public class KernelResult {
	private final List<int[]> connections;

	KernelResult(List<int[]> connections) {
		this.connections = connections;
	}

	/** number of connections */
	public int a() {
		return connections.size();
	}

	public Kernel.Trip getTrip(int i) {
		return Kernel.getTrips().get(connections.get(i)[0]);
	}

	public int getDepartureStop(int i) {
		return connections.get(i)[1];
	}

	public int getArrivalStop(int i) {
		return connections.get(i)[2];
	}
}
