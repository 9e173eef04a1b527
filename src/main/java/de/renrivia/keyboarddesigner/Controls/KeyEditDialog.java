/*
 * Runs one shared dialog for editing one text field of a keyboard key. The dialog has a text input
 * and four tabs: character groups, search, symbols and keyboard. Static entry points forward to
 * the single `instance` that showDialog creates, and most of them do nothing before that. showWith
 * builds a fresh Dialog, binds the key and field index in bindKey, lays the window out for the tab
 * saved in setting 43, and shows it. The integer lists for tabs 1 and 2 grow through addRecentCode
 * and addFavoriteCode, with refreshes sent to the main thread. The OK button runs applyInput,
 * which writes the text into the field chosen by actionType; finishEdit then closes the dialog and
 * notifies the caller through sourceId.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.KeySequence;
import app.core.KeyValuePair;
import app.core.StyleHelper;
import app.core.SymbolMatcher;
import app.core.StringResources;

import app.ui.ChoiceGroupView;
import app.ui.ControlRowView;
import app.ui.KeyEditDialogHideTask;
import app.ui.GridRow;
import app.ui.IntegerListAdapter;
import app.ui.ItemClickForwarder;
import app.ui.KeyTemplateEditor;
import app.ui.KeyboardResetTask;
import app.ui.ListenerRunTask;
import app.ui.SelectionTask;
import app.ui.SymbolRow;
import app.ui.TextRow;

import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.Member;
import app.keyboard.PageLayout;

/**
 * Is passed to StyleHelper.styleButton together with the OK button, and is set as the dialog's
 * cancel listener; cancelling stops any running search and hides the progress bar.
 */
