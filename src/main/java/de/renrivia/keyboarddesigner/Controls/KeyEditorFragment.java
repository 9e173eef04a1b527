/*
 * Edits one key of the current keyboard design: its width and height, its rotation, its fill and
 * stroke colour sets, and the functions in sixteen slots, each of which can grow indented
 * sub-rows. bindViews builds every control inside the inflated view, sets ready and binds no key.
 * bindKey then copies a PageLayout's values into the controls. applyAllKeysSettings and
 * applyRotationSetting write slider and picker values back to the bound key, or to every selected
 * key in selection mode, and save them through KeyboardDatabase. The ready flag and selectedKey
 * are the shared state: most entry points return while ready is false, and onDestroyView clears it
 * together with the sub-row lists; the methods at the end hand the design page's rows to the
 * guided tour.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.ClipboardHelper;
import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.HistoryManager;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.FunctionList;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.R;
import app.res.ResourceIds2;
import app.ui.AssistantPopup;
import app.ui.ControlRowView;
import app.ui.KeyEditorFragmentBindTask;

import de.renrivia.keyboarddesigner.KDHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * bindViews registers the class on the scroll view as both layout-change and touch listener. Both
 * callbacks are empty, and onTouch returns false, so the scroll view still handles every touch
 * itself.
 */
public class KeyEditorFragment extends Fragment implements View.OnLayoutChangeListener, View.OnTouchListener {

    /**
     * The sub-rows of each slot, filled lazily by bindSubRow and emptied only when the view is
     * destroyed. A row's position in
     * the list is reused for the entry with that index.
     */
    private final List slot0Items = new ArrayList<ControlRowView>();
    private final List slot1Items = new ArrayList<ControlRowView>();
    private final List slot2Items = new ArrayList<ControlRowView>();
    private final List slot3Items = new ArrayList<ControlRowView>();
    private final List slot4Items = new ArrayList<ControlRowView>();
    private final List slot5Items = new ArrayList<ControlRowView>();
    private final List slot6Items = new ArrayList<ControlRowView>();
    private final List slot7Items = new ArrayList<ControlRowView>();
    private final List slot8Items = new ArrayList<ControlRowView>();
    private final List slot9Items = new ArrayList<ControlRowView>();
    private final List slot10Items = new ArrayList<ControlRowView>();
    private final List slot11Items = new ArrayList<ControlRowView>();
    private final List slot12Items = new ArrayList<ControlRowView>();
    private final List slot13Items = new ArrayList<ControlRowView>();
    private final List slot14Items = new ArrayList<ControlRowView>();
    private final List slot15Items = new ArrayList<ControlRowView>();
    // — Root & scroll —
    private View rootView;
    /**
     * Read through scrollViewOf by the runnable that scrollToBottom posts, and returned by
     * getScrollView, which bindViews uses to show the editor once the progress bar is hidden.
     */
    private ScrollView scrollView;
    // — Loading —
    private ProgressBar loadingBar;
    // — Displays —
    private ExpandableKeySetControl statusBar;
    /**
     * bindViews builds it with the current key's width, or with 100 when there is no current key.
     * bindKey later refills it from the bound key, and applyAllKeysSettings reads getCurrentValue
     * back into the keys.
     */
    private SeekBarRow widthSlider;
    /**
     * Has the same life as widthSlider, for the height value.
     */
    private SeekBarRow heightSlider;
    /**
     * Holds the designs from KeyboardDatabase.getDesignItems(). getSelectedLayout casts its
     * selected value to KeyboardDesign, and refreshPickers refills it on each bind.
     */
    private SpinnerRow layoutSelector;
    /**
     * Holds the mode labels of one design. Its values are Member objects, and
     * onKeyboardLayoutSelected compares their owner with the newly chosen design to decide whether
     * to rebuild the list.
     */
    private SpinnerRow keyPicker;
    // — Slots —
    private ControlRowView slot0;
    /**
     * The LinearLayout into which bindSubRow appends slot 0's sub-row views; each slotNContainer
     * pairs with slotN and slotNItems in the same way.
     */
    private LinearLayout slot0Container;
    private ControlRowView slot1;
    private LinearLayout slot1Container;
    private ControlRowView slot2;
    private LinearLayout slot2Container;
    private ControlRowView slot3;
    private LinearLayout slot3Container;
    private ControlRowView slot4;
    private LinearLayout slot4Container;
    private ControlRowView slot5;
    private LinearLayout slot5Container;
    private ControlRowView slot6;
    private LinearLayout slot6Container;
    private ControlRowView slot7;
    private LinearLayout slot7Container;
    private ControlRowView slot8;
    private LinearLayout slot8Container;
    private ControlRowView slot9;
    private LinearLayout slot9Container;
    private ControlRowView slot10;
    private LinearLayout slot10Container;
    private ControlRowView slot11;
    private LinearLayout slot11Container;
    private ControlRowView slot12;
    private LinearLayout slot12Container;
    private ControlRowView slot13;
    private LinearLayout slot13Container;
    private ControlRowView slot14;
    private LinearLayout slot14Container;
    private ControlRowView slot15;
    private LinearLayout slot15Container;

    // — Section labels —
    private TextView placeholderText;
    // — Controls —
    private SeekBarRow rotationSlider;
    /**
     * When checked, applyAllKeysSettings deletes each selected key's own fill colour set and sets
     * it to null. Its getColorSet is what the bound key receives in every case.
     */
    private ColorSchemeControl fillPicker;
    /**
     * Works like fillPicker for the stroke colour set. bindKey takes its clipboard colours from
     * the board's key colour set rather than the marked one.
     */
    private ColorSchemeControl strokePicker;

    // — State —
    private PageLayout selectedKey;
    /**
     * Set by bindViews and applyTheme, cleared by markNotReady. bindKey, applyAllKeysSettings,
     * applyTheme and onKeyboardLayoutSelected return at once while it is false. refreshOnUiThread
     * posts its task only while it is false.
     */
    private boolean ready = false;

    /**
     * Only hides the rows; they stay in the list and in their container, so bindSubRow can show
     * and rebind them for the next key without inflating again.
     */
    private void deselectAll(List r) {
        for (Object obj : r) {
            ((ControlRowView) obj).setVisible(false);
        }
    }

