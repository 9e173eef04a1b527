/*
 * A list adapter that shows SortItem rows, each with a checkbox (displayMode 1) or a radio button
 * (displayMode 0) and optionally two spinners, and records which rows are chosen. Choices live in
 * three lists picked by the item's type: selectedNames for String keys, selectedIds for Integer
 * keys and selectedRules for LanguageCharacter values. getView builds or reuses one RowHolder per
 * position and attaches listeners that lead to applyCheckChange and selectRadio, which update
 * those lists and send eventCode to KeyboardHandler unless it is 8. loadSelection reads a
 * preselected list, where a leading "-" or negative number marks an inverted list, and
 * getSelectedIds and getSelectedNames write results back in the same form.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.core.DesignerApp;
import app.core.LanguageCharacter;
import app.core.LanguageCharacters;
import app.core.SortItem;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.KeyboardKey;
import app.keyboard.PageLayout;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class ChoiceListAdapter extends BaseAdapter implements View.OnClickListener {
    // Radio selection
    private int selectedPosition = -1;
    /**
     * The radio that is checked now, so it can be unchecked when another row is picked.
     */
    private RadioButton selectedRadio = null;
    /**
     * Row 0's radio, recorded whenever row 0's holder is built.
     */
    private RadioButton defaultRadio = null;
    /**
     * Set by markPending and used up the next time row 0's holder is built, which then checks that
     * row's radio.
     */
    private boolean pendingSelect = false;

    // Data sets
    private List items;
    /**
     * Integer keys of chosen rows; in checkMode an excluded row is stored as the negated key.
     */
    private List selectedIds;
    /**
     * String keys of chosen rows; in checkMode an excluded row is stored as "-" followed by the
     * key.
     */
    private List selectedNames;
    /**
     * LanguageCharacter values of chosen rows, compared with equals.
     */
    private List selectedRules;

    // Configuration
    private final Context context;
    private final int category;
    private final int displayMode;
    private final int eventCode;
    private final boolean invertible;
    private final boolean checkMode;
    private final boolean withSpinners;
    /**
     * Holds the same list as items when spinners are set up, otherwise null; the constructor only
     * tests it for null.
     */
    private final List spinnerItems;
    /**
     * One RowHolder per adapter position, created when a row view is built for it. Its listeners capture
     * the position at creation.
     */
    private final HashMap holderCache = new HashMap();
    /**
     * KeyboardKey owners offered in each row's rule spinner; getView matches a row's owner to an
     * entry by indexOf.
     */
    private List ruleOptions;
    private List pendingItems;
    /**
     * Choices for each row's option spinner, or null when the spinners were not set up.
     */
    private final List spinnerOptions;

    public ChoiceListAdapter(Context ctx, List items, int category, int mode, int eventCode,
                             List preselected, boolean checkMode, boolean invertible,
                             boolean withSpinners, List rules, List pending) {
        selectedRules = new ArrayList();
        selectedNames = new ArrayList();
        selectedIds = new ArrayList();

        this.context = ctx;
        this.items = items;
        this.category = category;
        this.displayMode = mode;
        this.eventCode = eventCode;
        this.checkMode = checkMode;
        this.invertible = invertible;
        this.withSpinners = withSpinners;
        this.ruleOptions = rules;
        this.pendingItems = pending;

        // Spinner data is built only when a current design exists; otherwise both spinner fields
        // stay null.
        if (withSpinners && DesignerApp.getCurrentDesign() != null) {
            spinnerItems = items;
            spinnerOptions = SortItem.withEmptyLabels(PageLayout.defaultKeyList());
        } else {
            spinnerItems = null;
            spinnerOptions = null;
        }

        // Runs after every field above is set, because loadSelection reads items, withSpinners and
        // displayMode.
        loadSelection(preselected);

        // With spinners, the Integer and LanguageCharacter selections just loaded are dropped, so
        // those rows start unchecked while any String selections are kept.
        if (withSpinners && spinnerItems != null) {
            selectedRules.clear();
            selectedIds.clear();
        }

        KeyboardDialogFragment.updateTitle(category);
    }

    /**
     * Static entry point to the private radio handler.
     */
    public static void handleRadioClick(ChoiceListAdapter adapter, RowHolder rowHolder, int position, View view) {
        adapter.selectRadio(rowHolder, position, view);
    }

    /**
     * Static entry point to the private checkbox handler.
     */
    public static void handleCheckChange(ChoiceListAdapter adapter, int position, RowHolder rowHolder, CompoundButton buttonView, boolean isChecked) {
        adapter.applyCheckChange(position, rowHolder, buttonView, isChecked);
    }

    // --- Selection handlers ----------------------------------------------------------------

    private void applyCheckChange(int position, RowHolder row, CompoundButton button, boolean checked) {
        // A position past the end gives no item, and the call does nothing.
        SortItem item = (SortItem) (this.items.size() > position ? this.items.get(position) : null);
        if (item == null) return;

        // Without checkMode the item's type picks the list: a String key first, then a
        // LanguageCharacter value, then an Integer key. row and button may be null only on this
        // path, because onClick's direct calls stop when checkMode is set.
        if (!this.checkMode) {
            // Simple select/deselect
            if (item.key instanceof String) {
                // The contains test keeps a key from being added twice.
                if (checked && !selectedNames.contains(item.key))
                    selectedNames.add(item.key.toString());
                if (!checked) selectedNames.remove(item.key.toString());
            } else if (item.value instanceof LanguageCharacter) {
                LanguageCharacter lc = (LanguageCharacter) item.value;
                if (checked) {
                    boolean exists = false;
                    // A linear equals scan; when a match is found, neither list changes.
                    for (Object r : selectedRules) {
                        if (((LanguageCharacter) r).equals(lc)) { exists = true; break; }
                    }
                    if (!exists) {
                        if (!selectedRules.contains(lc)) selectedRules.add(lc);
                        // The character's position is also recorded in selectedIds, so the Integer
                        // list stays in step with selectedRules.
                        if (!selectedIds.contains(lc.getPosition())) selectedIds.add(lc.getPosition());
                    }
                }
                if (!checked) {
                    selectedRules.remove(lc);
                    // The cast makes this remove(Object) rather than remove(int index), so the
                    // value is removed, not the entry at that index.
                    selectedIds.remove((Integer) lc.getPosition());
                }
                // Among the non-check-mode cases, only LanguageCharacter changes send the event.
                if (this.eventCode != 8)
                    KeyboardHandler.sendMessage(this.eventCode);
            } else if (item.key instanceof Integer) {
                if (checked && !selectedIds.contains(item.key))
                    selectedIds.add((Integer) item.key);
                if (!checked) selectedIds.remove((Integer) item.key);
            }
            // The title is refreshed after every non-check-mode change, including out-of-range
            // positions that returned early only before this point.
            KeyboardDialogFragment.updateTitle(this.category);
        } else {
            // Tri-state toggle
            row.cycleState();

            if (item.key instanceof String) {
                // State 0 removes both forms, 1 keeps only the key, and any other state keeps only
                // the negated form; a key "x" becomes "-x".
                switch (row.getNextState()) {
                    case 0:
                        selectedNames.remove(item.key.toString());
                        selectedNames.remove("-" + item.key.toString());
                        break;
                    case 1:
                        if (!selectedNames.contains(item.key))
                            selectedNames.add(item.key.toString());
                        selectedNames.remove("-" + item.key.toString());
                        break;
                    default:
                        if (!selectedNames.contains("-" + item.key))
                            selectedNames.add("-" + item.key.toString());
                        selectedNames.remove(item.key.toString());
                        break;
                }
            }

            if (item.key instanceof Integer) {
                // The same rule as for names, with the arithmetic negative as the excluded form;
                // key 5 is stored as -5.
                switch (row.getNextState()) {
                    case 0:
                        selectedIds.remove((Integer) item.key);
                        selectedIds.remove((Integer) (-(Integer) item.key));
                        break;
                    case 1:
                        if (!selectedIds.contains((Integer) item.key))
                            selectedIds.add((Integer) item.key);
                        selectedIds.remove((Integer) (-(Integer) item.key));
                        break;
                    default:
                        if (!selectedIds.contains((Integer) (-(Integer) item.key)))
                            selectedIds.add((Integer) (-(Integer) item.key));
                        selectedIds.remove((Integer) item.key);
                        break;
                }
            }
        }
    }

    /**
     * Records the row's position, unchecks the previous radio, sends the item's key and makes sure
     * the new radio is checked.
     */
    private void selectRadio(RowHolder row, int position, View view) {
        selectedPosition = row.getPosition();

        if (selectedRadio != null) selectedRadio.setChecked(false);
        selectedRadio = row.getRadioButton();

        if (eventCode != 8)
            KeyboardHandler.sendMessageWithObject(eventCode,
                    ((SortItem) this.getItem(position)).key);

        // Checks the radio only when it is not already checked.
        if (!row.getRadioButton().isChecked()) row.getRadioButton().setChecked(true);
    }

    // --- Result retrieval ------------------------------------------------------------------

    public List getSelectedIds() {
        // When invertible and more than half are chosen, returns the negated keys of the unchosen
        // items instead. For keys 1 to 5 with 1, 2, 3, 4 chosen, 4 > 5/2 = 2, so the result is
        // [-5]; if all are chosen, the result is empty.
        if (invertible && selectedIds.size() > items.size() / 2) {
            List inverted = new ArrayList();
            for (SortItem item : (List<SortItem>)items)
                if (!selectedIds.contains( (Integer)item.key))
                    inverted.add((Integer) (-((Integer)item.key).intValue()));
            return inverted;
        }
        // An empty selection is reported as [0], which loadSelection treats as nothing chosen.
        return selectedIds.size() == 0 ? Collections.singletonList(Integer.valueOf(0)) : selectedIds;
    }

    public List getSelectedNames() {
        // Same inversion as getSelectedIds, writing each unchosen key with a "-" prefix.
        if (invertible && selectedNames.size() > items.size() / 2) {
            List inverted = new ArrayList();
            for (SortItem item : (List<SortItem>)items)
                if (!selectedNames.contains(item.key.toString()))
                    inverted.add("-" + item.key.toString());
            return inverted;
        }
        // An empty selection is reported as ["NONE"], which loadSelection treats as nothing
        // chosen.
        return selectedNames.size() == 0 ? Collections.singletonList("NONE") : selectedNames;
    }

    public List getSelectedRules() {
        // Returns the live list; a later loadSelection replaces it with a new one.
        return selectedRules;
    }

    // --- BaseAdapter -----------------------------------------------------------------------

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes the position is in range; a null item would fail at item.value below.
        SortItem item = (SortItem) this.getItem(position);
        View rowView = convertView;
        RowHolder row;

        // A recycled view is reused as is only when its tag is this position's cached holder.
        if (convertView != null && this.holderCache.containsKey(position)
                && convertView.getTag() == this.holderCache.get(position)) {
            row = (RowHolder) convertView.getTag();
        } else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // When no inflater is available, rowView stays null and the method returns null.
                if (inflater != null)
                    rowView = inflater.inflate(
                            withSpinners ? LayoutResIds.d : LayoutResIds.c, parent, false);
                if (rowView == null) return null;
            }

            // A holder is built whenever the view has no holder for this position, so the styling
            // and listeners below run on every new or recycled view.
            if (!this.holderCache.containsKey(position) || rowView.getTag() != this.holderCache.get(position)) {
                // The new holder and the listeners below capture this position.
                final RowHolder holder = new RowHolder(position);

                holder.setRowView(rowView.findViewById(ResourceIds.s4));
                holder.setCheckBox(StyleHelper.styleCheckBoxPlain(
                        (CheckBox) rowView.findViewById(ResourceIds.K0), null));
                holder.setRadioButton(StyleHelper.styleRadioButton(
                        (RadioButton) rowView.findViewById(ResourceIds.l5), null));
                // The title's base text is empty; refreshTitle builds on it when the row's state
                // changes.
                holder.setTitle(StyleHelper.styleTextPrimary(
                        rowView.findViewById(ResourceIds.Sh)), "");
                holder.setSubtitleText(StyleHelper.styleTextPrimary(
                        rowView.findViewById(ResourceIds.rg)));

                // Cached before the listeners are attached, so later getView calls for this
                // position find it.
                holderCache.put(position, holder);

                // Wire row interactions
                holder.getRowView().setBackgroundResource(
                        DesignerApp.isDarkMode() ? DrawableResIds.y1 : DrawableResIds.x1);
                holder.getRowView().setOnClickListener(this);
                // The inner row view carries the holder so onClick can read it; the outer view is
                // tagged below for the reuse check.
                holder.getRowView().setTag(holder);

                // Each row shows only one control: checkbox in mode 1, radio in mode 0.
                holder.getCheckBox().setVisibility(
                        displayMode == 1 ? View.VISIBLE : View.GONE);
                holder.getCheckBox().setOnCheckedChangeListener(
                        new CheckChangeListener(ChoiceListAdapter.this, position, holder));

                holder.getRadioButton().setVisibility(
                        displayMode == 0 ? View.VISIBLE : View.GONE);
                holder.getRadioButton().setOnClickListener(
                        new BoundClickListener(ChoiceListAdapter.this, holder, position));

                if (withSpinners) {
                    final RowHolder boundRow = holder;

                    holder.setOptionSpinner(StyleHelper.styleRichSpinner(
                            (Spinner) rowView.findViewById(ResourceIds.L6), spinnerOptions));
                    holder.getOptionSpinner().setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView adapterView, View v, int pos, long id) {
                                    // The item is looked up by the holder's current position at
                                    // event time, not by the position captured when the holder was
                                    // built.
                                    LanguageCharacter lc = (LanguageCharacter) (
                                            (SortItem) ChoiceListAdapter.this.getItem(boundRow.getPosition())).value;
                                    // The chosen option's Integer key becomes the character's
                                    // enabled value.
                                    lc.setEnabled((Integer) ((SortItem)
                                            boundRow.getOptionSpinner().getSelectedItem()).key);
                                    if (eventCode != 8)
                                        KeyboardHandler.sendMessage(eventCode);
                                }
                                @Override public void onNothingSelected(AdapterView adapterView) {}
                            });

                    holder.setRuleSpinner(StyleHelper.styleRichSpinner(
                            (Spinner) rowView.findViewById(ResourceIds.N6),
                            LanguageCharacters.toKeyPairs(ruleOptions)));
                    holder.getRuleSpinner().setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView adapterView, View v, int pos, long id) {
                                    SortItem selected = (SortItem) ChoiceListAdapter.this.getItem(boundRow.getPosition());
                                    // An owner is applied, and the event sent, only when the
                                    // chosen key is in ruleOptions.
                                    if (ruleOptions.contains(
                                            (KeyboardKey) ((SortItem) boundRow.getRuleSpinner().getSelectedItem()).value)) {
                                        ((LanguageCharacter) selected.value).setOwner(
                                                (KeyboardKey)((SortItem) boundRow.getRuleSpinner().getSelectedItem()).value);
                                        if (eventCode != 8)
                                            KeyboardHandler.sendMessage(eventCode);
                                    }
                                }
                                @Override public void onNothingSelected(AdapterView adapterView) {}
                            });
                }

                // Select the first row's radio if a selection is pending
                if (position == 0) {
                    this.defaultRadio = holder.getRadioButton();
                    if (this.pendingSelect) {
                        selectedPosition = 0;
                        selectedRadio = this.defaultRadio;
                        selectedRadio.setChecked(true);
                        pendingSelect = false;
                    }
                }
            }

            row = (RowHolder) this.holderCache.get(position);
            if (row == null) return null;
            // Tags the outer view so the reuse test at the top matches next time.
            rowView.setTag(row);
        }

        // Bind data to the row
        Object value = item.value;
        // A String[] item supplies a title and a subtitle, a LanguageCharacter gets a label plus
        // its character, and anything else uses toString.
        boolean isStringPair = value instanceof String[];
        boolean isLangChar = value instanceof LanguageCharacter;

        String primaryText = isStringPair ? ((String[]) value)[0] :
                isLangChar ? StringResources.getString2(ResourceIds2.res_7f140507) + " " + (char)((LanguageCharacter)item.value).getPosition() :
                        value.toString();
        String secondaryText = isStringPair ? ((String[]) item.value)[1] : null;

        row.getTitleText().setText(primaryText);

        if (isStringPair) row.getSubtitleText().setText(secondaryText);
        else row.getSubtitleText().setVisibility(View.GONE);

        // LanguageCharacter rows rely on the spinners, which exist only when withSpinners is set.
        if (isLangChar) {
            LanguageCharacter lc = (LanguageCharacter) item.value;
            // When the enabled value has no matching key, the option spinner keeps its current
            // choice.
            int keyIdx = SortItem.lastIndexOfKey(spinnerOptions, lc.getEnabled());
            if (keyIdx > -1) row.getOptionSpinner().setSelection(keyIdx);

            // An owner not found in ruleOptions shows the first entry.
            int charpos = ruleOptions.indexOf(lc.getOwner());
            if (charpos > -1) row.getRuleSpinner().setSelection(charpos);
            else row.getRuleSpinner().setSelection(0);

            boolean isSelected = false;
            for (Object r : selectedRules)
                if (((LanguageCharacter) r).equals(lc)) { isSelected = true; break; }
            row.getCheckBox().setChecked(isSelected);
        } else {
            // The checkbox is checked when the key is in the list that matches its type; the radio
            // is checked only at selectedPosition.
            row.getCheckBox().setChecked(
                    (item.key instanceof String && selectedNames.contains(item.key)) ||
                            (item.key instanceof Integer && selectedIds.contains(item.key)));
            if (displayMode == 0)
                row.getRadioButton().setChecked(position == selectedPosition);
        }

        // Keeps the holder in step with the row, since its spinner listeners read this position.
        row.setPosition(position);
        return rowView;
    }

    public int getSelectedId() {
        // Assumes the selected item has an Integer key; returns -1 when nothing is selected.
        return selectedPosition >= 0 ? (Integer) ((SortItem) this.getItem(selectedPosition)).key : -1;
    }

    // --- Check state / toggle --------------------------------------------------------------

    public boolean isAllSelected() {
        // The first item's type decides which list to count. This compares sizes, not membership,
        // and an empty list is never all selected.
        if (items.size() <= 0) return false;
        if (((SortItem) items.get(0)).key instanceof String)
            return selectedNames.size() == items.size();
        if (((SortItem) items.get(0)).value instanceof LanguageCharacter)
            return selectedRules.size() == items.size();
        return ((SortItem) items.get(0)).key instanceof Integer &&
                selectedIds.size() == items.size();
    }

    /**
     * Replaces all three lists with new ones, so lists handed out earlier are no longer updated.
     */
    public void loadSelection(List preselected) {
        selectedRules = new ArrayList();
        selectedIds = new ArrayList();
        selectedNames = new ArrayList();

        if (preselected != null && preselected.size() > 0) {
            // "NONE" means nothing chosen and leaves the lists empty, while a null or empty list
            // reaches the default branch below.
            if (preselected.get(0) instanceof String && !preselected.get(0).equals("NONE")) {
                String first = (String) preselected.get(0);
                // A leading "-" marks an inverted list: every item whose "-"+key is absent is
                // selected, so items a, b, c with ["-b"] select a and c.
                if (first.startsWith("-")) {
                    for (SortItem item : (List<SortItem>)items)
                        if (!preselected.contains("-" + item.key.toString()))
                            selectedNames.add(item.key.toString());
                } else {
                    for (Object key : preselected)
                        selectedNames.add(key.toString());
                }
            }
            // Same rule for Integer keys: 0 means nothing chosen, and [-2] with keys 1, 2, 3
            // selects 1 and 3.
            if (preselected.get(0) instanceof Integer && !preselected.get(0).equals(0)) {
                if ((Integer) preselected.get(0) < 0) {
                    for (SortItem item : (List<SortItem>)items)
                        if (!preselected.contains(-((Integer)item.key)))
                            selectedIds.add((Integer)item.key);
                } else {
                    for (Object key : preselected)
                        selectedIds.add((Integer)key);
                }
            }
            if (preselected.get(0) instanceof LanguageCharacter) {
                for (Object lc : preselected)
                    selectedRules.add((LanguageCharacter)lc);
            }
        } else if (!withSpinners && this.displayMode == 1 && items.size() > 0) {
            if (((SortItem) items.get(0)).key instanceof String)
                for (SortItem item : (List<SortItem>)items)
                    selectedNames.add(item.key.toString());
            if (((SortItem) items.get(0)).key instanceof Integer)
                for (SortItem item : (List<SortItem>)items)
                    selectedIds.add((Integer)item.key);
        }
    }

    public void clearRuleSelection() {
        // Clears both lists because the LanguageCharacter handler fills them together.
        selectedRules.clear();
        selectedIds.clear();
    }

    public void markPending() {
        // Takes effect the next time row 0's holder is built.
        pendingSelect = true;
    }

    public void setPendingItems(List pending) {
        pendingItems = pending;
    }

    // --- Click listener --------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // The select-all control sets the checkbox of every cached holder, which fires their
        // change listeners. Rows never displayed have no holder and are changed directly.
        if (view.getId() == ResourceIds.Df) {
            // Toggle all rows
            boolean allSelected = this.isAllSelected();
            // If every row is chosen, all are unchecked; otherwise all are checked.
            for (RowHolder holder : (Collection<RowHolder>) holderCache.values())
                holder.getCheckBox().setChecked(!allSelected);
            // Direct calls pass a null row and are skipped in checkMode, since the tri-state path
            // needs a row.
            for (int position = 0; position < items.size() && !checkMode; position++)
                if (!holderCache.containsKey(position)) applyCheckChange(position, null, null, !allSelected);
        } else {
            // The tag is the holder that getView set on the row view.
            RowHolder row = (RowHolder) view.getTag();
            if (displayMode == 1) {
                // Toggling fires the checkbox listener, which updates the selection lists.
                row.getCheckBox().toggle();
            } else {
                // Clicking a radio that is already checked does nothing.
                if (!row.getRadioButton().isChecked()) {
                    selectedPosition = row.getPosition();
                    row.getRadioButton().toggle();
                    if (selectedRadio != null) selectedRadio.setChecked(false);
                    selectedRadio = row.getRadioButton();
                    if (eventCode != 8)
                        KeyboardHandler.sendMessageWithObject(eventCode,
                                ((SortItem) this.getItem(row.getPosition())).key);
                }
            }
        }
    }

    // --- Setters ---------------------------------------------------------------------------

    public void setRuleOptions(List options) {
        ruleOptions = options;
    }

    public void setItems(List items) {
        // Only the items change; the holder cache and selection lists stay as they are.
        this.items = items;
        this.notifyDataSetChanged();
    }
}
