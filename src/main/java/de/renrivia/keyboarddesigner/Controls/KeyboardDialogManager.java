/*
 * Drives a set of Android dialogs that edit the keyboard settings object taken from the current
 * design, with one shared instance kept in a static field. open creates that instance and builds
 * the main dialog, and the static show methods build the layout, keys, style, options and size
 * dialogs on demand, each one fresh per call. Every OK button reaches onClick, which routes to an
 * apply method. That method copies control values back into keyboardSettings, clears the dialog
 * field and reloads the main summary rows. The options dialog must exist before refreshControls or
 * the size dialog run, because both read its gesture set spinner and mode selector.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;

import app.ui.AssistantPopup;
import app.ui.ControlRowView;
import app.ui.HelperTask;
import app.ui.OptionRow;
import app.ui.SliderRowControl;
import app.ui.TextRow;

import app.keyboard.GestureAction;
import app.keyboard.GestureSet;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardKey2;

/**
 * Acts as the click listener for every OK button and the show listener for every dialog it builds,
 * so this one object receives all the dialogs' callbacks.
 */
public class KeyboardDialogManager implements View.OnClickListener, DialogInterface.OnShowListener {
   /**
    * Shared instance behind the static entry points. Every static method except open and showMain
    * does nothing or returns null while it is null, and dismissMain, dismissAll and release can
    * reset it.
    */
   private static KeyboardDialogManager instance;
   private SeekBarRow sideWidthSlider;
   private SeekBarRow labelSizeSlider;
   /**
    * Settings being edited. createMainDialog sets them from the current design's word bar, and
    * every apply and show method reads them, so those methods must run after createMainDialog.
    */
   private KeyboardKey2 keyboardSettings;
   private OptionRow shiftOption;
   private OptionRow altOption;
   private OptionRow ctrlOption;
   private OptionRow symbolOption;
   private OptionRow enabledOption;
   private TextInputControl nameField;
   private KeyColorPicker baseOkKeyPicker;
   private KeyColorPicker baseNoKeyPicker;
   private KeyColorPicker textOkKeyPicker;
   private KeyColorPicker textNoKeyPicker;
   private KeyColorPicker textMidKeyPicker;
   private KeyColorPicker commaKeyPicker;
   private KeyColorPicker lastOkKeyPicker;
   private KeyColorPicker lastNoKeyPicker;
   private KeyColorPicker lastTextKeyPicker;
   private SliderRowControl sizeControl;
   private TriStateControl modeSelector;
   private ScrollView scrollView;
   private Dialog mainDialog;
   private Dialog layoutDialog;
   private Dialog keysDialog;
   private Dialog styleDialog;
   private Dialog optionsDialog;
   private Dialog sizeDialog;
   private SpinnerRow primaryLabel;
   private KeyboardView mainKeyboardView;
   private KeyboardView layoutKeyboardView;
   private KeyboardView keysKeyboardView;
   private ControlRowView titleRow;
   private ControlRowView colorsRow;
   private ControlRowView sizeRow;
   private ControlRowView descriptionRow;
   private ControlRowView primaryActionRow;
   private ControlRowView holdActionRow;
   private ControlRowView upActionRow;
   private ControlRowView rightActionRow;
   private ControlRowView downActionRow;
   private ControlRowView leftActionRow;
   private ControlRowView sizeLabel;
   private SpinnerRow typeSpinner;
   private SpinnerRow gestureSetSpinner;
   private SpinnerRow actionSpinner;
   private SeekBarRow fontSizeSlider;
   private SeekBarRow heightSlider;
   /**
    * Gesture set whose slots the options and size dialogs edit. refreshControls chooses it from
    * the gesture set spinner, and it is null when the key list index is out of range.
    */
   private GestureSet currentLayout = null;
   /**
    * Action in the slot picked by mode and the mode selector. showSizeDialog loads it and
    * applyPreset writes it back. It is null when the slot is empty.
    */
   private GestureAction currentSelection = null;
   /**
    * Gesture slot index from showSizeDialog: 0 primary, 1 hold, 2 up, 3 right, 4 down, 5 left,
    * matching the switch in applyPreset.
    */
   private int mode = 0;
   /**
    * Dialog most recently passed to prepareDialog. onShow anchors the assistant popup to its
    * window, and release dismisses it.
    */
   private Dialog pendingDialog = null;

   /**
    * Builds the main dialog at once, though keyboardSettings stays null until createMainDialog
    * runs.
    */
   public KeyboardDialogManager() {
      this.buildMainDialog();
   }

   /**
    * Pushes all pending edits into the settings and stores them. The language goes first, then
    * each sub-dialog that is still open is applied with false, so it stays visible and only
    * redraws its preview. After saving, the owner and the designer keyboard view are invalidated.
    * Does nothing before createMainDialog has set keyboardSettings.
    */
   public static void applyMain() {
      if (instance != null && instance.keyboardSettings != null) {
         // The language spinner value is stored on the owning design, not on keyboardSettings
         // itself.
         instance.keyboardSettings.getOwner().setLanguage((String)instance.primaryLabel.getSelectedValue());
         if (instance.layoutDialog != null) {
            instance.applyLayoutDialog(false);
         }

         if (instance.keysDialog != null) {
            instance.applyKeysDialog(false);
         }

         if (instance.optionsDialog != null) {
            instance.applyOptionsDialog(false);
         }

         if (instance.styleDialog != null) {
            instance.applyStyleDialog(false);
         }

         // Saving comes after every open dialog has written its values, so one save covers all
         // changes.
         KeyboardDatabase.saveDesign(instance.keyboardSettings.getOwner(), false, true);
         instance.keyboardSettings.getOwner().invalidate();
         KeyboardView.invalidateViewById(ResourceIds.designer_keyboard);
      }
   }

   /**
    * Copies the base ok, base no, text ok and comma key selections into the settings. With
    * closeDialog the keys dialog is dismissed and its field cleared; otherwise the dialog stays up
    * and only its preview keyboard is redrawn. Needs showKeysDialog to have created the pickers.
    */
   private void applyKeysDialog(boolean closeDialog) {
      this.keyboardSettings.setBaseOkKey(this.baseOkKeyPicker.getSelectedKey());
      this.keyboardSettings.setBaseNoKey(this.baseNoKeyPicker.getSelectedKey());
      this.keyboardSettings.setTextOkKey(this.textOkKeyPicker.getSelectedKey());
      this.keyboardSettings.setCommaKey(this.commaKeyPicker.getSelectedKey());
      if (closeDialog) {
         this.keysDialog = this.dismissDialog(this.keysDialog);
      } else {
         this.keysKeyboardView.postInvalidate();
      }

      this.refreshViews();
   }

