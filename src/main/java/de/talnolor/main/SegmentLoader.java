/*
 * Turns part i's trip into two parallel lists: stop coordinates stored on the part, and RouteEntry
 * values returned to the caller. The caller then hands these and flags to RouteData.setEntries.
 */
package de.talnolor.main;

import de.talnolor.android.navbar.Screen;
import de.talnolor.b.Kernel;
import de.talnolor.b.StationHandle;
import de.talnolor.offline.RouteEntry;

import java.util.Calendar;
import java.util.Vector;

/** Loads a part's stops from the plan: every stop of its trip, with coordinates and times. */
public class SegmentLoader
{
	/** the flags of the loaded entries for RouteData.setEntries: 1 when stops were loaded */
	public int flags;

	private final RouteData data;

	public SegmentLoader(RouteData data, TalnolorHost host, Object context)
	{
		this.data = data;
	}

	/** Loads the stops of part i into the data and returns its entries. */
	public Vector load(Screen screen, RouteListener listener, int i)
	{
		RouteData.Part p = data.parts.get(i);
		Kernel.Trip trip = p.trip;
		Vector entries = new Vector();
		// Each call replaces the part's stops, so loading twice gives the same list, not a doubled
		// one.
		p.stops = new Vector();
		// A part with no trip gets empty stops and entries and flags 0.
		for (int s = 0; trip != null && s < trip.stations.length; s++)
		{
			StationHandle h = new StationHandle(trip.stations[s]);
			p.stops.add(new int[] { h.getLongitude(), h.getLatitude(), 1 });
			RequestProfile time = new RequestProfile();
			// Trip minutes count from midnight, so 605 becomes 10:05; the date and seconds stay
			// those of the current moment.
			time.getTime().set(Calendar.HOUR_OF_DAY, trip.minutes[s] / 60);
			time.getTime().set(Calendar.MINUTE, trip.minutes[s] % 60);
			// Fixed slot order for RouteEntry: name, 1, time, null, stop index s, station id.
			Vector values = new Vector();
			values.add(h.d().toString());
			values.add(1);
			values.add(time);
			values.add(null);
			values.add(s);
			values.add(h.getId());
			entries.add(new RouteEntry(values));
			h.g();
		}
		flags = (trip != null) ? 1 : 0;
		return entries;
	}

	/** the stops of part i's route graph */
	public Vector loadStops(Screen screen, RouteListener listener, int i)
	{
		// Reloads everything and drops the entries; flags is still updated.
		load(screen, listener, i);
		return data.parts.get(i).stops;
	}
}
