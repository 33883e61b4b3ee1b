/*
 * Overlay drawing a white rounded bubble with a short stem above one location's map point, and
 * hit-testing taps against the same rectangle. draw and containsPoint both recompute the rectangle
 * from the current projection. The bubble therefore follows panning and zooming, and the location
 * can be swapped in place.
 */
package de.talnolor.android.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import de.talnolor.main.Location;

/**
 * The bubble naming a chosen location, drawn above its point.
 */
public class StationOverlay extends Overlay {
	private Location location;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StationOverlay(Location location) {
		this.location = location;
		paint.setTextSize(24);
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/** the bubble's rectangle in screen pixels */
	private RectF bubble(MapView mapView) {
		Point p = mapView.getProjection().toPixels(new GeoPoint(location.getLatitude(), location.getLongitude()), null);
		// A null name draws an empty bubble 20 pixels wide.
		String name = location.getName() == null ? "" : location.getName();
		// 10 pixels of padding on each side of the text.
		float w = paint.measureText(name) + 20;
		// The bubble spans from 60 to 10 pixels above the point, leaving room for the 10-pixel
		// stem drawn down to it.
		return new RectF(p.x - w / 2, p.y - 60, p.x + w / 2, p.y - 10);
	}

	/** whether the point lies inside the bubble */
	public boolean containsPoint(Point point, MapView mapView) {
		return bubble(mapView).contains(point.x, point.y);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		RectF r = bubble(mapView);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(r, 8, 8, paint);
		canvas.drawLine(r.centerX(), r.bottom, r.centerX(), r.bottom + 10, paint);
		paint.setColor(Color.BLACK);
		// Baseline 17 pixels above the bubble's bottom and 10 pixels in from its left edge.
		canvas.drawText(location.getName() == null ? "" : location.getName(), r.left + 10, r.bottom - 17, paint);
	}
}