   /**
    * Applies the size dialog's action choice to the slot given by mode and the mode selector. Type
    * 0 empties the slot, an empty slot with a nonzero type gets a new GestureAction, and an
    * existing action only has its type changed in place. For example, mode 2 with the selector on
    * SECOND, an empty slot and type 5 stores a new GestureAction(5) through setUpOk. Afterwards
    * the size dialog closes, the option rows are relabelled and the design is saved.
    */
   private void applyPreset() {
      // an action type of 0 removes the gesture action
      boolean clearSelection;
      if ((Integer)this.actionSpinner.getSelectedValue() == 0) {
         clearSelection = true;
      } else {
         clearSelection = false;
      }

      // The slot is rewritten only when its object must change: it is cleared, or filled for the
      // first time. An existing action keeps its object and is updated below.
      if (this.currentSelection == null || clearSelection) {
         if (clearSelection) {
            this.currentSelection = null;
         } else {
            this.currentSelection = new GestureAction((Integer)this.actionSpinner.getSelectedValue());
         }

         boolean okVariant;
         // SECOND selects the Ok setters and any other selector state the No setters;
         // showSizeDialog uses the same rule when reading the slot.
         if (this.modeSelector.getState() == TriStateControl.SECOND) {
            okVariant = true;
         } else {
            okVariant = false;
         }

         // A mode outside 0 to 5 matches no case, so no slot is written.
         switch(this.mode) {
         case 0:
            if (okVariant) {
               this.currentLayout.setPrimaryOk(this.currentSelection);
            } else {
               this.currentLayout.setPrimaryNo(this.currentSelection);
            }
            break;
         case 1:
            if (okVariant) {
               this.currentLayout.setHoldOk(this.currentSelection);
            } else {
               this.currentLayout.setHoldNo(this.currentSelection);
            }
            break;
         case 2:
            if (okVariant) {
               this.currentLayout.setUpOk(this.currentSelection);
            } else {
               this.currentLayout.setUpNo(this.currentSelection);
            }
            break;
         case 3:
            if (okVariant) {
               this.currentLayout.setRightOk(this.currentSelection);
            } else {
               this.currentLayout.setRightNo(this.currentSelection);
            }
            break;
         case 4:
            if (okVariant) {
               this.currentLayout.setDownOk(this.currentSelection);
            } else {
               this.currentLayout.setDownNo(this.currentSelection);
            }
            break;
         case 5:
            if (okVariant) {
               this.currentLayout.setLeftOk(this.currentSelection);
            } else {
               this.currentLayout.setLeftNo(this.currentSelection);
            }
         }
      }

      // Also runs right after a new GestureAction was built with the same type, which changes
      // nothing. For an existing action this is where its type changes.
      if (this.currentSelection != null) {
         this.currentSelection.setType((Integer)this.actionSpinner.getSelectedValue());
      }

      // The size dialog is closed and its field cleared before the option rows are relabelled from
      // the updated gesture set.
      this.sizeDialog = this.dismissDialog(this.sizeDialog);
      this.refreshControls();
      // Within this class a preset change is the only edit saved at once; the other apply methods
      // rely on applyMain to save.
      KeyboardDatabase.saveDesign(instance.keyboardSettings.getOwner(), false, true);
   }

   /**
    * Copies no values, since gesture actions are written by applyPreset. As in the other apply
    * methods, closing is optional and the summary rows are reloaded.
    */
   private void applyOptionsDialog(boolean closeDialog) {
      if (closeDialog) {
         this.optionsDialog = this.dismissDialog(this.optionsDialog);
      }

      this.refreshViews();
   }

   /**
    * Copies type, font size, height, side width and label size from the layout controls into the
    * settings. Like applyKeysDialog, it either dismisses the dialog or leaves it open and redraws
    * its preview keyboard.
    */
   private void applyLayoutDialog(boolean closeDialog) {
      // The spinner value is cast to Integer, so the type choices must hold Integer values or this
      // throws ClassCastException.
      this.keyboardSettings.setType((Integer)this.typeSpinner.getSelectedValue());
      this.keyboardSettings.setFontSize(this.fontSizeSlider.getCurrentValue());
      this.keyboardSettings.setHeight(this.heightSlider.getCurrentValue());
      this.keyboardSettings.setSideWidth(this.sideWidthSlider.getCurrentValue());
      this.keyboardSettings.setLabelSize(this.labelSizeSlider.getCurrentValue());
      if (closeDialog) {
         this.layoutDialog = this.dismissDialog(this.layoutDialog);
      } else {
         this.layoutKeyboardView.postInvalidate();
      }

      this.refreshViews();
   }

   /**
    * Writes the five option check states into the settings. The hidden name field is not read
    * back.
    */
   private void applyStyleDialog(boolean closeDialog) {
      this.keyboardSettings.setShiftOn(this.shiftOption.isChecked());
      this.keyboardSettings.setAltOn(this.altOption.isChecked());
      this.keyboardSettings.setEnabled(this.enabledOption.isChecked());
      this.keyboardSettings.setSymbolOn(this.symbolOption.isChecked());
      this.keyboardSettings.setCtrlOn(this.ctrlOption.isChecked());
      if (closeDialog) {
         this.styleDialog = this.dismissDialog(this.styleDialog);
      }

      this.refreshViews();
   }

   /**
    * Redraws the main preview and reloads every summary row of the main dialog from the settings.
    * Each apply method ends here, so the main dialog reflects a change as soon as a sub-dialog is
    * applied.
    */
   private void refreshViews() {
      this.mainKeyboardView.postInvalidate();
      this.primaryLabel.selectValueLater(this.keyboardSettings.getOwner().getLanguage());
      this.titleRow.setPrimaryText(this.keyboardSettings.getTitleWithPercent());
      // The colour row gets six swatches: the first two come from the OrDefault getters, the rest
      // from the raw values.
      this.colorsRow.setColorSwatches(this.keyboardSettings.getBaseOkKeyOrDefault(), this.keyboardSettings.getTextOkKeyOrDefault(), this.keyboardSettings.getTextNoKey(), this.keyboardSettings.getTextMidKey(), this.keyboardSettings.getLastOkKey(), this.keyboardSettings.getLastNoKey());
      this.sizeRow.setPrimaryText(this.keyboardSettings.getSizeLabel());
      this.descriptionRow.setPrimaryText(this.keyboardSettings.getDescription());
   }

