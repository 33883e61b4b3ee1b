/*
 * Exercises the map screen's route overlay under Robolectric by opening the live map, feeding it a
 * journey or a line, and checking the route spinner, the drawn paths, the loaded points, the
 * nearest-location lookup and the zoom. Every test calls open() first. It resets the static screen
 * stacks, config and map view, and it sets the map and ov fields that the other helpers read.
 * Drawing is checked through a Canvas subclass that only records calls. Row choices go through
 * row(), which moves the spinner and also calls the screen's selection handler.
 */
package de.talnolor.android.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.google.android.maps.GeoPoint;

import de.talnolor.android.samtrafiken.R;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.b.Kernel;
import de.talnolor.main.*;
import de.talnolor.offline.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RouteOverlayTest {
	MapScreen map;
	RouteOverlay ov;

	/**
	 * Polls up to 1000 times, sleeping 5 ms and draining the main looper each round so that posted
	 * UI work runs, then asserts the condition. A condition that is never met fails after about
	 * five seconds of sleeping instead of hanging.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			try { Thread.sleep(5); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	void open() {
		// Stacks, config and the map view are static, so they are cleared here or an earlier
		// test's state would carry over; nulling the map view makes the click below build a fresh
		// one.
		AppState.screenStacks.clear();
		Talnolor.config.clear();
		MapScreen.mapView = null;
		// Clicking the view tagged livemap switches to the map tab, but the screen appears
		// asynchronously, so the code waits before reading it.
		Robolectric.buildActivity(AppContextHolder.class).setup().get().getWindow().getDecorView().findViewWithTag("livemap").performClick();
		waitFor(() -> AppContextHolder.activity.getNavBar().getVisibleScreen() instanceof MapScreen);
		map = (MapScreen) AppContextHolder.activity.getNavBar().getVisibleScreen();
		ov = map.getOverlay();
	}

	/** The documented example: a walk without points, J 41 from its stop 2 to 4, a walk with 4 points. */
	static RealRouteData journey() {
		// Keeps the J 41 trip whose first station id is 103; if several match, the last one wins,
		// and if none matches, ride() receives null.
		Kernel.Trip j41 = null;
		for (Kernel.Trip t : Kernel.getTrips()) if (t.name.equals("J 41") && t.stations[0] == 103) j41 = t;
		// The ride's start and end are reused as the first walk's end and the second walk's start,
		// so the three parts join without gaps.
		RouteData.Part w = new RouteData.Part(), r = RouteData.ride(j41, 2, 4), w2 = new RouteData.Part();
		w.type = w2.type = 1;
		w.start = new int[] { 18060000, 59340000 };
		w.end = r.start;
		w.startName = "Home";
		w.endName = w2.startName = r.endName;
		w2.start = r.end;
		// The walk's point 0 is the ride's end and its end is point 3, so the point list and the
		// endpoints agree.
		w2.points = new int[][] { r.end, { 17630000, 59190000 }, { 17635000, 59188000 }, { 17640000, 59185000 } };
		w2.end = w2.points[3];
		w2.endName = "Work";
		RealRouteData d = new RealRouteData();
		d.parts.addAll(List.of(w, r, w2));
		return d;
	}

	/** paint colours of the drawn paths, then the numbers of circles and bitmaps */
	List<Integer> draw() {
		// Slots 0 and 1 count circles and bitmaps, and each drawPath call appends its paint colour
		// after them, so the list reads both counts first and then the colours in drawing order.
		List<Integer> out = new ArrayList<>(List.of(0, 0));
		// A 9 by 9 bitmap suffices because the overridden methods only record their calls and draw
		// nothing.
		ov.draw(new Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)) {
			public void drawPath(Path p, Paint pt) { out.add(pt.getColor()); }
			public void drawCircle(float x, float y, float rad, Paint pt) { out.set(0, out.get(0) + 1); }
			public void drawBitmap(Bitmap b, float x, float y, Paint pt) { out.set(1, out.get(1) + 1); }
		}, MapScreen.mapView, false);
		return out;
	}

	int color(int id) { return map.getRootView().getResources().getColor(id); }

	void row(int r) {
		// Besides moving the spinner, the handler is called directly with the row as both position
		// and id, so the choice takes effect before the next assertion.
		map.routeSpinner.setSelection(r);
		map.onItemSelected(null, null, r, r);
	}

	@Test
	public void journeyOnMap() {
		open();
		ov.loadSegments(null, map, journey(), ov, -1, false);
		ov.setMode(1);
		map.setMode(1);
		map.setZoomLevel(12);
		assertEquals(View.VISIBLE, map.routeSpinner.getVisibility());
		SpinnerAdapter a = map.routeSpinner.getAdapter();
		// Three rows, one per part; row 1 is the ride, labelled with its end station, and its row
		// view starts with an image.
		assertEquals(3, a.getCount());
		assertEquals("Stockholm C", a.getItem(1));
		assertTrue(((ViewGroup) a.getView(1, null, map.routeSpinner)).getChildAt(0) instanceof ImageView);
		int walk = color(R.color.map_walk), sel = color(R.color.map_selected);
		// With no row chosen, the first walk is painted in the selected colour, the ride in
		// map_train and the last walk in map_walk, after 8 circles and 4 bitmaps; choosing row 1
		// moves the selected colour to the ride.
		assertEquals(List.of(8, 4, sel, color(R.color.map_train), walk), draw());
		row(1);
		assertEquals(List.of(8, 4, walk, sel, walk), draw());
	}

	@Test
	public void journeyCommandsInMode1() {
		open();
		ov.loadSegments(null, map, journey(), ov, -1, false);
		map.setMode(1);
		// In mode 1 with a journey the screen offers exactly these four commands, and onShow must
		// not add any more.
		assertEquals(List.of(map.backCommand, map.mapTextCommand, map.mapTextMapCommand, map.mapMapCommand), map.getCommands());
		map.onShow();
		assertEquals(4, map.getCommands().size());
		map.onCommand(map.mapTextMapCommand, map);
		assertEquals(View.VISIBLE, map.routeSpinner.getVisibility());
		assertEquals(3, map.routeSpinner.getAdapter().getCount());
		row(1);
		// Index 3 is the second path colour after the two counts, which is the ride once row 1 is
		// chosen.
		assertEquals(color(R.color.map_selected), (int) draw().get(3));
		map.onCommand(map.mapMapCommand, map);
		assertEquals(View.INVISIBLE, map.routeSpinner.getVisibility());
		map.onCommand(map.mapTextCommand, map);
		// The text command leaves the map for a StationSearchTask screen, which appears
		// asynchronously.
		waitFor(() -> AppContextHolder.activity.getNavBar().getVisibleScreen() instanceof StationSearchTask);
	}

	@Test
	public void connectionRowsAreThoseOfItsIndex() {
		open();
		// Passing index 1 limits the rows to that part: the adapter holds only the ride's end
		// station, and the text view lists just that ride.
		ov.setJourney(null, null, journey(), 1);
		map.setMode(1);
		SpinnerAdapter a = map.routeSpinner.getAdapter();
		assertEquals(1, a.getCount());
		assertEquals("Stockholm C", a.getItem(0));
		map.onCommand(map.mapTextCommand, map);
		waitFor(() -> AppContextHolder.activity.getNavBar().getVisibleScreen() instanceof StationSearchTask);
		View v = AppContextHolder.activity.getNavBar().getVisibleScreen().getRootView();
		assertEquals("Stockholm C  J 41 - Södertälje C\n", ((android.widget.TextView) v).getText().toString());
	}

	@Test
	public void lineOnMap() {
		open();
		map.currentLocationName = "Bus 4";
		map.setMode(2);
		// Mode 2 with a line name fills the spinner later, so the test waits until all six rows
		// have arrived.
		waitFor(() -> map.routeSpinner.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, map.routeSpinner.getVisibility());
		assertEquals("Slussen - Stockholm C", map.routeSpinner.getAdapter().getItem(2));
		// Expected centres per row, latitude then longitude in E6 units; rows 3 and 4 are empty
		// and the loop skips them.
		int[][] centres = { { 59342500, 18021300 }, { 59320000, 18071600 }, { 59325100, 18065200 }, {}, {}, { 59361000, 17971000 } };
		for (int r : new int[] { 0, 1, 2, 5 }) {
			row(r);
			assertEquals(new GeoPoint(centres[r][0], centres[r][1]), MapScreen.mapView.getMapCenter());
		}
	}

	@Test
	public void loadSegmentsCountsAndFills() {
		open();
		ov.loadSegments(null, null, journey(), ov, -1, false);
		// The whole journey gives 9 points with segments starting at 0, 1 and 5, so segment 0
		// holds one point and segments 1 and 2 hold four each; asking for index 1 alone yields 5
		// points in one segment.
		assertEquals(9, ov.getPoints().length);
		assertArrayEquals(new int[] { 0, 1, 5 }, ov.segmentIndices);
		ov.loadSegments(null, null, journey(), ov, 1, false);
		assertEquals(5, ov.getPoints().length);
		assertArrayEquals(new int[] { 0 }, ov.segmentIndices);
	}

	/** J 41 Märsta - Stockholm C, a walk without stops to Slussen, Bus 4 Slussen - Solna; realtime */
	@Test
	public void loadSegmentsOfOneSection() {
		open();
		Kernel.Trip j41 = null, bus = null;
		for (Kernel.Trip t : Kernel.getTrips()) {
			if (t.name.equals("J 41") && t.stations[0] == 103) j41 = t;
			if (t.name.equals("Bus 4")) bus = t;
		}
		RouteData.Part r = RouteData.ride(j41, 0, 2), w = new RouteData.Part(), r2 = RouteData.ride(bus, 0, 2);
		w.type = 1;
		w.start = r.end;
		w.end = r2.start;
		RealRouteData d = new RealRouteData() { public boolean isRealtime() { return true; } };
		d.parts.addAll(List.of(r, w, r2));
		// Entries are loaded and stored on the data for the two rides, parts 0 and 2, before the
		// overlay reads it; the walk gets none.
		for (int i : new int[] { 0, 2 }) {
			SegmentLoader l = new SegmentLoader(d, null, null);
			d.setEntries(l.load(null, null, i), l.flags, i);
		}
		// Section 1, the walk without stops, yields only its two endpoints in realtime, and point
		// 1's latitude equals r2.start[1], since index 1 of these arrays holds the latitude.
		ov.loadSegments(null, null, d, ov, 1, true);
		assertEquals(2, ov.getPoints().length);
		assertEquals(r2.start[1], ov.getPoints()[1].getLatitudeE6());
		// With USE_REALGRAPH set, section 0 yields 4 points and none of them is null.
		Talnolor.config.put("USE_REALGRAPH", "1");
		ov.loadSegments(null, null, d, ov, 0, false);
		assertEquals(4, ov.getPoints().length);
		assertFalse(Arrays.asList(ov.getPoints()).contains(null));
	}

	@Test
	public void findNearestFallsBack() {
		open();
		ov.loadSegments(null, map, journey(), ov, -1, false);
		map.setZoomLevel(12);
		// Screen centre in pixels; every lookup below asks for the location nearest the middle
		// after the map is centred.
		Point mid = new Point(MapScreen.mapView.getWidth() / 2, MapScreen.mapView.getHeight() / 2);
		GeoPoint p = ov.getPoints()[3];
		map.centerOn(p.getLatitudeE6(), p.getLongitudeE6());
		// Centred on journey point 3, the nearest stop is Flemingsberg; at the second position the
		// lookup falls back to Uppsala C.
		assertEquals("Flemingsberg", ov.findNearest(mid, true).name);
		map.centerOn(59858000, 17647000);
		assertEquals("Uppsala C", ov.findNearest(mid, true).name);
		// Passing false, or zooming in to level 14 with true, returns a location of type 2
		// instead.
		assertEquals(2, ov.findNearest(mid, false).getLocation().getType());
		map.setZoomLevel(14);
		assertEquals(2, ov.findNearest(mid, true).getLocation().getType());
	}

	static Location loc(int lat) {
		// Each location is named after its latitude and shares a fixed longitude, so the locations
		// differ only north to south.
		Location l = new Location("" + lat);
		l.setLatitude(lat);
		l.setLongitude(18000000);
		return l;
	}

	@Test
	public void mergeLocationsPrunes() {
		open();
		Location far = loc(61000000), a = loc(59330000), b = loc(59900000);
		// Merging a location equal in coordinates to a, plus b, around a centre at a's latitude
		// drops the far one and leaves a list equal to a followed by b.
		ov.setLocations(new Vector<>(List.of(far, a)));
		ov.mergeLocations(new Vector<>(List.of(loc(59330000), b)), new GeoPoint(59330000, 18000000));
		assertEquals(List.of(a, b), ov.getLocations());
	}

	@Test
	public void zoomToPointsPadsSpan() {
		open();
		// The centre is the midpoint of the extremes: latitude (59300000+59340000)/2 = 59320000
		// and longitude (17950000+18100000)/2 = 18025000.
		map.zoomToPoints(new GeoPoint[] { new GeoPoint(59300000, 18000000), new GeoPoint(59320000, 17950000), new GeoPoint(59340000, 18100000) });
		assertEquals(new GeoPoint(59320000, 18025000), MapScreen.mapView.getMapCenter());
		int z = MapScreen.mapView.getZoomLevel();
		// The raw spans are 40000 by 150000; zooming to the wider 52000 by 165000 lands on the
		// same level, which shows that zoomToPoints widened the span before zooming.
		MapScreen.mapView.getController().zoomToSpan(52000, 165000);
		assertEquals(z, MapScreen.mapView.getZoomLevel());
	}
}
