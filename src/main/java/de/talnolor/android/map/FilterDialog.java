/*
 * Builds, once per instance, a multi-choice dialog over the distinct product categories found in
 * the offline plan's trips. Each box starts from LivemapSettings, and every toggle writes straight
 * back to it. OK and cancel both just return to the map screen with AppState.BACK, so changes made
 * before cancelling stay.
 */
package de.talnolor.android.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import de.talnolor.android.navbar.Screen;
import de.talnolor.android.ui.app.AppContextHolder;
import de.talnolor.b.Kernel;
import de.talnolor.offline.AppState;
import de.talnolor.offline.TextResources;

import java.util.TreeSet;

/**
 * The live map's product filter: a dialog to choose which of the plan's product categories the
 * live overlay shows. OK or cancel goes back to the map.
 */
class FilterDialog extends Screen {

	private final MapScreen screen;
	private Dialog dialog;

	FilterDialog(MapScreen screen) {
		this.screen = screen;
	}

	@Override
	public Dialog getDialog() {
		// Built lazily and cached, so the category list reflects the trips as they were at the
		// first call.
		if (dialog == null) {
			// TreeSet drops duplicate categories and sorts them: trips of categories 3, 1, 3 give
			// the rows 1 and 3, in that order.
			TreeSet<Integer> found = new TreeSet<Integer>();
			for (Kernel.Trip trip : Kernel.getTrips()) {
				found.add(trip.category);
			}
			// Final so the toggle listener can map a row index back to its category.
			final Integer[] categories = found.toArray(new Integer[0]);
			String[] names = new String[categories.length];
			boolean[] checked = new boolean[categories.length];
			for (int i = 0; i < categories.length; i++) {
				// Each category's label is looked up as the text key PRODUCT_ followed by the
				// number.
				names[i] = TextResources.getText("PRODUCT_" + categories[i]);
				checked[i] = LivemapSettings.getInstance().isShown(categories[i]);
			}
			dialog = new AlertDialog.Builder(AppContextHolder.activity)
					.setTitle(TextResources.getText("CMD_LINE_FILTER"))
					.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface d, int which, boolean isChecked) {
							LivemapSettings.getInstance().setShown(categories[which], isChecked);
						}
					}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							AppState.show(screen, null, AppState.BACK);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							AppState.show(screen, null, AppState.BACK);
						}
					}).create();
		}
		return dialog;
	}
}