   /**
    * Entry point. It reuses the existing instance and its dialog fields if there is one, then
    * rebuilds the main dialog for the current design.
    */
   public static void open() {
      if (instance == null) {
         instance = new KeyboardDialogManager();
      }

      instance.createMainDialog();
   }

   /**
    * Creates the main dialog, sizes it to 90 percent of screen width, sets its background for dark
    * or light mode, and binds the summary rows and the OK button. The dialog is not shown here.
    */
   private void buildMainDialog() {
      this.mainDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialog_theme);
      this.mainDialog.setCancelable(true);
      this.mainDialog.setContentView(LayoutResIds.main_dialog);
      if (this.mainDialog.getWindow() != null) {
         // Width is 90 percent of the screen, truncated: 1080 px gives 972 px. This step is
         // skipped when the dialog has no window.
         this.mainDialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
      }

      // The background drawable follows the dark mode flag at build time, so a later mode change
      // shows only after a rebuild.
      this.mainDialog.findViewById(ResourceIds.dialog_content).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialog_background_dark : DrawableResIds.dialog_background_light);
      this.scrollView = (ScrollView)this.mainDialog.findViewById(ResourceIds.dialog_scroll);
      this.mainDialog.setOnShowListener(this);
      this.mainKeyboardView = (KeyboardView)this.mainDialog.findViewById(ResourceIds.dialog_keyboard);
      this.primaryLabel = new SpinnerRow(ResourceIds2.language_label, this.mainDialog.findViewById(ResourceIds.language_row), FileUtils.getLanguages(true), 134);
      this.primaryLabel.setPlacement(0, 0);
      this.titleRow = new ControlRowView(ResourceIds2.title_label, this.mainDialog.findViewById(ResourceIds.title_row), "", 148);
      this.titleRow.setPlacement(0, 0);
      this.colorsRow = new ControlRowView(ResourceIds2.colors_label, this.mainDialog.findViewById(ResourceIds.colors_row), "", 149);
      // The colour row shows the license note only when the license check passes.
      if (Entitlements.isLicenseValid()) {
         this.colorsRow.setValueText(ResourceIds2.license_note);
      }

      this.colorsRow.setPlacement(0, 0);
      this.sizeRow = new ControlRowView(ResourceIds2.size_label, this.mainDialog.findViewById(ResourceIds.size_row), "", 150);
      this.sizeRow.setPlacement(0, 0);
      this.descriptionRow = new ControlRowView(ResourceIds2.description_label, this.mainDialog.findViewById(ResourceIds.description_row), "", 151);
      this.descriptionRow.setPlacement(0, 0);
      (new ActionRowPanel(ResourceIds2.action_panel_label, ResourceIds2.action_panel_primary, ResourceIds2.action_panel_secondary, this.mainDialog.findViewById(ResourceIds.action_panel), 160)).setPlacement(0, 0);
      (new TextRow(ResourceIds2.text_row_label, ResourceIds2.text_row_text, this.mainDialog.findViewById(ResourceIds.text_row))).setPlacement(0, 0);
      // Registers this manager as the click handler, so the OK button reaches onClick under
      // main_ok_button.
      StyleHelper.styleButton((Button)this.mainDialog.findViewById(ResourceIds.main_ok_button), this);
   }

   private void showMainDialog() {
      if (this.mainDialog != null) {
         this.mainDialog.show();
      }

   }

   /**
    * Shows the main dialog of the manager passed in, which need not be the static instance.
    */
   public static void showMain(KeyboardDialogManager manager) {
      manager.showMainDialog();
   }

   /**
    * Calls update, whose body is empty, so the call has no effect.
    */
   public static void updateIfShown() {
      if (instance != null) {
         instance.update();
      }

   }

   /**
    * Relabels the option rows. Needs the options dialog to have been built, because
    * refreshControls reads its spinner and selector.
    */
   public static void refreshControlsIfShown() {
      if (instance != null) {
         instance.refreshControls();
      }

   }

   /**
    * Hides and dismisses a dialog and always returns null, so callers write field =
    * dismissDialog(field) to clear their reference. Dismissing the main dialog also dismisses the
    * layout dialog, though that field is not cleared. The main activity's UI is refreshed on every
    * call, even when the dialog was already null, as long as a designer and a main activity exist.
    */
   private Dialog dismissDialog(Dialog dialog) {
      if (dialog != null) {
         dialog.hide();
         UIControls.dismissIfShowing(dialog);
         // Compared by identity with the shared instance's main dialog, so only that dialog
         // cascades to the layout dialog.
         if (instance != null && dialog == instance.mainDialog) {
            this.dismissDialog(instance.layoutDialog);
         }

         dialog = null;
      }

      if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getMainActivity() != null) {
         DesignerApp.getMainActivity().refreshUi();
      }

      return dialog;
   }

   /**
    * Dismisses the main dialog and, through dismissDialog, the layout dialog. The returned null is
    * not stored, so the fields keep their references unless release drops the whole instance.
    */
   public static void dismissMain(boolean release) {
      if (instance != null) {
         instance.dismissDialog(instance.mainDialog);
         if (release) {
            instance = null;
         }
      }

   }

   /**
    * Dismisses each sub-dialog and then the main one. As in dismissMain, the fields are not
    * cleared, and the instance is dropped only when release is true.
    */
   public static void dismissAll(boolean release) {
      if (instance != null) {
         instance.dismissDialog(instance.sizeDialog);
         instance.dismissDialog(instance.styleDialog);
         instance.dismissDialog(instance.keysDialog);
         instance.dismissDialog(instance.layoutDialog);
         instance.dismissDialog(instance.optionsDialog);
         instance.dismissDialog(instance.mainDialog);
         if (release) {
            instance = null;
         }
      }

   }

   /**
    * Dismisses only the pending and main dialogs through UIControls, stores what that returns,
    * then drops the shared instance so the next open builds a new manager.
    */
   public static void release() {
      if (instance != null) {
         instance.pendingDialog = UIControls.dismissDialog(instance.pendingDialog);
         instance.mainDialog = UIControls.dismissDialog(instance.mainDialog);
         instance = null;
      }

   }

   /**
    * Each content and scroll lookup returns null when there is no instance or the matching dialog
    * has not been built. Apart from the main scroll view, each view is found anew on every call.
    */
   public static View getMainContentView() {
      View view = null;
      if (instance != null) {
         if (instance.mainDialog != null) {
            view = instance.mainDialog.findViewById(ResourceIds.dialog_content);
         }
      }

      return view;
   }

   public static View getOptionsContentView() {
      View view = null;
      if (instance != null) {
         if (instance.optionsDialog != null) {
            view = instance.optionsDialog.findViewById(ResourceIds.dialog_content);
         }
      }

      return view;
   }

   public static View getLayoutContentView() {
      View view = null;
      if (instance != null) {
         if (instance.layoutDialog != null) {
            view = instance.layoutDialog.findViewById(ResourceIds.dialog_content);
         }
      }

      return view;
   }

   public static View getStyleContentView() {
      View view = null;
      if (instance != null) {
         if (instance.styleDialog != null) {
            view = instance.styleDialog.findViewById(ResourceIds.dialog_content);
         }
      }

      return view;
   }

   /**
    * Unlike the other scroll getters, returns the view cached by buildMainDialog.
    */
   public static ScrollView getMainScrollView() {
      return instance == null ? null : instance.scrollView;
   }

   public static ScrollView getOptionsScrollView() {
      ScrollView view = null;
      if (instance != null) {
         if (instance.optionsDialog != null) {
            view = (ScrollView)instance.optionsDialog.findViewById(ResourceIds.dialog_scroll);
         }
      }

      return view;
   }

   public static ScrollView getLayoutScrollView() {
      ScrollView view = null;
      if (instance != null) {
         if (instance.layoutDialog != null) {
            view = (ScrollView)instance.layoutDialog.findViewById(ResourceIds.dialog_scroll);
         }
      }

      return view;
   }

   public static ScrollView getStyleScrollView() {
      ScrollView view;
      if (instance == null || instance.styleDialog == null) {
         view = null;
      } else {
         view = (ScrollView)instance.styleDialog.findViewById(ResourceIds.dialog_scroll);
      }

      return view;
   }

   /**
    * Exposes controls typed as KeyViewStyler, so the row, option and spinner types stored here
    * must be subtypes of it for these returns to compile. Returns null when no instance exists or
    * the control's dialog has not been built.
    */
   public static KeyViewStyler getShiftOption() {
      return instance != null ? instance.shiftOption : null;
   }

   public static KeyViewStyler getAltOption() {
      return instance != null ? instance.altOption : null;
   }

   public static KeyViewStyler getSizeRow() {
      return instance != null ? instance.sizeRow : null;
   }

   public static KeyViewStyler getTitleRow() {
      return instance != null ? instance.titleRow : null;
   }

   public static KeyViewStyler getDescriptionRow() {
      return instance != null ? instance.descriptionRow : null;
   }

   public static KeyViewStyler getPrimaryLabel() {
      return instance != null ? instance.primaryLabel : null;
   }

   public static KeyViewStyler getTypeSpinner() {
      return instance != null ? instance.typeSpinner : null;
   }

   /**
    * Builds and shows the keys dialog with a new picker for each key colour, then seeds every
    * picker from the settings. All pickers are created before any of them is bound.
    */
   public void showKeysDialog() {
      this.keysDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialog_theme);
      this.keysDialog.setCancelable(true);
      this.keysDialog.setContentView(LayoutResIds.keys_dialog);
      if (this.keysDialog.getWindow() != null) {
         this.keysDialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
      }

      this.keysDialog.findViewById(ResourceIds.dialog_content).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialog_background_dark : DrawableResIds.dialog_background_light);
      this.keysDialog.setOnShowListener(this);
      this.keysKeyboardView = (KeyboardView)this.keysDialog.findViewById(ResourceIds.dialog_keyboard);
      this.baseOkKeyPicker = new KeyColorPicker(ResourceIds2.base_ok_key_label, this.keysDialog.findViewById(ResourceIds.base_ok_key_row), 134, null, StringResources.getString2(ResourceIds2.default_base_key), true, 1, true);
      // Entitlement checks are read once, at build time, so a change takes effect only when the
      // dialog is built again.
      this.baseOkKeyPicker.setAlwaysVisible(Entitlements.isPurchaseAllowed());
      this.baseOkKeyPicker.setPlacement(0, 1);
      this.baseNoKeyPicker = new KeyColorPicker(ResourceIds2.base_no_key_label, this.keysDialog.findViewById(ResourceIds.base_no_key_row), 134, null, StringResources.getString2(ResourceIds2.default_base_key), true, 1, true);
      this.baseNoKeyPicker.setAlwaysVisible(Entitlements.isPurchaseAllowed());
      this.baseNoKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      this.baseNoKeyPicker.setPlacement(0, 3);
      this.textOkKeyPicker = new KeyColorPicker(ResourceIds2.text_ok_key_label, this.keysDialog.findViewById(ResourceIds.text_ok_key_row), 134, null, StringResources.getString2(ResourceIds2.default_text_key), true, 1, false);
      this.textOkKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      KeyColorPicker picker = this.textOkKeyPicker;
      byte position;
      // The text ok picker's placement depends on the license: position 1 when it is valid,
      // otherwise 0.
      if (Entitlements.isLicenseValid()) {
         position = 1;
      } else {
         position = 0;
      }

      picker.setPlacement(0, position);
      this.textNoKeyPicker = new KeyColorPicker(ResourceIds2.text_no_key_label, this.keysDialog.findViewById(ResourceIds.text_no_key_row), 134, false);
      this.textNoKeyPicker.setLabelFromCode(ResourceIds2.license_note);
      this.textNoKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      this.textNoKeyPicker.setPlacement(0, 2);
      this.textMidKeyPicker = new KeyColorPicker(ResourceIds2.text_mid_key_label, this.keysDialog.findViewById(ResourceIds.text_mid_key_row), 134, false);
      this.textMidKeyPicker.setLabelFromCode(ResourceIds2.license_note);
      this.textMidKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      this.textMidKeyPicker.setPlacement(0, 3);
      this.commaKeyPicker = new KeyColorPicker(ResourceIds2.comma_key_label, this.keysDialog.findViewById(ResourceIds.comma_key_row), 134, null, StringResources.getString2(ResourceIds2.default_text_key), true, 1, false);
      this.commaKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      this.commaKeyPicker.setPlacement(0, 0);
      this.lastOkKeyPicker = new KeyColorPicker(ResourceIds2.last_ok_key_label, this.keysDialog.findViewById(ResourceIds.last_ok_key_row), 134, false);
      this.lastOkKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      this.lastOkKeyPicker.setAlwaysVisible(Entitlements.isPurchaseAllowed());
      this.lastOkKeyPicker.setPlacement(0, 1);
      this.lastNoKeyPicker = new KeyColorPicker(ResourceIds2.last_no_key_label, this.keysDialog.findViewById(ResourceIds.last_no_key_row), 134, false);
      this.lastNoKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      this.lastNoKeyPicker.setAlwaysVisible(Entitlements.isPurchaseAllowed());
      this.lastNoKeyPicker.setPlacement(0, 2);
      this.lastTextKeyPicker = new KeyColorPicker(ResourceIds2.last_text_key_label, this.keysDialog.findViewById(ResourceIds.last_text_key_row), 134, false);
      this.lastTextKeyPicker.setExtrasEnabled(Entitlements.isPurchaseAllowed());
      this.lastTextKeyPicker.setPlacement(0, 3);
      // Base pickers get the owner's keyboard background colour as their default, and the text ok
      // and comma pickers the key colour set's foreground. The other pickers get no default here.
      this.baseOkKeyPicker.bindKeyAndShow(this.keyboardSettings.getBaseOkKey());
      this.baseOkKeyPicker.setDefaultKey(this.keyboardSettings.getOwner().getColorKeyboardBackground());
      this.baseNoKeyPicker.bindKeyAndShow(this.keyboardSettings.getBaseNoKey());
      this.baseNoKeyPicker.setDefaultKey(this.keyboardSettings.getOwner().getColorKeyboardBackground());
      this.textOkKeyPicker.bindKeyAndShow(this.keyboardSettings.getTextOkKey());
      this.textOkKeyPicker.setDefaultKey(this.keyboardSettings.getOwner().getKeyColorSet().getFore());
      this.textNoKeyPicker.bindKeyAndShow(this.keyboardSettings.getTextNoKey());
      // The text no and text mid panels are shown only with a valid license.
      this.textNoKeyPicker.setPanelVisible(Entitlements.isLicenseValid());
      this.textMidKeyPicker.bindKeyAndShow(this.keyboardSettings.getTextMidKey());
      this.textMidKeyPicker.setPanelVisible(Entitlements.isLicenseValid());
      this.commaKeyPicker.bindKeyAndShow(this.keyboardSettings.getCommaKey());
      this.commaKeyPicker.setDefaultKey(this.keyboardSettings.getOwner().getKeyColorSet().getFore());
      this.lastOkKeyPicker.bindKeyAndShow(this.keyboardSettings.getLastOkKey());
      this.lastNoKeyPicker.bindKeyAndShow(this.keyboardSettings.getLastNoKey());
      this.lastTextKeyPicker.bindKeyAndShow(this.keyboardSettings.getLastTextKey());
      StyleHelper.styleButton((Button)this.keysDialog.findViewById(ResourceIds.keys_ok_button), this);
      // prepareDialog runs after show here, as in every show method of this class.
      this.keysDialog.show();
      this.prepareDialog(this.keysDialog);
   }

   /**
    * Builds the size dialog for one gesture slot of currentLayout. gestureIndex picks the slot,
    * the mode selector picks the Ok or No variant, and the action spinner is preset to that slot's
    * type, or to 0 when the slot is empty. Needs the options dialog built, since it reads
    * gestureSetSpinner and modeSelector, and needs currentLayout set by refreshControls.
    */
   public void showSizeDialog(int gestureIndex) {
      this.sizeDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialog_theme);
      this.sizeDialog.setCancelable(true);
      this.sizeDialog.setContentView(LayoutResIds.size_dialog);
      if (this.sizeDialog.getWindow() != null) {
         this.sizeDialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
      }

      this.sizeDialog.findViewById(ResourceIds.dialog_content).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialog_background_dark : DrawableResIds.dialog_background_light);
      this.sizeDialog.setOnShowListener(this);
      boolean showSizeControls;
      // The size label and slider row are shown only for gesture set value 2, which
      // refreshControls handles as the key list.
      if ((Integer)this.gestureSetSpinner.getSelectedValue() == 2) {
         showSizeControls = true;
      } else {
         showSizeControls = false;
      }

      this.sizeLabel = new ControlRowView(ResourceIds2.size_info_label, this.sizeDialog.findViewById(ResourceIds.size_info_row), "", 5);
      this.sizeLabel.setVisible(showSizeControls);
      this.sizeControl = new SliderRowControl(this.sizeDialog.findViewById(ResourceIds.size_control), ResourceIds2.size_control_label, ResourceIds2.size_control_hint, ResourceIds2.size_scale_label, ResourceIds2.size_unit, 28, 100, ResourceIds2.size_offset_label, ResourceIds2.size_unit, 28, 0, ResourceIds2.size_margin_label, ResourceIds2.size_unit, 28, 0);
      this.sizeControl.setVisible(showSizeControls);
      // The choice list depends on whether gesture set value 1 is selected; the second flag is
      // always passed as true.
      this.actionSpinner = new SpinnerRow(ResourceIds2.action_label, this.sizeDialog.findViewById(ResourceIds.action_row), KeyboardKey.getActionChoices((Integer)this.gestureSetSpinner.getSelectedValue() == 1, true), 159);
      boolean okVariant;
      if (this.modeSelector.getState() == TriStateControl.SECOND) {
         okVariant = true;
      } else {
         okVariant = false;
      }

      // Cleared first, so a gestureIndex outside 0 to 5 leaves no selection and the spinner shows
      // type 0.
      this.currentSelection = null;
      // Kept for applyPreset, which writes into the same slot.
      this.mode = gestureIndex;
      switch(this.mode) {
      case 0:
         if (okVariant) {
            this.currentSelection = this.currentLayout.getPrimaryOk();
         } else {
            this.currentSelection = this.currentLayout.getPrimaryNo();
         }
         break;
      case 1:
         if (okVariant) {
            this.currentSelection = this.currentLayout.getHoldOk();
         } else {
            this.currentSelection = this.currentLayout.getHoldNo();
         }
         break;
      case 2:
         if (okVariant) {
            this.currentSelection = this.currentLayout.getUpOk();
         } else {
            this.currentSelection = this.currentLayout.getUpNo();
         }
         break;
      case 3:
         if (okVariant) {
            this.currentSelection = this.currentLayout.getRightOk();
         } else {
            this.currentSelection = this.currentLayout.getRightNo();
         }
         break;
      case 4:
         if (okVariant) {
            this.currentSelection = this.currentLayout.getDownOk();
         } else {
            this.currentSelection = this.currentLayout.getDownNo();
         }
         break;
      case 5:
         if (okVariant) {
            this.currentSelection = this.currentLayout.getLeftOk();
         } else {
            this.currentSelection = this.currentLayout.getLeftNo();
         }
      }

      SpinnerRow spinner = this.actionSpinner;
      GestureAction selection = this.currentSelection;
      int selectedType;
      if (selection == null) {
         selectedType = 0;
      } else {
         selectedType = selection.getType();
      }

      // For example, an up slot holding an action of type 3 selects value 3. An empty slot selects
      // 0, which applyPreset treats as removal.
      spinner.selectByValue(selectedType);
      StyleHelper.styleButton((Button)this.sizeDialog.findViewById(ResourceIds.size_ok_button), this);
      this.sizeDialog.show();
      this.prepareDialog(this.sizeDialog);
   }

   /**
    * Builds the options dialog: a gesture set spinner, an Ok/No mode selector and one row per
    * gesture slot, each labelled by refreshControls.
    */
   public void showOptionsDialog() {
      this.optionsDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialog_theme);
      this.optionsDialog.setCancelable(true);
      this.optionsDialog.setContentView(LayoutResIds.options_dialog);
      if (this.optionsDialog.getWindow() != null) {
         this.optionsDialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
      }

      this.optionsDialog.findViewById(ResourceIds.dialog_content).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialog_background_dark : DrawableResIds.dialog_background_light);
      this.optionsDialog.setOnShowListener(this);
      this.gestureSetSpinner = new SpinnerRow(ResourceIds2.gesture_set_label, this.optionsDialog.findViewById(ResourceIds.gesture_set_row), this.keyboardSettings.buildTypeOptions(), 152);
      this.gestureSetSpinner.setPlacement(0, 0);
      this.gestureSetSpinner.setNotifyOnChange(true);
      this.modeSelector = new TriStateControl(ResourceIds2.mode_label, ResourceIds2.mode_first_label, ResourceIds2.mode_second_label, this.optionsDialog.findViewById(ResourceIds.mode_row), 152, -1);
      // The selector starts at FIRST, and any state other than SECOND means the No variant, so the
      // rows and the size dialog first show the No actions.
      this.modeSelector.applyState(TriStateControl.FIRST);
      this.modeSelector.setPlacement(1, 0);
      this.modeSelector.setNotifyOnChange(true);
      this.primaryActionRow = new ControlRowView(ResourceIds2.primary_action_label, this.optionsDialog.findViewById(ResourceIds.primary_action_row), "", 153);
      this.primaryActionRow.setPendingCode(ResourceIds2.primary_action_hint, -1);
      this.primaryActionRow.setPlacement(2, 1);
      this.holdActionRow = new ControlRowView(ResourceIds2.hold_action_label, this.optionsDialog.findViewById(ResourceIds.hold_action_row), "", 154);
      this.holdActionRow.setPendingCode(ResourceIds2.hold_action_hint, -1);
      this.holdActionRow.setPlacement(2, 2);
      this.upActionRow = new ControlRowView(ResourceIds2.up_action_label, this.optionsDialog.findViewById(ResourceIds.up_action_row), "", 155);
      this.upActionRow.setPendingCode(ResourceIds2.up_action_hint, -1);
      this.upActionRow.setPlacement(2, 2);
      this.rightActionRow = new ControlRowView(ResourceIds2.right_action_label, this.optionsDialog.findViewById(ResourceIds.right_action_row), "", 156);
      this.rightActionRow.setPendingCode(ResourceIds2.right_action_hint, -1);
      this.rightActionRow.setPlacement(2, 2);
      this.downActionRow = new ControlRowView(ResourceIds2.down_action_label, this.optionsDialog.findViewById(ResourceIds.down_action_row), "", 157);
      this.downActionRow.setPendingCode(ResourceIds2.down_action_hint, -1);
      this.downActionRow.setPlacement(2, 2);
      this.leftActionRow = new ControlRowView(ResourceIds2.left_action_label, this.optionsDialog.findViewById(ResourceIds.left_action_row), "", 158);
      this.leftActionRow.setPendingCode(ResourceIds2.left_action_hint, -1);
      this.leftActionRow.setPlacement(2, 3);
      StyleHelper.styleButton((Button)this.optionsDialog.findViewById(ResourceIds.options_ok_button), this);
      // Called before show so the rows already carry labels, and by now gestureSetSpinner and
      // modeSelector exist, which refreshControls needs. It goes through the static instance, so
      // it relabels that instance's rows.
      refreshControlsIfShown();
      this.optionsDialog.show();
      this.prepareDialog(this.optionsDialog);
   }

   /**
    * Builds and shows the layout dialog: a type spinner and four sliders, seeded from the settings
    * through selectValueLater, setValueQuiet and setCheckedSilently.
    */
   public void showLayoutDialog() {
      this.layoutDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialog_theme);
      this.layoutDialog.setCancelable(true);
      this.layoutDialog.setContentView(LayoutResIds.layout_dialog);
      if (this.layoutDialog.getWindow() != null) {
         this.layoutDialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
      }

      this.layoutDialog.findViewById(ResourceIds.dialog_content).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialog_background_dark : DrawableResIds.dialog_background_light);
      this.layoutDialog.setOnShowListener(this);
      this.layoutKeyboardView = (KeyboardView)this.layoutDialog.findViewById(ResourceIds.dialog_keyboard);
      this.typeSpinner = new SpinnerRow(ResourceIds2.type_label, this.layoutDialog.findViewById(ResourceIds.type_row), KeyboardKey2.getTypeChoices(), 134);
      this.typeSpinner.selectValueLater(this.keyboardSettings.getType());
      this.typeSpinner.setPlacement(0, 0);
      this.fontSizeSlider = new SeekBarRow(ResourceIds2.font_size_label, ResourceIds2.slider_unit, this.layoutDialog.findViewById(ResourceIds.font_size_row), 10, 200, 134, 100.0F);
      this.fontSizeSlider.setValueQuiet(this.keyboardSettings.getFontSize());
      this.fontSizeSlider.setPlacement(0, 0);
      this.heightSlider = new SeekBarRow(ResourceIds2.height_label, ResourceIds2.slider_unit, this.layoutDialog.findViewById(ResourceIds.height_row), 10, 200, 134, 100.0F);
      this.heightSlider.setValueQuiet(this.keyboardSettings.getHeight());
      this.heightSlider.setPlacement(0, 0);
      this.sideWidthSlider = new SeekBarRow(ResourceIds2.side_width_label, ResourceIds2.slider_unit, this.layoutDialog.findViewById(ResourceIds.side_width_row), 10, 200, 999999, 134, 100.0F, 134, ResourceIds2.side_width_toggle, true);
      this.sideWidthSlider.setValueQuiet(this.keyboardSettings.getSideWidth());
      // The side width and label size rows also carry a check state, taken from hasSideWidth and
      // hasLabelSize. applyLayoutDialog copies back only the slider values.
      this.sideWidthSlider.setCheckedSilently(this.keyboardSettings.hasSideWidth());
      // Only the side width row has setRefreshOnCheck(false); the label size row keeps whatever
      // its constructor set.
      this.sideWidthSlider.setRefreshOnCheck(false);
      this.sideWidthSlider.setPlacement(0, 0);
      this.labelSizeSlider = new SeekBarRow(ResourceIds2.label_size_label, ResourceIds2.slider_unit, this.layoutDialog.findViewById(ResourceIds.label_size_row), 10, 200, 999999, 134, 100.0F, 134, ResourceIds2.label_size_toggle, true);
      this.labelSizeSlider.setValueQuiet(this.keyboardSettings.getLabelSize());
      this.labelSizeSlider.setCheckedSilently(this.keyboardSettings.hasLabelSize());
      this.labelSizeSlider.setPlacement(0, 0);
      StyleHelper.styleButton((Button)this.layoutDialog.findViewById(ResourceIds.layout_ok_button), this);
      this.layoutDialog.show();
      this.prepareDialog(this.layoutDialog);
   }

   /**
    * Loads the settings from the current design, rebuilds the main dialog for them and fills its
    * rows. The posted HelperTask runs on a later pass of the main looper, and prepareDialog
    * records the main dialog as pending.
    */
   public void createMainDialog() {
      // Must come before refreshViews, which reads the settings; buildMainDialog itself does not
      // use them.
      this.keyboardSettings = DesignerApp.getCurrentDesign().getWordBar();
      this.buildMainDialog();
      this.refreshViews();
      (new Handler(Looper.getMainLooper())).post(new HelperTask(this));
      this.prepareDialog(this.mainDialog);
   }

   /**
    * Builds and shows the style dialog, with five option rows checked from the settings and a name
    * field that is filled but hidden.
    */
   public void showStyleDialog() {
      this.styleDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialog_theme);
      this.styleDialog.setCancelable(true);
      this.styleDialog.setContentView(LayoutResIds.style_dialog);
      if (this.styleDialog.getWindow() != null) {
         this.styleDialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
      }

      this.styleDialog.findViewById(ResourceIds.dialog_content).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialog_background_dark : DrawableResIds.dialog_background_light);
      this.styleDialog.setOnShowListener(this);
      this.shiftOption = new OptionRow(ResourceIds2.shift_label, this.styleDialog.findViewById(ResourceIds.shift_row), ResourceIds2.shift_summary, 134);
      OptionRow option = this.shiftOption;
      boolean checked;
      if (this.keyboardSettings.isShiftOn()) {
         checked = true;
      } else {
         checked = false;
      }

      option.setCheckedSilently(checked);
      this.shiftOption.setPlacement(0, 1);
      this.altOption = new OptionRow(ResourceIds2.alt_label, this.styleDialog.findViewById(ResourceIds.alt_row), ResourceIds2.alt_summary, 134);
      option = this.altOption;
      if (this.keyboardSettings.isAltOn()) {
         checked = true;
      } else {
         checked = false;
      }

      option.setCheckedSilently(checked);
      this.altOption.setPlacement(0, 2);
      // Filled from the tokenizer's string form and then hidden; applyStyleDialog does not read
      // it.
      this.nameField = new TextInputControl(-1, this.styleDialog.findViewById(ResourceIds.name_field), "", 8, 8);
      this.nameField.setPreviewVisible(true);
      this.nameField.moveCursorToEnd();
      this.nameField.setSpecialButtonsVisible(true);
      this.nameField.setTextWithoutFlag(this.keyboardSettings.getTextTokenizer().toString());
      this.nameField.setVisible(false);
      this.enabledOption = new OptionRow(ResourceIds2.enabled_label, this.styleDialog.findViewById(ResourceIds.enabled_row), ResourceIds2.enabled_summary, 134);
      option = this.enabledOption;
      if (this.keyboardSettings.isEnabled()) {
         checked = true;
      } else {
         checked = false;
      }

      option.setCheckedSilently(checked);
      this.enabledOption.setPlacement(0, 3);
      this.symbolOption = new OptionRow(ResourceIds2.symbol_label, this.styleDialog.findViewById(ResourceIds.symbol_row), ResourceIds2.symbol_summary, 134);
      option = this.symbolOption;
      if (this.keyboardSettings.isSymbolOn()) {
         checked = true;
      } else {
         checked = false;
      }

      option.setCheckedSilently(checked);
      this.symbolOption.setPlacement(0, 1);
      // The ctrl row gets -1 where the other option rows get a label id.
      this.ctrlOption = new OptionRow(-1, this.styleDialog.findViewById(ResourceIds.ctrl_row), ResourceIds2.ctrl_summary, 134);
      option = this.ctrlOption;
      if (this.keyboardSettings.isCtrlOn()) {
         checked = true;
      } else {
         checked = false;
      }

      option.setCheckedSilently(checked);
      this.ctrlOption.setPlacement(0, 3);
      StyleHelper.styleButton((Button)this.styleDialog.findViewById(ResourceIds.style_ok_button), this);
      this.styleDialog.show();
      this.prepareDialog(this.styleDialog);
   }

   /**
    * The static show wrappers below each do nothing without an instance.
    */
   public static void showKeys() {
      if (instance != null) {
         instance.showKeysDialog();
      }

   }

   public static void showSize(int gestureIndex) {
      if (instance != null) {
         instance.showSizeDialog(gestureIndex);
      }

   }

   public static void showOptions() {
      if (instance != null) {
         instance.showOptionsDialog();
      }

   }

   public static void showLayout() {
      if (instance != null) {
         instance.showLayoutDialog();
      }

   }

   public static void showStyle() {
      if (instance != null) {
         instance.showStyleDialog();
      }

   }

   /**
    * Records the dialog for onShow and release, fits it to its frame view, and refreshes the
    * assistant popup if that is on screen.
    */
   private void prepareDialog(Dialog dialog) {
      this.pendingDialog = dialog;
      StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.dialog_frame));
      if (AssistantPopup.isShowing()) {
         AssistantPopup.refreshAssistant();
      }

   }

   /**
    * Every OK button of every dialog calls this. The checks are separate ifs, and each button id
    * leads to its own dialog's action.
    */
   @Override
   public void onClick(View view) {
      if (view.getId() == ResourceIds.main_ok_button) {
         // Closing the main dialog applies nothing; within this class, edits are saved only by
         // applyMain and applyPreset.
         this.mainDialog = this.dismissDialog(this.mainDialog);
      }

      if (view.getId() == ResourceIds.layout_ok_button) {
         this.applyLayoutDialog(true);
      }

      if (view.getId() == ResourceIds.keys_ok_button) {
         this.applyKeysDialog(true);
      }

      if (view.getId() == ResourceIds.options_ok_button) {
         this.applyOptionsDialog(true);
      }

      if (view.getId() == ResourceIds.style_ok_button) {
         this.applyStyleDialog(true);
      }

      if (view.getId() == ResourceIds.size_ok_button) {
         // The size dialog's OK applies the preset, which also saves the design.
         this.applyPreset();
      }

   }

   /**
    * Called for every dialog built here. If the assistant popup is showing, it is moved onto the
    * window of pendingDialog, which prepareDialog sets right after show.
    */
   @Override
   public void onShow(DialogInterface dialogInterface) {
      if (AssistantPopup.isShowing() && this.pendingDialog != null && this.pendingDialog.getWindow() != null) {
         AssistantPopup.showInstance(this.pendingDialog.getWindow().getDecorView());
      }

   }

   /**
    * Picks currentLayout from the gesture set spinner and relabels the six slot rows with the Ok
    * or No variant chosen by the mode selector. Value 0 uses the primary action set, value 1 the
    * secondary set, and value 2 indexes the key list. Any other value leaves currentLayout and the
    * labels unchanged.
    */
   public void refreshControls() {
      // Right and left row details are turned off for gesture set value 1, whose right and left
      // rows are labelled not available below.
      this.rightActionRow.setDetailsEnabled((Integer)this.gestureSetSpinner.getSelectedValue() != 1);
      this.leftActionRow.setDetailsEnabled((Integer)this.gestureSetSpinner.getSelectedValue() != 1);
      switch((Integer)this.gestureSetSpinner.getSelectedValue()) {
      case 0:
         this.currentLayout = this.keyboardSettings.getPrimaryAction();
         this.primaryActionRow.setPrimaryText(this.currentLayout.getPrimaryLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.holdActionRow.setPrimaryText(this.currentLayout.getHoldLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.upActionRow.setPrimaryText(this.currentLayout.getUpLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.rightActionRow.setPrimaryText(this.currentLayout.getRightLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.downActionRow.setPrimaryText(this.currentLayout.getDownLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.leftActionRow.setPrimaryText(this.currentLayout.getLeftLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         break;
      case 1:
         this.currentLayout = this.keyboardSettings.getSecondaryAction();
         this.primaryActionRow.setPrimaryText(this.currentLayout.getPrimaryLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.holdActionRow.setPrimaryText(this.currentLayout.getHoldLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.upActionRow.setPrimaryText(this.currentLayout.getUpLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.rightActionRow.setPrimaryText(StringResources.getString2(ResourceIds2.not_available));
         this.downActionRow.setPrimaryText(this.currentLayout.getDownLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         this.leftActionRow.setPrimaryText(StringResources.getString2(ResourceIds2.not_available));
         break;
      case 2:
         // Spinner positions past the first two map to key list entries, so position 3 reads index
         // 1. If the list is too short, currentLayout becomes null and the labels stay as they
         // were.
         int position = this.gestureSetSpinner.getSelectedPosition();
         if (this.keyboardSettings.getKeyList().size() > position - 2) {
            this.currentLayout = (GestureSet)this.keyboardSettings.getKeyList().get(position - 2);
         } else {
            this.currentLayout = null;
         }

         if (this.currentLayout != null) {
            this.primaryActionRow.setPrimaryText(this.currentLayout.getPrimaryLabel(this.modeSelector.getState() == TriStateControl.SECOND));
            this.holdActionRow.setPrimaryText(this.currentLayout.getHoldLabel(this.modeSelector.getState() == TriStateControl.SECOND));
            this.upActionRow.setPrimaryText(this.currentLayout.getUpLabel(this.modeSelector.getState() == TriStateControl.SECOND));
            this.rightActionRow.setPrimaryText(this.currentLayout.getRightLabel(this.modeSelector.getState() == TriStateControl.SECOND));
            this.downActionRow.setPrimaryText(this.currentLayout.getDownLabel(this.modeSelector.getState() == TriStateControl.SECOND));
            this.leftActionRow.setPrimaryText(this.currentLayout.getLeftLabel(this.modeSelector.getState() == TriStateControl.SECOND));
         }
      }

   }

   /**
    * Has an empty body; updateIfShown calls it.
    */
   public void update() {
   }
}
