/*
 * Process-wide singleton that computes vehicle positions from the offline plan's trips by
 * interpolating between stops at the current minute of the day. startUpdates computes once right
 * away and then repeatedly on a daemon Timer thread. Each update swaps in a new vehicle vector,
 * moves the tracked location to the nearest vehicle of the same line, and redraws every registered
 * MapListener's map on the UI thread. Overlays read the latest vehicles through visible(), which
 * applies the category settings and the chosen line name.
 */
package de.talnolor.android.map;

import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.b.Kernel;
import de.talnolor.b.StationHandle;
import de.talnolor.main.Location;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Live vehicle positions, computed from the offline plan's trips, refreshed for the registered
 * map screens while the updates run. Also holds the live map's targets: the chosen line and the
 * tracked vehicle.
 */
public final class LivemapController {

	/** refresh period in milliseconds */
	private static final int PERIOD = 10000;

	static LivemapController instance;

	/** A trip running at the computed time, at its position between two stops. */
	static final class Vehicle {
		final Kernel.Trip trip;
		final int latitude;
		final int longitude;
		final String description;

		Vehicle(Kernel.Trip trip, int latitude, int longitude, String description) {
			this.trip = trip;
			this.latitude = latitude;
			this.longitude = longitude;
			this.description = description;
		}

		Location toLocation() {
			Location location = new Location(trip.name);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setDescription(description);
			return location;
		}
	}

	/**
	 * Vector is synchronized, and update iterates over a copy, so screens may register or leave
	 * while a redraw runs.
	 */
	final Vector<MapListener> listeners = new Vector<MapListener>();
	/**
	 * Replaced wholesale on each update, never modified in place, and volatile, so a reader sees
	 * either the whole old vector or the whole new one.
	 */
	private volatile Vector<Vehicle> vehicles = new Vector<Vehicle>();
	Timer timer;
	private Location location;
	private LocationListener locationListener;
	private String locationName;
	private int locationId = -1;

	public static synchronized LivemapController getInstance() {
		if (instance == null) {
			instance = new LivemapController();
		}
		return instance;
	}

	public void addListener(MapListener screen) {
		// Duplicates are ignored, so a screen registered twice is redrawn once and removed by a
		// single removeListener.
		if (!listeners.contains(screen)) {
			listeners.add(screen);
		}
	}

	public void removeListener(MapListener screen) {
		listeners.remove(screen);
	}

	/** Computes the positions now, then every PERIOD until stopUpdates. */
	synchronized void startUpdates() {
		// A running timer makes this a no-op, so repeated starts do not stack timers. The first
		// update runs on the caller's thread.
		if (timer == null) {
			update(now());
			// Daemon thread. A cancelled Timer cannot schedule again, which is why stopUpdates
			// drops it and a later start makes a new one here.
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					update(now());
				}
			}, PERIOD, PERIOD);
		}
	}

	public synchronized void stopUpdates() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** the current minute of the day */
	static double now() {
		Calendar c = Calendar.getInstance();
		// Fractional minute of the day: 08:15:30 gives 480 + 15 + 0.5 = 495.5.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) / 60.0;
	}

	/**
	 * Computes the positions at the minute of the day, tells the location listener where the
	 * tracked vehicle is now and redraws the listeners' maps.
	 */
	void update(double minute) {
		// Runs on the timer thread, or on the caller's thread for the first run; only the block
		// posted below touches views.
		vehicles = positions(Kernel.getTrips(), minute);
		// Snapshot of the tracked location, compared by identity on the UI thread to detect a
		// replacement made in the meantime.
		final Location tracked = location;
		Vehicle next = null;
		// With nothing tracked the loop runs over an empty vector, so tracked is never
		// dereferenced while null.
		for (Vehicle v : tracked == null ? new Vector<Vehicle>() : vehicles) {
			// the same line's vehicle nearest to where the tracked one was
			if (v.trip.name.equals(tracked.getName()) && (next == null
					|| distance(v, tracked) < distance(next, tracked))) {
				next = v;
			}
		}
		// Copied to a final local so the UI runnable can capture it.
		final Vehicle moved = next;
		// Without an activity the vehicles are still updated, but nothing is moved or redrawn.
		if (AppContextHolder.activity != null) {
			AppContextHolder.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skips the move when the tracked location was replaced or cleared since the
					// snapshot, so a newer choice is not overwritten by a stale nearest vehicle.
					if (moved != null && locationListener != null && location == tracked) {
						// A fresh object each time; it becomes the next update's snapshot.
						location = moved.toLocation();
						locationListener.onLocationChanged(location);
					}
					for (MapListener l : new Vector<MapListener>(listeners)) {
						if (l.getMapView() != null) {
							// Only schedules a redraw; the overlay's draw then reads visible().
							l.getMapView().postInvalidate();
						}
					}
				}
			});
		}
	}

	private static double distance(Vehicle v, Location l) {
		// Planar distance in the stored coordinate units; it only ranks candidates, so the scale
		// does not matter.
		return Math.hypot(v.latitude - l.getLatitude(), v.longitude - l.getLongitude());
	}

	/**
	 * The trips running at the minute of the day, each placed on the straight line between the two
	 * stops it runs between, in proportion to the time passed since the first of them.
	 */
	static Vector<Vehicle> positions(Vector<Kernel.Trip> trips, double minute) {
		Vector<Vehicle> result = new Vector<Vehicle>();
		for (Kernel.Trip trip : trips) {
			// Stops at the first hop whose time window holds the minute, so a trip yields at most
			// one vehicle. A trip with fewer than two stations yields none.
			for (int i = 0; i + 1 < trip.stations.length; i++) {
				int t0 = trip.minutes[i];
				int t1 = trip.minutes[i + 1];
				// Windows include both ends, so at a stop time shared by two hops the earlier hop
				// wins.
				if (minute >= t0 && minute <= t1) {
					// Share of the hop already run, 0 when both stops share a time. Times 600 and
					// 610 at minute 603.5 give 0.35.
					double f = t1 == t0 ? 0 : (minute - t0) / (t1 - t0);
					StationHandle a = new StationHandle(trip.stations[i]);
					StationHandle b = new StationHandle(trip.stations[i + 1]);
					// Linear interpolation per axis, rounded: latitudes 52000000 and 52001000 at f
					// 0.35 give 52000350.
					result.add(new Vehicle(trip,
							(int) Math.round(a.getLatitude() + f * (b.getLatitude() - a.getLatitude())),
							(int) Math.round(a.getLongitude() + f * (b.getLongitude() - a.getLongitude())),
							a.d() + " - " + b.d()));
					a.g();
					b.g();
					break;
				}
			}
		}
		return result;
	}

	/** The vehicles the live map shows: of the shown categories, and of the chosen line if any. */
	Vector<Vehicle> visible() {
		Vector<Vehicle> result = new Vector<Vehicle>();
		// Reads the volatile field once, so the loop sees one consistent vector even if an update
		// swaps it.
		for (Vehicle v : vehicles) {
			// A null line name means no line is chosen, and every shown category passes.
			if (LivemapSettings.getInstance().isShown(v.trip.category)
					&& (locationName == null || locationName.equals(v.trip.name))) {
				result.add(v);
			}
		}
		return result;
	}

	/** the tracked vehicle, null when none */
	Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		// A non-null location is followed by later updates while a listener is set; null stops the
		// following.
		this.location = location;
	}

	public void setLocationListener(LocationListener listener) {
		this.locationListener = listener;
	}

	/** the chosen line's name; null shows all lines */
	public void setLocationName(String name) {
		this.locationName = name;
	}

	public void setLocationId(int id) {
		this.locationId = id;
	}
}
