/*
 * Either wraps an icon and a label, storing the label as values[0], or takes a stop's value vector
 * whose element 0 becomes the label, with no icon. createView builds a row from icon and label,
 * restyled as a title on request.
 */
package de.talnolor.offline;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.samtrafiken.R;
import de.talnolor.android.ui.app.AppContextHolder;

import java.util.Vector;

/**
 * A row of a list: an icon and a text, or the values of one stop of a route
 * ([0] name, [1] Integer flag, [2] RequestProfile, [3] unused, [4] Integer index, [5] Integer info).
 */
public class RouteEntry {
	private IconRenderer icon;
	private String text;
	private String style;
	private final Vector values;

	public RouteEntry(IconRenderer icon, String text) {
		this.icon = icon;
		this.text = text;
		// values[0] always holds the text, so getValues has the same shape at index 0 for both
		// constructors.
		values = new Vector();
		values.add(text);
	}

	public RouteEntry(Vector values) {
		this.values = values;
		// Element 0 must be a String; anything else throws ClassCastException here.
		text = (String) values.elementAt(0);
	}

	public Object getValues() {
		return values;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/** the row's view with the given id; style "TITLE" makes a title bar */
	public LinearLayout createView(int id) {
		LinearLayout row = new LinearLayout(AppContextHolder.context);
		row.setId(id);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// A renderer without a bitmap leaves the row as text only; render is called twice.
		if (icon != null && icon.render() != null) {
			ImageView image = new ImageView(AppContextHolder.context);
			image.setImageBitmap(icon.render());
			row.addView(image);
		}
		TextView label = new TextView(AppContextHolder.context);
		label.setText(text);
		row.addView(label);
		// Any other style, null included, keeps the default look.
		if ("TITLE".equals(style)) {
			row.setBackgroundResource(R.drawable.title);
			label.setTextColor(Color.WHITE);
			label.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return row;
	}
}
