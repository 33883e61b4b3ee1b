/*
 * Runnable, run off the UI thread, that finds the first plan trip whose name equals the screen's
 * currentLocationName. It builds route data with one ride part per hop and loads it into the
 * screen's route overlay. It then fills parallel name and detail arrays of n + 3 rows for n hops,
 * and posts the adapter change, the spinner update and the redraw to the UI thread.
 */
package de.talnolor.android.map;

import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.b.Kernel;
import de.talnolor.main.RealRouteData;
import de.talnolor.main.RouteData;
import de.talnolor.offline.TextResources;

/**
 * Mode 2 line search: loads the plan's line named currentLocationName into the overlay, one
 * part per hop between two stops, and lists it in the spinner: the whole line, the departure,
 * the hops, the arrival (the rows MapScreen.onItemSelected reads).
 */
class RequestTask implements Runnable
{
	private final MapScreen screen;

	RequestTask(MapScreen screen)
	{
		this.screen = screen;
	}

	public void run()
	{
		Kernel.Trip trip = null;
		for (Kernel.Trip t : Kernel.getTrips())
			if (t.name.equals(screen.currentLocationName)) { trip = t; break; }
		// With no matching trip, nothing is loaded and the spinner keeps its rows.
		if (trip == null) return;

		RealRouteData data = new RealRouteData();
		// Hop count: 4 stations give 3 hops and 6 rows.
		int n = trip.stations.length - 1;
		for (int s = 0; s < n; s++)
			data.parts.add(RouteData.ride(trip, s, s + 1));

		final RouteOverlay overlay = screen.getOverlay();
		overlay.loadSegments(screen.request, screen, data, overlay, -1, false);

		// Row 0 is the whole line, row 1 the departure, rows 2 to n + 1 the hops and row n + 2 the
		// arrival.
		final String[] names = new String[n + 3], details = new String[n + 3];
		names[0] = trip.name;
		details[0] = data.getStartName(0) + " - " + data.getEndName(n - 1);
		names[1] = data.getStartName(0);
		details[1] = TextResources.getText("DEPARTURE") + " " + formatMinutes(trip.minutes[0]);
		for (int s = 0; s < n; s++)
		{
			names[s + 2] = data.getStartName(s) + " - " + data.getEndName(s);
			// Each hop's detail is its departure and arrival minute: 545 and 552 give 09:05 -
			// 09:12.
			details[s + 2] = formatMinutes(trip.minutes[s]) + " - " + formatMinutes(trip.minutes[s + 1]);
		}
		names[n + 2] = data.getEndName(n - 1);
		details[n + 2] = TextResources.getText("ARRIVAL") + " " + formatMinutes(trip.minutes[n]);

		AppContextHolder.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// list and map side by side
				overlay.setMode(1);
				screen.routeSpinner.setAdapter(new RouteAdapter(names, details));
				screen.updateSpinnerVisibility();
				MapScreen.mapView.invalidate();
			}
		});
	}

	private static String formatMinutes(int minutes)
	{
		// Minute of the day as HH:MM: 545 gives 09:05, and 1500 gives 25:00 without wrapping.
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
