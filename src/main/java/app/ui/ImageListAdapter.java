/*
 * Fills a grid with the keyboard themes from KeyboardTheme.getThemes, one icon and localized name
 * per cell. Cells are recycled through an ItemViewHolder kept in each view's tag, and tapping a
 * cell opens ImagePreviewDialog for the theme that cell shows.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.core.StyleHelper;
import app.keyboard.KeyboardTheme;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.ImagePreviewDialog;

import java.util.List;

public class ImageListAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private List items;

    public ImageListAdapter(Context context) {
        this.context = context;
        // The theme list is fetched once here, so later theme changes appear only in a new
        // adapter.
        this.items = KeyboardTheme.getThemes();
        EditorFieldHolder.clearCaches();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return this.items == null?0:this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items != null && position < this.items.size()?this.items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // Inflates and wires a cell only when nothing is recycled; a recycled view already holds
        // its holder and click listener.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                convertView = inflater.inflate(LayoutResIds.gridItem, parent, false);
            }

            // If no inflater exists or inflation fails, the cell is returned as null.
            if(convertView == null) {
                return null;
            }

            holder = new ItemViewHolder();
            holder.setImage((ImageView) convertView.findViewById(ResourceIds.gridItemImage));
            holder.setLabel(StyleHelper.styleTextPrimary(convertView.findViewById(ResourceIds.gridItemLabel)));

            // The holder in the tag serves both reuse in later getView calls and lookup in
            // onClick.
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Every field is rebound because a recycled cell may still show another theme.
        holder.getLabel().setText(((KeyboardTheme)this.items.get(position)).getLocalizedName());
        holder.getImage().setImageBitmap(((KeyboardTheme)this.items.get(position)).getIcon());
        // Storing the theme keeps onClick in step with what the cell now displays.
        holder.setItem((KeyboardTheme) this.items.get(position));

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Reads the holder from the tapped cell's tag to find which theme to preview.
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        ImagePreviewDialog.show(holder.getItem());
    }

}
