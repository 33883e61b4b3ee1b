/*
 * Draws a route, one selected place and a list of places onto a Google map view, and maps a tap on
 * the screen to the nearest of these items. setSelection, setJourney and loadSegments each replace
 * the shared state that draw, findNearest and the zoom helpers read: routePoints, segmentIndices,
 * locations and selectedPoint. The constructor must finish building the icon array first, because
 * every later step indexes into it. loadSegments works in two passes: it counts the route points
 * for the requested parts, allocates routePoints, then fills the array, so both passes have to
 * agree or the array overflows or keeps null slots. getSegmentPoint and getRangeCenter zoom the
 * host to one segment and record the resulting zoom level, which then decides whether stop dots
 * are drawn and which points a tap can hit.
 */
package de.talnolor.android.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import de.talnolor.android.KernelConverter;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.navbar.IconSheet;
import de.talnolor.android.navbar.Screen;
import de.talnolor.android.samtrafiken.R;
import de.talnolor.b.StationHandle;
import de.talnolor.b.StationIndex;
import de.talnolor.main.Talnolor;
import de.talnolor.main.TalnolorHost;
import de.talnolor.main.Location;
import de.talnolor.main.RealRouteData;
import de.talnolor.main.RequestProfile;
import de.talnolor.main.RouteData;
import de.talnolor.main.RouteListener;
import de.talnolor.main.RouteSource;
import de.talnolor.main.SearchTask;
import de.talnolor.main.SegmentLoader;
import de.talnolor.offline.AppState;
import de.talnolor.offline.IconRenderer;
import de.talnolor.offline.OfflineRouteData;
import de.talnolor.offline.RouteEntry;
import de.talnolor.offline.TalnolorRequest;
import de.talnolor.offline.TextResources;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The RouteListener callbacks are all no-ops, so the overlay can pass itself as the listener to
 * SearchTask.search in findNearest.
 */
public class RouteOverlay extends Overlay implements RouteListener
{
	/**
	 * Colours are read from resources once in the constructor; drawRoute picks one of them for
	 * each sub-path.
	 */
	private int walkColor;
	private int trainColor;
	private int standardColor;
	private int selectedColor;
	private int stopFillColor;
	private int stopStrokeColor;
	
	private Location selectedLocation; //ausgewaehlte Station, POI oder Adresse
	private GeoPoint selectedPoint; //selectedLocation als GeoPoint
	private Vector locations; //anzuzeigende Orte
	private RouteSource source; //Quelle der Standortauswahl
	private int requestCode; //Request-Code
	
	private RouteData routeData;
	/**
	 * Index of the shown route inside routeData when set by setJourney; loadSegments sets it to -1
	 * because there the parts of a single journey are shown.
	 */
	private int routeIndex;
	/**
	 * drawRoute connects these points in array order, so their order is the drawn path.
	 */
	private MapItem[] routePoints; //anzuzeigende Routenpunkte
	/**
	 * Each entry is the routePoints index where a segment's sub-path begins; setJourney stores the
	 * single entry {0}, and loadSegments stores one entry per part, or one entry when a single
	 * part is loaded.
	 */
	protected int[] segmentIndices; //Array der Start-Indizes von Segmenten in der anzuzeigenden Route
	/**
	 * -1 means no selection; drawRoute matches it against segmentIndices to find the highlighted
	 * sub-path.
	 */
	private int selectedIndex; //Index des ausgewaehlten Segments
	/**
	 * Only bit 1 is read, in drawRoute; when it is clear, the selected segment keeps its normal
	 * colour.
	 */
	private int highlightFlags; //Flags zum hervorgehobenen Anzeigen des ausgewaehlten Segments
	private int mode;
	
	private Bitmap selectedMarker; //Bild fuer Marker von ausgewaehltem Ort
	private Bitmap[] icons; //Icons aus dem Sprite-Sheet
	/**
	 * Values are decimal strings parsed with Integer.parseInt; the "UNKNOWN" entry is the fallback
	 * for names that are missing.
	 */
	private Hashtable iconIndexByName; //enthaelt passende { Locationbezeichnung -> Indexnummer } Eintraege
	
	/**
	 * At 10 or more, drawRoute draws stop dots and findNearest accepts named points that have no
	 * icon.
	 */
	protected int zoomLevel; //Zoomstufe nach dem letzten Zoomen auf einen Routenbereich
	
	private IconSheet iconSheet; //Sprites
	
	private MapScreen host; //enthaltende Activity (Screen)
	
	protected int maxZoomLevel; 
	
	/**
	 * Its density scales the route stroke width so the line keeps the same physical thickness.
	 */
	private DisplayMetrics metrics;
	
	private TalnolorHost talnolorHost;
	
