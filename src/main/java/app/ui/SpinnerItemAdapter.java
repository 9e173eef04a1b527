/*
 * Adapts a list of SpinnerItem objects to a Spinner: the closed spinner shows only the selected
 * item's summary, while each drop-down row shows label, summary, caption, footer, image and badge,
 * coloured for dark or light mode. The list passed in is kept and used directly, so clearItems and
 * addItems change the caller's list and then notify the spinner. Rows are enabled by each item's
 * selectability, and the spinner's current selection decides which row gets the selected
 * background.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter {

	private final Spinner spinner;
	private final LayoutInflater inflater;
	private final List items;
	private final int rowLayout;
	private final int viewLayout;

	public SpinnerItemAdapter(Context context, List items, Spinner spinner, int rowLayout, int viewLayout) {
		this.spinner = spinner;
		this.items = items;
		this.rowLayout = rowLayout;
		this.viewLayout = viewLayout;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SpinnerItem getItem(int i) {
		// Returns null when the list is null or the index is at or past its end, instead of
		// throwing.
		return items != null && items.size() > i ? (SpinnerItem)items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports the same id -1, so ids cannot tell items apart.
		return -1;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		if (DesignerApp.getMainActivity() == null)
			return null;
		View v = view;
		// A recycled view is reused as is; only a missing one is inflated.
		if (view == null) {
			v = inflater.inflate(LayoutResIds.Y, null);
		}
		SpinnerItem item = getItem(i);
		TextView textHeader = (TextView) v.findViewById(ResourceIds.O6);
		textHeader.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
		textHeader.setText(item.getSummary());
		return v;
	}

	@Override
	public View getDropDownView(int i, View view, ViewGroup viewGroup) {
		View v = view;
		if (v == null) {
			v = inflater.inflate(LayoutResIds.Z, null);
		}
		// Styles the parent drop-down list itself on each row bind, not only the row.
		viewGroup.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 3));
		viewGroup.setPadding((int)StyleHelper.getTinySpacing(), (int)StyleHelper.getTinySpacing(),
				(int)StyleHelper.getTinySpacing(), (int)StyleHelper.getTinySpacing());

		final SpinnerItem item = getItem(i);
		// SpinnerItem does not override equals, so this matches only the very object the spinner
		// has selected.
		boolean isSelected = spinner.getSelectedItem() != null && spinner.getSelectedItem().equals(item);

		TextView textSection = StyleHelper.styleTextOnPanel((TextView) v.findViewById(ResourceIds.Xg));
		textSection.setText(item.getLabel());
		// Empty labels, such as those blanked by SpinnerItem.clearDuplicateLabels, hide the
		// section header so a run of items sharing one label shows it once.
		textSection.setVisibility(item.getLabel().length() > 0 ? View.VISIBLE : View.GONE);
		TextView textHeader = (TextView) v.findViewById(ResourceIds.Wg);
		textHeader.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
		textHeader.setText(item.getSummary());
		TextView textBody = (TextView) v.findViewById(ResourceIds.eh);
        textBody.setTextColor(StyleHelper.getColor(29));
		textBody.setText(item.getCaption());
		TextView textFooter = (TextView) v.findViewById(ResourceIds.Vg);
		textFooter.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
		textFooter.setText(item.getFooter());
		ImageView textImage = (ImageView) v.findViewById(ResourceIds.z2);
		textImage.setVisibility(item.hasImage() ? View.VISIBLE : View.GONE);
		// In dark mode a tinted item's bitmap goes through tintBitmap; untinted items and light
		// mode keep the bitmap as built.
		textImage.setImageBitmap(DesignerApp.isDarkMode() && item.isTinted()
				? StyleHelper.tintBitmap(item.getBitmap())
				: item.getBitmap());
		// The badge view is hidden only for a badge count of exactly -1.
		v.findViewById(ResourceIds.s2).setVisibility(item.getBadgeCount() != -1 ? View.VISIBLE : View.GONE);
		LinearLayout itemLayout = (LinearLayout) v.findViewById(ResourceIds.G3);
		if (DesignerApp.isDarkMode()) {
			// In dark mode selectable and unselectable rows both get y1; only light mode tells
			// them apart with x1 and z1.
			itemLayout.setBackgroundResource(isSelected ? DrawableResIds.B1
					: item.isSelectable() ? DrawableResIds.y1
					: DrawableResIds.y1);
			v.findViewById(ResourceIds.F3).setBackgroundColor(StyleHelper.getColor(65));
		}
		else {
			itemLayout.setBackgroundResource(isSelected ? DrawableResIds.A1
					: item.isSelectable() ? DrawableResIds.x1
					: DrawableResIds.z1);
            v.findViewById(ResourceIds.F3).setBackgroundColor(StyleHelper.getColor(1));
        }
		return v;
	}

	@Override
	public boolean isEnabled(int i) {
		final SpinnerItem item = getItem(i);
		// Rows whose item is not selectable are reported disabled.
		return item.isSelectable();
	}

	public void clearItems() {
		// Clears the list given to the constructor itself, then notifies attached views.
		items.clear();
		notifyDataSetChanged();
	}

	public void addItems(List newItems) {
		// Appends to the list given to the constructor itself, then notifies attached views.
		items.addAll(newItems);
		notifyDataSetChanged();
	}
}
