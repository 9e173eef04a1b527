package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import assistant.Tutorial;
import app.core.DesignerApp;
import app.core.Entitlements;
import core.ListItem;
import app.core.KeyboardDatabase;
import core.StyledText;
import app.core.StringResources;
import app.core.StyleHelper;
import app.keyboard.DesignElement;
import model.KeyFunction;
import model.KeyFunctionOwner;
import model.Popup;
import model.PopupKey;
import model.PopupRow;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import res.KeyboardTouchHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import script.Script;
import widgets.CheckBoxControl;
import widgets.FullscreenHelper;
import widgets.InfoControl;
import widgets.ScaleOffsetControl;
import app.ui.ShowDialogTask;
import widgets.TextFieldControl;
import widgets.UpdateFunctionTask;

/**
 * Editor dialog for one KeyFunction and, for type 5, for the popup key selected in its popup. Only
 * one object exists, held in the static field. Most public static entry points do nothing, or
 * return null, 0, "" or an empty array, when it is missing.
 */
public class KeyboardEditorDialog implements View.OnClickListener, DialogInterface.OnShowListener {
    /**
     * Set by show() and cleared by dismiss(true) or release(). dismiss(false) keeps the object, so
     * the next show() reuses it and only rebuilds the dialog.
     */
    private static KeyboardEditorDialog instance;
    private SpinnerControl mode32Spinner;
    private TextFieldControl popupSecondaryListField;
    private SpinnerControl mode6Spinner;
    private CustomViewToolbarFunctionSelector functionSelector;
    private SpinnerControl mode23Spinner;
    private KeyFunctionOwner owner;
    private SpinnerControl mode20Spinner;
    private SpinnerControl mode24Spinner;
    private Button okButton;
    private SpinnerControl mode28Spinner;
    private Button moreButton;
    private SpinnerControl mode30Spinner;
    private List savedPrimaryList;
    private SpinnerControl mode29Spinner;
    private List savedSecondaryList;
    private SpinnerControl mode33Spinner;
    private List savedPopupPrimaryList;
    private SpinnerControl mode34Spinner;
    private List savedPopupSecondaryList;
    private SpinnerControl dateFormatSpinner;
    private SpinnerControl mode38Spinner;
    private SpinnerControl scriptSpinner;
    private SpinnerControl mode43SpinnerA;
    private SpinnerControl mode43SpinnerB;
    private TextFieldControl labelField;
    private TextFieldControl textFieldA;
    private TextFieldControl textFieldB;
    private TextFieldControl textFieldC;
    private TextFieldControl textFieldD;
    private CheckBoxControl returnAfterPressCheckBox;
    private CheckBoxControl firstOptionCheckBox;
    private CheckBoxControl secondOptionCheckBox;
    private SliderControl repeatFirstSlider;
    private SliderControl repeatNextSlider;
    private SliderControl widthSliderA;
    private RelativeLayout rootLayout;
    private SliderControl widthSliderB;
    private TextView pinHintText;
    private SliderControl widthSliderC;
    private TextView modeNoticeText;
    private SliderControl widthSliderD;
    private LinearLayout doneLayout;
    private SliderControl repeatCountSlider;
    private CustomControlScrollView listPanel;
    private SliderControl mode38SliderA;
    private CustomControlScrollView previewPanel;
    private SliderControl mode38SliderB;
    private SpinnerControl mainModeSpinner;
    private TextFieldControl popupKeyLabelField;
    private KeyboardView previewKeyboard;
    private BackgroundControl popupBackgroundControl;
    private SpinnerControl keyTargetSpinner;
    private ColorControl popupKeyColorControl;
    private SpinnerControl popupAlignmentSpinner;
    private ColorControl popupKeySecondaryColorControl;
    private SliderControl popupRowCountSlider;
    private ColorControl popupColorControl;
    private SliderControl popupKeyWidthSlider;
    private ColorControl popupSecondaryColorControl;
    private SliderControl popupKeyHeightSlider;
    private RadioControl repeatModeControl;
    private TextFieldControl outputField;
    private TextInputControl repeatTextInput;
    private KeyboardView popupKeyboard;
    private TextInputControl customDateFormatInput;
    private RelativeLayout contentLayout;
    private InfoControl mode35Info;
    private ScaleOffsetControl appearanceControl;
    private ToggleControl mode38Toggle;
    private ScaleOffsetControl popupKeyAppearanceControl;
    private KeyFunction keyFunction;
    private ImageButton toggleFButton;
    private PopupKey selectedPopupKey;
    private ImageButton togglePButton;
    private int functionScope;
    private TextFieldControl sourceControl;
    private Dialog dialog;
    private CollapsiblePanel popupPanel;
    private SpinnerControl popupKeyTypeSpinner;
    private CollapsiblePanel popupKeyPanel;
    private SpinnerControl cursorMoveSpinner;
    private TextFieldControl primaryListField;
    private SpinnerControl markSpinner;
    private TextFieldControl secondaryListField;
    private SpinnerControl deleteSpinner;
    private TextFieldControl popupPrimaryListField;
    /**
     * Type kept by rememberFunctionType, so applySavedFunctionType can return the main spinner to
     * it.
     */
    private int savedFunctionType = 0;
    private boolean labelEditable = true;
    /**
     * lastSubType and lastType drive the cache in refreshControlsInternal. A value of -1 never
     * matches a real type, so it forces a full rebuild.
     */
    private int lastSubType = -1;
    private int lastType = -1;
    private ImageButton popupKeyOptionsButton = null;

    /**
     * Without an activity no dialog is built here; showFor builds it later because it checks the
     * dialog for null.
     */
    private KeyboardEditorDialog(int scope) {
        if (DesignerApp.getActivity() == null) {
            return;
        }
        createDialog(scope);
    }