	/**
	 * Any throwable raised while loading colours, metrics or icons is rethrown unchecked through
	 * sneakyThrow, so the constructor declares no checked exceptions.
	 */
	public RouteOverlay(MapScreen host)
	{
		try
		{
			highlightFlags = 0;
			routePoints = null; 
			segmentIndices = null;
			selectedIndex = -1;
			selectedMarker = null;
			iconSheet = null;
			this.host = null;
			
			walkColor = AppContextHolder.context.getResources().getColor(R.color.map_walk);
			trainColor = AppContextHolder.context.getResources().getColor(R.color.map_train);
			standardColor = AppContextHolder.context.getResources().getColor(R.color.map_standard);
			selectedColor = AppContextHolder.context.getResources().getColor(R.color.map_selected);
			stopFillColor = AppContextHolder.context.getResources().getColor(R.color.map_stop_fill);
			stopStrokeColor = AppContextHolder.context.getResources().getColor(R.color.map_stop_stroke);

			metrics = new DisplayMetrics();
			AppContextHolder.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			this.host = host;
			
			//Bilder laden
			try { iconSheet = IconSheet.load("/map.png"); }
			catch (IOException e) { throw new MapException("Icon bitmaps missing"); }
			
			//Die TextResource "map" ordnet Ortsbezeichnungen die Indizes der anzuzeigenden Icons zu
			iconIndexByName = TextResources.getTable("map");
			
			// The array size is the largest index in the "map" table plus one, so every index in
			// the table has a bitmap; values "0", "3" and "7" give 8 icons. An empty table still
			// gives one icon, and a non-numeric value throws NumberFormatException, which the
			// outer catch rethrows.
			int max = 0;
			Enumeration e = iconIndexByName.elements();
			
			while (e.hasMoreElements())
			{
				int index = Integer.parseInt((String) e.nextElement());
				max = Math.max(max, index);
			}
			
			icons = new Bitmap[max + 1];
			for (int i = 0; i < icons.length; i++)
			{
				// Renders sprite number i of the sheet, so an icon's position in the array matches
				// its index in the table.
				IconRenderer renderer = new IconRenderer(iconSheet, i);
				icons[i] = renderer.render();
			}
		}
		catch (Throwable thrown)
		{
			// sneakyThrow never returns; writing throw here only satisfies the compiler's flow
			// analysis.
			throw sneakyThrow(thrown);
		}
	}
	
	
	/**
	 * Refreshes the host's zoom buttons when a touch ends; returning false leaves the event to the
	 * map view and the other overlays.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
			host.updateZoomButtons();
		
		return false;
	}
	
	/**
	 * Strokes the route as sub-paths split at every point that carries an icon, colours each
	 * sub-path by the point that ends it, then draws stop dots and finally icons on top. It needs
	 * at least one point and a non-null segmentIndices.
	 */
	private void drawRoute(Canvas canvas, MapView mapView, MapItem[] routePoints)
	{
		//Linienstil festlegen
		paint.setColor(standardColor);
		// Five density-independent pixels, converted to screen pixels.
		paint.setStrokeWidth(5 * metrics.density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setPathEffect(new CornerPathEffect(10));
		
		//Koordinaten-Array: Punkte werden paarweise (x, y) abgespeichert
		float[] points = new float[2 * routePoints.length];
		
		//Koordinaten des ersten Routenpunktes
		Point startPoint = new Point();
		// One Point object is reused as the output of every projection call.
		mapView.getProjection().toPixels(routePoints[0].point, startPoint);
		int firstX = startPoint.x;
		int firstY = startPoint.y;
		points[0] = firstX;
		points[1] = firstY;
		
		Path pathPart = new Path();
		pathPart.moveTo(firstX, firstY);
		
		//weiter mit den anderen Routenpunkten...
		int x2 = 0; //neuer Wert vom x
		int y2 = 0; //neuer Wert vom y
		
		// Tells whether the sub-path that starts here belongs to the selected segment; for the
		// first sub-path this holds only when the selected segment starts at index 0.
		boolean highlighted = selectedIndex >= 0 && selectedIndex < segmentIndices.length && segmentIndices[selectedIndex] == 0;
		
		for (int i = 1; i < routePoints.length; i++)
		{
			mapView.getProjection().toPixels(routePoints[i].point, startPoint);
			
			x2 = startPoint.x;
			y2 = startPoint.y;
	    	
	    	pathPart.lineTo(x2, y2);	    		    	
	    	
	    	//An Punkten mit Icon endet ein Teilpfad und wird in seiner Farbe gezeichnet
	    	if (routePoints[i].icon != null)
	    	{
	    		// Highlighting needs bit 1 of highlightFlags. Otherwise the colour
	    		// follows the kind of the point that ends the sub-path: 1 is walk, 2 is train.
	    		if (highlighted && (highlightFlags & 1) == 1)
	    		{
	    			paint.setColor(selectedColor);
	    		}
	    		else if (routePoints[i].kind == 1)
    			{
	    			paint.setColor(walkColor);
    			}
    			else if (routePoints[i].kind == 2)
    			{
    				paint.setColor(trainColor);
    			}
    			else
    			{
    				paint.setColor(standardColor);
    			}
	    		
	    		canvas.drawPath(pathPart, paint);
	    		
	    		// Recomputed for the sub-path that starts at point i; with selectedIndex 2 and
	    		// segmentIndices[2] == 5, the sub-path beginning at point 5 is drawn in
	    		// selectedColor when bit 1 is set.
	    		highlighted = selectedIndex >= 0 && selectedIndex < segmentIndices.length && segmentIndices[selectedIndex] == i;
		    	// The new sub-path starts at the current point, so adjoining sub-paths meet
		    	// without a gap.
		    	pathPart = new Path();
		    	pathPart.moveTo(x2, y2);
	    	}
	    
			//Koordinaten auf Array schreiben
			points[i * 2] = x2;
			points[i * 2 + 1] = y2;
    	}
		
		// Walk points (kind 1) and unnamed points get no dot; each stop is a 4-pixel circle,
		// filled first and then outlined.
		if (zoomLevel >= 10)
		{
			for (int i = 0; i < routePoints.length; i++)
	    	{
	    		if (routePoints[i].kind != 1 && routePoints[i].name != null && !routePoints[i].name.equals(""))
	    		{
			    	paint.setColor(stopFillColor);
					paint.setStrokeWidth(1);
					paint.setStyle(Paint.Style.FILL);
			    	canvas.drawCircle(points[i * 2], points[i * 2 + 1], 4, paint);
			    	paint.setColor(stopStrokeColor);
					paint.setStrokeWidth(1);
					paint.setStyle(Paint.Style.STROKE);
			    	canvas.drawCircle(points[i * 2], points[i * 2 + 1], 4, paint);
	    		}
	    	}
		}
		
		// Icons are drawn after the lines and dots so they sit on top, each centred on its point.
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 255, 255, 255); //Weiss
		
		Point ptPos = new Point();
		for (int i = 0; i < routePoints.length; i++)
		{
			if (routePoints[i].icon != null)
			{
				mapView.getProjection().toPixels(routePoints[i].point, ptPos);
				canvas.drawBitmap(routePoints[i].icon, ptPos.x - scaledWidth(routePoints[i].icon, canvas)/2, ptPos.y - scaledHeight(routePoints[i].icon, canvas)/2, paint);
			}
		}
	}
	
