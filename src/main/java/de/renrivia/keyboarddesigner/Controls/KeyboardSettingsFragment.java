/*
 * Runs the settings page of a keyboard design editor: it builds rows of controls, fills them from
 * the current KeyboardDesign and writes their values back into that design. onCreateView inflates
 * the page and keeps it in rootView. buildControls then creates every row and groups them into
 * three expandable sections. It shows the current design, hides the progress bar and sets shown.
 * applyLayout copies design values into the controls, and commitChanges copies control values
 * back, saves the design and redraws the keyboard view. updateControls, updateSliderStates and
 * updateEnabledStates set visibility and lock hints from the design and Entitlements, and most
 * other calls need buildControls to have run first.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.renrivia.keyboarddesigner.KDHolder;

import java.util.Objects;

import app.res.DrawableResIds;
import app.res.KeyboardLoadTask;
import app.res.LayoutResIds;
import app.res.ResourceIds2;
import app.res.ResourceIds;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.HistoryManager;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;
import app.core.WearImportTask;

import app.keyboard.GridRow;
import app.keyboard.KeyboardDesign;

import app.ui.ControlRowView;
import app.ui.ControlUpdateTask;
import app.ui.KeyRepeatTask;
import app.ui.OptionRow;

public class KeyboardSettingsFragment extends Fragment {
    /**
     * Row shown in place of the size and text rows for designs whose isExternal() is true;
     * startFetch marks it busy and disablePicker clears that.
     */
    private ActionRowPanel pickerControl;
    /**
     * Edits the design name; commitChanges compares its text with the stored name to decide
     * whether the design lists are reloaded.
     */
    private TextInputControl nameInput;
    /**
     * Shows the word bar title of the design; refreshTitle can update it without a full
     * applyLayout.
     */
    private ControlRowView titleField;
    /**
     * Shows the magnifier title text of the design; updateEnabledStates gives it getLockHint(2)
     * while most rows get getLockHint(1).
     */
    private ControlRowView commentField;
    /**
     * Shows the emoji selection height label of the design.
     */
    private ControlRowView noteField;
    /**
     * Shows the key count text built by formatKeyCount; commitChanges writes nothing back from it.
     */
    private ControlRowView labelField;
    /**
     * Shows the design language.
     */
    private ControlRowView tagField;
    /**
     * Selects the design type; commitChanges casts its selected value to int for setType.
     */
    private SpinnerRow colorList;
    private ProgressBar progressBar;
    /**
     * Inflated in onCreateView and set to null in onDestroyView; buildControls, getScrollView and
     * applyTheme look views up through it.
     */
    private View rootView;
    /**
     * List of all stored designs; its selection is the design that getCurrentLayout and
     * saveCurrent act on.
     */
    private SpinnerRow layoutList;
    /**
     * groupA to groupC are expandable sections; whether groupA is expanded decides which size rows
     * updateSliderStates and updateEnabledStates show.
     */
    private ExpandableKeySetControl groupA;
    private ExpandableKeySetControl groupB;
    private ExpandableKeySetControl groupC;
    /**
     * Portrait keyboard height, shown as an absolute value; the sign of the stored height is kept
     * apart from the slider (see applyLayout and commitChanges).
     */
    private SeekBarRow heightSlider;
    /**
     * Portrait keyboard width; at exactly 100 the portrait width option row is hidden.
     */
    private SeekBarRow widthSlider;
    /**
     * Horizontal shift of the keyboard, written through setKeyboardShiftX.
     */
    private SeekBarRow spacingSlider;
    /**
     * Landscape keyboard height, with the same sign handling as heightSlider.
     */
    private SeekBarRow marginSlider;
    /**
     * Landscape keyboard width, paired with pressToggleB.
     */
    private SeekBarRow paddingSlider;
    /**
     * Number of rows in the design; its maximum comes from Entitlements.getMaxRowCount().
     */
    private SeekBarRow radiusSlider;
    /**
     * Font size of the design.
     */
    private SeekBarRow strokeSlider;
    /**
     * Sub font size; its checked state stands for the default value, stored in the design as -1.
     */
    private SeekBarRow angleSlider;
    /**
     * Button spacing of the design.
     */
    private SeekBarRow alphaSlider;
    /**
     * Key corner rounding, written through setKeyRoundCorners.
     */
    private SeekBarRow shadowSlider;
    /**
     * Portrait width flag; pressToggleB below holds the landscape one.
     */
    private OptionRow pressToggleA;
    private OptionRow pressToggleB;
    /**
     * durationSlider, delaySlider, repeatSlider and offsetSlider edit hold duration, zone percent,
     * zone duration and key border width, in that order.
     */
    private SeekBarRow durationSlider;
    private SeekBarRow delaySlider;
    private SeekBarRow repeatSlider;
    private SeekBarRow offsetSlider;
    /**
     * Colour set editors for the key, popup and marked colour sets, bound in applyLayout with the
     * indices 1, 2 and 3.
     */
    private ColorSchemeControl touchSwitchA;
    private ColorSchemeControl touchSwitchB;
    private ColorSchemeControl touchSwitchC;
    /**
     * Single colour pickers bound to the keyboard background, popup background and unsure-timer
     * colours.
     */
    private KeyColorPicker checkA;
    private KeyColorPicker checkB;
    private KeyColorPicker checkC;
    /**
     * True once the controls are built for the current view and false again after onDestroyView.
     * With it false, commitChanges writes nothing and disablePicker and applyTheme return early.
     * refreshCache schedules work only while it is false.
     */
    private boolean shown = false;

    /**
     * Lets outside code run the private buildControls on an instance; it needs rootView and
     * progressBar from onCreateView.
     */
    public static void buildControlsStatic(KeyboardSettingsFragment fragment) {
        fragment.buildControls();
    }

    /**
     * Lets outside code run the private applyLayout; nv is passed through unchanged.
     */
    public static void applyLayoutStatic(KeyboardSettingsFragment fragment, KeyboardDesign layout, boolean nv) {
        fragment.applyLayout(layout, nv);
    }

    /**
     * Upper bound for marginSlider when the stored landscape height is negative. Integer division
     * truncates: a limit of 150 over a reference of 100 gives 150*60/100 = 90, while a limit of
     * 200 gives 120, which is capped to 100.
     */
    public static int getKeyRepeatLimit() {
        return Math.min(100,StyleHelper.getMarginLimit()*60/ StyleHelper.getMarginReference());
    }

    /**
     * Same scaling for heightSlider when the stored portrait height is negative, from the height
     * limit and reference: 110*60/100 = 66 stays 66, and any result of 100 or more becomes 100.
     */
    public static int getPressDelayLimit() {
        return Math.min(100, StyleHelper.getHeightLimit()*60/StyleHelper.getHeightReference());
    }

    /**
     * Every row is created and placed before any grouping happens. Only then are the rows added to
     * the sections, the current design shown and shown set to true.
     */
    private void buildControls()
    {
        // The premium check that picks 130 or 8 here is read once; updateEnabledStates never
        // touches layoutList, so a later entitlement change does not alter this argument.
        layoutList = new SpinnerRow(ResourceIds2.layout_title, ResourceIds.layout_spinner, rootView,
                KeyboardDatabase.getDesignItems(), 7, Entitlements.isPremium() ? 130 : 8, StringResources.getSymbol(27));
        layoutList.setApply(ResourceIds2.layout_help, -1);
        layoutList.setLeftIcon(StyleHelper.getIconDrawable(DrawableResIds.action_primary), 182);
        layoutList.setRightIcon(StyleHelper.getIconDrawable(DrawableResIds.action_secondary), 183);

        // With no current design the list keeps its own default selection.
        if (DesignerApp.getCurrentDesign() != null) {
            layoutList.selectByValue(DesignerApp.getCurrentDesign());
        }
        layoutList.setStartPosition(0);

        layoutList.setAutoSelect(true);
        layoutList.build();
        nameInput = new TextInputControl(ResourceIds2.name_title, rootView.findViewById(ResourceIds.name_input), null, 2, 18);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setImeOptions(6);
        nameInput.setLines(2);
        nameInput.setRowColumn(ResourceIds2.name_help, -1);
        nameInput.setPlacement(1,0);
        tagField = new ControlRowView(ResourceIds2.tag_title, rootView.findViewById(ResourceIds.tag_row), "", 212);
        tagField.setPendingCode(ResourceIds2.tag_help, -1);
        tagField.setPlacement(1, 0);
        colorList = new SpinnerRow(ResourceIds2.color_title, ResourceIds.color_spinner, rootView, KeyboardDatabase.getTypeChoices(), 2);

        colorList.setApply(ResourceIds2.color_help, -1);
        colorList.setPlacement(1, 0);

        pickerControl = new ActionRowPanel(ResourceIds2.picker_title, ResourceIds2.picker_action,
                ResourceIds2.picker_description, rootView.findViewById(ResourceIds.picker_row), 78);
        pickerControl.setPendingAction(ResourceIds2.picker_help, -1);
        pickerControl.setPlacement(1, 0);

        groupA = new ExpandableKeySetControl(ResourceIds2.layout_group_title, rootView.findViewById(ResourceIds.layout_group));
        groupA.setSingleLineTitle();
        groupA.setPlacement(1, 0);

        // The 5 to 60 range is only a start for heightSlider and marginSlider; applyLayout resets
        // both ranges for each design from the sign of the stored height.
        heightSlider = new SeekBarRow(ResourceIds2.height_title, ResourceIds2.size_unit, ResourceIds.height_row, rootView, 5, 60, 2, 0);

        heightSlider.setClickAction(ResourceIds2.height_help, -1);
        heightSlider.setPlacement(1, 2);
        widthSlider = new SeekBarRow(ResourceIds2.width_title, ResourceIds2.size_unit, ResourceIds.width_row, rootView, 10, 100, 2, 0);
        widthSlider.setClickAction(ResourceIds2.size_percent_help, -1);
        widthSlider.setPlacement(1, 2);
        // widthSlider, spacingSlider and paddingSlider start with the premium hint as their hint;
        // pressToggleA and pressToggleB get it as a lock hint.
        widthSlider.setHint(ResourceIds2.premium_hint);

        pressToggleA = new OptionRow(ResourceIds2.width_option_title, rootView.findViewById(ResourceIds.width_option_row),
                ResourceIds2.option_label, 2);

        pressToggleA.setPlacement(1, 2);
        pressToggleA.setLockHint(ResourceIds2.premium_hint);

        spacingSlider = new SeekBarRow(ResourceIds2.spacing_title, ResourceIds2.size_unit, ResourceIds.spacing_row, rootView, 0, 100, 2, 0);

        spacingSlider.setClickAction(ResourceIds2.spacing_help, -1);
        spacingSlider.setPlacement(1, 2);
        spacingSlider.setHint(ResourceIds2.premium_hint);
        marginSlider = new SeekBarRow(ResourceIds2.margin_title, ResourceIds2.size_unit, ResourceIds.margin_row, rootView, 5, 60, 2, 0);

        marginSlider.setClickAction(ResourceIds2.margin_help, -1);
        marginSlider.setPlacement(1, 2);
        paddingSlider = new SeekBarRow(ResourceIds2.padding_title, ResourceIds2.size_unit, ResourceIds.padding_row, rootView, 10, 100, 2, 0);

        paddingSlider.setClickAction(ResourceIds2.size_percent_help, -1);
        paddingSlider.setPlacement(1, 2);
        paddingSlider.setHint(ResourceIds2.premium_hint);

        pressToggleB = new OptionRow(ResourceIds2.padding_option_title, rootView.findViewById(ResourceIds.padding_option_row),
                ResourceIds2.option_label, 2);

        pressToggleB.setPlacement(1, 2);
        pressToggleB.setLockHint(ResourceIds2.premium_hint);

        // A row count limit of -1 from Entitlements becomes a maximum of 20; updateEnabledStates
        // applies the same rule each time it runs, so the maximum follows the entitlement state.
        radiusSlider = new SeekBarRow(ResourceIds2.row_count_title, ResourceIds2.count_unit, ResourceIds.row_count_row, rootView, 1,
                Entitlements.getMaxRowCount() == -1 ? 20 : Entitlements.getMaxRowCount(), 2, 0);

        radiusSlider.setClickAction(ResourceIds2.row_count_help, -1);

        radiusSlider.setPlacement(1, 2);
        strokeSlider = new SeekBarRow(ResourceIds2.stroke_title, ResourceIds2.scale_unit, ResourceIds.stroke_row, rootView, 5, 200, 2, 0);

        strokeSlider.setClickAction(ResourceIds2.stroke_help, -1);
        strokeSlider.setPlacement(1, 2);
        // This slider alone takes the view itself plus a default label; commitChanges reads its
        // checked state to decide whether the sub font size is stored as -1.
        angleSlider = new SeekBarRow(ResourceIds2.angle_title, ResourceIds2.scale_unit, rootView.findViewById(ResourceIds.angle_row),
                1, 200, 50, 2, 0, 2, ResourceIds2.angle_default_label, false);

        angleSlider.setClickAction(ResourceIds2.angle_help, -1);
        angleSlider.setPlacement(1, 2);
        // The key count row starts locked with the premium hint; applyLayout fills its text from
        // formatKeyCount.
        labelField = new ControlRowView(ResourceIds2.label_title, rootView.findViewById(ResourceIds.label_row), "", 184);
        labelField.setLockHint(ResourceIds2.premium_hint);

        labelField.setPendingCode(ResourceIds2.label_help, -1);
        labelField.setPlacement(1, 3);
        // alphaSlider feeds setButtonSpacing in commitChanges with a range of 50 to 100;
        // shadowSlider feeds setKeyRoundCorners with 0 to 100.
        alphaSlider = new SeekBarRow(ResourceIds2.alpha_title, ResourceIds2.percent_unit, ResourceIds.alpha_row, rootView, 50, 100, 2, 0);

        alphaSlider.setClickAction(ResourceIds2.alpha_help, -1);
        alphaSlider.setPlacement(1, 2);
        shadowSlider = new SeekBarRow(ResourceIds2.shadow_title, ResourceIds2.percent_unit, ResourceIds.shadow_row, rootView, 0, 100, 2, 0);

        shadowSlider.setClickAction(ResourceIds2.shadow_help, -1);
        shadowSlider.setPlacement(1, 2);
        groupB = new ExpandableKeySetControl(ResourceIds2.timing_group_title, rootView.findViewById(ResourceIds.timing_group));

        groupB.setSingleLineTitle();
        groupB.setPlacement(1, 0);
        // As commitChanges shows, these ranges are 0 to 4000 for hold duration, 10 to 100 for zone
        // percent, 0 to 2000 for zone duration and 0 to 50 for border width.
        durationSlider = new SeekBarRow(ResourceIds2.duration_title, ResourceIds2.millis_unit, ResourceIds.duration_row, rootView, 0, 4000, 2, 0);

        durationSlider.setClickAction(ResourceIds2.duration_help, -1);
        durationSlider.setPlacement(1, 2);
        delaySlider = new SeekBarRow(ResourceIds2.delay_title, ResourceIds2.delay_unit, ResourceIds.delay_row, rootView, 10, 100, 2, 0);

        delaySlider.setClickAction(ResourceIds2.delay_help, -1);
        delaySlider.setPlacement(1, 2);
        repeatSlider = new SeekBarRow(ResourceIds2.repeat_title, ResourceIds2.repeat_unit, ResourceIds.repeat_row, rootView, 0, 2000, 2, 0);

        repeatSlider.setClickAction(ResourceIds2.repeat_help, -1);
        repeatSlider.setPlacement(1, 3);
        offsetSlider = new SeekBarRow(ResourceIds2.offset_title, ResourceIds2.offset_unit, ResourceIds.offset_row, rootView, 0, 50, 2, 0);

        offsetSlider.setClickAction(ResourceIds2.offset_help, -1);
        offsetSlider.setPlacement(1, 2);
        groupC = new ExpandableKeySetControl(ResourceIds2.colors_group_title, rootView.findViewById(ResourceIds.colors_group));

        groupC.setSingleLineTitle();
        groupC.setPlacement(1, 0);
        // The three colour pickers are only created here; applyLayout binds them to the design
        // colours.
        checkA = new KeyColorPicker(ResourceIds2.grid_color_title, ResourceIds.grid_color_row, rootView, 2, null, true);

        checkA.setSelection(ResourceIds2.grid_color_help, -1);
        checkA.setPlacement(1, 3);
        checkB = new KeyColorPicker(ResourceIds2.key_color_title, ResourceIds.key_color_row, rootView, 2, null, true);
        checkB.setExtrasEnabled(true);
        checkB.setSelection(ResourceIds2.key_color_help, -1);
        checkB.setPlacement(1, 2);
        checkC = new KeyColorPicker(ResourceIds2.label_color_title, ResourceIds.label_color_row, rootView, 2, null, true);

        checkC.setSelection(ResourceIds2.label_color_help, -1);
        checkC.setPlacement(1, 2);
        commentField = new ControlRowView(ResourceIds2.comment_title, rootView.findViewById(ResourceIds.comment_row), "", 147);

        commentField.setShowIndicator(false);
        commentField.setPendingCode(ResourceIds2.comment_help, -1);
        commentField.setPlacement(1, 0);
        titleField = new ControlRowView(ResourceIds2.title_setting_title, rootView.findViewById(ResourceIds.title_row), "", 35);

        titleField.setShowIndicator(false);
        titleField.setPendingCode(ResourceIds2.text_style_help, ResourceIds2.text_style_help_detail);
        titleField.setPlacement(1, 0);
        noteField = new ControlRowView(ResourceIds2.note_setting_title, rootView.findViewById(ResourceIds.note_row), "", 222);

        noteField.setShowIndicator(false);
        noteField.setPendingCode(ResourceIds2.text_style_help, ResourceIds2.text_style_help_detail);
        noteField.setPlacement(1, 0);
        touchSwitchA = new ColorSchemeControl(ResourceIds2.first_scheme_title, rootView.findViewById(ResourceIds.first_scheme_row), null, "",
                false, 2, true, 1);

        touchSwitchA.setSelection(ResourceIds2.first_scheme_help, -1);
        touchSwitchA.setPlacement(1, 2);
        touchSwitchB = new ColorSchemeControl(ResourceIds2.second_scheme_title, rootView.findViewById(ResourceIds.second_scheme_row), null, "",
                false, 2, false, 1);

        touchSwitchB.setSelection(ResourceIds2.second_scheme_help, -1);
        touchSwitchB.setPlacement(1, 2);
        touchSwitchC = new ColorSchemeControl(ResourceIds2.third_scheme_title, rootView.findViewById(ResourceIds.third_scheme_row), null, "",
                false, 2, true, 1);

        touchSwitchC.setSelection(ResourceIds2.third_scheme_help, -1);
        touchSwitchC.setPlacement(1, 2);
        // angleSlider and shadowSlider go into the always-children list, yet updateEnabledStates
        // still shows them only for premium users with groupA expanded.
        groupA.addNormalChildren(heightSlider, marginSlider, radiusSlider, strokeSlider,
                alphaSlider, offsetSlider);
        groupA.addAlwaysChildren(angleSlider, shadowSlider, labelField, widthSlider,
                pressToggleA, spacingSlider, paddingSlider, pressToggleB);
        groupA.setCollapsedAction(213);
        groupB.addNormalChildren(delaySlider, durationSlider, repeatSlider);
        groupC.addNormalChildren(checkB, checkA, checkC, touchSwitchA, touchSwitchB, touchSwitchC);
        // Header and footer colours follow dark mode; applyTheme sets the same two colours again.
        rootView.findViewById(ResourceIds.settings_header).setBackgroundColor(StyleHelper.getColor(
                DesignerApp.isDarkMode() ? 0x41 : 1));
        rootView.findViewById(ResourceIds.settings_footer).setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 0x41 : 1));
        if (DesignerApp.getDesignerUi() != null) {
            DesignerApp.getDesignerUi().refresh();
        }
        // showLayout hands a ControlUpdateTask to the main activity's runOnUiThread; the
        // Objects.requireNonNull there throws if DesignerApp has no main activity.
        if (DesignerApp.getCurrentDesign() != null) {
            showLayout(DesignerApp.getCurrentDesign());
        }
        if (DesignerApp.getDesignerUi() != null) {
            DesignerApp.getDesignerUi().setListenerKeyboardSettings(this);
        }
        // Edit mode is on unless the stored setting is exactly the text "0"; any other stored text
        // makes the rows editable.
        setSwitchState(!KeyboardDatabase.getSettingString(KeyboardDatabase.EDIT_MODE_KEY).equals("0"));
        refreshViews();
        progressBar.setVisibility(View.GONE);
        getScrollView().setVisibility(View.VISIBLE);
        // Set only after everything above, so applyTheme and commitChanges treat the page as not
        // ready while it is being built.
        shown = true;
        KDHolder.markInitialized();
    }

    /**
     * Does nothing until buildControls has run; shadowSlider serves as the marker for that. Each
     * lock hint and premium visibility is read again from Entitlements on every call, so a call
     * after the entitlement state changes updates the whole page.
     */
    public void updateEnabledStates() {
        if (shadowSlider != null) {
            // Shadow and angle rows are visible only for premium users while groupA is expanded.
            shadowSlider.setVisible(Entitlements.isPremium() && groupA.isExpanded());
            angleSlider.setVisible(Entitlements.isPremium() && groupA.isExpanded());
            strokeSlider.setPlacement(1, Entitlements.isPremium()?2:3);
            checkB.setLockHint(Entitlements.getLockHint(1));
            touchSwitchA.setLockHint(Entitlements.getLockHint(1));
            touchSwitchB.setLockHint(Entitlements.getLockHint(1));
            touchSwitchC.setLockHint(Entitlements.getLockHint(1));
            // Example: getMaxRowCount() returning 6 gives a maximum of 6; returning -1 gives 20.
            radiusSlider.setMaxValue(Entitlements.getMaxRowCount() == -1 ? 20 : Entitlements.getMaxRowCount());
            radiusSlider.setHint(Entitlements.getLockHint(1));
            checkC.setLockHint(Entitlements.getLockHint(1));
            groupA.setLockHint(Entitlements.getLockHint(1));
            groupC.setLockHint(Entitlements.getLockHint(1));
            angleSlider.setHint(Entitlements.getLockHint(1));
            shadowSlider.setHint(Entitlements.getLockHint(1));
            commentField.setLockHint(Entitlements.getLockHint(2));
            // Premium also decides whether the colour panels are visible and whether checkB and
            // checkC allow extras.
            checkA.setPanelVisible(Entitlements.isPremium());
            checkB.setPanelVisible(Entitlements.isPremium());
            checkB.setExtrasEnabled(Entitlements.isPremium());
            checkC.setPanelVisible(Entitlements.isPremium());
            checkC.setExtrasEnabled(Entitlements.isPremium());
            touchSwitchA.setPanelVisible(Entitlements.isPremium());
            touchSwitchB.setPanelVisible(Entitlements.isPremium());
            touchSwitchC.setPanelVisible(Entitlements.isPremium());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The superclass result is ignored; the page returns its own inflated layout.
        super.onCreateView(inflater, container, bundle);
        // While rootView is set, a second call reuses the same tree and does not register the
        // listener again.
        if (rootView == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            rootView = inflater.inflate(LayoutResIds.keyboard_settings, container, false);
            progressBar = StyleHelper.asProgressBar(rootView.findViewById(ResourceIds.progress));
            // When the main activity exposes its controls, this fragment is registered with them
            // as the settings listener.
            if (KDHolder.getMainActivity() != null && KDHolder.getMainActivity().getControls() != null) {
                KDHolder.getMainActivity().getControls().setListenerKeyboardSettings(this);
            }
        }
        return rootView;
    }

    public ExpandableKeySetControl getGroupB() {
        return groupB;
    }

    /**
     * titleField is used without a null check, so this needs buildControls first; with no current
     * design nothing changes.
     */
    public void refreshTitle() {
        if (DesignerApp.getCurrentDesign() != null) {
            titleField.setPrimaryText(DesignerApp.getCurrentDesign().getWordBar().getTitle());
        }
    }

    public ExpandableKeySetControl getGroupC() {
        return groupC;
    }

    public ExpandableKeySetControl getGroupA() {
        return groupA;
    }

    public ControlRowView getTitleField() {
        return titleField;
    }

    public ControlRowView getCommentField() {
        return commentField;
    }

    public KeyColorPicker getCheckB() {
        return checkB;
    }

    public View getNameInputView() {
        return nameInput.getView();
    }

    public ControlRowView getTagField() {
        return tagField;
    }

    public SeekBarRow getAlphaSlider() {
        return alphaSlider;
    }

    public SeekBarRow getStrokeSlider() {
        return strokeSlider;
    }

    public SeekBarRow getMarginSlider() {
        return marginSlider;
    }

    public SeekBarRow getRadiusSlider() {
        return radiusSlider;
    }

    public SeekBarRow getHeightSlider() {
        return heightSlider;
    }

    public SeekBarRow getShadowSlider() {
        return shadowSlider;
    }

    public SeekBarRow getAngleSlider() {
        return angleSlider;
    }

    public SeekBarRow getDelaySlider() {
        return delaySlider;
    }

    public SeekBarRow getRepeatSlider() {
        return repeatSlider;
    }

    public SpinnerRow getLayoutPicker() {
        return layoutList;
    }

    public void setAlphaProgress(int value) {
        alphaSlider.setValue(value);
    }

    /**
     * Schedules a KeyRepeatTask only when the view exists, the controls are not yet shown, and
     * both the database and the history are loaded; any other call does nothing. requireNonNull
     * throws if there is no main activity at that point.
     */
    public void refreshCache() {
        if (rootView != null && !shown)
            if (KeyboardDatabase.isInitialized() && HistoryManager.isLoaded()) {
                Activity activity = DesignerApp.getMainActivity();
                Objects.requireNonNull(activity);
                activity.runOnUiThread(new KeyRepeatTask(this));
            }
    }

    /**
     * False both before groupB is built and while it is collapsed; hasGroupC and hasGroupA follow
     * the same rule.
     */
    public boolean hasGroupB() {
        return groupB != null && groupB.isExpanded();
    }

    public boolean hasGroupC() {
        return groupC != null && groupC.isExpanded();
    }

    public boolean hasGroupA() {
        return groupA != null && groupA.isExpanded();
    }

    public void setDurationProgress(int value) {
        durationSlider.setValue(value);
    }

    public void setStrokeProgress(int value) {
        strokeSlider.setValue(value);
    }

    public void setOffsetProgress(int value) {
        offsetSlider.setValue(value);
    }

    public void setHeightProgress(int value) {
        heightSlider.setValue(value);
    }

    /**
     * A count of 0 gives the no_keys text; any other count, turned into a decimal string, fills
     * key_count_format, so 42 is passed as "42".
     */
    private String formatKeyCount(KeyboardDesign currentLayout) {
        return currentLayout.getKeyCount() == 0 ? StringResources.getString2(ResourceIds2.no_keys) : StringResources.formatResource(ResourceIds2.key_count_format,
                currentLayout.getKeyCount()+"");
    }

    /**
     * Fills duration_summary_format with the hold duration; the result is the title of groupB.
     */
    private String formatRepeatText(KeyboardDesign currentLayout) {
        return StringResources.formatResource(ResourceIds2.duration_summary_format, currentLayout.getDurationHold() + "");
    }

    /**
     * Joins three formatted parts with ", ": the keyboard height for the current orientation, the
     * button spacing cut to int, and the font size. Math.abs drops the sign of negative heights,
     * so a portrait height of -45 shows as 45, as the slider does.
     */
    private String formatSummary(KeyboardDesign currentLayout) {
        return StringResources.formatResource(ResourceIds2.height_summary_format,
                (int) Math.abs(DesignerApp.isPortrait() ? currentLayout.getKeyboardHeightPortrait() : currentLayout.getKeyboardHeightLandscape()) + "") + ", " +
                StringResources.formatResource(ResourceIds2.alpha_summary_format, (int) currentLayout.getButtonSpacing() + "") + ", " +
                StringResources.formatResource(ResourceIds2.stroke_summary_format, currentLayout.getFontSize() + "");
    }

    /**
     * Selects the design only if the list holds it; an unknown design leaves the selection as it
     * was, and before buildControls the call does nothing.
     */
    public void refreshLayoutIfCurrent(KeyboardDesign layout) {
        if (layoutList != null && layoutList.containsValue(layout)) {
            layoutList.selectByValue(layout);
        }
    }

    /**
     * Before buildControls nameInput is null and the call is ignored. Sliders, lists and pickers
     * become editable or not, the text rows only get their details enabled, and the colour set
     * controls show or hide their labels. pressToggleA, pressToggleB, pickerControl and noteField
     * are left as they are.
     */
    public void setSwitchState(boolean enabled) {
        if (nameInput == null) {
            return;
        }
        layoutList.setEditable(enabled);
        nameInput.setEditable(enabled);
        tagField.setDetailsEnabled(enabled);
        colorList.setEditable(enabled);
        heightSlider.setEditable(enabled);
        widthSlider.setEditable(enabled);
        marginSlider.setEditable(enabled);
        paddingSlider.setEditable(enabled);
        spacingSlider.setEditable(enabled);
        labelField.setDetailsEnabled(enabled);
        radiusSlider.setEditable(enabled);
        strokeSlider.setEditable(enabled);
        angleSlider.setEditable(enabled);
        alphaSlider.setEditable(enabled);
        shadowSlider.setEditable(enabled);
        durationSlider.setEditable(enabled);
        delaySlider.setEditable(enabled);
        repeatSlider.setEditable(enabled);
        offsetSlider.setEditable(enabled);
        checkA.setEnabledState(enabled);
        checkB.setEnabledState(enabled);
        checkC.setEnabledState(enabled);
        commentField.setDetailsEnabled(enabled);
        titleField.setDetailsEnabled(enabled);
        touchSwitchA.setLabelVisible(enabled);
        touchSwitchB.setLabelVisible(enabled);
        touchSwitchC.setLabelVisible(enabled);
    }

    /**
     * Null when the list is not built or has nothing selected; otherwise the selected value cast
     * to KeyboardDesign.
     */
    public KeyboardDesign getCurrentLayout() {
        return layoutList != null && layoutList.getSelectedItem() != null ? (KeyboardDesign) layoutList.getSelectedValue() : null;
    }

    /**
     * Adds the design to the database and reloads the list items. It then applies whatever the
     * list has selected without a rebuild, so the new design is not selected here.
     */
    public void saveLayout(KeyboardDesign design) {
        KeyboardDatabase.addDesign(design);
        layoutList.replaceItems(KeyboardDatabase.getDesignItems());
        saveCurrent(false);
    }

    public void commitChanges() {
        KeyboardDesign layout = DesignerApp.getCurrentDesign();
        // Nothing is written unless a current design exists and the controls are shown.
        // onDestroyView clears shown.
        if (layout != null && nameInput != null && shown) {
            // True when the name did not change; only a rename leads to the list reloads further
            // down.
            boolean oldname = nameInput.getText().equals(layout.getName());
            layout.setName(nameInput.getText());
            boolean layoutSizeChanged = false;
            // The non-short-circuit | makes every setter run even after one returns true; with ||
            // the values after the first change would not be stored. Each height keeps the sign of
            // its stored value: a stored -45 with the slider at 50 becomes -50, and a stored 45
            // becomes 50.
            if (layout.setType((int) colorList.getSelectedValue()) | layout.setKeyboardHeightPortrait(layout.getKeyboardHeightPortrait()>0?heightSlider.getCurrentValue():-heightSlider.getCurrentValue()) |
                    layout.setKeyboardWidthPortrait(widthSlider.getCurrentValue()) | layout.setWidthFlagPortrait(pressToggleA.isChecked()) |
                    layout.setKeyboardWidthLandscape(paddingSlider.getCurrentValue()) | layout.setWidthFlagLandscape(pressToggleB.isChecked()) |
                    layout.setKeyboardHeightLandscape(layout.getKeyboardHeightLandscape()>0?marginSlider.getCurrentValue():-marginSlider.getCurrentValue())) {
                layoutSizeChanged = true;
            }
            // The values from here on are not part of the size check above, so on their own they
            // lead only to a view invalidate, not layout.invalidate().
            layout.setKeyboardShiftX(spacingSlider.getCurrentValue());
            layout.setNumberOfRows(radiusSlider.getCurrentValue());
            layout.setButtonSpacing(alphaSlider.getCurrentValue());
            layout.setKeyRoundCorners(shadowSlider.getCurrentValue());
            layout.setDurationHold(durationSlider.getCurrentValue());
            layout.setSureTypeZonePercent(delaySlider.getCurrentValue());
            layout.setSureTypeZoneDuration(repeatSlider.getCurrentValue());
            layout.setKeyBorderWidth(offsetSlider.getCurrentValue());
            layout.setFontSize(strokeSlider.getCurrentValue());
            // -1 is stored when the user is not premium or the default box is checked; a premium
            // user with the box unchecked and the slider at 70 stores 70.
            layout.setFontSizeSub(Entitlements.isPremium() && !angleSlider.isChecked() ? angleSlider.getCurrentValue() : -1);
            // Size changes invalidate the design and refresh the keyboard view; all other edits
            // only invalidate the view.
            if (layoutSizeChanged) {
                layout.invalidate();
                KeyboardView.refresh(ResourceIds.keyboard_view);
            } else {
                KeyboardView.invalidateViewById(ResourceIds.keyboard_view);
            }
            // add rows until the design has as many as its row count
            for (int i = layout.getKeyRows().size(); i < layout.getNumberOfRows(); i++) {
                new GridRow(layout);
            }
            // Saved after the loop, so any rows added above are part of what is saved.
            KeyboardDatabase.saveDesign(layout, false, true);
            // Only a rename reloads the fragment's list and the designer UI's design list.
            if (!oldname)
                layoutList.replaceItems(KeyboardDatabase.getDesignItems());
            if (!oldname && DesignerApp.getDesignerUi() != null && DesignerApp.getDesignerUi().getDesignList() != null) {
                DesignerApp.getDesignerUi().getDesignList().refresh();
            }
        }

        // These steps run even when the guard above skipped the write: the view is redrawn, colour
        // selections cleared and row visibility recomputed.
        KeyboardView.invalidateViewById(ResourceIds.keyboard_view);
        if (DesignerApp.getDesignerUi() != null) {
            DesignerApp.getDesignerUi().refresh();
        }
        clearSelection();
        updateControls();
    }

    /**
     * Copies every value of design into the controls. With a null design or before buildControls
     * that part is skipped, but the keyboard is still reloaded, the view redrawn and focus
     * cleared. nv true reloads the list items before the design is selected.
     */
    private void applyLayout(KeyboardDesign design, boolean nv) {
        if (design != null && nameInput != null) {
            nameInput.setTextWithoutFlag(design.getName());
            tagField.setPrimaryText(design.getLanguage());
            colorList.selectByValue(design.getType());
            if (nv) {
                layoutList.setItems(KeyboardDatabase.getDesignItems());
            }
            layoutList.selectByValue(design);
            // A positive stored height gets a range of 5 to 60 and a negative one 5 to
            // getPressDelayLimit(); the slider shows the absolute value, so -45 shows as 45 within
            // 5 to that limit.
            heightSlider.setRange(5, design.getKeyboardHeightPortrait() > 0 ? 60 : getPressDelayLimit());
            heightSlider.setValue(design.getKeyboardHeightPortrait() > 0 ? design.getKeyboardHeightPortrait() : -design.getKeyboardHeightPortrait());
            widthSlider.setValue(design.getKeyboardWidthPortrait());
            paddingSlider.setValue(design.getKeyboardWidthLandscape());
            spacingSlider.setValue(design.getKeyboardShiftX());
            pressToggleA.setChecked(design.hasWidthFlagPortrait());
            pressToggleB.setChecked(design.hasWidthFlagLandscape());
            spacingSlider.setValue(design.getKeyboardShiftX());
            // Landscape height follows the same rule, with getKeyRepeatLimit() as the upper bound
            // for negative values.
            marginSlider.setRange(5, design.getKeyboardHeightLandscape() > 0 ? 60 : getKeyRepeatLimit());
            marginSlider.setValue(design.getKeyboardHeightLandscape() > 0 ? design.getKeyboardHeightLandscape() : -design.getKeyboardHeightLandscape());
            radiusSlider.setValue(design.getNumberOfRows());
            strokeSlider.setValue(design.getFontSize());
            // A stored -1 shows as 50 with the box checked. A stored 50 is also shown checked, so
            // a premium commit without edits then stores -1 instead of 50.
            angleSlider.setValue(design.getFontSizeSub() == -1 ? 50 : design.getFontSizeSub());
            angleSlider.setCheckedState(design.getFontSizeSub() == -1 || design.getFontSizeSub() == 50);
            alphaSlider.setValue(design.getButtonSpacing());
            shadowSlider.setValue(design.getKeyRoundCorners());
            labelField.setPrimaryText(formatKeyCount(design));
            durationSlider.setValue(design.getDurationHold());
            delaySlider.setValue(design.getSureTypeZonePercent());
            repeatSlider.setValue(design.getSureTypeZoneDuration());
            offsetSlider.setValue(design.getKeyBorderWidth());
            // The pickers are bound to the keyboard background, popup background and unsure-timer
            // colours of the design.
            checkA.bindKeyAndShow(design.getColorKeyboardBackground());
            checkB.bindKeyAndShow(design.getColorPopupBackground());
            checkC.bindKeyAndShow(design.getColorUnsureTimer());
            commentField.setPrimaryLabel(design.getMagnifier().buildTitleText());
            titleField.setPrimaryText(design.getWordBar().getTitle());
            noteField.setPrimaryText(design.getEmojiSelection().getSelectedHeightLabel());
            // Each colour set control gets its set and the design together with its index 1, 2 or
            // 3.
            touchSwitchA.setColorSet(design.getKeyColorSet());
            touchSwitchA.setPrimaryAction(design, 1);
            touchSwitchB.setColorSet(design.getPopupColorSet());
            touchSwitchB.setPrimaryAction(design, 2);
            touchSwitchC.setColorSet(design.getMarkedColorSet());
            touchSwitchC.setPrimaryAction(design, 3);
            groupA.setTitleText(formatSummary(design));
            groupB.setTitleText(formatRepeatText(design));
            groupC.setPreviewColors(design.getKeyColorSet().getBack(), design.getKeyColorSet().getSubFunction(),
                    design.getKeyColorSet().getFore(), design.getPopupColorSet().getBack(),
                    design.getPopupColorSet().getFore(), design.getColorPopupBackground());
            // The slider refreshes come after updateControls has set visibility, the row maximum
            // and the lock hints.
            updateControls();
            heightSlider.refresh();
            marginSlider.refresh();
            radiusSlider.refresh();
            strokeSlider.refresh();
            angleSlider.refresh();
            alphaSlider.refresh();
            durationSlider.refresh();
            delaySlider.refresh();
            repeatSlider.refresh();
            offsetSlider.refresh();
            shadowSlider.refresh();
        }

        // This part runs even with a null design.
        if (DesignerApp.getDesignerUi() != null) {
            DesignerApp.getDesignerUi().reloadKeyboard();
            DesignerApp.getDesignerUi().refresh();
        }
        KeyboardView.invalidateViewById(ResourceIds.keyboard_view);
        if (DesignerApp.getActivity() != null) {
            UIControls.clearFocus(DesignerApp.getActivity().getCurrentFocus());
        }
    }

    /**
     * Selects the database's active design in the list, but only if the list holds it.
     */
    public void loadDefaults() {
        refreshLayoutIfCurrent(KeyboardDatabase.getActiveDesign());
    }

    public ColorSchemeControl getSwitchC() {
        return touchSwitchC;
    }

    public void setRepeatProgress(int value) {
        repeatSlider.setValue(value);
    }

    public void setHeightProgressAlt(int value) {
        heightSlider.setValue(value);
    }

    public ColorSchemeControl getSwitchB() {
        return touchSwitchB;
    }

    /**
     * Unlike applyLayout, which uses setTextWithoutFlag, this goes through setTextAndNotify.
     */
    public void setNameText(String text) {
        nameInput.setTextAndNotify(text);
    }

    /**
     * Applies the list's selected design again with a full rebuild.
     */
    public void refreshAll() {
        saveCurrent(true);
    }

    /**
     * With shown false, commitChanges writes nothing, disablePicker and applyTheme return early,
     * and refreshCache can schedule work again.
     */
    public void clearShown() {
        shown = false;
    }

    public void setRadiusProgress(int value) {
        radiusSlider.setValue(value);
    }

    public void setTitleText(String text) {
        layoutList.setTitle(text);
    }

    public ColorSchemeControl getSwitchA() {
        return touchSwitchA;
    }

    public void setDelayProgress(int value) {
        delaySlider.setValue(value);
    }

    /**
     * Makes the list's selected design the applied one and mirrors that selection in the designer
     * UI's list. It then hands a control update with rebuild as its flag to the UI thread. Nothing
     * happens when the list is missing or has no selection.
     */
    public void saveCurrent(boolean rebuild) {
        if (layoutList != null && layoutList.getSelectedItem() != null) {
            KeyboardDesign currSelected = (KeyboardDesign) layoutList.getSelectedValue();
            DesignerApp.applyDesign(currSelected, false, rebuild, true);
            if (DesignerApp.getDesignerUi() != null && DesignerApp.getDesignerUi().getDesignList() != null) {
                DesignerApp.getDesignerUi().getDesignList().selectByValue(currSelected);
            }
            showLayoutOnUi(currSelected, rebuild);
        }
    }

    public ControlRowView getLabelField() {
        return labelField;
    }

    /**
     * Needs buildControls first. With no current design the sections are hidden and checkB and the
     * colour set controls get zero sizes. External designs show pickerControl and hide the text
     * rows, and other designs do the reverse.
     */
    private void updateControls() {
        KeyboardDesign layout = DesignerApp.getCurrentDesign();
        // updateSliderStates below overrides these two visibilities with a stricter rule that also
        // needs groupA expanded, so it has to run after them.
        heightSlider.setVisible(layout != null && !layout.isExternal());
        // The toggle icon is on for a positive stored height; the first argument is the premium
        // state.
        heightSlider.setAction(Entitlements.isPremium(), 214, layout != null && layout.getKeyboardHeightPortrait() > 0 ?
                DrawableResIds.toggle_on : DrawableResIds.toggle_off);
        marginSlider.setVisible(layout != null && !layout.isExternal());
        marginSlider.setAction(Entitlements.isPremium(), 215, layout != null && layout.getKeyboardHeightLandscape() > 0 ?
                DrawableResIds.toggle_on : DrawableResIds.toggle_off);
        groupA.setVisible(layout != null);
        groupB.setVisible(layout != null);
        groupC.setVisible(layout != null);
        pickerControl.setVisible(layout != null && layout.isExternal());
        commentField.setVisible(layout != null && !layout.isExternal());
        titleField.setVisible(layout != null && !layout.isExternal());
        noteField.setVisible(layout != null && !layout.isExternal());
        updateSliderStates();
        checkB.setScale(layout == null ? 0 : layout.getWidth(), layout == null ? 0 : layout.getHeight());
        touchSwitchA.setPosition(layout == null ? 0 : layout.getUnitWidth(), layout == null ? 0 : layout.getUnitHeight());
        touchSwitchB.setPosition(layout == null ? 0 : layout.getUnitWidth(), layout == null ? 0 : layout.getUnitHeight());
        touchSwitchC.setPosition(layout == null ? 0 : layout.getUnitWidth(), layout == null ? 0 : layout.getUnitHeight());
        // Lock hints and premium visibility are applied after the design-based visibility, so the
        // shadow and angle rows end with the premium and expanded rule.
        updateEnabledStates();
        // Section titles and colour previews are refreshed only when a design exists.
        if (layout != null) {
            groupA.setTitleText(formatSummary(layout));
            groupB.setTitleText(formatRepeatText(layout));
            groupC.setPreviewColors(layout.getKeyColorSet().getBack(),
                    layout.getKeyColorSet().getFore(), layout.getPopupColorSet().getBack(),
                    layout.getPopupColorSet().getFore(), layout.getColorPopupBackground());
        }
    }

    /**
     * Height rows need groupA expanded and a design that is not external. The width option rows
     * also need premium and a width other than 100. spacingSlider shows when either orientation
     * has a width other than 100 with its flag off: portrait 80 with the flag off shows it, while
     * portrait 100 and landscape 90 with the flag on hides it. groupA is checked for null but the
     * rows are not, so buildControls must have run.
     */
    public void updateSliderStates() {
        KeyboardDesign layout = DesignerApp.getCurrentDesign();
        heightSlider.setVisible(groupA != null && layout != null && groupA.isExpanded() && !layout.isExternal());
        marginSlider.setVisible(groupA != null && layout != null && groupA.isExpanded() && !layout.isExternal());
        pressToggleA.setVisible(groupA != null && layout != null && groupA.isExpanded() && Entitlements.isPremium() &&
                layout.getKeyboardWidthPortrait() != 100);
        pressToggleB.setVisible(groupA != null && layout != null && groupA.isExpanded() && Entitlements.isPremium() &&
                layout.getKeyboardWidthLandscape() != 100);
        spacingSlider.setVisible(groupA != null && layout != null && groupA.isExpanded() && Entitlements.isPremium() && (
                (layout.getKeyboardWidthPortrait() != 100 && !layout.hasWidthFlagPortrait()) ||
                        (layout.getKeyboardWidthLandscape() != 100 && !layout.hasWidthFlagLandscape())));
    }

    /**
     * Clears the selections of the three colour set controls and of checkB and checkC, then
     * redraws the keyboard view; checkA is not cleared.
     */
    public void clearSelection() {
        touchSwitchA.clearSelection();
        touchSwitchB.clearSelection();
        touchSwitchC.clearSelection();
        checkB.clearSelection();
        checkC.clearSelection();
        KeyboardView.invalidateViewById(ResourceIds.keyboard_view);
    }

    public void disablePicker() {
        // A page not built since the activity was started again has no busy picker to clear.
        if (shown) {
            pickerControl.setBusyOnUiThread(false);
        }
    }

    public void undoLayout() {
        // Without a current design neither the history nor the stored design is touched.
        KeyboardDesign layout = DesignerApp.getCurrentDesign();
        if (layout != null) {
            // The undone state is saved right away, before the controls are redrawn; it is a
            // step of the history already, so it is not reported as a new one.
            HistoryManager.undoDesign();
            KeyboardDatabase.saveDesign(layout, false, false);
            showLayout(layout);
        }
    }

    public void redoLayout() {
        // Same steps as undoLayout, with redoDesign in place of undoDesign.
        KeyboardDesign layout = DesignerApp.getCurrentDesign();
        if (layout != null) {
            // The redone state is saved right away, before the controls are redrawn; it is a
            // step of the history already, so it is not reported as a new one.
            HistoryManager.redoDesign();
            KeyboardDatabase.saveDesign(layout, false, false);
            showLayout(layout);
        }
    }

    /**
     * Looks the view up on every call, so it works only while rootView is set, from onCreateView
     * until onDestroyView.
     */
    public ScrollView getScrollView() {
        return rootView.findViewById(ResourceIds.scroll_view);
    }

    /**
     * Deletes the current design from the database and makes the first remaining design current,
     * then reloads the list and selects it there. Without a current design nothing happens.
     */
    public void reloadCurrent() {
        if (DesignerApp.getCurrentDesign() != null) {
            KeyboardDatabase.deleteDesign(DesignerApp.getCurrentDesign());
            DesignerApp.setDesign(KeyboardDatabase.getFirstDesign());
            if (layoutList != null) {
                layoutList.setItems(KeyboardDatabase.getDesignItems());
                layoutList.selectByValue(DesignerApp.getCurrentDesign());
            }
        }
    }

    /**
     * Does nothing before buildControls.
     */
    public void refreshViews() {
        if (nameInput != null) {
            nameInput.refresh();
        }
    }

    public void showLayout(KeyboardDesign design) {
        showLayoutOnUi(design, true);
    }

    /**
     * With rootView null the next onCreateView inflates a new tree, and clearing shown keeps
     * commitChanges, disablePicker and applyTheme from using the old rows. The control fields
     * still point at the old rows until buildControls runs again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        clearShown();
    }

    /**
     * requireNonNull throws if there is no main activity. runOnUiThread runs the task at once when
     * called on the UI thread and queues it otherwise.
     */
    public void showLayoutOnUi(KeyboardDesign design, boolean nv) {
        Activity activity = DesignerApp.getMainActivity();
        Objects.requireNonNull(activity);
        activity.runOnUiThread(new ControlUpdateTask(this, design, nv));
    }

    /**
     * Skipped until the controls are built. Every control gets the current dark mode flag, and the
     * header and footer get the same colours buildControls gives them.
     */
    public void applyTheme() {
        if (!shown) {
            return;
        }
        layoutList.applyStyle(DesignerApp.isDarkMode());
        nameInput.applyTheme(DesignerApp.isDarkMode());
        tagField.applyTheme(DesignerApp.isDarkMode());
        colorList.applyStyle(DesignerApp.isDarkMode());
        pickerControl.updateContent(DesignerApp.isDarkMode());
        groupA.applyState(DesignerApp.isDarkMode());
        heightSlider.applyTheme(DesignerApp.isDarkMode());
        widthSlider.applyTheme(DesignerApp.isDarkMode());
        pressToggleA.applyTheme(DesignerApp.isDarkMode());
        spacingSlider.applyTheme(DesignerApp.isDarkMode());
        marginSlider.applyTheme(DesignerApp.isDarkMode());
        paddingSlider.applyTheme(DesignerApp.isDarkMode());
        pressToggleB.applyTheme(DesignerApp.isDarkMode());
        radiusSlider.applyTheme(DesignerApp.isDarkMode());
        strokeSlider.applyTheme(DesignerApp.isDarkMode());
        angleSlider.applyTheme(DesignerApp.isDarkMode());
        labelField.applyTheme(DesignerApp.isDarkMode());
        alphaSlider.applyTheme(DesignerApp.isDarkMode());
        shadowSlider.applyTheme(DesignerApp.isDarkMode());
        groupB.applyState(DesignerApp.isDarkMode());
        durationSlider.applyTheme(DesignerApp.isDarkMode());
        delaySlider.applyTheme(DesignerApp.isDarkMode());
        repeatSlider.applyTheme(DesignerApp.isDarkMode());
        offsetSlider.applyTheme(DesignerApp.isDarkMode());
        groupC.applyState(DesignerApp.isDarkMode());
        checkA.applyState(DesignerApp.isDarkMode());
        checkB.applyState(DesignerApp.isDarkMode());
        checkC.applyState(DesignerApp.isDarkMode());
        commentField.applyTheme(DesignerApp.isDarkMode());
        titleField.applyTheme(DesignerApp.isDarkMode());
        noteField.applyTheme(DesignerApp.isDarkMode());
        touchSwitchA.applyState(DesignerApp.isDarkMode());
        touchSwitchB.applyState(DesignerApp.isDarkMode());
        touchSwitchC.applyState(DesignerApp.isDarkMode());
        groupA.applyState(DesignerApp.isDarkMode());
        groupB.applyState(DesignerApp.isDarkMode());
        groupC.applyState(DesignerApp.isDarkMode());
        rootView.findViewById(ResourceIds.settings_header).setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ?
                0x41 : 1));
        rootView.findViewById(ResourceIds.settings_footer).setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ?
                0x41 : 1));
        shown = true;
    }

    /**
     * An index of -1 creates a new design through createDesign; any other index creates a design
     * of that type for the language code from FileUtils. The list is reloaded from the database
     * with the result selected, and the result is saved and made current before the view is
     * redrawn.
     */
    public KeyboardDesign loadLayout(int index, boolean show) {
        KeyboardDesign result = index == -1 ?
                KeyboardDatabase.createDesign(null, false, show) : KeyboardLoadTask.createLayoutOfType(index,
                app.core.FileUtils.getLanguageCode(), show, true);
        if (layoutList != null) {
            layoutList.setItems(KeyboardDatabase.getDesignItems());
            layoutList.selectByValue(result);
        }
        KeyboardDatabase.saveDesign(result, true, true);
        DesignerApp.setDesign(result);
        KeyboardView.invalidateViewById(ResourceIds.keyboard_view);
        return result;
    }

    /**
     * Marks the picker busy before starting the WearImportTask; disablePicker is what clears the
     * busy state.
     */
    public void startFetch() {
        pickerControl.setBusyOnUiThread(true);
        new WearImportTask().execute(Integer.valueOf(WearImportTask.startRequest));
    }

    /**
     * Set while the keyboard's position is being changed from this page; the rows are enabled
     * again when it ends.
     */
    private boolean positionMode = false;

    /**
     * updateEnabledStates runs again so lock hints and premium visibility are recomputed each time
     * the mode is set.
     */
    public void setPositionMode(boolean positionMode) {
        this.positionMode = positionMode;
        updateEnabledStates();
    }

    /**
     * Selects the design with this name in the design list, as if picked there.
     */
    public void selectByName(String name) {
        // Before buildControls the list is null and nothing is selected.
        if (layoutList != null) {
            layoutList.selectByValue(KeyboardDatabase.findLayoutByName(name));
        }
    }
}
