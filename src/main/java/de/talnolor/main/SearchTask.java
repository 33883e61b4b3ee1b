/*
 * Runs the search once in the constructor and keeps the result vector. Types other than 2 are
 * passed to the offline plan by name; type 2 reads the static StationIndex result set.
 */
package de.talnolor.main;

import de.talnolor.b.StationHandle;
import de.talnolor.b.StationIndex;
import de.talnolor.android.KernelConverter;
import de.talnolor.offline.OfflinePlan;

import java.util.Vector;

/** A search for locations in the plan: stations around a point, or stations by name. */
public class SearchTask
{
	private final Vector results;

	public SearchTask(Object caller, Location loc, int type, String name, int radius) throws Exception
	{
		results = search(caller, loc, type, name, radius);
	}

	public Vector getResults() { return results; }

	/**
	 * Type 2: the plan's stations around loc, nearest first, within radius metres (0: all), each
	 * with its distance. Other types: the stations named name (or loc's name). The caller (a
	 * request or listener) needs no answer from the plan.
	 */
	public static Vector search(Object caller, Location loc, int type, String name, int radius) throws Exception
	{
		// A null or empty name searches with loc itself; otherwise a new location carrying only
		// the name is used.
		if (type != 2)
			return OfflinePlan.findStations((name == null || name.length() == 0) ? loc : new Location(name), type);

		Vector result = new Vector();
		// StationIndex keeps the results statically: search fills them, count and get read them,
		// and close ends them.
		StationIndex.search(loc.getLongitude(), loc.getLatitude(), radius);
		for (int i = 0; i < StationIndex.count(); i++)
		{
			StationHandle h = StationIndex.get(i);
			Location station = KernelConverter.toLocation(h);
			float[] dist = new float[1];
			// Coordinates are converted back to degrees for the platform's distance call; a
			// station 1234.6 m away gets distance 1235.
			android.location.Location.distanceBetween(loc.getLatitude() / 1E6, loc.getLongitude() / 1E6,
				station.getLatitude() / 1E6, station.getLongitude() / 1E6, dist);
			station.setDistance(Math.round(dist[0]));
			result.add(station);
			h.g();
		}
		StationIndex.close();
		return result;
	}
}