	/**
	 * One Paint is shared by drawRoute and draw; each of them sets the colour, style and width it
	 * needs before drawing.
	 */
	private Paint paint = new Paint();
	
	/**
	 * Drawing happens only in the non-shadow pass, so each item is drawn once per frame: the route
	 * first, then the selected marker, then the place icons.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		if (shadow) return;
		
		if (routePoints != null)
			drawRoute(canvas, mapView, routePoints); 

		// drawRoute leaves anti-aliasing switched on, so it is reset here before the bitmaps are
		// drawn.
		paint.setAntiAlias(false);
	    paint.setARGB(255, 0, 0, 255); //Blau
	    paint.setStrokeWidth(1);

		if (selectedPoint != null && selectedMarker != null)
		{
			Point ptPos = new Point();
			mapView.getProjection().toPixels(selectedPoint, ptPos);
		    canvas.drawBitmap(selectedMarker, ptPos.x - scaledWidth(selectedMarker, canvas)/2, ptPos.y - scaledHeight(selectedMarker, canvas)/2, paint);
		}
		
		if (locations != null)
		{
			for (int i = 0; i < locations.size(); i++)
			{
				Point ptPos = new Point();
				// A Location's latitude and longitude go straight into GeoPoint, which takes
				// microdegrees.
				GeoPoint pt = new GeoPoint(((Location)locations.elementAt(i)).getLatitude(), ((Location)locations.elementAt(i)).getLongitude());
				mapView.getProjection().toPixels(pt, ptPos);
			    // The bounds check skips a place whose icon index falls outside the array, so it
			    // is not drawn.
			    int index = getIconIndex(iconKeyFor((Location)locations.elementAt(i)));
			    
			    if (index >= 0 && index < icons.length)
			    {
			    	canvas.drawBitmap(icons[index], ptPos.x - scaledWidth(icons[index], canvas)/2, ptPos.y - scaledHeight(icons[index], canvas)/2, paint);
			    }
			}	
		}
	}
	
	/**
	 * Calls Bitmap.getScaledHeight(Canvas) through reflection; on any exception, including the
	 * method being absent at runtime, the unscaled height is returned.
	 */
	public static int scaledHeight(Bitmap bmp, Canvas canvas)
	{
		try { return (Integer)Bitmap.class.getMethod("getScaledHeight", Canvas.class).invoke(bmp, canvas); } catch (Exception exc) { }
	
		return bmp.getHeight();		
	}
	
	/**
	 * Same reflective lookup as scaledHeight, for the width.
	 */
	public static int scaledWidth(Bitmap bmp, Canvas canvas)
	{
		try { return (Integer)Bitmap.class.getMethod("getScaledWidth", Canvas.class).invoke(bmp, canvas); } catch (Exception exc) { }
	
		return bmp.getWidth();		
	}
	
