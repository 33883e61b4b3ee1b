package de.talnolor.b;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the native "talnolor" kernel's station lookup buffer (type 0: stations; the plan has no other). */
public class KernelResults {
	private static final List<StationHandle> hits = new ArrayList<StationHandle>();

	/** Quick lookup: an all-digit key is a station id, else an exact name; true when found. */
	public static boolean b(KernelVersion key, int type) {
		hits.clear();
		String k = key.toString();
		for (int id : Kernel.stations.keySet())
			if (type == 0 && (k.matches("[0-9]+") ? k.equals(String.valueOf(id)) : k.equals(Kernel.stations.get(id)[0])))
				hits.add(new StationHandle(id));
		return !hits.isEmpty();
	}

	/** Full search: exact name first, then prefix, then case-insensitive substring. */
	public static void a(KernelVersion key, int type) {
		hits.clear();
		String k = key.toString();
		for (int pass = 0; pass < 3 && type == 0; pass++)
			for (int id : Kernel.stations.keySet()) {
				String name = (String) Kernel.stations.get(id)[0];
				boolean exact = name.equals(k), prefix = name.startsWith(k);
				if (pass == 0 ? exact : pass == 1 ? prefix && !exact : !prefix && name.toLowerCase().contains(k.toLowerCase()))
					hits.add(new StationHandle(id));
			}
	}

	public static int a() {
		return hits.size();
	}

	public static StationHandle a(int i) {
		return hits.get(i);
	}
}
