package de.talnolor.b;

/** Stands in for the native "talnolor" kernel's station-board engine over the plan's trips. */
public class OfflineEngine {
	private static KernelQuery query = new KernelQuery();
	private static OfflineStatus status = new OfflineStatus();

	/** Resets the query and the board. */
	public static void a() {
		query = new KernelQuery();
		status = new OfflineStatus();
	}

	public static KernelQuery b() {
		return query;
	}

	public static OfflineStatus c() {
		return status;
	}

	/** Runs the board query: trips stopping at the station within the window, sorted by time. */
	public static boolean d() {
		KernelQuery q = query;
		status.entries.clear();
		if (!new StationHandle(q.station).a() || q.time < 0)
			return false;
		for (int t = 0; t < Kernel.getTrips().size(); t++) {
			Kernel.Trip trip = Kernel.getTrips().get(t);
			int s = trip.stopOf(q.station), v = trip.stopOf(q.via), m = s < 0 ? -1 : trip.minutes[s];
			if (s < 0 || !q.categories[trip.category] || Math.floorMod(m - q.time, 1440) > q.window
					|| (q.departures ? s == trip.stations.length - 1 : s == 0)
					|| (q.viaOn && (v < 0 || (q.departures ? v < s : v > s))))
				continue;
			status.entries.add(new int[] { t, s });
		}
		status.entries.sort(java.util.Comparator.comparingInt(a -> Math.floorMod(Kernel.getTrips().get(a[0]).minutes[a[1]] - q.time, 1440)));
		return true;
	}
}
