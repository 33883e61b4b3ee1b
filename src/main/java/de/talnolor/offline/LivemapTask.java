/*
 * Builds a list screen from the names of the kernel's trips, each name once, in first-seen order.
 * The list view is made lazily, and its click handler passes the chosen name and its position to
 * the LineListener, then reports true with the task type to the TaskListener. The back command,
 * present only while cancelable, reports false with the same type.
 */
package de.talnolor.offline;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.talnolor.android.map.LineListener;
import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.android.ui.navbar.CommandListener;
import de.talnolor.android.ui.navbar.NavCommand;
import de.talnolor.b.Kernel;
import de.talnolor.main.TaskListener;

import java.util.Vector;

/**
 * The line search: lists the offline plan's lines. Choosing one hands it to the line listener and
 * reports success to the task listener; a cancelable search reports failure on back.
 */
public class LivemapTask extends Screen implements AdapterView.OnItemClickListener, CommandListener {

	private final TaskListener listener;
	private final LineListener lineListener;
	private final int type;
	/**
	 * Distinct trip names; a list position equals an index here, since the adapter shows this
	 * vector directly.
	 */
	private final Vector<String> lines = new Vector<String>();
	/**
	 * One shared instance, so setCancelable adds and removes the same command.
	 */
	private final NavCommand backCommand = new NavCommand(TextResources.getText("CMD_BACK"),
			NavCommand.BACK, 1);
	private ListView view;

	/** request and locationTypes narrow a search; the plan's line list needs neither. */
	public LivemapTask(TaskListener listener, LineListener lineListener, int type, Object request,
			int[] locationTypes) {
		this.listener = listener;
		this.lineListener = lineListener;
		this.type = type;
		// Several trips with one name, such as runs of one line, add it once; contains keeps the
		// first occurrence.
		for (Kernel.Trip trip : Kernel.getTrips()) {
			if (!lines.contains(trip.name)) {
				lines.add(trip.name);
			}
		}
		setCommandListener(this);
	}

	public void setCancelable(boolean cancelable) {
		if (cancelable) {
			addCommand(backCommand);
		} else {
			removeCommand(backCommand);
		}
	}

	@Override
	public View getRootView() {
		// Built on first request and kept, so the adapter and click listener are set only once.
		if (view == null) {
			view = new ListView(AppContextHolder.context);
			view.setAdapter(new ArrayAdapter<String>(AppContextHolder.context,
					android.R.layout.simple_list_item_1, lines));
			view.setOnItemClickListener(this);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		lineListener.onLineSelected(lines.get(position), position);
		listener.onResult(true, type);
	}

	@Override
	public void onCommand(NavCommand cmd, Screen screen) {
		// Any command, not only back, ends the task as failed.
		listener.onResult(false, type);
	}
}
