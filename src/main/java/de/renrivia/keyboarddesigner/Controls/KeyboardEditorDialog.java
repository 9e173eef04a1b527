/*
 * Edits one key function of a keyboard design in a single dialog that is shared by the whole
 * process, and static methods forward their calls to that one instance. show creates the instance
 * and calls showFor, which binds a KeyboardKey together with its owning FunctionList and scope.
 * loadFromKeyFunction then copies the model into the widgets, and refreshControlsInternal and
 * updateVisibility decide which rows are shown for the selected function type. commitInternal
 * writes the widget values back into the key, and for the popup type it also writes them into the
 * selected popup cell's own function; when closing, it saves and hides the dialog. Popup cells are
 * selected, added and dragged in the popup preview, and the two pin flags in KeyboardDatabase
 * decide whether a drag moves a cell, swaps cell functions, or does both.
 */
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

import app.ui.AssistantPopup;
import app.keyboard2.KeyboardTestRunner;
import app.core.DesignerApp;
import app.core.FileUtils;
import app.core.Entitlements;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.KeySequence;
import app.core.StringResources;
import app.core.StyleHelper;
import app.keyboard.Member;
import app.keyboard.KeyboardKey;
import app.keyboard.FunctionList;
import app.keyboard.KeyboardPage;
import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import app.script.CodeBlock;
import app.ui.OptionRow;
import app.ui.TextRow;
import app.ui.SliderRowControl;
import app.ui.ControlsCloseTask;
import app.ui.ControlRowView;
import app.ui.ControlsSaveTask;

/**
 * A single object acts as the click listener for every button the dialog styles and as the show
 * listener of the Dialog, so onClick tells the buttons apart by view id.
 */
public class KeyboardEditorDialog implements View.OnClickListener, DialogInterface.OnShowListener {
    /**
     * Holds the one live editor. Every static accessor reads it once into a local and does
     * nothing, or returns null, 0 or an empty value, while it is null. show sets it; dismiss(true)
     * and release clear it.
     */
    private static KeyboardEditorDialog instance;
    private SpinnerRow mode32Spinner;
    private ControlRowView popupSecondaryListField;
    private SpinnerRow mode6Spinner;
    private CustomViewToolbarFunctionSelector functionSelector;
    private SpinnerRow mode23Spinner;
    /**
     * The list that holds keyFunction. It is asked whether the label may be edited and is used to
     * remove the function on delete.
     */
    private FunctionList owner;
    private SpinnerRow mode20Spinner;
    private SpinnerRow mode24Spinner;
    private Button okButton;
    private SpinnerRow mode28Spinner;
    private Button moreButton;
    private SpinnerRow mode30Spinner;
    /**
     * Primary list remembered when the dialog opens, or passed in through setPrimaryList.
     * applyListDefaults puts it back whenever the default-lists box is unchecked and the
     * function's own list is null or empty.
     */
    private List savedPrimaryList;
    private SpinnerRow mode29Spinner;
    private List savedSecondaryList;
    private SpinnerRow mode33Spinner;
    /**
     * Only setPopupPrimaryList fills this field. applyPopupListDefaults copies it into the
     * selected popup function whose own primary list is null or empty.
     */
    private List savedPopupPrimaryList;
    private SpinnerRow mode34Spinner;
    private List savedPopupSecondaryList;
    private SpinnerRow dateFormatSpinner;
    private SpinnerRow mode38Spinner;
    private SpinnerRow scriptSpinner;
    private SpinnerRow mode43SpinnerA;
    private SpinnerRow mode43SpinnerB;
    private ControlRowView labelField;
    private ControlRowView textFieldA;
    private ControlRowView textFieldB;
    private ControlRowView textFieldC;
    private ControlRowView textFieldD;
    private OptionRow returnAfterPressCheckBox;
    private OptionRow firstOptionCheckBox;
    private OptionRow secondOptionCheckBox;
    private SeekBarRow repeatFirstSlider;
    private SeekBarRow repeatNextSlider;
    private SeekBarRow widthSliderA;
    private RelativeLayout rootLayout;
    private SeekBarRow widthSliderB;
    private TextView pinHintText;
    private SeekBarRow widthSliderC;
    private TextView modeNoticeText;
    private SeekBarRow widthSliderD;
    private LinearLayout doneLayout;
    private SeekBarRow repeatCountSlider;
    private CustomControlScrollView listPanel;
    private SeekBarRow mode38SliderA;
    private CustomControlScrollView previewPanel;
    private SeekBarRow mode38SliderB;
    private SpinnerRow mainModeSpinner;
    private ControlRowView popupKeyLabelField;
    private KeyboardView previewKeyboard;
    private KeyColorPicker popupBackgroundControl;
    private SpinnerRow keyTargetSpinner;
    private ColorSchemeControl popupKeyColorControl;
    private SpinnerRow popupAlignmentSpinner;
    private ColorSchemeControl popupKeySecondaryColorControl;
    private SeekBarRow popupRowCountSlider;
    private ColorSchemeControl popupColorControl;
    private SeekBarRow popupKeyWidthSlider;
    private ColorSchemeControl popupSecondaryColorControl;
    private SeekBarRow popupKeyHeightSlider;
    private TriStateControl repeatModeControl;
    private ControlRowView outputField;
    private TextInputControl repeatTextInput;
    private KeyboardView popupKeyboard;
    private TextInputControl customDateFormatInput;
    private RelativeLayout contentLayout;
    private TextRow mode35Info;
    private SliderRowControl appearanceControl;
    private TriStateControl mode38Toggle;
    private SliderRowControl popupKeyAppearanceControl;
    /**
     * The function being edited. clearKeyFunction sets it to null, and commitInternal and
     * refreshAllInternal return early while it is null.
     */
    private KeyboardKey keyFunction;
    private ImageButton toggleFButton;
    /**
     * Popup cell whose function the lower panel edits while the main type is 5. close and
     * clearSelectedPopupKey reset it, and updateListFieldsInternal and the type-5 branch of
     * loadFromKeyFunction may fill it again.
     */
    private GridCell selectedPopupKey;
    private ImageButton togglePButton;
    /**
     * Scope passed to show and showFor. Only scope 1 keeps repeat timing on commit and offers the
     * full option list of the type-38 spinner.
     */
    private int functionScope;
    /**
     * The row that opened the dialog. Its text is set to the function name when the dialog closes
     * or a popup change is refreshed.
     */
    private ControlRowView sourceControl;
    private Dialog dialog;
    private ExpandableKeySetControl popupPanel;
    private SpinnerRow popupKeyTypeSpinner;
    private ExpandableKeySetControl popupKeyPanel;
    private SpinnerRow cursorMoveSpinner;
    private ControlRowView primaryListField;
    private SpinnerRow markSpinner;
    private ControlRowView secondaryListField;
    private SpinnerRow deleteSpinner;
    private ControlRowView popupPrimaryListField;
    /**
     * Type stored by rememberFunctionType and put back into the main spinner by
     * applySavedFunctionType.
     */
    private int savedFunctionType = 0;
    /**
     * Comes from owner.isLabelEditable. When false, the label and appearance rows are hidden and
     * the symbol is cleared when closing.
     */
    private boolean labelEditable = true;
    /**
     * lastSubType and lastType cache the last layout that refreshControlsInternal built; the value
     * -1 forces a full rebuild on the next call.
     */
    private int lastSubType = -1;
    private int lastType = -1;
    private ImageButton popupKeyOptionsButton = null;

    /**
     * Without a current activity, no dialog is built here. showFor then builds it, because the
     * dialog field is still null at that point.
     */
    private KeyboardEditorDialog(int scope) {
        if (DesignerApp.getActivity() == null) {
            return;
        }
        createDialog(scope);
    }

