/*
 * Rebuilds the parts from OfflinePlan's latest KernelResult: for each connection it adds one ride
 * part, then loads that connection's stop entries through a SegmentLoader.
 */
package de.talnolor.offline;

import de.talnolor.b.KernelResult;
import de.talnolor.main.RouteData;
import de.talnolor.main.SegmentLoader;

/** The connections of the last offline search, one part each (a direct trip), with their stops. */
public class OfflineRouteData extends RouteData
{
	/** Reads the connections of OfflinePlan's search result again. */
	public void refresh()
	{
		KernelResult result = OfflinePlan.getSearchResult();
		// Clearing first keeps part c aligned with connection c for setEntries.
		parts.clear();
		for (int c = 0; c < result.a(); c++)
		{
			parts.add(ride(result.getTrip(c), result.getDepartureStop(c), result.getArrivalStop(c)));
			// A fresh loader per connection, so its flags belong to index c.
			SegmentLoader loader = new SegmentLoader(this, null, null);
			setEntries(loader.load(null, null, c), loader.flags, c);
		}
	}
}
