package de.talnolor.b;

/** Stands in for the native "talnolor" kernel's station handle: a station id of the loaded plan. */
public class StationHandle {
	private final int id;

	public StationHandle() {
		this(0);
	}

	public StationHandle(int id) {
		this.id = id;
	}

	/** valid: the plan holds the station */
	public boolean a() {
		return Kernel.stations.containsKey(id);
	}

	/** the station's name */
	public KernelVersion d() {
		return new KernelVersion(a() ? (String) Kernel.stations.get(id)[0] : "");
	}

	/** release */
	public void g() {
	}

	public int getId() {
		return id;
	}

	public int getLongitude() {
		return a() ? (Integer) Kernel.stations.get(id)[1] : 0;
	}

	public int getLatitude() {
		return a() ? (Integer) Kernel.stations.get(id)[2] : 0;
	}
}
