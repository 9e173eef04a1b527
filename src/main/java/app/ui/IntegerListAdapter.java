/*
 * Shows a list of Integer code points, one row each, with four text fields per row. getView
 * inflates the row layout only for a new row, caches its four styled TextViews in an
 * ItemViewHolder2 stored as the view's tag, and reuses that holder when a row is recycled. Each
 * bound row wraps its Integer in a CodePoint to get the character, its escape form, its decimal
 * value and its name. setItems swaps the backing list and notifies observers so the list redraws.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.core.CodePoint;
import app.core.StyleHelper;
import app.res.LayoutResIds;
import app.res.ResourceIds;

public class IntegerListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * List of Integer values; may be null, which getCount reports as zero rows.
     */
    private ArrayList items;

    public IntegerListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Integer getItem(int i) {
        // No range or null check here: i must be below getCount.
        return (Integer) this.items.get(i);
    }

    public CodePoint getEntry(int i) {
        return new CodePoint(((Integer) this.items.get(i)).intValue());
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        ArrayList arrayList = this.items;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder2 holder;
        int position = i;
        View itemView = view;
        ViewGroup parent = viewGroup;
        if (itemView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                itemView = layoutInflater.inflate(LayoutResIds.itemLayout, parent, false);
            }
            // With no inflater, or if inflation gives nothing, the row itself is returned as null.
            if (itemView == null) {
                return null;
            }
            holder = new ItemViewHolder2();
            holder.title = StyleHelper.styleTextPrimary(itemView.findViewById(ResourceIds.itemTitle));
            holder.subtitle = StyleHelper.styleTextPrimary(itemView.findViewById(ResourceIds.itemSubtitle));
            holder.count = StyleHelper.styleTextPrimary(itemView.findViewById(ResourceIds.itemCount));
            holder.detail = StyleHelper.styleTextPrimary(itemView.findViewById(ResourceIds.itemDetail));
            itemView.setTag(holder);
        } else {
            holder = (ItemViewHolder2) itemView.getTag();
        }
        // A position past the list end keeps the recycled row's old text instead of throwing.
        if (this.items.size() > position) {
            CodePoint entry = new CodePoint(((Integer) this.items.get(position)).intValue());
            holder.title.setText(entry.asCharSequence());
            holder.subtitle.setText(entry.toUnicodeEscape());
            // The count field shows the decimal value; for example 9731 is shown as "9731".
            holder.count.setText(String.format("%s", new Object[]{Integer.valueOf(entry.getCodePoint())}));
            holder.detail.setText(entry.getUnicodeName());
        }
        return itemView;
    }
}