public class KeyEditDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Created lazily by showDialog and then kept for every later call, so each static helper must
     * check it for null.
     */
    private static KeyEditDialog instance = null;
    /**
     * Passed to KeyboardHandler.sendMessage in finishEdit, except when it is 8.
     */
    private int sourceId = 0;
    private Dialog dialog;
    /**
     * Static, so it outlives each dialog. It holds the letter, in the opposite case, last computed
     * by updateCandidates, and applyPrefix does nothing while it is empty.
     */
    private static String lastPrefix = "";
    private IntegerListAdapter adapter;
    private View dialogView;

    /**
     * Codes shown on tab 1. It is capped at 10000 entries by addRecentEntry.
     */
    private final ArrayList recentCodes = new ArrayList();
    /**
     * Codes shown on tab 2. It is capped at 10000 entries by addFavoriteEntry.
     */
    private final ArrayList favoriteCodes = new ArrayList();

    /**
     * Search text field on tab 1; hideAndReset uses its text as the word filter and as the search
     * query.
     */
    private TextInputControl secondaryInput;
    private TextInputControl inputField;
    private ChoiceGroupView tabSelector;
    private TextRow titleView;
    /**
     * Group spinner on tab 0; its selected value picks the character group that updateList loads
     * into the grid.
     */
    private SpinnerRow suggestionList;
    private SymbolRow optionPanel;
    private GridRow optionList;
    private ProgressBar progressBar;

    private ControlRowView keyDefinition;
    /**
     * Field index from 0 to 11 given to bindKey; it chooses which key property bindKey reads and
     * which one applyInput writes.
     */
    private int actionType;
    /**
     * May be null; applyInput creates and attaches a key only for field 11.
     */
    private KeyboardKey keyItem;
    private Spinner candidateSpinner;
    /**
     * Its text is parsed as an int by assignSymbol; buildDialog fills it with "43".
     */
    private EditText keyCodeInput;
    private TextView statusText;
    /**
     * Passed to matchesText, setKeyText and the KeyboardKey constructor as the position within the
     * selected key.
     */
    private int layoutIndex;
    private boolean ready = false;

    public static void hideInputFor(KeyEditDialog dialog) {
        dialog.hideInput();
    }

    public static void hideDialogFor(KeyEditDialog dialog) {
        dialog.hideDialog();
    }

    /**
     * Has the item-click signature of AdapterView; only the position is used, as an index into the
     * grid adapter.
     */
    public static void onItemSelected(AdapterView parent, View view, int position, long id) {
        selectItem(parent, view, position, id);
    }

    public static void refreshAdapterFor(KeyEditDialog dialog) {
        dialog.refreshAdapter();
    }

    static GridRow getOptionList(KeyEditDialog dialog) {
        return dialog.optionList;
    }

    static void applyInputFor(KeyEditDialog dialog) {
        dialog.applyInput();
    }

    /**
     * Does nothing before the first showDialog; otherwise posts KeyEditDialogHideTask on the main
     * looper through postRefresh.
     */
    static void postRefreshFor() {
        if (instance != null) {
            instance.postRefresh();
        }
    }

    /**
     * Loads the current text of the field chosen by index into the input, stores the editing
     * context, then lays out again and rebuilds the candidates and the grid. Indices 1 and 9 read
     * the output, 2 shift, 3 alt, 4 alt-shift, 5 long press, 7 popup, and 0, 6, 8 and 11 read the
     * symbol, while 10 reads the row's primary string.
     */
    private void bindKey(ControlRowView view, int index, KeyboardKey item, int sourceId) {
        String value = "";
        // With a null item the text stays empty. Index 10 is the exception, because its case reads
        // only the view, never the item.
        if (item != null || index == 10) {
            switch (index) {
                case 4:
                    value = item.getAltShiftText() != null
                            ? item.getAltShiftText().toString()
                            : "";
                    break;
                case 1:
                case 9:
                    value = item.getOutput() != null
                            ? item.getOutput().toString()
                            : "";
                    break;
                case 2:
                    value = item.getShiftText() != null
                            ? item.getShiftText().toString()
                            : "";
                    break;
                case 3:
                    value = item.getAltText() != null
                            ? item.getAltText().toString()
                            : "";
                    break;
                case 5:
                    value = item.getLongPressText() != null
                            ? item.getLongPressText().toString()
                            : "";
                    break;
                case 7:
                    value = item.getPopupText() != null
                            ? item.getPopupText().toString()
                            : "";
                    break;
                case 0:
                case 6:
                case 8:
                case 11:
                    value = item.getSymbol() != null
                            ? item.getSymbol().toString()
                            : "";
                    break;
                case 10:
                    value = view != null && view.getPrimaryString() != null
                            ? view.getPrimaryString()
                            : "";
                    break;
            }
        }

        String inputText = value;
        // For 6 and 7 the row's primary string replaces the value read from the item, so view must
        // be non-null for these indices.
        if (index == 6 || index == 7) {
            inputText = view.getPrimaryString();
        }

        this.sourceId = sourceId;
        this.keyDefinition = view;
        // The function-key title is used only for field 1, and only when a function level is set
        // (not -1).
        this.inputField.setTitleResource(index == 1 && Entitlements.getFunctionLevel() != -1 ? ResourceIds2.functionKeyTitle : ResourceIds2.keyTextTitle);
        this.inputField.setTextWithoutFlag(inputText);
        this.inputField.moveCursorToEnd();
        this.inputField.setLabelText(Entitlements.getFunctionLevel() == -1 && (index == 1 || index == 9) ? ResourceIds2.functionLimitHint : -1);
        // Preselects the stored layout name in the group spinner, falling back to the default
        // group name when none is stored.
        this.suggestionList.selectByValue(KeyboardDatabase.getLayoutName() == null ? DesignerApp.getDefaultGroupName() : KeyboardDatabase.getLayoutName());
        // actionType and keyItem must be set before updateCandidates below, which reads keyItem
        // and the input text.
        this.actionType = index;
        this.keyItem = item;
        // For field 11 all existing text is selected, so typing replaces it instead of appending.
        if (index == 11) {
            this.inputField.requestInputFocus();
            this.inputField.selectAllText();
        }

        layoutDialogIfShown();
        updateCandidates();
        updateList();
    }

    /**
     * Reuses the one instance; each call rebuilds the Dialog from scratch in buildDialog.
     */
    public static void showDialog(ControlRowView view, int index, KeyboardKey item, int sourceId, int layoutIndex) {
        if (instance == null) {
            instance = new KeyEditDialog();
        }
        instance.showWith(view, index, item, sourceId, layoutIndex);
    }

    public void showWith(ControlRowView view, int index, KeyboardKey item, int sourceId, int layoutIndex) {
        this.layoutIndex = layoutIndex;
        buildDialog();
        bindKey(view, index, item, sourceId);
        if (instance != null) {
            // Runs after bindKey, so the window height for tab 3 is computed from the text just
            // placed in the input.
            instance.layoutDialog();
        }
        this.dialog.show();
    }

    /**
     * Replaces the group spinner's entries; buildDialog passes the sorted names of the loaded
     * character groups.
     */
    public static void setCandidates(List items) {
        if (instance != null) {
            instance.updateSuggestions(items);
        }
    }

    private void updateSuggestions(List items) {
        this.suggestionList.setItems(items);
    }

    public static void setLoading(boolean loading) {
        if (instance != null) {
            instance.setProgress(loading);
        }
    }

    public static void applyDrawSymbol(DrawSymbolView view) {
        if (instance != null) {
            instance.assignSymbol(view);
        }
    }

    /**
     * Scrolls the grid back to the top and starts SymbolMatcher with the drawn symbol and the
     * number in keyCodeInput. Text "43" gives 43, while empty or non-numeric text leaves the code
     * at -1.
     */
    private void assignSymbol(DrawSymbolView view) {
        this.optionList.scrollToPosition(0);
        int code = -1;
        try {
            code = Integer.parseInt(this.keyCodeInput.getText().toString());
        } catch (Exception ignored) {
        }
        SymbolMatcher.startDebugTask(view, code);
    }

    public void setProgress(boolean loading) {
        if (progressBar != null) {
            this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        // Cancelling by back press or outside touch stops the search and hides the progress bar,
        // since no result will arrive.
        DesignerApp.cancelSearch();
        KeyEditDialog.setLoading(false);
    }

    public static void onTabClosed() {
        if (instance != null) {
            instance.hideAndReset();
        }
    }

    /**
     * Starts a search for the tab-1 text: it resets the grid progress, shows the loading bar,
     * moves focus away through requestFocusKeyboard, stores the text as the word filter, then
     * starts the search.
     */
    private void hideAndReset() {
        this.optionList.setProgress(0);
        KeyEditDialog.setLoading(true);
        UIControls.requestFocusKeyboard(this.dialog.getCurrentFocus());
        KeyboardDatabase.setCurrentWordFilter(this.secondaryInput.getText());
        DesignerApp.startSearch(this.secondaryInput.getText());
    }

    public static void addFavoriteCode(int code) {
        if (instance != null) {
            instance.addFavoriteEntry(code);
        }
    }

    /**
     * Below 10000 entries the code is appended and a grid refresh is scheduled. At the cap the
     * code is dropped and the running search is cancelled, so a list of 9999 takes one more entry
     * and the next call cancels.
     */
    private void addFavoriteEntry(int code) {
        if (this.favoriteCodes.size() < 10000) {
            this.favoriteCodes.add(code);
            scheduleListUpdate();
            return;
        }
        DesignerApp.cancelSearch();
    }

    /**
     * Same cap and behaviour as addFavoriteEntry, but for the tab-1 list.
     */
    private void addRecentEntry(int code) {
        if (this.recentCodes.size() < 10000) {
            this.recentCodes.add(code);
            scheduleListUpdate();
            return;
        }
        DesignerApp.cancelSearch();
    }

    public static void addRecentCode(int code) {
        if (instance != null) {
            instance.addRecentEntry(code);
        }
    }

    /**
     * Acts whenever an instance exists; it does not check whether the dialog is showing.
     */
    public static void layoutDialogIfShown() {
        if (instance != null) {
            instance.layoutDialog();
        }
    }

    /**
     * Restores the saved tab, shows the rows that belong to it and sizes the window. Width is 90%
     * of the screen. Height is 90% of the screen except on tab 3, where it is the input's content
     * height plus the tab bar, the OK button and 56 dp. A screen 2000 px high gives 1800 px on
     * tabs 0 to 2.
     */
    private void layoutDialog() {
        // Setting 43 holds the tab index written by saveTabAndRefresh.
        int currentTab = KeyboardDatabase.getSettingInt(43);
        this.tabSelector.setSelected(currentTab);

        this.suggestionList.setVisible(this.tabSelector.getSelected() == 0);
        this.secondaryInput.setVisible(this.tabSelector.getSelected() == 1);
        this.optionPanel.setVisible(this.tabSelector.getSelected() == 2);
        // The code grid is visible on tabs 0 to 2; tab 3 shows the title row in its place.
        this.optionList.setVisible(this.tabSelector.getSelected() != 3);
        this.titleView.setVisible(this.tabSelector.getSelected() == 3);
        this.titleView.setTopPadding(Entitlements.isPurchaseAllowed() ? ResourceIds2.keyboardHintExtended : ResourceIds2.keyboardHint);

        if (this.dialog.getWindow() != null) {
            // measure(0, 0) passes an UNSPECIFIED spec, so getMeasuredHeight returns the views'
            // natural heights before any layout pass.
            this.dialog.findViewById(ResourceIds.okButton).measure(0, 0);
            this.dialog.findViewById(ResourceIds.tabBar).measure(0, 0);
            this.dialog.findViewById(ResourceIds.titleRow).measure(0, 0);
            this.dialog.getWindow().setLayout(
                    (int) (StyleHelper.getScreenWidth() * 0.9),
                    this.tabSelector.getSelected() != 3
                            ? (int) (StyleHelper.getScreenHeight() * 0.9)
                            : (int) (this.inputField.getContentHeight()
                            + this.dialog.findViewById(ResourceIds.tabBar).getMeasuredHeight()
                            + this.dialog.findViewById(ResourceIds.okButton).getMeasuredHeight()
                            + StyleHelper.dpToPixels(56.0F)));
        }

        // The symbol panel's height is 90% of the screen minus the input row, tab bar, symbol
        // toolbar and 120 dp, clamped to between 40 and 300 dp. At density 2 on a 2000 px screen
        // with rows of 300, 150 and 100 px: 1800 - 550 - 240 = 1010, which is clamped to 600 px.
        if (this.tabSelector.getSelected() == 2) {
            this.dialog.findViewById(ResourceIds.dialogRoot).measure(0, 0);
            this.dialog.findViewById(ResourceIds.inputRow).measure(0, 0);
            this.dialog.findViewById(ResourceIds.tabBar).measure(0, 0);
            this.dialog.findViewById(ResourceIds.symbolToolbar).measure(0, 0);
            int top = (int) ((int) (StyleHelper.getScreenHeight() * 0.9)
                    - this.dialog.findViewById(ResourceIds.inputRow).getMeasuredHeight()
                    - this.dialog.findViewById(ResourceIds.tabBar).getMeasuredHeight()
                    - this.dialog.findViewById(ResourceIds.symbolToolbar).getMeasuredHeight()
                    - StyleHelper.dpToPixels(120.0F));
            this.optionPanel.setHeight((int) Math.min(StyleHelper.dpToPixels(300.0F), Math.max(StyleHelper.dpToPixels(40.0F), top)));
        }

        // layoutKey is "1" only while tab 3 is selected and purchase is allowed; any stored "1" is
        // reset to "0" otherwise. getSettingString must return a non-null string here.
        if (this.tabSelector.getSelected() == 3 && Entitlements.isPurchaseAllowed()) {
            KeyboardDatabase.setSetting(KeyboardDatabase.layoutKey, "1");
        } else if (KeyboardDatabase.getSettingString(KeyboardDatabase.layoutKey).equals("1")) {
            KeyboardDatabase.setSetting(KeyboardDatabase.layoutKey, "0");
        }

        // Both tasks run 200 ms later. new Handler() binds to the calling thread's looper, so this
        // method must run on a looper thread.
        if (Entitlements.isPurchaseAllowed() && KeyboardDatabase.getSettingString(KeyboardDatabase.layoutKey).equals("1")) {
            this.inputField.requestInputFocus();
            new Handler().postDelayed(new KeyboardResetTask(), 200L);
        } else {
            new Handler().postDelayed(new SelectionTask(this), 200L);
        }
    }

    public static void refreshTabs() {
        if (instance != null) {
            instance.updateList();
        }
    }

    /**
     * Reloads the grid for the current tab. Tab 0 uses the group's entry in the character-group
     * map, or the group's range when the map has no entry and a range exists. Tabs 1 and 2 use the
     * code lists. Tab 3 leaves the adapter as it is.
     */
    private void updateList() {
        int currentTab = this.tabSelector.getSelected();
        if (currentTab == 0) {
            String group = this.suggestionList.getSelectedItem() == null
                    ? DesignerApp.getDefaultGroupName()
                    : this.suggestionList.getSelectedItem().value.toString();
            ArrayList source = DesignerApp.getCharacterGroups().get(group) == null
                    && DesignerApp.getGroupRange(group) != null
                    ? DesignerApp.getGroupRange(group)
                    : (ArrayList) DesignerApp.getCharacterGroups().get(group);
            this.adapter.setItems(source);
        } else if (currentTab == 1) {
            // instance is this same object, since only one KeyEditDialog is ever created through
            // showDialog.
            instance.adapter.setItems(instance.recentCodes);
        } else if (currentTab == 2) {
            instance.adapter.setItems(instance.favoriteCodes);
        }
    }

    /**
     * The tab is saved first because layoutDialog reads setting 43 back and selects that tab.
     */
    public static void saveTabAndRefresh() {
        if (instance != null && instance.tabSelector != null) {
            KeyboardDatabase.setSetting(43, String.valueOf(instance.tabSelector.getSelected()));
        }
        layoutDialogIfShown();
        refreshTabs();
    }

    private static void selectItem(AdapterView parent, View view, int position, long id) {
        selectKeyIndex(position);
    }

    private void refreshAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    private void hideInput() {
        UIControls.requestFocusKeyboard(this.inputField.getEditText());
    }

    public static void selectKeyIndex(int index) {
        if (instance != null) {
            instance.applyKeyIndex(index);
        }
    }

    /**
     * Replaces the selected text with the clicked code's token. For field 1 with a function level
     * set, it inserts only while the text is shorter than that level: level 3 accepts an insert
     * into "ab" but ignores one into "abc".
     */
    private void applyKeyIndex(int index) {
        if (this.actionType != 1
                || Entitlements.getFunctionLevel() == -1
                || Entitlements.getFunctionLevel() > this.inputField.getText().length()) {
            this.inputField.deleteSelection();
            this.inputField.insertToken(this.adapter.getEntry(index));
        }
    }

    /**
     * Does nothing until buildDialog has created the adapter; the list itself has already been
     * changed by the caller.
     */
    private void scheduleListUpdate() {
        if (this.adapter != null) {
            DesignerApp.runOnMain(new ListenerRunTask(this));
        }
    }

    public static void clearFavoritesFor() {
        if (instance != null) {
            instance.clearFavorites();
        }
    }

    private void clearFavorites() {
        this.favoriteCodes.clear();
        scheduleListUpdate();
    }

    public static void clearRecent() {
        if (instance != null) {
            instance.recentCodes.clear();
            instance.scheduleListUpdate();
        }
    }

    public static void selectOptionFor(int option) {
        if (instance != null) {
            instance.selectOption(option);
        }
    }

    private void selectOption(final int option) {
        // Does nothing without a main activity or when the grid already has this progress;
        // otherwise sets it on the UI thread.
        if (DesignerApp.getMainActivity() != null && this.optionList.getProgress() != option) {
            DesignerApp.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyEditDialog.getOptionList(KeyEditDialog.this).setProgress(option);
                }
            });
        }
    }

    /**
     * For a single-character input on a key of type 0 or 1, fills the candidate spinner with one
     * entry per mode of the selected layout, excluding the selected keyboard. Each entry offers
     * the character in the opposite case, with a trailing space where matchesText is true. For
     * "a", upper "A" differs, so lastPrefix becomes "A". For "A" the lower-case branch runs. For
     * "1" neither case differs, so items stay null and lastPrefix keeps its old value.
     */
    public static void updateCandidates() {
        if (instance != null) {
            String text = instance.inputField.getText();
            int current = instance.layoutIndex;
            boolean enabled = false;
            List items = null;

            if (
                text != null
                    && text.length() == 1
                    && instance.keyItem != null
                    && (instance.keyItem.getType() == 1 || instance.keyItem.getType() == 0)
            ) {
                String upper = text.toUpperCase();
                String lower = text.toLowerCase();
                KeyboardDesign pricemanager = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null ?
                    DesignerApp.getDesignerOrNull().getPageEditor().getSelectedLayout() : null;
                Member self = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null ?
                    DesignerApp.getDesignerOrNull().getPageEditor().getSelectedKeyboard() : null;
                PageLayout pagelayout = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null ?
                    DesignerApp.getDesignerOrNull().getPageEditor().getSelectedKey() : null;

                // The spinner is enabled once another member lacks this letter
                if (pricemanager != null && !upper.equals(text) && pagelayout != null) {
                    lastPrefix = upper;
                    items = new ArrayList();
                    if (pricemanager.getModes() != null) {
                        Iterator iterator = pricemanager.getModes().iterator();
                        while (iterator.hasNext()) {
                            Member member = (Member) iterator.next();
                            if (member != self) {
                                boolean flag = pagelayout.matchesText(current, upper, member);
                                items.add(new KeyValuePair(upper + (flag ? " " : ""), member));
                                if (!flag) {
                                    enabled = true;
                                }
                            }
                        }
                    }
                } else if (pricemanager != null && !lower.equals(text) && pagelayout != null) {
                    lastPrefix = lower;
                    items = new ArrayList();
                    if (pricemanager.getModes() != null) {
                        Iterator iterator = pricemanager.getModes().iterator();
                        while (iterator.hasNext()) {
                            Member member = (Member) iterator.next();
                            if (member != self) {
                                boolean flag = pagelayout.matchesText(current, lower, member);
                                items.add(new KeyValuePair(lower + (flag ? " " : ""), member));
                                if (!flag) {
                                    enabled = true;
                                }
                            }
                        }
                    }
                }

                // items is null when no branch above ran, for example when the character has no
                // case or no key is selected.
                StyleHelper.setupSpinnerAdapter(instance.candidateSpinner, items, 8);
                StyleHelper.setupSpinnerAdapter(instance.candidateSpinner, items, 8);
            } else {
                StyleHelper.setupSpinnerAdapter(instance.candidateSpinner, null, 8);
            }

            // Stays false for any input that is not a single character, so the spinner is
            // disabled.
            instance.candidateSpinner.setEnabled(enabled);
        }
    }

    /**
     * Assigns lastPrefix to the member chosen in the spinner at layoutIndex and reports the
     * outcome with the prefix and the member's name. On success the candidates are rebuilt so the
     * member shows as matched. A spinner selection and a selected key are required here.
     */
    public static void applyPrefix() {
        if (instance != null && lastPrefix != null && lastPrefix.length() > 0) {
            Member member = (Member) ((KeyValuePair) instance.candidateSpinner.getSelectedItem()).value;
            PageLayout manager = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null ? DesignerApp.getDesignerOrNull().getPageEditor().getSelectedKey() : null;
            if (manager.setKeyText(instance.layoutIndex, lastPrefix, member)) {
                String message = StringResources.getString2(ResourceIds2.prefixAssigned);
                String name = member.getName();
                DesignerApp.showMessage(String.format(message, lastPrefix, name));
                updateCandidates();
            } else {
                String message = StringResources.getString2(ResourceIds2.prefixNotAssigned);
                String name = member.getName();
                DesignerApp.showMessage(String.format(message, lastPrefix, name));
            }
        }
    }

    private void postRefresh() {
        // Posting to the main looper lets this be called from any thread.
        new Handler(Looper.getMainLooper()).post(new KeyEditDialogHideTask(this));
    }

    /**
     * Unlike hideDialog, it also drops the reference, so the next buildDialog creates a new
     * window.
     */
    private void closeDialog() {
        if (this.dialog != null) {
            this.dialog.hide();
            UIControls.dismissIfShowing(this.dialog);
            this.dialog = null;
        }
    }

    private void hideDialog() {
        if (this.dialog != null) {
            this.dialog.hide();
            UIControls.dismissIfShowing(this.dialog);
        }
    }

    public static boolean isDialogShowing() {
        return instance != null && instance.dialog != null && instance.dialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        // run() is called directly, so this executes on the calling thread
        new Thread() {
            @Override
            public void run() {
                // Only the OK button applies the input; clicks from any other view are ignored.
                if (view.getId() == ResourceIds.okButton) {
                    applyInputFor(KeyEditDialog.this);
                }
            }
        }.run();
    }

    /**
     * Writes the input to the target chosen by actionType, then always calls finishEdit. Types 0
     * to 5, 8 and 9 with a non-null keyItem, and type 10 in any case, go to the direct field
     * writes in the else branch. Types 6, 7 and 11 are handled first. Other types, and types 0 to
     * 5, 8 and 9 without a key, write nothing.
     */
    private void applyInput() {
        int type = this.actionType;
        if ((type != 0 && type != 1 && type != 2 && type != 3 && type != 4 && type != 5 && type != 8 && type != 9
                || this.keyItem == null) && type != 10) {
            // Fields 6 and 7 edit the key template's primary and popup sequences and save the
            // template straight away.
            if (type == 6) {
                KeyTemplateEditor.setPrimary(new KeySequence(this.inputField.getEditText()));
                KeyTemplateEditor.save();
            } else if (type == 7) {
                KeyTemplateEditor.setPopup(new KeySequence(this.inputField.getEditText()));
                KeyTemplateEditor.save();
            } else if (type == 11) {
                // Field 11 with no key creates a KeyboardKey at the current layout and key, adds
                // it to the row's list and binds the row to it, so the code below always has a
                // key.
                if (this.keyItem == null) {
                    KeyboardKey key = this.keyItem = this.keyDefinition.getList().addFunction(
                            new KeyboardKey(DesignerApp.getCurrentLayout(), DesignerApp.getCurrentKey(), 0, this.layoutIndex));
                    this.keyDefinition.setItem(key);
                }
                KeySequence sequence = new KeySequence(this.inputField.getEditText());
                // A sub grid holding a single key with the same text gets the new text as well
                if (this.keyItem.getType() == 5 && this.keyItem.getPopup() != null
                        && this.keyItem.getPopup().getKeyRows().size() == 1
                        && this.keyItem.getPopup().getKeyRows().get(0) != null
                        && ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells() != null
                        && ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells().size() == 1
                        && ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells().get(0) != null
                        && ((GridCell) ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells().get(0)).getPopupFunction() != null
                        && ((GridCell) ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells().get(0)).getPopupFunction().getType() == 1
                        && ((GridCell) ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells().get(0)).getPopupFunction().getSymbol() != null
                        && ((GridCell) ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells().get(0)).getPopupFunction().getSymbol()
                                .sameAs(this.keyItem.getSymbol())) {
                    ((GridCell) ((GridColumn) this.keyItem.getPopup().getKeyRows().get(0)).getCells().get(0)).getPopupFunction().setSymbol(sequence);
                }
                // The same sequence object is set as the symbol and, in the branch just above, as
                // the sub grid cell's symbol.
                this.keyItem.setSymbol(sequence);
                // An empty key (type 0) that receives text becomes type 1 and uses the text as its
                // output; empty text sets type 0. When the type is 0 and the text is empty, only
                // the second check applies.
                if (this.keyItem.getType() == 0 && sequence.keyCount() > 0) {
                    this.keyItem.setType(1);
                    this.keyItem.setChanged(true);
                    this.keyItem.setOutput(sequence);
                }
                if (sequence.keyCount() == 0) {
                    this.keyItem.setType(0);
                }
                // The layout is marked modified, reloaded and saved only when a layout is
                // selected; the preview refreshes in every case.
                if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null
                        && DesignerApp.getDesignerOrNull().getPageEditor().getSelectedLayout() != null) {
                    DesignerApp.getDesignerOrNull().getPageEditor().getSelectedLayout().setModified(true);
                    DesignerApp.getDesignerOrNull().getPageEditor().reloadKey();
                    KeyboardDatabase.saveFunction(this.keyItem, true, true, null);
                }
                KeyboardView.refresh(ResourceIds.keyboardPreview);
            }
        } else {
            // Every direct-field type updates the row's primary text before the specific field is
            // written.
            this.keyDefinition.setPrimaryText(this.inputField.getText());
            int current = this.actionType;
            if (current == 1) {
                this.keyItem.setOutput(new KeySequence(this.inputField.getEditText()));
            } else if (current == 2) {
                this.keyItem.setShiftText(new KeySequence(this.inputField.getEditText()));
            } else if (current == 3) {
                this.keyItem.setAltText(new KeySequence(this.inputField.getEditText()));
            } else if (current == 4) {
                this.keyItem.setAltShiftText(new KeySequence(this.inputField.getEditText()));
            } else if (current == 5) {
                this.keyItem.setLongPressText(new KeySequence(this.inputField.getEditText()));
            } else if (current == 8) {
                // wasEmpty means the function has no symbol keys and type 0; wasFilled means it
                // has keys and a nonzero type. Typing into an empty function sets type 1 and
                // commits, and clearing a filled one sets type 0. The confirm dialog is given the
                // previous type.
                boolean wasEmpty = !(KeyboardEditorDialog.getEditedKeyFunction().getSymbol() != null && KeyboardEditorDialog.getEditedKeyFunction().getSymbol().keyCount() != 0 || KeyboardEditorDialog.getFunctionType() != 0);
                boolean wasFilled = KeyboardEditorDialog.getEditedKeyFunction().getSymbol() != null && KeyboardEditorDialog.getEditedKeyFunction().getSymbol().keyCount() > 0 && KeyboardEditorDialog.getFunctionType() != 0;
                KeyboardEditorDialog.setLabelText(this.inputField.getText());
                if (wasEmpty && this.inputField.getEditText().length() > 0) {
                    UIControls.showConfirmDialog(KeyboardEditorDialog.getRootView(), ResourceIds2.confirmTitle, ResourceIds2.confirmMessage,
                            ResourceIds2.confirmButton, 117, 0);
                    KeyboardEditorDialog.setFunctionType(1);
                    KeyboardEditorDialog.commit(false);
                }
                if (wasFilled && this.inputField.getEditText().length() == 0) {
                    UIControls.showConfirmDialog(KeyboardEditorDialog.getRootView(), ResourceIds2.confirmTitle, ResourceIds2.confirmMessage,
                            ResourceIds2.confirmButton, 117, KeyboardEditorDialog.getFunctionType());
                    KeyboardEditorDialog.setFunctionType(0);
                    KeyboardEditorDialog.commit(false);
                }
            } else if (current == 9) {
                KeyboardEditorDialog.setOutputText(this.inputField.getText());
            } else if (current == 10) {
                KeyboardEditorDialog.setPopupKeyLabelText(new KeySequence(this.inputField.getEditText()));
            } else {
                // Same transitions for the key itself, except that wasFilled excludes type 5 and
                // the type only changes while the autoFunctionKey setting is "1". A type-0 key
                // without a symbol that gets "x" becomes type 1.
                boolean wasEmpty = !(this.keyItem.getSymbol() != null && this.keyItem.getSymbol().keyCount() != 0 || this.keyItem.getType() != 0);
                boolean wasFilled = this.keyItem.getSymbol() != null && this.keyItem.getSymbol().keyCount() > 0
                        && this.keyItem.getType() != 0 && this.keyItem.getType() != 5;
                this.keyItem.setSymbol(new KeySequence(this.inputField.getEditText()));
                if (wasEmpty && this.inputField.getEditText().length() > 0
                        && KeyboardDatabase.getSettingString(KeyboardDatabase.autoFunctionKey).equals("1")) {
                    KeyboardEditorDialog.refreshControls();
                    KeyboardEditorDialog.setFunctionType(1);
                    KeyboardEditorDialog.commit(false);
                }
                if (wasFilled && this.inputField.getEditText().length() == 0
                        && KeyboardDatabase.getSettingString(KeyboardDatabase.autoFunctionKey).equals("1")) {
                    KeyboardEditorDialog.refreshControls();
                    KeyboardEditorDialog.setFunctionType(0);
                    KeyboardEditorDialog.commit(false);
                }
            }
            KeyboardView.refresh(ResourceIds.keyboardPreview);
        }
        finishEdit();
    }

    /**
     * Moves focus off the dialog and dismisses it. For fields 0 to 5 it rebinds the current key in
     * the page editor, which must exist then. It stores the selected group as the current search
     * and notifies the caller unless sourceId is 8.
     */
    private void finishEdit() {
        UIControls.requestFocusKeyboard(this.dialog.findViewById(ResourceIds.dialogRoot));
        UIControls.dismissIfShowing(this.dialog);
        if (this.actionType == 0
                || this.actionType == 1
                || this.actionType == 2
                || this.actionType == 3
                || this.actionType == 4
                || this.actionType == 5) {
            DesignerApp.getDesignerOrNull().getPageEditor().bindKey(DesignerApp.getCurrentKey());
        }

        KeyboardDatabase.setCurrentSearch(
                this.suggestionList.getSelectedItem() == null
                        ? DesignerApp.getDefaultGroupName()
                        : this.suggestionList.getSelectedItem().value.toString());
        if (this.sourceId != 8) {
            KeyboardHandler.sendMessage(this.sourceId);
        }
    }

    /**
     * Does nothing without a main activity. It closes any earlier dialog first, so one window
     * exists at a time, then inflates the layout and wires each row to its view.
     */
    private void buildDialog() {
        if (DesignerApp.getMainActivity() == null) {
            return;
        }

        if (this.dialog != null) {
            closeDialog();
        }

        this.dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.dialog.setCancelable(true);
        this.dialogView = LayoutInflater.from(DesignerApp.getMainActivity()).inflate(LayoutResIds.keyEditDialog, null);
        this.dialog.setContentView(this.dialogView);
        this.dialog.setOnCancelListener(this);
        ((RelativeLayout) this.dialog.findViewById(ResourceIds.dialogRoot))
                .setBackgroundResource(DesignerApp.isDarkMode()
                        ? DrawableResIds.dialogBackgroundDark
                        : DrawableResIds.dialogBackgroundLight);
        this.inputField = new TextInputControl(
                ResourceIds2.functionKeyTitle,
                this.dialog.findViewById(ResourceIds.inputRow),
                null,
                275,
                8,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // bindKey sets the label again from the function level, so this value holds only until the
        // dialog is bound.
        this.inputField.setLabelText(Entitlements.isPurchaseAllowed() ? ResourceIds2.functionLimitHint : -1);
        this.inputField.moveCursorToEnd();
        this.inputField.setSpecialButtonsVisible(true);
        this.inputField.setPreviewVisible(true);
        this.inputField.setPlacement(0, 0);
        // The tab order fixes the indices 0 to 3 used by layoutDialog, updateList and setting 43.
        this.tabSelector = new ChoiceGroupView(this.dialog.findViewById(ResourceIds.tabBar),
                new int[] { ResourceIds2.tabGroups, ResourceIds2.tabSearch, ResourceIds2.tabSymbols, ResourceIds2.tabKeyboard },
                260);
        this.suggestionList = new SpinnerRow(
                ResourceIds2.groupTitle,
                this.dialog.findViewById(ResourceIds.groupRow),
                new ArrayList(),
                6);
        this.suggestionList.setPlacement(1, 1);
        this.secondaryInput = new TextInputControl(
                ResourceIds2.searchTitle,
                this.dialog.findViewById(ResourceIds.searchRow),
                KeyboardDatabase.getLanguage(),
                102,
                18);
        this.secondaryInput.setArrowButton(true, 19);
        this.secondaryInput.setImeOptions(3);
        this.secondaryInput.setEditorActionListener(19);
        // Hidden until layoutDialog shows it on tab 1.
        this.secondaryInput.setVisible(false);
        this.secondaryInput.setPlacement(1, 1);
        this.titleView = new TextRow(
                -1,
                Entitlements.isPurchaseAllowed() ? ResourceIds2.keyboardHintExtended : ResourceIds2.keyboardHint,
                this.dialog.findViewById(ResourceIds.titleRow));
        this.titleView.setPlacement(0, 3);
        this.optionPanel = new SymbolRow(this.dialog.findViewById(ResourceIds.symbolPanel));
        this.optionPanel.setPlacement(1, 1);
        this.optionList = new GridRow(this.dialog.findViewById(ResourceIds.symbolGrid));
        this.optionList.setPlacement(1, 3);
        this.optionList.setOnItemClickListener(new ItemClickForwarder());
        // The grid starts empty; updateList fills it for the current tab.
        this.adapter = new IntegerListAdapter(this.dialog.getContext(), new ArrayList());
        this.optionList.setAdapter(this.adapter);
        this.progressBar = (ProgressBar) this.dialog.findViewById(ResourceIds.progressBar);
        StyleHelper.styleButton((Button) this.dialog.findViewById(ResourceIds.okButton), this);
        this.candidateSpinner = this.dialog.findViewById(ResourceIds.candidateSpinner);
        this.candidateSpinner.setBackgroundResource(DrawableResIds.spinnerBackground);

        this.statusText = this.dialog.findViewById(ResourceIds.statusText);
        this.ready = true;
        this.keyCodeInput = this.dialog.findViewById(ResourceIds.keyCodeInput);
        this.keyCodeInput.setText("43");
        // Group names and the grid are filled only once the character groups are loaded; otherwise
        // the spinner keeps its empty list.
        if (DesignerApp.getCharacterGroups() != null) {
            setCandidates(KeyValuePair.sortedPairs((String[]) DesignerApp.getCharacterGroups().keySet().toArray(new String[0])));
            updateList();
        }
    }

    /**
     * Lays the open dialog out again and rebuilds its candidates, after the input text or the
     * keyboard toggle of its input row changed.
     */
    public static void refreshEditDialog() {
        layoutDialogIfShown();
        updateCandidates();
    }
}
