/*
 * Tests of MapScreen: start clears the static screen stacks, config and map view, opens the
 * livemap tab and waits for the map. Helpers send synthetic touch events to the map view, run the
 * main looper and wait on conditions; nearby centres on Stockholm C at zoom 14 and lists stations,
 * and tapBubble taps a point and then inside the bubble above it. Tests check overlays, bar
 * buttons, bubbles, zoom and which screen becomes visible.
 */
package de.talnolor.android.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import de.talnolor.android.EmptyScreen;
import de.talnolor.android.navbar.Screen;
import de.talnolor.android.samtrafiken.R;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.main.Location;
import de.talnolor.main.Talnolor;
import de.talnolor.offline.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	AppContextHolder app;
	MapScreen map;

	@Before
	public void start() {
		// Static state outlives a test, so it is cleared before the activity is built.
		AppState.screenStacks.clear();
		Talnolor.config.clear();
		MapScreen.mapView = null;
		app = Robolectric.buildActivity(AppContextHolder.class).setup().get();
		idle();
		app.getWindow().getDecorView().findViewWithTag("livemap").performClick();
		waitFor(() -> app.getNavBar().getVisibleScreen() instanceof MapScreen);
		map = (MapScreen) app.getNavBar().getVisibleScreen();
	}

	@After
	public void stop() {
		MapScreen.mapView = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks up to 1000 times with 5 ms sleeps and looper idles, about 5 s, then asserts; an
	 * interrupted sleep is ignored.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	View bar(int id) {
		return map.getRootView().findViewById(id);
	}

	void touch(int action, float x, float y) {
		touch(action, x, y, SystemClock.uptimeMillis());
	}

	void touch(int action, float x, float y, long t) {
		// Down time and event time are both t, so events with spaced t values form a timed
		// gesture.
		MapScreen.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		// Idling 400 ms of looper time runs handlers the tap posted with a delay, such as one
		// waiting to rule out a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	Point pixels(Location l) {
		return MapScreen.mapView.getProjection().toPixels(new GeoPoint(l.getLatitude(), l.getLongitude()), null);
	}

	/** zoom 14 at Stockholm C, then the stations button */
	void nearby() {
		map.centerOn(59330200, 18058800);
		map.setZoomLevel(14);
		bar(R.id.map_stations).performClick();
		// Waits until the station search has filled the route spinner.
		waitFor(() -> map.routeSpinner.getAdapter().getCount() > 0);
	}

	/** the text the visible screen shows, "" for none */
	String shown() {
		View v = app.getNavBar().getVisibleScreen().getRootView();
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	/** taps p, then inside the bubble there */
	void tapBubble(Point p) {
		tap(p);
		// 35 px above the point falls inside the bubble drawn there.
		tap(new Point(p.x, p.y - 35));
	}

	@Test
	public void journeyStopBubbleSearchNamesItsSection() {
		// Loads a journey into the route overlay; the bubble search of its point 3 must show
		// Flemingsberg with the section Stockholm C - Södertälje C.
		map.getOverlay().loadSegments(null, map, RouteOverlayTest.journey(), map.getOverlay(), -1, false);
		map.setMode(1);
		map.setZoomLevel(12);
		GeoPoint g = map.getOverlay().getPoints()[3];
		map.centerOn(g.getLatitudeE6(), g.getLongitudeE6());
		tapBubble(MapScreen.mapView.getProjection().toPixels(g, null));
		waitFor(() -> shown().equals("Flemingsberg\nStation\nStockholm C - Södertälje C"));
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletHistoryCommandOpensHistory() {
		map.setMode(3);
		map.onShow();
		// Menu item 2 is the history command on a tablet; it leads to an EmptyScreen.
		app.onOptionsItemSelected(new RoboMenuItem(2));
		waitFor(() -> app.getNavBar().getVisibleScreen() instanceof EmptyScreen);
	}

	@Test
	public void titleShowsAppIcon() {
		// View 97000 is the title bar; its first child must be the app icon.
		assertTrue(((ViewGroup) map.getRootView().findViewById(97000)).getChildAt(0) instanceof ImageView);
	}

	@Test
	public void addressWithoutNameShowsNoNull() {
		map.centerOn(59330200, 18058800);
		map.setZoomLevel(14);
		// The map centre at zoom 14 holds an address without a name; the search shown must read
		// Address, with no null.
		tapBubble(new Point(MapScreen.mapView.getWidth() / 2, MapScreen.mapView.getHeight() / 2));
		waitFor(() -> shown().equals("Address"));
	}

	@Test
	public void mapOpensWithBarOverlaysAndStationsButtonFromZoom13() {
		assertNotNull(map.getRootView().findViewById(97000));
		assertSame(MapScreen.mapView, map.getRootView().findViewById(2));
		assertTrue(MapScreen.mapView.getOverlays().contains(map.locationOverlay));
		assertTrue(MapScreen.mapView.getOverlays().contains(map.getOverlay()));
		// The stations button is enabled only from zoom 13: disabled at 12, enabled at 13.
		map.setZoomLevel(12);
		assertFalse(bar(R.id.map_stations).isEnabled());
		map.setZoomLevel(13);
		assertTrue(bar(R.id.map_stations).isEnabled());
	}

	@Test
	public void nearbyStationsAreListedAndARowCentresTheMap() {
		nearby();
		Location first = (Location) map.getOverlay().getLocations().get(0);
		assertEquals("Stockholm C", first.getName());
		assertEquals(View.VISIBLE, map.routeSpinner.getVisibility());
		View row = map.routeSpinner.getAdapter().getView(0, null, map.routeSpinner);
		// A spinner row holds a group of texts: the name, then a detail starting " [Station".
		ViewGroup texts = (ViewGroup) ((ViewGroup) row).getChildAt(0);
		assertEquals("Stockholm C", ((TextView) texts.getChildAt(0)).getText().toString());
		assertTrue(((TextView) texts.getChildAt(1)).getText().toString().startsWith(" [Station"));
		Location second = (Location) map.getOverlay().getLocations().get(1);
		// Choosing row 1 centres the map on the second location.
		map.routeSpinner.setSelection(1);
		idle();
		assertEquals(new GeoPoint(second.getLatitude(), second.getLongitude()), MapScreen.mapView.getMapCenter());
	}

	@Test
	public void tapShowsBubbleInsideOpensSearchOutsideCloses() {
		nearby();
		Location first = (Location) map.getOverlay().getLocations().get(0);
		Point p = pixels(first);
		tap(p);
		assertTrue(MapScreen.mapView.getOverlays().contains(map.stationOverlay));
		assertEquals("Stockholm C", map.stationOverlay.getLocation().getName());
		p = pixels(first);
		// A tap 200 px right and below lies outside the bubble and closes it; tapping the station,
		// then 35 px above, opens LocationSearchTask.
		tap(new Point(p.x + 200, p.y + 200));
		assertFalse(MapScreen.mapView.getOverlays().contains(map.stationOverlay));
		tap(p);
		tap(new Point(p.x, p.y - 35));
		waitFor(() -> app.getNavBar().getVisibleScreen().getClass().getSimpleName().equals("LocationSearchTask"));
	}

	@Test
	public void backSatelliteToggleAndCommandsAreRecorded() throws Exception {
		Screen parent = new EmptyScreen();
		map.setParentScreen(parent);
		bar(R.id.map_mapmode).performClick();
		// The mode button turns satellite on and then shows mapIcon; the mode command turns it off
		// again.
		assertTrue(MapScreen.mapView.isSatellite());
		assertSame(map.mapIcon, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) bar(R.id.map_mapmode)).getDrawable()).getBitmap());
		map.onCommand(MapScreen.mapModeCommand, map);
		assertFalse(MapScreen.mapView.isSatellite());
		// Back returns to the parent screen set above.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> app.getNavBar().getVisibleScreen() == parent);
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletHeaderSearchRunsLineSearch() {
		map.setMode(3);
		ViewGroup root = (ViewGroup) map.getRootView();
		// The header is the first child of the root's last child; its first button runs the line
		// search.
		ViewGroup header = (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
		((ImageButton) header.getChildAt(0)).performClick();
		waitFor(() -> app.getNavBar().getVisibleScreen().getClass().getSimpleName().equals("LivemapTask"));
	}

	@Test
	public void zoomButtonsDoubleTapDpadAndHideTimer() {
		map.centerOn(59330200, 18058800);
		map.setZoomLevel(10);
		map.zoomButtons.findViewById(R.id.map_zoom_in).performClick();
		assertEquals(11, MapScreen.mapView.getZoomLevel());
		map.zoomButtons.findViewById(R.id.map_zoom_out).performClick();
		assertEquals(10, MapScreen.mapView.getZoomLevel());
		Point c = MapScreen.mapView.getProjection().toPixels(MapScreen.mapView.getMapCenter(), null);
		GeoPoint target = MapScreen.mapView.getProjection().fromPixels(c.x + 50, c.y);
		long t = SystemClock.uptimeMillis();
		// Four events 60 ms apart, down, up, down, up, 50 px right of the centre form a double
		// tap: zoom goes from 10 to 11 and the map centres on the tapped point.
		for (int i = 0; i < 4; i++)
			touch(i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, c.x + 50, c.y, t + i * 60);
		assertEquals(11, MapScreen.mapView.getZoomLevel());
		assertEquals(target, MapScreen.mapView.getMapCenter());
		assertEquals(View.VISIBLE, map.zoomButtons.getVisibility());
		// Dpad up pans 10 px, so the new centre is the point 10 px above.
		GeoPoint up = MapScreen.mapView.getProjection().fromPixels(c.x, c.y - 10);
		app.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(up, MapScreen.mapView.getMapCenter());
		// With no further input the zoom buttons hide after a delay.
		waitFor(() -> map.zoomButtons.getVisibility() == View.GONE);
	}

	@Test
	public void currentPositionCentresOnLastKnownLocation() {
		map.centerOn(59330200, 18058800);
		// Without a known fix the button leaves the centre unchanged.
		bar(R.id.map_current_pos).performClick();
		assertEquals(new GeoPoint(59330200, 18058800), MapScreen.mapView.getMapCenter());
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.8585);
		fix.setLongitude(17.6466);
		fix.setTime(1);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		bar(R.id.map_current_pos).performClick();
		assertTrue(map.locationOverlay.isMyLocationEnabled());
		// The fix 59.8585, 17.6466 in degrees becomes GeoPoint 59858500, 17646600 in millionths of
		// a degree.
		assertEquals(new GeoPoint(59858500, 17646600), MapScreen.mapView.getMapCenter());
	}
}
