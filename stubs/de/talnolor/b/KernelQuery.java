package de.talnolor.b;

/** Stands in for the native "talnolor" kernel's station-board query. */
public class KernelQuery {
	int station, via;
	boolean viaOn, departures = true;
	final boolean[] categories = new boolean[KernelStationList.b()];
	int time, window;

	public void a(StationHandle station) {
		this.station = station == null ? 0 : station.getId();
	}

	/** the direction (via) station */
	public void b(StationHandle via) {
		this.via = via == null ? 0 : via.getId();
	}

	public void a(boolean viaOn) {
		this.viaOn = viaOn;
	}

	public void c(boolean departures) {
		this.departures = departures;
	}

	public void a(int category, boolean on) {
		if (category < categories.length) categories[category] = on;
	}

	/** an option without an effect in the stand-in */
	public void b(boolean on) {
	}

	/** the board's time window: from t, minutes long */
	public void a(KernelTime t, KernelProduct profile, int minutes) {
		time = t.minutes;
		window = minutes;
	}
}
