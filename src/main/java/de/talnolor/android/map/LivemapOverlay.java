/*
 * Map overlay that draws the vehicles from LivemapController.visible() as coloured dots labelled
 * with their line name. start and stop register the screen with the controller and run or halt its
 * timer. findItemAt picks the vehicle nearest a tap and keeps it as selected. A tap on its bubble
 * then arrives at onLocationSelected, which hands the location to the controller and switches
 * tracking on. After that, each update that moves the vehicle calls onLocationChanged, which shows
 * the station again.
 */
package de.talnolor.android.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import de.talnolor.main.Location;
import de.talnolor.main.RouteSource;

/**
 * Draws the live vehicles of LivemapController; a tapped vehicle shows in the station bubble, and
 * a tap on the bubble makes the map follow it until the map is moved.
 */
public class LivemapOverlay extends Overlay implements RouteSource, LocationListener {

	/** a colour per product category */
	private static final int[] COLORS = {
			Color.RED, Color.BLUE, 0xff008000, Color.MAGENTA, 0xffff8000
	};

	private final MapScreen screen;
	/**
	 * Shared by all vehicles; its colour is reset before each one is drawn.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** the vehicle last found by a tap, null when none */
	LivemapController.Vehicle selected;

	/** true while the map follows the selected vehicle */
	boolean tracking;

	public LivemapOverlay(MapScreen screen) {
		this.screen = screen;
		paint.setTextSize(14);
	}

	/** Registers the screen for updates and starts them. */
	public void start() {
		LivemapController.getInstance().addListener(screen);
		LivemapController.getInstance().startUpdates();
	}

	public void stop() {
		LivemapController.getInstance().removeListener(screen);
		// Halts the shared timer for every registered screen, not just this one.
		LivemapController.getInstance().stopUpdates();
	}

	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	/** The tracked vehicle moved: the map and the bubble follow it while tracking. */
	@Override
	public void onLocationChanged(Location location) {
		// Without tracking, updates still move the controller's location, but the map stays put.
		if (tracking) {
			screen.showStation(location);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView view, boolean shadow) {
		super.draw(canvas, view, shadow);
		// Vehicles are drawn only in the non-shadow pass, so once per frame.
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (LivemapController.Vehicle v : LivemapController.getInstance().visible()) {
			view.getProjection().toPixels(new GeoPoint(v.latitude, v.longitude), p);
			// The category wraps over the five colours: category 7 gets index 2.
			paint.setColor(COLORS[v.trip.category % COLORS.length]);
			// Dot of radius 8 pixels; the label starts 10 pixels right of and 5 below its centre.
			canvas.drawCircle(p.x, p.y, 8, paint);
			canvas.drawText(v.trip.name, p.x + 10, p.y + 5, paint);
		}
	}

	/** The shown vehicle nearest to the point within 30 pixels, null when none or the overlay is off the map. */
	public MapItem findItemAt(Point pt, boolean clearWhenAway) {
		// Cleared first, so a miss or a detached overlay also drops the earlier selection.
		selected = null;
		if (!screen.getMapView().getOverlays().contains(this)) {
			return null;
		}
		// Only vehicles strictly closer than 30 pixels count, and each closer one lowers the bar,
		// so the nearest wins.
		double best = 30;
		Point p = new Point();
		for (LivemapController.Vehicle v : LivemapController.getInstance().visible()) {
			screen.getMapView().getProjection().toPixels(new GeoPoint(v.latitude, v.longitude), p);
			double d = Math.hypot(p.x - pt.x, p.y - pt.y);
			if (d < best) {
				best = d;
				selected = v;
			}
		}
		// The item is owned by the screen's route overlay and wraps a fresh Location copied from
		// the vehicle.
		return selected == null ? null : new MapItem(screen.getOverlay(), selected.toLocation());
	}

	/** the listener for a tap on the bubble: this overlay while a vehicle is selected */
	public RouteSource getSelectionListener() {
		// null tells the caller that a bubble tap has nothing to handle.
		return selected == null ? null : this;
	}

	/** the selected vehicle's product category */
	public int getSelectionType() {
		return selected == null ? 0 : selected.trip.category;
	}

	/** A tap on the vehicle's bubble: track it. */
	@Override
	public void onLocationSelected(Location location, int type) {
		// From now on the controller follows this location, swapping in the nearest vehicle of the
		// same name on each update.
		LivemapController.getInstance().setLocation(location);
		LivemapController.getInstance().setLocationListener(this);
		// Set last; the next update's onLocationChanged then moves the map.
		tracking = true;
	}
}
