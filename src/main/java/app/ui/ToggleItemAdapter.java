/*
 * Lists a KeyboardBundle's stickers as rows with a checkbox, label, optional description, icon, a
 * share button and, in debug builds, a web button. The row position is stored in each control's
 * tag, and onClick uses it to find the Option and pick an ExportUtils call by view id. Checking a
 * box stores the choice on the Option and calls KeyboardHandler.onSelectionChanged. While getView
 * restores a box from the model, a flag makes onCheckedChanged ignore the change.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.ExportUtils;
import app.core.StyleHelper;
import app.keyboard.KeyboardBundle;
import app.keyboard.Option;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;

public class ToggleItemAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final KeyboardBundle itemSource;
    private final LayoutInflater inflater;
    /**
     * Passed to KeyboardHandler.onSelectionChanged on each change made by the user.
     */
    private int selectionMode;
    private final int rowStyle;
    /**
     * True only while getView sets a checkbox from the model, so that change is not reported as a
     * user selection.
     */
    private boolean restoringState;

    public ToggleItemAdapter(Activity context, KeyboardBundle itemSource, int selectionMode, int rowStyle) {

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.itemSource = itemSource;
        this.selectionMode = selectionMode;
        this.rowStyle = rowStyle;
    }

    @Override
    public int getCount() { return this.itemSource.countStickers(); }

    @Override
    public Object getItem(int position) {
        // Returns null once position reaches the sticker count, so position 4 with four stickers
        // gives null.
        return itemSource.getStickers().size() > position?itemSource.getStickers().get(position):null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Inflates a new row on every call and ignores convertView, so tags and listeners are
        // always set fresh below.
        final View rowView = inflater.inflate(LayoutResIds.listItemRow,  null);

        final Option item = (Option) getItem(position);

        TextView separator = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.headerLabel));
        separator.setVisibility(View.GONE);

        separator = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.subHeaderLabel));
        separator.setVisibility(View.GONE);

        CheckBox checkBox = StyleHelper.styleCheckBox(rowView.findViewById(ResourceIds.itemCheckBox), this);
        checkBox.setTag(position);
        // The finally clears the flag even if setChecked throws, so later user clicks are still
        // stored.
        restoringState = true;
        try {
            checkBox.setChecked(item.isSelected());
        } finally {
            restoringState = false;
        }

        TextView view = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.itemTitle));
        view.setText(item.getLabel());

        // With no data the description is empty, and the check below hides its view.
        String description = item.getType().getData() == null?"":item.getType().getData().getDescription();
        view = StyleHelper.styleTextPrimary(rowView.findViewById(ResourceIds.itemDescription));
        view.setVisibility(description.length() > 0?View.VISIBLE:View.GONE);
        view.setText(description);

        ImageView imageView = rowView.findViewById(ResourceIds.itemImage);
        imageView.setBackgroundColor(StyleHelper.getColor(25));
        // The icon is clickable; onClick reaches startShareSticker through the itemImage id, and
        // the position tag tells it which sticker.
        imageView.setImageBitmap(item.getType().getIconFor(imageView));
        imageView.setTag(position);
        imageView.setOnClickListener(this);

        // Share button with the item icon scaled to 20 by 20; its tag lets onClick find the
        // sticker.
        ImageButton button = StyleHelper.styleImageButtonWithDrawable(rowView.findViewById(ResourceIds.itemActionButton), StyleHelper.getScaledDrawable(DrawableResIds.itemIcon, 20, 20), this);
        button.setVisibility(View.VISIBLE);
        button.setTag(position);

        button = StyleHelper.styleImageButtonWithDrawable(rowView.findViewById(ResourceIds.itemWebButton), StyleHelper.getIconDrawableWithLabel(DrawableResIds.itemIcon, "Web"), this);
        // The web button is shown only in debug builds, but it is wired in every build.
        button.setVisibility(DesignerApp.isDebugBuild()?View.VISIBLE:View.GONE);
        button.setTag(position);

        // A tap on the row body toggles its checkbox through onClick's last branch.
        rowView.setOnClickListener(this);

        return rowView;
    }

    /**
     * Ignores changes made during getView; otherwise reads the position tag, stores the selection
     * and reports it with the selection mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean active) {
        if (restoringState) {
            return;
        }
        ((Option)getItem((Integer) view.getTag())).setSelected(active);
        KeyboardHandler.onSelectionChanged(selectionMode);
    }

    @Override
    public void onClick(View view) {
        // This if is not chained to the one below, so an action-button click also goes on to the
        // checks that follow.
        if(view.getId() == ResourceIds.itemActionButton) {
            ExportUtils.shareSticker(((Option) getItem((int) view.getTag())).getType().getData());
        }

        if(view.getId() == ResourceIds.itemWebButton) {
            ExportUtils.exportStickurePack(((Option) getItem((int) view.getTag())).getType().getData());
        }
        else if(view.getId() == ResourceIds.itemImage) {
            ExportUtils.startShareSticker(((Option) getItem((int) view.getTag())).getType().getData());
        }
        else {
            // An action-button click reaches this branch too, but findViewById on the button finds
            // no checkbox, so the null check leaves it at sharing. For a row tap, toggling fires
            // onCheckedChanged while restoringState is false, so the selection is stored.
            CheckBox compoundButton = view.findViewById(ResourceIds.itemCheckBox);
            if (compoundButton != null) {
                compoundButton.setChecked(!compoundButton.isChecked());
            }
        }
    }
}
