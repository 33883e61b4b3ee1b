/*
 * Shows route results or station lists on a Google Maps MapView and turns taps, D-pad keys,
 * trackball moves and gestures on it into map moves and station actions. The constructor builds
 * one RelativeLayout holding the title view (id 97000), the map bar (id 1), the shared static
 * MapView (id 2), the route spinner and, when livemaps are active, a bottom zoom bar. setMode then
 * fills the spinner from the RouteOverlay for the chosen mode, and onItemSelected moves the map to
 * the chosen entry. Taps go through handleTap, which either acts on the open StationOverlay bubble
 * or picks an item and opens a bubble with showStation. onResume and onPause start and stop the
 * livemap overlay and its controller listener, and destroy tears down the shared MapView.
 */
package de.talnolor.android.map;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import de.talnolor.android.samtrafiken.R;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.ui.navbar.CommandListener;
import de.talnolor.android.navbar.FocusableScreen;
import de.talnolor.android.navbar.IconSheet;
import de.talnolor.android.ui.navbar.NavCommand;
import de.talnolor.android.navbar.Screen;
import de.talnolor.main.Talnolor;
import de.talnolor.main.HistoryManager;
import de.talnolor.main.Location;
import de.talnolor.main.LocationSearchTask;
import de.talnolor.main.MenuListener;
import de.talnolor.main.MessageListener;
import de.talnolor.main.RealRouteData;
import de.talnolor.main.RequestProfile;
import de.talnolor.main.SearchTask;
import de.talnolor.main.StationSearchTask;
import de.talnolor.main.TaskListener;
import de.talnolor.offline.AppState;
import de.talnolor.offline.DelayedCallbackTask;
import de.talnolor.offline.TalnolorRequest;
import de.talnolor.offline.IconRenderer;
import de.talnolor.offline.KeyValueStore;
import de.talnolor.offline.LivemapTask;
import de.talnolor.offline.RouteEntry;
import de.talnolor.offline.TextResources;
import de.talnolor.offline.ThemeColors;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * Karten - Screen. Beinhaltet dazu passenden Listener und die Overlays (Kartenobjekte)
 */

