package de.talnolor.b;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stands in for the native "talnolor" kernel: loads the plan file "planb" (station lines
 * S|id|name|lonE6|latE6, daily trip lines T|name|cat|id@HHMM|..., pool lines
 * V|version|validity|from|to) and answers direct-trip connection searches over it.
 */
public class Kernel {
	/** A daily trip of the plan: station ids and minutes of the day, one per stop. */
	public static final class Trip {
		public final String name;
		public final int category;
		public final int[] stations;
		public final int[] minutes;

		Trip(String name, int category, int[] stations, int[] minutes) {
			this.name = name;
			this.category = category;
			this.stations = stations;
			this.minutes = minutes;
		}

		/** index of the station's stop, -1 when the trip does not stop there */
		int stopOf(int id) {
			for (int i = 0; i < stations.length; i++)
				if (stations[i] == id) return i;
			return -1;
		}
	}

	/** stations by id: name, lonE6, latE6 */
	static final Map<Integer, Object[]> stations = new LinkedHashMap<Integer, Object[]>();
	private static final Vector<Trip> trips = new Vector<Trip>();
	private static final List<String[]> pools = new ArrayList<String[]>();
	private static String dir;
	private static String error = "";
	private static final KernelStationList list = new KernelStationList();
	/** connections (trip index, departure stop, arrival stop) of the current search, sorted by departure (arrive-by: by arrival) */
	private static final List<int[]> found = new ArrayList<int[]>();
	private static int lo, hi;

	public static void a(String planDir) {
		dir = planDir;
	}

	/** kernel settings without an effect in the stand-in */
	public static void b(int setting) {
	}

	public static void a(int setting) {
	}

	/** Loads dir/planb; trips are skipped in stations-only mode. */
	public static boolean a(int lang, boolean stationsOnly) {
		stations.clear();
		trips.clear();
		pools.clear();
		found.clear();
		lo = hi = 0;
		int no = 0;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(dir + "planb"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				no++;
				String[] f = line.trim().split("\\|", -1);
				if (f[0].equals("S")) {
					stations.put(Integer.parseInt(f[1]), new Object[] { f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]) });
				} else if (f[0].equals("V")) {
					pools.add(new String[] { f[1], f[2], f[3], f[4] });
				} else if (f[0].equals("T") && !stationsOnly) {
					int n = f.length - 3;
					if (n < 2) throw new IllegalArgumentException("trip needs 2 stops");
					int[] ids = new int[n], min = new int[n];
					for (int i = 0; i < n; i++) {
						String[] s = f[i + 3].split("@");
						ids[i] = Integer.parseInt(s[0]);
						min[i] = Integer.parseInt(s[1]) / 100 * 60 + Integer.parseInt(s[1]) % 100;
						if (!stations.containsKey(ids[i])) throw new IllegalArgumentException("unknown station " + ids[i]);
					}
					trips.add(new Trip(f[1], Integer.parseInt(f[2]), ids, min));
				}
			}
		} catch (Exception e) {
			stations.clear();
			trips.clear();
			error = "planb line " + no + ": " + e;
			return false;
		}
		if (stations.isEmpty()) {
			error = "planb has no stations";
			return false;
		}
		return true;
	}

	/** the last error */
	public static String g() {
		return error;
	}

	public static Vector<Trip> getTrips() {
		return trips;
	}

	public static KernelStationList c() {
		return list;
	}

	public static KernelVersion a() {
		return new KernelVersion("1.0 (stand-in)");
	}

	/** number of pools */
	public static int b() {
		return pools.size();
	}

	/** what: 0 pool version, 1 validity, 2/3 data release from/to */
	public static KernelVersion a(int what, int pool) {
		return new KernelVersion(pools.get(pool)[what]);
	}

	/** Starts a search from slot 0. */
	public static boolean e() {
		return search(new int[] { list.slots[0] }, new int[] { 0 }, 1);
	}

	/** Starts a search from the start-station list. */
	public static boolean f() {
		return search(list.starts, list.offsets, list.startCount);
	}

	private static boolean search(int[] from, int[] offsets, int n) {
		found.clear();
		int to = list.slots[1], via = list.slots[2];
		if (n == 0 || !stations.containsKey(to))
			return false;
		List<int[]> keyed = new ArrayList<int[]>();
		for (int t = 0; t < trips.size(); t++) {
			Trip trip = trips.get(t);
			int b = trip.stopOf(to), v = trip.stopOf(via);
			if (!list.categories[trip.category] || b < 0) continue;
			for (int s = 0; s < n; s++) {
				int a = trip.stopOf(from[s]);
				if (a >= 0 && a < b && (via == 0 || (v > a && v < b)))
					keyed.add(new int[] { t, a, b, trip.minutes[a] - offsets[s] });
			}
		}
		keyed.sort((x, y) -> list.arrival ? trips.get(x[0]).minutes[x[2]] - trips.get(y[0]).minutes[y[2]] : x[3] - y[3]);
		found.addAll(keyed);
		lo = 0;
		if (list.arrival) {
			while (lo < found.size() && trips.get(found.get(lo)[0]).minutes[found.get(lo)[2]] <= list.time) lo++;
		} else {
			while (lo < found.size() && found.get(lo)[3] < list.time) lo++;
		}
		hi = lo;
		a(!list.arrival);
		return true;
	}

	/** Adds one later (or earlier) connection; false when there is none. */
	public static boolean a(boolean later) {
		if (later ? hi >= found.size() : lo <= 0)
			return false;
		if (later) hi++; else lo--;
		return true;
	}

	public static KernelResult d() {
		return new KernelResult(new ArrayList<int[]>(found.subList(lo, hi)));
	}
}
