// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: shows the host's last known location.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean isMyLocationEnabled() { return enabled; }

	/**
	 * Always true and registers for no updates, unlike the add-on, which reports whether a
	 * provider was enabled.
	 */
	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	/** The newest last known location of the host's providers, or null without a fix. */
	public GeoPoint getMyLocation() {
		if (!enabled) return null;
		// Polls the last known fixes on every call.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location best = null;
		try {
			for (String p : lm.getAllProviders()) {
				android.location.Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		return best == null ? null : new GeoPoint((int) (best.getLatitude() * 1e6), (int) (best.getLongitude() * 1e6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint p = shadow ? null : getMyLocation();
		if (p == null) return;
		Point pt = mapView.getProjection().toPixels(p, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(pt.x, pt.y, 8, paint);
	}
}
