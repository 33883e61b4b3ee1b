// Stand-in for the Google Maps v1 add-on's MapView: a view with no tiles that draws its overlays
// (shadow pass, then normal pass) and passes touches to them; Web-Mercator projection around centre and zoom.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	/**
	 * The API key is ignored and no tiles are fetched, unlike the add-on's MapView.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	static double worldPixels(int zoom) {
		return 256.0 * (1 << zoom);
	}

	/** Mercator y of a latitude, 0 (north) .. 1 (south). */
	static double mercY(int latE6) {
		double s = Math.sin(Math.toRadians(latE6 / 1e6));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public List<Overlay> getOverlays() { return overlays; }

	public MapController getController() { return controller; }

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() { return satellite; }

	/**
	 * Fixed at 21, while the add-on's maximum varies with map mode and area.
	 */
	public int getMaxZoomLevel() { return 21; }

	public int getZoomLevel() { return zoom; }

	public GeoPoint getMapCenter() { return center; }

	public Projection getProjection() {
		final double scale = worldPixels(zoom);
		final double cx = (center.getLongitudeE6() / 1e6 + 180) / 360 * scale, cy = mercY(center.getLatitudeE6()) * scale;
		final int w = getWidth() / 2, h = getHeight() / 2;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) out = new Point();
				out.x = (int) Math.round((in.getLongitudeE6() / 1e6 + 180) / 360 * scale - cx) + w;
				out.y = (int) Math.round(mercY(in.getLatitudeE6()) * scale - cy) + h;
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double lon = (x - w + cx) / scale * 360 - 180;
				double my = (y - h + cy) / scale;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
				return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(235, 230, 220));
		for (Overlay o : new ArrayList<Overlay>(overlays)) if (o != null) o.draw(canvas, this, true);
		for (Overlay o : new ArrayList<Overlay>(overlays)) if (o != null) o.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay o = overlays.get(i);
			if (o != null && o.onTouchEvent(e, this)) return true;
		}
		// Touches that no overlay takes are swallowed, with no panning or zooming as in the
		// add-on.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
