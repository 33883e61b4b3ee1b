/*
 * Writes one row per stop row of the route data into a single TextView: the start name, two
 * spaces, then the line or walk and the end name.
 */
package de.talnolor.main;

import android.view.View;
import android.widget.TextView;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.ui.navbar.NavCommand;
import de.talnolor.offline.AppState;
import de.talnolor.offline.FullWidthBaseScreen;
import de.talnolor.offline.TalnolorRequest;
import de.talnolor.offline.TextResources;

/** Shows the stops of a connection as text, headed by the location it was shown for; back goes to parent. */
public class StationSearchTask extends FullWidthBaseScreen
{
	private final TextView view = new TextView(AppContextHolder.context);

	public StationSearchTask(TalnolorRequest request, RealRouteData data, int conn, Location location, Screen parent)
	{
		StringBuilder text = new StringBuilder(location != null ? location.getName() + "\n" : "");
		// With conn -1 every part gives a row; with a connection index only that part does, so
		// conn 2 shows part 2.
		for (int f = 0; f < data.getStopCount(conn); f++)
			text.append(data.getStopName(conn, f)).append("  ").append(data.getStopDetails(conn, f)).append('\n');
		view.setText(text);
		// Without a parent the screen has no commands, so the options menu stays hidden.
		if (parent != null)
		{
			addCommand(new NavCommand(TextResources.getText("CMD_BACK"), NavCommand.BACK, 1));
			setCommandListener((cmd, screen) -> AppState.show(parent, null, AppState.BACK));
		}
	}

	@Override
	public View getRootView() { return view; }
}