public class MapScreen extends FocusableScreen implements GestureDetector.OnDoubleTapListener,
		View.OnTouchListener, AdapterView.OnItemSelectedListener, CommandListener, MapListener,
		MessageListener, MenuListener, TaskListener, Runnable {

	/**
	 * Static, so the view is built once and reused by every later MapScreen until destroy sets it
	 * to null; each new screen adds its own location and route overlays to this same view.
	 */
	static MapView mapView;

	/**
	 * Static and shared by all screens; onCommand keeps it out of the history, and on a tablet in
	 * mode 3 onResume offers it in place of the map bar.
	 */
	public static final NavCommand mapModeCommand = new NavCommand(
			TextResources.getText("SWITCH_MAPMODE"), NavCommand.SCREEN, 7);

	/**
	 * Time after the last touch release before startHideTimer's task hides the zoom bar again.
	 */
	private static final int DELAY_BEFORE_HIDE = 5000; // Millisekunden

	/**
	 * Set by setMode: 0 and 3 show the station list, 1 the search result, 2 starts the line
	 * search. It is still 0 while the constructor runs, so there the map bar goes in only on
	 * non-tablets and the header only on tablets.
	 */
	private int mode = 0;

	/** Layout */
	ViewGroup rootLayout = null;

	/** Parent - Screen */
	private Screen parentScreen = null;

	/** Bilder/Objekte */
	private RouteOverlay mapOverlay = null;

	/**
	 * Lists route stops or stations; onItemSelected reads its selection differently for each mode.
	 */
	RouteSpinner routeSpinner = null;

	/** Overlay für Menu und aufgerufenen Station */
	StationOverlay stationOverlay = null;

	/** KartenOverlay mit aktueller Position */

	MyLocationOverlay locationOverlay = null;

	/** das Kommando, um zum vorherigen Screen zurueckzukehren */
	protected final NavCommand backCommand = new NavCommand(
			TextResources.getText("CMD_BACK"), NavCommand.BACK, 1);

	/** das Kommando, um zu die Ergebnisse als Text zu sehen */
	protected final NavCommand mapTextCommand = new NavCommand(
			TextResources.getText("MAP_TEXT"), NavCommand.SCREEN, 2);

	/** das Kommando, um zu die Ergebnisse als Text und Karte zu sehen */
	protected final NavCommand mapTextMapCommand = new NavCommand(
			TextResources.getText("MAP_TEXT_MAP"), NavCommand.SCREEN, 3);

	/** das Kommando, um zu die Ergebnisse auf der Karte zu sehen */
	protected final NavCommand mapMapCommand = new NavCommand(
			TextResources.getText("MAP_MAP"), NavCommand.SCREEN, 4);

	protected final NavCommand gpsCommand = new NavCommand(
			TextResources.getText("CMD_GPS"), NavCommand.SCREEN, 5);

	protected final NavCommand radarCommand = new NavCommand(
			TextResources.getText("Radar"), NavCommand.SCREEN, 6);

	// Verlauf
	protected final NavCommand requestTitleCommand = new NavCommand(
			TextResources.getText("REQ_TITLE"), NavCommand.SCREEN, 7);

	/**
	 * onCommand records every command except the map mode command here; onResume replaces it with
	 * a new manager each time.
	 */
	private HistoryManager historyManager = new HistoryManager();

	// livemaps hinzufuegen
	protected final NavCommand livemapsCommand = new NavCommand("Livemaps",
			NavCommand.SCREEN, 7);

	/**
	 * buildHeader adds it as a command on SDK above 10 in landscape, otherwise a header button
	 * does the same job; onCommand starts a line search with it.
	 */
	NavCommand lineSearchCommand = new NavCommand(TextResources
			.getText("CMD_LINE_SEARCH"), NavCommand.ITEM, 2);

	/**
	 * Offered like the line search command; onCommand opens a FilterDialog for it.
	 */
	NavCommand lineFilterCommand = new NavCommand(TextResources
			.getText("CMD_LINE_FILTER"), NavCommand.ITEM, 1);

	/**
	 * Holds this screen, registered in the constructor as its own command listener.
	 */
	private CommandListener selfListener;

	/**
	 * Controller of the shared map view, used for centering, animation and zoom; destroy sets it
	 * to null.
	 */
	MapController mapController;

	/**
	 * Filled only when livemaps are active; it starts hidden, onTouch shows it on each touch
	 * release and the hide timer hides it again.
	 */
	LinearLayout zoomButtons;

	/**
	 * Both filters use grey with alpha 0xd0 (208 of 255); DST_OUT keeps the icon's colour but
	 * scales its alpha by 1 minus 208/255, so the icon keeps about 47/255 of its opacity and looks
	 * faded.
	 */
	private ColorFilter disabledFilter;
	private ColorFilter enabledFilter;

	/**
	 * Inflated from the map_bar layout; holds the map mode, stations, position, live, zoom and
	 * products buttons.
	 */
	private LinearLayout mapBar;

	/**
	 * Shows the icon of the mode a tap switches to: the map icon in satellite view, the satellite
	 * icon in map view.
	 */
	ImageView mapModeButton;
	Bitmap mapIcon;
	Bitmap satelliteIcon;

	/**
	 * Full and enabled only at zoom level 13 or higher; updateZoomButtons keeps this in step after
	 * each zoom.
	 */
	private ImageView stationsButton;

	private ImageView currentPosButton;

	/**
	 * Created only when the ACTIVATE_LIVEMAPS config value parses to 1; otherwise it stays null.
	 */
	LivemapOverlay livemapOverlay;

	/**
	 * Shows livemapOffIcon while the livemap overlay is on the map and livemapOnIcon while it is
	 * off, so the icon names the action a tap takes.
	 */
	private ImageView liveButton;
	private Bitmap livemapOnIcon;
	private Bitmap livemapOffIcon;

	private ImageView zoomOutButton;

	private ImageView zoomInButton;

	private ImageView productsButton;

	/**
	 * Request that run passes to SearchTask.search for the search around the map center.
	 */
	TalnolorRequest request;

	/**
	 * onResult copies this location's name and id to the LivemapController when a task reports
	 * success.
	 */
	LivemapLocation currentLocation;
	String currentLocationName;

	/**
	 * Its view carries id 97000, which the map bar is laid out below.
	 */
	private RouteEntry titleBar;

	/**
	 * Fed every touch by onTouch; single taps end in onSingleTapConfirmed, double taps in
	 * onDoubleTap.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Screen erstellen, die Buttons erzeugen
	 * 
	 */
	public MapScreen(Screen parent) {
		this.parentScreen = parent;
		selfListener = this;

		// The history manager reports back to this screen as its TaskListener.
		historyManager.setListener(this);

		// Only the back command at first; onResume rebuilds the full command set for the current
		// mode.
		this.addCommand(backCommand);
		this.setCommandListener(selfListener);

		// livemaps hinzufuegen
		try {
			// An icon lookup may fail; the catch leaves both commands without icons instead of
			// failing the screen.
			AppState.setCommandIcon(lineSearchCommand, new IconRenderer(IconSheet
					.getIcon("linelivemap_icon_search")));
			AppState.setCommandIcon(lineFilterCommand, new IconRenderer(IconSheet
					.getIcon("linelivemap_icon_filter")));
		} catch (Exception e) {
			// fehlende Icons werden ignoriert
		}

		// Layout
		RelativeLayout layout = new RelativeLayout(AppContextHolder.context);
		
		// Only the first screen builds the map; the key string depends on screen size. A failure
		// is logged and rethrown as MapException, so no screen exists without a map.
		if (mapView == null) {
			try {
				if (!AppContextHolder.isLargeScreen()) {
					mapView = new MapView(AppContextHolder.context,
							"YOUR_MAPS_API_KEY");
				} else {
					mapView = new MapView(AppContextHolder.context,
							"YOUR_MAPS_API_KEY_LARGE_SCREEN");
				}
			} catch (Exception ex) {
				Log.e("Talnolor Log", "map view instanziierung fehlgeschlagen:"
						+ ex.getMessage());
				throw new MapException(ex.getMessage());
			}
		}

		// User eigene Position einbauen
		locationOverlay = new MyLocationOverlay(AppContextHolder.context,
				mapView);
		// Added before the route overlay, so the route overlay later in the list is drawn above
		// the position marker.
		mapView.getOverlays().add(locationOverlay);

		// All map touches go to onTouch, which feeds the gesture detector.
		mapView.setOnTouchListener(this);

		mapController = mapView.getController();
		// Starts in map view; the map mode button icon set below relies on this.
		mapView.setSatellite(false);

		mapOverlay = new RouteOverlay(this);
		// The route overlay keeps its own copy of the zoom range; updateZoomButtons refreshes it
		// after every zoom change.
		mapOverlay.maxZoomLevel = mapView.getMaxZoomLevel();
		mapOverlay.zoomLevel = mapView.getZoomLevel();

		mapView.getOverlays().add(mapOverlay);

		mapView.setClickable(true);

		// Wenn livemaps nicht konfiguriert sind, werden die zoom buttons nicht angezeigt.
		
		zoomButtons = new LinearLayout(AppContextHolder.context);
		zoomButtons.setOrientation(LinearLayout.HORIZONTAL);

		// set filters for enabled / disabled buttons
		disabledFilter = new PorterDuffColorFilter(0xd0c0c0c0,
				PorterDuff.Mode.DST_OUT);

		// DST ignores the grey source and leaves the icon as drawn, so setting this filter undoes
		// the faded look.
		enabledFilter = new PorterDuffColorFilter(0xd0c0c0c0,
				PorterDuff.Mode.DST);
		// menu
		mapBar = (LinearLayout) LayoutInflater.from(AppContextHolder.context).inflate(R.layout.map_bar, null);

		mapModeButton = (ImageView) mapBar.findViewById(R.id.map_mapmode);
		mapIcon = BitmapFactory.decodeResource(
				AppContextHolder.context.getResources(),
				R.drawable.map_map);

		satelliteIcon = BitmapFactory.decodeResource(
				AppContextHolder.context.getResources(),
				R.drawable.map_sat);

		// Satellite is off here, so the button starts with the satellite icon.
		mapModeButton.setImageBitmap(mapView.isSatellite() ? mapIcon
				: satelliteIcon);

		mapModeButton.setOnClickListener(new MapModeClickListener(this));

		// stations buttons
		stationsButton = (ImageView) mapBar.findViewById(R.id.map_stations);
		stationsButton.setImageBitmap(BitmapFactory.decodeResource(
						AppContextHolder.context.getResources(),
						R.drawable.map_nearby));
		// Faded first, then the zoom check below sets the final state.
		stationsButton.setColorFilter(disabledFilter);

		// Level 13 is the threshold: at zoom 12 the button is faded and disabled, at 13 or more it
		// is full and enabled.
		if (mapView.getZoomLevel() >= 13) {
			stationsButton.setColorFilter(enabledFilter);
		} else {
			stationsButton.setColorFilter(disabledFilter);
		}

		stationsButton.setEnabled(mapView.getZoomLevel() >= 13);
		stationsButton.setOnClickListener(new StationsClickListener(this));
		// With nearby search off the button is gone, though its enabled state is still kept up to
		// date.
		if (!(Talnolor.isNearbySearchEnabled())) {
			stationsButton.setVisibility(View.GONE);
		}

		// current position button
		currentPosButton = (ImageView) mapBar.findViewById(R.id.map_current_pos);
		currentPosButton.setImageBitmap(BitmapFactory.decodeResource(
						AppContextHolder.context.getResources(),
						R.drawable.map_location));
		currentPosButton.setOnClickListener(new CurrentPosClickListener(this));

		int livemaps;

		try {
			// A missing or non-numeric value lands in the catch and counts as 0, so livemaps are
			// on only when the value parses to exactly 1.
			livemaps = Integer.parseInt(Talnolor.config
					.get("ACTIVATE_LIVEMAPS"));
		} catch (Exception ex) {
			livemaps = 0;
		}

		if (livemaps == 1) {
			livemapOverlay = new LivemapOverlay(this);
		}

		liveButton = (ImageView) mapBar.findViewById(R.id.map_live);
		livemapOnIcon = BitmapFactory.decodeResource(AppContextHolder.context
				.getResources(), R.drawable.livemap_on);
		livemapOffIcon = BitmapFactory.decodeResource(AppContextHolder.context
				.getResources(), R.drawable.livemap_off);

		// A new overlay is not on the map yet, so the button starts with livemapOnIcon.
		liveButton.setImageBitmap(mapView.getOverlays().contains(livemapOverlay) ? livemapOffIcon
				: livemapOnIcon);

		if (livemaps == 1) {
			liveButton.setOnClickListener(new LivemapClickListener(this));
		} else {
			liveButton.setVisibility(View.GONE);
		}

		zoomOutButton = (ImageView) mapBar.findViewById(R.id.map_zoom_out);
		zoomOutButton.setImageBitmap(BitmapFactory.decodeResource(
				AppContextHolder.context.getResources(),
				R.drawable.map_zoomout));

		zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

		// With livemaps the zoom buttons move from the map bar into the bottom zoom bar; a view
		// must be detached from its old parent before another can take it. Without livemaps they
		// stay in the map bar.
		if (livemaps == 1) {
			if (zoomOutButton.getParent() != null) {
				((ViewGroup) zoomOutButton.getParent())
						.removeView(zoomOutButton);
			}

			zoomOutButton.setBackgroundResource(R.drawable.button_small_left);
			zoomButtons.addView(zoomOutButton, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

		}
		zoomInButton = (ImageView) mapBar.findViewById(R.id.map_zoom_in);
		zoomInButton.setImageBitmap(BitmapFactory.decodeResource(
				AppContextHolder.context.getResources(), R.drawable.map_zoomin));

		zoomInButton.setOnClickListener(new ZoomInClickListener(this));

		if (livemaps == 1) {
			if (zoomInButton.getParent() != null) {
				((ViewGroup) zoomInButton.getParent()).removeView(zoomInButton);
			}

			zoomInButton.setBackgroundResource(R.drawable.button_small_right);

			zoomButtons.addView(zoomInButton, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

		}

		productsButton = (ImageView) mapBar.findViewById(R.id.map_products);

		// The products button is only used with livemaps and is hidden otherwise.
		if (livemaps == 1) {
			productsButton.setImageBitmap(BitmapFactory.decodeResource(
					AppContextHolder.context.getResources(),
					R.drawable.map_settings));

			productsButton.setOnClickListener(new ProductsClickListener(this));
		} else if (productsButton != null) {
			productsButton.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Places the bar below the title view with id 97000 that setTitleBar inserts.
		barLayoutParams.addRule(RelativeLayout.BELOW, 97000);
		barLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Id 1 is the anchor the map and spinner are placed below.
		mapBar.setId(1);
		mapBar.setOnTouchListener(new MapBarTouchListener(this));

		// On a tablet the bar is left out and buildHeader puts a header with the same id 1 in its
		// place.
		if (!Talnolor.isTablet() || mode == 1 || mode == 2) {
			layout.addView(mapBar, barLayoutParams);
		}

		// Karte anlegen und Overlay hinzufuegen
		routeSpinner = new RouteSpinner(AppContextHolder.context);
		// Empty adapter until setMode fills the list.
		routeSpinner.setAdapter(new RouteAdapter(new String[0], new String[0],
				new int[0]));
		routeSpinner.setOnItemSelectedListener(this);

		RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// Below id 1, which is the map bar or, on a tablet, the header that buildHeader also gives
		// id 1.
		mapLayoutParams.addRule(RelativeLayout.BELOW, 1);
		mapLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		mapView.setId(2);
		layout.addView(mapView, mapLayoutParams);
		
		if (Talnolor.isTablet() && mode != 1 && mode != 2) {
			buildHeader(layout);
		}

		// Spinner anlegen
		RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Same anchor as the map, so the spinner lies over the top edge of the map; it is added
		// after the map and so drawn above it.
		spinnerLayoutParams.addRule(RelativeLayout.BELOW, 1);
		spinnerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		layout.addView(routeSpinner, spinnerLayoutParams);

		// Focusable so that mapTextMapCommand can move focus to the spinner.
		routeSpinner.setFocusable(true);
		routeSpinner.setFocusableInTouchMode(true);
		
		if (livemaps == 1) {
			RelativeLayout.LayoutParams zoomLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			zoomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(zoomButtons, zoomLayoutParams);

			// The zoom bar stays hidden until the first touch release on the map.
			zoomButtons.setVisibility(View.GONE);
		}
		rootLayout = layout;
		
		titleBar = new RouteEntry(new IconRenderer(Talnolor.appIcon), TextResources.getText("MAP_TITLE"));
		// rootLayout is set by now, so setTitleBar inserts the title view instead of only storing
		// it.
		setTitleBar(titleBar);
		
		// auf das fertige Layout warten
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
		
		// Gesture fuer Doppel-Tap
		gestureDetector = new GestureDetector(AppContextHolder.context, new GestureDetector.SimpleOnGestureListener());
		// Double taps reach onDoubleTap through this listener; the plain listener passed above
		// handles nothing else.
		gestureDetector.setOnDoubleTapListener(this);
	}

	/**
	 * Acts only when the requested state differs from the current one: turning off stops and
	 * removes the overlay, turning on adds and starts it and may show the one-time hint. Enabling
	 * needs livemapOverlay, which exists only when livemaps are configured.
	 */
	public void setLivemapEnabled(boolean enabled) {
		if (mapView.getOverlays().contains(livemapOverlay)) {
			if (!enabled) {
				liveButton.setImageBitmap(livemapOnIcon);
				livemapOverlay.stop();
				mapView.getOverlays().remove(livemapOverlay);
				// postInvalidate asks the map to redraw without having to be on the UI thread.
				mapView.postInvalidate();
			}
		} else {
			if (enabled) {
				liveButton.setImageBitmap(livemapOffIcon);
				mapView.getOverlays().add(livemapOverlay);
				livemapOverlay.start();
				mapView.postInvalidate();
				showLivemapHint();
			}
		}
	}

	/**
	 * Beim zeigen, die Haltestellen Initialisieren bzw. von einem anderen
	 * Bildschirm evtl. Daten holen
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restarts the livemap overlay only if it was still on the map at onPause, and registers
		// again with the controller, which onPause left.
		if (livemapOverlay != null && mapView != null
				&& mapView.getOverlays().contains(livemapOverlay)) {
			livemapOverlay.start();
			
			LivemapController.getInstance().addListener(this);
		}
		// Commands are rebuilt from scratch on every resume, and a new history manager replaces
		// the old one.
		this.removeAllCommands();
		historyManager = new HistoryManager();

		historyManager.setListener(this);
		this.addCommand(backCommand);
		if (mode == 1) {
			this.addCommand(mapTextCommand);
			this.addCommand(mapTextMapCommand);
			this.addCommand(mapMapCommand);
		}

		// On a tablet in mode 3, the commands are replaced and the header takes the place of the
		// map bar.
		if (Talnolor.isTablet() && mode == 3) {
			this.removeAllCommands();

			this.addCommand(backCommand);
			this.addCommand(mapModeCommand);
			this.addCommand(requestTitleCommand);

			buildHeader(rootLayout);

			rootLayout.removeView(mapBar);

		} else {
			// Otherwise any header is removed and the map bar goes back at the top of the layout.
			ViewGroup parent = rootLayout;

			RelativeLayout.LayoutParams mapBarParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			mapBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mapBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// headerViews holds the views of the last header built by buildHeader.
			if (headerViews != null && headerViews.length > 0
					&& headerViews[0] != null) {
				parent.removeView(headerViews[0]);
			}

			// Adding a view that already has a parent throws, so the bar is added only when
			// detached.
			if (mapBar.getParent() == null) {
				parent.addView(mapBar, mapBarParams);
			}

		}
	}

	@Override
	protected void onPause() {
		// Stops position updates before the screen pauses; centerOnMyLocation turns them on again
		// when needed.
		locationOverlay.disableMyLocation();

		super.onPause();
		
		if (livemapOverlay != null) {
			livemapOverlay.stop();
			
			// Stops controller updates and the listener; onResume adds the listener back when the
			// overlay is still on the map.
			LivemapController.getInstance().stopUpdates();
			LivemapController.getInstance().removeListener(this);
		}
	}

	/** Returns the root view */
	@Override
	public View getRootView() {
		return rootLayout;
	}

	/** einen Tastendruck behandeln */
	@Override
	protected void onKey(final int keyCode) {
		// The map center is the cursor: each D-pad press moves it 10 pixels, and the new center is
		// the geo point under the moved cursor. With the center at pixel (240, 400), DPAD_UP gives
		// (240, 390). The center key taps the point under the center instead.
		if (mapView != null) {
			GeoPoint center = mapView.getMapCenter();

			Point pCursor = new Point();
			mapView.getProjection().toPixels(center, pCursor);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				handleTap(pCursor, true);
				return;
			case KeyEvent.KEYCODE_DPAD_UP:
				pCursor.y -= 10;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				pCursor.y += 10;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				pCursor.x -= 10;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				pCursor.x += 10;
				break;
			}

			// Other keys leave the cursor unchanged, so the map recenters on the same point.
			GeoPoint newCenter = mapView.getProjection().fromPixels(pCursor.x,
					pCursor.y);
			mapView.getController().setCenter(newCenter);
		}
	}

	@Override
	protected void onTrackball(MotionEvent event) {
		// Only move events shift the map. The trackball offset is scaled by the device precision
		// and then by 10 pixels: getX 0.5 with precision 2 gives 1.0, a 10 pixel shift to the
		// right.
		if ((mapView != null) && (event.getAction() == MotionEvent.ACTION_MOVE)) {
			GeoPoint center = mapView.getMapCenter();

			Point pCursor = new Point();
			mapView.getProjection().toPixels(center, pCursor);

			float xf = event.getX() * event.getXPrecision();
			float yf = event.getY() * event.getYPrecision();

			pCursor.x = (int) (xf * 10 + pCursor.x);
			pCursor.y = (int) (pCursor.y + yf * 10);

			GeoPoint newCenter = mapView.getProjection().fromPixels(pCursor.x,
					pCursor.y);
			mapView.getController().setCenter(newCenter);
		}
	}

	/** auf einen Punkt der Karte klicken */
	public void handleTap(Point tapPoint, boolean clearWhenAway) {
		// An open bubble takes priority. A tap outside it closes the bubble and clears the livemap
		// target; a tap inside passes its location to the livemap selection listener, else to the
		// route overlay's source, else opens a LocationSearchTask.
		if (stationOverlay != null) {
			if (mapView.getOverlays().contains(stationOverlay)
					&& !stationOverlay.containsPoint(tapPoint, mapView)) {
				mapView.getOverlays().remove(stationOverlay);
				clearLivemapTargets();

				mapView.invalidate();
				return;
			} else if (mapView.getOverlays().contains(stationOverlay)) {
				if (livemapOverlay != null && livemapOverlay.getSelectionListener() != null) {
					livemapOverlay.getSelectionListener().onLocationSelected(stationOverlay
							.getLocation(), livemapOverlay.getSelectionType());
				} else if (mapOverlay.getSource() != null) {
					mapOverlay.getSource().onLocationSelected(
							stationOverlay.getLocation(), mapOverlay.getRequestCode());
				} else {

					// mode 0 passes no station name, other modes an empty one.
					String stationName = null;
					if (mode != 0) {
						stationName = "";
					}

					// With a route section picked by an earlier tap, the route data and that
					// selection go along to the search task.
					if (selectedSection != -1) {
						AppState.show(new LocationSearchTask(stationOverlay
								.getLocation(), stationName,
								stationOverlay.getLocation().getDescription(), this,
								mapOverlay.getRouteData(), selectedIndex,
								selectedSection), null, AppState.PUSH);
					} else {
						AppState.show(new LocationSearchTask(stationOverlay
								.getLocation(), stationName,
								stationOverlay.getLocation().getDescription(), this),
								null, AppState.PUSH);
					}
				}
				return;
			}

		}

		MapItem clickedItem = null;

		// livemaps hinzufuegen
		if (livemapOverlay != null) {
			// Livemap items are checked first; the route overlay is searched only when they yield
			// nothing.
			clickedItem = livemapOverlay.findItemAt(tapPoint, clearWhenAway);
		}

		if (clickedItem == null) {
			// On a tablet the route overlay is searched only in modes 1 and 2.
			if (!Talnolor.isTablet() || mode == 1 || mode == 2) {
				clickedItem = mapOverlay.findNearest(tapPoint, clearWhenAway);
			}
		}

		if (clickedItem != null) {
			// Kept for the next tap on the bubble; both are set to -1 when the tap hits nothing.
			selectedIndex = clickedItem.index;
			selectedSection = clickedItem.section;

			showStation(clickedItem.getLocation());
		} else {
			selectedIndex = -1;
			selectedSection = -1;
		}
	}

	/** zeigt eine Haltestelle auf der Karte */
	public void showStation(Location location) {
		// A single StationOverlay is created once and reused for every later station.
		if (stationOverlay == null) {
			stationOverlay = new StationOverlay(location);
		}

		stationOverlay.setLocation(location);
		animateCenterTo(location.getLatitude(), location.getLongitude());

		// Added only once, since the same overlay is reused.
		if (!mapView.getOverlays().contains(stationOverlay)) {
			mapView.getOverlays().add(stationOverlay);
		}
	}

	@Override
	public void onCommand(final NavCommand cmd, final Screen cmdScreen) {
		// Die modeCommand muessen nicht in die Historie
		if (cmd != mapModeCommand) {
			historyManager.add(cmd);
		}

		// Stops position updates before returning to the parent screen.
		if (cmd == backCommand) {
			locationOverlay.disableMyLocation();
			AppState.show(parentScreen, null, AppState.BACK);
		} else if (cmd == lineSearchCommand) {
			final LineListener lineListener = new LineListener(this);

			// The line search runs as a cancelable task under the livemap tag and reports its
			// result to a LineListener.
			LivemapTask lineTask = new LivemapTask(this, lineListener, 0, null, new int[] {
					1, 98
			});
			lineTask.setCancelable(true);
			AppState.show(lineTask, null, "livemap", AppState.PUSH);
		} else if (cmd == lineFilterCommand) {
			AppState.show(new FilterDialog(this), null, AppState.PUSH);

		}

		else if (cmd == mapTextCommand) {
			// Switches to a text view of the same route, passing the request, route data, route
			// index and selected location.
			AppState.show(new StationSearchTask(mapOverlay.getRequest(),
					(RealRouteData) mapOverlay.getRouteData(),
					mapOverlay.getRouteIndex(), mapOverlay.getSelectedLocation(),
					parentScreen), this, AppState.BACK);
		} else if (cmd == mapTextMapCommand) {
			// mapOverlay mode 1 is the map with the stop list; updateSpinnerVisibility then
			// decides the spinner's final visibility from that mode.
			routeSpinner.setVisibility(View.VISIBLE);
			routeSpinner.requestFocus();
			
			mapOverlay.setMode(1);
			
			updateSpinnerVisibility();
			
			mapView.invalidate();
		} else if (cmd == mapMapCommand) {
			routeSpinner.setVisibility(View.INVISIBLE);
			
			mapOverlay.setMode(0);
			
			updateSpinnerVisibility();
			
			mapView.invalidate();
		} else if (cmd == mapModeCommand) {
			// Toggles satellite view; the map bar button does its own toggling in
			// MapModeClickListener.
			mapView.setSatellite(!mapView.isSatellite());

		} else if (cmd == livemapsCommand) { // livemaps hinzufuegen
			// Adds and starts or stops and removes the livemap overlay, the reverse of its current
			// state.
			if (mapView.getOverlays().contains(livemapOverlay)) {
				mapView.getOverlays().remove(livemapOverlay);
				livemapOverlay.stop();
			} else {
				mapView.getOverlays().add(livemapOverlay);

				livemapOverlay.start();
			}
		} else if (cmd == requestTitleCommand) {
			AppState.show(Talnolor.getHistoryScreen(), null, Talnolor.getHistoryTitle(), AppState.ROOT);
		}
	}

	public void setParentScreen(Screen parentScreen) {
		this.parentScreen = parentScreen;
	}

	/**
	 * Only mode 3 returns before setLivemapEnabled(false); every other value, even one the switch
	 * does not match, turns livemaps off.
	 */
	public void setMode(int mode) {
		this.mode = mode;

		switch (mode) {
		case 0:
			showStationsList();
			break;
		case 1:
			showSearchResults();
			break;
		case 2:
			runLineSearch();
			break;
		case 3:
			showStationsList();

			buildHeader(rootLayout);
			return;
		}

		setLivemapEnabled(false);
	}

	private void runLineSearch() {
		// The line search request runs through AppContextHolder.execute as a RequestTask.
		AppContextHolder.execute(new RequestTask(this));
	}

	/** zeigt die Liste der Haltestellen an */
	private void showStationsList() {
		// The list is rebuilt only when bit 1 of the overlay's view type is set; otherwise the old
		// adapter stays.
		int viewType = mapOverlay.getMode();

		if (getOverlay() != null && getOverlay().getLocations() != null
				&& ((viewType & 1) == 1)) {
			Vector locations = getOverlay().getLocations();

			if (locations == null) {
				return;
			}

			int locationsCount = locations.size();

			// Adapter erzeugen
			String[] shortlist = new String[locationsCount];
			// Two parallel arrays: names for the short line and type, address and distance for the
			// long one.
			String[] longlist = new String[locationsCount];

			for (int i = 0; i < locationsCount; i++) {
				Location location = (Location) locations.elementAt(i);

				// Namen und Adresse setzen
				String adresse = "";
				String distance = "";

				String adress = location.getAddress();
				int dist = location.getDistance();

				// A location with type text T, address text A and distance 250 gives " [T: A]
				// 250m"; an empty address drops ": A" and a zero distance drops the metres.
				if (adress != null && !adress.equals("")) {
					adresse = ": " + TextResources.getText(adress);
				}
				if (dist != 0) {
					distance = "    " + dist + "m";
				}

				shortlist[i] = location.getName();
				longlist[i] = " ["
						+ TextResources.getText(location.getTypeKey())
						+ adresse + "]" + distance;
			}

			routeSpinner.setAdapter(new RouteAdapter(shortlist, longlist));
		}
		// Runs even when the list was not rebuilt, so the visibility always follows the current
		// mode.
		updateSpinnerVisibility();
	}

	/** zeigt das Suchergebnis an */
	private void showSearchResults() {
		// Needs route data; the station bubble is removed and one spinner row is built for each
		// stop of the selected route.
		if (((getOverlay() != null) && (getOverlay().getRouteData() != null))) {
			mapView.getOverlays().remove(stationOverlay);

			int statCount = getOverlay().getRouteData().getStopCount(
					getOverlay().getRouteIndex());
			String[] shortlist = new String[statCount];
			String[] longlist = new String[statCount];
			int[] images = new int[statCount];

			// Bilder fuer die Suche erzeugen
			Hashtable imageTable = TextResources.getTable("map");

			for (int f = 0; f < statCount; f++) {
				shortlist[f] = ((RealRouteData) getOverlay()
						.getRouteData()).getStopName(getOverlay().getRouteIndex(), f);
				longlist[f] = ((RealRouteData) getOverlay()
						.getRouteData()).getStopDetails(getOverlay().getRouteIndex(), f);

				// Bild des Zusatzes holen
				String image = (String) imageTable
						.get(((RealRouteData) getOverlay()
								.getRouteData()).getProductKey(getOverlay().getRouteIndex(), f));

				// Product keys missing from the map table fall back to the UNKNOWN entry; table
				// values must be numbers, else parseInt throws NumberFormatException.
				if (image == null) {
					image = (String) imageTable.get("UNKNOWN");
				}

				images[f] = Integer.parseInt(image);
			}

			RouteAdapter adapter = new RouteAdapter(shortlist, longlist, images);
			routeSpinner.setAdapter(adapter);

			updateSpinnerVisibility();

			// Selects the first stop and sets highlight flag 1 on the overlay.
			mapOverlay.setSelectedIndex(0);
			mapOverlay.setHighlightFlags(1);
		}
	}

	/**
	 * Enables/disables the spinner according to current view settings.
	 */
	final void updateSpinnerVisibility() {
		// Besides the spinner, this also hides the station bubble and removes the text and map
		// commands, which mode 1 then offers again. Mode 1 shows the spinner only for view type
		// exactly 1 with stops present. Mode 2 uses GONE so the spinner takes no space, and other
		// modes use INVISIBLE.
		int viewType = mapOverlay.getMode();
		
		if (stationOverlay != null) {
			mapView.getOverlays().remove(stationOverlay);
		}

		removeCommand(mapTextCommand);
		removeCommand(mapTextCommand);
		removeCommand(mapTextMapCommand);
		removeCommand(mapMapCommand);

		if (mode == 1) {
			addCommand(mapTextCommand);
			addCommand(mapTextMapCommand);
			addCommand(mapMapCommand);
			// Mode 1 needs view type exactly 1, while the other modes test only bit 1, so view
			// type 3 shows the spinner in mode 2 but not in mode 1.
			if (viewType == 1) {
				if ((mapOverlay.getRouteData() != null)
						&& (mapOverlay
								.getRouteData().getStopCount(mapOverlay.getRouteIndex()) > 0)) {
					routeSpinner.setVisibility(View.VISIBLE);
				} else {
					routeSpinner.setVisibility(View.INVISIBLE);
				}
			} else {
				routeSpinner.setVisibility(View.INVISIBLE);
			}
		} else if (mode == 2) {
			if ((viewType & 1) == 1) {
				routeSpinner.setVisibility(View.VISIBLE);
			} else {
				routeSpinner.setVisibility(View.GONE);
			}
		} else {
			if ((viewType & 1) == 1) {
				routeSpinner.setVisibility(View.VISIBLE);
			} else {
				routeSpinner.setVisibility(View.INVISIBLE);
			}
		}
	}

	public RouteOverlay getOverlay() {
		return mapOverlay;
	}

	/**
	 * Kartenanzeige auf angegebene Koordinaten zentrieren.
	 * 
	 * @param lat
	 *            Latitude in Mikrogrid
	 * @param lon
	 *            Longitude in Mikrogrid
	 */
	public void centerOn(int lat, int lon) {
		// GeoPoint takes microdegrees, so 59.33 degrees is 59330000.
		mapController.setCenter(new GeoPoint(lat, lon));
	}

	/**
	 * Kartenanzeige animiert auf angegebene Koordinaten zentrieren.
	 * 
	 * @param lat
	 *            Latitude in Mikrogrid
	 * @param lon
	 *            Longitude in Mikrogrid
	 */
	public void animateCenterTo(int lat, int lon) {
		// Same as centerOn but animated.
		mapController.animateTo(new GeoPoint(lat, lon));
	}

	public void setZoomLevel(int zoom) {
		// Each zoom change also refreshes the overlay's zoom copy and the stations button.
		mapController.setZoom(zoom);
		updateZoomButtons();
	}

	public void zoomToSpan(int latSpan, int lonSpan) {
		mapController.zoomToSpan(latSpan, lonSpan);
		updateZoomButtons();
	}

	/** Zoomt auf die uebergebenen Punkte der Karte */
	public void zoomToPoints(GeoPoint[] points) {
		// Fewer than two points do nothing. The box starts from the first and last point, and the
		// loop covers the points between them.
		if (points == null || points.length < 2)
			return;
		int last = points.length - 1;
		int minLat = Math.min(points[0].getLatitudeE6(), points[last]
				.getLatitudeE6());
		int minLon = Math.min(points[0].getLongitudeE6(), points[last]
				.getLongitudeE6());
		int maxLat = Math.max(points[0].getLatitudeE6(), points[last]
				.getLatitudeE6());
		int maxLon = Math.max(points[0].getLongitudeE6(), points[last]
				.getLongitudeE6());

		// Minimum und Maximum bestimmen
		for (int i = 1; i < last; i++) {
			minLat = Math.min(minLat, points[i].getLatitudeE6());
			minLon = Math.min(minLon, points[i].getLongitudeE6());
			maxLat = Math.max(maxLat, points[i].getLatitudeE6());
			maxLon = Math.max(maxLon, points[i].getLongitudeE6());
		}

		// Mittelpunt bestimmen
		int centerLat = (maxLat + minLat) / 2;
		// The span is padded by 30 percent in latitude and 10 percent in longitude: latitudes
		// 59300000 to 59400000 give center 59350000 and span 130000.
		int centerLon = (maxLon + minLon) / 2;
		int deltaLat = (maxLat - minLat) * 130 / 100;
		int deltaLon = (maxLon - minLon) * 110 / 100;

		centerOn(centerLat, centerLon);
		zoomToSpan(deltaLat, deltaLon);

		if (mapView.getZoomLevel() >= 13) {
			stationsButton.setColorFilter(enabledFilter);
		} else {
			stationsButton.setColorFilter(disabledFilter);
		}

		stationsButton.setEnabled(mapView.getZoomLevel() >= 13);
	}

	/** auswaehlen eines Verbindungsabschnittes */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Mode 1 selects the stop at the chosen position and redraws.
		if (mode == 1) {
			if (mapOverlay.getRouteData() != null) {
				mapOverlay.setSelectedIndex(position);
				mapView.invalidate();
			}
		} else if (mode == 2) {
			if (mapOverlay.getRouteData() != null) {
				int index = routeSpinner.getSelectedItemPosition();

				// Mode 2 entries are: 0 the whole route, 1 the start, then one per segment, then
				// the end. With 3 segments, entry 4 is segment 2 and entry 5 the end; the first
				// two entries set index -2 and -1.
				mapOverlay.setSelectedIndex(index - 2);
				GeoPoint point;

				if (index == 0) {
					point = mapOverlay.getRangeCenter(0, mapOverlay.getPoints().length - 1);
				} else if (index == 1) {
					// Coordinate arrays hold longitude at 0 and latitude at 1; the zoom span of
					// 1000 is 0.001 degrees.
					int[] coordinates = mapOverlay.getRouteData().getStartCoords(0);
					zoomToSpan(1000, 1000);

					point = new GeoPoint(coordinates[1], coordinates[0]);
				} else if (index <= mapOverlay.segmentIndices.length + 1) {
					point = mapOverlay.getSegmentPoint(index - 2);
				} else {
					int[] coordinates = mapOverlay.getRouteData().getEndCoords(
							mapOverlay.getRouteData().getPartCount() - 1);
					zoomToSpan(1000, 1000);

					point = new GeoPoint(coordinates[1], coordinates[0]);
				}

				animateCenterTo(point.getLatitudeE6(), point
						.getLongitudeE6());
			}
		} else {
			// Other modes use the row id as index into the overlay's location list.
			if (mapOverlay.getLocations() != null) {
				Location station = (Location) mapOverlay
						.getLocations().elementAt((int) id);

				if (station != null) {
					animateCenterTo(station.getLatitude(), station.getLongitude());
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Thread-Methode fuer die Adressermittlung
	@Override
	public void run() {
		// This looks up locations around the current map center, labeled with the ORTUNG text plus
		// the current date and time. A search error is shown in the title bar and leaves the old
		// locations in place, and the screen is shown again in every case.
		GeoPoint point = mapView.getMapCenter();
		RequestProfile profile = new RequestProfile();

		// The new location is named with the ORTUNG text and the current date and time, and placed
		// at the map center.
		Location location = new Location(TextResources.getText("ORTUNG") + " " + TextResources.formatDate(profile) + " "
				+ TextResources.formatTime(profile));

		location.setLongitude(point.getLongitudeE6());
		location.setLatitude(point.getLatitudeE6());
		location.setType(1);

		Vector locations = null;
		try {
			locations = SearchTask.search(request,
					location, 2, "", 0);
		} catch (Exception ex) {
			showMessage(ex.toString());
		}

		if (locations != null) {
			// Found locations are merged into the overlay around the map center.
			mapOverlay.mergeLocations(locations, point);
		}
		// refresh the station list on the UI thread
		AppContextHolder.activity.runOnUiThread(new Runnable() {
			public void run() {
				showStationsList();
			}
		});

		AppState.show(this, null, AppState.BACK);
	}

	/** hier wird der Tap auf den Bildschirm behandelt. */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		// Only mode 0 asks the overlays to clear their selection when the tap hits nothing.
		handleTap(new Point((int) ev.getX(), (int) ev.getY()),
				(mode == 0));

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		// A double tap stops any animation and livemap tracking, then zooms in one level centered
		// on the tap point. At maximum zoom nothing changes and false is returned.
		boolean change = false;
		
		mapController.stopAnimation(false);

		if (livemapOverlay != null) {
			livemapOverlay.setTracking(false);
		}
		if (mapView.getZoomLevel() != mapView.getMaxZoomLevel()) {
			GeoPoint result = mapView.getProjection().fromPixels((int) ev
					.getX(), (int) ev.getY());

			centerOn(result.getLatitudeE6(), result
					.getLongitudeE6());

			setZoomLevel(mapView.getZoomLevel() + 1);
			change = true;
		}
				
		return change;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// When the detector reports the event handled, the bookkeeping below is skipped and true
		// consumes the event; false lets the MapView handle it and pan.
		boolean doubleTap = gestureDetector.onTouchEvent(ev);

		if (!doubleTap) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = (int) ev.getX();
				touchDownY = (int) ev.getY();

				break;
			case MotionEvent.ACTION_UP:

				// The zoom bar has children only when livemaps are active; each release shows it
				// and restarts the hide countdown.
				if (zoomButtons.getChildCount() > 0) {
					zoomButtons.setVisibility(View.VISIBLE);

					startHideTimer();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// livemaps hinzufuegen
				if (livemapOverlay != null) {
					// Panning by hand stops the livemap overlay from following its target.
					livemapOverlay.setTracking(false);
				}

				break;
			}
		}

		return doubleTap;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void updateZoomButtons() {
		// Keeps the overlay's zoom copy and the stations button in step with the map's current
		// zoom.
		mapOverlay.maxZoomLevel = mapView.getMaxZoomLevel();
		mapOverlay.zoomLevel = mapView.getZoomLevel();

		if (mapView.getZoomLevel() < 13) {
			stationsButton.setColorFilter(disabledFilter);
		}

		if (mapView.getZoomLevel() >= 13) {
			stationsButton.setColorFilter(enabledFilter);
		}

		stationsButton.setEnabled(mapView.getZoomLevel() >= 13);
	}

	/**
	 * Stops the livemap overlay, clears all overlays, detaches the shared map and nulls the static
	 * field, so the next MapScreen builds a new MapView; this screen cannot be used afterwards.
	 */
	public void destroy() {
		if (livemapOverlay != null) {
			livemapOverlay.stop();
		}
		livemapOverlay = null;
		mapOverlay = null;
		stationOverlay = null;

		mapView.getOverlays().clear();

		rootLayout.removeView(mapView);
		mapView = null;

		mapController = null;

		System.gc();
	}

	@Override
	public void onMenuChanged(final int flags) {
		// Shows this screen again after the menu changes.
		AppState.show(this, this, AppState.BACK);
	}

	/** nur wenn livemaps aktiviert sind */
	private void clearLivemapTargets() {
		// Clears the controller's target location and its listener only when livemaps are
		// configured with the value "1".
		if (("1").equals(Talnolor.config
				.get("ACTIVATE_LIVEMAPS"))) {
			LivemapController.getInstance().setLocation(null);
			LivemapController.getInstance().setLocationListener(null);
		}
	}

	/** zeigt eine Message an */
	@Override
	public void showMessage(String description) {
		(AppContextHolder.context)
				.runOnUiThread(new TitleRunnable(this, description));
	}

	private int touchDownY;
	private int touchDownX;
	/**
	 * Timer of the latest hide request; each start cancels the previous one.
	 */
	private Timer hideTimer;
	/**
	 * Row and section of the last tapped item, set to -1 when a tap hits nothing; both are 0 until
	 * the first tap.
	 */
	private int selectedIndex;
	private int selectedSection;

	/**
	 * Blendet die Zoom-Buttons aus.
	 */
	@Override
	public void hideZoomButtons(int code) {
		// Hides the zoom bar whatever code is passed in.
		zoomButtons.setVisibility(View.GONE);
	}

	/**
	 * Starts timer for {@link DelayedCallbackTask} with delay of
	 * {@link #DELAY_BEFORE_HIDE}.<br>
	 * Used to automatically hide the zoom buttons as soon as the timer triggers.
	 */
	final void startHideTimer() {
		// Cancelling first makes every touch release restart the full 5 second countdown; a new
		// Timer is needed because a cancelled Timer cannot schedule again.
		if (hideTimer != null) {
			hideTimer.cancel();
		}

		DelayedCallbackTask hideTask = new DelayedCallbackTask(this);

		hideTimer = new Timer();
		hideTimer.schedule(hideTask, DELAY_BEFORE_HIDE);
	}

	@Override
	public void onResult(boolean result, int type) {
		// On success the current location's name and id go to the LivemapController; in every case
		// this screen is shown again with currentLocation, which must be set when the result is
		// true.
		if (result == true) {
			currentLocationName = currentLocation.getName();
			LivemapController.getInstance().setLocationName(currentLocationName);
			LivemapController.getInstance().setLocationId(currentLocation.getId());
		}

		AppState.show(this, currentLocation, AppState.BACK);
	}

	/**
	 * Zeigt einen Infodialog, der auf komfortable Kaertenansicht hinweist. Der
	 * Dialog erscheint nur einmal (check ueber KeyValueStore)
	 */
	final synchronized void showLivemapHint() {
		// Runs only while the livemap overlay is on the map and the LIVEMAP_FIRST_HINT text
		// differs from its own key. The flag is stored before the hint thread starts, and the
		// method is synchronized, so two calls cannot both find it missing.
		if (livemapOverlay != null && mapView != null
				&& mapView.getOverlays().contains(livemapOverlay)
				&& !(TextResources.getText("LIVEMAP_FIRST_HINT")).equals("LIVEMAP_FIRST_HINT")) {
			KeyValueStore store = KeyValueStore
					.open("RMSMAP_SHOWLIVEMAPHINT");

			String value = store
					.get("RMSMAP_SHOWLIVEMAPHINT");

			if (value == null) {
				store.put("RMSMAP_SHOWLIVEMAPHINT", "1");
				(new Thread(new HintThread(this))).start();
			}
		}
	}

	/**
	 * Views of the last header, kept so the next buildHeader or onResume can remove them.
	 */
	private View[] headerViews;

	/*
	 * Baut abhaengig von Konfiguration und applicationState den Header auf.
	 *
	 * @param layout, in den die HEADER eingefuegt werden.
	 *
	 */
	private void buildHeader(ViewGroup layout) {

		// On SDK above 10 in landscape the search and filter actions become commands; otherwise
		// the header is rebuilt with two buttons and a title, and the previous header is removed
		// first.
		if ((AppState.getSdkVersion() > 10) && (AppState.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
			addCommand(lineFilterCommand);
			addCommand(lineSearchCommand);
		} else {
			if (headerViews != null) {
				for (View view : headerViews) {
					layout.removeView(view);
				}
			}

			ImageButton searchButton = new ImageButton(AppContextHolder.context);

			searchButton.setImageResource(R.drawable.linelivemap_icon_search);
			// MULTIPLY tints the button background with the theme accent colour.
			searchButton.getBackground().setColorFilter(
					ThemeColors.accentColor, PorterDuff.Mode.MULTIPLY);
			searchButton.setOnClickListener(new SearchClickListener(this));

			ImageButton filterButton = new ImageButton(AppContextHolder.context);

			filterButton.setImageResource(R.drawable.linelivemap_icon_filter);
			filterButton.getBackground().setColorFilter(
					ThemeColors.accentColor, PorterDuff.Mode.MULTIPLY);
			filterButton.setOnClickListener(new FilterClickListener(this));

			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0);

			// Width 0 with weight 1 gives the title all the space the two buttons leave.
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0);

			LinearLayout titleBar = new LinearLayout(AppContextHolder.context);

			titleBar.setOrientation(LinearLayout.HORIZONTAL);
			titleBar.setBackgroundResource(R.drawable.title);
			titleBar.setGravity(android.view.Gravity.CENTER_VERTICAL);
			titleBar.setPadding(1, 1, 1, 1);
			titleBar.addView(searchButton, buttonParams);

			TextView title = new TextView(AppContextHolder.context);

			title.setText(TextResources.getText("LINELIVEMAP_HEADERTEXT"));
			title.setGravity(android.view.Gravity.CENTER_HORIZONTAL
					| android.view.Gravity.CENTER_VERTICAL);
			title.setTextColor(Color.WHITE);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			titleBar.addView(title, textLayoutParams);

			titleBar.addView(filterButton, buttonParams);

			LinearLayout btnLayout = new LinearLayout(AppContextHolder.context);
			btnLayout.setOrientation(LinearLayout.VERTICAL);
			btnLayout.addView(titleBar, titleLayoutParams);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// Id 1 matches the map bar's id, so the map, laid out below id 1, stays under the
			// header.
			btnLayout.setId(1);
			layout.addView(btnLayout, layoutParams);

			headerViews = new View[] {
				btnLayout
			};
		}
	}

	public void centerOnMyLocation() {
		// Turns on position updates if needed; getMyLocation returns null before the first fix,
		// and the map then does not move.
		if (!locationOverlay.isMyLocationEnabled()) {
			locationOverlay.enableMyLocation();
		}

		GeoPoint point = locationOverlay.getMyLocation();

		if (point != null) {
			mapController.setCenter(point);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tablets rebuild the header so the orientation rule in buildHeader is applied again.
		if (Talnolor.isTablet()) {
			buildHeader(rootLayout);
		}

		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onSelectItem(final int index, final String text) {
		return false;
	}

	public void setTitleBar(RouteEntry titleBar) {
		this.titleBar = titleBar;

		// Before rootLayout exists only the field is set. Otherwise the view with id 97000 is
		// replaced, and null just removes it; insertion at index 0 draws it below the later
		// children.
		if (rootLayout != null) {
			rootLayout.removeView(rootLayout
					.findViewById(97000));

			if (titleBar != null) {
				titleBar.setStyle("TITLE");

				LinearLayout titleView = titleBar.createView(97000);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

				rootLayout.addView(titleView, 0, layoutParams);
			}
		}
	}
}