    public static GridCell getSelectedPopupKey() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getSelectedPopupKeyInternal() : null;
    }

    /**
     * Writes the widget values into the model without closing, then updates the date preview text
     * from the result.
     */
    public static void commitAndRefresh() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.commitInternal(false);
            instance.updateDateFormatPreview();
        }
    }

    /**
     * Compares the name against every mode of the current design. The loop does not stop at the
     * first match, so when names repeat, the last matching mode stays selected.
     */
    public static void selectTargetElement(String name) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.selectTargetElementInternal(name);
        }
    }

    private GridCell getSelectedPopupKeyInternal() {
        return selectedPopupKey;
    }

    public static void updateRepeatSliders() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.updateRepeatSlidersInternal();
        }
    }

    /**
     * selectByValue receives the Member object, so the spinner has to list that same mode.
     * loadFromKeyFunction rebuilds the list each time.
     */
    private void selectTargetElementInternal(String name) {
        for (Member element : (List<Member>) DesignerApp.getCurrentDesign().getModes()) {
            if (element.getName().equals(name)) {
                keyTargetSpinner.selectByValue(element);
            }
        }
    }

    public static KeyboardKey getKeyFunction() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getKeyFunctionInternal() : null;
    }

    /**
     * When repeating is switched on while a slider holds zero or less, the slider is seeded: the
     * first delay with 333 and the following period with 88. The second slider is shown only while
     * the first one is checked.
     */
    private void updateRepeatSlidersInternal() {
        if (repeatFirstSlider.isChecked() && repeatFirstSlider.getCurrentValue() <= 0) {
            repeatFirstSlider.setValue(333);
        }
        // This also tests the first slider's checked state, so the period is seeded only when
        // repeating is on, even if the period is still zero.
        if (repeatFirstSlider.isChecked() && repeatNextSlider.getCurrentValue() <= 0) {
            repeatNextSlider.setValue(88);
        }
        boolean isChecked = repeatFirstSlider.isChecked();
        repeatNextSlider.setVisible(isChecked);
    }

    /**
     * Recomputes the visibility of every row from the current type, with no cache, unlike
     * refreshControlsInternal. isTypeShown makes each row follow either the main type or the
     * selected popup key's type. Example: main type 5 with popup key type 8 shows
     * cursorMoveSpinner.
     */
    private void updateVisibility() {
        updateModeNotice();
        hideRepeatControls();
        boolean popupType = getCurrentType() == 5;
        // The popup panel, the popup preview layout and the popup cell panel appear only for type
        // 5. The cell panel also needs a selected cell.
        popupPanel.setVisible(popupType);
        popupPanel.setTitleFromItem(buildPopupSummary());
        popupKeyPanel.setVisible(popupType && selectedPopupKey != null);
        popupKeyPanel.setTitleFromItem(buildPopupKeySummary());
        // 0 and 8 are View.VISIBLE and View.GONE. These two values are used for setVisibility
        // throughout this class.
        contentLayout.setVisibility(getCurrentType() == 5 ? 0 : 8);
        if (getCurrentType() == 5) {
            KeyboardView.invalidateViewById(ResourceIds.keyboardViewPopup);
        }
        mainModeSpinner.setSettingsButtonVisible(hasSettings(getCurrentType()));
        popupKeyTypeSpinner.setSettingsButtonVisible(hasSettings(getPopupKeyTypeValue()));
        KeySequence autoLabel;
        // A hint about the automatic label appears only when the function has a default label that
        // differs from the current symbol. Otherwise the start text gets null.
        if (keyFunction.getDefaultLabel() != null && !keyFunction.getDefaultLabel().sameAs(keyFunction.getSymbol())) {
            autoLabel = StringResources.formatSymbols(ResourceIds2.autoLabelFormat, keyFunction.getDefaultLabel());
        } else {
            autoLabel = null;
        }
        labelField.setStartText(autoLabel, autoLabel != null ? 27 : 8);
        outputField.setVisible(isTypeShown(1));
        outputField.setLockHint(Entitlements.getLockHint(1));
        returnAfterPressCheckBox.setVisible(isTypeShown(2));
        keyTargetSpinner.setVisible(isTypeShown(2));
        cursorMoveSpinner.setVisible(isTypeShown(8));
        markSpinner.setVisible(isTypeShown(14));
        deleteSpinner.setVisible(isTypeShown(4));
        mode32Spinner.setVisible(isTypeShown(32));
        // The repeat sliders are offered only in scope 1 and only for types that
        // KeyboardKey.supportsRepeat accepts for the current spinner options.
        repeatFirstSlider.setVisible(supportsRepeat() && functionScope == 1);
        // The period slider depends on whether the first slider's view is actually visible. The
        // line above must therefore run first.
        repeatNextSlider.setVisible(repeatFirstSlider.getView().getVisibility() == 0 && repeatFirstSlider.isChecked());
        // The layout with the four text and width rows belongs only to types 16 and 3.
        doneLayout.setVisibility(getCurrentType() != 16 && getCurrentType() != 3 ? 8 : 0);
        // The appearance toggle being on means every width is at its default. loadFromKeyFunction
        // sets it that way, so the four width sliders appear only while the toggle is off.
        widthSliderA.setVisible(!appearanceControl.isToggleOn() && isTypeShown(16));
        widthSliderB.setVisible(!appearanceControl.isToggleOn() && isTypeShown(16));
        widthSliderC.setVisible(!appearanceControl.isToggleOn() && isTypeShown(16));
        widthSliderD.setVisible(!appearanceControl.isToggleOn() && isTypeShown(16));
        textFieldD.setVisible(getCurrentType() == 16);
        secondOptionCheckBox.setVisible(getCurrentType() == 3);
        mode6Spinner.setVisible(getCurrentType() == 6);
        // These rows need a valid license, and their lock hint explains why they are hidden. Types
        // 33 and 34 use the premium check instead.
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
        // Spinner placement follows the selection. Position 0 is the custom-format entry, which
        // gets a second argument of 1 because the custom input row follows it.
        dateFormatSpinner.setPlacement(1, dateFormatSpinner.getSelectedPosition() == 0 ? 1 : 0);
        // The custom format input is shown only while the date type is active and position 0 is
        // selected.
        boolean customDateFormat = isTypeShown(36) && dateFormatSpinner.getSelectedPosition() == 0;
        customDateFormatInput.setVisible(Entitlements.isLicenseValid() && customDateFormat);
        scriptSpinner.setVisible(Entitlements.isLicenseValid() && isTypeShown(42));
        scriptSpinner.setLockHint(Entitlements.getLockHint(2));
        mode35Info.setVisible(isTypeShown(35));
        mode38Toggle.setVisible(isTypeShown(38));
        // The type-38 toggle mirrors whether KeyboardTestRunner is running; it does not read
        // anything from the model.
        mode38Toggle.applyState(KeyboardTestRunner.isRunning() ? TriStateControl.FIRST : TriStateControl.NONE);
        mode38Spinner.setVisible(isTypeShown(38));
        // In scope 1 the spinner gets the full option list, and in other scopes it gets the short
        // list plus a hint. The hint resource is -1 in scope 1, so no hint is shown there.
        mode38Spinner.setItems(functionScope == 1 ? KeyboardKey.getMode38OptionsFull() : KeyboardKey.getMode38Options());
        mode38Spinner.setHintRes(functionScope != 1 ? ResourceIds2.mode38ExtendedHint : -1, StyleHelper.getColor(16));
        mode43SpinnerA.setVisible(isTypeShown(43));
        mode43SpinnerB.setVisible(isTypeShown(43));
        // The more button needs the function to be used at least once and a premium entitlement.
        // RelativeLayout rule 20 (align parent start) is set to true (-1) on the OK button while
        // the more button shows, and cleared (0) otherwise.
        boolean showMoreButton = keyFunction.getUsageCount() > 0 && Entitlements.isPremium();
        moreButton.setVisibility(showMoreButton ? 0 : 8);
        ((RelativeLayout.LayoutParams) okButton.getLayoutParams()).addRule(20, showMoreButton ? -1 : 0);
        // The list fields, output field and pin buttons are refreshed at the end. At that point
        // every row above has its final visibility.
        updateListFieldsInternal();
        updateOutputField();
        updatePinButtons();
    }

    private KeyboardKey getKeyFunctionInternal() {
        return keyFunction;
    }

    /**
     * Stores the list on the edited function and also caches it in savedPrimaryList, so a later
     * commit with an empty list gets it back. It then redraws the rows and reloads every widget
     * from the model.
     */
    public static void setPrimaryList(List list) {
        KeyboardKey function = getKeyFunction();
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
     * Copies the model into the widgets. Item lists are replaced before values are selected,
     * because selectByValue searches the items that are currently set. At the end the repeat mode
     * rows are hidden again, whatever the switch showed.
     */
    private void loadFromKeyFunction() {
        functionSelector.setKeyboardFunction(keyFunction);
        // The mode list is rebuilt on every load so that modes added since the last open can be
        // chosen as a target.
        keyTargetSpinner.setItems(KeyboardDatabase.getModeItems(ResourceIds2.keyTargetNone, -1));
        cursorMoveSpinner.setItems(KeyboardKey.getCursorMoveOptions(functionScope));
        labelField.setPrimaryLabel(keyFunction.getSymbol());
        KeySequence autoLabel;
        if (keyFunction.getDefaultLabel() != null && !keyFunction.getDefaultLabel().sameAs(keyFunction.getSymbol())) {
            autoLabel = StringResources.formatSymbols(ResourceIds2.autoLabelFormat, keyFunction.getDefaultLabel());
        } else {
            autoLabel = null;
        }
        labelField.setStartText(autoLabel, autoLabel != null ? 27 : 8);
        // The fourth argument is false only for type 16. For that type the toggle is set
        // separately below.
        appearanceControl.setValues(keyFunction.getFontSize(), keyFunction.getXCorrection(), keyFunction.getYCorrection(),
                keyFunction.getType() != 16);
        // The toggle is on only when all seven values are at their defaults: font size and all
        // four widths 100, both offsets 0. Example: first width 80 leaves the toggle off, so the
        // width sliders stay visible.
        if (keyFunction.getType() == 16) {
            boolean defaults = keyFunction.getFontSize() == 100 && keyFunction.getXCorrection() == 0
                    && keyFunction.getYCorrection() == 0 && keyFunction.getFourthWidth() == 100
                    && keyFunction.getFirstWidth() == 100 && keyFunction.getSecondWidth() == 100
                    && keyFunction.getThirdWidth() == 100;
            appearanceControl.setToggle(defaults);
        }
        labelField.setVisible(labelEditable);
        appearanceControl.setVisible(labelEditable);
        mainModeSpinner.selectByValue(keyFunction.getType());
        repeatFirstSlider.setValue(keyFunction.getRepeatAfterFirstTouch());
        // -1 means repeat is off. Any other stored delay, including 0, checks the slider.
        repeatFirstSlider.setCheckedState(keyFunction.getRepeatAfterFirstTouch() != -1.0F);
        repeatFirstSlider.refresh();
        // This changes the model while loading: a function with a first delay but no period gets
        // 88, so the period slider never shows -1.
        if (keyFunction.getRepeatAfterFirstTouch() != -1.0F && keyFunction.getRepeatPeriod() == -1.0F) {
            keyFunction.setRepeatPeriod(88);
        }
        repeatNextSlider.setValue(keyFunction.getRepeatPeriod());
        switch (keyFunction.getType()) {
            case 8:
                cursorMoveSpinner.selectByValue(keyFunction.getCursorOption());
                break;
            case 14:
                markSpinner.selectByValue(keyFunction.getMarkOption());
                // Repeat mode 0 maps to the FIRST state, which commitInternal reads as repeating a
                // count. Any other mode maps to SECOND, which means repeating a text.
                repeatModeControl.applyState(keyFunction.getRepeatMode() == 0 ? TriStateControl.FIRST : TriStateControl.SECOND);
                repeatCountSlider.setValue(keyFunction.getRepeatCount());
                repeatTextInput.setTextWithoutFlag(keyFunction.getRepeatText() != null ? keyFunction.getRepeatText().toString() : "");
                break;
            case 3:
            case 16:
                textFieldA.setPrimaryLabel(keyFunction.getFirstText());
                widthSliderA.setValue(keyFunction.getFirstWidth());
                textFieldB.setPrimaryLabel(keyFunction.getSecondText());
                widthSliderB.setValue(keyFunction.getSecondWidth());
                textFieldC.setPrimaryLabel(keyFunction.getThirdText());
                widthSliderC.setValue(keyFunction.getThirdWidth());
                textFieldD.setPrimaryLabel(keyFunction.getFourthText());
                widthSliderD.setValue(keyFunction.getFourthWidth());
                firstOptionCheckBox.setChecked(keyFunction.isFirstOptionChecked());
                secondOptionCheckBox.setChecked(keyFunction.isSecondOptionChecked());
                break;
            case 20:
                mode20Spinner.selectByValue(keyFunction.getPageIndex());
                break;
            case 36: {
                // The first entry of the list stands for a custom date format
                int customFormat = KeyboardKey.isCustomDateFormat(keyFunction.getEscapeSequence()) ? 1 : 0;
                // A custom format selects the key of the spinner's first item. A preset selects
                // the stored escape sequence itself, which must equal one of the item keys.
                Object selection = customFormat != 0 ? ((KeyValuePair) dateFormatSpinner.getItems().get(0)).key
                        : keyFunction.getEscapeSequence();
                dateFormatSpinner.selectByValue(selection);
                // Placement column 1 is for the function's own rows. loadFromPopupKey uses column
                // 2 for popup keys.
                dateFormatSpinner.setPlacement(1, customFormat);
                dateFormatSpinner.refresh();
                customDateFormatInput.setTextWithoutFlag(keyFunction.getEscapeSequence());
                customDateFormatInput.setVisible(customFormat != 0);
                break;
            }
            case 38:
                mode38Spinner.setItems(functionScope == 1 ? KeyboardKey.getMode38OptionsFull() : KeyboardKey.getMode38Options());
                mode38Spinner.selectByValue(keyFunction.getWordSource());
                mode38SliderA.setValue(keyFunction.getWordCount());
                mode38SliderB.setValue(keyFunction.getWordOrder());
                break;
            case 23:
                mode23Spinner.selectByValue(keyFunction.getCommand() != null ? keyFunction.getCommand() : "");
                break;
            case 24:
                mode24Spinner.selectByValue(keyFunction.getMemorySlot());
                break;
            case 42:
                scriptSpinner.selectByValue(keyFunction.getCodeBlock());
                break;
            case 43:
                mode43SpinnerA.selectByValue(keyFunction.getSelectionMarkOption());
                mode43SpinnerB.selectByValue(keyFunction.getSelectionDeleteOption());
                break;
            case 1:
                outputField.setPrimaryLabel(keyFunction.getOutput());
                setOutputSameAsLabelInternal(labelEditable && keyFunction.isSameAsOutput());
                updateOutputField();
                break;
            case 2:
                keyTargetSpinner.selectByValue(keyFunction.getTargetMode());
                returnAfterPressCheckBox.setChecked(keyFunction.isReturnLastMode());
                break;
            case 4:
                deleteSpinner.selectByValue(keyFunction.getDeleteOption());
                repeatModeControl.applyState(keyFunction.getRepeatMode() == 0 ? TriStateControl.FIRST : TriStateControl.SECOND);
                repeatCountSlider.setValue(keyFunction.getRepeatCount());
                repeatTextInput.setTextWithoutFlag(keyFunction.getRepeatText() != null ? keyFunction.getRepeatText().toString() : "");
                break;
            // A type-5 function always gets a popup page here, so the getPopup null checks below
            // never find null.
            case 5:
                if (keyFunction.getPopup() == null) {
                    keyFunction.setPopup(new KeyboardPage(keyFunction));
                }
                popupKeyboard.setCurrentlyShownKeyboardPopup(keyFunction.getPopup());
                popupRowCountSlider.setValue(keyFunction.getPopup() == null ? 1 : keyFunction.getPopup().getRowCount());
                popupAlignmentSpinner.selectByValue(keyFunction.getPopup() == null ? 0 : keyFunction.getPopup().getRowPosition());
                popupBackgroundControl.bindKey(keyFunction.getPopup().getColorBackground());
                popupBackgroundControl.setDefaultKey(
                        keyFunction.getPopup().getOwner().getKey().getColumn().getBoard().getColorPopupBackground());
                popupColorControl.setColorSet(keyFunction.getPopup().getKeySet());
                popupColorControl.setKeyboardSettings(keyFunction.getPopup());
                popupColorControl.setDefaultColors(
                        keyFunction.getPopup().getOwner().getKey().getColumn().getBoard().getPopupColorSet());
                popupSecondaryColorControl.setColorSet(keyFunction.getPopup().getAltKeySet());
                popupSecondaryColorControl.setKeyboardSettings(keyFunction.getPopup());
                popupSecondaryColorControl.setDefaultColors(
                        keyFunction.getPopup().getOwner().getKey().getColumn().getBoard().getMarkedColorSet());
                // If no cell is selected and KeyboardDatabase's listener cell lives on this popup
                // page, that cell is taken over, so an outside selection carries into the dialog.
                if (selectedPopupKey == null && KeyboardDatabase.getListener() != null && KeyboardDatabase.getListener().getColumn().getPage() == keyFunction.getPopup()) {
                    selectedPopupKey = KeyboardDatabase.getListener();
                }
                // Otherwise the first cell of the first row is used. With an empty page, nothing
                // is selected and the cell widgets keep their old values.
                if (selectedPopupKey == null) {
                    selectFirstPopupKeyInternal();
                }
                if (selectedPopupKey != null) {
                    loadFromPopupKey();
                }
                break;
            case 6:
                mode6Spinner.selectByValue(keyFunction.getMarkOption());
                break;
            case 28:
                mode28Spinner.selectByValue(keyFunction.getClipboardText() != null ? keyFunction.getClipboardText() : "");
                break;
            case 29:
                mode29Spinner.selectByValue(keyFunction.getHighlightMarkOption());
                break;
            case 30:
                mode30Spinner.selectByValue(keyFunction.getUserText() != null ? keyFunction.getUserText() : "");
                break;
            case 32:
                mode32Spinner.selectByValue(keyFunction.getMagnifierMode());
                break;
            case 33:
                mode33Spinner.selectByValue(keyFunction.getInputMethodId() != null ? keyFunction.getInputMethodId() : "");
                break;
            case 34:
                mode34Spinner.selectByValue(keyFunction.getCursorMove());
                break;
            default:
                break;
        }
        // The two type-38 sliders apply only to word source 1 and stay hidden for any other
        // source.
        mode38SliderA.setVisible(isTypeShown(38) && keyFunction.getWordSource() == 1);
        mode38SliderB.setVisible(isTypeShown(38) && keyFunction.getWordSource() == 1);
        // Types 3 and 16 call the label field a text title; every other type uses the label title.
        labelField.setTitleResource(keyFunction.getType() != 3 && keyFunction.getType() != 16 ? ResourceIds2.labelTitle : ResourceIds2.textTitle);
        primaryListField.setPrimaryText(keyFunction.getPrimaryListText());
        // Checked means the function uses the default lists. updateListFieldsInternal then hides
        // the secondary list row.
        primaryListField.setChecked(keyFunction.usesDefaultLists());
        secondaryListField.setPrimaryText(keyFunction.getSecondaryListText());
        updateDateFormatPreview();
        // Hiding the repeat controls last undoes any visibility the type switch may have caused,
        // so they start hidden after each load.
        hideRepeatControls();
    }

    /**
     * Reads the main spinner, not the model, so it reports a selection that has not been committed
     * yet. It returns 0 while no editor exists.
     */
    public static int getFunctionType() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getFunctionTypeInternal() : 0;
    }

    /**
     * Works like setPrimaryList, but for the selected popup cell's function. The list is cached
     * only when the dialog exists, and the reload afterwards is of the main function.
     */
    public static void setPopupPrimaryList(List list) {
        KeyboardKey function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getPopupFunction();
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

    /**
     * The spinner values are boxed Integers, and this unboxes the selected value.
     */
    private int getFunctionTypeInternal() {
        return (Integer) mainModeSpinner.getSelectedValue();
    }

    public static void setSecondaryList(List list) {
        KeyboardKey function = getKeyFunction();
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
     * Loads the selected popup cell into the popup-specific widgets and into the shared type rows.
     * If the cell has no function yet, these defaults apply: scale 100, offsets 0, type 0.
     */
    private void loadFromPopupKey() {
        if (selectedPopupKey == null) {
            return;
        }
        popupKeyWidthSlider.setValue(selectedPopupKey.getWidth());
        popupKeyHeightSlider.setValue(selectedPopupKey.getHeight());
        popupKeyLabelField.setPrimaryLabel(selectedPopupKey.getPopupLabel());
        KeyboardKey popupFunction = selectedPopupKey.getPopupFunction();
        int scale = popupFunction == null ? 100 : popupFunction.getFontSize();
        int offsetX = popupFunction == null ? 0 : popupFunction.getXCorrection();
        int offsetY = popupFunction == null ? 0 : popupFunction.getYCorrection();
        int type = popupFunction == null ? 0 : popupFunction.getType();
        popupKeyAppearanceControl.setValues(scale, offsetX, offsetY, type != 16);
        // The default-lists box counts as unchecked when the cell has no function, and the list
        // texts then keep their previous contents.
        popupPrimaryListField.setChecked(popupFunction != null && popupFunction.usesDefaultLists());
        if (popupFunction != null) {
            popupPrimaryListField.setPrimaryText(popupFunction.getPrimaryListText());
            popupSecondaryListField.setPrimaryText(popupFunction.getSecondaryListText());
        }
        updateListFieldsInternal();
        // For type 16, the toggle is on only when the popup function exists and all seven
        // appearance and width values are at their defaults, the same rule loadFromKeyFunction
        // applies.
        if (type == 16) {
            KeyboardKey function = selectedPopupKey.getPopupFunction();
            boolean defaults = function != null && function.getFontSize() == 100 && function.getXCorrection() == 0
                    && function.getYCorrection() == 0 && function.getFourthWidth() == 100
                    && function.getFirstWidth() == 100 && function.getSecondWidth() == 100
                    && function.getThirdWidth() == 100;
            appearanceControl.setToggle(defaults);
        }
        popupKeyTypeSpinner.selectByValue(type);
        popupKeyColorControl.setColorSet(selectedPopupKey.getPrimaryKeySet());
        popupKeyColorControl.setLayoutSettings(selectedPopupKey);
        popupKeyColorControl.setDefaultColors(selectedPopupKey.getDefaultColors());
        popupKeySecondaryColorControl.setColorSet(selectedPopupKey.getSecondaryKeySet());
        popupKeySecondaryColorControl.setLayoutSettings(selectedPopupKey);
        popupKeySecondaryColorControl.setDefaultColors(selectedPopupKey.getDefaultSecondaryColors());
        // The type rows below are the same widgets the main function uses. While a popup cell is
        // selected they hold the cell's values, and commitInternal reads them back for that cell.
        KeyboardKey function = selectedPopupKey.getPopupFunction();
        switch (type) {
            case 1:
                // A missing function shows an empty output and an unchecked same-as-label box, so
                // no values from the previously selected cell are left behind.
                outputField.setPrimaryLabel(function == null ? KeySequence.empty() : function.getOutput());
                setOutputSameAsLabel(function != null && function.isSameAsOutput());
                updateOutputField();
                break;
            case 2:
                // With no function, the spinner is asked to select null, which matches an entry
                // only if the list has one with a null key.
                keyTargetSpinner.selectByValue(function == null ? null : function.getTargetMode());
                break;
            case 4:
                if (function != null) {
                    deleteSpinner.selectByValue(function.getDeleteOption());
                    repeatModeControl.applyState(function.getRepeatMode() == 0 ? TriStateControl.FIRST : TriStateControl.SECOND);
                    repeatCountSlider.setValue(function.getRepeatCount());
                    repeatTextInput.setTextWithoutFlag(function.getRepeatText() != null ? function.getRepeatText().toString() : "");
                }
                break;
            case 8:
                if (function != null) {
                    cursorMoveSpinner.selectByValue(function.getCursorOption());
                }
                break;
            case 14:
                if (function != null) {
                    markSpinner.selectByValue(function.getMarkOption());
                    repeatModeControl.applyState(function.getRepeatMode() == 0 ? TriStateControl.FIRST : TriStateControl.SECOND);
                    repeatCountSlider.setValue(function.getRepeatCount());
                    repeatTextInput.setTextWithoutFlag(function.getRepeatText() != null ? function.getRepeatText().toString() : "");
                }
                break;
            case 20:
                if (function != null) {
                    mode20Spinner.selectByValue(function.getPageIndex());
                }
                break;
            case 36:
                if (function != null) {
                    int customFormat = KeyboardKey.isCustomDateFormat(function.getEscapeSequence()) ? 1 : 0;
                    Object selection = customFormat != 0 ? ((KeyValuePair) dateFormatSpinner.getItems().get(0)).key
                            : function.getEscapeSequence();
                    dateFormatSpinner.selectByValue(selection);
                    // Column 2 places the date spinner among the popup cell's rows.
                    dateFormatSpinner.setPlacement(2, customFormat);
                    dateFormatSpinner.refresh();
                    customDateFormatInput.setTextWithoutFlag(function.getEscapeSequence());
                    customDateFormatInput.setVisible(customFormat != 0);
                }
                break;
            case 38:
                if (function != null) {
                    // Popup cells always get the full type-38 option list, whatever the scope.
                    mode38Spinner.setItems(KeyboardKey.getMode38OptionsFull());
                    mode38Spinner.selectByValue(function.getWordSource());
                    mode38SliderA.setValue(function.getWordCount());
                    mode38SliderB.setValue(function.getWordOrder());
                    mode38SliderA.setVisible(isTypeShown(38) && function.getWordSource() == 1);
                    mode38SliderB.setVisible(isTypeShown(38) && function.getWordSource() == 1);
                }
                break;
            case 23:
                if (function != null) {
                    mode23Spinner.selectByValue(function.getCommand() != null ? function.getCommand() : "");
                }
                break;
            case 24:
                if (function != null) {
                    mode24Spinner.selectByValue(function.getMemorySlot());
                }
                break;
            case 42:
                if (function != null) {
                    scriptSpinner.selectByValue(function.getCodeBlock());
                }
                break;
            case 43:
                if (function != null) {
                    mode43SpinnerA.selectByValue(function.getSelectionMarkOption());
                    mode43SpinnerB.selectByValue(function.getSelectionDeleteOption());
                }
                break;
            case 28:
                if (function != null) {
                    mode28Spinner.selectByValue(function.getClipboardText() != null ? function.getClipboardText() : "");
                }
                break;
            case 29:
                if (function != null) {
                    mode29Spinner.selectByValue(function.getHighlightMarkOption());
                }
                break;
            case 30:
                if (function != null) {
                    mode30Spinner.selectByValue(function.getUserText() != null ? function.getUserText() : "");
                }
                break;
            case 32:
                if (function != null) {
                    mode32Spinner.selectByValue(function.getMagnifierMode());
                }
                break;
            case 33:
                if (function != null) {
                    mode33Spinner.selectByValue(function.getInputMethodId() != null ? function.getInputMethodId() : "");
                }
                break;
            case 34:
                if (function != null) {
                    mode34Spinner.selectByValue(function.getCursorMove());
                }
                break;
            default:
                break;
        }
        // The date preview is recomputed because the selected function may now be the popup cell's
        // function.
        updateDateFormatPreview();
    }

    /**
     * Reads the key of the selected item as an Integer. supportsRepeat uses it whatever the
     * current type is.
     */
    private int getCursorMoveOption() {
        return (Integer) cursorMoveSpinner.getSelectedItem().key;
    }

    public static void setPopupSecondaryList(List list) {
        KeyboardKey function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getPopupFunction();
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
     * The control's item count becomes the scope. The instance is created once and reused, so
     * later calls pass that count only through showFor, and only when the control has a list.
     */
    public static void show(ControlRowView control) {
        if (instance == null) {
            instance = new KeyboardEditorDialog(control.getItemCount());
        }
        if (control.getList() != null) {
            instance.showFor(control, control.getList(), control.getItem(), control.getItemCount());
        }
    }

    private int getDeleteOption() {
        return (Integer) deleteSpinner.getSelectedItem().key;
    }

    public static void toggleOutputSameAsLabel() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.toggleOutputSameAsLabelInternal();
        }
    }

    /**
     * Formats the stored escape sequence with the current date to preview it. When a type-5 key
     * has a selected cell with a function, that cell's function is used. The preview text ends
     * with a space.
     */
    private void updateDateFormatPreview() {
        KeyboardKey function;
        if (keyFunction.getType() == 5 && selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null) {
            function = selectedPopupKey.getPopupFunction();
        } else {
            function = keyFunction;
        }
        // When a preset is selected (position above 0), the preview is shown as a hint next to the
        // spinner. When the custom entry is selected, or nothing is (position 0 or below), it is
        // shown under the custom input instead.
        dateFormatSpinner.setHintText(dateFormatSpinner.getSelectedPosition() == 0 ? ""
                : FileUtils.formatDate(function.getEscapeSequence(), new Date()) + " ", StyleHelper.getColor(16));
        customDateFormatInput.setMessageText(dateFormatSpinner.getSelectedPosition() <= 0
                ? FileUtils.formatDate(function.getEscapeSequence(), new Date()) + " " : "", StyleHelper.getColor(16));
    }

    private int getCurrentType() {
        return (Integer) mainModeSpinner.getSelectedValue();
    }

    /**
     * The checkbox flips first, and its new state is written to the model at once. It goes to the
     * selected popup function when the main type is 5 and one exists; otherwise it goes to the
     * main function.
     */
    private void toggleOutputSameAsLabelInternal() {
        outputField.toggleChecked();
        if (selectedPopupKey != null && isPopupType() && selectedPopupKey.getPopupFunction() != null) {
            selectedPopupKey.getPopupFunction().setSameAsOutput(outputField.isChecked());
        } else if (keyFunction != null) {
            keyFunction.setSameAsOutput(outputField.isChecked());
        }
    }

    /**
     * Binds a function to the dialog and shows the current state. Both layout caches are reset to
     * -1, so refreshControlsInternal rebuilds every row even if the type equals the one shown last
     * time.
     */
    private void showFor(ControlRowView control, FunctionList functionOwner, KeyboardKey function, int scope) {
        lastSubType = -1;
        lastType = -1;
        if (dialog == null) {
            createDialog(scope);
        }
        // With no function to edit, a new one with type 0 and the given scope is added to the
        // owner list, and the opening control is pointed at it.
        if (function == null) {
            function = functionOwner.addFunction(new KeyboardKey(DesignerApp.getCurrentLayout(), DesignerApp.getCurrentKey(), 0, scope));
            control.setItem(function);
        }
        sourceControl = control;
        functionScope = scope;
        keyFunction = function;
        owner = functionOwner;
        labelEditable = functionOwner.isLabelEditable(function);
        // The function's lists are captured now, so applyListDefaults can restore them if they
        // become empty during editing.
        savedPrimaryList = keyFunction.getPrimaryList();
        savedSecondaryList = keyFunction.getSecondaryList();
        // Both pin flags are set to true on every open, whatever they were when the dialog was
        // last used.
        KeyboardDatabase.setPropertiesPinned(true);
        KeyboardDatabase.setFunctionPinned(true);
        // Loading must come before refreshControlsInternal, because the refresh reads spinner
        // selections that the load sets.
        loadFromKeyFunction();
        resetHistoryButton();
        refreshControlsInternal();
        // The dialog is resized to its content area after the rows for the loaded type are
        // visible.
        StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.dialogContent));
        appearanceControl.setExpanded(false);
        if (FullscreenHelper.isEnabled()) {
            FullscreenHelper.apply();
        }
        if (DesignerApp.getActivity() != null) {
            // A ControlsCloseTask for this instance is posted to the UI thread; without an
            // activity, nothing is posted.
            DesignerApp.getActivity().runOnUiThread(new ControlsCloseTask(this));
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
     * Commits the current edits, marks the design modified and redraws the popup view, the preview
     * and the popup keyboard. The dialog is then resized, because the popup rows and cells may
     * have changed.
     */
    private void refreshAfterPopupChange() {
        commitInternal(false);
        DesignerApp.getCurrentDesign().setModified(true);
        KeyboardView view = KeyboardView.getViewById(ResourceIds.keyboardViewPopup);
        if (view != null) {
            view.postInvalidate();
        }
        previewKeyboard.postInvalidate();
        popupKeyboard.postInvalidate();
        StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.dialogContent));
        if (sourceControl != null) {
            sourceControl.setPrimaryText(keyFunction == null ? "" : keyFunction.getName());
        }
        updateOutputField();
        refreshControlsInternal();
    }

    public static List getPrimaryList() {
        KeyboardKey function = getKeyFunction();
        if (function != null) {
            return function.getPrimaryList();
        }
        return null;
    }

    /**
     * Writes every widget back into keyFunction. Each setter that belongs to a type receives the
     * widget value only when that type is selected; otherwise it receives a neutral value such as
     * "", 0, null, 1 or 61. Committing after a type change therefore clears the data of the old
     * type.
     */
    private void commitInternal(boolean close) {
        if (keyFunction == null) {
            if (close) {
                close();
            }
            return;
        }
        // The symbol, type and appearance are written first. The type-specific code below then
        // reads the new type through getCurrentType.
        keyFunction.setSymbol(labelField.getPrimaryDisplay());
        keyFunction.setType(getCurrentType());
        keyFunction.setSymbolFontSize(appearanceControl.getValueA());
        keyFunction.setSymbolXCorrection(appearanceControl.getValueB());
        keyFunction.setSymbolYCorrection(appearanceControl.getValueC());
        keyFunction.setCommand(getCurrentType() == 23 ? mode23Spinner.getSelectedItem().key.toString() : "");
        // Type 20 takes the page index from its spinner; every other type stores 61.
        keyFunction.setPageIndex(getCurrentType() == 20 ? ((Integer) mode20Spinner.getSelectedItem().key).intValue() : 61);
        keyFunction.setHighlightMarkOption(getCurrentType() == 29 ? ((Integer) mode29Spinner.getSelectedItem().key).intValue() : 0);
        keyFunction.setMemorySlot(getCurrentType() == 24 ? ((Integer) mode24Spinner.getSelectedItem().key).intValue() : 0);
        keyFunction.setClipboardText(getCurrentType() == 28 ? mode28Spinner.getSelectedItem().key.toString() : "");
        keyFunction.setUserText(getCurrentType() == 30 && mode30Spinner.getSelectedValue() != null
                ? mode30Spinner.getSelectedValue().toString() : "");
        keyFunction.setInputMethodId(getCurrentType() == 33 && mode33Spinner.getSelectedValue() != null
                ? mode33Spinner.getSelectedValue().toString() : "");
        // The cursor move value falls back to 1, not 0, when type 34 is not selected or its
        // spinner has no value.
        keyFunction.setCursorMove(getCurrentType() == 34 && mode34Spinner.getSelectedValue() != null
                ? ((Integer) mode34Spinner.getSelectedValue()).intValue() : 1);
        // For type 36, position 0 stores the custom input text and any other position stores the
        // preset value. Other types store an empty escape sequence.
        keyFunction.setEscapeSequence(getCurrentType() == 36 && dateFormatSpinner.getSelectedValue() != null
                ? dateFormatSpinner.getSelectedPosition() == 0 ? customDateFormatInput.getText()
                : dateFormatSpinner.getSelectedValue().toString() : "");
        keyFunction.setWordSource(getCurrentType() == 38 ? ((Integer) mode38Spinner.getSelectedItem().key).intValue() : 0);
        keyFunction.setWordCount(getCurrentType() == 38 ? mode38SliderA.getCurrentValue() : 0);
        keyFunction.setWordOrder(getCurrentType() == 38 ? mode38SliderB.getCurrentValue() : 0);
        keyFunction.setCodeBlock(getCurrentType() == 42 ? (CodeBlock) scriptSpinner.getSelectedValue() : null);
        keyFunction.setSelectionMarkOption(getCurrentType() == 43 && mode43SpinnerA.getSelectedItem() != null
                ? ((Integer) mode43SpinnerA.getSelectedItem().key).intValue() : 0);
        keyFunction.setSelectionDeleteOption(getCurrentType() == 43 && mode43SpinnerB.getSelectedItem() != null
                ? ((Integer) mode43SpinnerB.getSelectedItem().key).intValue() : 0);
        // When the default-lists box is checked, the function first gets empty lists, and the
        // block further down then sets both to null. When it is unchecked, empty or missing lists
        // are refilled from the saved ones.
        applyListDefaults();
        updateDateFormatPreview();
        if (getCurrentType() != 2) {
            keyFunction.setTargetMode(null);
            keyFunction.setTargetModeId(null);
        }
        if (getCurrentType() != 42) {
            keyFunction.setCodeBlock(null);
        }
        // When the main type is 5, a popup cell function that is not of type 42 loses any code
        // block it held.
        if (getCurrentType() == 5) {
            if (selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null
                    && selectedPopupKey.getPopupFunction().getType() != 42) {
                selectedPopupKey.getPopupFunction().setCodeBlock(null);
            }
        }
        // Popup cell functions never keep repeat timing: both values go to -1 on every commit of a
        // popup.
        if (getCurrentType() == 5) {
            if (selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null) {
                selectedPopupKey.getPopupFunction().setRepeatAfterFirstTouch(-1);
                selectedPopupKey.getPopupFunction().setRepeatPeriod(-1);
            }
        }
        // Repeat timing is kept only in scope 1 for types that support it. The period becomes -1
        // when the first slider is unchecked or hidden. Example: first slider checked and visible
        // at 300 with period 90 stores 300 and 90; unchecked stores 300 and -1.
        if (functionScope == 1 && supportsRepeat()) {
            keyFunction.setRepeatAfterFirstTouch(repeatFirstSlider.getCurrentValue());
            keyFunction.setRepeatPeriod(repeatFirstSlider.isChecked() && repeatFirstSlider.getView().getVisibility() == 0
                    ? repeatNextSlider.getCurrentValue() : -1);
        } else {
            keyFunction.setRepeatAfterFirstTouch(-1);
            keyFunction.setRepeatPeriod(-1);
        }
        // A checked default-lists box makes both lists null, which overrides the empty lists
        // applyListDefaults set just before.
        if (primaryListField.isChecked()) {
            keyFunction.setPrimaryList(null);
            keyFunction.setSecondaryList(null);
        }
        if (popupPrimaryListField.isChecked()) {
            if (selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null) {
                selectedPopupKey.getPopupFunction().setPrimaryList(null);
                selectedPopupKey.getPopupFunction().setSecondaryList(null);
            }
        }
        // Only when closing, lists that ended up empty collapse to null for the function and for
        // the selected popup function, so what is saved holds no empty lists.
        if (close) {
            if (keyFunction.getPrimaryList() != null && keyFunction.getPrimaryList().isEmpty()) {
                keyFunction.setPrimaryList(null);
            }
            if (keyFunction.getSecondaryList() != null && keyFunction.getSecondaryList().isEmpty()) {
                keyFunction.setSecondaryList(null);
            }
            if (selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null) {
                if (selectedPopupKey.getPopupFunction().getPrimaryList() != null
                        && selectedPopupKey.getPopupFunction().getPrimaryList().isEmpty()) {
                    selectedPopupKey.getPopupFunction().setPrimaryList(null);
                }
                if (selectedPopupKey.getPopupFunction().getSecondaryList() != null
                        && selectedPopupKey.getPopupFunction().getSecondaryList().isEmpty()) {
                    selectedPopupKey.getPopupFunction().setSecondaryList(null);
                }
            }
            // A function whose label cannot be edited is saved with an empty symbol and without
            // same-as-output.
            if (!labelEditable) {
                keyFunction.setSameAsOutput(false);
                keyFunction.setSymbol(KeySequence.empty());
            }
        }
        switch (getCurrentType()) {
            case 8:
                keyFunction.setCursorOption((Integer) cursorMoveSpinner.getSelectedItem().key);
                break;
            case 14:
                keyFunction.setMarkOption((Integer) markSpinner.getSelectedItem().key);
                if (Entitlements.isLicenseValid()) {
                    // Without a valid license, the stored repeat count and text stay unchanged.
                    // With one, mode FIRST stores the slider count and an empty text, and mode
                    // SECOND stores count 1 and the typed text.
                    keyFunction.setRepeatCount(repeatModeControl.getState() == TriStateControl.FIRST ? repeatCountSlider.getCurrentValue() : 1);
                    keyFunction.setRepeatText(repeatModeControl.getState() == TriStateControl.SECOND
                            ? new KeySequence(repeatTextInput.getText()) : KeySequence.empty());
                }
                break;
            case 3:
            case 16:
                keyFunction.setFirstText(new KeySequence(textFieldA.getPrimaryValue()));
                // While the appearance toggle is on, all four widths are stored as 100 and the
                // slider values are ignored.
                keyFunction.setFirstWidth(appearanceControl.isToggleOn() ? 100 : widthSliderA.getCurrentValue());
                keyFunction.setSecondText(new KeySequence(textFieldB.getPrimaryValue()));
                keyFunction.setSecondWidth(appearanceControl.isToggleOn() ? 100 : widthSliderB.getCurrentValue());
                keyFunction.setThirdText(new KeySequence(textFieldC.getPrimaryValue()));
                keyFunction.setThirdWidth(appearanceControl.isToggleOn() ? 100 : widthSliderC.getCurrentValue());
                keyFunction.setFourthText(new KeySequence(textFieldD.getPrimaryValue()));
                keyFunction.setFourthWidth(!appearanceControl.isToggleOn() ? widthSliderD.getCurrentValue() : 100);
                keyFunction.setFirstOptionChecked(firstOptionCheckBox.isChecked());
                keyFunction.setSecondOptionChecked(secondOptionCheckBox.isChecked());
                break;
            case 32:
                keyFunction.setMagnifierMode((Integer) mode32Spinner.getSelectedItem().key);
                break;
            // With same-as-label checked, the output copies the label, cut to getMaxTextLength
            // when that limit is not -1. Example: limit 5 and label "abcdefg" give output "abcde".
            // When the box is unchecked, the output field's own text is stored.
            case 1:
                keyFunction.setSameAsOutput(outputField.isChecked());
                if (outputField.isChecked()) {
                    keyFunction.setOutput(Entitlements.getMaxTextLength() != -1 && labelField.getPrimaryValue().length() > Entitlements.getMaxTextLength()
                            ? new KeySequence(labelField.getPrimaryValue().subSequence(0, Entitlements.getMaxTextLength()))
                            : new KeySequence(labelField.getPrimaryValue()));
                    break;
                }
                keyFunction.setOutput(new KeySequence(outputField.getPrimaryValue()));
                break;
            case 2:
                keyFunction.setTargetMode((Member) keyTargetSpinner.getSelectedItem().key);
                keyFunction.setTargetModeId(keyTargetSpinner.getSelectedItem().key == null ? null
                        : ((Member) keyTargetSpinner.getSelectedItem().key).getIdentifier());
                keyFunction.setReturnLastMode(returnAfterPressCheckBox.isChecked());
                break;
            case 4:
                keyFunction.setDeleteOption((Integer) deleteSpinner.getSelectedItem().key);
                if (Entitlements.isLicenseValid()) {
                    keyFunction.setRepeatCount(repeatModeControl.getState() == TriStateControl.FIRST ? repeatCountSlider.getCurrentValue() : 1);
                    keyFunction.setRepeatText(repeatModeControl.getState() == TriStateControl.SECOND
                            ? new KeySequence(repeatTextInput.getText()) : KeySequence.empty());
                }
                break;
            // Adds empty rows until the page has as many as the slider asks for; rows are never
            // removed here, only the count is set. Example: 2 rows and slider 4 add two rows and
            // store count 4. Slider 1 on a 3-row page adds nothing and stores 1.
            case 5:
                if (keyFunction.getPopup() != null) {
                    for (int size = keyFunction.getPopup().getKeyRows().size(); size < popupRowCountSlider.getCurrentValue(); size++) {
                        keyFunction.getPopup().addRow(new GridColumn(keyFunction.getPopup()));
                    }
                    DesignerApp.getCurrentDesign().invalidate();
                    keyFunction.getPopup().setRowCount(popupRowCountSlider.getCurrentValue());
                    keyFunction.getPopup().setRowPosition((Integer) popupAlignmentSpinner.getSelectedItem().key);
                    // A background left at its default is stored as null, so the board's popup
                    // background applies.
                    keyFunction.getPopup().setColorBackground(popupBackgroundControl.isDefault() ? null : popupBackgroundControl.getKey());
                    keyFunction.getPopup().setKeySet(popupColorControl.getColorSet());
                    keyFunction.getPopup().setAltKeySet(popupSecondaryColorControl.getColorSet());
                    if (selectedPopupKey != null) {
                        selectedPopupKey.setWidth(popupKeyWidthSlider.getCurrentValue());
                        selectedPopupKey.setHeight(popupKeyHeightSlider.getCurrentValue());
                        // A selected cell without a function gets a new one of type 0 with empty
                        // texts. The calls below, including applyPopupListDefaults, can then use
                        // the function directly.
                        if (selectedPopupKey.getPopupFunction() == null) {
                            selectedPopupKey.setPopupFunction(new KeyboardKey(selectedPopupKey, 0, KeySequence.empty(), KeySequence.empty()));
                        }
                        KeyboardKey popupFunction = selectedPopupKey.getPopupFunction();
                        popupFunction.setSymbol(popupKeyLabelField.getPrimaryDisplay());
                        popupFunction.setType((Integer) popupKeyTypeSpinner.getSelectedValue());
                        popupFunction.setSymbolFontSize(popupKeyAppearanceControl.getValueA());
                        popupFunction.setSymbolXCorrection(popupKeyAppearanceControl.getValueB());
                        popupFunction.setSymbolYCorrection(popupKeyAppearanceControl.getValueC());
                        selectedPopupKey.setPrimaryKeySet(popupKeyColorControl.getColorSet());
                        selectedPopupKey.setSecondaryKeySet(popupKeySecondaryColorControl.getColorSet());
                        // The code block is kept only when the popup cell type is 42, matching how
                        // the main function is handled above.
                        popupFunction.setCodeBlock(getPopupKeyTypeValue() == 42 ? (CodeBlock) scriptSpinner.getSelectedValue() : null);
                        if (getPopupKeyTypeValue() != 2) {
                            popupFunction.setTargetMode(null);
                            popupFunction.setTargetModeId(null);
                        }
                        applyPopupListDefaults();
                        switch (getPopupKeyTypeValue()) {
                            case 1:
                                popupFunction.setOutput(new KeySequence(outputField.getPrimaryValue()));
                                break;
                            case 2:
                                popupFunction.setTargetMode((Member) keyTargetSpinner.getSelectedItem().key);
                                popupFunction.setTargetModeId(keyTargetSpinner.getSelectedItem().key == null ? null
                                        : ((Member) keyTargetSpinner.getSelectedItem().key).getIdentifier());
                                popupFunction.setReturnLastMode(returnAfterPressCheckBox.isChecked());
                                break;
                            case 4:
                                popupFunction.setDeleteOption((Integer) deleteSpinner.getSelectedItem().key);
                                if (Entitlements.isLicenseValid()) {
                                    popupFunction.setRepeatCount(repeatModeControl.getState() == TriStateControl.FIRST
                                            ? repeatCountSlider.getCurrentValue() : 1);
                                    // Unlike the main function, a popup function gets a null
                                    // repeat text, not an empty one, when the mode is not SECOND.
                                    popupFunction.setRepeatText(repeatModeControl.getState() == TriStateControl.SECOND
                                            ? new KeySequence(repeatTextInput.getText()) : null);
                                }
                                break;
                            case 8:
                                popupFunction.setCursorOption((Integer) cursorMoveSpinner.getSelectedItem().key);
                                break;
                            case 14:
                                popupFunction.setMarkOption((Integer) markSpinner.getSelectedItem().key);
                                if (Entitlements.isLicenseValid()) {
                                    popupFunction.setRepeatCount(repeatModeControl.getState() == TriStateControl.FIRST
                                            ? repeatCountSlider.getCurrentValue() : 1);
                                    popupFunction.setRepeatText(repeatModeControl.getState() == TriStateControl.SECOND
                                            ? new KeySequence(repeatTextInput.getText()) : null);
                                }
                                break;
                            case 20:
                                popupFunction.setPageIndex((Integer) mode20Spinner.getSelectedItem().key);
                                break;
                            case 36:
                                // Same rule as for the main function: position 0 stores the custom
                                // text, any other position stores the preset value.
                                popupFunction.setEscapeSequence(dateFormatSpinner.getSelectedPosition() == 0
                                        ? customDateFormatInput.getText() : dateFormatSpinner.getSelectedValue().toString());
                                break;
                            case 38:
                                popupFunction.setWordSource(getPopupKeyTypeValue() == 38
                                        ? ((Integer) mode38Spinner.getSelectedItem().key).intValue() : 0);
                                popupFunction.setWordCount(getPopupKeyTypeValue() == 38 ? mode38SliderA.getCurrentValue() : 0);
                                popupFunction.setWordOrder(getPopupKeyTypeValue() == 38 ? mode38SliderB.getCurrentValue() : 0);
                                break;
                            case 43:
                                popupFunction.setSelectionMarkOption(mode43SpinnerA.getSelectedItem() != null
                                        ? ((Integer) mode43SpinnerA.getSelectedItem().key).intValue() : 0);
                                popupFunction.setSelectionDeleteOption(mode43SpinnerB.getSelectedItem() != null
                                        ? ((Integer) mode43SpinnerB.getSelectedItem().key).intValue() : 0);
                                break;
                            case 23:
                                popupFunction.setCommand(mode23Spinner.getSelectedItem().key.toString());
                                break;
                            case 24:
                                popupFunction.setMemorySlot((Integer) mode24Spinner.getSelectedItem().key);
                                break;
                            case 28:
                                if (mode28Spinner.getSelectedItem() != null) {
                                    popupFunction.setClipboardText(mode28Spinner.getSelectedItem().key.toString());
                                }
                                break;
                            case 29:
                                popupFunction.setHighlightMarkOption((Integer) mode29Spinner.getSelectedItem().key);
                                break;
                            case 30:
                                popupFunction.setUserText(mode30Spinner.getSelectedValue() != null
                                        ? mode30Spinner.getSelectedValue().toString() : "");
                                break;
                            case 32:
                                popupFunction.setMagnifierMode((Integer) mode32Spinner.getSelectedItem().key);
                                break;
                            case 33:
                                popupFunction.setInputMethodId(mode33Spinner.getSelectedValue() != null
                                        ? mode33Spinner.getSelectedValue().toString() : "");
                                break;
                            case 34:
                                popupFunction.setCursorMove((Integer) mode34Spinner.getSelectedValue());
                                break;
                            default:
                                break;
                        }
                        // The popup cell's function is saved on every commit, not only when
                        // closing, as long as a cell is selected.
                        KeyboardDatabase.saveFunction(popupFunction, false, true, null);
                    }
                }
                break;
            case 6:
                keyFunction.setMarkOption((Integer) mode6Spinner.getSelectedItem().key);
                keyFunction.setSymbol(labelField.getPrimaryDisplay());
                break;
            default:
                break;
        }
        // Leaving type 5 deletes the function's popup page and clears it from the model on this
        // commit.
        if (getCurrentType() != 5 && keyFunction.getPopup() != null) {
            KeyboardDatabase.deletePopup(keyFunction.getPopup(), false);
            keyFunction.setPopup(null);
        }
        // Only an OK-style commit saves the main function and closes the dialog; intermediate
        // commits just update the model.
        if (close) {
            KeyboardDatabase.saveFunction(keyFunction, true, true, null);
            close();
        }
    }

    /**
     * Posts a ControlsSaveTask for the current instance to the UI thread, and only when both an
     * activity and an instance exist.
     */
    public static void updateFunctionOnUiThread() {
        if (DesignerApp.getActivity() != null && instance != null) {
            Activity activity = DesignerApp.getActivity();
            KeyboardEditorDialog dialogInstance = instance;
            activity.runOnUiThread(new ControlsSaveTask(dialogInstance));
        }
    }

    public static List getSecondaryList() {
        KeyboardKey function = getKeyFunction();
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

    /**
     * Returns the selected popup cell function's primary list, or null when there is no cell or no
     * function.
     */
    public static List getPopupPrimaryList() {
        KeyboardKey function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getPopupFunction();
        }
        if (function != null) {
            return function.getPrimaryList();
        }
        return null;
    }

    /**
     * Selects the first cell of the first row. An empty or missing page, or a missing function,
     * clears the selection instead.
     */
    private void selectFirstPopupKeyInternal() {
        if (keyFunction != null && keyFunction.getPopup() != null && keyFunction.getPopup().getKeyRows() != null
                && keyFunction.getPopup().getKeyRows().size() > 0
                && ((GridColumn) keyFunction.getPopup().getKeyRows().get(0)).getCells() != null
                && ((GridColumn) keyFunction.getPopup().getKeyRows().get(0)).getCells().size() > 0) {
            selectedPopupKey = (GridCell) ((GridColumn) keyFunction.getPopup().getKeyRows().get(0)).getCells().get(0);
        } else {
            selectedPopupKey = null;
        }
    }

    /**
     * Lays out the rows for the current type. The expensive block runs only when the subtype
     * differs from the cached one. The subtype is the popup cell type for type 5 with a selected
     * cell, 0 for type 5 without one, and the type itself otherwise. Example: type 5 with a popup
     * cell of type 1 gives subtype 1 and placement column 2.
     */
    private void refreshControlsInternal() {
        int type = getCurrentType();
        if (type == 5) {
            // A type-5 function without a page takes its first popup key as the selection, marks
            // the design changed and clears the subtype cache to force a rebuild.
            if (keyFunction != null && keyFunction.getPopup() == null) {
                selectedPopupKey = keyFunction.getFirstPopupKey();
                DesignerApp.getCurrentDesign().invalidate();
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
        // Leaving type 5 forces a rebuild even when the subtype stays the same. Example: type 5
        // with cell type 1 gives subtype 1; switching to type 1 gives subtype 1 again. Without
        // this reset, the rows would stay placed in column 2.
        if (lastType == 5 && type != 5) {
            lastSubType = -1;
        }
        lastType = type;
        // Popup key controls sit one level deeper than the function's own controls
        int column = type == 5 ? 2 : 1;
        if (lastSubType != subType) {
            // When the previous subtype was 30, the preview is redrawn before the rows change.
            if (lastSubType == 30) {
                previewKeyboard.postInvalidate();
            }
            lastSubType = subType;
            popupPanel.setVisible(type == 5);
            contentLayout.setVisibility(type == 5 ? 0 : 8);
            if (type == 5) {
                popupKeyboard.setCurrentlyShownKeyboardPopup(keyFunction.getPopup());
                KeyboardView.invalidateViewById(ResourceIds.keyboardViewPopup);
            }
            mainModeSpinner.setSettingsButtonVisible(hasSettings(type));
            popupKeyTypeSpinner.setSettingsButtonVisible(hasSettings(subType));
            // Each type row is shown only for its own subtype and placed in the column chosen
            // above. Rows shared between the main function and popup cells therefore move to the
            // level that is being edited.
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
            // Placement row 1 when the custom entry (position 0) is selected, row 0 otherwise, the
            // same rule updateVisibility uses.
            dateFormatSpinner.setPlacement(column, dateFormatSpinner.getSelectedPosition() == 0 ? 1 : 0);
            KeyboardKey function;
            if (type == 5 && selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null) {
                function = selectedPopupKey.getPopupFunction();
            } else {
                function = keyFunction;
            }
            // The example text under the custom input comes from the popup cell function when the
            // type is 5 and one exists, and from the main function otherwise.
            customDateFormatInput.setExample(function.getEscapeSequence());
            customDateFormatInput.setPlacement(column, 3);
            scriptSpinner.setVisible(Entitlements.isLicenseValid() && subType == 42);
            scriptSpinner.setPlacement(column, 0);
            // The custom input and the four width sliders are hidden for other subtypes. The
            // switch at the end shows them again for subtypes 36 and 16.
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
            mode38Toggle.applyState(KeyboardTestRunner.isRunning() ? TriStateControl.FIRST : TriStateControl.NONE);
            mode38Toggle.setPlacement(column, 3);
            mode43SpinnerA.setVisible(subType == 43);
            mode43SpinnerA.setPlacement(column, 1);
            mode43SpinnerB.setVisible(subType == 43);
            mode43SpinnerB.setPlacement(column, 3);
            // Same more-button rule as in updateVisibility: used at least once and premium, with
            // rule 20 on the OK button following it.
            boolean showMoreButton = keyFunction.getUsageCount() > 0 && Entitlements.isPremium();
            moreButton.setVisibility(showMoreButton ? 0 : 8);
            ((RelativeLayout.LayoutParams) okButton.getLayoutParams()).addRule(20, showMoreButton ? -1 : 0);
            updateListFieldsInternal();
            updateOutputField();
            updatePinButtons();
            // The notice shows only for type 25 while DesignerApp.isFeatureEnabled is false.
            modeNoticeText.setVisibility(type == 25 && !DesignerApp.isFeatureEnabled() ? 0 : 8);
            // The repeat mode, count and text rows start hidden after every rebuild.
            repeatModeControl.setVisibility2(8);
            repeatCountSlider.setVisible(false);
            repeatTextInput.setVisible(false);
        }
        // Runs on every call, outside the cache. The automatic label is derived from the type, the
        // output and the delete option, and a hint shows only when it differs from the current
        // symbol.
        KeySequence autoLabel = KeyboardKey.getAutoLabel(type, keyFunction.getOutput(), keyFunction.getDeleteOption());
        KeySequence warning;
        if (autoLabel != null && !autoLabel.sameAs(keyFunction.getSymbol())) {
            warning = StringResources.formatSymbols(ResourceIds2.autoLabelFormat, autoLabel);
        } else {
            warning = null;
        }
        labelField.setStartText(warning, warning != null ? 27 : 8);
        // Repeat is offered when the type supports it and either the scope is 1 or a first delay
        // is already stored. An existing delay therefore stays visible in other scopes.
        boolean showRepeat = supportsRepeat() && (functionScope == 1 || keyFunction.getRepeatAfterFirstTouch() != -1.0F);
        int repeatChecked = repeatFirstSlider.isChecked() ? 1 : 0;
        repeatFirstSlider.setVisible(showRepeat);
        // The second placement argument is 1 while the first slider is checked and 0 otherwise;
        // the period slider appears only in the checked case.
        repeatFirstSlider.setPlacement(column, repeatChecked);
        repeatNextSlider.setVisible(showRepeat && repeatChecked != 0);
        repeatNextSlider.setPlacement(column, 3);
        // The popup panel titles and the cell rows are refreshed on every call, and the cell rows
        // show only while a cell is selected.
        if (type == 5) {
            popupPanel.setTitleFromItem(buildPopupSummary());
            popupKeyPanel.setTitleFromItem(buildPopupKeySummary());
            popupKeyPanel.setVisible(selectedPopupKey != null);
            popupKeyLabelField.setPrimaryText(selectedPopupKey != null && selectedPopupKey.getPopupLabel() != null
                    ? selectedPopupKey.getPopupLabel().toString() : "");
            popupKeyLabelField.setVisible(selectedPopupKey != null);
            popupKeyAppearanceControl.setVisible(selectedPopupKey != null);
            // The popup list row needs premium as well as a selected cell.
            popupPrimaryListField.setVisible(Entitlements.isPremium() && selectedPopupKey != null);
            popupKeyTypeSpinner.setVisible(selectedPopupKey != null);
            // The cell options button is enabled only when the page has more than one key.
            StyleHelper.setImageButtonEnabled(popupKeyOptionsButton, keyFunction != null && keyFunction.getPopup() != null
                    && keyFunction.getPopup().countKeys() > 1);
        }
        switch (subType) {
            case 1:
                // Selecting type 1 in the spinner writes it to the model at once, before any
                // commit.
                if (type == 1) {
                    keyFunction.setType(1);
                }
                updateOutputField();
                break;
            case 16:
                // For subtype 16 the width sliders follow the appearance toggle, undoing the
                // hiding done in the rebuild.
                widthSliderA.setVisible(!appearanceControl.isToggleOn());
                widthSliderB.setVisible(!appearanceControl.isToggleOn());
                widthSliderC.setVisible(!appearanceControl.isToggleOn());
                widthSliderD.setVisible(!appearanceControl.isToggleOn());
                break;
            case 30:
                previewKeyboard.postInvalidate();
                break;
            case 36: {
                int customFormat = dateFormatSpinner.getSelectedPosition() == 0 ? 1 : 0;
                // The date spinner is placed in column 1 for the function's own rows and in column
                // 2 inside the popup. The custom input shows only with a license and the custom
                // entry selected.
                dateFormatSpinner.setPlacement(type != 5 ? 1 : 2, customFormat);
                customDateFormatInput.setVisible(Entitlements.isLicenseValid() && customFormat != 0);
                break;
            }
            case 38:
                // The type-38 option list and hint are reset on every call, using the same scope
                // rule as updateVisibility.
                mode38Spinner.setItems(functionScope == 1 ? KeyboardKey.getMode38OptionsFull() : KeyboardKey.getMode38Options());
                mode38Spinner.setHintRes(functionScope != 1 ? ResourceIds2.mode38ExtendedHint : -1, StyleHelper.getColor(16));
                break;
            default:
                break;
        }
    }

    public static List getPopupSecondaryList() {
        KeyboardKey function;
        if (getSelectedPopupKey() == null) {
            function = null;
        } else {
            function = getSelectedPopupKey().getPopupFunction();
        }
        if (function != null) {
            return function.getSecondaryList();
        }
        return null;
    }

    /**
     * Selects the popup cell at the given coordinates; nothing changes when no cell lies there.
     */
    public static void selectPopupKeyAt(int x, int y) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.selectPopupKeyAtInternal(x, y);
        }
    }

    /**
     * Runs after a type spinner changes and writes both types into the model at once. When the
     * main type becomes 5 and no page exists yet, a page and a first cell are created through
     * addPopupKey, which refreshes the controls itself, so the rest is skipped.
     */
    private void onFunctionTypeChanged() {
        if (keyFunction == null) {
            return;
        }
        int type = (Integer) mainModeSpinner.getSelectedValue();
        int popupKeyType = (Integer) popupKeyTypeSpinner.getSelectedValue();
        // Entering or leaving type 6 resets the mark option: the type-6 spinner's value when
        // entering, 0 when leaving. The label is committed along with it.
        if (type != 6 && keyFunction.getType() == 6 || type == 6 && keyFunction.getType() != 6) {
            keyFunction.setMarkOption(type == 6 ? ((Integer) mode6Spinner.getSelectedItem().key).intValue() : 0);
            keyFunction.setSymbol(labelField.getPrimaryDisplay());
        }
        if (keyFunction != null) {
            keyFunction.setType(type);
        }
        // The popup cell's function takes the popup type spinner's value, even when the main type
        // is not 5.
        if (selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null) {
            selectedPopupKey.getPopupFunction().setType(popupKeyType);
        }
        updateOutputField();
        if (keyFunction != null && type == 5 && keyFunction.getPopup() == null) {
            keyFunction.setPopup(new KeyboardPage(keyFunction));
            DesignerApp.getCurrentDesign().setModified(true);
            addPopupKey();
            return;
        }
        updateVisibility();
        // If the assistant popup is open, it moves to scene 5 and index 0 so it matches the
        // changed type.
        if (AssistantPopup.isShowing()) {
            AssistantPopup.showSceneAt(5, 0);
        }
    }

    private int getMarkOption() {
        return (Integer) markSpinner.getSelectedItem().key;
    }

    public static void selectPopupKey(GridCell popupKey) {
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

    /**
     * Reads the popup type spinner; isTypeShown compares its value with the type asked for.
     */
    private int getPopupKeyTypeValue() {
        return (Integer) popupKeyTypeSpinner.getSelectedValue();
    }

    /**
     * findKeyInRowAt may return null; selectPopupKeyInternal ignores null, so a tap on empty space
     * keeps the current selection.
     */
    private void selectPopupKeyAtInternal(int x, int y) {
        if (keyFunction != null && keyFunction.getPopup() != null) {
            selectPopupKeyInternal(keyFunction.getPopup().findKeyInRowAt(x, y));
        }
    }

    /**
     * Refreshes the list rows of the main function and of the popup cell from the current checkbox
     * states.
     */
    public static void updateListFields() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.updateListFieldsInternal();
        }
    }

    /**
     * Builds the cell panel title as the height text, a comma and the width text; with no cell
     * selected the title is empty.
     */
    private KeySequence buildPopupKeySummary() {
        StringBuilder builder = new StringBuilder();
        if (selectedPopupKey != null) {
            builder.append(StringResources.getStringWithInt(ResourceIds2.popupKeyHeightFormat, selectedPopupKey.getHeight()));
            builder.append(", ");
            builder.append(StringResources.getStringWithInt(ResourceIds2.popupKeyWidthFormat, selectedPopupKey.getWidth()));
        }
        return new KeySequence(builder);
    }

    /**
     * Choosing the same cell again, or null, does nothing. Otherwise the previous cell is
     * committed first, so its edits are stored before the shared widgets are reloaded with the new
     * cell's values.
     */
    private void selectPopupKeyInternal(GridCell popupKey) {
        if (popupKey != null && !popupKey.equals(selectedPopupKey)) {
            if (selectedPopupKey != null) {
                commitInternal(false);
            }
            selectedPopupKey = popupKey;
            loadFromPopupKey();
            onFunctionTypeChanged();
            popupKeyboard.postInvalidate();
        }
    }

    /**
     * Places the list rows and fills their texts. For type 5 with no selected cell, this also
     * changes the model: it creates a page, a first row if needed and a new cell in that row, then
     * selects the new cell.
     */
    private void updateListFieldsInternal() {
        int defaultLists = primaryListField.isChecked() ? 1 : 0;
        // The XOR turns checked into placement 0 and unchecked into placement 1. The secondary
        // list row shows only when the box is unchecked and the user is premium.
        primaryListField.setPlacement(0, defaultLists ^ 1);
        secondaryListField.setVisible(Entitlements.isPremium() && defaultLists == 0);
        if (defaultLists == 0) {
            primaryListField.setPrimaryText(keyFunction.getPrimaryListText());
            secondaryListField.setPrimaryText(keyFunction.getSecondaryListText());
        }
        if (getCurrentType() == 5) {
            if (selectedPopupKey == null) {
                if (keyFunction.getPopup() == null) {
                    keyFunction.setPopup(new KeyboardPage(keyFunction));
                }
                if (keyFunction.getPopup().getKeyRows().size() == 0) {
                    keyFunction.getPopup().addRow(new GridColumn(keyFunction.getPopup()));
                }
                selectedPopupKey = new GridCell((GridColumn) keyFunction.getPopup().getKeyRows().get(0));
                ((GridColumn) keyFunction.getPopup().getKeyRows().get(0)).addCell(selectedPopupKey);
            }
            // The popup cell's list texts are updated only when its default-lists box is unchecked
            // and the cell has a function.
            int popupDefaultLists = popupPrimaryListField.isChecked() ? 1 : 0;
            if (popupDefaultLists == 0 && selectedPopupKey.getPopupFunction() != null) {
                popupPrimaryListField.setPrimaryText(selectedPopupKey.getPopupFunction().getPrimaryListText());
                popupSecondaryListField.setPrimaryText(selectedPopupKey.getPopupFunction().getSecondaryListText());
            }
            popupPrimaryListField.setPlacement(1, popupDefaultLists ^ 1);
            popupSecondaryListField.setVisible(Entitlements.isPremium() && popupDefaultLists == 0);
        }
        // Label editability is asked of the owner again each time, so a change to the function is
        // reflected without reopening the dialog.
        labelEditable = owner.isLabelEditable(keyFunction);
        labelField.setVisible(labelEditable);
        appearanceControl.setVisible(labelEditable);
    }

    /**
     * The popup panel title shows the page's row count, or nothing when there is no function or
     * page.
     */
    private KeySequence buildPopupSummary() {
        StringBuilder builder = new StringBuilder();
        if (keyFunction != null && keyFunction.getPopup() != null) {
            builder.append(StringResources.getStringWithInt(ResourceIds2.popupRowsFormat, keyFunction.getPopup().getRowCount()));
        }
        return new KeySequence(builder);
    }

    /**
     * Drops the edited function. commitInternal and refreshAllInternal then return without
     * touching the model.
     */
    static void clearKeyFunction() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.clearKeyFunctionInternal();
        }
    }

    /**
     * The notice text is reset only for type 25. For any other type the view is just hidden.
     */
    private void updateModeNotice() {
        int type = getCurrentType();
        boolean showNotice;
        if (type != 25) {
            showNotice = false;
        } else {
            showNotice = !DesignerApp.isFeatureEnabled();
            modeNoticeText.setText(ResourceIds2.modeNoticeText);
        }
        modeNoticeText.setVisibility(!showNotice ? 8 : 0);
    }

    public static KeySequence getPopupKeyLabel() {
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
     * Rows are laid out before committing, so the commit reads the widgets for the current type.
     * The previews are redrawn only when asked for, and the design is marked modified only for the
     * preview.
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
            KeyboardView.invalidateViewById(ResourceIds.keyboardViewPreview);
        }
        if (redrawPopup) {
            KeyboardView.invalidateViewById(ResourceIds.keyboardViewPopup);
        }
    }

    /**
     * Returns the selected cell's label, or null when no cell is selected.
     */
    private KeySequence getPopupKeyLabelInternal() {
        if (selectedPopupKey != null) {
            return selectedPopupKey.getPopupLabel();
        }
        return null;
    }

    private void clearSelectedPopupKeyInternal() {
        selectedPopupKey = null;
    }

    /**
     * Checked means use the defaults: the function gets empty lists, which commitInternal then
     * turns into null. Unchecked restores the saved lists wherever the function's list is missing
     * or empty. Example: a function whose primary list was cleared gets savedPrimaryList back.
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

    /**
     * Exposes the settings scroll view, or null when no editor exists.
     */
    public static ScrollView getScrollView() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.listPanel;
    }

    private void clearKeyFunctionInternal() {
        keyFunction = null;
    }

    /**
     * Same rule as applyListDefaults, for the selected popup cell's function with the
     * popup-specific saved lists. The caller must make sure the cell has a function.
     */
    private void applyPopupListDefaults() {
        if (popupPrimaryListField.isChecked()) {
            selectedPopupKey.getPopupFunction().setPrimaryList(new ArrayList<>());
            selectedPopupKey.getPopupFunction().setSecondaryList(new ArrayList<>());
        } else {
            if (selectedPopupKey.getPopupFunction().getPrimaryList() == null
                    || selectedPopupKey.getPopupFunction().getPrimaryList().size() == 0) {
                selectedPopupKey.getPopupFunction().setPrimaryList(savedPopupPrimaryList);
            }
            if (selectedPopupKey.getPopupFunction().getSecondaryList() == null
                    || selectedPopupKey.getPopupFunction().getSecondaryList().size() == 0) {
                selectedPopupKey.getPopupFunction().setSecondaryList(savedPopupSecondaryList);
            }
        }
    }

    /**
     * Returns the first repeat slider for outside code, or null when no editor exists.
     */
    public static KeyViewStyler getRepeatFirstSlider() {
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
     * Shows a pinned or unpinned badge for the F and P buttons. Both scroll panels scroll only
     * while both flags are pinned, and the hint text is visible whenever at least one is unpinned.
     */
    private void updatePinButtons() {
        toggleFButton.setImageDrawable(StyleHelper.getBadgeDrawable(KeyboardDatabase.isFunctionPinned() ? DrawableResIds.pinned : DrawableResIds.unpinned, "F", 1, 13));
        togglePButton.setImageDrawable(StyleHelper.getBadgeDrawable(KeyboardDatabase.isPropertiesPinned() ? DrawableResIds.pinned : DrawableResIds.unpinned, "P", 1, 13));
        previewPanel.setScrollingEnabled(KeyboardDatabase.isPropertiesPinned() && KeyboardDatabase.isFunctionPinned());
        listPanel.setScrollingEnabled(KeyboardDatabase.isPropertiesPinned() && KeyboardDatabase.isFunctionPinned());
        pinHintText.setVisibility(KeyboardDatabase.isPropertiesPinned() && KeyboardDatabase.isFunctionPinned() ? 8 : 0);
    }

    public static KeyViewStyler getRepeatNextSlider() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.repeatNextSlider;
    }

    private void setCursorMoveOptionInternal(int option) {
        cursorMoveSpinner.selectByValue(option);
    }

    public static KeyViewStyler getOutputField() {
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
     * Fills the output row from the main function when its type is 1; otherwise it uses the
     * selected popup cell's function, if there is one. The same-as-label option is offered only
     * when the label has at least one key, and for the main function only when the label can be
     * edited.
     */
    private void updateOutputField() {
        if (keyFunction != null && keyFunction.getType() == 1) {
            boolean hasLabel;
            if (keyFunction.getSymbol() != null && keyFunction.getSymbol().keyCount() > 0 && labelEditable) {
                hasLabel = true;
            } else {
                hasLabel = false;
            }
            outputField.setDetailsVisible(hasLabel);
            outputField.setCheckLabel(StringResources.formatWithSymbol(ResourceIds2.outputSameAsLabelFormat, keyFunction.getSymbol()));
            setOutputSameAsLabel(hasLabel && keyFunction.isSameAsOutput());
            // When the same-as-label box is checked, the field shows the stored output.
            if (outputField.isChecked()) {
                outputField.setPrimaryLabel(keyFunction.getOutput());
            }
            // A missing or empty output clears the field, even when the box above had filled it.
            if (keyFunction.getOutput() == null || keyFunction.getOutput().keyCount() == 0) {
                outputField.setPrimaryLabel(KeySequence.empty());
            }
        } else if (selectedPopupKey != null && selectedPopupKey.getPopupFunction() != null) {
            KeyboardKey function = selectedPopupKey.getPopupFunction();
            boolean hasLabel;
            if (function.getSymbol() != null && function.getSymbol().keyCount() > 0) {
                hasLabel = true;
            } else {
                hasLabel = false;
            }
            outputField.setDetailsVisible(hasLabel);
            outputField.setCheckLabel(StringResources.formatWithSymbol(ResourceIds2.outputSameAsLabelFormat, function.getSymbol()));
            setOutputSameAsLabel(hasLabel && function.isSameAsOutput());
            if (outputField.isChecked()) {
                outputField.setPrimaryLabel(function.getOutput());
            }
            if (function.getOutput() == null || function.getOutput().keyCount() == 0) {
                outputField.setPrimaryLabel(KeySequence.empty());
            }
        }
    }

    public static KeyViewStyler getLabelField() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.labelField;
    }

    /**
     * Selects the delete option in the spinner only; the model changes on the next commit.
     */
    private void setDeleteOptionInternal(int option) {
        deleteSpinner.selectByValue(option);
    }

    public static void resetLabel() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.resetLabelInternal();
        }
    }

    /**
     * Shows the given editor's dialog; the caller must have built it, because the dialog is not
     * checked for null here.
     */
    public static void showDialogFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.showDialog();
    }

    public static KeyViewStyler getReturnAfterPressCheckBox() {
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
     * Puts the function's default label back and hides the start text, then commits at once so the
     * preview redraws with the restored label.
     */
    private void resetLabelInternal() {
        if (keyFunction != null) {
            labelField.setPrimaryLabel(keyFunction.getDefaultLabel());
            labelField.setStartText(KeySequence.empty(), 8);
            commitInternal(false);
            previewKeyboard.postInvalidate();
        }
    }

    public static void onFunctionTypeChangedFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.onFunctionTypeChanged();
    }

    public static KeyViewStyler getCursorMoveSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.cursorMoveSpinner;
    }

    /**
     * Changes only the spinner selection; the model follows on the next commit or through
     * onFunctionTypeChanged.
     */
    private void setFunctionTypeInternal(int type) {
        mainModeSpinner.selectByValue(type);
    }

    static KeyboardView getPopupKeyboardFor(KeyboardEditorDialog dialogInstance) {
        return dialogInstance.popupKeyboard;
    }

    public static KeyViewStyler getDeleteSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.deleteSpinner;
    }

    /**
     * Changes the selected cell's width in the model only. The width slider keeps its old value
     * until loadFromPopupKey runs again.
     */
    public static void setPopupKeyWidth(int width) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyWidthInternal(width);
        }
    }

    static void addPopupKeyFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.addPopupKeyInternal();
    }

    public static KeyViewStyler getMode24Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode24Spinner;
    }

    /**
     * No cell selected means nothing changes.
     */
    private void setPopupKeyWidthInternal(int width) {
        if (selectedPopupKey != null) {
            selectedPopupKey.setWidth(width);
        }
    }

    static void openFunctionOptionsFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.openFunctionOptions();
    }

    public static KeyViewStyler getFunctionTypeSpinner() {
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

    public static KeyViewStyler getKeyTargetSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.keyTargetSpinner;
    }

    /**
     * Selecting the type also runs onFunctionTypeChanged, so the cell's function takes the new
     * type and the rows are redrawn at once.
     */
    private void setPopupKeyTypeInternal(int type) {
        popupKeyTypeSpinner.selectByValue(type);
        onFunctionTypeChanged();
    }

    static void commitFor(KeyboardEditorDialog dialogInstance, boolean close) {
        dialogInstance.commitInternal(close);
    }

    public static KeyViewStyler getMarkSpinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.markSpinner;
    }

    /**
     * Works like setPopupKeyWidth but for the height; the slider is not updated.
     */
    public static void setPopupKeyHeight(int height) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyHeightInternal(height);
        }
    }

    static void updatePinButtonsFor(KeyboardEditorDialog dialogInstance) {
        dialogInstance.updatePinButtons();
    }

    public static KeyViewStyler getMode6Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode6Spinner;
    }

    /**
     * No cell selected means nothing changes.
     */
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

    public static KeyViewStyler getMode20Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode20Spinner;
    }

    /**
     * Stores the current type and opens the type dropdown, which lets applySavedFunctionType go
     * back to the stored type.
     */
    public static void storeFunctionType() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.rememberFunctionType();
        }
    }

    /**
     * Commits first, so pending edits of the current cell are not lost when the selection moves to
     * the new cell. A page is created when missing. If no row has room, an info message is shown
     * and nothing is saved. In both cases refreshAfterPopupChange commits again and redraws.
     */
    private void addPopupKeyInternal() {
        boolean added = false;
        commitInternal(false);
        KeyboardPage popup = keyFunction.getPopup();
        if (popup == null) {
            popup = new KeyboardPage(keyFunction);
            keyFunction.setPopup(popup);
        }
        if (popup.getLayoutRows() != null) {
            // Put the new key into the first row that still has room for it
            for (int index = 0; index < popup.getLayoutRows().size() && !added; index++) {
                // A limit of -1 means rows have no limit. Example: limit 8 with row 0 holding 8
                // cells and row 1 holding 3 puts the new cell at the end of row 1. The loop stops
                // after the first cell is added.
                if (Entitlements.getMaxPopupKeys() == -1
                        || ((GridColumn) popup.getKeyRows().get(index)).getCells().size() < Entitlements.getMaxPopupKeys()) {
                    // The new cell gets 100 as its second constructor value and becomes the
                    // selected cell before the widgets are reloaded.
                    GridCell popupKey = new GridCell((GridColumn) popup.getKeyRows().get(index), 100);
                    ((GridColumn) popup.getKeyRows().get(index)).addCell(popupKey);
                    selectedPopupKey = popupKey;
                    loadFromKeyFunction();
                    refreshControlsInternal();
                    added = true;
                }
            }
        }
        if (!added) {
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().showInfoResId(ResourceIds2.maxPopupKeysReached);
            }
        } else {
            // The page is saved only after a cell was added.
            KeyboardDatabase.savePopup(popup, true, true);
        }
        refreshAfterPopupChange();
    }

    public static KeyViewStyler getMode28Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode28Spinner;
    }

    /**
     * Passes the edited function and the code 197 to the designer's showErrorDialog, and only
     * while both the function and the designer exist.
     */
    private void openFunctionOptions() {
        if (keyFunction != null && DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().showErrorDialog(keyFunction, 197);
        }
    }

    public static KeyViewStyler getMode23Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode23Spinner;
    }

    public static void setMarkOption(int option) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setMarkOptionInternal(option);
        }
    }

    /**
     * Passes the selected cell and the code 26 to showErrorDialog, and only while a cell is
     * selected and the designer exists.
     */
    private void openPopupKeyOptions() {
        if (selectedPopupKey != null && DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().showErrorDialog(selectedPopupKey, 26);
        }
    }

    public static KeyViewStyler getMode29Spinner() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null : dialogInstance.mode29Spinner;
    }

    /**
     * Selects the mark option in the spinner only; the model changes on the next commit.
     */
    private void setMarkOptionInternal(int option) {
        markSpinner.selectByValue(option);
    }

    /**
     * Always hides the dialog. With release, the instance is also dropped, so the next show builds
     * a new editor and a new dialog.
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
     * Returns the dialog's content view; the dialog must exist when this is called.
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
     * Hides the dialog and reloads the page editor and layer display. Any exception in that
     * sequence is dropped. The dialog reference is then cleared, so showFor creates a new dialog
     * next time.
     */
    private void dismissInternal() {
        Dialog currentDialog = dialog;
        if (currentDialog != null) {
            try {
                UIControls.dismissIfShowing(currentDialog);
                dialog.hide();
                if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
                    DesignerApp.getDesignerOrNull().getPageEditor().reloadKey();
                }
                if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageLayers() != null) {
                    DesignerApp.getDesignerOrNull().getPageLayers().refreshDisplay();
                }
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    /**
     * Writes the count to the popup page and to its slider together; without a function or page,
     * nothing changes.
     */
    private void setPopupRowCountInternal(int count) {
        if (keyFunction != null && keyFunction.getPopup() != null) {
            keyFunction.getPopup().setRowCount(count);
            popupRowCountSlider.setValue(count);
        }
    }

    /**
     * Hides the dialog but keeps it, so the next showFor reuses it. The cell selection is cleared,
     * the opening row shows the function name, and the main keyboard view and page editor are
     * refreshed.
     */
    private void close() {
        selectedPopupKey = null;
        if (sourceControl != null) {
            sourceControl.setPrimaryText(keyFunction == null ? "" : keyFunction.getName());
        }
        if (dialog != null) {
            dialog.hide();
        }
        KeyboardView.invalidateViewById(ResourceIds.keyboardViewMain);
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
            DesignerApp.getDesignerOrNull().getPageEditor().reloadKey();
        }
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageLayers() != null) {
            DesignerApp.getDesignerOrNull().getPageLayers().refreshDisplay();
        }
    }

    /**
     * Builds the dialog and every row wrapper from the layout. An existing dialog is dismissed
     * first, so at most one is alive. The window feature must be requested before setContentView,
     * which Android requires.
     */
    private void createDialog(int scope) {
        if (dialog != null) {
            dismissInternal();
        }
        dialog = new Dialog(DesignerApp.getActivity(), ThemeResIds.dialogTheme);
        dialog.setCancelable(true);
        // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
        dialog.requestWindowFeature(1);
        dialog.setContentView(LayoutResIds.dialogKeyFunction);
        dialog.setOnShowListener(this);
        // The primary list row is only shown to premium users. It cannot be typed into and starts
        // at placement 1, the placement updateListFieldsInternal uses while the box is unchecked.
        primaryListField = new ControlRowView(ResourceIds2.listTitle, ResourceIds2.listCheckBoxText,
                dialog.findViewById(ResourceIds.tPppCllrPrimaryList), StringResources.getString2(ResourceIds2.listHint), true, 200, 261);
        primaryListField.setVisible(Entitlements.isPremium());
        primaryListField.setEditable(false);
        primaryListField.setPlacement(0, 1);
        primaryListField.setLockHint(ResourceIds2.proOnlyHint);
        secondaryListField = new ControlRowView(-1, dialog.findViewById(ResourceIds.tPppCllrSecondaryList),
                StringResources.getString2(ResourceIds2.secondaryListHint), 198);
        secondaryListField.setVisible(false);
        secondaryListField.setPlacement(0, 3);
        rootLayout = (RelativeLayout) dialog.findViewById(ResourceIds.rltLytRoot);
        rootLayout.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundAlt : DrawableResIds.dialogBackground);
        listPanel = (CustomControlScrollView) dialog.findViewById(ResourceIds.scrollViewSettings);
        previewPanel = (CustomControlScrollView) dialog.findViewById(ResourceIds.scrollViewPopup);
        functionSelector = (CustomViewToolbarFunctionSelector) dialog.findViewById(ResourceIds.toolbarFunctionSelector);
        functionSelector.setVisibility(DesignerApp.isToolbarEnabled() ? 0 : 8);
        previewKeyboard = (KeyboardView) dialog.findViewById(ResourceIds.keyboardViewPreview);
        dialog.findViewById(ResourceIds.viewSettingsBackground)
                .setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.headerBackgroundAlt : DrawableResIds.headerBackground);
        labelField = new ControlRowView(ResourceIds2.labelTitle, dialog.findViewById(ResourceIds.tPppCllrLabel), "", 5);
        labelField.setPlacement(0, 1);
        // The main type spinner gets option set 0, and the popup type spinner below gets set 1, so
        // the two can offer different types.
        mainModeSpinner = new SpinnerRow(StringResources.getString2(ResourceIds2.functionTypeTitle), dialog.findViewById(ResourceIds.tspnnrFunctionType),
                KeyboardKey.getTypeOptions(0), null, 74, 8, KeySequence.empty());
        // The sort icon reflects the stored sort setting: "1" shows the sorted icon, any other
        // value the unsorted one. toggleFunctionSortNow keeps this in sync.
        mainModeSpinner.setLeftIcon(StyleHelper.getIconDrawable(KeyboardDatabase.getSettingString(KeyboardDatabase.functionSortSetting).equals("1")
                ? DrawableResIds.listSorted : DrawableResIds.listUnsorted), 180);
        mainModeSpinner.setLockHint(Entitlements.getLockHint(2));
        mainModeSpinner.setPlacement(0, 0);
        // The spinner was just built with its option list, so getCurrentType can already read a
        // selection here.
        mainModeSpinner.setSettingsButtonVisible(hasSettings(getCurrentType()));
        modeNoticeText = StyleHelper.styleTextDefault(dialog.findViewById(ResourceIds.txtVwModeNotice));
        modeNoticeText.setText(ResourceIds2.modeNoticeText);
        keyTargetSpinner = new SpinnerRow(ResourceIds2.keyTargetModeTitle, dialog.findViewById(ResourceIds.tspnnrKeyTargetMode),
                KeyboardDatabase.getModeItems(ResourceIds2.keyTargetNone, -1), 8);
        keyTargetSpinner.setPlacement(1, 1);
        outputField = new ControlRowView(ResourceIds2.outputTitle, ResourceIds2.outputTitle, dialog.findViewById(ResourceIds.tPppCllrOutput),
                "", false, 66, 65);
        outputField.setLockHint(Entitlements.getLockHint(1));
        outputField.setPlacement(1, 0);
        contentLayout = (RelativeLayout) dialog.findViewById(ResourceIds.rltLytPopupView);
        dialog.findViewById(ResourceIds.viewPopupBackground)
                .setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.popupBackgroundAlt : DrawableResIds.popupBackground);
        popupKeyboard = (KeyboardView) dialog.findViewById(ResourceIds.keyboardViewPopup);
        // Touches on the popup preview go to the shared KeyboardHandler, which is how cells in the
        // popup are picked and moved.
        popupKeyboard.setOnTouchListener(KeyboardHandler.getInstance());
        dialog.findViewById(ResourceIds.viewPopupKeyboardBackground).setBackgroundResource(
                DesignerApp.isDarkMode() ? DrawableResIds.popupKeyboardBackgroundAlt : DrawableResIds.popupKeyboardBackground);
        // Three sliders: scale with default 100, horizontal offset with default 0, vertical offset
        // with default 0, all in percent.
        appearanceControl = new SliderRowControl(dialog.findViewById(ResourceIds.slidersKeyAppearance), -1, ResourceIds2.appearanceTitle,
                ResourceIds2.scaleTitle, ResourceIds2.percentUnit, 28, 100, ResourceIds2.offsetXTitle, ResourceIds2.percentUnit, 28, 0,
                ResourceIds2.offsetYTitle, ResourceIds2.percentUnit, 28, 0);
        appearanceControl.setPlacement(0, 3);
        popupKeyPanel = new ExpandableKeySetControl(ResourceIds2.popupKeySettingsTitle, dialog.findViewById(ResourceIds.pnlPopupKey));
        popupKeyPanel.setPlacement(1, 0);
        // Popup key width ranges from 10 to 400 and height from 5 to 1000, both starting at the
        // selected key's width and height, or 100 without a key.
        popupKeyWidthSlider = new SeekBarRow(ResourceIds2.popupKeyWidthTitle, ResourceIds2.percentUnit,
                dialog.findViewById(ResourceIds.tskBrPopupKeyWidth), 10, 400, 28,
                DesignerApp.getCurrentKey() == null ? 100.0F : DesignerApp.getCurrentKey().getWidthValue());
        popupKeyWidthSlider.setPlacement(1, 2);
        popupKeyHeightSlider = new SeekBarRow(ResourceIds2.popupKeyHeightTitle, ResourceIds2.percentUnit,
                dialog.findViewById(ResourceIds.tskBrPopupKeyHeight), 5, 1000, 28,
                DesignerApp.getCurrentKey() != null ? DesignerApp.getCurrentKey().getHeightValue() : 100.0F);
        popupKeyHeightSlider.setPlacement(1, 2);
        popupKeyColorControl = new ColorSchemeControl(ResourceIds2.popupKeyColorsTitle, dialog.findViewById(ResourceIds.colorKeyKeySet), null,
                StringResources.getString2(ResourceIds2.colorsHint), true, 28, false, 1);
        popupKeyColorControl.setPlacement(1, 2);
        popupKeyColorControl.setPanelVisible(Entitlements.isPremium());
        popupKeySecondaryColorControl = new ColorSchemeControl(ResourceIds2.popupKeySecondaryColorsTitle,
                dialog.findViewById(ResourceIds.colorKeyKeySetSecondary), null, StringResources.getString2(ResourceIds2.colorsHint), true, 28, false, 1);
        popupKeySecondaryColorControl.setPlacement(1, 3);
        popupKeySecondaryColorControl.setPanelVisible(Entitlements.isPremium());
        // Width, height and both colour sets fold into the cell panel. The alignment spinner of
        // the popup panel below is added as an always-shown child.
        popupKeyPanel.addNormalChildren(popupKeyWidthSlider, popupKeyHeightSlider, popupKeyColorControl, popupKeySecondaryColorControl);
        popupPanel = new ExpandableKeySetControl(ResourceIds2.popupSettingsTitle, dialog.findViewById(ResourceIds.pnlPopup));
        popupPanel.setPlacement(1, 0);
        // The popup row count ranges from 1 to 10.
        popupRowCountSlider = new SeekBarRow(ResourceIds2.popupRowsTitle, ResourceIds2.rowsUnit, dialog.findViewById(ResourceIds.tskBrPopupRows),
                1, 10, 28, 0.0F);
        popupRowCountSlider.setPlacement(1, 2);
        popupAlignmentSpinner = new SpinnerRow(ResourceIds2.popupAlignmentTitle, dialog.findViewById(ResourceIds.tspnnrPopupAlignment),
                KeyboardPage.getAlignmentOptions(), 8);
        popupAlignmentSpinner.setLockHint(ResourceIds2.proOnlyHint);
        popupAlignmentSpinner.setPlacement(1, 2);
        popupBackgroundControl = new KeyColorPicker(ResourceIds2.popupBackgroundTitle, dialog.findViewById(ResourceIds.bckgrndPopup), 28,
                null, StringResources.getString2(ResourceIds2.colorsHint), true, 1, true);
        popupBackgroundControl.setPlacement(1, 2);
        popupBackgroundControl.setExtrasEnabled(Entitlements.isPremium());
        popupColorControl = new ColorSchemeControl(ResourceIds2.popupColorsTitle, dialog.findViewById(ResourceIds.colorPopup), null,
                StringResources.getString2(ResourceIds2.colorsHint), true, 28, true, 1);
        popupColorControl.setPlacement(1, 2);
        popupColorControl.setPanelVisible(Entitlements.isPremium());
        popupSecondaryColorControl = new ColorSchemeControl(ResourceIds2.popupSecondaryColorsTitle,
                dialog.findViewById(ResourceIds.colorPopupSecondary), null, StringResources.getString2(ResourceIds2.colorsHint), true, 28, true, 1);
        popupSecondaryColorControl.setPlacement(1, 3);
        popupSecondaryColorControl.setPanelVisible(Entitlements.isPremium());
        popupPanel.addNormalChildren(popupRowCountSlider, popupBackgroundControl, popupColorControl, popupSecondaryColorControl);
        popupPanel.addAlwaysChildren(popupAlignmentSpinner);
        StyleHelper.styleTextDefault(dialog.findViewById(ResourceIds.txtVwPopupKeyHeader));
        popupKeyLabelField = new ControlRowView(ResourceIds2.popupKeyLabelTitle, ResourceIds2.outputTitle,
                dialog.findViewById(ResourceIds.tPppCllrPopupKeyLabel), "", true, 75, 8);
        // The cell label row hides its details part, so no same-as-output option appears there.
        popupKeyLabelField.setDetailsVisible(false);
        popupKeyLabelField.setPlacement(1, 1);
        popupKeyAppearanceControl = new SliderRowControl(dialog.findViewById(ResourceIds.slidersPopupKeyAppearance), -1,
                ResourceIds2.appearanceTitle, ResourceIds2.scaleTitle, ResourceIds2.percentUnit, 28, 100, ResourceIds2.offsetXTitle,
                ResourceIds2.percentUnit, 28, 0, ResourceIds2.offsetYTitle, ResourceIds2.percentUnit, 28, 0);
        popupKeyAppearanceControl.setPlacement(1, 3);
        popupPrimaryListField = new ControlRowView(ResourceIds2.listTitle, ResourceIds2.listCheckBoxText,
                dialog.findViewById(ResourceIds.tPppCllrPopupPrimaryList), StringResources.getString2(ResourceIds2.listHint), true, 204, 262);
        popupPrimaryListField.setVisible(Entitlements.isPremium());
        popupPrimaryListField.setEditable(false);
        popupPrimaryListField.setPlacement(1, 1);
        popupPrimaryListField.setLockHint(ResourceIds2.proOnlyHint);
        popupSecondaryListField = new ControlRowView(-1, dialog.findViewById(ResourceIds.tPppCllrPopupSecondaryList),
                StringResources.getString2(ResourceIds2.secondaryListHint), 202);
        popupSecondaryListField.setVisible(false);
        popupSecondaryListField.setPlacement(1, 3);
        popupKeyTypeSpinner = new SpinnerRow(StringResources.getString2(ResourceIds2.popupKeyTypeTitle), dialog.findViewById(ResourceIds.tspnnrPopupKeyFunctionType),
                KeyboardKey.getTypeOptions(1), null, 74, 8, null);
        popupKeyTypeSpinner.setPlacement(1, 0);
        // The spinner was just built, so reading its selected value to set up the settings button
        // is possible here.
        popupKeyTypeSpinner.setSettingsButtonVisible(hasSettings(getPopupKeyTypeValue()));
        cursorMoveSpinner = new SpinnerRow(ResourceIds2.cursorMoveTitle, dialog.findViewById(ResourceIds.tspnnrCursorMoveOption),
                KeyboardKey.getCursorMoveOptions(scope), 8);
        cursorMoveSpinner.setPlacement(1, 0);
        markSpinner = new SpinnerRow(ResourceIds2.optionTitle, dialog.findViewById(ResourceIds.tspnnrMarkOption),
                KeyboardKey.getMarkOptions(), 74);
        markSpinner.setPlacement(1, 0);
        deleteSpinner = new SpinnerRow(ResourceIds2.deleteTitle, dialog.findViewById(ResourceIds.tspnnrDeleteOption),
                KeyboardKey.getDeleteOptions(), 74);
        deleteSpinner.setPlacement(1, 0);
        mode32Spinner = new SpinnerRow(ResourceIds2.mode32Title, dialog.findViewById(ResourceIds.tspnnrMode32Option),
                KeyboardKey.getMode32Options(), 74);
        mode32Spinner.setPlacement(1, 0);
        repeatModeControl = new TriStateControl(ResourceIds2.repeatModeTitle, ResourceIds2.repeatModeCount, ResourceIds2.repeatModeText,
                dialog.findViewById(ResourceIds.rdGrpRepeatMode), 74, -1);
        // The repeat count ranges from 1 to 20 and starts at 1. It and the repeat text carry the
        // license lock hint.
        repeatCountSlider = new SeekBarRow(ResourceIds2.repeatCountTitle, ResourceIds2.timesUnit, dialog.findViewById(ResourceIds.tskBrRepeatCount),
                1, 20, 8, 1.0F);
        repeatCountSlider.setLockHint(Entitlements.getLockHint(2));
        repeatTextInput = new TextInputControl(ResourceIds2.repeatTextTitle, dialog.findViewById(ResourceIds.txtInptRepeatText), "", 8, 8);
        repeatTextInput.setLockHint(Entitlements.getLockHint(2));
        // The first repeat delay ranges from 0 to 2000 in the milliseconds unit. It has a checkbox
        // whose state turns repeating on or off.
        repeatFirstSlider = new SeekBarRow(ResourceIds2.repeatFirstTitle, ResourceIds2.millisecondsUnit,
                dialog.findViewById(ResourceIds.tskBrFunctionRepeatFirst), 0, 2000, -1, 11, 0.0F, 58, ResourceIds2.repeatHint, true);
        repeatFirstSlider.setPlacement(1, 1);
        // The repeat period uses the same 0 to 2000 range as the first delay.
        repeatNextSlider = new SeekBarRow(ResourceIds2.repeatNextTitle, ResourceIds2.millisecondsUnit,
                dialog.findViewById(ResourceIds.tskBrFunctionRepeatNext), 0, 2000, 8, 0.0F);
        repeatNextSlider.setPlacement(1, 3);
        returnAfterPressCheckBox = new OptionRow(ResourceIds2.returnAfterPressTitle,
                dialog.findViewById(ResourceIds.tchckBxReturnToDesignAndModeAfterOneKeyPress), ResourceIds2.returnAfterPressText, 8);
        returnAfterPressCheckBox.setPlacement(1, 3);
        doneLayout = (LinearLayout) dialog.findViewById(ResourceIds.lnrLytDoneOrNewLine);
        textFieldA = new ControlRowView(ResourceIds2.textFirstTitle, dialog.findViewById(ResourceIds.tPppCllrTextFirst), null, 68);
        textFieldA.setPlacement(1, 1);
        // Each of the four text widths ranges from 5 to 400 percent.
        widthSliderA = new SeekBarRow(ResourceIds2.widthFirstTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthFirst),
                5, 400, 11, 0.0F);
        widthSliderA.setPlacement(1, 2);
        textFieldB = new ControlRowView(ResourceIds2.textSecondTitle, dialog.findViewById(ResourceIds.tPppCllrTextSecond), null, 69);
        textFieldB.setPlacement(1, 2);
        widthSliderB = new SeekBarRow(ResourceIds2.widthSecondTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthSecond),
                5, 400, 11, 0.0F);
        widthSliderB.setPlacement(1, 2);
        textFieldC = new ControlRowView(ResourceIds2.textThirdTitle, dialog.findViewById(ResourceIds.tPppCllrTextThird), null, 70);
        textFieldC.setPlacement(1, 2);
        widthSliderC = new SeekBarRow(ResourceIds2.widthThirdTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthThird),
                5, 400, 11, 0.0F);
        widthSliderC.setPlacement(1, 2);
        textFieldD = new ControlRowView(ResourceIds2.textFourthTitle, dialog.findViewById(ResourceIds.tPppCllrTextFourth), null, 71);
        textFieldD.setPlacement(1, 2);
        widthSliderD = new SeekBarRow(ResourceIds2.widthFourthTitle, ResourceIds2.percentUnit, dialog.findViewById(ResourceIds.tskBrWidthFourth),
                5, 400, 11, 0.0F);
        widthSliderD.setPlacement(1, 2);
        firstOptionCheckBox = new OptionRow(ResourceIds2.firstOptionTitle, dialog.findViewById(ResourceIds.tchckBxFirstOption),
                ResourceIds2.firstOptionText, 11);
        firstOptionCheckBox.setPlacement(1, 2);
        secondOptionCheckBox = new OptionRow(ResourceIds2.secondOptionTitle, dialog.findViewById(ResourceIds.tchckBxSecondOption),
                ResourceIds2.secondOptionText, 11);
        secondOptionCheckBox.setPlacement(1, 3);
        mode6Spinner = new SpinnerRow(ResourceIds2.mode6Title, dialog.findViewById(ResourceIds.tspnnrMode6Option),
                KeyboardKey.getMode6Options(), 28);
        mode6Spinner.setPlacement(1, 0);
        mode23Spinner = new SpinnerRow(ResourceIds2.mode23Title, dialog.findViewById(ResourceIds.tspnnrMode23Option),
                DesignerApp.getMode23Options(), 11);
        mode23Spinner.setPlacement(1, 0);
        mode20Spinner = new SpinnerRow(ResourceIds2.mode20Title, dialog.findViewById(ResourceIds.tspnnrMode20Option),
                KeyboardKey.getMode20Options(), 11);
        mode20Spinner.setPlacement(1, 0);
        mode29Spinner = new SpinnerRow(ResourceIds2.mode29Title, dialog.findViewById(ResourceIds.tspnnrMode29Option),
                KeyboardKey.getMode29Options(false, false), 11);
        mode29Spinner.setPlacement(1, 0);
        mode24Spinner = new SpinnerRow(ResourceIds2.mode24Title, dialog.findViewById(ResourceIds.tspnnrMode24Option),
                KeyboardKey.getMode24Options(), 11);
        mode24Spinner.setPlacement(1, 0);
        mode28Spinner = new SpinnerRow(ResourceIds2.mode28Title, dialog.findViewById(ResourceIds.tspnnrMode28Option), null, 11);
        mode28Spinner.setPlacement(1, 0);
        mode30Spinner = new SpinnerRow(StringResources.getString2(ResourceIds2.mode30Title), dialog.findViewById(ResourceIds.tspnnrMode30Option),
                DesignerApp.getFontOptions(), null, 28, 8, null);
        mode30Spinner.setPlacement(1, 0);
        mode33Spinner = new SpinnerRow(ResourceIds2.mode33Title, dialog.findViewById(ResourceIds.tspnnrMode33Option),
                DesignerApp.getInputMethods(), 11);
        mode33Spinner.setPlacement(1, 0);
        mode34Spinner = new SpinnerRow(ResourceIds2.mode34Title, dialog.findViewById(ResourceIds.tspnnrMode34Option),
                KeyboardKey.getMode34Options(), 11);
        mode34Spinner.setPlacement(1, 0);
        dateFormatSpinner = new SpinnerRow(ResourceIds2.dateFormatTitle, dialog.findViewById(ResourceIds.tspnnrDateFormat),
                KeyboardKey.getDateFormats(), 11);
        dateFormatSpinner.setPlacement(1, 0);
        customDateFormatInput = new TextInputControl(-1, dialog.findViewById(ResourceIds.txtInptCustomDateFormat), "", 263, 18);
        customDateFormatInput.setPlacement(1, 3);
        mode35Info = new TextRow(-1, ResourceIds2.mode35Text, dialog.findViewById(ResourceIds.pnlMode35));
        mode35Info.setPlacement(1, 0);
        mode38Spinner = new SpinnerRow(ResourceIds2.optionTitle, dialog.findViewById(ResourceIds.tspnnrMode38Option),
                KeyboardKey.getMode38Options(), 11);
        mode38Spinner.setPlacement(1, 1);
        // Both type-38 sliders range from 0 to 100 and stay hidden until word source 1 is loaded.
        mode38SliderA = new SeekBarRow(-1, ResourceIds2.mode38Unit, dialog.findViewById(ResourceIds.tskBrMode38ValueA), 0, 100, 8, 0.0F);
        mode38SliderA.setPlacement(1, 2);
        mode38SliderA.setVisible(false);
        mode38SliderB = new SeekBarRow(-1, ResourceIds2.mode38Unit, dialog.findViewById(ResourceIds.tskBrMode38ValueB), 0, 100, 8, 0.0F);
        mode38SliderB.setPlacement(1, 2);
        mode38SliderB.setVisible(false);
        mode38Toggle = new TriStateControl(ResourceIds2.mode38ToggleTitle, ResourceIds2.mode38ToggleText, ResourceIds2.mode38ToggleHint,
                dialog.findViewById(ResourceIds.tglMode38), 229);
        mode38Toggle.setPlacement(1, 3);
        // The code block spinner lists the languages from KeyboardDatabase and has an edit icon on
        // the right and an add icon on the left, each with its own action value.
        scriptSpinner = new SpinnerRow(ResourceIds2.scriptTitle, dialog.findViewById(ResourceIds.tspnnrScript), KeyboardDatabase.buildLanguageList(), 278);
        scriptSpinner.setPlacement(1, 2);
        scriptSpinner.setSettingsButtonVisible(true);
        scriptSpinner.setRightIcon(StyleHelper.getIconDrawable(DrawableResIds.edit), 279);
        scriptSpinner.setLeftIcon(StyleHelper.getIconDrawable(DrawableResIds.add), 280);
        scriptSpinner.setLockHint(Entitlements.getLockHint(2));
        mode43SpinnerA = new SpinnerRow(ResourceIds2.mode43TitleA, dialog.findViewById(ResourceIds.tspnnrMode43OptionA),
                KeyboardKey.getMarkOptions(), 11);
        mode43SpinnerA.setPlacement(1, 1);
        mode43SpinnerB = new SpinnerRow(ResourceIds2.mode43TitleB, dialog.findViewById(ResourceIds.tspnnrMode43OptionB),
                KeyboardKey.getDeleteOptions(), 11);
        mode43SpinnerB.setPlacement(1, 3);
        // The add-cell, cell options, pin and OK/more buttons all share this object as their click
        // listener.
        StyleHelper.styleImageButton((ImageButton) dialog.findViewById(ResourceIds.imgBtnAddPopupKey), DrawableResIds.add, this);
        popupKeyOptionsButton = StyleHelper.styleImageButton((ImageButton) dialog.findViewById(ResourceIds.imgBtnPopupKeyOptions),
                DrawableResIds.more, this);
        toggleFButton = StyleHelper.styleImageButtonWithDrawable((ImageButton) dialog.findViewById(ResourceIds.imgBtnPinFunction),
                StyleHelper.getBadgeDrawable(DrawableResIds.pinned, "F", 1, 13), this);
        togglePButton = StyleHelper.styleImageButtonWithDrawable((ImageButton) dialog.findViewById(ResourceIds.imgBtnPinProperties),
                StyleHelper.getBadgeDrawable(DrawableResIds.pinned, "P", 1, 13), this);
        pinHintText = StyleHelper.styleTextDefault((TextView) dialog.findViewById(ResourceIds.txtVwPinHint));
        okButton = StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.btnOk), this);
        moreButton = StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.btnMore), this);
        // Installed apps are loaded into the type-28 spinner only with a valid license and only
        // when it has no items yet.
        if (mode28Spinner.getItems() == null && Entitlements.isLicenseValid()) {
            mode28Spinner.setItems(DesignerApp.getInstalledApps());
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
     * Removes the function from its owner, rebinds the page editor to the current key, then
     * dismisses and drops the editor.
     */
    private void deleteKeyFunctionInternal() {
        owner.removeFunction(keyFunction, true);
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
            DesignerApp.getDesignerOrNull().getPageEditor().bindKey(DesignerApp.getCurrentKey());
        }
        dismiss(true);
    }

    /**
     * True when the view with that id in the dialog is currently VISIBLE.
     */
    private boolean isViewShownInternal(int viewId) {
        return dialog.findViewById(viewId).getVisibility() == 0;
    }

    /**
     * Sets the checkbox only; the model follows on the next commit or toggle.
     */
    private void setOutputSameAsLabelInternal(boolean sameAsLabel) {
        outputField.setChecked(sameAsLabel);
    }

    /**
     * The dialog reference takes the return value of UIControls.dismissDialog, and the static
     * instance is dropped.
     */
    public static void release() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.dialog = UIControls.dismissDialog(dialogInstance.dialog);
            instance = null;
        }
    }

    /**
     * Reads the delete, cursor and mark spinners whatever the type is, so all three must have a
     * selection.
     */
    private boolean supportsRepeat() {
        return KeyboardKey.supportsRepeat(getCurrentType(), getDeleteOption(), getCursorMoveOption(), getMarkOption());
    }

    private void setOutputTextInternal(String text) {
        outputField.setPrimaryText(text);
    }

    public static void toggleFunctionSort() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.toggleFunctionSortNow();
        }
    }

    /**
     * The listed types have no settings button. Every other value, including one not listed
     * anywhere, shows the button.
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

    static void setPopupKeyOutput(KeySequence output) {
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
     * Sets the cell output and the output row. If the cell's function has same-as-output set, the
     * cell label and label row follow too.
     */
    private void setPopupKeyOutputInternal(KeySequence output) {
        if (selectedPopupKey != null) {
            selectedPopupKey.setOutput(output);
            outputField.setPrimaryLabel(output);
            if (selectedPopupKey.getPopupFunction() != null && selectedPopupKey.getPopupFunction().isSameAsOutput()) {
                selectedPopupKey.setPopupLabel(output);
                popupKeyLabelField.setPrimaryLabel(output);
            }
        }
    }

    public static View getRootView() {
        return instance.rootLayout;
    }

    /**
     * Type 5 is the type whose function carries a popup page.
     */
    private boolean isPopupTypeInternal() {
        return getCurrentType() == 5;
    }

    static void setPopupKeyLabelText(KeySequence label) {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.setPopupKeyLabelTextInternal(label);
        }
    }

    public static String getViewName(int viewId) {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance != null ? dialogInstance.getViewNameInternal(viewId) : "";
    }

    /**
     * True when the main type matches, or when the main type is 5, a cell is selected and the
     * popup type matches. Example: main 5, popup type 4 and a selected cell give true for 4 and
     * false for 5 is answered by the first test instead.
     */
    private boolean isTypeShown(int type) {
        return getCurrentType() == type || getCurrentType() == 5 && getPopupKeyTypeValue() == type && selectedPopupKey != null;
    }

    /**
     * Sets the cell label and label row, refreshes the output row, and copies the label into the
     * output when the cell's function has same-as-output set.
     */
    private void setPopupKeyLabelTextInternal(KeySequence label) {
        if (selectedPopupKey != null) {
            selectedPopupKey.setPopupLabel(label);
            popupKeyLabelField.setPrimaryLabel(label);
            updateOutputField();
            if (selectedPopupKey.getPopupFunction() != null && selectedPopupKey.getPopupFunction().isSameAsOutput()) {
                selectedPopupKey.getPopupFunction().setOutput(label);
                outputField.setPrimaryLabel(label);
            }
        }
    }

    /**
     * Maps each of the ten ids from getHighlightViewIdsInternal to its name; any other id gives an
     * empty string.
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

    /**
     * Returns an empty array when no editor exists.
     */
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

    private int[] getHighlightViewIdsInternal() {
        return new int[]{ResourceIds.rltLytPopupView, ResourceIds.tPppCllrOutput, ResourceIds.tspnnrKeyTargetMode, ResourceIds.tspnnrCursorMoveOption,
                ResourceIds.tspnnrMarkOption, ResourceIds.tspnnrDeleteOption, ResourceIds.tskBrFunctionRepeatFirst,
                ResourceIds.tchckBxReturnToDesignAndModeAfterOneKeyPress, ResourceIds.colorKeyKeySet, ResourceIds.lnrLytDoneOrNewLine};
    }

    /**
     * Handles dragging the selected cell onto a target. With no selection, the target becomes the
     * database listener cell. Unpinned properties move the cell into the target's row at the
     * target's index. Unpinned function swaps the two cells' functions and selects the target.
     * Example: both unpinned, dragging A onto B at index 2 inserts A at 2, then swaps functions
     * and selects B.
     */
    private void movePopupKeyInternal(int x, int y) {
        GridCell targetKey = keyFunction.getPopup().findKeyInRowAt(x, y);
        GridCell currentKey = selectedPopupKey;
        if (currentKey == null) {
            KeyboardDatabase.setListener(targetKey);
            return;
        }
        if (currentKey.equals(targetKey)) {
            return;
        }
        if (!KeyboardDatabase.isPropertiesPinned()) {
            GridColumn targetRow;
            if (targetKey != null) {
                targetRow = targetKey.getColumn();
            } else {
                // Without a target cell, the row under y is used and the cell goes to index 0.
                targetRow = selectedPopupKey.getColumn().getPage().findRowAtY(y);
            }
            GridColumn currentRow = selectedPopupKey.getColumn();
            int index;
            if (targetKey == null) {
                index = 0;
            } else {
                index = targetRow.indexOfCell(targetKey);
            }
            // An index of -1 means the target is not in that row. A missing row also leaves the
            // cell where it is.
            if (index != -1 && targetRow != null) {
                currentRow.removeCell(selectedPopupKey);
                targetRow.insertCell(index, selectedPopupKey);
                keyFunction.getPopup().setChanged(true);
                StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.dialogContent));
                popupKeyboard.postInvalidate();
            }
        }
        // The functions swap only when the target is a real cell. The selection then follows the
        // target, so the same function stays in the editor.
        if (!KeyboardDatabase.isFunctionPinned() && targetKey != null) {
            KeyboardKey function = selectedPopupKey.getPopupFunction();
            selectedPopupKey.setPopupFunction(targetKey.getPopupFunction());
            targetKey.setPopupFunction(function);
            selectedPopupKey = targetKey;
            loadFromPopupKey();
            refreshControlsInternal();
            selectedPopupKey.getColumn().getPage().getOwner().getKey().getColumn().getBoard().setModified(true);
            popupKeyboard.postInvalidate();
        }
        // The widgets are reloaded in every case that gets this far, so they show the values of
        // the cell now selected.
        loadFromPopupKey();
    }

    /**
     * Updates the cell label row and model, then the output row and the preview; with no cell
     * selected, only the row text changes.
     */
    private void setPopupKeyLabelInternal(String label) {
        popupKeyLabelField.setPrimaryText(label);
        if (selectedPopupKey != null) {
            selectedPopupKey.setPopupLabel(new KeySequence(label));
        }
        updateOutputField();
        previewKeyboard.postInvalidate();
    }

    /**
     * For type 5 this returns the selected cell's function, otherwise the main function; a
     * selected cell is expected whenever the type is 5.
     */
    public static KeyboardKey getEditedKeyFunction() {
        KeyboardEditorDialog dialogInstance = instance;
        return dialogInstance == null ? null
                : dialogInstance.keyFunction.getType() == 5 ? instance.selectedPopupKey.getPopupFunction() : instance.keyFunction;
    }

    /**
     * Replaces the language list and selects the code block of the function being edited, so a
     * newly added or renamed script shows up.
     */
    public static void refreshScripts() {
        KeyboardEditorDialog dialogInstance = instance;
        if (dialogInstance != null) {
            dialogInstance.scriptSpinner.replaceItems(KeyboardDatabase.buildLanguageList());
            if (getEditedKeyFunction() != null) {
                instance.scriptSpinner.selectByValue(getEditedKeyFunction().getCodeBlock());
            }
        }
    }

    /**
     * Sets the label row and the symbol of the main function at once, then refreshes the output
     * row and the preview.
     */
    private void setLabelTextInternal(String text) {
        labelField.setPrimaryText(text);
        if (keyFunction != null) {
            keyFunction.setSymbol(new KeySequence(text));
        }
        updateOutputField();
        previewKeyboard.postInvalidate();
    }

    /**
     * Selects the type stored by rememberFunctionType and resets the history icon's action to 8.
     */
    public void applySavedFunctionType() {
        mainModeSpinner.selectByValue(savedFunctionType);
        resetHistoryButton();
    }

    /**
     * Hides the repeat mode, count and text rows; setVisibility2 takes 8, which is View.GONE.
     */
    public void hideRepeatControls() {
        repeatModeControl.setVisibility2(8);
        repeatCountSlider.setVisible(false);
        repeatTextInput.setVisible(false);
    }

    /**
     * Stores the current type, gives the history icon the action value 179, and opens the
     * dropdown.
     */
    public void rememberFunctionType() {
        savedFunctionType = getCurrentType();
        mainModeSpinner.setRightIcon(StyleHelper.getIconDrawable(DrawableResIds.history), 179);
        mainModeSpinner.showDropdown();
    }

    public void resetHistoryButton() {
        mainModeSpinner.setRightIcon(StyleHelper.getIconDrawable(DrawableResIds.history), 8);
    }

    /**
     * Dispatches on the clicked view id. The OK button commits and closes. Each pin button flips
     * its own flag and forces the other one pinned, so these buttons never leave both unpinned;
     * the pin badges and the popup preview are refreshed after either one.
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
                    KeyboardDatabase.setFunctionPinned(!KeyboardDatabase.isFunctionPinned());
                    KeyboardDatabase.setPropertiesPinned(true);
                    KeyboardEditorDialog.updatePinButtonsFor(KeyboardEditorDialog.this);
                    KeyboardEditorDialog.getPopupKeyboardFor(KeyboardEditorDialog.this).postInvalidate();
                } else if (id == ResourceIds.imgBtnPinProperties) {
                    KeyboardDatabase.setPropertiesPinned(!KeyboardDatabase.isPropertiesPinned());
                    KeyboardDatabase.setFunctionPinned(true);
                    KeyboardEditorDialog.updatePinButtonsFor(KeyboardEditorDialog.this);
                    KeyboardEditorDialog.getPopupKeyboardFor(KeyboardEditorDialog.this).postInvalidate();
                }
            }
        }.run();
    }

    /**
     * In fullscreen mode, the dialog window's decor view gets the fullscreen treatment each time
     * the dialog is shown.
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
     * Flips the stored sort setting between "1" and "0"; any value other than "1" becomes "1". The
     * left icon of the type spinner is then updated to match.
     */
    public void toggleFunctionSortNow() {
        int settingKey = KeyboardDatabase.functionSortSetting;
        KeyboardDatabase.setSetting(settingKey, KeyboardDatabase.getSettingString(settingKey).equals("1") ? "0" : "1");
        mainModeSpinner.setLeftIcon(StyleHelper.getIconDrawable(KeyboardDatabase.getSettingString(KeyboardDatabase.functionSortSetting).equals("1")
                ? DrawableResIds.listSorted : DrawableResIds.listUnsorted), 180);
    }
}
