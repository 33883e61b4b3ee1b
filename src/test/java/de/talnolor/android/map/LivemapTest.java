/*
 * Tests of the live map: each opens the app, taps the livemap tab and waits for the MapScreen,
 * then drives the live button, vehicle taps, line search and category filter, checking
 * LivemapController's visible vehicles at fixed minutes of the day. Controller, settings, screen
 * stacks and map view are static, so reset clears them before and after each test and when a test
 * restarts the app.
 */
package de.talnolor.android.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.samtrafiken.R;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.b.Kernel;
import de.talnolor.main.Talnolor;
import de.talnolor.offline.AppState;
import de.talnolor.offline.LivemapTask;
import de.talnolor.offline.TextResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class LivemapTest {

	/** 10:10, when four of the plan's trips run */
	static final double T = 610;

	MapScreen screen;

	@Before
	public void start() throws Exception {
		reset();
		screen = (MapScreen) open();
	}

	@After
	public void reset() {
		// stopUpdates first, so the old controller's timer stops before the instance is dropped.
		if (LivemapController.instance != null) {
			LivemapController.instance.stopUpdates();
		}
		LivemapController.instance = null;
		LivemapSettings.instance = null;
		AppState.screenStacks.clear();
		MapScreen.mapView = null;
	}

	Screen open() throws Exception {
		Robolectric.buildActivity(AppContextHolder.class).setup();
		// The view tagged livemap opens the map; the screen appears only after the looper runs,
		// hence waitFor.
		AppContextHolder.activity.getWindow().getDecorView().findViewWithTag("livemap").performClick();
		return waitFor(MapScreen.class);
	}

	Screen waitFor(Class<?> type) throws Exception {
		// Up to 400 rounds of 5 ms sleep and looper idle, about 2 s, then fails if the screen is
		// still not shown.
		for (int i = 0; i < 400 && !type.isInstance(visible()); i++) {
			Thread.sleep(5);
			idle();
		}
		assertTrue(type.isInstance(visible()));
		return visible();
	}

	static Screen visible() {
		return AppContextHolder.activity.getNavBar().getVisibleScreen();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	View button(int id) {
		return screen.getRootView().findViewById(id);
	}

	static LivemapController c() {
		return LivemapController.getInstance();
	}

	boolean liveShown() {
		return MapScreen.mapView.getOverlays().contains(screen.livemapOverlay);
	}

	@Test
	public void liveButtonTogglesOverlayAndHintShowsOnce() throws Exception {
		button(R.id.map_live).performClick();
		assertTrue(liveShown());
		assertNotNull(c().timer);
		// update takes minutes of the day; at T four trips are under way.
		c().update(T);
		assertEquals(4, c().visible().size());
		// The first-time hint is not shown at once, so the loop waits for a dialog.
		for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(5);
			idle();
		}
		assertEquals(TextResources.getText("LIVEMAP_FIRST_HINT"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		button(R.id.map_live).performClick();
		assertFalse(liveShown());
		assertNull(c().timer);
		// restart: the hint does not come again
		reset();
		screen = (MapScreen) open();
		button(R.id.map_live).performClick();
		Thread.sleep(50);
		idle();
		assertTrue(liveShown());
		// The shown-dialog list still holds the first run's hint, so a count of one means the
		// restart showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void withoutSettingButtonHiddenAndZoomInBar() throws Exception {
		// The setting is in place before the constructor runs; clearing mapView makes the screen
		// build a new map view.
		Talnolor.config.put("ACTIVATE_LIVEMAPS", "0");
		MapScreen.mapView = null;
		screen = new MapScreen(null);
		assertEquals(View.GONE, button(R.id.map_live).getVisibility());
		// Same parent: the hidden live button sits in the zoom buttons' bar.
		assertSame(button(R.id.map_live).getParent(), button(R.id.map_zoom_in).getParent());
	}

	@Test
	public void leavingStopsUpdatesComingBackRestarts() throws Exception {
		button(R.id.map_live).performClick();
		assertTrue(c().listeners.contains(screen));
		// Leaving through home must stop the timer and unregister the screen; open returns the
		// same MapScreen and restarts both.
		AppContextHolder.activity.getWindow().getDecorView().findViewWithTag("home").performClick();
		waitFor(de.talnolor.android.EmptyScreen.class);
		assertNull(c().timer);
		assertFalse(c().listeners.contains(screen));
		assertSame(screen, open());
		assertNotNull(c().timer);
		assertTrue(c().listeners.contains(screen));
	}

	@Test
	public void tapOnVehicleShowsBubbleAndTracks() throws Exception {
		button(R.id.map_live).performClick();
		c().update(T);
		LivemapController.Vehicle v = c().visible().get(0);
		// A tap at the vehicle's pixel opens the bubble named after its trip.
		screen.handleTap(MapScreen.mapView.getProjection().toPixels(new GeoPoint(v.latitude, v.longitude), null), true);
		assertTrue(MapScreen.mapView.getOverlays().contains(screen.stationOverlay));
		assertEquals(v.trip.name, screen.stationOverlay.getLocation().getName());
		Point p = MapScreen.mapView.getProjection().toPixels(new GeoPoint(v.latitude, v.longitude), null);
		// 30 px above the vehicle lies inside the bubble; that tap starts tracking.
		screen.handleTap(new Point(p.x, p.y - 30), true);
		assertTrue(screen.livemapOverlay.tracking);
		// Two minutes later the vehicle has moved, and the tracked bubble's location follows it.
		c().update(T + 2);
		assertNotEquals(v.latitude, screen.stationOverlay.getLocation().getLatitude());
		// A drag on the map ends tracking.
		MapScreen.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
		assertFalse(screen.livemapOverlay.tracking);
	}

	@Test
	public void lineSearchChoosesLine() throws Exception {
		// Clicking the third line returns to the same map with that line as location name.
		screen.onCommand(screen.lineSearchCommand, screen);
		ListView list = (ListView) waitFor(LivemapTask.class).getView();
		String line = (String) list.getAdapter().getItem(2);
		list.performItemClick(null, 2, 2);
		assertSame(screen, waitFor(MapScreen.class));
		assertEquals(line, screen.currentLocationName);
		button(R.id.map_live).performClick();
		c().update(T);
		assertEquals(1, c().visible().size());
		assertEquals(line, c().visible().get(0).trip.name);
	}

	@Test
	public void productsButtonFiltersCategories() throws Exception {
		button(R.id.map_live).performClick();
		button(R.id.map_products).performClick();
		AlertDialog d = (AlertDialog) waitFor(FilterDialog.class).getDialog();
		assertTrue(d.isShowing());
		// Item 3 hides category 5 before the dialog is confirmed.
		shadowOf(d).clickOnItem(3); // the 4th category of the plan: 5, bus
		assertFalse(LivemapSettings.getInstance().isShown(5));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(MapScreen.class);
		c().update(T);
		// One of the four vehicles at T is of category 5, so three remain.
		assertEquals(3, c().visible().size());
		for (LivemapController.Vehicle v : c().visible()) {
			assertNotEquals(5, v.trip.category);
		}
	}

	@Test
	public void vehicleRunsLinearlyBetweenStops() {
		Vector<Kernel.Trip> ic = new Vector<Kernel.Trip>();
		for (Kernel.Trip t : Kernel.getTrips()) {
			// Only the IC 50 run leaving at minute 630, 10:30, is kept.
			if (t.name.equals("IC 50") && t.minutes[0] == 630) {
				ic.add(t);
			}
		}
		// Stockholm C 10:30 -> Uppsala C 10:59
		LivemapController.Vehicle v = LivemapController.positions(ic, 644.5).get(0);
		// 644.5 is halfway between minutes 630 and 659, so the position is the stops' mean:
		// (59330200 + 59858500) / 2 = 59594350.
		assertEquals((59330200 + 59858500) / 2, v.latitude);
		assertEquals((18058800 + 17646600) / 2, v.longitude);
		assertEquals(59858500, LivemapController.positions(ic, 659).get(0).latitude);
		// Just before departure or after arrival the trip yields no vehicle.
		assertTrue(LivemapController.positions(ic, 629.9).isEmpty());
		assertTrue(LivemapController.positions(ic, 659.1).isEmpty());
	}

	@Test
	public void filterKeepsShownCategoriesOfChosenLine() {
		c().update(T);
		LivemapSettings.getInstance().setShown(1, false);
		for (LivemapController.Vehicle v : c().visible()) {
			assertNotEquals(1, v.trip.category);
		}
		assertEquals(3, c().visible().size());
		// The line narrows the three to two J 41 vehicles; hiding category 2 removes both, so
		// category and line filters apply together.
		c().setLocationName("J 41");
		assertEquals(2, c().visible().size());
		LivemapSettings.getInstance().setShown(2, false);
		assertTrue(c().visible().isEmpty());
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void largeScreenLiveMapTabIsTheLineLiveMap() throws Exception {
		// On an xlarge screen the live overlay is on from the start.
		assertTrue(liveShown());
		ViewGroup root = (ViewGroup) screen.getRootView();
		// The header is the first child of the root's last child; its first button opens the line
		// search.
		ViewGroup header = (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
		((ImageButton) header.getChildAt(0)).performClick();
		waitFor(LivemapTask.class);
	}

	@Test
	public void vehiclesOfTheHiddenOverlayAnswerNoTap() throws Exception {
		button(R.id.map_live).performClick();
		c().update(T);
		LivemapController.Vehicle v = c().visible().get(0);
		// Live is off again before the tap, so the vehicle's pixel must select nothing.
		button(R.id.map_live).performClick();
		screen.handleTap(MapScreen.mapView.getProjection().toPixels(new GeoPoint(v.latitude, v.longitude), null), true);
		assertNull(screen.livemapOverlay.selected);
	}
}
