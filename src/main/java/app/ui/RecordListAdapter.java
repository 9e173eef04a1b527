/*
 * Lists the children of one Category as rows with a numbered title, icon, optional detail text and
 * six action buttons. setSource swaps the backing list and invalidates the view; getView caches
 * row views in a RecordViewHolder and sets each button's visibility from the lock flag, the
 * entry's type and whether its parent is the deleted or send category. Every button stores its row
 * position as a tag, which onClick reads back to find the entry. Renaming takes two steps: the
 * rename button records the entry in selected and opens ItemDialog, and a later renameSelected
 * applies the new title through FileStore.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import app.core.DesignerApp;
import app.core.FileStore;
import app.core.KeySequence;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.Category;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class RecordListAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    /**
     * Null until setSource gets a parent; getCount and getItem then report an empty list.
     */
    private List records = null;
    /**
     * Once lock is called, every action button is hidden from the next bind on; nothing here sets
     * it back.
     */
    private boolean locked;
    /**
     * Entry that renameSelected acts on; set by setSelected or a rename click.
     */
    private Category selected;

    public RecordListAdapter(Context context) {
        this.context = context;
        this.locked = false;
        this.selected = null;
    }

    @Override
    public Category getItem(int i) {
        List list = this.records;
        if (list == null) {
            return null;
        }
        // No range check: i must be below getCount.
        return (Category) list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setSelected(Category selectedEntry) {
        this.selected = selectedEntry;
    }

    /**
     * Does nothing when nothing is selected; otherwise the rename is followed by an invalidation
     * so rows rebind with the new title.
     */
    public void renameSelected(String newTitle) {
        Category category = this.selected;
        if (category != null) {
            FileStore.renameStickure(category, newTitle);
            notifyDataSetInvalidated();
        }
    }

    public void setSource(Category parent) {
        if (parent == null) {
            this.records = null;
        } else {
            this.records = parent.getChildren();
        }
        notifyDataSetInvalidated();
    }

    public void lock() {
        this.locked = true;
    }

    @Override
    public int getCount() {
        List list = this.records;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecordViewHolder recordViewHolder;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                view = layoutInflater.inflate(LayoutResIds.recordItem, viewGroup, false);
            }
            if (view == null) {
                // With no inflater, or if inflation gives nothing, the row is returned as null.
                return null;
            }
            recordViewHolder = new RecordViewHolder();
            recordViewHolder.titleView = (TextView) view.findViewById(ResourceIds.titleId);
            recordViewHolder.titleView.setTextColor(StyleHelper.getColor(23));
            recordViewHolder.detailText = (TextView) view.findViewById(ResourceIds.detailId);
            recordViewHolder.detailText.setTextColor(StyleHelper.getColor(23));
            recordViewHolder.iconView = (ImageView) view.findViewById(ResourceIds.iconId);
            recordViewHolder.moveUpButton = StyleHelper.setIconTextButton((TextView) view.findViewById(ResourceIds.moveUpId), DrawableResIds.moveUpIcon, this);
            // These tags are overwritten during binding below, because a recycled row can come
            // back at another position.
            recordViewHolder.moveUpButton.setTag(Integer.valueOf(i));
            recordViewHolder.renameButton = StyleHelper.setIconTextButton((TextView) view.findViewById(ResourceIds.renameId), DrawableResIds.renameIcon, this);
            recordViewHolder.renameButton.setTag(Integer.valueOf(i));
            recordViewHolder.addButton = StyleHelper.setIconTextButton((TextView) view.findViewById(ResourceIds.addId), DrawableResIds.addIcon, this);
            recordViewHolder.addButton.setTag(Integer.valueOf(i));
            recordViewHolder.removeButton = StyleHelper.setIconTextButton((TextView) view.findViewById(ResourceIds.removeId), DrawableResIds.removeIcon, this);
            recordViewHolder.removeButton.setTag(Integer.valueOf(i));
            recordViewHolder.duplicateButton = StyleHelper.setIconTextButton((TextView) view.findViewById(ResourceIds.duplicateId), DrawableResIds.duplicateIcon, this);
            recordViewHolder.duplicateButton.setTag(Integer.valueOf(i));
            recordViewHolder.linkButton = StyleHelper.setIconTextButton((TextView) view.findViewById(ResourceIds.linkId), DrawableResIds.linkIcon, this);
            recordViewHolder.linkButton.setTag(Integer.valueOf(i));
            view.setTag(recordViewHolder);
        } else {
            recordViewHolder = (RecordViewHolder) view.getTag();
        }
        List list = this.records;
        if (list != null && list.size() > i) {
            Category category = (Category) this.records.get(i);
            // entries placed in the deleted or the send category
            boolean inSpecialParent = category.getParent() != null
                    && (category.getParent().getKey().equals(Category.getDeletedCategory().getKey())
                    || category.getParent().getKey().equals(Category.getSendCategory().getKey()));
            // False once the entry has left its parent's children, which hides move-up.
            boolean inParentChildren = category.getParent() != null && category.getParent().getChildren().contains(category);
            // The title shows the 1-based order: getOrder 0 gives "1. " before the title;
            // Locale.US formats the number with ASCII digits.
            recordViewHolder.titleView.setText(String.format(Locale.US, "%d. %s", new Object[]{Integer.valueOf(((Category) this.records.get(i)).getOrder() + 1), ((Category) this.records.get(i)).getTitle()}));
            recordViewHolder.iconView.setImageBitmap(((Category) this.records.get(i)).getIconFor(recordViewHolder.iconView));
            int type = ((Category) this.records.get(i)).getType();
            // Visibility 0 is View.VISIBLE and 8 is View.GONE. Move-up needs an unlocked,
            // non-special type 0 or 1 entry still in its parent and not in the first row, so row 0
            // never shows it.
            recordViewHolder.moveUpButton.setVisibility((!this.locked && !inSpecialParent && inParentChildren && (type == 0 || type == 1) && i > 0) ? 0 : 8);
            recordViewHolder.moveUpButton.setTag(Integer.valueOf(i));
            recordViewHolder.renameButton.setVisibility((!this.locked && type == 1) ? 0 : 8);
            recordViewHolder.renameButton.setTag(Integer.valueOf(i));
            // Add is shown only while ItemBrowserPanel.getSharedType() returns -1.
            recordViewHolder.addButton.setVisibility((!this.locked && !inSpecialParent && ItemBrowserPanel.getSharedType() == -1 && (type == 0 || type == 1)) ? 0 : 8);
            recordViewHolder.addButton.setTag(Integer.valueOf(i));
            // For an unlocked type 0 entry exactly one of remove and link is shown: remove outside
            // the deleted or send category, link inside it.
            recordViewHolder.removeButton.setVisibility((!this.locked && !inSpecialParent && type == 0) ? 0 : 8);
            recordViewHolder.removeButton.setTag(Integer.valueOf(i));
            // Built-in entries never show duplicate.
            recordViewHolder.duplicateButton.setVisibility((!this.locked && !category.isBuiltIn() && (category.getType() == 0 || category.getType() == 1)) ? 0 : 8);
            recordViewHolder.duplicateButton.setTag(Integer.valueOf(i));
            recordViewHolder.linkButton.setVisibility((!this.locked && type == 0 && inSpecialParent) ? 0 : 8);
            recordViewHolder.linkButton.setTag(Integer.valueOf(i));
            // The detail line, holding the code key, is visible only inside the deleted or send
            // category.
            recordViewHolder.detailText.setVisibility(inSpecialParent ? 0 : 8);
            recordViewHolder.detailText.setText(category.getCodeKey());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each action is a separate if matched on view id; the other branches check the tagged
        // position against the current list before use, while the rename branch indexes directly.
        if (view.getId() == ResourceIds.moveUpId) {
            int position = ((Integer) view.getTag()).intValue();
            List list = this.records;
            if (list != null && list.size() > position) {
                // Passes the entry's key to KeyboardHandler with message code 239.
                KeyboardHandler.sendMessageWithObject(239, ((Category) this.records.get(position)).getKey());
            }
        }
        if (view.getId() == ResourceIds.renameId) {
            int position = ((Integer) view.getTag()).intValue();
            Category category = (Category) this.records.get(position);
            // Remembered so renameSelected can apply the title later chosen in ItemDialog.
            this.selected = category;
            ItemDialog.show(new KeySequence(category.getTitle()), 247, 1, true);
        }
        if (view.getId() == ResourceIds.addId) {
            int position = ((Integer) view.getTag()).intValue();
            List list = this.records;
            if (list != null && list.size() > position) {
                // Invalidation makes rows rebind and re-read getSharedType for their add buttons.
                ItemBrowserPanel.setSharedItem((Category) this.records.get(position));
                notifyDataSetInvalidated();
            }
        }
        if (view.getId() == ResourceIds.removeId) {
            int position = ((Integer) view.getTag()).intValue();
            List list = this.records;
            if (list != null && list.size() > position) {
                KeyboardDatabase.addEntry((Category) this.records.get(position), true);
                notifyDataSetInvalidated();
            }
        }
        if (view.getId() == ResourceIds.duplicateId) {
            int position = ((Integer) view.getTag()).intValue();
            List list = this.records;
            if (list != null && list.size() > position && DesignerApp.getDesignerUi() != null) {
                Category category = (Category) this.records.get(position);
                // Type 1 entries get a choice dialog whose option set depends on having children;
                // a null children list counts as 0.
                if (category.getType() == 1) {
                    int childCount = category.getChildren() == null ? 0 : category.getChildren().size();
                    DesignerApp.getDesignerUi().showChoiceDialog(ResourceIds2.categoryChoiceTitle, childCount > 0 ? ResourceIds2.categoryOptionsA : ResourceIds2.categoryOptionsB, 248, category, 8, null);
                    notifyDataSetInvalidated();
                }
                // Type 0 entries with a parent get an option set chosen by whether that parent
                // equals the deleted category.
                if (category.getType() == 0 && category.getParent() != null) {
                    boolean inDeleted = category.getParent().equals(Category.getDeletedCategory());
                    DesignerApp.getDesignerUi().showChoiceDialog(ResourceIds2.linkChoiceTitle, inDeleted ? ResourceIds2.linkOptionA : ResourceIds2.linkOptionB, 251, category, 8, null);
                    notifyDataSetInvalidated();
                }
            }
        }
        if (view.getId() == ResourceIds.linkId) {
            int position = ((Integer) view.getTag()).intValue();
            List list = this.records;
            if (list != null && list.size() > position && DesignerApp.getDesignerUi() != null) {
                Category category = (Category) this.records.get(position);
                // The new entry is made from the original before the original's directory is
                // deleted and it leaves its parent; the new entry then moves under the stickures
                // category, which PanelDialog opens at the new entry's order.
                Category added = KeyboardDatabase.addEntry(category, false);
                FileStore.deleteStickureDir(category);
                category.getParent().getChildren().remove(category);
                FileStore.moveStickure(added, Category.getStickuresCategory());
                PanelDialog.selectPage(Category.getStickuresCategory());
                PanelDialog.setIndex(added.getOrder());
            }
        }
    }
}