    /**
     * Needs rootView and loadingBar, both set in onCreateView, and replaces every control field,
     * so it belongs once to each created view. The order matters: applyTextStyle acts only once
     * slot0 exists, and setSwitchState needs layoutSelector and all slot rows. ready must also be
     * true before the closing bindKey(null), which would otherwise return without hiding the slots
     * and showing the placeholder.
     */
    private void bindViews() {
        scrollView = rootView.findViewById(R.id.scrollEditor);
        scrollView.addOnLayoutChangeListener(this);
        scrollView.setOnTouchListener(this);

        // Layout selector dropdown
        layoutSelector = new SpinnerRow(ResourceIds2.layoutSelectorTitle, R.id.layoutSelector, rootView, KeyboardDatabase.getDesignItems(), 95);
        layoutSelector.setApply(ResourceIds2.layoutSelectorHelp, -1);
        layoutSelector.setPlacement(0, 0);
        layoutSelector.setLeftIcon(StyleHelper.getIconDrawable(DrawableResIds.selectorIcon), 181);
        layoutSelector.setEditable(true);
        // Starts empty; onKeyboardLayoutSelected and refreshPickers fill it with the chosen
        // design's mode labels.
        keyPicker = new SpinnerRow(ResourceIds2.keyPickerTitle, R.id.keysSelector, rootView, new ArrayList(), 96);
        keyPicker.setApply(ResourceIds2.keyPickerHelp, -1);
        keyPicker.setPlacement(1, 0);
        keyPicker.setLeftIcon(StyleHelper.getIconDrawable(DrawableResIds.selectorIcon), 175);
        keyPicker.setEditable(true);

        // KeyEdit status bar
        statusBar = new ExpandableKeySetControl(ResourceIds2.keySettingsTitle, rootView.findViewById(R.id.keyInfo));
        statusBar.setPlacement(1, 0);
        statusBar.setSingleLineTitle();

        // Size and rotation sliders
        widthSlider = new SeekBarRow(ResourceIds2.widthTitle, ResourceIds2.sizeUnit, R.id.keySizeSlider, rootView, 10, 400, 4, DesignerApp.getCurrentKey() == null ? 100f : DesignerApp.getCurrentKey().getWidthValue());
        widthSlider.setClickAction(ResourceIds2.widthHelp, -1);
        widthSlider.setPlacement(1, 2);
        heightSlider = new SeekBarRow(ResourceIds2.heightTitle, ResourceIds2.sizeUnit, R.id.keyHeightSlider, rootView, 5, 1000, 4, DesignerApp.getCurrentKey() == null ? 100f : DesignerApp.getCurrentKey().getHeightValue());
        heightSlider.setClickAction(ResourceIds2.heightHelp, ResourceIds2.heightHelpExtra);
        heightSlider.setPlacement(1, 2);
        // This constructor takes the view itself instead of an id and the root view. bindKey
        // replaces the starting value 0f before any key is shown.
        rotationSlider = new SeekBarRow(ResourceIds2.rotationTitle, ResourceIds2.rotationUnit, rootView.findViewById(R.id.sliderRotation), 10, 100, -1, 4, 0f, 59, ResourceIds2.defaultLabel, false);
        rotationSlider.setClickAction(ResourceIds2.rotationHelp, -1);
        rotationSlider.setPlacement(1, 2);

        // Fill/stroke color schemes
        fillPicker = new ColorSchemeControl(ResourceIds2.fillColorsTitle, rootView.findViewById(R.id.colSchemeFill), DesignerApp.getCurrentKey() == null ? null : DesignerApp.getCurrentKey().getFillOrDefault(), StringResources.getString2(ResourceIds2.defaultLabel), true, 4, true, 1);
        fillPicker.setSecondaryAction(42);
        fillPicker.markUpdateAllKeys();
        fillPicker.setSelection(ResourceIds2.fillColorsHelp, -1);
        fillPicker.setPlacement(1, 2);
        // Unlike fillPicker, it gets no setSelection call, and it takes placement (1, 3) instead
        // of (1, 2).
        strokePicker = new ColorSchemeControl(ResourceIds2.strokeColorsTitle, rootView.findViewById(R.id.colSchemeStroke), DesignerApp.getCurrentKey() == null ? null : DesignerApp.getCurrentKey().getStrokeOrDefault(), StringResources.getString2(ResourceIds2.defaultLabel), true, 4, true, 1);
        strokePicker.setSecondaryAction(42);
        strokePicker.markUpdateAllKeys();
        strokePicker.setPlacement(1, 3);

        // Groups the size, rotation and colour controls under the status bar, inside the
        // expandable section whose open state hasRows reports.
        statusBar.addNormalChildren(widthSlider, heightSlider, rotationSlider, fillPicker, strokePicker);

        // Function slots
        slot0 = new ControlRowView(ResourceIds2.slot0Title, rootView.findViewById(R.id.llSlotOptions0), "", 9);
        slot0.setPendingCode(ResourceIds2.slot0Help, -1);
        slot0.setPlacement(2, 0);
        // bindSubRow inflates slot 0's sub-rows into this container.
        slot0Container = rootView.findViewById(R.id.slotContainer0);
        slot1 = new ControlRowView(ResourceIds2.slot1Title, rootView.findViewById(R.id.llSlotOptions1), "", 10);
        slot1.setPendingCode(ResourceIds2.slot1Help, -1);
        slot1.setPlacement(2, 0);
        slot1Container = rootView.findViewById(R.id.slotContainer1);
        slot2 = new ControlRowView(ResourceIds2.slot2Title, rootView.findViewById(R.id.llSlotOptions2), "", 52);
        slot2.setPendingCode(ResourceIds2.slot2Help, -1);
        slot2.setPlacement(2, 0);
        slot2Container = rootView.findViewById(R.id.slotContainer2);
        slot3 = new ControlRowView(ResourceIds2.slot3Title, rootView.findViewById(R.id.llSlotOptions3), "", 53);
        slot3.setPendingCode(ResourceIds2.slot3Help, -1);
        slot3.setPlacement(2, 0);
        slot3Container = rootView.findViewById(R.id.slotContainer3);
        slot4 = new ControlRowView(ResourceIds2.slot4Title, rootView.findViewById(R.id.llSlotOptions4), "", 54);
        slot4.setPendingCode(ResourceIds2.slot4Help, -1);
        slot4.setPlacement(2, 0);
        slot4Container = rootView.findViewById(R.id.slotContainer4);
        slot5 = new ControlRowView(ResourceIds2.slot5Title, rootView.findViewById(R.id.llSlotOptions5), "", 55);
        slot5.setPendingCode(ResourceIds2.slot5Help, -1);
        slot5.setPlacement(2, 0);
        slot5Container = rootView.findViewById(R.id.slotContainer5);
        slot6 = new ControlRowView(ResourceIds2.slot6Title, rootView.findViewById(R.id.llSlotOptions6), "", 265);
        slot6.setPendingCode(ResourceIds2.slot6Help, -1);
        slot6.setPlacement(2, 0);
        slot6Container = rootView.findViewById(R.id.slotContainer6);
        slot7 = new ControlRowView(ResourceIds2.slot7Title, rootView.findViewById(R.id.llSlotOptions7), "", 266);
        slot7.setPendingCode(ResourceIds2.slot7Help, -1);
        slot7.setPlacement(2, 0);
        slot7Container = rootView.findViewById(R.id.slotContainer7);
        slot8 = new ControlRowView(ResourceIds2.slot8Title, rootView.findViewById(R.id.llSlotOptions8), "", 267);
        slot8.setPendingCode(ResourceIds2.slot8Help, -1);
        slot8.setPlacement(2, 0);
        slot8Container = rootView.findViewById(R.id.slotContainer8);
        slot9 = new ControlRowView(ResourceIds2.slot9Title, rootView.findViewById(R.id.llSlotOptions9), "", 268);
        slot9.setPendingCode(ResourceIds2.slot9Help, -1);
        slot9.setPlacement(2, 0);
        slot9Container = rootView.findViewById(R.id.slotContainer9);
        slot10 = new ControlRowView(ResourceIds2.slot10Title, rootView.findViewById(R.id.llSlotOptions10), "", 269);
        slot10.setPendingCode(ResourceIds2.slot10Help, -1);
        slot10.setPlacement(2, 0);
        slot10Container = rootView.findViewById(R.id.slotContainer10);
        slot11 = new ControlRowView(ResourceIds2.slot11Title, rootView.findViewById(R.id.llSlotOptions11), "", 270);
        slot11.setPendingCode(ResourceIds2.slot11Help, -1);
        slot11.setPlacement(2, 0);
        // Slot 11 starts hidden and its container is set to GONE, so sub-rows added to it never
        // show; bindKey keeps slot 11 hidden for every key.
        slot11.setVisible(false);
        slot11Container = rootView.findViewById(R.id.slotContainer11);
        slot11Container.setVisibility(View.GONE);
        slot12 = new ControlRowView(ResourceIds2.slot12Title, rootView.findViewById(R.id.llSlotOptions12), "", 271);
        slot12.setPendingCode(ResourceIds2.slot12Help, -1);
        slot12.setPlacement(2, 0);
        slot12Container = rootView.findViewById(R.id.slotContainer12);
        slot13 = new ControlRowView(ResourceIds2.slot13Title, rootView.findViewById(R.id.llSlotOptions13), "", 272);
        slot13.setPendingCode(ResourceIds2.slot13Help, -1);
        slot13.setPlacement(2, 0);
        slot13Container = rootView.findViewById(R.id.slotContainer13);
        slot14 = new ControlRowView(ResourceIds2.slot14Title, rootView.findViewById(R.id.llSlotOptions14), "", 273);
        slot14.setPendingCode(ResourceIds2.slot14Help, -1);
        slot14.setPlacement(2, 0);
        slot14Container = rootView.findViewById(R.id.slotContainer14);
        slot15 = new ControlRowView(ResourceIds2.slot15Title, rootView.findViewById(R.id.llSlotOptions15), "", 274);
        slot15.setPendingCode(ResourceIds2.slot15Help, -1);
        slot15.setPlacement(2, 0);
        slot15Container = rootView.findViewById(R.id.slotContainer15);

        // Shown in place of the controls while no key is bound; bindKey sets its text and
        // visibility.
        placeholderText = rootView.findViewById(R.id.integratorLabel);
        StyleHelper.styleTextDefault(placeholderText);
        // Runs here, after every slot row and both colour pickers exist, since it only acts once
        // slot0 is set.
        applyTextStyle();

        // Lets the designer call back into this editor; skipped when no designer exists yet.
        if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().setListenerKeyEditor(this);
        }

