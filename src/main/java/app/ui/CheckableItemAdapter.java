/*
 * Shows a KeyboardBundle's word lists as checkable rows, each with title, language name and word
 * total. Ticking a box or tapping a row writes the state into that LibraryItem, then calls
 * KeyboardHandler.onSelectionChanged with the mode given at construction.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.KeyboardBundle;
import app.keyboard.LibraryItem;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class CheckableItemAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final KeyboardBundle itemSource;
    private final LayoutInflater inflater;
    private int selectionMode;

    public CheckableItemAdapter(final Activity context, KeyboardBundle itemSource, int selectionMode) {

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.itemSource = itemSource;
        this.selectionMode = selectionMode;
    }

    @Override
    public int getCount() { return this.itemSource.countWordLists(); }

    @Override
    public Object getItem(int position) {
        // Returns null once position reaches the list size, so position 3 with three lists gives
        // null.
        return itemSource.getWordLists().size() > position?itemSource.getWordLists().get(position):null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Inflates a new row on every call instead of reusing convertView, so no old tag or
        // listener carries over.
        final View rowView = inflater.inflate(LayoutResIds.listItemRow,  null);

        final LibraryItem item = (LibraryItem) getItem(position);

        TextView separator = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.headerLabel));
        separator.setVisibility(View.GONE);

        separator = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.subHeaderLabel));
        separator.setVisibility(View.GONE);

        CheckBox checkBox = StyleHelper.styleCheckBox(rowView.findViewById(ResourceIds.itemCheckBox), this);
        // The position tag is how onCheckedChanged finds the LibraryItem behind this box.
        checkBox.setTag(position);
        // The listener is already attached, so checking a selected item here fires
        // onCheckedChanged, which stores the same value and notifies KeyboardHandler.
        checkBox.setChecked(item.isSelected());

        TextView view = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.itemTitle));
        view.setText(String.format("%s (%s)", item.getTitle(), FileUtils.getLanguageName(item.getLanguage())));

        // Gives the capitalized label resource, a colon and the count, so a total of 120 ends in
        // ": 120".
        String description = String.format("%s: %d", StringResources.capitalizeResource(ResourceIds2.WordsTotalLabel), item.getTotal());
        view = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.itemDescription));
        view.setText(description);

        final ImageView imageView = rowView.findViewById(ResourceIds.itemImage);
        imageView.setVisibility(View.GONE);

        rowView.setOnClickListener(this);

        return rowView;
    }

    /**
     * Reads the row position from the tag, updates that item's selection, then reports the change
     * with the stored selection mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean active) {
        ((LibraryItem)getItem((Integer) view.getTag())).setSelected(active);
        KeyboardHandler.onSelectionChanged(selectionMode);
    }

    /**
     * The view is the tapped row; toggling its checkbox fires onCheckedChanged, which stores the
     * selection.
     */
    @Override
    public void onClick(View view) {
        CheckBox compoundButton = (CheckBox) view.findViewById(ResourceIds.itemCheckBox);
        compoundButton.setChecked(!compoundButton.isChecked());
    }
}
