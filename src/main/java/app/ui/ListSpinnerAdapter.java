/*
 * Builds a new TextView for each row, styles it for the panel and locks positions from maxCount
 * onward. The closed view and the drop-down rows both go through bind. Only drop-down rows also
 * get the spinner's height and a background that depends on the selection.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.KeySequence;
import app.core.StyleHelper;
import app.res.DrawableResIds;

import java.util.List;

/**
 * Adapter over KeyValuePair rows for a SpinnerRow. Only the first maxCount items can be picked;
 * the ones after them are shown with the marker symbol in front and cannot be selected.
 */
public class ListSpinnerAdapter extends ArrayAdapter {

	private final Spinner spinner;
	private final int maxCount;
	private final KeySequence marker;

	public ListSpinnerAdapter(Context context, int layout, List items, int maxCount, Spinner spinner, KeySequence marker) {
		super(context, layout, items);
		this.spinner = spinner;
		this.maxCount = maxCount;
		this.marker = marker;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// This is true only when no item falls in the locked range. For example, with maxCount 3
		// and five items, positions 3 and 4 are locked, so this returns false.
		return getCount() <= maxCount;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions count from zero, so the position equal to maxCount is already locked.
		return position < maxCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(new TextView(getContext()), position, false);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(new TextView(getContext()), position, true);
	}

	private View bind(TextView view, int position, boolean dropDown) {
		StyleHelper.styleTextOnPanel(view);
		Object item = getItem(position);
		// A null item shows an empty label and does not fail.
		String label = item == null ? "" : item.toString();
		// A null marker leaves the locked items unmarked.
		view.setText(position >= maxCount && marker != null ? marker.toString() + " " + label : label);
		view.setMaxWidth(spinner.getWidth());
		// Drop-down rows get 20 dp of left padding, and the closed view gets 4 dp.
		view.setPadding((int) StyleHelper.dpToPixels(dropDown ? 20 : 4), 0, 0, 0);
		if (dropDown) {
			view.setHeight(spinner.getHeight());
			// The row at the spinner's current selection gets the selected background, in the dark
			// or light variant according to the app's mode.
			boolean selected = spinner.getSelectedItemPosition() == position;
			if (DesignerApp.isDarkMode()) {
				view.setBackgroundResource(selected ? DrawableResIds.bg_selected_dark : DrawableResIds.bg_input_dark);
			} else {
				view.setBackgroundResource(selected ? DrawableResIds.bg_selected_light : DrawableResIds.bg_input_light);
			}
		}
		return view;
	}
}
