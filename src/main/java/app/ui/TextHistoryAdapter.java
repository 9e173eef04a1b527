/*
 * Shows a list of Note entries as themed rows, each with its content, its date and a line with the
 * source app name and the content length. Colors and text size come from the current layout's key
 * color set when one exists, otherwise from fixed defaults chosen in the constructor. Each row's
 * tag holds its note content. A click on the select view commits that content through the editor,
 * and a click on another wired view removes the entry. The list is copied on construction and in
 * setItems.
 */
package app.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.FillStyle;
import app.keyboard.KeyboardDesign;
import app.keyboard.Note;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextHistoryAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    /**
     * viewType is stored only to be read back through getViewType. textSize is applied as the text
     * size for content and select text, and three quarters of it for date and info.
     */
    private final int viewType, textSize;
    private final FillStyle primaryTheme, accentTheme;
    private List items;

    public TextHistoryAdapter(Context context, List items, int viewType) {
        this.context = context;
        // The items are copied into a new ArrayList, so later changes to the caller's list do not
        // show here; passing null throws NullPointerException.
        this.items = new ArrayList<>(items);
        this.viewType = viewType;
        KeyboardDesign currentKeyboard = KeyboardDatabase.getCurrentLayout();
        if(currentKeyboard != null && currentKeyboard.getKeyColorSet() != null) {
            this.primaryTheme = currentKeyboard.getKeyColorSet().getFore();
            this.accentTheme = currentKeyboard.getKeyColorSet().getBack();
            // The layout's base font size is divided by density, so 36 at density 3 gives 12. A
            // density of 0 yields 1 instead of dividing by zero.
            this.textSize = StyleHelper.density == 0 ? 1 : (int) (currentKeyboard.getBaseFontSize() / StyleHelper.density);
        } else {
            // Used when there is no current layout or it has no key color set.
            this.textSize = 12;
            this.primaryTheme = FillStyle.ofBrown();
            this.accentTheme = FillStyle.ofIceBlue();
        }
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * The list is copied as in the constructor, and listeners are notified so the list redraws.
     */
    public void setItems(List items) {
        this.items = new ArrayList<>(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items != null && i <= items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view. The background and initial
        // tag set here are overwritten below for a valid position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(LayoutResIds.j0, parent, false);
            }
            // When no inflater service is available, convertView stays null and the adapter
            // returns null for this row.
            if(convertView == null) {
                return null;
            }
            ((LinearLayout) convertView.findViewById(ResourceIds.B3)).setBackgroundResource(DrawableResIds.x1);
            convertView.setTag(((Note)items.get(position)).getContent());
        }
        TextView contentView = convertView.findViewById(ResourceIds.og);
        View mainView = convertView.findViewById(ResourceIds.B3);
        // Colors, sizes and listeners are applied on every call because a recycled row may come
        // from an adapter with other values.
        mainView.setBackgroundColor(accentTheme.getPaint(-1).getColor());
        contentView.setTextSize(textSize);
        contentView.setTextColor(primaryTheme.getPaint(-1).getColor());
        contentView.setOnClickListener(TextHistoryAdapter.this);
        TextView dateView = convertView.findViewById(ResourceIds.pg);
        // The date and info lines use 75% of the base size, so 12 becomes 9.0.
        dateView.setTextSize((float)(textSize * 0.75));
        dateView.setTextColor(primaryTheme.getPaint(-1).getColor());
        TextView infoView = convertView.findViewById(ResourceIds.se);
        infoView.setTextSize((float)(textSize * 0.75));
        infoView.setTextColor(primaryTheme.getPaint(-1).getColor());
        convertView.findViewById(ResourceIds.E3).setOnClickListener(this);
        TextView selectView = convertView.findViewById(ResourceIds.Se);
        selectView.setBackgroundColor(accentTheme.getPaint(-1).getColor());
        selectView.setTextSize(textSize);
        selectView.setTextColor(primaryTheme.getPaint(-1).getColor());
        selectView.setOnClickListener(this);
        // Text and tag are set only for positions inside the current list; otherwise a recycled
        // row keeps its old text and tag.
        if(items.size() > position) {
            contentView.setText(((Note) items.get(position)).getContent());
            dateView.setText(((Note) items.get(position)).getDate().toLocaleString());
            // The result is two spaces, a separator, the app name, another separator and the
            // content length; content "hello" from an app named Mail ends in "Mail  5".
            infoView.setText
                    (String.format(Locale.getDefault(), "  %s  %s  %s  %d",
                            Html.fromHtml("\u2022"), ((Note) items.get(position)).getAppName(), Html.fromHtml("\u2022"),
                            ((Note) items.get(position)).getContent().length()));
            // The row tag holds the content that onClick reads back to commit or remove the entry.
            convertView.setTag(((Note) items.get(position)).getContent());
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the view has a parent and a grandparent and an editor exists.
        // For the select view, the grandparent's tag is committed when it is not null. For any
        // other click, the great-grandparent's tag is passed to removeClipboardEntry when that
        // ancestor exists.
        if(view.getParent() == null || view.getParent().getParent() == null) return;
        if(DesignerApp.getEditor() == null) return;
        if(view.getId() == ResourceIds.Se && ((View) view.getParent().getParent()).getTag() != null)
            DesignerApp.getEditor().commitAndHide((CharSequence) ((View) view.getParent().getParent()).getTag());
        else if(view.getParent().getParent().getParent() != null)
            DesignerApp.getEditor().removeClipboardEntry((CharSequence) ((View) view.getParent().getParent().getParent()).getTag());
    }
}
