/*
 * Shows the unsupported files of a KeyboardBundle as plain rows that display only each entry's
 * title. Header, subheader, checkbox, description, image and action button are all hidden and no
 * click listener is set, so the list only informs and changes nothing in the bundle.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.StyleHelper;
import app.keyboard.KeyboardBundle;
import app.keyboard.NamedRef;
import app.res.LayoutResIds;
import app.res.ResourceIds;

public class ReadOnlyItemAdapter extends BaseAdapter {

    private final KeyboardBundle itemSource;
    private final LayoutInflater inflater;

    public ReadOnlyItemAdapter(final Activity context, KeyboardBundle itemSource) {

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.itemSource = itemSource;
    }

    @Override
    public int getCount() { return this.itemSource.countUnsupportedFiles(); }

    @Override
    public Object getItem(int position) {
        // Returns null once position reaches the list size, so position 2 with two files gives
        // null.
        return itemSource.getUnsupportedFiles().size() > position?itemSource.getUnsupportedFiles().get(position):null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Inflates a new row on every call and ignores convertView.
        final View rowView = inflater.inflate(LayoutResIds.listItemRow,  null);

        // Entries are read as NamedRef, so the bundle's unsupported files must hold that type.
        final NamedRef item = (NamedRef) getItem(position);

        TextView separator = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.headerLabel));
        separator.setVisibility(View.GONE);

        separator = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.subHeaderLabel));
        separator.setVisibility(View.GONE);

        // The checkbox is hidden and gets no listener, so rows cannot be selected.
        CheckBox checkBox = rowView.findViewById(ResourceIds.itemCheckBox);
        checkBox.setVisibility(View.GONE);

        TextView view = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.itemTitle));
        // The title is the only text left visible in the row.
        view.setText(item.getTitle());

        view = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.itemDescription));
        view.setVisibility(View.GONE);

        ImageView imageView = rowView.findViewById(ResourceIds.itemImage);
        imageView.setVisibility(View.GONE);

        // The action button is hidden and unwired, so rows offer no action.
        ImageButton button = rowView.findViewById(ResourceIds.itemActionButton);
        button.setVisibility(View.GONE);

        return rowView;
    }
}
