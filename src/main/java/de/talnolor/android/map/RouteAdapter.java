/*
 * Spinner adapter over parallel arrays of names and details, with an optional array of icon
 * indexes into a sprite sheet. The sheet is loaded once from the class path and shared by all
 * adapters. Each getView call builds a new row, ignoring convertView: the icon if any, then the
 * two texts stacked.
 */
package de.talnolor.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.navbar.IconSheet;
import de.talnolor.offline.IconRenderer;

/**
 * Rows of the route spinner: name, details and an optional icon (index into the sheet /map.png).
 */
public class RouteAdapter extends BaseAdapter {
	/**
	 * Static cache; a failed load leaves it null, so the next row tries again.
	 */
	private static IconSheet sheet;
	private final String[] shortlist;
	private final String[] longlist;
	private final int[] images;

	public RouteAdapter(String[] shortlist, String[] longlist, int[] images) {
		this.shortlist = shortlist;
		this.longlist = longlist;
		this.images = images;
	}

	public RouteAdapter(String[] shortlist, String[] longlist) {
		this(shortlist, longlist, null);
	}

	public int getCount() {
		// The name array sets the count, so the detail and icon arrays must be at least as long.
		return shortlist.length;
	}

	public Object getItem(int position) {
		return shortlist[position];
	}

	/** the position, which indexes the screen's list */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(parent.getContext());
		if (images != null) {
			// Any failure, such as a missing sheet or a bad index, drops only this row's icon; the
			// texts still show.
			try {
				if (sheet == null) sheet = IconSheet.load("/map.png");
				ImageView icon = new ImageView(parent.getContext());
				icon.setImageBitmap(new IconRenderer(sheet, images[position]).render());
				row.addView(icon);
			} catch (Exception e) {
				// no icon
			}
		}
		LinearLayout texts = new LinearLayout(parent.getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(parent.getContext());
		name.setText(shortlist[position]);
		texts.addView(name);
		TextView details = new TextView(parent.getContext());
		details.setText(longlist[position]);
		texts.addView(details);
		row.addView(texts);
		return row;
	}
}