        // The apply controls are visible for any theme setting except "0".
        setSwitchState(!KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdTheme).equals("0"));

        // The progress bar from onCreateView is hidden, and the editor shown, only once every
        // control is built.
        loadingBar.setVisibility(View.GONE);
        getScrollView().setVisibility(View.VISIBLE);

        ready = true;
        // onCreateView checks KDHolder.isInitialized before registering with the main activity's
        // controls, so this is what later inflations see.
        KDHolder.markInitialized();
        // Starts with no key bound: slots and status bar hidden, placeholder shown, pickers
        // filled.
        bindKey(null);
    }

    /**
     * Shows one sub-row under parentSlot for the entry at sub's action position. A row already in
     * rows at that index is reused and made visible; otherwise a new one is inflated from
     * integrator_row_sub, attached to container and appended to rows. The row is then bound to the
     * same key, list, position and slot index, takes the item's name as text, and is indented. The
     * parent slot moves from placement (2, 0), which bindKey set, to (2, 1) once it has a sub-row.
     */
    private void bindSubRow(List rows, LinearLayout container, ControlRowView parentSlot,
                            int slot, boolean isLastSub, KeyboardKey sub, FunctionList list, PageLayout key) {
        int subIdx = sub.getActionPosition();
        ControlRowView row;
        if (rows.size() > subIdx) {
            row = (ControlRowView) rows.get(subIdx);
            row.setVisible(true);
        } else {
            // Inflated with the container for its layout parameters but not attached, so the
            // addView below attaches it exactly once.
            View subView = LayoutInflater.from(KDHolder.getAppContext()).inflate(R.layout.integrator_row_sub, container, false);
            row = new ControlRowView(-1, subView, "", 196);
            row.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.subRowIcon), 195);
            container.addView(row.getView());
            rows.add(row);
        }
        // bindList comes first because the text below is read from the row's item; a row without
        // an item gets an empty text.
        row.bindList(key, list, subIdx, slot);
        row.setPrimaryText(row.getItem() != null ? row.getItem().getName() : "");
        // Indent sub-rows under their parent slot
        row.setPlacement(2, isLastSub ? 3 : 2);
        // Every sub-row is indented 28 dp on the left. Example: with size2() of 3, position 2 is
        // last, so it takes placement (2, 3) and an 8 dp bottom padding, while position 1 takes
        // (2, 2) and no bottom padding.
        row.getView().setPadding((int) StyleHelper.dpToPixels(28), (int) StyleHelper.dpToPixels(0), (int) StyleHelper.getSpacingXs(), (int) StyleHelper.dpToPixels(isLastSub ? 8 : 0));
        row.setOptionValues(2, 1);
        parentSlot.setPlacement(2, 1);
    }

    /**
     * Re-expands one slot after a bind, only when the clipboard holds kind 1 data taken from this
     * same key in the current layout. The slot index is the first function id of the clipboard's
     * function list, and refreshSlot ignores any id outside 0 to 15.
     */
    private void refreshFromPending() {
        if (ClipboardHelper.getKind() == 1) {
            if (ClipboardHelper.getLayout() != null && ClipboardHelper.getLayout().equals(selectedKey)) {
                if (ClipboardHelper.getContextSource() != null && ClipboardHelper.getContextSource().equals(DesignerApp.getCurrentLayout())) {
                    refreshSlot(ClipboardHelper.getFunctionList().getFirstFunctionId());
                }
            }
        }
    }

    /**
     * A public static way in to the private bindViews, for callers outside the class.
     */
    public static void bindViewsOf(KeyEditorFragment keyEditorFragment) {
        keyEditorFragment.bindViews();
    }

    /**
     * Gives the anonymous runnable in scrollToBottom access to the scroll view field.
     */
    static ScrollView scrollViewOf(KeyEditorFragment fragment) {
        return fragment.scrollView;
    }

    /**
     * Joins the bound key's non-default parts with ", ": a width other than 100, a height other
     * than 100, a rotation other than -1, and a custom fill. Example: width 120, height 100,
     * rotation -1 and no fill yield only the width text, and adding a fill appends ", " and the
     * custom-colours text. With no key, or with every part at its default, the default label is
     * returned instead.
     */
    private String buildSummary() {
        StringBuilder s = new StringBuilder();
        if (selectedKey != null) {
            if (selectedKey.getWidthValue() != 100) {
                s.append(StringResources.getStringWithInt(ResourceIds2.widthSummary, selectedKey.getWidthValue()));
            }
            if (selectedKey.getHeightValue() != 100) {
                s.append((s.length() > 0) ? ", " : "").append(StringResources.getStringWithInt(ResourceIds2.heightSummary, selectedKey.getHeightValue()));
            }
            if (selectedKey.getSubTypeRatio() != -1) {
                // The rotation is cast to int, so 12.7 shows as 12.
                s.append((s.length() > 0) ? ", " : "").append(StringResources.getStringWithInt(ResourceIds2.rotationSummary, (int) selectedKey.getSubTypeRatio()));
            }
            if (selectedKey.getFillStyle() != null) {
                s.append((s.length() > 0) ? ", " : "").append(StringResources.getString2(ResourceIds2.customColorsSummary));
            }
        }
        if (s.length() == 0) {
            s.append(StringResources.getString2(ResourceIds2.defaultLabel));
        }
        return s.toString();
    }

    // Index of the first entry that applies to the current language, or 0
    private int findMatchIndex(FunctionList list) {
        // When purchase is allowed the first entry is always used, without looking at languages.
        if (Entitlements.isPurchaseAllowed()) return 0;
        String lang = FileUtils.getLanguageCode();
        int matchIdx = -1, i = 0;
        for (KeyboardKey child : (List<KeyboardKey>) list.getItems()) {
            // An entry with no language list fits every language; an entry with a list fits only
            // if the list contains the current language code.
            if (child.getLanguages() != null && !child.getLanguages().contains(lang)) {
                i++;
                continue;
            }
            matchIdx = i;
            break;
        }
        // The loop stops at the first fit, so i is that entry's position. Example: entries limited
        // to "de", then "en", then unlimited, with language "en", give 1; an empty list, or one
        // where nothing fits, gives 0.
        return matchIdx != -1 ? matchIdx : 0;
    }

    /**
     * The ordinal in these getters is one higher than the slot number, so the fifth control is
     * slot4 and the first is slot0. Only slots 0 to 5 have such getters.
     */
    public ControlRowView getFifthControl() {
        return slot4;
    }

    public ControlRowView getSecondControl() {
        return slot1;
    }

    public ControlRowView getSixthControl() {
        return slot5;
    }

    public ControlRowView getFirstControl() {
        return slot0;
    }

    public ControlRowView getFourthControl() {
        return slot3;
    }

    public ControlRowView getThirdControl() {
        return slot2;
    }

    /**
     * Posts KeyEditorFragmentBindTask to the main activity's UI thread only when the view exists,
     * the fragment is not yet ready, and both the keyboard database and the history are loaded;
     * otherwise it does nothing.
     */
    public void refreshOnUiThread() {
        if (this.rootView == null || this.ready || !KeyboardDatabase.isDataLoaded() || !HistoryManager.isLoaded()) {
            return;
        }
        Activity activity = KDHolder.getMainActivity();
        // Throws at once when there is no main activity, before anything is posted.
        Objects.requireNonNull(activity);
        activity.runOnUiThread(new KeyEditorFragmentBindTask(this));
    }

    /**
     * True only while the status bar exists and its expandable section is open.
     */
    public boolean hasRows() {
        return statusBar != null && statusBar.isExpanded();
    }

    /**
     * For an item count from 0 to 15, the row's item gets that count as its selected function; for
     * example, a count of 3 calls setSelectedFunction(layout, position, 3). Any other count
     * selects nothing. For counts in that range, selectedKey and the row's item must be non-null.
     * The design is invalidated and the key rebound in every case.
     */
    public void onSlotOptionChosen(ControlRowView row) {
        if (row.getItemCount() == 0) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 0);
        }
        if (row.getItemCount() == 1) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 1);
        }
        if (row.getItemCount() == 2) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 2);
        }
        if (row.getItemCount() == 3) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 3);
        }
        if (row.getItemCount() == 4) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 4);
        }
        if (row.getItemCount() == 5) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 5);
        }
        if (row.getItemCount() == 6) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 6);
        }
        if (row.getItemCount() == 7) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 7);
        }
        if (row.getItemCount() == 8) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 8);
        }
        if (row.getItemCount() == 9) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 9);
        }
        if (row.getItemCount() == 10) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 10);
        }
        if (row.getItemCount() == 11) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 11);
        }
        if (row.getItemCount() == 12) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 12);
        }
        if (row.getItemCount() == 13) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 13);
        }
        if (row.getItemCount() == 14) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 14);
        }
        if (row.getItemCount() == 15) {
            selectedKey.setSelectedFunction(DesignerApp.getCurrentLayout(), row.getItem().getActionPosition(), 15);
        }
        // The design is redrawn before the rebind, so the drawn keyboard and the controls both
        // show the new choice.
        DesignerApp.getCurrentDesign().invalidate();
        bindKey(selectedKey);
    }

    /**
     * Opens KeyEditDialog for slot id with that slot's row and item. An id outside 0 to 15 leaves
     * control null, so the method returns without a dialog.
     */
    public void highlightSlot(int id) {
        ControlRowView control = null;
        switch (id) {
            case 0:
                control = slot0;
                break;
            case 1:
                control = slot1;
                break;
            case 2:
                control = slot2;
                break;
            case 3:
                control = slot3;
                break;
            case 4:
                control = slot4;
                break;
            case 5:
                control = slot5;
                break;
            case 6:
                control = slot6;
                break;
            case 7:
                control = slot7;
                break;
            case 8:
                control = slot8;
                break;
            case 9:
                control = slot9;
                break;
            case 10:
                control = slot10;
                break;
            case 11:
                control = slot11;
                break;
            case 12:
                control = slot12;
                break;
            case 13:
                control = slot13;
                break;
            case 14:
                control = slot14;
                break;
            case 15:
                control = slot15;
                break;
        }
        if (control == null) {
            return;
        }
        KeyEditDialog.showDialog(control, 11, control.getItem(), 8, id);
    }

    /**
     * A checked rotation control stores -1, which the rest of this class treats as "use the
     * design's default rotation". Unchecked, a key using the default takes the design's rotation
     * value, and any other key keeps its own. In selection mode
     * every selected key is saved straight away; with a single key the change goes through
     * applyAllKeysSettings, which saves it together with the other sliders.
     */
    public void applyRotationSetting() {
        if (DesignerApp.isSelectionMode()) {
            for (PageLayout net : (List<PageLayout>) DesignerApp.getSelectedKeys()) {
                if (!rotationSlider.isChecked() && net.getSubTypeRatio() == -1.0F) {
                    net.setSubTypeRatio(DesignerApp.getCurrentDesign().getSureTypeZonePercent());
                }
                net.setSubTypeRatio(rotationSlider.isChecked() ? -1.0F : net.getSubTypeRatio());
                // Each selected key is saved with the flags false, true, null, the same as the
                // bound key in applyAllKeysSettings. That method's own loop saves with false,
                // false, null.
                KeyboardDatabase.saveKey(net, false, true, null);
            }
        } else if (DesignerApp.getCurrentKey() != null) {
            if (!rotationSlider.isChecked() && DesignerApp.getCurrentKey().getSubTypeRatio() == -1.0F) {
                DesignerApp.getCurrentKey().setSubTypeRatio(DesignerApp.getCurrentDesign().getSureTypeZonePercent());
            }
            DesignerApp.getCurrentKey().setSubTypeRatio(rotationSlider.isChecked() ? -1.0F : DesignerApp.getCurrentKey().getSubTypeRatio());
            // applyAllKeysSettings does nothing while ready is false. When it runs, it writes
            // rotationSlider's current value into selectedKey, the key bound to the page, and
            // saves it.
            applyAllKeysSettings();
        }
    }

    /**
     * Rebinds the same key so every control shows its stored values again; a null key shows the
     * placeholder.
     */
    public void reloadKey() {
        bindKey(selectedKey);
    }

    /**
     * Copies the controls back into keys and saves them, and returns at once while ready is false.
     * In selection mode every non-null selected key is updated first; then the bound key takes
     * every slider and picker value. Afterwards the pickers, the summary, the design and the
     * editor keyboard view are refreshed.
     */
    public void applyAllKeysSettings() {
        if (!ready) {
            return;
        }
        if (DesignerApp.isSelectionMode()) {
            for (PageLayout net : (List<PageLayout>) DesignerApp.getSelectedKeys()) {
                if (net != null) {
                    // Reads as: no bound key, or else the slider differs from the bound key's
                    // stored height and this key is not the bound one. Example: the bound key
                    // stores 100 and the slider shows 120, so every other selected key gets 120;
                    // with the slider still at 100, they keep their own heights. The comparison
                    // relies on the bound key not being written yet, which is why this loop runs
                    // before the block below.
                    if (selectedKey == null || selectedKey.getHeightValue() != heightSlider.getCurrentValue() && !net.equals(selectedKey)) {
                        net.setHeight(heightSlider.getCurrentValue());
                    }
                    // Same rule for width; the next check applies it to rotation.
                    if (selectedKey == null || selectedKey.getWidthValue() != widthSlider.getCurrentValue() && !net.equals(selectedKey)) {
                        net.setWidth(widthSlider.getCurrentValue());
                    }
                    if (selectedKey == null || selectedKey.getSubTypeRatio() != rotationSlider.getCurrentValue() && !net.equals(selectedKey)) {
                        net.setSubTypeRatio(rotationSlider.getCurrentValue());
                    }
                    // A checked fill picker removes a key's own colour set from the database,
                    // clears it on the key, and invalidates that key's board when the key has a
                    // column and a board.
                    if (fillPicker.isChecked()) {
                        if (net.getFillStyle() != null) {
                            KeyboardDatabase.deleteColorSet(net.getFillStyle());
                        }
                        net.setFillStyle(null);
                        if (!(net.getColumn() == null || net.getColumn().getBoard() == null)) {
                            net.getColumn().getBoard().invalidate();
                        }
                    }
                    if (strokePicker.isChecked()) {
                        if (net.getStrokeStyle() != null) {
                            KeyboardDatabase.deleteColorSet(net.getStrokeStyle());
                        }
                        net.setStrokeStyle(null);
                        if (!(net.getColumn() == null || net.getColumn().getBoard() == null)) {
                            net.getColumn().getBoard().invalidate();
                        }
                    }
                    // Saved even when none of the checks above changed the key.
                    KeyboardDatabase.saveKey(net, false, false, null);
                }
            }
        }
        // Also save the key settings of the selected key
        if (selectedKey != null) {
            selectedKey.setHeight(heightSlider.getCurrentValue());
            selectedKey.setWidth(widthSlider.getCurrentValue());
            selectedKey.setSubTypeRatio(rotationSlider.getCurrentValue());
            // The bound key always takes the pickers' colour sets; the checked state that clears
            // the other keys is not consulted here.
            selectedKey.setFillStyle(fillPicker.getColorSet());
            selectedKey.setStrokeStyle(strokePicker.getColorSet());
            KeyboardDatabase.saveKey(selectedKey, false, true, null);
        }
        // The summary is rebuilt only after the bound key holds the new values, so it shows them.
        refreshPickers();
        statusBar.setTitleText(buildSummary());
        DesignerApp.getCurrentDesign().invalidate();
        KeyboardView.invalidateViewById(R.id.keyboardViewEditor);
    }

    /**
     * Posting runs the scroll after the work already queued on the view's thread, such as a
     * pending layout, instead of inside the caller.
     */
    public void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // 130 is View.FOCUS_DOWN, so fullScroll moves to the bottom of the scroll view.
                KeyEditorFragment.scrollViewOf(KeyEditorFragment.this).fullScroll(130);
            }
        });
    }

    /**
     * Expands the slot row and then each of its sub-rows, including hidden ones left from an
     * earlier key; an id outside 0 to 15 does nothing.
     */
    public void refreshSlot(int slotId) {
        switch (slotId) {
            case 0:
                slot0.expandOptions();
                Iterator it = slot0Items.iterator();
                while (it.hasNext()) {
                    ((ControlRowView) it.next()).expandOptions();
                }
                return;
            case 1:
                slot1.expandOptions();
                Iterator it2 = slot1Items.iterator();
                while (it2.hasNext()) {
                    ((ControlRowView) it2.next()).expandOptions();
                }
                return;
            case 2:
                slot2.expandOptions();
                Iterator it3 = slot2Items.iterator();
                while (it3.hasNext()) {
                    ((ControlRowView) it3.next()).expandOptions();
                }
                return;
            case 3:
                slot3.expandOptions();
                Iterator it4 = slot3Items.iterator();
                while (it4.hasNext()) {
                    ((ControlRowView) it4.next()).expandOptions();
                }
                return;
            case 4:
                slot4.expandOptions();
                Iterator it5 = slot4Items.iterator();
                while (it5.hasNext()) {
                    ((ControlRowView) it5.next()).expandOptions();
                }
                return;
            case 5:
                slot5.expandOptions();
                Iterator it6 = slot5Items.iterator();
                while (it6.hasNext()) {
                    ((ControlRowView) it6.next()).expandOptions();
                }
                return;
            case 6:
                slot6.expandOptions();
                Iterator it7 = slot6Items.iterator();
                while (it7.hasNext()) {
                    ((ControlRowView) it7.next()).expandOptions();
                }
                return;
            case 7:
                slot7.expandOptions();
                Iterator it8 = slot7Items.iterator();
                while (it8.hasNext()) {
                    ((ControlRowView) it8.next()).expandOptions();
                }
                return;
            case 8:
                slot8.expandOptions();
                Iterator it9 = slot8Items.iterator();
                while (it9.hasNext()) {
                    ((ControlRowView) it9.next()).expandOptions();
                }
                return;
            case 9:
                slot9.expandOptions();
                Iterator it10 = slot9Items.iterator();
                while (it10.hasNext()) {
                    ((ControlRowView) it10.next()).expandOptions();
                }
                return;
            case 10:
                slot10.expandOptions();
                Iterator it11 = slot10Items.iterator();
                while (it11.hasNext()) {
                    ((ControlRowView) it11.next()).expandOptions();
                }
                return;
            case 11:
                slot11.expandOptions();
                Iterator it12 = slot11Items.iterator();
                while (it12.hasNext()) {
                    ((ControlRowView) it12.next()).expandOptions();
                }
                return;
            case 12:
                slot12.expandOptions();
                Iterator it13 = slot12Items.iterator();
                while (it13.hasNext()) {
                    ((ControlRowView) it13.next()).expandOptions();
                }
                return;
            case 13:
                slot13.expandOptions();
                Iterator it14 = slot13Items.iterator();
                while (it14.hasNext()) {
                    ((ControlRowView) it14.next()).expandOptions();
                }
                return;
            case 14:
                slot14.expandOptions();
                Iterator it15 = slot14Items.iterator();
                while (it15.hasNext()) {
                    ((ControlRowView) it15.next()).expandOptions();
                }
                return;
            case 15:
                slot15.expandOptions();
                Iterator it16 = slot15Items.iterator();
                while (it16.hasNext()) {
                    ((ControlRowView) it16.next()).expandOptions();
                }
                return;
            default:
                return;
        }
    }

    /**
     * selectedKey is cleared before bindKey(null), so it ends up null even while ready is false
     * and bindKey returns early.
     */
    public void clearSelection() {
        selectedKey = null;
        KeyboardEditorDialog.clearSelectedPopupKey();
        KeyboardEditorDialog.clearKeyFunction();
        bindKey(null);
    }

    /**
     * Sets the slider, then sends message 4 to KeyboardHandler, as setHeightValue does.
     */
    public void setWidthValue(int value) {
        widthSlider.setValue(value);
        KeyboardHandler.sendMessage(4);
    }

    /**
     * Until bindViews or applyTheme sets ready again, binding, applying and design-change calls
     * are ignored.
     */
    public void markNotReady() {
        ready = false;
    }

    /**
     * Brings the pickers and the bound key in line with a newly chosen design kb; ignored while
     * not ready.
     */
    public void onKeyboardLayoutSelected(KeyboardDesign kb, boolean force) {
        if (!ready) {
            return;
        }
        // The selector is moved only when it already has a selection and that selection is another
        // design; with nothing selected it is left alone.
        if (!(layoutSelector.getSelectedItem() == null || layoutSelector.getSelectedValue().equals(kb))) {
            layoutSelector.selectByValue(kb);
        }
        // With no key bound, rebinding null refreshes the placeholder text for the new design.
        if (selectedKey == null) {
            bindKey(null);
        } else if ((selectedKey.getColumn() != null && !kb.equals(selectedKey.getColumn().getBoard())) || force) {
            PageLayout section = kb.getKeyAt(selectedKey.getRowIndex(), selectedKey.getColumnIndex());
            bindKey(section);
        }
        // Only repopulate the key picker when the design changed
        if (keyPicker.getSelectedItem() == null || !((Member) keyPicker.getSelectedValue()).getOwner().equals(kb)) {
            keyPicker.setItems(kb.buildModeLabels(false));
            keyPicker.selectByValue(kb.getFirstMode());
        }
    }

    /**
     * Selects item in the picker and rebinds the current key. bindKey reads every slot's functions
     * through DesignerApp.getCurrentLayout(). Ignored before bindViews has made the picker.
     */
    public void onKeySelected(Member item) {
        if (keyPicker != null) {
            keyPicker.selectByValue(item);
            bindKey(selectedKey);
        }
    }

    /**
     * Height counterpart of setWidthValue; it sends the same message 4.
     */
    public void setHeightValue(int value) {
        heightSlider.setValue(value);
        KeyboardHandler.sendMessage(4);
    }

    /**
     * Shows key in every control, or the placeholder when key is null; ignored while not ready.
     * The key is stored first because buildSummary, refreshPickers and refreshFromPending read
     * selectedKey. For a key, the summary, sizes, each slot's text and list, rotation, colours and
     * sub-rows are filled in turn. Then, for both cases, the visibility of every slot, the
     * pickers, the enabled states and the clipboard expansion are refreshed.
     */
    public void bindKey(PageLayout key) {
        if (!ready) {
            return;
        }
        selectedKey = key;
        if (key != null) {
            // Setting 44 counts binds, and the hint shows on the bind that reads 30. Example: the
            // bind that reads 29 stores 30, and the next one shows the hint and stores 31. Once
            // the value reaches 40 it no longer changes, and no bind here lowers it.
            int cnt = KeyboardDatabase.getSettingInt(44);
            if (cnt == 30 && !AssistantPopup.isShowing() && DesignerApp.getDesignerOrNull() != null) {
                // Skipped while an assistant popup is showing or no designer exists; the counter
                // still advances.
                DesignerApp.getDesignerOrNull().showInfoResId(ResourceIds2.keyEditorHint);
            }
            if (cnt < 40) {
                // Stored as a string built from cnt + 1.
                KeyboardDatabase.setSetting(44, "" + (cnt + 1));
            }

            // Headline (includes size as well)
            statusBar.setTitleText(buildSummary());

            // Size
            widthSlider.setValueQuiet(key.getWidthValue());
            heightSlider.setValueQuiet(key.getHeightValue());

            // Slot 0
            FunctionList fl = key.getPrimaryLinks(DesignerApp.getCurrentLayout());
            // The same language-matched index picks both the text shown on the slot row and the
            // entry bound to it.
            int idx = findMatchIndex(fl);
            slot0.setPrimaryText(key.getSlot0Text(DesignerApp.getCurrentLayout(), idx));
            slot0.bindList(key, fl, idx, 0);
            // The icon and option values are set only when purchase is allowed. In that case
            // findMatchIndex has also returned 0, so the first entry is shown.
            if (Entitlements.isPurchaseAllowed()) {
                slot0.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot0.setOptionValues(2, 1);
            }

            // Slot 1
            fl = key.getHorizontalLinks(DesignerApp.getCurrentLayout());
            // Slots 1 to 15 repeat slot 0's steps, each with its own link list from key and its
            // own slot index passed to bindList.
            idx = findMatchIndex(fl);
            slot1.setPrimaryText(key.getSlot1Text(DesignerApp.getCurrentLayout(), idx));
            slot1.bindList(key, fl, idx, 1);
            if (Entitlements.isPurchaseAllowed()) {
                slot1.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot1.setOptionValues(2, 1);
            }

            // Slot 2
            fl = key.getUpLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot2.setPrimaryText(key.getSlot2Text(DesignerApp.getCurrentLayout(), idx));
            slot2.bindList(key, fl, idx, 2);
            if (Entitlements.isPurchaseAllowed()) {
                slot2.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot2.setOptionValues(2, 1);
            }

            // Slot 3
            fl = key.getRightLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot3.setPrimaryText(key.getSlot3Text(DesignerApp.getCurrentLayout(), idx));
            slot3.bindList(key, fl, idx, 3);
            if (Entitlements.isPurchaseAllowed()) {
                slot3.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot3.setOptionValues(2, 1);
            }

            // Slot 4
            fl = key.getDownLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot4.setPrimaryText(key.getSlot4Text(DesignerApp.getCurrentLayout(), idx));
            slot4.bindList(key, fl, idx, 4);
            if (Entitlements.isPurchaseAllowed()) {
                slot4.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot4.setOptionValues(2, 1);
            }

            // Slot 5
            fl = key.getLeftLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot5.setPrimaryText(key.getSlot5Text(DesignerApp.getCurrentLayout(), idx));
            slot5.bindList(key, fl, idx, 5);
            if (Entitlements.isPurchaseAllowed()) {
                slot5.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot5.setOptionValues(2, 1);
            }

            // Slot 6
            fl = key.getUpRightLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot6.setPrimaryText(key.getSlot6Text(DesignerApp.getCurrentLayout(), idx));
            slot6.bindList(key, fl, idx, 6);
            if (Entitlements.isPurchaseAllowed()) {
                slot6.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot6.setOptionValues(2, 1);
            }

            // Slot 7
            fl = key.getDownRightLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot7.setPrimaryText(key.getSlot7Text(DesignerApp.getCurrentLayout(), idx));
            slot7.bindList(key, fl, idx, 7);
            if (Entitlements.isPurchaseAllowed()) {
                slot7.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot7.setOptionValues(2, 1);
            }

            // Slot 8
            fl = key.getDownLeftLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot8.setPrimaryText(key.getSlot8Text(DesignerApp.getCurrentLayout(), idx));
            slot8.bindList(key, fl, idx, 8);
            if (Entitlements.isPurchaseAllowed()) {
                slot8.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot8.setOptionValues(2, 1);
            }

            // Slot 9
            fl = key.getUpLeftLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot9.setPrimaryText(key.getSlot9Text(DesignerApp.getCurrentLayout(), idx));
            slot9.bindList(key, fl, idx, 9);
            if (Entitlements.isPurchaseAllowed()) {
                slot9.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot9.setOptionValues(2, 1);
            }

            // Slot 10
            fl = key.getToLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot10.setPrimaryText(key.getSlot10Text(DesignerApp.getCurrentLayout(), idx));
            slot10.bindList(key, fl, idx, 10);
            if (Entitlements.isPurchaseAllowed()) {
                slot10.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot10.setOptionValues(2, 1);
            }

            // Slot 11
            fl = key.getTouchLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot11.setPrimaryText(key.getSlot11Text(DesignerApp.getCurrentLayout(), idx));
            slot11.bindList(key, fl, idx, 11);
            if (Entitlements.isPurchaseAllowed()) {
                slot11.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot11.setOptionValues(2, 1);
            }

            // Slot 12
            fl = key.getCenterCenterLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot12.setPrimaryText(key.getSlot12Text(DesignerApp.getCurrentLayout(), idx));
            slot12.bindList(key, fl, idx, 12);
            if (Entitlements.isPurchaseAllowed()) {
                slot12.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot12.setOptionValues(2, 1);
            }

            // Slot 13
            fl = key.getCenterWidthLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot13.setPrimaryText(key.getSlot13Text(DesignerApp.getCurrentLayout(), idx));
            slot13.bindList(key, fl, idx, 13);
            if (Entitlements.isPurchaseAllowed()) {
                slot13.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot13.setOptionValues(2, 1);
            }

            // Slot 14
            fl = key.getLockLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot14.setPrimaryText(key.getSlot14Text(DesignerApp.getCurrentLayout(), idx));
            slot14.bindList(key, fl, idx, 14);
            if (Entitlements.isPurchaseAllowed()) {
                slot14.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot14.setOptionValues(2, 1);
            }

            // Slot 15
            fl = key.getLockOpenLinks(DesignerApp.getCurrentLayout());
            idx = findMatchIndex(fl);
            slot15.setPrimaryText(key.getSlot15Text(DesignerApp.getCurrentLayout(), idx));
            slot15.bindList(key, fl, idx, 15);
            if (Entitlements.isPurchaseAllowed()) {
                slot15.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.slotIcon), 194);
                slot15.setOptionValues(2, 1);
            }

            // Rotation
            rotationSlider.setValueQuiet((int) key.getSubTypeRatio());
            // Example: a key storing -1 shows -1 with the box checked; a key storing 12.7 shows
            // 12, unchecked.
            rotationSlider.setCheckedSilently(key.getSubTypeRatio() == -1);
            // Gets the design's rotation value, the same one applyRotationSetting copies into a
            // key left at -1 when the box is unchecked.
            rotationSlider.setPendingValue(DesignerApp.getCurrentDesign().getSureTypeZonePercent());

            // Fill/stroke color schemes
            fillPicker.setColorSet(key.getFillStyle());
            fillPicker.setKeySettings(key);
            // Clipboard colours come from the key's board: the marked colour set for fill and the
            // key colour set for stroke. They are null when the key has no column or no board.
            fillPicker.setClipboardColors(key.getColumn() == null || key.getColumn().getBoard() == null ? null : key.getColumn().getBoard().getMarkedColorSet());
            // Called only after the colour set, key and clipboard colours are in place; the stroke
            // picker follows the same order.
            fillPicker.resetSuppressCheck();
            strokePicker.setColorSet(key.getStrokeStyle());
            strokePicker.setKeySettings(key);
            strokePicker.setClipboardColors(key.getColumn() == null || key.getColumn().getBoard() == null ? null : key.getColumn().getBoard().getKeyColorSet());
            strokePicker.resetSuppressCheck();

            // Slot 0 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                // Each sub-type block resets the parent to placement (2, 0) and hides all old
                // sub-rows. bindSubRow then shows one row for each entry whose action position is
                // above 0. A list holding only position 0 leaves the slot at (2, 0) with no
                // sub-rows. The whole block is skipped when purchase is not allowed.
                slot0.setPlacement(2, 0);
                deselectAll(slot0Items);
                fl = key.getPrimaryLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            // Last is decided by size2() - 1; with size2() of 3, position 2 is
                            // last.
                            bindSubRow(slot0Items, slot0Container, slot0, 0, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getPrimaryLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 1 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                // Slots 1 to 15 repeat the slot 0 block, each with its own list, container, row
                // list and index.
                slot1.setPlacement(2, 0);
                deselectAll(slot1Items);
                fl = key.getHorizontalLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot1Items, slot1Container, slot1, 1, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getHorizontalLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 2 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot2.setPlacement(2, 0);
                deselectAll(slot2Items);
                fl = key.getUpLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot2Items, slot2Container, slot2, 2, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getUpLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 3 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot3.setPlacement(2, 0);
                deselectAll(slot3Items);
                fl = key.getRightLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot3Items, slot3Container, slot3, 3, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getRightLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 4 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot4.setPlacement(2, 0);
                deselectAll(slot4Items);
                fl = key.getDownLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot4Items, slot4Container, slot4, 4, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getDownLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 5 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot5.setPlacement(2, 0);
                deselectAll(slot5Items);
                fl = key.getLeftLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot5Items, slot5Container, slot5, 5, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getLeftLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 6 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot6.setPlacement(2, 0);
                deselectAll(slot6Items);
                fl = key.getUpRightLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot6Items, slot6Container, slot6, 6, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getUpRightLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 7 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot7.setPlacement(2, 0);
                deselectAll(slot7Items);
                fl = key.getDownRightLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot7Items, slot7Container, slot7, 7, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getDownRightLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 8 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot8.setPlacement(2, 0);
                deselectAll(slot8Items);
                fl = key.getDownLeftLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot8Items, slot8Container, slot8, 8, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getDownLeftLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 9 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot9.setPlacement(2, 0);
                deselectAll(slot9Items);
                fl = key.getUpLeftLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot9Items, slot9Container, slot9, 9, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getUpLeftLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 10 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot10.setPlacement(2, 0);
                deselectAll(slot10Items);
                fl = key.getToLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot10Items, slot10Container, slot10, 10, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getToLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 11 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                // Slot 11's sub-rows are bound like the others, but they sit in the container that
                // bindViews set to GONE.
                slot11.setPlacement(2, 0);
                deselectAll(slot11Items);
                fl = key.getTouchLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot11Items, slot11Container, slot11, 11, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getTouchLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 12 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot12.setPlacement(2, 0);
                deselectAll(slot12Items);
                fl = key.getCenterCenterLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot12Items, slot12Container, slot12, 12, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getCenterCenterLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 13 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot13.setPlacement(2, 0);
                deselectAll(slot13Items);
                fl = key.getCenterWidthLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot13Items, slot13Container, slot13, 13, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getCenterWidthLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 14 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot14.setPlacement(2, 0);
                deselectAll(slot14Items);
                fl = key.getLockLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot14Items, slot14Container, slot14, 14, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getLockLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // Slot 15 sub-types
            if (Entitlements.isPurchaseAllowed()) {
                slot15.setPlacement(2, 0);
                deselectAll(slot15Items);
                fl = key.getLockOpenLinks(DesignerApp.getCurrentLayout());
                if (fl != null) {
                    for (KeyboardKey sub : (List<KeyboardKey>) fl.getItems()) {
                        if (sub.getActionPosition() > 0) {
                            bindSubRow(slot15Items, slot15Container, slot15, 15, (fl.size2() - 1) == sub.getActionPosition(), sub, key.getLockOpenLinks(DesignerApp.getCurrentLayout()), key);
                        }
                    }
                }
            }

            // The sliders were filled with setValueQuiet above, which lifts its own silence; it is
            // lifted again here once every control holds the new key's values.
            widthSlider.clearSilence();
            heightSlider.clearSilence();
            // Lets the designer refresh its menu for the newly bound key; skipped when there is no
            // designer.
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().updateMenuItems();
            }
        }

        // Show/hide for null key
        statusBar.setVisible(key != null);
        slot0.setVisible(key != null);
        slot1.setVisible(key != null);
        slot2.setVisible(key != null);
        slot3.setVisible(key != null);
        slot4.setVisible(key != null);
        slot5.setVisible(key != null);
        slot6.setVisible(key != null);
        slot7.setVisible(key != null);
        slot8.setVisible(key != null);
        slot9.setVisible(key != null);
        slot10.setVisible(key != null);
        // Slot 11 stays hidden for every key, matching its GONE container.
        slot11.setVisible(false);
        slot12.setVisible(key != null);
        slot13.setVisible(key != null);
        slot14.setVisible(key != null);
        slot15.setVisible(key != null);
        placeholderText.setVisibility(key == null ? View.VISIBLE : View.GONE);
        // The no-keys text is chosen only when a current design exists and has no keys; with no
        // design, or with one that has keys, the select-key text is used.
        placeholderText.setText(StringResources.getString2((DesignerApp.getCurrentDesign() == null || DesignerApp.getCurrentDesign().getKeyCount() > 0) ? ResourceIds2.selectKeyPlaceholder : ResourceIds2.noKeysPlaceholder));
        // With no key bound, the sub-rows of every slot are hidden here. For a bound key,
        // visibility was already set by the sub-type blocks.
        if (key == null) {
            Iterator it = slot0Items.iterator();
            while (it.hasNext()) {
                ((ControlRowView) it.next()).setVisible(false);
            }
            Iterator it2 = slot1Items.iterator();
            while (it2.hasNext()) {
                ((ControlRowView) it2.next()).setVisible(false);
            }
            Iterator it3 = slot2Items.iterator();
            while (it3.hasNext()) {
                ((ControlRowView) it3.next()).setVisible(false);
            }
            Iterator it4 = slot3Items.iterator();
            while (it4.hasNext()) {
                ((ControlRowView) it4.next()).setVisible(false);
            }
            Iterator it5 = slot4Items.iterator();
            while (it5.hasNext()) {
                ((ControlRowView) it5.next()).setVisible(false);
            }
            Iterator it6 = slot5Items.iterator();
            while (it6.hasNext()) {
                ((ControlRowView) it6.next()).setVisible(false);
            }
            deselectAll(slot6Items);
            deselectAll(slot7Items);
            deselectAll(slot8Items);
            deselectAll(slot9Items);
            deselectAll(slot10Items);
            deselectAll(slot11Items);
            deselectAll(slot12Items);
            deselectAll(slot13Items);
            deselectAll(slot14Items);
            deselectAll(slot15Items);
        }

        // Runs for null and non-null keys alike. refreshFromPending comes last, so a clipboard
        // expansion acts on the rows just bound.
        refreshPickers();
        updateSlotEnabled();
        refreshFromPending();
    }

    /**
     * Sends KeyboardHandler the code that slot i's row was constructed with, with the row itself
     * as the object; any i outside 0 to 15 sends nothing.
     */
    public void saveSlotSetting(int i) {
        switch (i) {
            case 0:
                KeyboardHandler.sendMessageWithObject(9, slot0);
                return;
            case 1:
                KeyboardHandler.sendMessageWithObject(10, slot1);
                return;
            case 2:
                KeyboardHandler.sendMessageWithObject(52, slot2);
                return;
            case 3:
                KeyboardHandler.sendMessageWithObject(53, slot3);
                return;
            case 4:
                KeyboardHandler.sendMessageWithObject(54, slot4);
                return;
            case 5:
                KeyboardHandler.sendMessageWithObject(55, slot5);
                return;
            case 6:
                KeyboardHandler.sendMessageWithObject(265, slot6);
                return;
            case 7:
                KeyboardHandler.sendMessageWithObject(266, slot7);
                return;
            case 8:
                KeyboardHandler.sendMessageWithObject(267, slot8);
                return;
            case 9:
                KeyboardHandler.sendMessageWithObject(268, slot9);
                return;
            case 10:
                KeyboardHandler.sendMessageWithObject(269, slot10);
                return;
            case 11:
                KeyboardHandler.sendMessageWithObject(270, slot11);
                return;
            case 12:
                KeyboardHandler.sendMessageWithObject(271, slot12);
                return;
            case 13:
                KeyboardHandler.sendMessageWithObject(272, slot13);
                return;
            case 14:
                KeyboardHandler.sendMessageWithObject(273, slot14);
                return;
            case 15:
                KeyboardHandler.sendMessageWithObject(274, slot15);
                return;
            default:
                return;
        }
    }

    /**
     * Forwards to the key picker's clickLeft; ignored before bindViews has made the picker.
     */
    public void reloadKeyList() {
        if (keyPicker != null) {
            keyPicker.clickLeft();
        }
    }

    /**
     * Restyles every control for DesignerApp.isDarkMode(), including every sub-row made so far;
     * ignored while not ready.
     */
    public void applyTheme() {
        if (!ready) return;
        layoutSelector.applyStyle(DesignerApp.isDarkMode());
        keyPicker.applyStyle(DesignerApp.isDarkMode());
        statusBar.setEnabledState(DesignerApp.isDarkMode());
        widthSlider.applyTheme(DesignerApp.isDarkMode());
        heightSlider.applyTheme(DesignerApp.isDarkMode());
        rotationSlider.applyTheme(DesignerApp.isDarkMode());
        fillPicker.setLabelVisible(DesignerApp.isDarkMode());
        strokePicker.setLabelVisible(DesignerApp.isDarkMode());
        slot0.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot0Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot1.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot1Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot2.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot2Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot3.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot3Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot4.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot4Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot5.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot5Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot6.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot6Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot7.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot7Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot8.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot8Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot9.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot9Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot10.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot10Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot11.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot11Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot12.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot12Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot13.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot13Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot14.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot14Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        slot15.applyTheme(DesignerApp.isDarkMode());
        for (Object obj : slot15Items) {
            ControlRowView control = (ControlRowView) obj;
            control.applyTheme(DesignerApp.isDarkMode());
        }

        StyleHelper.styleTextDefault(placeholderText);
        placeholderText.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.placeholderBackgroundDark : DrawableResIds.placeholderBackground);
        // The bottom bar takes colour index 73 from StyleHelper.getColor in dark mode and index 1
        // otherwise.
        rootView.findViewById(R.id.bottomBar).setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 73 : 1));
        ready = true;
    }

    /**
     * In selection mode the detail controls of every slot row and every sub-row are disabled;
     * outside it they are enabled. bindKey calls this at the end of each bind.
     */
    public void updateSlotEnabled() {
        slot0.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot1.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot2.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot3.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot4.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot5.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot6.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot7.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot8.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot9.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot10.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot11.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot12.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot13.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot14.setDetailsEnabled(!DesignerApp.isSelectionMode());
        slot15.setDetailsEnabled(!DesignerApp.isSelectionMode());
        Iterator it = slot0Items.iterator();
        while (it.hasNext()) {
            ((ControlRowView) it.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it2 = slot1Items.iterator();
        while (it2.hasNext()) {
            ((ControlRowView) it2.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it3 = slot2Items.iterator();
        while (it3.hasNext()) {
            ((ControlRowView) it3.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it4 = slot3Items.iterator();
        while (it4.hasNext()) {
            ((ControlRowView) it4.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it5 = slot4Items.iterator();
        while (it5.hasNext()) {
            ((ControlRowView) it5.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it6 = slot5Items.iterator();
        while (it6.hasNext()) {
            ((ControlRowView) it6.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it7 = slot6Items.iterator();
        while (it7.hasNext()) {
            ((ControlRowView) it7.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it8 = slot7Items.iterator();
        while (it8.hasNext()) {
            ((ControlRowView) it8.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it9 = slot8Items.iterator();
        while (it9.hasNext()) {
            ((ControlRowView) it9.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it10 = slot9Items.iterator();
        while (it10.hasNext()) {
            ((ControlRowView) it10.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it11 = slot10Items.iterator();
        while (it11.hasNext()) {
            ((ControlRowView) it11.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it12 = slot11Items.iterator();
        while (it12.hasNext()) {
            ((ControlRowView) it12.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it13 = slot12Items.iterator();
        while (it13.hasNext()) {
            ((ControlRowView) it13.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it14 = slot13Items.iterator();
        while (it14.hasNext()) {
            ((ControlRowView) it14.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it15 = slot14Items.iterator();
        while (it15.hasNext()) {
            ((ControlRowView) it15.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
        Iterator it16 = slot15Items.iterator();
        while (it16.hasNext()) {
            ((ControlRowView) it16.next()).setDetailsEnabled(!DesignerApp.isSelectionMode());
        }
    }

    /**
     * Shows or hides the apply controls of both pickers, the size and rotation sliders, the fill
     * picker and all sixteen slots. Does nothing before bindViews has built layoutSelector.
     */
    public void setSwitchState(boolean visible) {
        if (layoutSelector == null) {
            return;
        }
        layoutSelector.setApplyVisible(visible);
        keyPicker.setApplyVisible(visible);
        widthSlider.setApplyVisible(visible);
        heightSlider.setApplyVisible(visible);
        slot0.setActionVisible(visible);
        slot1.setActionVisible(visible);
        slot2.setActionVisible(visible);
        slot3.setActionVisible(visible);
        slot4.setActionVisible(visible);
        slot5.setActionVisible(visible);
        slot6.setActionVisible(visible);
        slot7.setActionVisible(visible);
        slot8.setActionVisible(visible);
        slot9.setActionVisible(visible);
        slot10.setActionVisible(visible);
        slot11.setActionVisible(visible);
        slot12.setActionVisible(visible);
        slot13.setActionVisible(visible);
        slot14.setActionVisible(visible);
        slot15.setActionVisible(visible);
        rotationSlider.setApplyVisible(visible);
        fillPicker.setApplyVisible(visible);
    }

    /**
     * Ignored before bindViews. Otherwise it only moves the selector and does not rebind a key.
     */
    public void setSelectedLayout(KeyboardDesign kb) {
        if (layoutSelector != null) {
            layoutSelector.selectByValue(kb);
        }
    }

    /**
     * Acts only once bindViews has made slot0. Every slot shows the same value text from
     * getPackageResource(1, 2), and both pickers and the status bar take getPackageResource(1).
     */
    public void applyTextStyle() {
        if (slot0 != null) {
            slot0.setValueText(Entitlements.getPackageResource(1, 2));
            slot1.setValueText(Entitlements.getPackageResource(1, 2));
            slot2.setValueText(Entitlements.getPackageResource(1, 2));
            slot3.setValueText(Entitlements.getPackageResource(1, 2));
            slot4.setValueText(Entitlements.getPackageResource(1, 2));
            slot5.setValueText(Entitlements.getPackageResource(1, 2));
            slot6.setValueText(Entitlements.getPackageResource(1, 2));
            slot7.setValueText(Entitlements.getPackageResource(1, 2));
            slot8.setValueText(Entitlements.getPackageResource(1, 2));
            slot9.setValueText(Entitlements.getPackageResource(1, 2));
            slot10.setValueText(Entitlements.getPackageResource(1, 2));
            slot11.setValueText(Entitlements.getPackageResource(1, 2));
            slot12.setValueText(Entitlements.getPackageResource(1, 2));
            slot13.setValueText(Entitlements.getPackageResource(1, 2));
            slot14.setValueText(Entitlements.getPackageResource(1, 2));
            slot15.setValueText(Entitlements.getPackageResource(1, 2));
            fillPicker.setTitle(Entitlements.getPackageResource(1));
            strokePicker.setTitle(Entitlements.getPackageResource(1));
            statusBar.setStateText(Entitlements.getPackageResource(1));
            fillPicker.setAlwaysShowKeys(Entitlements.isPurchaseAllowed());
            strokePicker.setAlwaysShowKeys(Entitlements.isPurchaseAllowed());
        }
    }

    /**
     * The status bar shows, and the key picker can be edited, only while a key is bound. With a
     * designer present, both pickers get fresh items, and suppressNextSelect is called on the
     * layout selector before its later selection of the current design. The key picker gets null
     * items when there is no current design.
     */
    public void refreshPickers() {
        if (layoutSelector == null) return;
        layoutSelector.setVisible(true);
        statusBar.setVisible(selectedKey != null);
        keyPicker.setVisible(true);
        keyPicker.setEditable(selectedKey != null);
        if (DesignerApp.getDesignerOrNull() != null) {
            layoutSelector.setItems(KeyboardDatabase.getDesignItems());
            layoutSelector.suppressNextSelect();
            layoutSelector.selectValueLater(DesignerApp.getCurrentDesign());
            keyPicker.setItems(DesignerApp.getCurrentDesign() != null ? DesignerApp.getCurrentDesign().buildModeLabels(true) : null);
            keyPicker.selectValueLater(DesignerApp.getCurrentLayout());
        }
    }

    /**
     * Maps the clicked slot's options view id to its slot index, adds a function there for the
     * current layout, then rebinds so the new entry gets its sub-row. selectedKey must be non-null
     * for a matching id; an id that matches no slot only rebinds.
     */
    public void onSlotClicked(int resId) {
        if (resId == R.id.llSlotOptions0) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 0);
        }
        if (resId == R.id.llSlotOptions1) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 1);
        }
        if (resId == R.id.llSlotOptions2) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 2);
        }
        if (resId == R.id.llSlotOptions3) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 3);
        }
        if (resId == R.id.llSlotOptions4) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 4);
        }
        if (resId == R.id.llSlotOptions5) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 5);
        }
        if (resId == R.id.llSlotOptions6) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 6);
        }
        if (resId == R.id.llSlotOptions7) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 7);
        }
        if (resId == R.id.llSlotOptions8) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 8);
        }
        if (resId == R.id.llSlotOptions9) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 9);
        }
        if (resId == R.id.llSlotOptions10) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 10);
        }
        if (resId == R.id.llSlotOptions11) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 11);
        }
        if (resId == R.id.llSlotOptions12) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 12);
        }
        if (resId == R.id.llSlotOptions13) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 13);
        }
        if (resId == R.id.llSlotOptions14) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 14);
        }
        if (resId == R.id.llSlotOptions15) {
            selectedKey.addFunction(DesignerApp.getCurrentLayout(), 15);
        }
        bindKey(selectedKey);
    }

    /**
     * Inflates fragment_keyedit only when no root view is kept, so later calls return the same
     * view until onDestroyView clears it. The controls are not built here; bindViews relies on the
     * rootView and loadingBar set here. When KDHolder is initialized, the fragment also registers
     * with the main activity's controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_keyedit, container, false);
            loadingBar = StyleHelper.asProgressBar(rootView.findViewById(R.id.keyEditorProgress));
            if (KDHolder.isInitialized() && KDHolder.getMainActivity().getControls() != null) {
                KDHolder.getMainActivity().getControls().setListenerKeyEditor(this);
            }
        }
        return rootView;
    }

    /**
     * Drops the view and clears ready, so calls arriving before the next bindViews are ignored.
     * The sub-row lists are emptied because their rows belong to the destroyed view's containers;
     * the next bind inflates new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        markNotReady();
        slot0Items.clear();
        slot1Items.clear();
        slot2Items.clear();
        slot3Items.clear();
        slot4Items.clear();
        slot5Items.clear();
        slot6Items.clear();
        slot7Items.clear();
        slot8Items.clear();
        slot9Items.clear();
        slot10Items.clear();
        slot11Items.clear();
        slot12Items.clear();
        slot13Items.clear();
        slot14Items.clear();
        slot15Items.clear();
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Null before bindViews has made the selector.
     */
    public KeyboardDesign getSelectedLayout() {
        return layoutSelector == null ? null : (KeyboardDesign) layoutSelector.getSelectedValue();
    }

    public PageLayout getSelectedKey() {
        return selectedKey;
    }

    /**
     * Null before bindViews; the selected value is cast to Member.
     */
    public Member getSelectedKeyboard() {
        return keyPicker == null ? null : (Member) keyPicker.getSelectedValue();
    }

    public ExpandableKeySetControl getRowHint() {
        return statusBar;
    }

    public KeyViewStyler getPage301Control() {
        return widthSlider;
    }

    public KeyViewStyler getPage301ExtraControl() {
        return heightSlider;
    }

    public KeyViewStyler getRowPreview() {
        return layoutSelector;
    }

    public KeyViewStyler getSecondRowPreview() {
        return keyPicker;
    }

    /**
     * Registered in bindViews; it does nothing with the new bounds.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Returning false leaves the event to the scroll view's own handling, so scrolling works as
     * usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return false;
    }

    /** The functions of a key changed elsewhere; the page shows them again when it is that key. */
    public void onLayoutChanged(PageLayout key) {
        // Compared by identity, not equals. refreshOnUiThread acts only while the page is not
        // ready, so this posts the bind task only in that state.
        if (key != null && key == getSelectedKey()) {
            refreshOnUiThread();
        }
    }

    /**
     * A paste changed the functions of key: it is shown again when it is the bound key, and its
     * design is laid out again.
     */
    public void refreshKeyboard(PageLayout key) {
        // Null is ignored. Unlike onLayoutChanged, this compares with equals and rebinds at once.
        // The board is invalidated whether or not key is the bound one.
        if (key == null) {
            return;
        }
        if (key.equals(selectedKey)) {
            bindKey(key);
        }
        if (key.getColumn() != null && key.getColumn().getBoard() != null) {
            key.getColumn().getBoard().invalidate();
        }
    }

    // ---- guided tour: the design page's rows
    //
    // The tour's design steps (pages 3, 101 to 107, 200 to 209 and 701 to 711) show tab 1 and
    // wait for codes that the design page's rows send: 0 when a group opens, 35 from the title
    // row, 43 from a colour scheme and 147 from the comment row. So the targets they ask the
    // editor for are that page's rows; each is null while the design page does not exist.

    private static KeyboardSettingsFragment designPage() {
        // Null when there is no designer; otherwise whatever getPageJson returns, and every caller
        // below checks that result for null.
        return DesignerApp.getDesignerOrNull() == null ? null : DesignerApp.getDesignerOrNull().getPageJson();
    }

    /**
     * The row beside the key view (the name) that the intro of each design step shows: the tag
     * row, below the name, apart from the intro's box (the design chooser above it lay under it).
     */
    public KeyViewStyler getKeyPreview() {
        return designPage() == null ? null : designPage().getTagField();
    }

    /**
     * The design page's name input view, or null without the page.
     */
    public View getKeyView() {
        return designPage() == null ? null : designPage().getNameInputView();
    }

    /** The layout group is open, so its rows can be pointed at. */
    public boolean hasSelection() {
        return designPage() != null && designPage().hasGroupA();
    }

    /** The label row is one of the layout group's rows. */
    public boolean hasLabel() {
        return designPage() != null && designPage().hasGroupA();
    }

    /** The colour group is open. */
    public boolean hasExport() {
        return designPage() != null && designPage().hasGroupC();
    }

    /**
     * Returns the same group as getLabelHint; hasSelection and hasLabel both check that group.
     */
    public KeyViewStyler getSelectionHint() {
        return designPage() == null ? null : designPage().getGroupA();
    }

    public KeyViewStyler getLabelHint() {
        return designPage() == null ? null : designPage().getGroupA();
    }

    /**
     * Group C, the one hasExport checks.
     */
    public KeyViewStyler getExportHint() {
        return designPage() == null ? null : designPage().getGroupC();
    }

    public KeyViewStyler getLabelControl() {
        return designPage() == null ? null : designPage().getLabelField();
    }

    /** The title row, which sends 35. */
    public KeyViewStyler getPage102Control() {
        return designPage() == null ? null : designPage().getTitleField();
    }

    /** The comment row, which sends 147 and opens the keyboard dialog. */
    public KeyViewStyler getProjectControl() {
        return designPage() == null ? null : designPage().getCommentField();
    }

    /** The key colour, whose picker offers the fill types the colour steps wait for. */
    public KeyViewStyler getOptionControl() {
        return designPage() == null ? null : designPage().getCheckB();
    }

    /** A colour scheme, which sends 43 when it opens. */
    public KeyViewStyler getSecondOptionControl() {
        return designPage() == null ? null : designPage().getSwitchC();
    }

    public KeyViewStyler getFirstButton() {
        return designPage() == null ? null : designPage().getSwitchA();
    }

    public KeyViewStyler getSecondButton() {
        return designPage() == null ? null : designPage().getSwitchB();
    }

    /**
     * This getter and those after it each return one slider of the design page, or null without
     * the page.
     */
    public KeyViewStyler getPage201Control() {
        return designPage() == null ? null : designPage().getHeightSlider();
    }

    public KeyViewStyler getPage201ExtraControl() {
        return designPage() == null ? null : designPage().getMarginSlider();
    }

    public KeyViewStyler getPage202Control() {
        return designPage() == null ? null : designPage().getRadiusSlider();
    }

    public KeyViewStyler getPage203Control() {
        return designPage() == null ? null : designPage().getStrokeSlider();
    }

    /** Step 204 needs Pro, and the angle row shows only with it. */
    public KeyViewStyler getPage204Control() {
        return designPage() == null ? null : designPage().getAngleSlider();
    }

    public KeyViewStyler getPage205Control() {
        return designPage() == null ? null : designPage().getDelaySlider();
    }

    public KeyViewStyler getPage207Control() {
        return designPage() == null ? null : designPage().getAlphaSlider();
    }

    /** Asked for only with Pro; the shadow row shows only with it. */
    public KeyViewStyler getPage207ExtraControl() {
        return designPage() == null ? null : designPage().getShadowSlider();
    }

    /** The design page shows the given design (tour step 705, a design without keys). */
    public void setProject(KeyboardDesign design) {
        if (designPage() != null) {
            designPage().showLayout(design);
        }
    }
}
