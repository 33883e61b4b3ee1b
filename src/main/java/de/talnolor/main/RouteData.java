/*
 * Holds a route as a list of parts that map screens read by part index. ride builds a part from a
 * plan trip, SegmentLoader later fills its stops and entries, and setEntries marks them loaded
 * through the flags. Every accessor indexes parts directly, so an index outside 0 to
 * getPartCount()-1 throws. Stop rows map to parts: a journey (conn -1) has one row per part, while
 * connection conn has a single row for its part.
 */
package de.talnolor.main;

import de.talnolor.b.Kernel;
import de.talnolor.b.StationHandle;

import java.util.Vector;

/**
 * A route for the map: a list of parts, each from a start to an end. A connection list holds one
 * part per connection (setJourney's index), a journey one part per section (loadSegments' index).
 * Coordinates are int[]{lonE6, latE6}, stops int[]{lonE6, latE6, 1}, entries RouteEntry values.
 */
public class RouteData
{
	/** A walk (type 1) or a ride (type 2) of a plan trip from stop startIndex to stop endIndex. */
	public static class Part
	{
		/**
		 * 1 is a walk and 2 a ride; ride always sets 2.
		 */
		public int type;
		public String name, productKey;
		public Kernel.Trip trip;
		public int[] start, end;
		public String startName, endName;
		public int startFlag, endFlag, startInfo, endInfo;
		/**
		 * Positions in trip.stations, the same indices SegmentLoader uses for stops: dep 2 and arr
		 * 5 mean boarding at the trip's third station.
		 */
		public int startIndex, endIndex;
		/** bit 1: stops and entries are loaded */
		public int flags;
		/**
		 * SegmentLoader writes stops and getStops reads it. cachedStops is written only by
		 * setStops and cleared by resetRoute, and getStops never reads it.
		 */
		public Vector stops, entries, cachedStops;
		/** the real path points, none for a straight line */
		public int[][] points = new int[0][];
	}

	/**
	 * Public and mutable; SegmentLoader and RealRouteData read the parts directly.
	 */
	public final Vector<Part> parts = new Vector<Part>();

	/** A ride on the trip from stop dep to stop arr; its stops are loaded later (SegmentLoader). */
	public static Part ride(Kernel.Trip trip, int dep, int arr)
	{
		// dep and arr are not range-checked, so they must be valid indices of trip.stations.
		Part p = new Part();
		p.type = 2;
		p.trip = trip;
		p.name = trip.name;
		// A trip of category 3 gets "PRODUCT_3", the key RealRouteData hands out for the map
		// table.
		p.productKey = "PRODUCT_" + trip.category;
		p.startIndex = dep;
		p.endIndex = arr;
		// Each end is read through its own handle, and coordinates are stored as {lon, lat}, the
		// class's coordinate order.
		StationHandle h = new StationHandle(trip.stations[dep]);
		p.start = new int[] { h.getLongitude(), h.getLatitude() };
		p.startName = h.d().toString();
		p.startInfo = h.getId();
		h = new StationHandle(trip.stations[arr]);
		p.end = new int[] { h.getLongitude(), h.getLatitude() };
		p.endName = h.d().toString();
		p.endInfo = h.getId();
		// Both ends are plan stations, so getStartFlag and getEndFlag return 1 for a ride.
		p.startFlag = p.endFlag = 1;
		return p;
	}

	public int getPartCount() { return parts.size(); }
	public int getPartType(int i) { return parts.get(i).type; }
	/** the number of real path points */
	public int getSegmentCount(int i) { return parts.get(i).points.length; }
	public int[] getStartCoords(int i) { return parts.get(i).start; }
	public int[] getEndCoords(int i) { return parts.get(i).end; }
	public String getStartName(int i) { return parts.get(i).startName; }
	public String getEndName(int i) { return parts.get(i).endName; }
	/** not 0: the start is a station */
	public int getStartFlag(int i) { return parts.get(i).startFlag; }
	public int getEndFlag(int i) { return parts.get(i).endFlag; }
	/** the station id */
	public int getStartInfo(int i) { return parts.get(i).startInfo; }
	public int getEndInfo(int i) { return parts.get(i).endInfo; }

	/** Drops the part's loaded route graph, so that it is loaded again. */
	public void resetRoute(int i) { parts.get(i).cachedStops = null; }

	/**
	 * Only bit 1 is tested: flags 3 counts as loaded, 2 does not.
	 */
	public boolean hasStops(int i) { return (parts.get(i).flags & 1) == 1; }
	public Vector getStops(int i) { return parts.get(i).stops; }
	public Vector getCachedStops(int i) { return parts.get(i).cachedStops; }
	public void setStops(Vector stops, int i) { parts.get(i).cachedStops = stops; }
	public Vector getEntries(int i) { return parts.get(i).entries; }

	/**
	 * The flags replace the part's previous flags as a whole; SegmentLoader's flags are 1 or 0.
	 */
	public void setEntries(Vector entries, int flags, int i)
	{
		parts.get(i).entries = entries;
		parts.get(i).flags = flags;
	}

	/** index of the departure stop in the stops */
	public int getStartIndex(int i) { return parts.get(i).startIndex; }
	/** index of the arrival stop in the stops */
	public int getEndIndex(int i) { return parts.get(i).endIndex; }
	/** the route graph runs from after getGraphStartIndex to before getFirstIndex of the cached stops */
	public int getGraphStartIndex(int i) { return parts.get(i).startIndex; }
	/**
	 * One past the arrival stop: with startIndex 2 and endIndex 5, the graph covers stops 3 to 5
	 * and this returns 6.
	 */
	public int getFirstIndex(int i) { return parts.get(i).endIndex + 1; }

	/** The stop rows of connection conn (its index in the caller's list, its one part; -1: a journey, all parts), one per section. */
	public int getStopCount(int conn) { return conn < 0 ? parts.size() : 1; }
	/** the part of stop row f of connection conn */
	protected int getStopPart(int conn, int f) { return conn < 0 ? f : conn; }
}
