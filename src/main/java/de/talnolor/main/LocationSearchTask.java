/*
 * Builds one text block from a location and optional route data in the constructor and shows it in
 * a single TextView. The only command returns to the parent screen.
 */
package de.talnolor.main;

import android.view.View;
import android.widget.TextView;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.ui.navbar.NavCommand;
import de.talnolor.offline.AppState;
import de.talnolor.offline.FullWidthBaseScreen;
import de.talnolor.offline.TextResources;

/** Shows a location's details as text; back returns to the screen it was opened from. */
public class LocationSearchTask extends FullWidthBaseScreen
{
	private final TextView view = new TextView(AppContextHolder.context);

	public LocationSearchTask(Location loc, String name, String description, Screen parent)
	{
		this(loc, name, description, parent, null, -1, -1);
	}

	/** With route data: also the section (part index) of the route the location lies on. */
	public LocationSearchTask(Location loc, String name, String description, Screen parent, RouteData data, int index, int section)
	{
		// A null or empty name falls back to the location's own name; if that is null too, the
		// text starts with the type's label.
		String text = (name == null || name.length() == 0) ? loc.getName() : name;
		// For example, the name "Central" and type 1 give "Central", a line break, then the text
		// for STATION.
		text = (text == null ? "" : text + "\n") + TextResources.getText(loc.getTypeKey());
		if (description != null) text += "\n" + description;
		if (loc.getAddress() != null) text += "\n" + TextResources.getText(loc.getAddress());
		// The section line is added only for a valid part index, so the -1 of the short
		// constructor adds nothing.
		if (data != null && section >= 0 && section < data.getPartCount())
			text += "\n" + data.getStartName(section) + " - " + data.getEndName(section);
		view.setText(text);
		addCommand(new NavCommand(TextResources.getText("CMD_BACK"), NavCommand.BACK, 1));
		// BACK pops the stack down to the parent when it is still there; otherwise it replaces the
		// top screen with the parent.
		setCommandListener((cmd, screen) -> AppState.show(parent, null, AppState.BACK));
	}

	@Override
	public View getRootView() { return view; }
}