    public static PopupKey getSelectedPopupKey() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getSelectedPopupKeyInternal() : null;
    }

    public static void commitAndRefresh() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.commitInternal(false);
            instance.updateDateFormatPreview();
        }
    }

    public static void selectTargetElement(String name) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.selectTargetElementInternal(name);
        }
    }

    private PopupKey getSelectedPopupKeyInternal() {
        return selectedPopupKey;
    }

    public static void updateRepeatSliders() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.updateRepeatSlidersInternal();
        }
    }

    private void selectTargetElementInternal(String name) {
        for (DesignElement element : (ArrayList<DesignElement>) DesignerApp.getCurrentDesign().getElements()) {
            if (element.getName().equals(name)) {
                keyTargetSpinner.selectValue(element);
            }
        }
    }

    public static KeyFunction getKeyFunction() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getKeyFunctionInternal() : null;
    }

    /**
     * When repeat is on but a slider holds 0 or less, it gets a start value: 333 ms for the first
     * delay and 88 ms for the following ones. The second slider is shown only while repeat is on.
     */
    private void updateRepeatSlidersInternal() {
        if (repeatFirstSlider.isChecked() && repeatFirstSlider.getValue() <= 0) {
            repeatFirstSlider.setIntValue(333);
        }
        if (repeatFirstSlider.isChecked() && repeatNextSlider.getValue() <= 0) {
            repeatNextSlider.setIntValue(88);
        }
        boolean isChecked = repeatFirstSlider.isChecked();
        repeatNextSlider.setVisible(isChecked);
    }

    /**
     * Full visibility pass that does all its work on every call, unlike refreshControlsInternal.
     * Through isTypeShown, a control belonging to type N also appears for a popup key of type N.
     */
    private void updateVisibility() {
        updateModeNotice();
        hideRepeatControls();
        boolean popupType = getCurrentType() == 5;
        popupPanel.setVisible(popupType);
        popupPanel.setSummary(buildPopupSummary());
        popupKeyPanel.setVisible(popupType && selectedPopupKey != null);
        popupKeyPanel.setSummary(buildPopupKeySummary());
        // In setVisibility calls, 0 is View.VISIBLE and 8 is View.GONE.
        contentLayout.setVisibility(getCurrentType() == 5 ? 0 : 8);
        if (getCurrentType() == 5) {
            KeyboardView.invalidateView(ResourceIds.keyboardViewPopup);
        }
        mainModeSpinner.setSettingsButtonVisible(hasSettings(getCurrentType()));
        popupKeyTypeSpinner.setSettingsButtonVisible(hasSettings(getPopupKeyTypeValue()));
        StyledText autoLabel;
        // The auto-label hint appears only when a default label exists and differs from the
        // current label text.
        if (keyFunction.getDefaultLabel() != null && !keyFunction.getDefaultLabel().hasSameText(keyFunction.getLabel())) {
            autoLabel = StringResources.formatStyled(ResourceIds2.autoLabelFormat, keyFunction.getDefaultLabel());
        } else {
            autoLabel = null;
        }
        labelField.setWarning(autoLabel, autoLabel != null ? 27 : 8);
        outputField.setVisible(isTypeShown(1));
        outputField.setLockHint(Entitlements.getLockHint(1));
        returnAfterPressCheckBox.setVisible(isTypeShown(2));
        keyTargetSpinner.setVisible(isTypeShown(2));
        cursorMoveSpinner.setVisible(isTypeShown(8));
        markSpinner.setVisible(isTypeShown(14));
        deleteSpinner.setVisible(isTypeShown(4));
        mode32Spinner.setVisible(isTypeShown(32));
        // Repeat settings are offered only in function scope 1.
        repeatFirstSlider.setVisible(supportsRepeat() && functionScope == 1);
        repeatNextSlider.setVisible(repeatFirstSlider.getView().getVisibility() == 0 && repeatFirstSlider.isChecked());
        // The shared text/width block serves types 3 and 16 only.
        doneLayout.setVisibility(getCurrentType() != 16 && getCurrentType() != 3 ? 8 : 0);
        // Width sliders stay hidden while appearance defaults are used, because commit then stores
        // 100 for every width.
        widthSliderA.setVisible(!appearanceControl.isUseDefaults() && isTypeShown(16));
        widthSliderB.setVisible(!appearanceControl.isUseDefaults() && isTypeShown(16));
        widthSliderC.setVisible(!appearanceControl.isUseDefaults() && isTypeShown(16));
        widthSliderD.setVisible(!appearanceControl.isUseDefaults() && isTypeShown(16));
        textFieldD.setVisible(getCurrentType() == 16);
        secondOptionCheckBox.setVisible(getCurrentType() == 3);
        mode6Spinner.setVisible(getCurrentType() == 6);
        // Some option spinners need both the matching type and the full version, while the lock
        // hint is set either way.
        mode23Spinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(23));
        mode23Spinner.setLockHint(Entitlements.getLockHint(2));
        mode20Spinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(20));
        mode20Spinner.setLockHint(Entitlements.getLockHint(2));
        mode29Spinner.setVisible(isTypeShown(29));
        mode24Spinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(24));
        mode24Spinner.setLockHint(Entitlements.getLockHint(2));
        mode28Spinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(28));
        mode28Spinner.setLockHint(Entitlements.getLockHint(2));
        mode30Spinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(30));
        mode30Spinner.setLockHint(Entitlements.getLockHint(2));
        mode33Spinner.setVisible(Entitlements.isPremium() && isTypeShown(33));
        mode33Spinner.setLockHint(Entitlements.getLockHint(1));
        mode34Spinner.setVisible(Entitlements.isPremium() && isTypeShown(34));
        mode34Spinner.setLockHint(Entitlements.getLockHint(1));
        dateFormatSpinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(36));
        dateFormatSpinner.setLockHint(Entitlements.getLockHint(2));
        // Index 0 of the date format list is the custom entry; the placement changes when it is
        // selected because the custom input follows.
        dateFormatSpinner.setPlacement(1, dateFormatSpinner.getSelectedIndex() == 0 ? 1 : 0);
        boolean customDateFormat = isTypeShown(36) && dateFormatSpinner.getSelectedIndex() == 0;
        customDateFormatInput.setVisible(Entitlements.isLicenseValid() && customDateFormat);
        scriptSpinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(42));
        scriptSpinner.setLockHint(Entitlements.getLockHint(2));
        mode35Info.setVisible(isTypeShown(35));
        mode38Toggle.setVisible(isTypeShown(38));
        // The toggle reflects whether the keyboard tester is running, not a stored value.
        mode38Toggle.setChecked(DesignerApp.getKeyboardTester() != null && DesignerApp.getKeyboardTester().isRunning());
        mode38Spinner.setVisible(isTypeShown(38));
        // Scope 1 gets the full option list; other scopes get the shorter list plus a note.
        mode38Spinner.setItems(functionScope == 1 ? KeyFunction.getMode38OptionsFull() : KeyFunction.getMode38Options());
        mode38Spinner.setNote(functionScope != 1 ? ResourceIds2.mode38ExtendedHint : -1, StyleHelper.getThemeColor(16));
        mode43SpinnerA.setVisible(isTypeShown(43));
        mode43SpinnerB.setVisible(isTypeShown(43));
        // The more button appears only for a function in use somewhere, and only in the plus
        // version. The OK button's layout rule is set with -1 (RelativeLayout.TRUE) when the more
        // button shows and removed with 0 when it does not.
        boolean showMoreButton = keyFunction.getUsageCount() > 0 && Entitlements.isPremium();
        moreButton.setVisibility(showMoreButton ? 0 : 8);
        ((RelativeLayout.LayoutParams) okButton.getLayoutParams()).addRule(20, showMoreButton ? -1 : 0);
        updateListFieldsInternal();
        updateOutputField();
        updatePinButtons();
    }

    private KeyFunction getKeyFunctionInternal() {
        return keyFunction;
    }

    /**
     * Sets the list on the edited function and also keeps it as the saved list, which
     * applyListDefaults puts back when the function's list is later empty. The controls are then
     * reloaded.
     */
    public static void setPrimaryList(List list) {
        KeyFunction function = getKeyFunction();
        if (function != null) {
            function.setPrimaryList(list);
        }
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.savedPrimaryList = list;
            dialogInstance.updateVisibility();
            instance.loadFromKeyFunction();
        }
    }

    /**
     * Copies the stored values of keyFunction into the controls. Only the block for the current
     * type is loaded, and controls of other types keep what they showed before.
     */
    private void loadFromKeyFunction() {
        functionSelector.setKeyboardFunction(keyFunction);
        keyTargetSpinner.setItems(KeyboardDatabase.getTargetOptions(ResourceIds2.keyTargetNone, -1));
        cursorMoveSpinner.setItems(KeyFunction.getCursorMoveOptions(functionScope));
        labelField.setValue(keyFunction.getLabel());
        StyledText autoLabel;
        if (keyFunction.getDefaultLabel() != null && !keyFunction.getDefaultLabel().hasSameText(keyFunction.getLabel())) {
            autoLabel = StringResources.formatStyled(ResourceIds2.autoLabelFormat, keyFunction.getDefaultLabel());
        } else {
            autoLabel = null;
        }
        labelField.setWarning(autoLabel, autoLabel != null ? 27 : 8);
        appearanceControl.setValues(keyFunction.getScale(), keyFunction.getOffsetX(), keyFunction.getOffsetY(),
                keyFunction.getType() != 16);
        // Type 16 counts as defaults only when scale is 100, both offsets are 0 and all four
        // widths are 100. A single width of 95 turns defaults off and shows the width sliders.
        if (keyFunction.getType() == 16) {
            boolean defaults = keyFunction.getScale() == 100 && keyFunction.getOffsetX() == 0
                    && keyFunction.getOffsetY() == 0 && keyFunction.getFourthWidth() == 100
                    && keyFunction.getFirstWidth() == 100 && keyFunction.getSecondWidth() == 100
                    && keyFunction.getThirdWidth() == 100;
            appearanceControl.setUseDefaults(defaults);
        }
        labelField.setVisible(labelEditable);
        appearanceControl.setVisible(labelEditable);
        mainModeSpinner.selectValue(keyFunction.getType());
        repeatFirstSlider.setValue(keyFunction.getRepeatDelay());
        // A repeat delay of -1 means no repeat, so any other value checks the slider.
        repeatFirstSlider.setChecked(keyFunction.getRepeatDelay() != -1.0F);
        repeatFirstSlider.refresh();
        // A function with a delay but no interval gets 88 ms, so the second slider never starts at
        // -1. Note that this writes into the function while loading.
        if (keyFunction.getRepeatDelay() != -1.0F && keyFunction.getRepeatInterval() == -1.0F) {
            keyFunction.setRepeatInterval(88.0F);
        }
        repeatNextSlider.setValue(keyFunction.getRepeatInterval());
        switch (keyFunction.getType()) {
            case 8:
                cursorMoveSpinner.selectItem(keyFunction.getCursorMoveOption());
                break;
            case 14:
                markSpinner.selectItem(keyFunction.getMarkOption());
                // Repeat mode 0 selects the count option and any other value the text option; null
                // repeat text shows as empty.
                repeatModeControl.setSelected(keyFunction.getRepeatMode() == 0 ? RadioControl.COUNT_OPTION : RadioControl.TEXT_OPTION);
                repeatCountSlider.setValue(keyFunction.getRepeatCount());
                repeatTextInput.setText(keyFunction.getRepeatText() != null ? keyFunction.getRepeatText().toString() : "");
                break;
            case 3:
            case 16:
                textFieldA.setValue(keyFunction.getFirstText());
                widthSliderA.setValue(keyFunction.getFirstWidth());
                textFieldB.setValue(keyFunction.getSecondText());
                widthSliderB.setValue(keyFunction.getSecondWidth());
                textFieldC.setValue(keyFunction.getThirdText());
                widthSliderC.setValue(keyFunction.getThirdWidth());
                textFieldD.setValue(keyFunction.getFourthText());
                widthSliderD.setValue(keyFunction.getFourthWidth());
                firstOptionCheckBox.setSelected(keyFunction.isFirstOptionChecked());
                secondOptionCheckBox.setSelected(keyFunction.isSecondOptionChecked());
                break;
            case 20:
                mode20Spinner.selectValue(keyFunction.getMode20Option());
                break;
            case 36: {
                // The first entry of the list stands for a custom date format
                int customFormat = KeyFunction.isCustomDateFormat(keyFunction.getDateFormat()) ? 1 : 0;
                // A custom format selects the first list item's value rather than the format
                // string, which the list would not contain. The string itself goes into the input
                // below.
                Object selection = customFormat != 0 ? ((ListItem) dateFormatSpinner.getItems().get(0)).value
                        : keyFunction.getDateFormat();
                dateFormatSpinner.selectItem(selection);
                dateFormatSpinner.setPlacement(1, customFormat);
                dateFormatSpinner.refresh();
                customDateFormatInput.setText(keyFunction.getDateFormat());
                customDateFormatInput.setVisible(customFormat != 0);
                break;
            }
            case 38:
                mode38Spinner.setItems(functionScope == 1 ? KeyFunction.getMode38OptionsFull() : KeyFunction.getMode38Options());
                mode38Spinner.selectItem(keyFunction.getMode38Option());
                mode38SliderA.setValue(keyFunction.getMode38ValueA());
                mode38SliderB.setValue(keyFunction.getMode38ValueB());
                break;
            case 23:
                // A null option is selected as "", so the spinner never receives null.
                mode23Spinner.selectValue(keyFunction.getMode23Option() != null ? keyFunction.getMode23Option() : "");
                break;
            case 24:
                mode24Spinner.selectValue(keyFunction.getMode24Option());
                break;
            case 42:
                scriptSpinner.selectValue(keyFunction.getScript());
                break;
            case 43:
                mode43SpinnerA.selectItem(keyFunction.getMode43OptionA());
                mode43SpinnerB.selectItem(keyFunction.getMode43OptionB());
                break;
            case 1:
                outputField.setValue(keyFunction.getOutput());
                // The "same as label" box is only checked where the label can be edited.
                setOutputSameAsLabelInternal(labelEditable && keyFunction.isOutputSameAsLabel());
                updateOutputField();
                break;
            case 2:
                keyTargetSpinner.selectItem(keyFunction.getTargetElement());
                returnAfterPressCheckBox.setChecked(keyFunction.isReturnAfterPress());
                break;
            case 4:
                deleteSpinner.selectItem(keyFunction.getDeleteOption());
                repeatModeControl.setSelected(keyFunction.getRepeatMode() == 0 ? RadioControl.COUNT_OPTION : RadioControl.TEXT_OPTION);
                repeatCountSlider.setValue(keyFunction.getRepeatCount());
                repeatTextInput.setText(keyFunction.getRepeatText() != null ? keyFunction.getRepeatText().toString() : "");
                break;
            case 5:
                // A type 5 function always gets a popup here, so the getPopup() calls below see a
                // value.
                if (keyFunction.getPopup() == null) {
                    keyFunction.setPopup(new Popup(keyFunction));
                }
                popupKeyboard.setCurrentlyShownKeyboardPopup(keyFunction.getPopup());
                popupRowCountSlider.setIntValue(keyFunction.getPopup() == null ? 1 : keyFunction.getPopup().getRowCount());
                popupAlignmentSpinner.selectValue(keyFunction.getPopup() == null ? 0 : keyFunction.getPopup().getAlignment());
                popupBackgroundControl.setBackground(keyFunction.getPopup().getBackground());
                popupBackgroundControl.setDefaultBackground(
                        keyFunction.getPopup().getKeyFunction().getKey().getKeyboard().getDesign().getDefaultPopupBackground());
                popupColorControl.setColors(keyFunction.getPopup().getColors());
                popupColorControl.setPopup(keyFunction.getPopup());
                popupColorControl.setDefaultColors(
                        keyFunction.getPopup().getKeyFunction().getKey().getKeyboard().getDesign().getDefaultPopupColors());
                popupSecondaryColorControl.setColors(keyFunction.getPopup().getSecondaryColors());
                popupSecondaryColorControl.setPopup(keyFunction.getPopup());
                popupSecondaryColorControl.setDefaultColors(
                        keyFunction.getPopup().getKeyFunction().getKey().getKeyboard().getDesign().getDefaultPopupSecondaryColors());
                // When the dialog opens without a chosen key, the popup's own selected key is
                // taken over.
                if (selectedPopupKey == null && keyFunction.getPopup().getSelection() != null) {
                    selectedPopupKey = keyFunction.getPopup().getSelection().getSelectedKey();
                }
                if (selectedPopupKey != null) {
                    loadFromPopupKey();
                }
                break;
            case 6:
                mode6Spinner.selectValue(keyFunction.getMode6Option());
                break;
            case 28:
                mode28Spinner.selectValue(keyFunction.getMode28Option() != null ? keyFunction.getMode28Option() : "");
                break;
            case 29:
                mode29Spinner.selectValue(keyFunction.getMode29Option());
                break;
            case 30:
                mode30Spinner.selectValue(keyFunction.getMode30Option() != null ? keyFunction.getMode30Option() : "");
                break;
            case 32:
                mode32Spinner.selectItem(keyFunction.getMode32Option());
                break;
            case 33:
                mode33Spinner.selectValue(keyFunction.getMode33Option() != null ? keyFunction.getMode33Option() : "");
                break;
            case 34:
                mode34Spinner.selectValue(keyFunction.getMode34Option());
                break;
            default:
                break;
        }
        mode38SliderA.setVisible(isTypeShown(38) && keyFunction.getMode38Option() == 1);
        mode38SliderB.setVisible(isTypeShown(38) && keyFunction.getMode38Option() == 1);
        // Types 3 and 16 use the label field for text, and the other types use it for a label.
        labelField.setTitle(keyFunction.getType() != 3 && keyFunction.getType() != 16 ? ResourceIds2.labelTitle : ResourceIds2.textTitle);
        primaryListField.setText(keyFunction.getPrimaryListText());
        primaryListField.setChecked(keyFunction.usesDefaultLists());
        secondaryListField.setText(keyFunction.getSecondaryListText());
        updateDateFormatPreview();
        hideRepeatControls();
    }

    public static int getFunctionType() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getFunctionTypeInternal() : 0;
    }

    /**
     * Without a selected popup key, only the saved copy changes. loadFromKeyFunction also reloads
     * the selected popup key for a type 5 function.
     */
    public static void setPopupPrimaryList(List list) {
        KeyFunction function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getKeyFunction();
        }
        if (function != null) {
            function.setPrimaryList(list);
        }
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.savedPopupPrimaryList = list;
            dialogInstance.updateVisibility();
            instance.loadFromKeyFunction();
        }
    }

    public static void refreshPopupKey() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null && dialogInstance.selectedPopupKey != null) {
            dialogInstance.loadFromPopupKey();
        }
    }

    private int getFunctionTypeInternal() {
        return (Integer) mainModeSpinner.getSelectedValue();
    }

    public static void setSecondaryList(List list) {
        KeyFunction function = getKeyFunction();
        if (function != null) {
            function.setSecondaryList(list);
        }
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.savedSecondaryList = list;
            dialogInstance.updateVisibility();
            instance.loadFromKeyFunction();
        }
    }

    /**
     * Copies the selected popup key into the popup controls. The shared controls (output, target,
     * delete and the option spinners) are filled from the key's function according to the key's
     * own type.
     */
    private void loadFromPopupKey() {
        if (selectedPopupKey == null) {
            return;
        }
        popupKeyWidthSlider.setValue(selectedPopupKey.getWidth());
        popupKeyHeightSlider.setValue(selectedPopupKey.getHeight());
        popupKeyLabelField.setValue(selectedPopupKey.getLabel());
        int scale = selectedPopupKey.getKeyFunction() == null ? 100 : selectedPopupKey.getKeyFunction().getScale();
        int offsetX = selectedPopupKey.getKeyFunction().getOffsetX();
        int offsetY = selectedPopupKey.getKeyFunction().getOffsetY();
        int type = selectedPopupKey.getKeyFunction().getType();
        popupKeyAppearanceControl.setValues(scale, offsetX, offsetY, type != 16);
        popupPrimaryListField.setChecked(selectedPopupKey.getKeyFunction().usesDefaultLists());
        popupPrimaryListField.setText(selectedPopupKey.getKeyFunction().getPrimaryListText());
        popupSecondaryListField.setText(selectedPopupKey.getKeyFunction().getSecondaryListText());
        updateListFieldsInternal();
        if (selectedPopupKey.getKeyFunction().getType() == 16) {
            KeyFunction function = selectedPopupKey.getKeyFunction();
            boolean defaults = function != null && function.getScale() == 100 && function.getOffsetX() == 0
                    && function.getOffsetY() == 0 && function.getFourthWidth() == 100
                    && function.getFirstWidth() == 100 && function.getSecondWidth() == 100
                    && function.getThirdWidth() == 100;
            appearanceControl.setUseDefaults(defaults);
        }
        popupKeyTypeSpinner.selectValue(selectedPopupKey.getType());
        popupKeyColorControl.setColors(selectedPopupKey.getColors());
        popupKeyColorControl.setPopupKey(selectedPopupKey);
        popupKeyColorControl.setDefaultColors(selectedPopupKey.getDefaultColors());
        popupKeySecondaryColorControl.setColors(selectedPopupKey.getSecondaryColors());
        popupKeySecondaryColorControl.setPopupKey(selectedPopupKey);
        popupKeySecondaryColorControl.setDefaultColors(selectedPopupKey.getDefaultSecondaryColors());
        KeyFunction function = selectedPopupKey.getKeyFunction();
        switch (selectedPopupKey.getType()) {
            case 1:
                outputField.setValue(function == null ? StyledText.empty() : function.getOutput());
                setOutputSameAsLabel(function != null && function.isOutputSameAsLabel());
                updateOutputField();
                break;
            case 2:
                keyTargetSpinner.selectItem(function == null ? null : function.getTargetElement());
                break;
            case 4:
                if (function != null) {
                    deleteSpinner.selectItem(function.getDeleteOption());
                    repeatModeControl.setSelected(function.getRepeatMode() == 0 ? RadioControl.COUNT_OPTION : RadioControl.TEXT_OPTION);
                    repeatCountSlider.setValue(function.getRepeatCount());
                    repeatTextInput.setText(function.getRepeatText() != null ? function.getRepeatText().toString() : "");
                }
                break;
            case 8:
                if (function != null) {
                    cursorMoveSpinner.selectItem(function.getCursorMoveOption());
                }
                break;
            case 14:
                if (function != null) {
                    markSpinner.selectItem(function.getMarkOption());
                    repeatModeControl.setSelected(function.getRepeatMode() == 0 ? RadioControl.COUNT_OPTION : RadioControl.TEXT_OPTION);
                    repeatCountSlider.setValue(function.getRepeatCount());
                    repeatTextInput.setText(function.getRepeatText() != null ? function.getRepeatText().toString() : "");
                }
                break;
            case 20:
                if (function != null) {
                    mode20Spinner.selectValue(function.getMode20Option());
                }
                break;
            case 36:
                if (function != null) {
                    int customFormat = KeyFunction.isCustomDateFormat(function.getDateFormat()) ? 1 : 0;
                    Object selection = customFormat != 0 ? ((ListItem) dateFormatSpinner.getItems().get(0)).value
                            : function.getDateFormat();
                    dateFormatSpinner.selectItem(selection);
                    dateFormatSpinner.setPlacement(2, customFormat);
                    dateFormatSpinner.refresh();
                    customDateFormatInput.setText(function.getDateFormat());
                    customDateFormatInput.setVisible(customFormat != 0);
                }
                break;
            case 38:
                if (function != null) {
                    // Popup keys always get the full mode 38 list, whatever the function scope.
                    mode38Spinner.setItems(KeyFunction.getMode38OptionsFull());
                    mode38Spinner.selectItem(function.getMode38Option());
                    mode38SliderA.setValue(function.getMode38ValueA());
                    mode38SliderB.setValue(function.getMode38ValueB());
                    mode38SliderA.setVisible(isTypeShown(38) && function.getMode38Option() == 1);
                    mode38SliderB.setVisible(isTypeShown(38) && function.getMode38Option() == 1);
                }
                break;
            case 23:
                if (function != null) {
                    mode23Spinner.selectValue(function.getMode23Option() != null ? function.getMode23Option() : "");
                }
                break;
            case 24:
                if (function != null) {
                    mode24Spinner.selectValue(function.getMode24Option());
                }
                break;
            case 42:
                if (function != null) {
                    scriptSpinner.selectValue(function.getScript());
                }
                break;
            case 43:
                if (function != null) {
                    mode43SpinnerA.selectItem(function.getMode43OptionA());
                    mode43SpinnerB.selectItem(function.getMode43OptionB());
                }
                break;
            case 28:
                if (function != null) {
                    mode28Spinner.selectValue(function.getMode28Option() != null ? function.getMode28Option() : "");
                }
                break;
            case 29:
                if (function != null) {
                    mode29Spinner.selectValue(function.getMode29Option());
                }
                break;
            case 30:
                if (function != null) {
                    mode30Spinner.selectValue(function.getMode30Option() != null ? function.getMode30Option() : "");
                }
                break;
            case 32:
                if (function != null) {
                    mode32Spinner.selectItem(function.getMode32Option());
                }
                break;
            case 33:
                if (function != null) {
                    mode33Spinner.selectValue(function.getMode33Option() != null ? function.getMode33Option() : "");
                }
                break;
            case 34:
                if (function != null) {
                    mode34Spinner.selectValue(function.getMode34Option());
                }
                break;
            default:
                break;
        }
        updateDateFormatPreview();
    }

    private int getCursorMoveOption() {
        return (Integer) cursorMoveSpinner.getSelectedItem().value;
    }

    public static void setPopupSecondaryList(List list) {
        KeyFunction function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getKeyFunction();
        }
        if (function != null) {
            function.setSecondaryList(list);
        }
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.savedPopupSecondaryList = list;
            dialogInstance.updateVisibility();
            instance.loadFromKeyFunction();
        }
    }

    /**
     * Creates the single object on first use with the control's scope; later calls reuse it with
     * the scope the control carries. Nothing is shown when the control has no owner.
     */
    public static void show(TextFieldControl control) {
        if (instance == null) {
            instance = new KeyboardEditorDialog(control.getFunctionScope());
        }
        if (control.getOwner() != null) {
            instance.showFor(control, control.getOwner(), control.getKeyFunction(), control.getFunctionScope());
        }
    }

    private int getDeleteOption() {
        return (Integer) deleteSpinner.getSelectedItem().value;
    }

    public static void toggleOutputSameAsLabel() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.toggleOutputSameAsLabelInternal();
        }
    }

    /**
     * For a type 5 function with a selected key, the preview reads the popup key's function. A
     * preset (index above 0) shows today's date in that format next to the spinner. The custom
     * entry (index 0) or no selection (-1) shows it under the custom input instead. The other
     * place always gets an empty note, so only one preview is visible.
     */
    private void updateDateFormatPreview() {
        KeyFunction function;
        if (keyFunction.getType() == 5 && selectedPopupKey != null) {
            function = selectedPopupKey.getKeyFunction();
        } else {
            function = keyFunction;
        }
        dateFormatSpinner.setNoteText(dateFormatSpinner.getSelectedIndex() == 0 ? ""
                : StringResources.formatDate(function.getDateFormat(), new Date()) + " ", StyleHelper.getThemeColor(16));
        customDateFormatInput.setNote(dateFormatSpinner.getSelectedIndex() <= 0
                ? StringResources.formatDate(function.getDateFormat(), new Date()) + " " : "", StyleHelper.getThemeColor(16));
    }

    /**
     * Needs a selection in the main spinner, because the null value of an empty spinner cannot be
     * unboxed to int.
     */
    private int getCurrentType() {
        return (Integer) mainModeSpinner.getSelectedValue();
    }

    /**
     * The box is flipped first. Its new state then goes to the popup key's function while a popup
     * key is edited, otherwise to the main function.
     */
    private void toggleOutputSameAsLabelInternal() {
        outputField.toggleChecked();
        if (selectedPopupKey != null && isPopupType() && selectedPopupKey.getKeyFunction() != null) {
            selectedPopupKey.getKeyFunction().changeOutputSameAsLabel(outputField.isChecked());
        } else if (keyFunction != null) {
            keyFunction.changeOutputSameAsLabel(outputField.isChecked());
        }
    }

    /**
     * The order matters. The dialog must exist before controls are filled, the function must exist
     * before it is loaded, and layout and fitting happen before showing is posted. Resetting
     * lastType and lastSubType makes the first refresh rebuild everything for the new function.
     */
    private void showFor(TextFieldControl control, KeyFunctionOwner functionOwner, KeyFunction function, int scope) {
        lastSubType = -1;
        lastType = -1;
        if (dialog == null) {
            createDialog(scope);
        }
        // A control without a function gets a new type 0 function. It is added to the owner and
        // attached to the control, so the dialog always edits an owned function.
        if (function == null) {
            function = functionOwner.add(new KeyFunction(DesignerApp.getCurrentLayout(), DesignerApp.getCurrentKeyboard(), 0, scope));
            control.setKeyFunction(function);
        }
        sourceControl = control;
        functionScope = scope;
        keyFunction = function;
        owner = functionOwner;
        labelEditable = functionOwner.isLabelEditable(function);
        // The lists present on opening are kept so applyListDefaults can restore them into a
        // function whose list was emptied while the dialog stays open.
        savedPrimaryList = keyFunction.getPrimaryList();
        savedSecondaryList = keyFunction.getSecondaryList();
        // Both pins start set on every opening.
        KeyboardDatabase.setPropertiesPinned(true);
        KeyboardDatabase.setFunctionPinned(true);
        loadFromKeyFunction();
        resetHistoryButton();
        refreshControlsInternal();
        StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.dialogContent), 1.0F);
        appearanceControl.setExpanded(false);
        if (FullscreenHelper.isEnabled()) {
            FullscreenHelper.apply();
        }
        if (DesignerApp.getActivity() != null) {
            DesignerApp.getActivity().runOnUiThread(new ShowDialogTask(this));
        }
    }

    public static int getPopupKeyType() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? 0 : dialogInstance.getPopupKeyTypeInternal();
    }

    public static void commit(boolean close) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.commitInternal(close);
        }
    }

    public static void restoreFunctionType() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.applySavedFunctionType();
        }
    }

    private int getPopupKeyTypeInternal() {
        return (Integer) popupKeyTypeSpinner.getSelectedValue();
    }

    /**
     * Commits first so the redraw reads stored values, then marks the design modified and refits
     * the dialog, whose size follows the popup.
     */
    private void refreshAfterPopupChange() {
        commitInternal(false);
        DesignerApp.getCurrentDesign().setModified(true);
        KeyboardView view = KeyboardView.findView(ResourceIds.keyboardViewPopup);
        if (view != null) {
            view.redraw();
        }
        previewKeyboard.redraw();
        popupKeyboard.redraw();
        StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.dialogContent), 1.0F);
        if (sourceControl != null) {
            sourceControl.setText(keyFunction == null ? "" : keyFunction.getDisplayText());
        }
        updateOutputField();
        refreshControlsInternal();
    }

    public static List getPrimaryList() {
        KeyFunction function = getKeyFunction();
        if (function != null) {
            return function.getPrimaryList();
        }
        return null;
    }

    /**
     * Writes the controls back into keyFunction and, for type 5, into the selected popup key's
     * function. With close false, nothing of the main function is saved and the dialog stays open.
     * With close true, empty lists become null, the function is saved and the dialog closes. A
     * popup key's function is saved on every type 5 commit, not only on close. Without a function
     * this only closes when asked to.
     */
    private void commitInternal(boolean close) {
        if (keyFunction == null) {
            if (close) {
                close();
            }
            return;
        }
        keyFunction.setLabel(labelField.getValue());
        keyFunction.setType(getCurrentType());
        keyFunction.setScale(appearanceControl.getScale());
        keyFunction.setOffsetX(appearanceControl.getOffsetX());
        keyFunction.setOffsetY(appearanceControl.getOffsetY());
        // Options of every type other than the current one are reset to fixed defaults. This way a
        // function never keeps settings from a type it no longer has.
        keyFunction.setMode23Option(getCurrentType() == 23 ? mode23Spinner.getSelectedItem().value.toString() : "");
        keyFunction.setMode20Option(getCurrentType() == 20 ? ((Integer) mode20Spinner.getSelectedItem().value).intValue() : 61);
        keyFunction.setMode29Option(getCurrentType() == 29 ? ((Integer) mode29Spinner.getSelectedItem().value).intValue() : 0);
        keyFunction.setMode24Option(getCurrentType() == 24 ? ((Integer) mode24Spinner.getSelectedItem().value).intValue() : 0);
        keyFunction.setMode28Option(getCurrentType() == 28 ? mode28Spinner.getSelectedItem().value.toString() : "");
        keyFunction.setMode30Option(getCurrentType() == 30 && mode30Spinner.getSelectedValue() != null
                ? mode30Spinner.getSelectedValue().toString() : "");
        keyFunction.setMode33Option(getCurrentType() == 33 && mode33Spinner.getSelectedValue() != null
                ? mode33Spinner.getSelectedValue().toString() : "");
        keyFunction.setMode34Option(getCurrentType() == 34 && mode34Spinner.getSelectedValue() != null
                ? ((Integer) mode34Spinner.getSelectedValue()).intValue() : 1);
        // Index 0 takes the typed custom format and any other index takes the preset value. For
        // other types, or with no selection, the format is stored as empty.
        keyFunction.setDateFormat(getCurrentType() == 36 && dateFormatSpinner.getSelectedValue() != null
                ? dateFormatSpinner.getSelectedIndex() == 0 ? customDateFormatInput.getText()
                : dateFormatSpinner.getSelectedValue().toString() : "");
        keyFunction.setMode38Option(getCurrentType() == 38 ? ((Integer) mode38Spinner.getSelectedItem().value).intValue() : 0);
        keyFunction.setMode38ValueA(getCurrentType() == 38 ? mode38SliderA.getValue() : 0);
        keyFunction.setMode38ValueB(getCurrentType() == 38 ? mode38SliderB.getValue() : 0);
        keyFunction.setScript(getCurrentType() == 42 ? (Script) scriptSpinner.getSelectedValue() : null);
        keyFunction.setMode43OptionA(getCurrentType() == 43 && mode43SpinnerA.getSelectedItem() != null
                ? ((Integer) mode43SpinnerA.getSelectedItem().value).intValue() : 0);
        keyFunction.setMode43OptionB(getCurrentType() == 43 && mode43SpinnerB.getSelectedItem() != null
                ? ((Integer) mode43SpinnerB.getSelectedItem().value).intValue() : 0);
        // This must run before the default-list check below. It refills empty lists from the saved
        // copies, or sets empty lists when defaults are checked; the check below then turns those
        // into null.
        applyListDefaults();
        updateDateFormatPreview();
        if (getCurrentType() != 2) {
            keyFunction.setTargetElement(null);
            keyFunction.setTargetElementId(null);
        }
        if (getCurrentType() != 42) {
            keyFunction.setScript(null);
        }
        if (getCurrentType() == 5) {
            if (selectedPopupKey != null && selectedPopupKey.getKeyFunction() != null
                    && selectedPopupKey.getKeyFunction().getType() != 42) {
                selectedPopupKey.getKeyFunction().setScript(null);
            }
        }
        // Popup key functions never keep repeat settings; both values are forced to -1.
        if (getCurrentType() == 5) {
            if (selectedPopupKey != null && selectedPopupKey.getKeyFunction() != null) {
                selectedPopupKey.getKeyFunction().setRepeatDelay(-1.0F);
                selectedPopupKey.getKeyFunction().setRepeatInterval(-1.0F);
            }
        }
        // Repeat values are stored only in scope 1 for a type that supports repeat. The interval
        // is -1 unless repeat is checked and the first slider is visible. In every other case both
        // values become -1, which means no repeat.
        if (functionScope == 1 && supportsRepeat()) {
            keyFunction.setRepeatDelay(repeatFirstSlider.getValue());
            keyFunction.setRepeatInterval(repeatFirstSlider.isChecked() && repeatFirstSlider.getView().getVisibility() == 0
                    ? repeatNextSlider.getValue() : -1.0F);
        } else {
            keyFunction.setRepeatDelay(-1.0F);
            keyFunction.setRepeatInterval(-1.0F);
        }
        if (primaryListField.isChecked()) {
            keyFunction.setPrimaryList(null);
            keyFunction.setSecondaryList(null);
        }
        if (popupPrimaryListField.isChecked()) {
            if (selectedPopupKey != null) {
                selectedPopupKey.getKeyFunction().setPrimaryList(null);
                selectedPopupKey.getKeyFunction().setSecondaryList(null);
            }
        }
        // On close, an empty list is stored as null, so an empty list and no list end up the same
        // in storage.
        if (close) {
            if (keyFunction.getPrimaryList() != null && keyFunction.getPrimaryList().isEmpty()) {
                keyFunction.setPrimaryList(null);
            }
            if (keyFunction.getSecondaryList() != null && keyFunction.getSecondaryList().isEmpty()) {
                keyFunction.setSecondaryList(null);
            }
            if (selectedPopupKey != null) {
                if (selectedPopupKey.getKeyFunction().getPrimaryList() != null
                        && selectedPopupKey.getKeyFunction().getPrimaryList().isEmpty()) {
                    selectedPopupKey.getKeyFunction().setPrimaryList(null);
                }
                if (selectedPopupKey.getKeyFunction().getSecondaryList() != null
                        && selectedPopupKey.getKeyFunction().getSecondaryList().isEmpty()) {
                    selectedPopupKey.getKeyFunction().setSecondaryList(null);
                }
            }
            // A function whose label may not be edited is always closed with an empty label and
            // with output-same-as-label off.
            if (!labelEditable) {
                keyFunction.setOutputSameAsLabel(false);
                keyFunction.setLabel(StyledText.empty());
            }
        }
        switch (getCurrentType()) {
            case 8:
                keyFunction.setCursorMoveOption((Integer) cursorMoveSpinner.getSelectedItem().value);
                break;
            case 14:
                keyFunction.setMarkOption((Integer) markSpinner.getSelectedItem().value);
                if (Entitlements.isLicenseValid()) {
                    // Count and text only change in the full version. In text mode the count falls
                    // back to 1, and in count mode the text falls back to empty.
                    keyFunction.setRepeatCount(repeatModeControl.getSelected() == RadioControl.COUNT_OPTION ? repeatCountSlider.getValue() : 1);
                    keyFunction.setRepeatText(repeatModeControl.getSelected() == RadioControl.TEXT_OPTION
                            ? new StyledText(repeatTextInput.getText()) : StyledText.empty());
                }
                break;
            case 3:
            case 16:
                keyFunction.setFirstText(new StyledText(textFieldA.getText()));
                // While the appearance control uses defaults, every width is stored as 100,
                // whatever the sliders show.
                keyFunction.setFirstWidth(appearanceControl.isUseDefaults() ? 100 : widthSliderA.getValue());
                keyFunction.setSecondText(new StyledText(textFieldB.getText()));
                keyFunction.setSecondWidth(appearanceControl.isUseDefaults() ? 100 : widthSliderB.getValue());
                keyFunction.setThirdText(new StyledText(textFieldC.getText()));
                keyFunction.setThirdWidth(appearanceControl.isUseDefaults() ? 100 : widthSliderC.getValue());
                keyFunction.setFourthText(new StyledText(textFieldD.getText()));
                keyFunction.setFourthWidth(!appearanceControl.isUseDefaults() ? widthSliderD.getValue() : 100);
                keyFunction.setFirstOptionChecked(firstOptionCheckBox.isChecked());
                keyFunction.setSecondOptionChecked(secondOptionCheckBox.isChecked());
                break;
            case 32:
                keyFunction.setMode32Option((Integer) mode32Spinner.getSelectedItem().value);
                break;
            case 1:
                keyFunction.setOutputSameAsLabel(outputField.isChecked());
                // With "same as label" checked, the output copies the label, cut to the license
                // maximum when one is set (-1 means no limit). Example: a 12-character label with
                // a maximum of 10 stores its first 10 characters.
                if (outputField.isChecked()) {
                    keyFunction.setOutput(Entitlements.getMaxTextLength() != -1 && labelField.getText().length() > Entitlements.getMaxTextLength()
                            ? new StyledText(labelField.getText().subSequence(0, Entitlements.getMaxTextLength()))
                            : new StyledText(labelField.getText()));
                    break;
                }
                keyFunction.setOutput(new StyledText(outputField.getText()));
                break;
            case 2:
                keyFunction.setTargetElement((DesignElement) keyTargetSpinner.getSelectedItem().value);
                // The element and its id are stored together; no element gives a null id.
                keyFunction.setTargetElementId(keyTargetSpinner.getSelectedItem().value == null ? null
                        : ((DesignElement) keyTargetSpinner.getSelectedItem().value).getId());
                keyFunction.setReturnAfterPress(returnAfterPressCheckBox.isChecked());
                break;
            case 4:
                keyFunction.setDeleteOption((Integer) deleteSpinner.getSelectedItem().value);
                if (Entitlements.isLicenseValid()) {
                    keyFunction.setRepeatCount(repeatModeControl.getSelected() == RadioControl.COUNT_OPTION ? repeatCountSlider.getValue() : 1);
                    keyFunction.setRepeatText(repeatModeControl.getSelected() == RadioControl.TEXT_OPTION
                            ? new StyledText(repeatTextInput.getText()) : StyledText.empty());
                }
                break;
            case 5:
                if (keyFunction.getPopup() != null) {
                    // Adds rows until the popup has as many as the slider shows. Example: with 1
                    // row and a slider value of 3, two rows are added. Rows are never removed
                    // here; setRowCount only records the count.
                    for (int size = keyFunction.getPopup().getRows().size(); size < popupRowCountSlider.getValue(); size++) {
                        keyFunction.getPopup().addRow(new PopupRow(keyFunction.getPopup()));
                    }
                    DesignerApp.getCurrentDesign().updatePopups();
                    keyFunction.getPopup().setRowCount(popupRowCountSlider.getValue());
                    keyFunction.getPopup().setAlignment((Integer) popupAlignmentSpinner.getSelectedItem().value);
                    // A background left at its default is stored as null.
                    keyFunction.getPopup().setBackground(popupBackgroundControl.isDefault() ? null : popupBackgroundControl.getBackground());
                    keyFunction.getPopup().setColors(popupColorControl.getColors());
                    keyFunction.getPopup().setSecondaryColors(popupSecondaryColorControl.getColors());
                    if (selectedPopupKey != null) {
                        selectedPopupKey.setWidth(popupKeyWidthSlider.getValue());
                        selectedPopupKey.setHeight(popupKeyHeightSlider.getValue());
                        // A selected key without a function gets a new one of type 0 before the
                        // controls are copied into it.
                        if (selectedPopupKey.getKeyFunction() == null) {
                            selectedPopupKey.setKeyFunction(new KeyFunction(selectedPopupKey, 0, StyledText.empty(), StyledText.empty()));
                        }
                        KeyFunction popupFunction = selectedPopupKey.getKeyFunction();
                        popupFunction.setLabel(popupKeyLabelField.getValue());
                        popupFunction.setType((Integer) popupKeyTypeSpinner.getSelectedValue());
                        popupFunction.setScale(popupKeyAppearanceControl.getScale());
                        popupFunction.setOffsetX(popupKeyAppearanceControl.getOffsetX());
                        popupFunction.setOffsetY(popupKeyAppearanceControl.getOffsetY());
                        selectedPopupKey.setColors(popupKeyColorControl.getColors());
                        selectedPopupKey.setSecondaryColors(popupKeySecondaryColorControl.getColors());
                        // The popup key shares the main script spinner, output field and option
                        // spinners with the main function. loadFromPopupKey filled them from this
                        // key, so they must not be reloaded from keyFunction between loading and
                        // committing.
                        popupFunction.setScript(getPopupKeyTypeValue() == 42 ? (Script) scriptSpinner.getSelectedValue() : null);
                        if (getPopupKeyTypeValue() != 2) {
                            popupFunction.setTargetElement(null);
                            popupFunction.setTargetElementId(null);
                        }
                        applyPopupListDefaults();
                        switch (getPopupKeyTypeValue()) {
                            case 1:
                                popupFunction.setOutput(new StyledText(outputField.getText()));
                                break;
                            case 2:
                                popupFunction.setTargetElement((DesignElement) keyTargetSpinner.getSelectedItem().value);
                                popupFunction.setTargetElementId(keyTargetSpinner.getSelectedItem().value == null ? null
                                        : ((DesignElement) keyTargetSpinner.getSelectedItem().value).getId());
                                popupFunction.setReturnAfterPress(returnAfterPressCheckBox.isChecked());
                                break;
                            case 4:
                                popupFunction.setDeleteOption((Integer) deleteSpinner.getSelectedItem().value);
                                if (Entitlements.isLicenseValid()) {
                                    popupFunction.setRepeatCount(repeatModeControl.getSelected() == RadioControl.COUNT_OPTION
                                            ? repeatCountSlider.getValue() : 1);
                                    popupFunction.setRepeatText(repeatModeControl.getSelected() == RadioControl.TEXT_OPTION
                                            ? new StyledText(repeatTextInput.getText()) : null);
                                }
                                break;
                            case 8:
                                popupFunction.setCursorMoveOption((Integer) cursorMoveSpinner.getSelectedItem().value);
                                break;
                            case 14:
                                popupFunction.setMarkOption((Integer) markSpinner.getSelectedItem().value);
                                if (Entitlements.isLicenseValid()) {
                                    popupFunction.setRepeatCount(repeatModeControl.getSelected() == RadioControl.COUNT_OPTION
                                            ? repeatCountSlider.getValue() : 1);
                                    popupFunction.setRepeatText(repeatModeControl.getSelected() == RadioControl.TEXT_OPTION
                                            ? new StyledText(repeatTextInput.getText()) : null);
                                }
                                break;
                            case 20:
                                popupFunction.setMode20Option((Integer) mode20Spinner.getSelectedItem().value);
                                break;
                            case 36:
                                popupFunction.setDateFormat(dateFormatSpinner.getSelectedIndex() == 0
                                        ? customDateFormatInput.getText() : dateFormatSpinner.getSelectedValue().toString());
                                break;
                            case 38:
                                popupFunction.setMode38Option(getPopupKeyTypeValue() == 38
                                        ? ((Integer) mode38Spinner.getSelectedItem().value).intValue() : 0);
                                popupFunction.setMode38ValueA(getPopupKeyTypeValue() == 38 ? mode38SliderA.getValue() : 0);
                                popupFunction.setMode38ValueB(getPopupKeyTypeValue() == 38 ? mode38SliderB.getValue() : 0);
                                break;
                            case 43:
                                popupFunction.setMode43OptionA(mode43SpinnerA.getSelectedItem() != null
                                        ? ((Integer) mode43SpinnerA.getSelectedItem().value).intValue() : 0);
                                popupFunction.setMode43OptionB(mode43SpinnerB.getSelectedItem() != null
                                        ? ((Integer) mode43SpinnerB.getSelectedItem().value).intValue() : 0);
                                break;
                            case 23:
                                popupFunction.setMode23Option(mode23Spinner.getSelectedItem().value.toString());
                                break;
                            case 24:
                                popupFunction.setMode24Option((Integer) mode24Spinner.getSelectedItem().value);
                                break;
                            case 28:
                                if (mode28Spinner.getSelectedItem() != null) {
                                    popupFunction.setMode28Option(mode28Spinner.getSelectedItem().value.toString());
                                }
                                break;
                            case 29:
                                popupFunction.setMode29Option((Integer) mode29Spinner.getSelectedItem().value);
                                break;
                            case 30:
                                popupFunction.setMode30Option(mode30Spinner.getSelectedValue().toString());
                                break;
                            case 32:
                                popupFunction.setMode32Option((Integer) mode32Spinner.getSelectedItem().value);
                                break;
                            case 33:
                                popupFunction.setMode33Option(mode33Spinner.getSelectedValue().toString());
                                break;
                            case 34:
                                popupFunction.setMode34Option((Integer) mode34Spinner.getSelectedValue());
                                break;
                            default:
                                break;
                        }
                        // Each committed popup key function is saved at once.
                        KeyboardDatabase.saveKeyFunction(popupFunction, false, true, null);
                    }
                }
                break;
            case 6:
                keyFunction.setMode6Option((Integer) mode6Spinner.getSelectedItem().value);
                keyFunction.setLabel(labelField.getValue());
                break;
            default:
                break;
        }
        // Leaving type 5 deletes the popup from storage and detaches it, so switching away and
        // back starts with a new popup.
        if (getCurrentType() != 5 && keyFunction.getPopup() != null) {
            KeyboardDatabase.deletePopup(keyFunction.getPopup(), false);
            keyFunction.setPopup(null);
        }
        if (close) {
            KeyboardDatabase.saveKeyFunction(keyFunction, true, true, null);
            close();
        }
    }

    /**
     * The update task is posted to the UI thread of the current activity.
     */
    public static void updateFunctionOnUiThread() {
        if (DesignerApp.getActivity() != null && instance != null) {
            Activity activity = DesignerApp.getActivity();
            KeyboardEditorDialog dialogInstance = instance;
            activity.runOnUiThread(new UpdateFunctionTask(dialogInstance));
        }
    }

    public static List getSecondaryList() {
        KeyFunction function = getKeyFunction();
        if (function != null) {
            return function.getSecondaryList();
        }
        return null;
    }

    public static void selectFirstPopupKey() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.selectFirstPopupKeyInternal();
        }
    }

    public static void refreshControls() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.refreshControlsInternal();
        }
    }

    public static List getPopupPrimaryList() {
        KeyFunction function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getKeyFunction();
        }
        if (function != null) {
            return function.getPrimaryList();
        }
        return null;
    }

    /**
     * Selects the first key of the first row, or nothing when the popup, its rows or that row's
     * keys are missing or empty.
     */
    private void selectFirstPopupKeyInternal() {
        if (keyFunction != null && keyFunction.getPopup() != null && keyFunction.getPopup().getRows() != null
                && keyFunction.getPopup().getRows().size() > 0
                && ((PopupRow) keyFunction.getPopup().getRows().get(0)).getKeys() != null
                && ((PopupRow) keyFunction.getPopup().getRows().get(0)).getKeys().size() > 0) {
            selectedPopupKey = (PopupKey) ((PopupRow) keyFunction.getPopup().getRows().get(0)).getKeys().get(0);
        } else {
            selectedPopupKey = null;
        }
    }

    /**
     * Applies visibility and placement for the current type. The large block runs only when the
     * sub-type changed since the last call. The sub-type is the main type, or for type 5 the
     * selected popup key's type (0 without a key). The label warning, the repeat sliders and the
     * popup panel state are refreshed on every call.
     */
    private void refreshControlsInternal() {
        int type = getCurrentType();
        if (type == 5) {
            // A type 5 function without a popup takes its first popup key as the selection,
            // updates the design's popups and forces a rebuild.
            if (keyFunction != null && keyFunction.getPopup() == null) {
                selectedPopupKey = keyFunction.getFirstPopupKey();
                DesignerApp.getCurrentDesign().updatePopups();
                DesignerApp.getCurrentDesign().setModified(true);
                lastSubType = -1;
            }
        }
        int subType;
        if (type == 5) {
            if (selectedPopupKey != null) {
                subType = getPopupKeyTypeValue();
            } else {
                subType = 0;
            }
        } else {
            subType = type;
        }
        // Leaving type 5 must clear the cache. Example: a popup key of type 1 is selected and the
        // main type is then set to 1. The sub-type stays 1, so without this reset the rebuild
        // would be skipped.
        if (lastType == 5 && type != 5) {
            lastSubType = -1;
        }
        lastType = type;
        // Popup key controls sit one level deeper than the function's own controls
        int column = type == 5 ? 2 : 1;
        if (lastSubType != subType) {
            // Leaving sub-type 30 redraws the preview; entering it redraws in the switch below.
            if (lastSubType == 30) {
                previewKeyboard.redraw();
            }
            lastSubType = subType;
            popupPanel.setVisible(type == 5);
            contentLayout.setVisibility(type == 5 ? 0 : 8);
            if (type == 5) {
                popupKeyboard.setCurrentlyShownKeyboardPopup(keyFunction.getPopup());
                KeyboardView.invalidateView(ResourceIds.keyboardViewPopup);
            }
            mainModeSpinner.setSettingsButtonVisible(hasSettings(type));
            popupKeyTypeSpinner.setSettingsButtonVisible(hasSettings(subType));
            outputField.setVisible(subType == 1);
            outputField.setPlacement(column, 0);
            returnAfterPressCheckBox.setVisible(subType == 2);
            returnAfterPressCheckBox.setPlacement(column, 3);
            keyTargetSpinner.setVisible(subType == 2);
            keyTargetSpinner.setPlacement(column, 1);
            cursorMoveSpinner.setVisible(subType == 8);
            cursorMoveSpinner.setPlacement(column, 0);
            markSpinner.setVisible(subType == 14);
            markSpinner.setPlacement(column, 0);
            deleteSpinner.setVisible(subType == 4);
            deleteSpinner.setPlacement(column, 0);
            mode32Spinner.setVisible(subType == 32);
            mode32Spinner.setPlacement(column, 0);
            doneLayout.setVisibility(type != 16 && type != 3 ? 8 : 0);
            textFieldD.setVisible(type == 16);
            secondOptionCheckBox.setVisible(type == 3);
            mode6Spinner.setVisible(subType == 6);
            mode6Spinner.setPlacement(column, 0);
            mode23Spinner.setVisible(Entitlements.isLicenseValid() && subType == 23);
            mode23Spinner.setPlacement(column, 0);
            mode20Spinner.setVisible(Entitlements.isLicenseValid() && subType == 20);
            mode20Spinner.setPlacement(column, 0);
            mode29Spinner.setVisible(subType == 29);
            mode29Spinner.setPlacement(column, 0);
            mode24Spinner.setVisible(Entitlements.isLicenseValid() && subType == 24);
            mode24Spinner.setPlacement(column, 0);
            mode28Spinner.setVisible(Entitlements.isLicenseValid() && subType == 28);
            mode28Spinner.setPlacement(column, 0);
            mode30Spinner.setVisible(Entitlements.isLicenseValid() && subType == 30);
            mode30Spinner.setPlacement(column, 0);
            mode33Spinner.setVisible(Entitlements.isPremium() && subType == 33);
            mode33Spinner.setPlacement(column, 0);
            mode34Spinner.setVisible(Entitlements.isPremium() && subType == 34);
            mode34Spinner.setPlacement(column, 0);
            dateFormatSpinner.setVisible(Entitlements.isLicenseValid() && subType == 36);
            dateFormatSpinner.setPlacement(column, dateFormatSpinner.getSelectedIndex() == 0 ? 1 : 0);
            KeyFunction function;
            if (type == 5 && selectedPopupKey != null) {
                function = selectedPopupKey.getKeyFunction();
            } else {
                function = keyFunction;
            }
            customDateFormatInput.setExample(function.getDateFormat());
            customDateFormatInput.setPlacement(column, 3);
            scriptSpinner.setVisible(Entitlements.isLicenseValid() && subType == 42);
            scriptSpinner.setPlacement(column, 0);
            // The date-format input and the width sliders are hidden here. Only the switch at the
            // end shows them again, and that switch also runs on calls that skip this block.
            if (subType != 36) {
                customDateFormatInput.setVisible(false);
            }
            if (subType != 16) {
                widthSliderA.setVisible(false);
                widthSliderB.setVisible(false);
                widthSliderC.setVisible(false);
                widthSliderD.setVisible(false);
            }
            mode35Info.setVisible(subType == 35);
            mode35Info.setPlacement(column, 0);
            mode38SliderA.setPlacement(column, 2);
            mode38SliderB.setPlacement(column, 2);
            mode38Spinner.setVisible(subType == 38);
            mode38Spinner.setPlacement(column, 1);
            mode38Toggle.setVisible(subType == 38);
            mode38Toggle.setChecked(DesignerApp.getKeyboardTester() != null && DesignerApp.getKeyboardTester().isRunning());
            mode38Toggle.setPlacement(column, 3);
            mode43SpinnerA.setVisible(subType == 43);
            mode43SpinnerA.setPlacement(column, 1);
            mode43SpinnerB.setVisible(subType == 43);
            mode43SpinnerB.setPlacement(column, 3);
            boolean showMoreButton = keyFunction.getUsageCount() > 0 && Entitlements.isPremium();
            moreButton.setVisibility(showMoreButton ? 0 : 8);
            ((RelativeLayout.LayoutParams) okButton.getLayoutParams()).addRule(20, showMoreButton ? -1 : 0);
            updateListFieldsInternal();
            updateOutputField();
            updatePinButtons();
            modeNoticeText.setVisibility(type == 25 && !DesignerApp.isFeatureUnlocked() ? 0 : 8);
            // A rebuild always hides the repeat mode, count and text controls.
            repeatModeControl.setVisibility(8);
            repeatCountSlider.setVisible(false);
            repeatTextInput.setVisible(false);
        }
        StyledText autoLabel = KeyFunction.getAutoLabel(type, keyFunction.getOutput(), keyFunction.getDeleteOption());
        StyledText warning;
        if (autoLabel != null && !autoLabel.hasSameText(keyFunction.getLabel())) {
            warning = StringResources.formatStyled(ResourceIds2.autoLabelFormat, autoLabel);
        } else {
            warning = null;
        }
        labelField.setWarning(warning, warning != null ? 27 : 8);
        // Repeat sliders appear in scope 1, or in other scopes when the function already carries a
        // delay.
        boolean showRepeat = supportsRepeat() && (functionScope == 1 || keyFunction.getRepeatDelay() != -1.0F);
        int repeatChecked = repeatFirstSlider.isChecked() ? 1 : 0;
        repeatFirstSlider.setVisible(showRepeat);
        repeatFirstSlider.setPlacement(column, repeatChecked);
        repeatNextSlider.setVisible(showRepeat && repeatChecked != 0);
        repeatNextSlider.setPlacement(column, 3);
        if (type == 5) {
            popupPanel.setSummary(buildPopupSummary());
            popupKeyPanel.setSummary(buildPopupKeySummary());
            popupKeyPanel.setVisible(selectedPopupKey != null);
            popupKeyLabelField.setText(selectedPopupKey != null && selectedPopupKey.getLabel() != null
                    ? selectedPopupKey.getLabel().toString() : "");
            popupKeyLabelField.setVisible(selectedPopupKey != null);
            popupKeyAppearanceControl.setVisible(selectedPopupKey != null);
            popupPrimaryListField.setVisible(Entitlements.isPremium() && selectedPopupKey != null);
            popupKeyTypeSpinner.setVisible(selectedPopupKey != null);
            // The popup key options button is enabled only when the popup has more than one key.
            StyleHelper.setButtonEnabled(popupKeyOptionsButton, keyFunction != null && keyFunction.getPopup() != null
                    && keyFunction.getPopup().getKeyCount() > 1);
        }
        switch (subType) {
            case 1:
                // The stored type must be 1 before updateOutputField runs, because that method
                // reads the type from keyFunction, not from the spinner.
                if (type == 1) {
                    keyFunction.setType(1);
                }
                updateOutputField();
                break;
            case 16:
                widthSliderA.setVisible(!appearanceControl.isUseDefaults());
                widthSliderB.setVisible(!appearanceControl.isUseDefaults());
                widthSliderC.setVisible(!appearanceControl.isUseDefaults());
                widthSliderD.setVisible(!appearanceControl.isUseDefaults());
                break;
            case 30:
                previewKeyboard.redraw();
                break;
            case 36: {
                // Placement column 1 is used for the main function and column 2 for a popup key.
                int customFormat = dateFormatSpinner.getSelectedIndex() == 0 ? 1 : 0;
                dateFormatSpinner.setPlacement(type != 5 ? 1 : 2, customFormat);
                customDateFormatInput.setVisible(Entitlements.isLicenseValid() && customFormat != 0);
                break;
            }
            case 38:
                mode38Spinner.setItems(functionScope == 1 ? KeyFunction.getMode38OptionsFull() : KeyFunction.getMode38Options());
                mode38Spinner.setNote(functionScope != 1 ? ResourceIds2.mode38ExtendedHint : -1, StyleHelper.getThemeColor(16));
                break;
            default:
                break;
        }
    }

    public static List getPopupSecondaryList() {
        KeyFunction function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getKeyFunction();
        }
        if (function != null) {
            return function.getSecondaryList();
        }
        return null;
    }

    public static void selectPopupKeyAt(int x, int y) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.selectPopupKeyAtInternal(x, y);
        }
    }

    /**
     * Called when either type spinner changes. It writes the main type and the popup key type into
     * their functions right away, so later refreshes read the new types.
     */
    private void onFunctionTypeChanged() {
        if (keyFunction == null) {
            return;
        }
        int type = (Integer) mainModeSpinner.getSelectedValue();
        int popupKeyType = (Integer) popupKeyTypeSpinner.getSelectedValue();
        // Entering or leaving type 6 stores the mode 6 option (0 when leaving) together with the
        // current label.
        if (type != 6 && keyFunction.getType() == 6 || type == 6 && keyFunction.getType() != 6) {
            keyFunction.setMode6Option(type == 6 ? ((Integer) mode6Spinner.getSelectedItem().value).intValue() : 0);
            keyFunction.setLabel(labelField.getValue());
        }
        if (keyFunction != null) {
            keyFunction.setType(type);
        }
        if (selectedPopupKey != null && selectedPopupKey.getKeyFunction() != null) {
            selectedPopupKey.getKeyFunction().setType(popupKeyType);
        }
        updateOutputField();
        // Switching to type 5 without a popup creates one and adds its first key. addPopupKey
        // refreshes the controls itself, so the rest of this method is skipped.
        if (keyFunction != null && type == 5 && keyFunction.getPopup() == null) {
            keyFunction.setPopup(new Popup(keyFunction));
            DesignerApp.getCurrentDesign().setModified(true);
            addPopupKey();
            return;
        }
        updateVisibility();
        if (KeyboardDatabase.isTutorialActive()) {
            Tutorial.showStep(5, 0);
        }
    }

    private int getMarkOption() {
        return (Integer) markSpinner.getSelectedItem().value;
    }

    public static void selectPopupKey(PopupKey popupKey) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.selectPopupKeyInternal(popupKey);
        }
    }

    public static void refreshAll(boolean redrawPreview, boolean redrawPopup) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.refreshAllInternal(redrawPreview, redrawPopup);
        }
    }

    private int getPopupKeyTypeValue() {
        return (Integer) popupKeyTypeSpinner.getSelectedValue();
    }

    private void selectPopupKeyAtInternal(int x, int y) {
        if (keyFunction != null && keyFunction.getPopup() != null) {
            selectPopupKeyInternal(keyFunction.getPopup().getKeyAt(x, y));
        }
    }

    public static void updateListFields() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.updateListFieldsInternal();
        }
    }

    private StyledText buildPopupKeySummary() {
        StringBuilder builder = new StringBuilder();
        if (selectedPopupKey != null) {
            builder.append(StringResources.formatResource(ResourceIds2.popupKeyHeightFormat, selectedPopupKey.getHeight()));
            builder.append(", ");
            builder.append(StringResources.formatResource(ResourceIds2.popupKeyWidthFormat, selectedPopupKey.getWidth()));
        }
        return new StyledText(builder);
    }

    /**
     * Ignores null and the key that is already selected. Edits to the previous key are committed
     * before the selection moves, so they land on that key and not on the new one.
     */
    private void selectPopupKeyInternal(PopupKey popupKey) {
        if (popupKey != null && !popupKey.equals(selectedPopupKey)) {
            if (selectedPopupKey != null) {
                commitInternal(false);
            }
            selectedPopupKey = popupKey;
            loadFromPopupKey();
            onFunctionTypeChanged();
            popupKeyboard.redraw();
        }
    }

    /**
     * Fills the list fields for the main function and, for type 5, for the selected popup key. For
     * type 5 it also makes sure there is a popup, at least one row and a selected key.
     * labelEditable is read from the owner again on every call.
     */
    private void updateListFieldsInternal() {
        int defaultLists = primaryListField.isChecked() ? 1 : 0;
        // XOR flips the flag: placement 0 while default lists are checked, 1 otherwise.
        primaryListField.setPlacement(0, defaultLists ^ 1);
        secondaryListField.setVisible(Entitlements.isPremium() && defaultLists == 0);
        // A function's own list text is shown only while default lists are not checked.
        if (defaultLists == 0) {
            primaryListField.setText(keyFunction.getPrimaryListText());
            secondaryListField.setText(keyFunction.getSecondaryListText());
        }
        if (getCurrentType() == 5) {
            if (selectedPopupKey == null) {
                if (keyFunction.getPopup() == null) {
                    keyFunction.setPopup(new Popup(keyFunction));
                }
                if (keyFunction.getPopup().getRows().size() == 0) {
                    keyFunction.getPopup().addRow(new PopupRow(keyFunction.getPopup()));
                }
                selectedPopupKey = new PopupKey((PopupRow) keyFunction.getPopup().getRows().get(0));
            }
            int popupDefaultLists = popupPrimaryListField.isChecked() ? 1 : 0;
            if (popupDefaultLists == 0) {
                popupPrimaryListField.setText(selectedPopupKey.getKeyFunction().getPrimaryListText());
                popupSecondaryListField.setText(selectedPopupKey.getKeyFunction().getSecondaryListText());
            }
            popupPrimaryListField.setPlacement(1, popupDefaultLists ^ 1);
            popupSecondaryListField.setVisible(Entitlements.isPremium() && popupDefaultLists == 0);
        }
        labelEditable = owner.isLabelEditable(keyFunction);
        labelField.setVisible(labelEditable);
        appearanceControl.setVisible(labelEditable);
    }

    private StyledText buildPopupSummary() {
        StringBuilder builder = new StringBuilder();
        if (keyFunction != null && keyFunction.getPopup() != null) {
            builder.append(StringResources.formatResource(ResourceIds2.popupRowsFormat, keyFunction.getPopup().getRowCount()));
        }
        return new StyledText(builder);
    }

    static void clearKeyFunction() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.clearKeyFunctionInternal();
        }
    }

    private void updateModeNotice() {
        int type = getCurrentType();
        boolean showNotice;
        if (type != 25) {
            showNotice = false;
        } else {
            showNotice = !DesignerApp.isFeatureUnlocked();
            modeNoticeText.setText(ResourceIds2.modeNoticeText);
        }
        modeNoticeText.setVisibility(!showNotice ? 8 : 0);
    }

    public static StyledText getPopupKeyLabel() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.getPopupKeyLabelInternal();
    }

    public static void clearSelectedPopupKey() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.clearSelectedPopupKeyInternal();
        }
    }

    /**
     * Controls are refreshed before the commit because commitInternal reads their visibility. The
     * repeat interval is stored only while the first repeat slider is visible.
     */
    private void refreshAllInternal(boolean redrawPreview, boolean redrawPopup) {
        if (keyFunction == null) {
            return;
        }
        refreshControlsInternal();
        commitInternal(false);
        updateDateFormatPreview();
        if (redrawPreview) {
            DesignerApp.getCurrentDesign().setModified(true);
            KeyboardView.invalidateView(ResourceIds.keyboardViewPreview);
        }
        if (redrawPopup) {
            KeyboardView.invalidateView(ResourceIds.keyboardViewPopup);
        }
    }

    private StyledText getPopupKeyLabelInternal() {
        if (selectedPopupKey != null) {
            return selectedPopupKey.getLabel();
        }
        return null;
    }

    private void clearSelectedPopupKeyInternal() {
        selectedPopupKey = null;
    }

    /**
     * With default lists checked, the function gets empty lists for now, and commitInternal
     * replaces them with null straight after. Otherwise a missing or empty list is refilled from
     * the copy saved on opening or by the last setPrimaryList/setSecondaryList.
     */
    private void applyListDefaults() {
        if (primaryListField.isChecked()) {
            keyFunction.setPrimaryList(new ArrayList<>());
            keyFunction.setSecondaryList(new ArrayList<>());
        } else {
            if (keyFunction.getPrimaryList() == null || keyFunction.getPrimaryList().size() == 0) {
                keyFunction.setPrimaryList(savedPrimaryList);
            }
            if (keyFunction.getSecondaryList() == null || keyFunction.getSecondaryList().size() == 0) {
                keyFunction.setSecondaryList(savedSecondaryList);
            }
        }
    }

    public static ScrollView getScrollView() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.listPanel;
    }

    private void clearKeyFunctionInternal() {
        keyFunction = null;
    }

    /**
     * Same rule for the selected popup key, using its own saved copies. It requires a selected key
     * that has a function.
     */
    private void applyPopupListDefaults() {
        if (popupPrimaryListField.isChecked()) {
            selectedPopupKey.getKeyFunction().setPrimaryList(new ArrayList<>());
            selectedPopupKey.getKeyFunction().setSecondaryList(new ArrayList<>());
        } else {
            if (selectedPopupKey.getKeyFunction().getPrimaryList() == null
                    || selectedPopupKey.getKeyFunction().getPrimaryList().size() == 0) {
                selectedPopupKey.getKeyFunction().setPrimaryList(savedPopupPrimaryList);
            }
            if (selectedPopupKey.getKeyFunction().getSecondaryList() == null
                    || selectedPopupKey.getKeyFunction().getSecondaryList().size() == 0) {
                selectedPopupKey.getKeyFunction().setSecondaryList(savedPopupSecondaryList);
            }
        }
    }

    public static BaseControl getRepeatFirstSlider() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.repeatFirstSlider;
    }

    public static void setCursorMoveOption(int option) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setCursorMoveOptionInternal(option);
        }
    }

    /**
     * The buttons show each pin's state. The panels scroll, and the hint hides, only while both
     * pins are set.
     */
    private void updatePinButtons() {
        toggleFButton.setImageDrawable(StyleHelper.createLabeledIcon(KeyboardDatabase.isFunctionPinned() ? DrawableResIds.pinned : DrawableResIds.unpinned, "F", 1, 13));
        togglePButton.setImageDrawable(StyleHelper.createLabeledIcon(KeyboardDatabase.isPropertiesPinned() ? DrawableResIds.pinned : DrawableResIds.unpinned, "P", 1, 13));
        previewPanel.setScrollingEnabled(KeyboardDatabase.isPropertiesPinned() && KeyboardDatabase.isFunctionPinned());
        listPanel.setScrollingEnabled(KeyboardDatabase.isPropertiesPinned() && KeyboardDatabase.isFunctionPinned());
        pinHintText.setVisibility(KeyboardDatabase.isPropertiesPinned() && KeyboardDatabase.isFunctionPinned() ? 8 : 0);
    }

    public static BaseControl getRepeatNextSlider() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.repeatNextSlider;
    }

    private void setCursorMoveOptionInternal(int option) {
        cursorMoveSpinner.selectValue(option);
    }

    public static BaseControl getOutputField() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.outputField;
    }

    public static void setDeleteOption(int option) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setDeleteOptionInternal(option);
        }
    }

    /**
     * Only acts for a type 1 main function or for a selected popup key. For the main function, the
     * "same as label" box is offered only with a non-empty label that may be edited; a popup key
     * needs only a non-empty label. A missing or empty output always shows as empty text.
     */
    private void updateOutputField() {
        if (keyFunction != null && keyFunction.getType() == 1) {
            boolean hasLabel;
            if (keyFunction.getLabel() != null && keyFunction.getLabel().getTextLength() > 0 && labelEditable) {
                hasLabel = true;
            } else {
                hasLabel = false;
            }
            outputField.setCheckBoxVisible(hasLabel);
            outputField.setCheckBoxText(StringResources.formatPlain(ResourceIds2.outputSameAsLabelFormat, keyFunction.getLabel()));
            setOutputSameAsLabel(hasLabel && keyFunction.isOutputSameAsLabel());
            if (outputField.isChecked()) {
                outputField.setValue(keyFunction.getOutput());
            }
            if (keyFunction.getOutput() == null || keyFunction.getOutput().getTextLength() == 0) {
                outputField.setValue(StyledText.empty());
            }
        } else if (selectedPopupKey != null && selectedPopupKey.getKeyFunction() != null) {
            KeyFunction function = selectedPopupKey.getKeyFunction();
            boolean hasLabel;
            if (function.getLabel() != null && function.getLabel().getTextLength() > 0) {
                hasLabel = true;
            } else {
                hasLabel = false;
            }
            outputField.setCheckBoxVisible(hasLabel);
            outputField.setCheckBoxText(StringResources.formatPlain(ResourceIds2.outputSameAsLabelFormat, function.getLabel()));
            setOutputSameAsLabel(hasLabel && function.isOutputSameAsLabel());
            if (outputField.isChecked()) {
                outputField.setValue(function.getOutput());
            }
            if (function.getOutput() == null || function.getOutput().getTextLength() == 0) {
                outputField.setValue(StyledText.empty());
            }
        }
    }

    public static BaseControl getLabelField() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.labelField;
    }

    private void setDeleteOptionInternal(int option) {
        deleteSpinner.selectValue(option);
    }

    public static void resetLabel() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.resetLabelInternal();
        }
    }

    public static void showDialogFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.showDialog();
    }

    public static BaseControl getReturnAfterPressCheckBox() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.returnAfterPressCheckBox;
    }

    public static void setFunctionType(int type) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setFunctionTypeInternal(type);
        }
    }

    /**
     * Restores the default label, clears the warning and commits without closing, so the preview
     * shows the change.
     */
    private void resetLabelInternal() {
        if (keyFunction != null) {
            labelField.setValue(keyFunction.getDefaultLabel());
            labelField.setWarning(StyledText.empty(), 8);
            commitInternal(false);
            previewKeyboard.redraw();
        }
    }

    public static void onFunctionTypeChangedFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.onFunctionTypeChanged();
    }

    public static BaseControl getCursorMoveSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.cursorMoveSpinner;
    }

    private void setFunctionTypeInternal(int type) {
        mainModeSpinner.selectValue(type);
    }

    static KeyboardView getPopupKeyboardFor(KeyboardEditorDialog dialogInstance) {
        return dialogInstance.popupKeyboard;
    }

    public static BaseControl getDeleteSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.deleteSpinner;
    }

    public static void setPopupKeyWidth(int width) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyWidthInternal(width);
        }
    }

    static void addPopupKeyFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.addPopupKeyInternal();
    }

    public static BaseControl getMode24Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode24Spinner;
    }

    private void setPopupKeyWidthInternal(int width) {
        if (selectedPopupKey != null) {
            selectedPopupKey.setWidth(width);
        }
    }

    static void openFunctionOptionsFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.openFunctionOptions();
    }

    public static BaseControl getFunctionTypeSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mainModeSpinner;
    }

    public static void setPopupKeyType(int type) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyTypeInternal(type);
        }
    }

    static void openPopupKeyOptionsFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.openPopupKeyOptions();
    }

    public static BaseControl getKeyTargetSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.keyTargetSpinner;
    }

    private void setPopupKeyTypeInternal(int type) {
        popupKeyTypeSpinner.selectValue(type);
        onFunctionTypeChanged();
    }

    static void commitFor(KeyboardEditorDialog dialogInstance, boolean close) {
        dialogInstance.commitInternal(close);
    }

    public static BaseControl getMarkSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.markSpinner;
    }

    public static void setPopupKeyHeight(int height) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyHeightInternal(height);
        }
    }

    static void updatePinButtonsFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.updatePinButtons();
    }

    public static BaseControl getMode6Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode6Spinner;
    }

    private void setPopupKeyHeightInternal(int height) {
        if (selectedPopupKey != null) {
            selectedPopupKey.setHeight(height);
        }
    }

    public static void addPopupKey() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.addPopupKeyInternal();
        }
    }

    public static BaseControl getMode20Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode20Spinner;
    }

    public static void storeFunctionType() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.rememberFunctionType();
        }
    }

    /**
     * Pending edits are committed first so they stay with the previously selected key. The new key
     * goes into the first row still below the license key limit (-1 means no limit). Example: with
     * a limit of 4 and rows of 4 and 2 keys, it lands in the second row and becomes the selection.
     * The popup is saved only when a key was added, but the refresh runs either way.
     */
    private void addPopupKeyInternal() {
        boolean added = false;
        commitInternal(false);
        Popup popup = keyFunction.getPopup();
        if (popup == null) {
            popup = new Popup(keyFunction);
            keyFunction.setPopup(popup);
        }
        if (popup.getLayoutRows() != null) {
            // Put the new key into the first row that still has room for it
            for (int index = 0; index < popup.getLayoutRows().size() && !added; index++) {
                if (Entitlements.getMaxPopupKeys() == -1
                        || ((PopupRow) popup.getRows().get(index)).getKeys().size() < Entitlements.getMaxPopupKeys()) {
                    PopupKey popupKey = new PopupKey((PopupRow) popup.getRows().get(index), 100);
                    ((PopupRow) popup.getRows().get(index)).addKey(popupKey);
                    selectedPopupKey = popupKey;
                    loadFromKeyFunction();
                    refreshControlsInternal();
                    added = true;
                }
            }
        }
        if (!added) {
            if (DesignerApp.getMainScreen() != null) {
                DesignerApp.getMainScreen().showMessage(ResourceIds2.maxPopupKeysReached);
            }
        } else {
            KeyboardDatabase.savePopup(popup, true, true);
        }
        refreshAfterPopupChange();
    }

    public static BaseControl getMode28Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode28Spinner;
    }

    private void openFunctionOptions() {
        if (keyFunction != null && DesignerApp.getMainScreen() != null) {
            DesignerApp.getMainScreen().openDialog(keyFunction, 197);
        }
    }

    public static BaseControl getMode23Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode23Spinner;
    }

    public static void setMarkOption(int option) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setMarkOptionInternal(option);
        }
    }

    private void openPopupKeyOptions() {
        if (selectedPopupKey != null && DesignerApp.getMainScreen() != null) {
            DesignerApp.getMainScreen().openDialog(selectedPopupKey, 26);
        }
    }

    public static BaseControl getMode29Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode29Spinner;
    }

    private void setMarkOptionInternal(int option) {
        markSpinner.selectValue(option);
    }

    /**
     * With release false the object stays and only the dialog is dropped.
     */
    public static void dismiss(boolean release) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.dismissInternal();
            if (release) {
                instance = null;
            }
        }
    }

    /**
     * Requires the dialog to exist as well as the object.
     */
    public static View getContentView() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.dialog.findViewById(ResourceIds.dialogContent);
    }

    public static void setPopupRowCount(int count) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupRowCountInternal(count);
        }
    }

    /**
     * Errors while hiding or refreshing are ignored. The dialog field is cleared in every case, so
     * the next showFor builds a new dialog.
     */
    private void dismissInternal() {
        Dialog currentDialog = dialog;
        if (currentDialog != null) {
            try {
                DialogHelper.dismissDialog(currentDialog);
                dialog.hide();
                if (DesignerApp.getMainScreen() != null && DesignerApp.getMainScreen().getPreview() != null) {
                    DesignerApp.getMainScreen().getPreview().refresh();
                }
                if (DesignerApp.getKeyboardTester() != null) {
                    DesignerApp.getKeyboardTester().refresh();
                }
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    private void setPopupRowCountInternal(int count) {
        if (keyFunction != null && keyFunction.getPopup() != null) {
            keyFunction.getPopup().setRowCount(count);
            popupRowCountSlider.setIntValue(count);
        }
    }

    /**
     * Hides the dialog rather than dismissing it. It forgets the popup key selection so the next
     * opening starts without one, and writes the display text back to the source control.
     */
    private void close() {
        selectedPopupKey = null;
        if (sourceControl != null) {
            sourceControl.setText(keyFunction == null ? "" : keyFunction.getDisplayText());
        }
        if (dialog != null) {
            dialog.hide();
        }
        KeyboardView.invalidateView(ResourceIds.keyboardViewMain);
        if (DesignerApp.getMainScreen() != null && DesignerApp.getMainScreen().getPreview() != null) {
            DesignerApp.getMainScreen().getPreview().refresh();
        }
        if (DesignerApp.getKeyboardTester() != null) {
            DesignerApp.getKeyboardTester().refresh();
        }
    }

    /**
     * Builds a new dialog, dismissing any existing one first. Every control field is recreated and
     * bound to views of the new layout.
     */
    private void createDialog(int scope) {
        if (dialog != null) {
            dismissInternal();
        }
        dialog = new Dialog(DesignerApp.getActivity(), ThemeResIds.dialogTheme);
        dialog.setCancelable(true);
        // 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(LayoutResIds.dialogKeyFunction);
        dialog.setOnShowListener(this);
        primaryListField = new TextFieldControl(ResourceIds2.listTitle, ResourceIds2.listCheckBoxText,
                dialog.findViewById(ResourceIds.tPppCllrPrimaryList), StringResources.getString2(ResourceIds2.listHint), true, 200, 261);
        primaryListField.setVisible(Entitlements.isPremium());
        primaryListField.setEditable(false);
        primaryListField.setPlacement(0, 1);
        primaryListField.setLockHint(ResourceIds2.proOnlyHint);
        secondaryListField = new TextFieldControl(-1, dialog.findViewById(ResourceIds.tPppCllrSecondaryList),
                StringResources.getString2(ResourceIds2.secondaryListHint), 198);
        secondaryListField.setVisible(false);
        secondaryListField.setPlacement(0, 3);
        rootLayout = (RelativeLayout) dialog.findViewById(ResourceIds.rltLytRoot);
        rootLayout.setBackgroundResource(DesignerApp.isAlternativeTheme() ? DrawableResIds.dialogBackgroundAlt : DrawableResIds.dialogBackground);
        listPanel = (CustomControlScrollView) dialog.findViewById(ResourceIds.scrollViewSettings);
        previewPanel = (CustomControlScrollView) dialog.findViewById(ResourceIds.scrollViewPopup);
        functionSelector = (CustomViewToolbarFunctionSelector) dialog.findViewById(ResourceIds.toolbarFunctionSelector);
        functionSelector.setVisibility(DesignerApp.isToolbarEnabled() ? 0 : 8);
        previewKeyboard = (KeyboardView) dialog.findViewById(ResourceIds.keyboardViewPreview);
        dialog.findViewById(ResourceIds.viewSettingsBackground)
                .setBackgroundResource(DesignerApp.isAlternativeTheme() ? DrawableResIds.headerBackgroundAlt : DrawableResIds.headerBackground);
        labelField = new TextFieldControl(ResourceIds2.labelTitle, dialog.findViewById(ResourceIds.tPppCllrLabel), "", 5);
        labelField.setPlacement(0, 1);
        mainModeSpinner = new SpinnerControl(StringResources.getString2(ResourceIds2.functionTypeTitle), dialog.findViewById(ResourceIds.tspnnrFunctionType),
                null, KeyFunction.getTypeOptions(0), 74, 8, StyledText.empty());
        // A sort setting of "1" shows the sorted icon, and any other value shows the unsorted one.
        mainModeSpinner.setPrimaryButton(StyleHelper.getDrawable(KeyboardDatabase.getSettingString(KeyboardDatabase.functionSortSetting).equals("1")
                ? DrawableResIds.listSorted : DrawableResIds.listUnsorted), 180);
        mainModeSpinner.setLockHint(Entitlements.getLockHint(2));
        mainModeSpinner.setPlacement(0, 0);
        mainModeSpinner.setSettingsButtonVisible(hasSettings(getCurrentType()));
        modeNoticeText = StyleHelper.asStyledTextView(dialog.findViewById(ResourceIds.txtVwModeNotice));
        modeNoticeText.setText(ResourceIds2.modeNoticeText);
        keyTargetSpinner = new SpinnerControl(ResourceIds2.keyTargetModeTitle, dialog.findViewById(ResourceIds.tspnnrKeyTargetMode),
                KeyboardDatabase.getTargetOptions(ResourceIds2.keyTargetNone, -1), 8);
        keyTargetSpinner.setPlacement(1, 1);
        outputField = new TextFieldControl(ResourceIds2.outputTitle, ResourceIds2.outputTitle, dialog.findViewById(ResourceIds.tPppCllrOutput),
                "", false, 66, 65);
        outputField.setLockHint(Entitlements.getLockHint(1));
        outputField.setPlacement(1, 0);
        contentLayout = (RelativeLayout) dialog.findViewById(ResourceIds.rltLytPopupView);
        dialog.findViewById(ResourceIds.viewPopupBackground)
                .setBackgroundResource(DesignerApp.isAlternativeTheme() ? DrawableResIds.popupBackgroundAlt : DrawableResIds.popupBackground);
        popupKeyboard = (KeyboardView) dialog.findViewById(ResourceIds.keyboardViewPopup);
        popupKeyboard.setOnTouchListener(KeyboardTouchHandler.getInstance());
        dialog.findViewById(ResourceIds.viewPopupKeyboardBackground).setBackgroundResource(
                DesignerApp.isAlternativeTheme() ? DrawableResIds.popupKeyboardBackgroundAlt : DrawableResIds.popupKeyboardBackground);
        appearanceControl = new ScaleOffsetControl(dialog.findViewById(ResourceIds.slidersKeyAppearance), -1, ResourceIds2.appearanceTitle,
                ResourceIds2.scaleTitle, ResourceIds2.percentUnit, 28, 100, ResourceIds2.offsetXTitle, ResourceIds2.percentUnit, 28, 0,
                ResourceIds2.offsetYTitle, ResourceIds2.percentUnit, 28, 0);
        appearanceControl.setPlacement(0, 3);
        popupKeyPanel = new CollapsiblePanel(ResourceIds2.popupKeySettingsTitle, dialog.findViewById(ResourceIds.pnlPopupKey));
        popupKeyPanel.setPlacement(1, 0);
        // Popup key width ranges from 10 to 400 and height from 5 to 1000, both starting at the
        // keyboard's key scale, or 100 without a keyboard.
        popupKeyWidthSlider = new SliderControl(ResourceIds2.popupKeyWidthTitle, ResourceIds2.percentUnit,
                dialog.findViewById(ResourceIds.tskBrPopupKeyWidth), 10, 400, 28,
                DesignerApp.getCurrentKeyboard() == null ? 100.0F : DesignerApp.getCurrentKeyboard().getKeyScale());
        popupKeyWidthSlider.setPlacement(1, 2);
        popupKeyHeightSlider = new SliderControl(ResourceIds2.popupKeyHeightTitle, ResourceIds2.percentUnit,
                dialog.findViewById(ResourceIds.tskBrPopupKeyHeight), 5, 1000, 28,
                DesignerApp.getCurrentKeyboard() != null ? DesignerApp.getCurrentKeyboard().getKeyScale() : 100.0F);
        popupKeyHeightSlider.setPlacement(1, 2);
        popupKeyColorControl = new ColorControl(ResourceIds2.popupKeyColorsTitle, dialog.findViewById(ResourceIds.colorKeyKeySet), null,
                StringResources.getString2(ResourceIds2.colorsHint), true, 28, false, 1);
        popupKeyColorControl.setPlacement(1, 2);
        popupKeyColorControl.setAdvancedEnabled(Entitlements.isPremium());
        popupKeySecondaryColorControl = new ColorControl(ResourceIds2.popupKeySecondaryColorsTitle,
                dialog.findViewById(ResourceIds.colorKeyKeySetSecondary), null, StringResources.getString2(ResourceIds2.colorsHint), true, 28, false, 1);
        popupKeySecondaryColorControl.setPlacement(1, 3);
        popupKeySecondaryColorControl.setAdvancedEnabled(Entitlements.isPremium());
        popupKeyPanel.addControls(popupKeyWidthSlider, popupKeyHeightSlider, popupKeyColorControl, popupKeySecondaryColorControl);
        popupPanel = new CollapsiblePanel(ResourceIds2.popupSettingsTitle, dialog.findViewById(ResourceIds.pnlPopup));
        popupPanel.setPlacement(1, 0);
        // The popup has between 1 and 10 rows.
        popupRowCountSlider = new SliderControl(ResourceIds2.popupRowsTitle, ResourceIds2.rowsUnit, dialog.findViewById(ResourceIds.tskBrPopupRows),
                1, 10, 28, 0.0F);
        popupRowCountSlider.setPlacement(1, 2);
        popupAlignmentSpinner = new SpinnerControl(ResourceIds2.popupAlignmentTitle, dialog.findViewById(ResourceIds.tspnnrPopupAlignment),
                Popup.getAlignmentOptions(), 8);
        popupAlignmentSpinner.setLockHint(ResourceIds2.proOnlyHint);
        popupAlignmentSpinner.setPlacement(1, 2);
        popupBackgroundControl = new BackgroundControl(ResourceIds2.popupBackgroundTitle, dialog.findViewById(ResourceIds.bckgrndPopup), 28,
                null, StringResources.getString2(ResourceIds2.colorsHint), true, 1, true);
        popupBackgroundControl.setPlacement(1, 2);
        popupBackgroundControl.setAdvancedEnabled(Entitlements.isPremium());
        popupColorControl = new ColorControl(ResourceIds2.popupColorsTitle, dialog.findViewById(ResourceIds.colorPopup), null,
                StringResources.getString2(ResourceIds2.colorsHint), true, 28, true, 1);
        popupColorControl.setPlacement(1, 2);
        popupColorControl.setAdvancedEnabled(Entitlements.isPremium());
        popupSecondaryColorControl = new ColorControl(ResourceIds2.popupSecondaryColorsTitle,
                dialog.findViewById(ResourceIds.colorPopupSecondary), null, StringResources.getString2(ResourceIds2.colorsHint), true, 28, true, 1);
        popupSecondaryColorControl.setPlacement(1, 3);
        popupSecondaryColorControl.setAdvancedEnabled(Entitlements.isPremium());
        popupPanel.addControls(popupRowCountSlider, popupBackgroundControl, popupColorControl, popupSecondaryColorControl);
        popupPanel.addHeaderControl(popupAlignmentSpinner);
        StyleHelper.asStyledTextView(dialog.findViewById(ResourceIds.txtVwPopupKeyHeader));
        popupKeyLabelField = new TextFieldControl(ResourceIds2.popupKeyLabelTitle, ResourceIds2.outputTitle,
                dialog.findViewById(ResourceIds.tPppCllrPopupKeyLabel), "", true, 75, 8);
        popupKeyLabelField.setCheckBoxVisible(false);
        popupKeyLabelField.setPlacement(1, 1);
        popupKeyAppearanceControl = new ScaleOffsetControl(dialog.findViewById(ResourceIds.slidersPopupKeyAppearance), -1,
                ResourceIds2.appearanceTitle, ResourceIds2.scaleTitle, ResourceIds2.percentUnit, 28, 100, ResourceIds2.offsetXTitle,
                ResourceIds2.percentUnit, 28, 0, ResourceIds2.offsetYTitle, ResourceIds2.percentUnit, 28, 0);
        popupKeyAppearanceControl.setPlacement(1, 3);
        popupPrimaryListField = new TextFieldControl(ResourceIds2.listTitle, ResourceIds2.listCheckBoxText,
                dialog.findViewById(ResourceIds.tPppCllrPopupPrimaryList), StringResources.getString2(ResourceIds2.listHint), true, 204, 262);
        popupPrimaryListField.setVisible(Entitlements.isPremium());
        popupPrimaryListField.setEditable(false);
        popupPrimaryListField.setPlacement(1, 1);
        popupPrimaryListField.setLockHint(ResourceIds2.proOnlyHint);
        popupSecondaryListField = new TextFieldControl(-1, dialog.findViewById(ResourceIds.tPppCllrPopupSecondaryList),
                StringResources.getString2(ResourceIds2.secondaryListHint), 202);
        popupSecondaryListField.setVisible(false);
        popupSecondaryListField.setPlacement(1, 3);
        popupKeyTypeSpinner = new SpinnerControl(StringResources.getString2(ResourceIds2.popupKeyTypeTitle), dialog.findViewById(ResourceIds.tspnnrPopupKeyFunctionType),
                null, KeyFunction.getTypeOptions(1), 74, 8, null);
        popupKeyTypeSpinner.setPlacement(1, 0);
        popupKeyTypeSpinner.setSettingsButtonVisible(hasSettings(getPopupKeyTypeValue()));
        cursorMoveSpinner = new SpinnerControl(ResourceIds2.cursorMoveTitle, dialog.findViewById(ResourceIds.tspnnrCursorMoveOption),
                KeyFunction.getCursorMoveOptions(scope), 8);
        cursorMoveSpinner.setPlacement(1, 0);
        markSpinner = new SpinnerControl(ResourceIds2.optionTitle, dialog.findViewById(ResourceIds.tspnnrMarkOption),
                KeyFunction.getMarkOptions(), 74);
        markSpinner.setPlacement(1, 0);
        deleteSpinner = new SpinnerControl(ResourceIds2.deleteTitle, dialog.findViewById(ResourceIds.tspnnrDeleteOption),
                KeyFunction.getDeleteOptions(), 74);
        deleteSpinner.setPlacement(1, 0);
        mode32Spinner = new SpinnerControl(ResourceIds2.mode32Title, dialog.findViewById(ResourceIds.tspnnrMode32Option),
                KeyFunction.getMode32Options(), 74);
        mode32Spinner.setPlacement(1, 0);
        repeatModeControl = new RadioControl(ResourceIds2.repeatModeTitle, ResourceIds2.repeatModeCount, ResourceIds2.repeatModeText,
                dialog.findViewById(ResourceIds.rdGrpRepeatMode), 74, -1);
        repeatCountSlider = new SliderControl(ResourceIds2.repeatCountTitle, ResourceIds2.timesUnit, dialog.findViewById(ResourceIds.tskBrRepeatCount),
                1, 20, 8, 1.0F);
        repeatCountSlider.setLockHint(Entitlements.getLockHint(2));
        repeatTextInput = new TextInputControl(ResourceIds2.repeatTextTitle, dialog.findViewById(ResourceIds.txtInptRepeatText), "", 8, 8);
        repeatTextInput.setLockHint(Entitlements.getLockHint(2));
        // Both repeat sliders range from 0 to 2000 ms.
        repeatFirstSlider = new SliderControl(ResourceIds2.repeatFirstTitle, ResourceIds2.millisecondsUnit,
                dialog.findViewById(ResourceIds.tskBrFunctionRepeatFirst), 0, 2000, -1, 11, 0.0F, 58, ResourceIds2.repeatHint, true);
        repeatFirstSlider.setPlacement(1, 1);
        repeatNextSlider = new SliderControl(ResourceIds2.repeatNextTitle, ResourceIds2.millisecondsUnit,
                dialog.findViewById(ResourceIds.tskBrFunctionRepeatNext), 0, 2000, 8, 0.0F);
        repeatNextSlider.setPlacement(1, 3);
        returnAfterPressCheckBox = new CheckBoxControl(ResourceIds2.returnAfterPressTitle,
                dialog.findViewById(ResourceIds.tchckBxReturnToDesignAndModeAfterOneKeyPress), ResourceIds2.returnAfterPressText, 8);
        returnAfterPressCheckBox.setPlacement(1, 3);
        doneLayout = (LinearLayout) dialog.findViewById(ResourceIds.lnrLytDoneOrNewLine);
        textFieldA = new TextFieldControl(ResourceIds2.textFirstTitle, dialog.findViewById(ResourceIds.tPppCllrTextFirst), null, 68);
        textFieldA.setPlacement(1, 1);
        widthSliderA = new SliderControl(ResourceIds2.widthFirstTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthFirst),
                5, 400, 11, 0.0F);
        widthSliderA.setPlacement(1, 2);
        textFieldB = new TextFieldControl(ResourceIds2.textSecondTitle, dialog.findViewById(ResourceIds.tPppCllrTextSecond), null, 69);
        textFieldB.setPlacement(1, 2);
        widthSliderB = new SliderControl(ResourceIds2.widthSecondTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthSecond),
                5, 400, 11, 0.0F);
        widthSliderB.setPlacement(1, 2);
        textFieldC = new TextFieldControl(ResourceIds2.textThirdTitle, dialog.findViewById(ResourceIds.tPppCllrTextThird), null, 70);
        textFieldC.setPlacement(1, 2);
        widthSliderC = new SliderControl(ResourceIds2.widthThirdTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthThird),
                5, 400, 11, 0.0F);
        widthSliderC.setPlacement(1, 2);
        textFieldD = new TextFieldControl(ResourceIds2.textFourthTitle, dialog.findViewById(ResourceIds.tPppCllrTextFourth), null, 71);
        textFieldD.setPlacement(1, 2);
        widthSliderD = new SliderControl(ResourceIds2.widthFourthTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthFourth),
                5, 400, 11, 0.0F);
        widthSliderD.setPlacement(1, 2);
        firstOptionCheckBox = new CheckBoxControl(ResourceIds2.firstOptionTitle, dialog.findViewById(ResourceIds.tchckBxFirstOption),
                ResourceIds2.firstOptionText, 11);
        firstOptionCheckBox.setPlacement(1, 2);
        secondOptionCheckBox = new CheckBoxControl(ResourceIds2.secondOptionTitle, dialog.findViewById(ResourceIds.tchckBxSecondOption),
                ResourceIds2.secondOptionText, 11);
        secondOptionCheckBox.setPlacement(1, 3);
        mode6Spinner = new SpinnerControl(ResourceIds2.mode6Title, dialog.findViewById(ResourceIds.tspnnrMode6Option),
                KeyFunction.getMode6Options(), 28);
        mode6Spinner.setPlacement(1, 0);
        mode23Spinner = new SpinnerControl(ResourceIds2.mode23Title, dialog.findViewById(ResourceIds.tspnnrMode23Option),
                DesignerApp.getMode23Options(), 11);
        mode23Spinner.setPlacement(1, 0);
        mode20Spinner = new SpinnerControl(ResourceIds2.mode20Title, dialog.findViewById(ResourceIds.tspnnrMode20Option),
                KeyFunction.getMode20Options(), 11);
        mode20Spinner.setPlacement(1, 0);
        mode29Spinner = new SpinnerControl(ResourceIds2.mode29Title, dialog.findViewById(ResourceIds.tspnnrMode29Option),
                KeyFunction.getMode29Options(false, false), 11);
        mode29Spinner.setPlacement(1, 0);
        mode24Spinner = new SpinnerControl(ResourceIds2.mode24Title, dialog.findViewById(ResourceIds.tspnnrMode24Option),
                KeyFunction.getMode24Options(), 11);
        mode24Spinner.setPlacement(1, 0);
        mode28Spinner = new SpinnerControl(ResourceIds2.mode28Title, dialog.findViewById(ResourceIds.tspnnrMode28Option), null, 11);
        mode28Spinner.setPlacement(1, 0);
        mode30Spinner = new SpinnerControl(StringResources.getString2(ResourceIds2.mode30Title), dialog.findViewById(ResourceIds.tspnnrMode30Option), null,
                DesignerApp.getMode30Options(), 28, 8, null);
        mode30Spinner.setPlacement(1, 0);
        mode33Spinner = new SpinnerControl(ResourceIds2.mode33Title, dialog.findViewById(ResourceIds.tspnnrMode33Option),
                StringResources.getMode33Options(true), 11);
        mode33Spinner.setPlacement(1, 0);
        mode34Spinner = new SpinnerControl(ResourceIds2.mode34Title, dialog.findViewById(ResourceIds.tspnnrMode34Option),
                KeyFunction.getMode34Options(), 11);
        mode34Spinner.setPlacement(1, 0);
        dateFormatSpinner = new SpinnerControl(ResourceIds2.dateFormatTitle, dialog.findViewById(ResourceIds.tspnnrDateFormat),
                KeyFunction.getDateFormats(), 11);
        dateFormatSpinner.setPlacement(1, 0);
        customDateFormatInput = new TextInputControl(-1, dialog.findViewById(ResourceIds.txtInptCustomDateFormat), "", 263, 18);
        customDateFormatInput.setPlacement(1, 3);
        mode35Info = new InfoControl(-1, ResourceIds2.mode35Text, dialog.findViewById(ResourceIds.pnlMode35));
        mode35Info.setPlacement(1, 0);
        mode38Spinner = new SpinnerControl(ResourceIds2.optionTitle, dialog.findViewById(ResourceIds.tspnnrMode38Option),
                KeyFunction.getMode38Options(), 11);
        mode38Spinner.setPlacement(1, 1);
        mode38SliderA = new SliderControl(-1, ResourceIds2.mode38Unit, dialog.findViewById(ResourceIds.tskBrMode38ValueA), 0, 100, 8, 0.0F);
        mode38SliderA.setPlacement(1, 2);
        mode38SliderA.setVisible(false);
        mode38SliderB = new SliderControl(-1, ResourceIds2.mode38Unit, dialog.findViewById(ResourceIds.tskBrMode38ValueB), 0, 100, 8, 0.0F);
        mode38SliderB.setPlacement(1, 2);
        mode38SliderB.setVisible(false);
        mode38Toggle = new ToggleControl(ResourceIds2.mode38ToggleTitle, ResourceIds2.mode38ToggleText, ResourceIds2.mode38ToggleHint,
                dialog.findViewById(ResourceIds.tglMode38), 229);
        mode38Toggle.setPlacement(1, 3);
        scriptSpinner = new SpinnerControl(ResourceIds2.scriptTitle, dialog.findViewById(ResourceIds.tspnnrScript), KeyboardDatabase.getScripts(), 278);
        scriptSpinner.setPlacement(1, 2);
        scriptSpinner.setSettingsButtonVisible(true);
        scriptSpinner.setSecondaryButton(StyleHelper.getDrawable(DrawableResIds.edit), 279);
        scriptSpinner.setPrimaryButton(StyleHelper.getDrawable(DrawableResIds.add), 280);
        scriptSpinner.setLockHint(Entitlements.getLockHint(2));
        mode43SpinnerA = new SpinnerControl(ResourceIds2.mode43TitleA, dialog.findViewById(ResourceIds.tspnnrMode43OptionA),
                KeyFunction.getMode43OptionsA(), 11);
        mode43SpinnerA.setPlacement(1, 1);
        mode43SpinnerB = new SpinnerControl(ResourceIds2.mode43TitleB, dialog.findViewById(ResourceIds.tspnnrMode43OptionB),
                KeyFunction.getMode43OptionsB(), 11);
        mode43SpinnerB.setPlacement(1, 3);
        StyleHelper.setupImageButton((ImageButton) dialog.findViewById(ResourceIds.imgBtnAddPopupKey), DrawableResIds.add, this);
        popupKeyOptionsButton = StyleHelper.setupImageButton((ImageButton) dialog.findViewById(ResourceIds.imgBtnPopupKeyOptions),
                DrawableResIds.more, this);
        toggleFButton = StyleHelper.setupImageButtonWithDrawable((ImageButton) dialog.findViewById(ResourceIds.imgBtnPinFunction),
                StyleHelper.createLabeledIcon(DrawableResIds.pinned, "F", 1, 13), this);
        togglePButton = StyleHelper.setupImageButtonWithDrawable((ImageButton) dialog.findViewById(ResourceIds.imgBtnPinProperties),
                StyleHelper.createLabeledIcon(DrawableResIds.pinned, "P", 1, 13), this);
        pinHintText = StyleHelper.setupTextView((TextView) dialog.findViewById(ResourceIds.txtVwPinHint));
        okButton = StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.btnOk), this);
        moreButton = StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.btnMore), this);
        // Mode 28 items are loaded only in the full version, and only when none were set yet.
        if (mode28Spinner.getItems() == null && Entitlements.isLicenseValid()) {
            mode28Spinner.setItems(DesignerApp.getMode28Options());
        }
    }

    public static void setOutputText(String text) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setOutputTextInternal(text);
        }
    }

    public static void deleteKeyFunction() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.deleteKeyFunctionInternal();
        }
    }

    public static boolean isViewShown(int viewId) {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null && dialogInstance.isViewShownInternal(viewId);
    }

    public static void setOutputSameAsLabel(boolean sameAsLabel) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setOutputSameAsLabelInternal(sameAsLabel);
        }
    }

    /**
     * Removes the function from its owner, reloads the preview and releases the object, so a later
     * show() starts fresh.
     */
    private void deleteKeyFunctionInternal() {
        owner.remove(keyFunction, true);
        if (DesignerApp.getMainScreen() != null && DesignerApp.getMainScreen().getPreview() != null) {
            DesignerApp.getMainScreen().getPreview().reload(DesignerApp.getCurrentKeyboard());
        }
        dismiss(true);
    }

    /**
     * The dialog must exist and contain a view with this id.
     */
    private boolean isViewShownInternal(int viewId) {
        return dialog.findViewById(viewId).getVisibility() == 0;
    }

    private void setOutputSameAsLabelInternal(boolean sameAsLabel) {
        outputField.setChecked(sameAsLabel);
    }

    public static void release() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.dialog = DialogHelper.releaseDialog(dialogInstance.dialog);
            instance = null;
        }
    }

    /**
     * Reads the delete, cursor and mark spinners whatever the type, so all three need a selection.
     */
    private boolean supportsRepeat() {
        return KeyFunction.supportsRepeat(getCurrentType(), getDeleteOption(), getCursorMoveOption(), getMarkOption());
    }

    private void setOutputTextInternal(String text) {
        outputField.setText(text);
    }

    public static void toggleFunctionSort() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.toggleFunctionSortNow();
        }
    }

    /**
     * Types listed here get no settings button; every other value, including unknown ones, shows
     * it.
     */
    private boolean hasSettings(int type) {
        switch (type) {
            case 0:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 19:
            case 21:
            case 22:
            case 25:
            case 26:
            case 27:
            case 31:
            case 40:
            case 41:
                return false;
            default:
                return true;
        }
    }

    static void setPopupKeyOutput(StyledText output) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyOutputInternal(output);
        }
    }

    public static boolean isPopupType() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null && dialogInstance.isPopupTypeInternal();
    }

    /**
     * With output-same-as-label on, setting the popup key output also sets its label and the label
     * field.
     */
    private void setPopupKeyOutputInternal(StyledText output) {
        if (selectedPopupKey != null) {
            selectedPopupKey.setOutput(output);
            outputField.setValue(output);
            if (selectedPopupKey.getKeyFunction() != null && selectedPopupKey.getKeyFunction().isOutputSameAsLabel()) {
                selectedPopupKey.setLabel(output);
                popupKeyLabelField.setValue(output);
            }
        }
    }

    public static View getRootView() {
        // Unlike the other entry points, this one requires an existing object.
        return instance.rootLayout;
    }

    private boolean isPopupTypeInternal() {
        return getCurrentType() == 5;
    }

    static void setPopupKeyLabelText(StyledText label) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyLabelTextInternal(label);
        }
    }

    public static String getViewName(int viewId) {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getViewNameInternal(viewId) : "";
    }

    private boolean isTypeShown(int type) {
        return getCurrentType() == type || getCurrentType() == 5 && getPopupKeyTypeValue() == type && selectedPopupKey != null;
    }

    /**
     * The reverse of setPopupKeyOutputInternal: with output-same-as-label on, the label also
     * becomes the output.
     */
    private void setPopupKeyLabelTextInternal(StyledText label) {
        if (selectedPopupKey != null) {
            selectedPopupKey.setLabel(label);
            popupKeyLabelField.setValue(label);
            updateOutputField();
            if (selectedPopupKey.getKeyFunction() != null && selectedPopupKey.getKeyFunction().isOutputSameAsLabel()) {
                selectedPopupKey.getKeyFunction().setOutput(label);
                outputField.setValue(label);
            }
        }
    }

    /**
     * Must list the same ids as getHighlightViewIdsInternal; any other id yields "".
     */
    private String getViewNameInternal(int viewId) {
        return viewId == ResourceIds.rltLytPopupView ? "rltLytPopupView"
                : viewId == ResourceIds.tPppCllrOutput ? "tPppCllrOutput"
                : viewId == ResourceIds.tspnnrKeyTargetMode ? "tspnnrKeyTargetMode"
                : viewId == ResourceIds.tspnnrCursorMoveOption ? "tspnnrCursorMoveOption"
                : viewId == ResourceIds.tspnnrMarkOption ? "tspnnrMarkOption"
                : viewId == ResourceIds.tspnnrDeleteOption ? "tspnnrDeleteOption"
                : viewId == ResourceIds.tskBrFunctionRepeatFirst ? "tskBrFunctionRepeatFirst"
                : viewId == ResourceIds.tchckBxReturnToDesignAndModeAfterOneKeyPress ? "tchckBxReturnToDesignAndModeAfterOneKeyPress"
                : viewId == ResourceIds.colorKeyKeySet ? "colorKeyKeySet" : viewId == ResourceIds.lnrLytDoneOrNewLine ? "lnrLytDoneOrNewLine" : "";
    }

    private void showDialog() {
        dialog.show();
    }

    public static void setLabelText(String text) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setLabelTextInternal(text);
        }
    }

    public static int[] getHighlightViewIds() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getHighlightViewIdsInternal() : new int[0];
    }

    public static void movePopupKey(int x, int y) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.movePopupKeyInternal(x, y);
        }
    }

    public static void setPopupKeyLabel(String label) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyLabelInternal(label);
        }
    }

    /**
     * Must stay in step with getViewNameInternal, which names each of these ids.
     */
    private int[] getHighlightViewIdsInternal() {
        return new int[]{ResourceIds.rltLytPopupView, ResourceIds.tPppCllrOutput, ResourceIds.tspnnrKeyTargetMode, ResourceIds.tspnnrCursorMoveOption,
                ResourceIds.tspnnrMarkOption, ResourceIds.tspnnrDeleteOption, ResourceIds.tskBrFunctionRepeatFirst,
                ResourceIds.tchckBxReturnToDesignAndModeAfterOneKeyPress, ResourceIds.colorKeyKeySet, ResourceIds.lnrLytDoneOrNewLine};
    }

    /**
     * Handles the selected popup key being dragged to (x, y). With no selection, it only selects
     * the key under the point. Otherwise the released pin decides the action: with properties
     * unpinned the key moves, with the function unpinned the key functions are swapped. With both
     * pins set only the controls are reloaded.
     */
    private void movePopupKeyInternal(int x, int y) {
        PopupKey targetKey = keyFunction.getPopup().getKeyAt(x, y);
        PopupKey currentKey = selectedPopupKey;
        if (currentKey == null) {
            KeyboardDatabase.selectPopupKey(targetKey);
            return;
        }
        if (currentKey.equals(targetKey)) {
            return;
        }
        if (!KeyboardDatabase.isPropertiesPinned()) {
            PopupRow targetRow;
            if (targetKey != null) {
                targetRow = targetKey.getRow();
            } else {
                // When no key lies under the point, the target is the row at y with index 0, so
                // the key goes to the start of that row.
                targetRow = selectedPopupKey.getRow().getPopup().getRow(y);
            }
            PopupRow currentRow = selectedPopupKey.getRow();
            int index;
            if (targetKey == null) {
                index = 0;
            } else {
                index = targetRow.indexOf(targetKey);
            }
            if (index != -1 && targetRow != null) {
                currentRow.removeKey(selectedPopupKey);
                targetRow.insertKey(index, selectedPopupKey);
                keyFunction.getPopup().setChanged(true);
                StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.dialogContent));
                popupKeyboard.redraw();
            }
        }
        // Swaps the two function objects and moves the selection to the target key. The function
        // being edited stays the same, but it now sits on the other key.
        if (!KeyboardDatabase.isFunctionPinned() && targetKey != null) {
            KeyFunction function = selectedPopupKey.getKeyFunction();
            selectedPopupKey.setKeyFunction(targetKey.getKeyFunction());
            targetKey.setKeyFunction(function);
            selectedPopupKey = targetKey;
            loadFromPopupKey();
            refreshControlsInternal();
            selectedPopupKey.getRow().getPopup().getKeyFunction().getKey().getKeyboard().getDesign().setModified(true);
            popupKeyboard.redraw();
        }
        loadFromPopupKey();
    }

    private void setPopupKeyLabelInternal(String label) {
        popupKeyLabelField.setText(label);
        if (selectedPopupKey != null) {
            selectedPopupKey.setLabel(new StyledText(label));
        }
        updateOutputField();
        previewKeyboard.redraw();
    }

    /**
     * For type 5 this returns the selected popup key's function, so a key must be selected.
     */
    public static KeyFunction getEditedKeyFunction() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null
                : dialogInstance.keyFunction.getType() == 5 ? instance.selectedPopupKey.getKeyFunction() : instance.keyFunction;
    }

    public static void refreshScripts() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.scriptSpinner.updateItems(KeyboardDatabase.getScripts());
            if (getEditedKeyFunction() != null) {
                instance.scriptSpinner.selectValue(getEditedKeyFunction().getScript());
            }
        }
    }

    private void setLabelTextInternal(String text) {
        labelField.setText(text);
        if (keyFunction != null) {
            keyFunction.setLabel(new StyledText(text));
        }
        updateOutputField();
        previewKeyboard.redraw();
    }

    public void applySavedFunctionType() {
        mainModeSpinner.selectValue(savedFunctionType);
        resetHistoryButton();
    }

    public void hideRepeatControls() {
        repeatModeControl.setVisibility(8);
        repeatCountSlider.setVisible(false);
        repeatTextInput.setVisible(false);
    }

    /**
     * Keeps the current type and switches the history button to its restore action;
     * resetHistoryButton switches it back.
     */
    public void rememberFunctionType() {
        savedFunctionType = getCurrentType();
        mainModeSpinner.setSecondaryButton(StyleHelper.getDrawable(DrawableResIds.history), 179);
        mainModeSpinner.showDropdown();
    }

    public void resetHistoryButton() {
        mainModeSpinner.setSecondaryButton(StyleHelper.getDrawable(DrawableResIds.history), 8);
    }

    /**
     * view.run() is called directly instead of start(), so the body runs right away on the calling
     * thread and no new thread is started.
     */
    @Override
    public void onClick(View view) {
        new Thread() {
            @Override
            public void run() {
                int id = view.getId();
                if (id == ResourceIds.btnOk) {
                    KeyboardEditorDialog.commitFor(KeyboardEditorDialog.this, true);
                } else if (id == ResourceIds.btnMore) {
                    KeyboardEditorDialog.openFunctionOptionsFor(KeyboardEditorDialog.this);
                } else if (id == ResourceIds.imgBtnAddPopupKey) {
                    KeyboardEditorDialog.addPopupKeyFor(KeyboardEditorDialog.this);
                } else if (id == ResourceIds.imgBtnPopupKeyOptions) {
                    KeyboardEditorDialog.openPopupKeyOptionsFor(KeyboardEditorDialog.this);
                } else if (id == ResourceIds.imgBtnPinFunction) {
                    // Toggling one pin always sets the other, so at most one of the two pins is
                    // ever released. This is what lets movePopupKeyInternal either move a key or
                    // swap functions, but never both.
                    KeyboardDatabase.setFunctionPinned(!KeyboardDatabase.isFunctionPinned());
                    KeyboardDatabase.setPropertiesPinned(true);
                    KeyboardEditorDialog.updatePinButtonsFor(KeyboardEditorDialog.this);
                    KeyboardEditorDialog.getPopupKeyboardFor(KeyboardEditorDialog.this).redraw();
                } else if (id == ResourceIds.imgBtnPinProperties) {
                    KeyboardDatabase.setPropertiesPinned(!KeyboardDatabase.isPropertiesPinned());
                    KeyboardDatabase.setFunctionPinned(true);
                    KeyboardEditorDialog.updatePinButtonsFor(KeyboardEditorDialog.this);
                    KeyboardEditorDialog.getPopupKeyboardFor(KeyboardEditorDialog.this).redraw();
                }
            }
        }.run();
    }

    /**
     * Reapplies fullscreen to the dialog window each time it is shown.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (FullscreenHelper.isEnabled()) {
            if (dialog != null && dialog.getWindow() != null) {
                FullscreenHelper.applyTo(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Flips the sort setting between "1" and "0" and updates the icon to match.
     */
    public void toggleFunctionSortNow() {
        int settingKey = KeyboardDatabase.functionSortSetting;
        KeyboardDatabase.setSetting(settingKey, KeyboardDatabase.getSettingString(settingKey).equals("1") ? "0" : "1");
        mainModeSpinner.setPrimaryButton(StyleHelper.getDrawable(KeyboardDatabase.getSettingString(KeyboardDatabase.functionSortSetting).equals("1")
                ? DrawableResIds.listSorted : DrawableResIds.listUnsorted), 180);
    }
}