	/**
	 * Resolves a screen point in order of preference: a visible route point within 30 pixels, then
	 * a listed place within 30 pixels if it is closer, then, when extended is set, a nearby
	 * station, a POI search and finally an address. It returns null if the POI search finds
	 * nothing.
	 */
	public MapItem findNearest(Point pt, boolean extended)
	{
		Projection proj = host.getMapView().getProjection();
		GeoPoint geoPt = proj.fromPixels(pt.x, pt.y);
		
		MapItem result = null;
		Point posM = new Point();
		double minDist = Double.MAX_VALUE;

		if (routePoints != null)
		{	
			for (int f = 0; f < routePoints.length; f++)
			{
				proj.toPixels(routePoints[f].point, posM);
				double distance = pixelDistance(pt, posM);
				
				// The visibility test follows drawRoute: at zoom 10 or more any named point
				// counts, below that only named points that carry an icon.
				if (distance < minDist && distance < 30) //Angeklickt?
					if ((zoomLevel >= 10 || routePoints[f].icon != null) && (routePoints[f].name != null && !routePoints[f].name.equals(""))) //Sichtbar?
					{
						result = routePoints[f];
						minDist = distance;
					}
			}
		}
		
		if (locations != null)
		{
			for (int f = 0; f < locations.size(); f++)
			{
				Location ptM = (Location)locations.get(f);
				proj.toPixels(new GeoPoint(ptM.getLatitude(), ptM.getLongitude()), posM);
				double distance = pixelDistance(pt, posM);
				
				// minDist is shared with the route loop, so a listed place replaces a route point
				// only when it lies closer to the tap.
				if (distance < minDist && distance < 30) //Angeklickt?
				{
					result = new MapItem(this, ptM);
					minDist = distance;
				}
			}			
		}
		
		// The station lookup runs only when online and the map's own zoom level is below 13.
		if (result == null && extended && Talnolor.isOnline() && host.getMapView().getZoomLevel() < 13)
		{
			StationIndex.search(geoPt.getLongitudeE6(), geoPt.getLatitudeE6(), 0);

			StationHandle station = null;

			// Takes the first handle whose a() is true; g() is called on each skipped handle, and
			// on the chosen one after it has been converted.
			for (int i = 0; i < StationIndex.count(); i++)
			{
				StationHandle temp = StationIndex.get(i);

				if (!temp.a())
					temp.g();
				else
				{
					station = temp;
					break;
				}
			}

			if (station != null)
			{
				Location locStation = KernelConverter.toLocation(station);

				result = new MapItem(this, locStation);
				station.g();
			}

			// The index is closed whether or not a station was found.
			StationIndex.close();
		}

		// The POI search runs when GIS_AVAIL is "0" or the zoom is below 13, and only if no
		// station was found.
		if (result == null && extended &&
			((Talnolor.config.containsKey("GIS_AVAIL") && Talnolor.config.get("GIS_AVAIL").equals("0")) ||
			host.getMapView().getZoomLevel() < 13))
		{
			Location location = new Location("");
			location.setLongitude(geoPt.getLongitudeE6());
			location.setLatitude(geoPt.getLatitudeE6());
			location.setType(1);

			int dist = 0;
			Vector pois;

			try
			{
				// Radius: the Livemap setting when ACTIVATE_LIVEMAPS is "1", otherwise 7 below
				// zoom 13, otherwise 0.
				if ("1".equals(Talnolor.config.get("ACTIVATE_LIVEMAPS"))) dist = LivemapSettings.getInstance().getRadius(); //Livemaps: Suchradius aus den Livemap-Einstellungen
				else if (host.getMapView().getZoomLevel() < 13) dist = 7;
				
				// If the search throws, result is returned, and it is still null because this
				// branch only runs when nothing was found.
				pois = SearchTask.search(this, location, 2, "", dist);
			} catch (Exception e)
				{ return result; }

			// An empty search result returns null directly, which skips the address fallback
			// below.
			if (pois != null && pois.size() > 0)
			{
				Location loc = (Location)pois.firstElement();
				result = new MapItem(this, loc);
			}
			else
				return null;
		}

		// Fallback when GIS_AVAIL is not "0": an item for the tapped coordinates, with the
		// looked-up address text and the ADDRESS icon.
		if (result == null && !(Talnolor.config.containsKey("GIS_AVAIL") && Talnolor.config.get("GIS_AVAIL").equals("0")))
		{
			String addr = AppState.addressAt(geoPt.getLatitudeE6(), geoPt.getLongitudeE6());
			result = new MapItem(this, geoPt.getLatitudeE6(), geoPt.getLongitudeE6(), 2, icons[getIconIndex("ADDRESS")], addr);
		}

		return result;
	}
	
	private static double pixelDistance(Point p1, Point p2) { return Math.sqrt((p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y)); }

	/**
	 * Type 1 maps to "STATION" and type 2 to "ADDRESS"; any other type uses its name, or "POI"
	 * when the name is empty. Names missing from the table fall back to "UNKNOWN" in getIconIndex.
	 */
	private String iconKeyFor(Location loc)
	{
		String rval;
		int type = loc.getType();
		
		if (type == 1) rval = "STATION";
		else if (type == 2) rval = "ADDRESS";
		else
		{
			rval = loc.getName();
			if (rval == null || rval.equals("")) rval = "POI";
		}
		
		return rval;
	}
	
	/**
	 * A key that is missing or has a non-String value uses the "UNKNOWN" entry; if that entry is
	 * missing too, Integer.parseInt(null) throws NumberFormatException.
	 */
	private int getIconIndex(String name)
	{
		Object val = iconIndexByName.get(name);
		return Integer.parseInt((String)((val == null || !(val instanceof String)) ? iconIndexByName.get("UNKNOWN") : val));
	}
	
	/**
	 * Switches the overlay to one selected place plus the results of searchTask, and drops any
	 * route that was shown.
	 */
	public void setSelection(Location loc, SearchTask searchTask, RouteSource source, int requestCode)
	{
		selectedLocation = loc;
		locations = (searchTask != null) ? searchTask.getResults() : null;  
		this.source = source;
		this.requestCode = requestCode;
		routeData = null;
		routeIndex = 0;
		routePoints = null; 
		selectedPoint = null;
		
		if (loc != null)
		{
			selectedPoint = new GeoPoint(loc.getLatitude(), loc.getLongitude());
			int type = loc.getType();
			
			int index;
			
			// Unlike iconKeyFor, every type other than 1 and 2 gets the plain POI marker, whatever
			// its name.
			if (type == 1)
				index = getIconIndex("STATION");
			else if (type == 2) 
				index = getIconIndex("ADDRESS");
			else
				index = getIconIndex("POI");
			
		    // When loc is null or the index is out of range, selectedMarker keeps its old bitmap,
		    // but draw skips it because selectedPoint is null.
		    if (index >= 0 && index < icons.length)
		    	selectedMarker = icons[index]; 
		}
	}
		
	public Location getSelectedLocation() { return selectedLocation; }
	public RouteSource getSource() { return source; }
	public int getRequestCode() { return requestCode; }
	
