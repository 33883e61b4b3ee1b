/*
 * Builds once, in the constructor, a vertical layout of a title and a WebView loading the URL, and
 * returns it as the root view. Its only command is back, which shows the previous screen on the
 * given tab with AppState.BACK or, when there is no previous screen, switches to that tab.
 */
package de.talnolor.offline;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.ui.navbar.CommandListener;
import de.talnolor.android.ui.navbar.NavCommand;

/**
 * A web page with a title, shown as the whole content; back returns to the screen it came from.
 */
public class ScreenRequest extends ContentViewScreen implements CommandListener {

	private final Screen previous;
	private final String tab;
	private final LinearLayout view;

	public ScreenRequest(Screen previous, String url, String title, String tab, boolean flag) {
		this.previous = previous;
		this.tab = tab;
		view = new LinearLayout(AppContextHolder.context);
		view.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(AppContextHolder.context);
		titleView.setText(title);
		view.addView(titleView);
		WebView page = new WebView(AppContextHolder.context);
		page.loadUrl(url);
		// Height 0 with weight 1 lets the page take all the height the title leaves.
		view.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		addCommand(new NavCommand(TextResources.getText("CMD_BACK"), NavCommand.BACK, 1));
		setCommandListener(this);
	}

	@Override
	public View getRootView() {
		return view;
	}

	public void onCommand(NavCommand command, Screen screen) {
		// Any command goes back; back is the only command added.
		if (previous != null) {
			AppState.show(previous, null, tab, AppState.BACK);
		} else {
			AppState.switchTab(tab);
		}
	}
}
