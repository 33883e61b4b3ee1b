package de.talnolor.b;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the native "talnolor" kernel's coordinate search over the plan's stations. */
public class StationIndex {
	private static final List<StationHandle> hits = new ArrayList<StationHandle>();

	/** radius <= 0: all stations by distance; else those within radius metres, nearest first */
	public static void search(int lonE6, int latE6, int radius) {
		hits.clear();
		for (int id : Kernel.stations.keySet()) {
			StationHandle h = new StationHandle(id);
			if (radius <= 0 || distance(h, lonE6, latE6) <= radius) hits.add(h);
		}
		hits.sort((a, b) -> Double.compare(distance(a, lonE6, latE6), distance(b, lonE6, latE6)));
	}

	/** metres, equirectangular */
	private static double distance(StationHandle h, int lonE6, int latE6) {
		double x = (h.getLongitude() - lonE6) / 1e6 * Math.cos(Math.toRadians(latE6 / 1e6)), y = (h.getLatitude() - latE6) / 1e6;
		return Math.sqrt(x * x + y * y) * 111195;
	}

	public static int count() {
		return hits.size();
	}

	public static StationHandle get(int i) {
		return hits.get(i);
	}

	public static void close() {
		hits.clear();
	}
}