	/**
	 * Shows route routeIndex of routeData either as a straight line from start to end, when it has
	 * no path segments, or along its path points. Only the two endpoints get names and icons, and
	 * segmentIndices {0} makes the whole route segment 0.
	 */
	public void setJourney(TalnolorHost talnolorHost, Location loc, RouteData routeData, int routeIndex)
	{
		this.talnolorHost = talnolorHost;
		selectedLocation = loc;
		this.routeData = routeData;
		this.routeIndex = routeIndex;
		locations = null;  
		source = null;
		routePoints = null; 
		selectedPoint = null;
		
		int segmentCount = routeData.getSegmentCount(routeIndex);
		int startFlag = routeData.getStartFlag(routeIndex);
		int endFlag = routeData.getEndFlag(routeIndex);
		
		if (segmentCount == 0) //keinen realen Pfad anzeigen
		{
			routePoints = new MapItem[2];
			int[] pos = routeData.getStartCoords(routeIndex); 
			int locKind = (startFlag != 0) ? 1 : 2;
			
			routePoints[0] = new MapItem(this, pos[1], pos[0], locKind, null, ""); 
			// Every point gets kind 1, so drawRoute colours this route with walkColor unless it is
			// highlighted.
			routePoints[0].kind = 1;
			
			pos = routeData.getEndCoords(routeIndex);
			locKind = (endFlag != 0) ? 1 : 2;
			
			routePoints[1] = new MapItem(this, pos[1], pos[0], locKind, null, "");
			routePoints[1].kind = 1;
		}
		else //reale Pfadsegmente anzeigen
		{
			routePoints = new MapItem[segmentCount];
			
			for (int i = 0; i < segmentCount; i++)
			{
				// With a non-zero segment count, routeData must be a RealRouteData or this cast
				// fails.
				int[] points = (((RealRouteData)routeData).getSegmentPoints(routeIndex, i));
				int locKind = ((endFlag != 0 && i == segmentCount - 1) ||
					          (startFlag != 0 && i == 0)) ? 1 : 2;
				
				routePoints[i] = new MapItem(this, points[1], points[0],	locKind, null, ""); 
				routePoints[i].kind = 1;				
			}
		}
		
		routePoints[0].name = routeData.getStartName(routeIndex);
		routePoints[routePoints.length-1].name = routeData.getEndName(routeIndex);

		// Called after the start and end names have been read.
		routeData.resetRoute(routeIndex);		
		segmentIndices = new int[1];		
		routePoints[0].flag = startFlag;
		// A non-zero flag gives an endpoint the STATION icon, otherwise the ADDRESS icon; since
		// the last point carries an icon, drawRoute strokes the whole line as one sub-path.
		routePoints[0].icon = (startFlag != 0) ? icons[getIconIndex("STATION")] : icons[getIconIndex("ADDRESS")];
		routePoints[routePoints.length-1].flag = endFlag;
		routePoints[routePoints.length-1].icon = (endFlag != 0) ? icons[getIconIndex("STATION")] : icons[getIconIndex("ADDRESS")];
	}
	
