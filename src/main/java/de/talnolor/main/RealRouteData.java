/*
 * Adds row-based access on top of RouteData. Each stop row is mapped to a part by getStopPart, and
 * its name, details and product key are read from that part.
 */
package de.talnolor.main;

import de.talnolor.offline.TextResources;

import java.util.Vector;

/** Route data of a connection of the plan, with real path points. The plan has no realtime data. */
public class RealRouteData extends RouteData
{
	/**
	 * Returns the stored array itself, so a caller that changes it changes the route.
	 */
	public int[] getSegmentPoints(int i, int point) { return parts.get(i).points[point]; }
	public boolean isRealtime() { return false; }
	public Vector getRawStops(int i) { return getStops(i); }
	public Vector getRawEntries(int i) { return getEntries(i); }
	/**
	 * Needs part i's stops to be loaded; until then getStops returns null.
	 */
	public int getRawStopCount(int i) { return getStops(i).size(); }

	/** the stop row f: where its section departs */
	public String getStopName(int conn, int f) { return getStartName(getStopPart(conn, f)); }

	/** the stop row f: the section's line (or walk) and where it ends */
	public String getStopDetails(int conn, int f)
	{
		Part p = parts.get(getStopPart(conn, f));
		// A walk part (type 1) shows the WALK text instead of a line name, followed by " - " and
		// the end name.
		return (p.type == 1 ? TextResources.getText("WALK") : p.name) + " - " + p.endName;
	}

	/** the stop row f: the product key of its section in the "map" table */
	public String getProductKey(int conn, int f) { Part p = parts.get(getStopPart(conn, f)); return p.type == 1 ? "WALK" : p.productKey; }
}
