/*
 * Drives a settings row built around a spinner that works in one of two modes: a list of
 * KeyValuePair items or a list of SpinnerItem alternatives. When there are no alternatives,
 * pickMode 8 picks a plain list adapter and other modes pick a styled adapter using the format.
 * Selections send selectCode through KeyboardHandler, and the one-shot suppressSelect flag,
 * lastSelected and the autoSelect and notifyOnChange switches decide whether a given
 * onItemSelected call does so. Programmatic selection comes in immediate forms and in forms posted
 * to the main looper as runnables that are given the row and the item. Left, right and apply
 * buttons send their own action codes or open a TabbedDialog, and other clicks open the dropdown.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.core.DesignerApp;
import app.core.KeySequence;
import app.core.KeyValuePair;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.ui.ControlBindRunnable;
import app.ui.ControlUpdateRunnable;
import app.ui.ControlsPairTask;
import app.ui.SpinnerItem;
import app.ui.SpinnerItemAdapter;
import app.ui.TabbedDialog;

public class SpinnerRow extends KeyViewStyler implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Side button action codes; 8 hides the button and sends nothing.
     */
    private int leftAction = 8;
    private int rightAction = 8;
    /**
     * One-shot: the next onItemSelected call sends no message, then clears the flag.
     */
    private boolean suppressSelect = false;
    /**
     * Position from the last onItemSelected call; a repeat of it sends nothing unless autoSelect
     * is on.
     */
    private int lastSelected = -1;
    private int selectCode;
    /**
     * Dialog action and argument for the apply button; -1 keeps the button disabled and its clicks
     * inert.
     */
    private int applyAction = -1;
    private int applyArg = -1;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private final TextView titleView;
    private Spinner spinner;
    private final TextView helpView;
    private final TextView leftButtonView;
    private final TextView rightButtonView;
    /**
     * Key-value mode list; getSelectedValue treats the row as key-value whenever this is non-null.
     */
    private List<KeyValuePair> items;
    /**
     * Alternative list; when given to the constructor, it wins over items in choosing the adapter.
     */
    private List<SpinnerItem> altItems;
    private final KeySequence format;
    /**
     * 8 selects the plain list adapter; any other value selects the styled adapter with the
     * format.
     */
    private int pickMode;
    private Button applyButton;
    private int spinnerStyle;
    private final TextView detailView;
    /**
     * Position build() applies when nothing is selected; -1 disables it.
     */
    private int startPosition = -1;
    private boolean autoSelect = false;
    private boolean notifyOnChange = true;

    public SpinnerRow(int caption, int spinner, View root, List<KeyValuePair> items, int select) {
        this(caption, root.findViewById(spinner), items, select);
    }

    public SpinnerRow(int caption, int spinner, View root, List<KeyValuePair> items, int select, int pickMode, KeySequence format) {
        this(StringResources.getString2(caption), root.findViewById(spinner), items, select, pickMode, format);
    }

    /**
     * Inflates a fresh row layout instead of using an existing view.
     */
    public SpinnerRow(String caption, List<KeyValuePair> items, int select) {
        this(caption, DesignerApp.getMainActivity().getLayoutInflater().inflate(LayoutResIds.t0, null, false), items, select);
    }

    public SpinnerRow(int caption, View root, List<KeyValuePair> items, int select) {
        this(StringResources.getString2(caption), root, items, select);
    }

    public SpinnerRow(String caption, View root, List<KeyValuePair> items, int select) {
        // Defaults to pickMode 8, meaning a plain list, and an empty format.
        this(caption, root, items, select, 8, KeySequence.empty());
    }

    public SpinnerRow(String caption, View root, List<KeyValuePair> items, int select, int pickMode, KeySequence format) {
        this(caption, root, items, null, select, pickMode, format);
    }


    public SpinnerRow(String caption, View root, List<KeyValuePair> items, List<SpinnerItem> alt, int select, int pickMode, KeySequence format) {
        // Passes 8 as the custom spinner style.
        this(caption, root, items, alt, select, pickMode, 8, format);
    }

    public SpinnerRow(String caption, View root, List<KeyValuePair> items, List<SpinnerItem> alt, int select, int pickMode, int style, KeySequence format) {
        rootView = root;
        headerView = root.findViewById(ResourceIds.h4);
        captionView = StyleHelper.findTextView(ResourceIds.Nh, root);
        captionView.setText(caption);
        // An empty caption hides the caption view.
        captionView.setVisibility(caption.isEmpty() ? View.GONE : View.VISIBLE);
        container = root.findViewById(ResourceIds.t4);
        titleView = root.findViewById(ResourceIds.sg);
        titleView.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
        // Swallows the first selection callback, such as the one a spinner reports for its initial
        // position once the adapter is set.
        if (items != null) suppressSelect = true;
        // Alternatives win over items, and pickMode then picks between the plain and the styled
        // adapter.
        if (alt != null) {
            spinner = StyleHelper.setupCustomSpinner((Spinner) root.findViewById(ResourceIds.P6), alt, pickMode, style);
        }
        else if (pickMode == 8)
            spinner = StyleHelper.styleSpinnerWithList((Spinner) root.findViewById(ResourceIds.P6), items);
        else
            spinner = StyleHelper.setupSpinnerWithListener((Spinner) root.findViewById(ResourceIds.P6), items, pickMode, format);
        spinner.setOnItemSelectedListener(this);
        helpView = StyleHelper.styleTextButton((TextView) root.findViewById(ResourceIds.dh), this);
        helpView.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.s), null, null, null);
        leftButtonView = StyleHelper.styleTextButton((TextView) root.findViewById(ResourceIds.we), this);
        rightButtonView = StyleHelper.styleTextButton((TextView) root.findViewById(ResourceIds.ye), this);
        this.selectCode = select;
        this.spinnerStyle = style;
        this.pickMode = pickMode;
        this.format = format;
        this.items = items;
        this.altItems = alt;
        applyButton = StyleHelper.styleButton((Button) root.findViewById(ResourceIds.Z), this);
        // Enabled only by setApply, once there is a dialog action to open.
        StyleHelper.setButtonEnabled(applyButton, false);
        detailView = StyleHelper.findTextView(ResourceIds.Pg, rootView);
        detailView.setTextColor(StyleHelper.getColor(22));
        addLeadingView(spinner);
    }

    private void selectItem(KeyValuePair item) {
        // Matches the pair by equals, whereas selectItemLater matches by key only.
        spinner.setSelection(items.indexOf(item));
    }

    private void selectAltItem(SpinnerItem item) {
        spinner.setSelection(altItems.indexOf(item));
    }

    private void selectItemLater(KeyValuePair item) {
        spinner.setSelection(KeyValuePair.indexOfKey(items, item.key));
    }

    /**
     * Static entry points that take the row explicitly and forward to the private selection
     * methods.
     */
    public static void runSelectItemDirect(SpinnerRow row, KeyValuePair item) {
        row.selectItemLater(item);
    }

    public static void runSelectItem(SpinnerRow row, KeyValuePair item) {
        row.selectItem(item);
    }

    public static void runSelectAlt(SpinnerRow row, SpinnerItem item) {
        row.selectAltItem(item);
    }

    public void clickLeft() {
        // Goes through onClick, so the same action and enabled checks apply as for a real tap.
        onClick(leftButtonView);
    }

    public void setLeftIcon(Drawable d, int action) {
        leftButtonView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        leftAction = action;
        // An action of 8 hides the button, since it would send nothing.
        leftButtonView.setVisibility(action != 8 ? View.VISIBLE : View.GONE);
    }

    public void setRightIcon(Drawable d, int action) {
        rightButtonView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        rightAction = action;
        rightButtonView.setVisibility(action != 8 ? View.VISIBLE : View.GONE);
    }

    public void setRightEnabled(boolean enabled) {
        this.rightEnabled = enabled;
        StyleHelper.setTextEnabled(rightButtonView, enabled);
    }

    public void applyStyle(boolean dark) {
        StyleHelper.setTextColorForState(captionView, dark);
        StyleHelper.setTextBackground(leftButtonView, dark);
        StyleHelper.setTextBackground(rightButtonView, dark);
        StyleHelper.setTextBackground(helpView, dark);
        StyleHelper.setSpinnerBackground(spinner, dark);
        StyleHelper.findTextView(ResourceIds.Pg, rootView);
        // The position is saved before the spinner is rebuilt, then restored without sending a
        // message.
        int selected = getSelectedPosition();
        if (altItems != null)
            spinner = StyleHelper.setupCustomSpinner((Spinner) rootView.findViewById(ResourceIds.P6), altItems, pickMode, spinnerStyle);
        else if (pickMode == 8)
            spinner = StyleHelper.styleSpinnerWithList((Spinner) rootView.findViewById(ResourceIds.P6), items);
        else
            spinner = StyleHelper.setupSpinnerWithListener((Spinner) rootView.findViewById(ResourceIds.P6), items, pickMode, format);
        // Keeps the restore of the saved position from looking like a user choice.
        suppressNextSelect();
        spinner.setSelection(selected);
        titleView.setTextColor(StyleHelper.getColor(dark ? 87 : 29));
        refresh();
    }

    public void setApply(int applyAction, int applyArgs) {
        this.applyAction = applyAction;
        this.applyArg = applyArgs;
        StyleHelper.setButtonEnabled(applyButton, true);
    }

    public void setApplyVisible(boolean visible) {
        applyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setHintRes(int hintRes, int color) {
        if (detailView != null) {
            // A resource of -1 hides the hint; a color of -1 keeps the current color.
            detailView.setVisibility(hintRes != -1 ? View.VISIBLE : View.GONE);
            if (hintRes != -1)
                detailView.setText(hintRes);
            if (color != -1)
                detailView.setTextColor(color);
        }
    }

    void setHintText(String hintRes, int color) {
        if (detailView != null) {
            // An empty string hides the hint; the text is set either way.
            detailView.setVisibility(!hintRes.isEmpty() ? View.VISIBLE : View.GONE);
            detailView.setText(hintRes);
            if (color != -1)
                detailView.setTextColor(color);
        }
    }


    public void selectByValue(Object arg) {
        // Every matching key calls setSelection, so the last match wins. The selection is not
        // suppressed, so it can send selectCode. Both lists are searched.
        if (items != null)
            if (getSelectedValue() == null || getSelectedValue() != arg)
                for (KeyValuePair kv : items) {
                    if (kv.key != null && kv.key.equals(arg)) {
                        spinner.setSelection(items.indexOf(kv));
                    }
                }
        if (altItems != null)
            if (getSelectedValue() == null || getSelectedValue() != arg)
                for (SpinnerItem kv : altItems) {
                    if (kv.getData() != null && kv.getData().equals(arg)) {
                        spinner.setSelection(altItems.indexOf(kv));
                    }
                }
    }

    public void selectValueLater(Object arg) {
        if (items != null)
            for (KeyValuePair kv : items) {
                if (kv.key != null && kv.key.equals(arg)) {
                    // Suppresses only when the position will change, because selecting the current
                    // position triggers no onItemSelected, and a flag left set would swallow the
                    // next real change.
                    if (KeyValuePair.indexOfKey(items, kv.key) != spinner.getSelectedItemPosition())
                        suppressSelect = true;
                    // Posted to the main looper, so the selection happens after the current work
                    // on that thread.
                    new Handler(Looper.getMainLooper()).post(new ControlsPairTask(this, kv));
                }
            }
        if (altItems != null)
            for (SpinnerItem kv : altItems) {
                if (kv.getData() != null && kv.getData().equals(arg)) {
                    if (altItems.indexOf(kv) != spinner.getSelectedItemPosition())
                        suppressSelect = true;
                    new Handler(Looper.getMainLooper()).post(new ControlBindRunnable(this, kv));
                }
            }
    }

    public void setItems(List<KeyValuePair> value) {
        // The selected pair is remembered before the spinner is rebuilt and restored by its key
        // afterwards.
        KeyValuePair selected = spinner != null ? getSelectedItem() : null;
        items = value;
        if (pickMode == 8)
            spinner = StyleHelper.styleSpinnerWithList((Spinner) rootView.findViewById(ResourceIds.P6), value);
        else
            spinner = StyleHelper.setupSpinnerWithListener((Spinner) rootView.findViewById(ResourceIds.P6), value, pickMode, format);
        if (selected != null)
            selectByValue(selected.key);
    }

    public void setTitle(int title) {
        titleView.setText(StringResources.getString2(title));
        titleView.setVisibility(View.VISIBLE);
    }

    public void selectByLabel(Object label) {
        // Matches on the label (value), not the key; each match posts its own runnable.
        for (KeyValuePair item : items) {
            if (item.value != null && item.value.equals(label)) {
                new Handler(Looper.getMainLooper()).post(new ControlUpdateRunnable(this, item));
            }
        }
    }


    public void setRowVisibility(int v) {
        rootView.setVisibility(v);
    }

    public void replaceItems(List<KeyValuePair> val) {
        items = val;
        // Updates the existing adapter in place instead of rebuilding the spinner; the selection
        // is not restored here.
        if (pickMode == 8) {
            ((ArrayAdapter) spinner.getAdapter()).clear();
            ((ArrayAdapter) spinner.getAdapter()).addAll(val);
        } else {
            ((SpinnerItemAdapter) spinner.getAdapter()).clearItems();
            ((SpinnerItemAdapter) spinner.getAdapter()).addItems(items);
        }
    }

    public void replaceAltItems(List<SpinnerItem> val) {
        altItems = val;
        ((ArrayAdapter) spinner.getAdapter()).clear();
        ((ArrayAdapter) spinner.getAdapter()).addAll(val);
    }

    public void setSelectedLabel(String val) {
        if (getSelectedItem() != null) {
            // Changes the label of the selected pair itself, then tells the adapter to redraw.
            getSelectedItem().value = val;
            if (pickMode == 8)
                ((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();
            else
                ((SpinnerItemAdapter) spinner.getAdapter()).notifyDataSetChanged();
        }

    }


    @Override
    public void setVisible(boolean b) {
        rootView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Apply opens the dialog for the configured action, with the caption as its heading.
        if (view.getId() == ResourceIds.Z) {
            if (applyAction != -1) {
                TabbedDialog.showWithTitle(captionView.getText().toString(), applyAction, applyArg);
            }
        } else {
            // A disabled side button, like the help button, falls through to opening the dropdown
            // below.
            if (view.getId() == ResourceIds.we && leftAction != 8 && leftEnabled) {
                KeyboardHandler.sendMessageWithObject(leftAction, SpinnerRow.this);
                return;
            }
            if (view.getId() == ResourceIds.ye && rightAction != 8 && rightEnabled) {
                KeyboardHandler.sendMessageWithObject(rightAction, SpinnerRow.this);
                return;
            }
            // Any exception thrown while opening the dropdown is ignored.
            try {
                spinner.performClick();
            } catch (Exception e) {

            }
        }
    }


    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        // For example, with lastSelected 2, a new call for position 2 sends nothing unless
        // autoSelect is on. Position 3 sends selectCode when the code isn't 8, notifications are
        // on and no suppression is pending.
        if (selectCode != 8 && notifyOnChange && !suppressSelect && (lastSelected != i || autoSelect)) {
            KeyboardHandler.sendMessage(selectCode);
        }
        // Updated and cleared on every call, including suppressed ones, so each suppression covers
        // only one callback.
        lastSelected = i;
        suppressSelect = false;
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }

    /**
     * Searches keys in items and data in the alternatives; null entries never match.
     */
    public boolean containsValue(Object value) {
        boolean found = false;
        if (items != null) {
            for (KeyValuePair item : items) {
                if (item.key != null && item.key.equals(value)) {
                    found = true;
                    break;
                }
            }
        }
        if (altItems != null) {
            for (SpinnerItem item : altItems) {
                if (item.getData() != null && item.getData().equals(value)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public void clearSuppress() {
        suppressSelect = false;
    }

    public void reset() {

    }

    public int getRowHeight() {
        // Returns 0 until the row has been laid out.
        return rootView.getHeight();
    }

    public List<KeyValuePair> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        // -1 before a spinner exists.
        return spinner == null ? -1 : spinner.getSelectedItemPosition();
    }

    public Object getSelectedValue() {
        if (spinner.getSelectedItem() == null)
            return null;
        // Returns the key in key-value mode and the item data in alternative mode.
        return items != null ? ((KeyValuePair) spinner.getSelectedItem()).key : ((SpinnerItem) spinner.getSelectedItem()).getData();
    }

    public KeyValuePair getSelectedItem() {
        // The cast holds only in key-value mode.
        return (KeyValuePair) spinner.getSelectedItem();
    }

    public void suppressNextSelect() {
        suppressSelect = true;
    }

    public boolean isRowVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setEditable(boolean editable) {
        spinner.setEnabled(editable);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * The lock hint names the product a locked row needs; it is shown as the row's subtitle, under the chooser.
     */
    public void setLockHint(int hint) {
        setTitle(hint);
    }

    public void setLeftEnabled(boolean enabled) {
        this.leftEnabled = enabled;
        StyleHelper.setTextEnabled(leftButtonView, enabled);
    }

    /**
     * Enables or disables the spinner together with its left and right buttons.
     */
    public void setActive(boolean active) {
        spinner.setEnabled(active);
        setLeftEnabled(active);
        setRightEnabled(active);
    }

    /**
     * With auto select on, choosing the already selected position again is reported as well.
     */
    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    /**
     * While off, selections change the spinner but send no message.
     */
    public void setNotifyOnChange(boolean notify) {
        this.notifyOnChange = notify;
    }

    /**
     * The position build() selects when no item is selected yet.
     */
    public void setStartPosition(int position) {
        this.startPosition = position;
    }

    /**
     * Selects the start position quietly when nothing is selected, then applies the row style.
     */
    public void build() {
        // Out-of-range start positions, including the default -1, leave the spinner unchanged.
        if (spinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION && startPosition >= 0 && startPosition < spinner.getCount()) {
            suppressNextSelect();
            spinner.setSelection(startPosition);
        }
        refresh();
    }

    public void selectPosition(int position) {
        spinner.setSelection(position);
    }

    /**
     * Selects, at once, the last item whose label equals the given text.
     */
    public void selectByKey(String label) {
        if (items != null)
            for (KeyValuePair item : items) {
                if (item.value != null && item.value.toString().equals(label)) {
                    spinner.setSelection(items.indexOf(item));
                }
            }
    }

    /**
     * Shows or hides the settings button beside the spinner; a click on it opens the dropdown.
     */
    public void setSettingsButtonVisible(boolean visible) {
        helpView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the dropdown as a click on the spinner does.
     */
    public void showDropdown() {
        spinner.performClick();
    }
}