	/**
	 * Builds routePoints for one part (segment >= 0) or for all parts (segment == -1). Walk parts
	 * at the start and end (part type 1) use path points; other parts use their stop lists, and
	 * missing lists are loaded through SegmentLoader, which reports to listener. listener gets
	 * onCount, an onSegment call for each processed part and a final onFinished.
	 */
	public void loadSegments(TalnolorHost talnolorHost, Screen screen, RouteData data, RouteListener listener, int segment, boolean selected)
	{
		boolean realGraph = Talnolor.config.containsKey("USE_REALGRAPH") && Talnolor.config.get("USE_REALGRAPH").equals("1");
		
		this.talnolorHost = talnolorHost;
		
		routeData = data;
		routeIndex = -1; //the parts are the sections of one journey (RouteData.getStopCount)
		locations = null;  
		source = null;
		selectedPoint = null;
		selectedMarker = null;		
		
		int segmentCount = data.getPartCount();
		
		//segment == -1: alle Segmente laden
		segmentIndices = new int[(segment == -1) ? segmentCount : 1];
		listener.onCount((segment == -1) ? segmentCount : 1);
		
		// startIndex 1 means part 0 is a walk whose points are added separately; 0 means part 0 is
		// handled by the main loop, with one slot reserved for the start point.
		int startIndex = 1;
		int count = 0; //Anzahl der Routenpunkte

		if (segment == 0 || segment == -1)
		{
			if (data.getPartType(0) == 1) //Fussweg am Start
			{
				count = data.getSegmentCount(0);
				if (count == 0) count = 2; //Start- und Ziel-Marker, wenn keine realen Punkte vorhanden sind
			}
			else
			{
				startIndex = 0;
				count = 1;
			}
		}
		
		// When the last part is a walk and there is more than one part, the main loop stops before
		// it and its points are appended after the loop.
		int finalSegIdx = segmentCount-1;		

		if ((segment == -1 || segment == segmentCount-1) && data.getPartType(segmentCount-1) == 1 && segmentCount > 1) //Fussweg am Ziel
		{
			finalSegIdx--;

			int endCount = data.getSegmentCount(segmentCount-1);

			// An end walk adds endCount - 1 slots, because its fill loop skips path point 0;
			// endCount 5 gives 4. Without path points it adds one slot for the end coordinates.
			if (endCount == 0) count++;
			else count += endCount-1;
		}

		// Outside selected mode, realtime RealRouteData is counted from its raw stops instead of
		// the loaded entries.
		if (!selected && data instanceof RealRouteData && ((RealRouteData)data).isRealtime())
		{
			for (int i = startIndex; i <= finalSegIdx; i++)
			{
				if (segment != -1 && segment != i) continue;

				if (realGraph && data.getPartType(i) != 1)
				{
					SegmentLoader loader = new SegmentLoader(data, talnolorHost, null);
					
					if (data.getCachedStops(i) == null)
						data.setStops(loader.loadStops(screen, listener, i), i);
					
					// Counts the graph points between the graph start index and the first index,
					// with at least one slot per part.
					count += data.getFirstIndex(i) - data.getGraphStartIndex(i);
					
					if (data.getFirstIndex(i) - data.getGraphStartIndex(i) == 0)
						count++;
				}
				else if (segment == -1 || segment == i)
				{
					// The raw stops plus one slot for the part's end point.
					count += ((RealRouteData)data).getRawStopCount(i) + 1;
					listener.onSegment(i);
				}
			}
		}
		else
		{
			for (int i = startIndex; i <= finalSegIdx; i++)
			{
				if (segment != -1 && segment != i) continue;
				
				Vector entries = null;

				// Entries come from data when the stops are already known (walk parts need none);
				// OfflineRouteData is refreshed first; otherwise they are loaded and stored
				// together with the loader's flags.
				if ((data.hasStops(i) && data.getStops(i) != null) || data.getPartType(i) == 1)
				{
					if (data.getPartType(i) != 1) //Stationsdaten bereits gegeben
						entries = data.getEntries(i);
				}
				else if (data instanceof OfflineRouteData)
				{
					((OfflineRouteData)data).refresh();
					
					entries = data.getEntries(i);
				}
				else
				{
					SegmentLoader loader = new SegmentLoader(data, talnolorHost, null);
					entries = loader.load(screen, listener, i);
					
					data.setEntries(entries, loader.flags, i);
				}

				if (realGraph && data.getPartType(i) != 1) //wenn Streckendaten
				{
					SegmentLoader loader = new SegmentLoader(data, talnolorHost, null);
					
					if (data.getCachedStops(i) == null)
						data.setStops(loader.loadStops(screen, listener, i), i);
					
					count += data.getCachedStops(i).size()-1;
				}
				else
				{
					Vector stops = data.getStops(i);
					
					if (entries != null && stops != null)
					{
						// In selected mode the non-null stops from index 1 up to, but not
						// including, the last are counted; otherwise those from getStartIndex to
						// getEndIndex inclusive. One more slot is added for the end point; six
						// non-null stops in selected mode give 4 + 1 = 5.
						int ts = (selected) ? 1 : data.getStartIndex(i);
						int te = (selected) ? stops.size()-1 : data.getEndIndex(i)+1;

						for (int j = ts; j < te; j++)
							if (stops.get(j) != null) count++;
						
						count++;
					}
					else
					{
						// Without stops or entries, only the end point gets a slot.
						count++;				
					}
				}
				
				listener.onSegment(i);
			}
		}
		
		// A single part other than 0 has no start slot reserved yet; this adds one for the start
		// point written in the else branch below.
		if (segment != 0 && segment != -1) //Endmarker			
			count++;
		
		// The array is sized by the count pass; k is the next free slot throughout the fill.
		routePoints = new MapItem[count];
		
		int k = 0; 
		
		if (startIndex == 1 && (segment == 0 || segment == -1))
		{
			//Startpunkte erhalten
			int firstCount = data.getSegmentCount(0);
			
			if (firstCount == 0) //keinen realen Pfad anzeigen
			{
				int[] pos = data.getStartCoords(0); 

				// With no path points, the walk is drawn as a straight line from its start to its
				// end coordinates.
				routePoints[k++] = new MapItem(this, pos[1], pos[0], 2, null, ""); 
				routePoints[k-1].kind = 1;
				
				pos = data.getEndCoords(0);
				
				routePoints[k++] = new MapItem(this, pos[1], pos[0], 1, null, "");
				routePoints[k-1].kind = 1;
			}
			
			for (int i = 0; i < firstCount; i++)
			{
				int[] points = (((RealRouteData)data).getSegmentPoints(0, i));
				
				routePoints[k++] = new MapItem(this, points[1], points[0],	2, null, ""); 
				routePoints[k-1].kind = 1;				
			}
			
			// The first walk point gets the ADDRESS icon and the route's start name, the last one
			// the STATION icon and part 0's end name.
			routePoints[0].icon = icons[getIconIndex("ADDRESS")];
			routePoints[0].name = data.getStartName(0);

			//Endpunkte erhalten
			routePoints[k-1].icon = icons[getIconIndex("STATION")];
			routePoints[k-1].name = data.getEndName(0);
		}
		else
		{		
			// Outside selected mode the first point is the route's start. In selected mode it is
			// the segment's first stop, or its start coordinates when it has no stops or that stop is null.
			int[] start = (!selected) ? data.getStartCoords(0) : ((data.getStops(segment) != null && data.getStops(segment).get(0) != null) ? 
				(int[])data.getStops(segment).get(0) : data.getStartCoords(segment));
		    
			String startName = (!selected) ? data.getStartName(0) : "";
			
			if (selected)
			{
				// The name is the first value of the segment's first entry; any failure leaves it
				// empty.
				try { startName = (String)((Vector)((RouteEntry)data.getEntries(segment).elementAt(0)).getValues()).elementAt(0); }	catch (Exception e) { }
			}
			
			routePoints[k++] = new MapItem(this, start[1], start[0], 1, null, startName); 
			routePoints[k-1].flag = data.getStartFlag(0);
			routePoints[k-1].index = 0;
			routePoints[k-1].info = data.getStartInfo(0);
			routePoints[k-1].kind = data.getPartType(0);
			routePoints[k-1].section = 0;
				
			int index = getIconIndex("STATION");
			
			// k is 1 here, so routePoints[0] is the start point just written.
			if (index >= 0 && index < icons.length)
				routePoints[0].icon = icons[index];
		}
		
		for (int i = startIndex; i <= finalSegIdx; i++)
		{
			if (segment != i && segment != -1) continue;
			
			// The entry is k - 1, the last point before this part's own points, so the part's
			// sub-path begins where the previous part ended. With segment == -1 and a walk start,
			// entry 0 keeps its default of 0.
			segmentIndices[(segment == -1) ? i : 0] = k-1;
			
			Vector stops;
			Vector entries;
			int startS, endS;
			
			// Realtime data outside selected mode uses every raw entry, starting at 0.
			if(!selected && data instanceof RealRouteData && ((RealRouteData)data).isRealtime())
			{
				stops = ((RealRouteData)data).getRawStops(i);
				entries = ((RealRouteData)data).getRawEntries(i);
				
				startS = 0;
				endS = entries.size();
			}
			else
			{
				stops = data.getStops(i);
				entries = data.getEntries(i);
				
				// Selected mode skips entry 0, which already gave the start point; otherwise
				// getStartIndex to getEndIndex inclusive is used.
				if (selected)
				{
					startS = 1;
					endS = (entries != null) ? entries.size() : 0;
				}
				else
				{
					startS = data.getStartIndex(i);
					endS = data.getEndIndex(i)+1;
				}
			}

			if (realGraph && data.getPartType(i) != 1)
			{
				stops = data.getCachedStops(i);
				
				//Eintraege ohne Profil entfernen
				Iterator elIt = entries.iterator();

				while (elIt.hasNext())
				{
					RouteEntry element = (RouteEntry)elIt.next();
					RequestProfile rp = (RequestProfile)((Vector)element.getValues()).elementAt(2);

					if (rp == null) elIt.remove();
				}
				
				startS = selected ? 1 : data.getGraphStartIndex(i)+1;
				endS = selected ? stops.size() : data.getFirstIndex(i);
			}

			int kind = data.getPartType(i);
			
			if (realGraph && data.getPartType(i) != 1)
			{
				// Graph points are matched to entries in order: entryIndex advances only at points
				// with stop[2] == 1, and other points stay unnamed.
				int entryIndex = selected ? 1 : (data instanceof RealRouteData) ? 0 : data.getStartIndex(i);

				for (int t = startS; stops != null && t < endS; t++)
				{
					int[] stop = (int[])stops.get(t);
					
					if (stop != null)
					{
						routePoints[k++] = new MapItem(this, stop[1], stop[0], 1, null, "");

						//Punkt ist eine Haltestelle
						if (stop[2] == 1)
						{
							RouteEntry entry = (RouteEntry)entries.get(entryIndex);
							
							routePoints[k-1].name = (String)((Vector)entry.getValues()).elementAt(0);
							routePoints[k-1].flag = (Integer)((Vector)entry.getValues()).elementAt(1);
							routePoints[k-1].index = (Integer)((Vector)entry.getValues()).elementAt(4);
							routePoints[k-1].info = (Integer)((Vector)entry.getValues()).elementAt(5);
							routePoints[k-1].kind = kind;
							routePoints[k-1].section = i;

							entryIndex++;
						}
					}
				}
			}
			else
			{
				for (int s = startS; stops != null && s < endS; s++)
				{
					int[] stop = (int[])stops.get(s);
					
					if (stop != null)
					{
						// Here entries and stops share indices; the entry values used are 0 for
						// the name, 1 for the flag, 4 for the index and 5 for the info.
						RouteEntry entry = (RouteEntry)entries.get(s);
						
						routePoints[k++] = new MapItem(this, stop[1], stop[0], 1, null, (String)((Vector)entry.getValues()).elementAt(0));

						routePoints[k-1].flag = (Integer)((Vector)entry.getValues()).elementAt(1);
						routePoints[k-1].index = (Integer)((Vector)entry.getValues()).elementAt(4);
						routePoints[k-1].info = (Integer)((Vector)entry.getValues()).elementAt(5);
						routePoints[k-1].kind = kind;
						routePoints[k-1].section = i;
					}
				}
			}

			int[] end = data.getEndCoords(i);
					
			// An end point is added outside selected mode when end coordinates exist, and in any
			// mode when the stops are missing or the last stop is null.
			if ((!selected && end != null) || stops == null || stops.get(stops.size()-1) == null)					
			{
				routePoints[k++] = new MapItem(this, end[1], end[0], 1, null, data.getEndName(i));
				routePoints[k-1].flag = data.getEndFlag(i);
				routePoints[k-1].index = i;
				routePoints[k-1].info = data.getEndInfo(i);
				routePoints[k-1].kind = kind;
				routePoints[k-1].section = i;
			}

			// The last point of each part gets the STATION icon; in drawRoute this closes the
			// part's sub-path, so each part is coloured by its own kind.
			int index = getIconIndex("STATION");

		    if (index >= 0 && index < icons.length)
		    	routePoints[k-1].icon = icons[index];
		}
		
		if (finalSegIdx == segmentCount-2 && (segment == -1 || segment == segmentCount-1))
		{
			segmentIndices[(segment == -1) ? segmentCount-1 : 0] = k-1;
			
			int lastCount = data.getSegmentCount(segmentCount-1);
			
			if (lastCount == 0) //keinen realen Pfad anzeigen
			{
				int[] pos = data.getEndCoords(segmentCount-1);
				routePoints[k++] = new MapItem(this, pos[1], pos[0], 1, null, data.getEndName(segmentCount-1));
				routePoints[k-1].kind = 1;
			}
			
			// Starts at 1, because path point 0 of the end walk is not added.
			for (int i = 1; i < lastCount; i++)
			{
				int[] points = (((RealRouteData)data).getSegmentPoints(segmentCount-1, i));
				
				routePoints[k++] = new MapItem(this, points[1], points[0],	2, null, ""); 
				routePoints[k-1].kind = 1;				
			}
			
			// The final point gets the ADDRESS icon and the name of the route's end.
			int index = getIconIndex("ADDRESS");

		    if (index >= 0 && index < icons.length)
		    	routePoints[routePoints.length-1].icon = icons[index];
			
			routePoints[routePoints.length-1].name = data.getEndName(segmentCount-1);
		}

		listener.onFinished();
	}

	
	public Vector getLocations() { return locations; }  
	public void setLocations(Vector locations) { this.locations = locations; }  
	
	/**
	 * Adds each station whose coordinates exactly match no existing place, which also drops
	 * duplicates within stations. It then removes any place, old or new, that lies more than
	 * 1,000,000 microdegrees, one degree, from here in longitude or in latitude.
	 */
	public void mergeLocations(Vector stations, GeoPoint here)
	{
		if (locations == null) locations = new Vector();
		
		for (Location station : (Vector<Location>)stations)
		{
			boolean exists = false;
			
			for (Location other : (Vector<Location>)locations)
			{
				if (other.getLongitude() - station.getLongitude() == 0 &&
					other.getLatitude() - station.getLatitude() == 0)
				{
					exists = true;
					break;
				}
			}
			
			//nur neue Stationen hinzufuegen
			if (!exists)
				locations.add(station);  
		}
		
		//Orte entfernen, die zu weit vom Bezugspunkt entfernt sind
		for (Iterator it = locations.iterator(); it.hasNext();)
		{
			Location other = (Location)it.next();
			
			if (Math.abs(here.getLongitudeE6()-other.getLongitude()) > 1000000 ||
					Math.abs(here.getLatitudeE6()-other.getLatitude()) > 1000000)
				it.remove();
		}		
	}
	
	public RouteData getRouteData()
	{
		return routeData;
	}
	
	public int getRouteIndex()
	{
		return routeIndex;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	public void setHighlightFlags(int flags)
	{
		this.highlightFlags = flags;
	}

	public int getHighlightFlags()
	{
		return this.highlightFlags;
	}
	
	/**
	 * Needs a route to be set; routePoints must not be null.
	 */
	public GeoPoint[] getPoints()
	{
		GeoPoint[] result = new GeoPoint[routePoints.length];
		
		for (int i = 0; i < routePoints.length; i++)
			result[i] = routePoints[i].point;
		
		return result;
	}
	
	/**
	 * A valid index gives the range from the segment's start to the next segment's start, or to
	 * the last point for the final segment; with {0, 4, 9} and 12 points, index 1 covers 4..9 and
	 * index 2 covers 9..11. Any other index zooms to span (0, 0) and returns null.
	 */
	public GeoPoint getSegmentPoint(int index)
	{
		GeoPoint center;			
		
		if (index >= 0 && index < segmentIndices.length) //Segment-Modus
			center = getRangeCenter(segmentIndices[index], (index == segmentIndices.length-1) ? routePoints.length-1 : segmentIndices[index+1]);
		else
		{
			host.zoomToSpan(0, 0);
			center = null;	
		}
		
		return center;
	}
	
	/**
	 * Takes the bounding box of points start..end inclusive, asks the host to zoom to its spans
	 * padded to 130 % and 110 %, and returns the box centre. X values from 100 to 300 give centre
	 * 200 and span 260.
	 */
	public GeoPoint getRangeCenter(int start, int end)
	{
		if (start >= 0 && start <= end && end < routePoints.length)
		{
			MapItem first = routePoints[start];
			MapItem last = routePoints[end];
			
			int ptx = (first.getX()+last.getX())/2;
			int pty = (first.getY()+last.getY())/2;
			int latSpan = Math.abs(first.getX()-last.getX());
			int lonSpan = Math.abs(first.getY()-last.getY());
			
			int px1 = Math.min(first.getX(), last.getX());
			int py1 = Math.min(first.getY(), last.getY());
			int px2 = Math.max(first.getX(), last.getX());
			int py2 = Math.max(first.getY(), last.getY());

			//Begrenzungsrechteck des Bereichs bestimmen
			for (int i = start; i <= end; i++)
			{
				px1 = Math.min(px1, routePoints[i].getX());
				py1 = Math.min(py1, routePoints[i].getY());
				px2 = Math.max(px2, routePoints[i].getX());
				py2 = Math.max(py2, routePoints[i].getY());
			}
			
			ptx = (px1 + px2)/2;
			pty = (py1 + py2)/2;
			latSpan = (px2 - px1)*130/100;
			lonSpan = (py2 - py1)*110/100;

			host.zoomToSpan(latSpan, lonSpan);
			// The zoom level is read after zooming; it decides stop dots in drawRoute and tap
			// matching in findNearest.
			zoomLevel = host.getMapView().getZoomLevel();
						
			return new GeoPoint(ptx, pty);
		}
		else
			return null;		
	}

	@Override
	public void onProgress(int counter)	{}

	@Override
	public void onError(String error) {} 

	@Override
	public void onFinished() {}

	@Override
	public boolean isCancelled() { return false; }

	@Override
	public void onCount(int count) {}

	@Override
	public void onMessage(String message) {}

	@Override
	public void onSegment(int index) {}

	/**
	 * Set by setJourney and loadSegments; setSelection leaves it unchanged.
	 */
	public TalnolorHost getTalnolorHost() { return talnolorHost; }
	
	// The request the shown route was loaded for, when its host is one.
	public TalnolorRequest getRequest() { return (talnolorHost instanceof TalnolorRequest) ? (TalnolorRequest)talnolorHost : null; }
	
	//wirft auch geprueft Exceptions, ohne sie zu deklarieren
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// At the constructor's call T is inferred as RuntimeException, and the erased cast is not
		// checked at runtime, so the original throwable is thrown unchanged, checked or not.
		throw (T) thrown;
	}
}
