/*
 * Lets the user edit the script's system variables in a dialog, with one text field per variable.
 * open keeps a single static instance, builds the dialog, loads SystemVariables into the fields
 * and posts the show to the main looper. saveSettings closes the dialog, copies the fields back
 * into SystemVariables (null becomes an empty string) and persists them. With saveAndDelete it
 * also drops the instance, so the next open builds a new one. dispatchAction copies a field's
 * variable name to the clipboard, and the close button sends a message to KeyboardHandler.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;

import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;

import app.script.SystemVariables;

import app.ui.SettingsDialogShowTask;
import app.ui.TextRow;

public class SettingsDialog
    implements View.OnClickListener
{
  /**
   * Belongs to this instance. closeDialog sets it to null, and present rebuilds it.
   */
  private Dialog dialog;
  /**
   * Only open assigns this. An object made with new and shown through showInstance is not reached
   * by saveSettings or reloadInstance.
   */
  private static SettingsDialog instance;

  private TextInputControl text;
  private TextInputControl textMarked;
  private TextInputControl textBefore;
  private TextInputControl textAfter;
  private TextInputControl textChar;
  private TextInputControl textWord;
  private TextInputControl writeText;
  private TextInputControl clipboard;
  private TextInputControl cursorStart;
  private TextInputControl cursorEnd;
  private TextInputControl appName;
  private TextInputControl appPackage;
  private TextInputControl level;
  private TextInputControl language;
  private TextInputControl keySymbolPress;
  private TextInputControl designName;
  private TextInputControl designId;
  private TextInputControl modeName;
  private TextInputControl modeId;
  private TextRow titleBar;

  public SettingsDialog()
  {
    createDialog();
  }

  /**
   * Goes through the private showDialog, which does nothing when the dialog is null.
   */
  public static void showInstance(SettingsDialog dialog)
  {
    dialog.showDialog();
  }

  public static void saveSettings(boolean saveAndDelete)
  {
    if (instance != null) {
      // Closing first drops only the Dialog. The reads below go through the TextInputControl
      // objects, which this instance still holds.
      instance.closeDialog();
      // Null text is stored as an empty string. Each variable assigned below gets the same
      // treatment.
      SystemVariables.text = instance.text.getText() == null ? "" : instance.text.getText();
      SystemVariables.textMarked = instance.textMarked.getText() == null ? "" : instance.textMarked.getText();
      SystemVariables.textBefore = instance.textBefore.getText() == null ? "" : instance.textBefore.getText();
      SystemVariables.textAfter = instance.textAfter.getText() == null ? "" : instance.textAfter.getText();
      SystemVariables.textChar = instance.textChar.getText() == null ? "" : instance.textChar.getText();
      SystemVariables.textWord = instance.textWord.getText() == null ? "" : instance.textWord.getText();
      SystemVariables.clipboard = instance.clipboard.getText() == null ? "" : instance.clipboard.getText();
      SystemVariables.cursorStart = instance.cursorStart.getText() == null ? "" : instance.cursorStart.getText();
      SystemVariables.cursorEnd = instance.cursorEnd.getText() == null ? "" : instance.cursorEnd.getText();
      SystemVariables.appName = instance.appName.getText() == null ? "" : instance.appName.getText();
      SystemVariables.appPackage = instance.appPackage.getText() == null ? "" : instance.appPackage.getText();
      SystemVariables.keySymbolPress = instance.keySymbolPress.getText() == null ? "" : instance.keySymbolPress.getText();
      SystemVariables.designName = instance.designName.getText() == null ? "" : instance.designName.getText();
      SystemVariables.designId = instance.designId.getText() == null ? "" : instance.designId.getText();
      SystemVariables.modeName = instance.modeName.getText() == null ? "" : instance.modeName.getText();
      SystemVariables.modeId = instance.modeId.getText() == null ? "" : instance.modeId.getText();
      SystemVariables.language = instance.language.getText() == null ? "" : instance.language.getText();
      SystemVariables.level = instance.level.getText() == null ? "" : instance.level.getText();
      // Persists only after all the assignments, so the saved state holds this round of edits
      // together.
      SystemVariables.save();
      // With false the instance stays, and the next open reuses it; present then rebuilds the
      // dialog, since closeDialog cleared it.
      if (saveAndDelete)
        instance = null;
    }
  }

  public static void dispatchAction(int fieldId)
  {
    // Compares the id against each field id in turn. An id that matches none does nothing. The
    // copied name is the same upper-case name that createField sets as the field's title.
    if (fieldId == ResourceIds.textFieldId)
      DesignerApp.copyToClipboard("TEXT");
    else if (fieldId == ResourceIds.textMarkedFieldId)
      DesignerApp.copyToClipboard("TEXT_MARKED");
    else if (fieldId == ResourceIds.textBeforeFieldId)
      DesignerApp.copyToClipboard("TEXT_BEFORE");
    else if (fieldId == ResourceIds.textAfterFieldId)
      DesignerApp.copyToClipboard("TEXT_AFTER");
    else if (fieldId == ResourceIds.textCharFieldId)
      DesignerApp.copyToClipboard("TEXT_CHAR");
    else if (fieldId == ResourceIds.textWordFieldId)
      DesignerApp.copyToClipboard("TEXT_WORD");
    else if (fieldId == ResourceIds.clipboardFieldId)
      DesignerApp.copyToClipboard("CLIPBOARD");
    else if (fieldId == ResourceIds.cursorStartFieldId)
      DesignerApp.copyToClipboard("CURSOR_START");
    else if (fieldId == ResourceIds.cursorEndFieldId)
      DesignerApp.copyToClipboard("CURSOR_END");
    else if (fieldId == ResourceIds.appNameFieldId)
      DesignerApp.copyToClipboard("APP_NAME");
    else if (fieldId == ResourceIds.appPackageFieldId)
      DesignerApp.copyToClipboard("APP_PACKAGE");
    else if (fieldId == ResourceIds.languageFieldId)
      DesignerApp.copyToClipboard("LANGUAGE");
    else if (fieldId == ResourceIds.levelFieldId)
      DesignerApp.copyToClipboard("LEVEL");
    else if (fieldId == ResourceIds.designNameFieldId)
      DesignerApp.copyToClipboard("DESIGN_NAME");
    else if (fieldId == ResourceIds.designIdFieldId)
      DesignerApp.copyToClipboard("DESIGN_ID");
    else if (fieldId == ResourceIds.modeNameFieldId)
      DesignerApp.copyToClipboard("MODE_NAME");
    else if (fieldId == ResourceIds.modeIdFieldId)
      DesignerApp.copyToClipboard("MODE_ID");
    else if (fieldId == ResourceIds.keySymbolPressFieldId)
      DesignerApp.copyToClipboard("KEY_SYMBOL_PRESS");
    else if (fieldId == ResourceIds.writeTextFieldId)
      DesignerApp.copyToClipboard("WRITE_TEXT");
  }

  private void createDialog()
  {
    if (dialog != null)
      closeDialog();
    dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
    dialog.setCancelable(true);
    dialog.setContentView(LayoutResIds.settingsLayout);
    if (dialog.getWindow() != null)
    {
      // Only the width is set, to 90% of the screen. The height is left to the theme and layout.
      dialog.getWindow().getAttributes().width = ((int) (StyleHelper.getScreenWidth() * 0.9F));
    }

    dialog.findViewById(ResourceIds.dialogRootView).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.darkBackground : DrawableResIds.lightBackground);


    this.titleBar = new TextRow(ResourceIds2.settingsTitle, ResourceIds2.settingsHint, dialog.findViewById(ResourceIds.titleBarView));
    titleBar.setPlacement(0, 0);

    // The last argument is the row passed to setPlacement, so fields with the same number share a
    // row index.
    text = createField("TEXT", ResourceIds2.textLabel, ResourceIds.textFieldId, 1);
    textMarked = createField("TEXT_MARKED", ResourceIds2.textMarkedLabel, ResourceIds.textMarkedFieldId, 2);
    textBefore = createField("TEXT_BEFORE", ResourceIds2.textBeforeLabel, ResourceIds.textBeforeFieldId, 2);
    textAfter = createField("TEXT_AFTER", ResourceIds2.textAfterLabel, ResourceIds.textAfterFieldId, 2);
    textChar = createField("TEXT_CHAR", ResourceIds2.textCharLabel, ResourceIds.textCharFieldId, 2);
    // Limits TEXT_CHAR to one character.
    textChar.addLengthFilter(1);
    textWord = createField("TEXT_WORD", ResourceIds2.textWordLabel, ResourceIds.textWordFieldId, 2);

    cursorStart = createField("CURSOR_START", ResourceIds2.cursorStartLabel, ResourceIds.cursorStartFieldId, 2);
    cursorEnd = createField("CURSOR_END", ResourceIds2.cursorEndLabel, ResourceIds.cursorEndFieldId, 3);
    writeText = createField("WRITE_TEXT", ResourceIds2.writeTextLabel, ResourceIds.writeTextFieldId, 0);
    // WRITE_TEXT is shown but cannot be edited.
    writeText.setFieldEnabled(false);
    clipboard = createField("CLIPBOARD", ResourceIds2.clipboardLabel, ResourceIds.clipboardFieldId, 0);

    appName = createField("APP_NAME", ResourceIds2.appNameLabel, ResourceIds.appNameFieldId, 1);
    appPackage = createField("APP_PACKAGE", ResourceIds2.appPackageLabel, ResourceIds.appPackageFieldId, 3);

    keySymbolPress = createField("KEY_SYMBOL_PRESS", ResourceIds2.keySymbolPressLabel, ResourceIds.keySymbolPressFieldId, 0);
    designName = createField("DESIGN_NAME", ResourceIds2.designNameLabel, ResourceIds.designNameFieldId, 1);
    designId = createField("DESIGN_ID", ResourceIds2.designIdLabel, ResourceIds.designIdFieldId, 2);
    modeName = createField("MODE_NAME", ResourceIds2.modeNameLabel, ResourceIds.modeNameFieldId, 2);
    modeId = createField("MODE_ID", ResourceIds2.modeIdLabel, ResourceIds.modeIdFieldId, 3);
    language = createField("LANGUAGE", ResourceIds2.languageLabel, ResourceIds.languageFieldId, 3);
    level = createField("LEVEL", ResourceIds2.levelLabel, ResourceIds.levelFieldId, 1);

    Button saveButton = dialog.findViewById(ResourceIds.saveButtonId);
    StyleHelper.styleButton(saveButton, this);

    Button closeButton = dialog.findViewById(ResourceIds.closeButtonId);
    StyleHelper.styleButton(closeButton, this);
  }

  private TextInputControl createField(String fieldName, int errorResId, int viewId, int row)
  {
    // Binds the control to the view with viewId. The label resource goes to showErrorMessage, not
    // to the title.
    TextInputControl field = new TextInputControl(-1, dialog.findViewById(viewId), "", 8, 18);
    field.setTitleText(fieldName);
    field.setPickerButton(true, DrawableResIds.pickerIcon, 284);
    field.showErrorMessage(StringResources.getString2(errorResId));
    field.setPlacement(0, row);
    return field;
  }


  private void showDialog()
  {
    if (dialog != null)
      dialog.show();
  }

  public static void reloadInstance()
  {
    if (instance != null)
      instance.reloadFields();
  }

  private void reloadFields()
  {
    // reset clears the in-memory values, and applyFields then calls load. Unsaved edits in the
    // fields are replaced by whatever load yields.
    SystemVariables.reset();
    applyFields();
  }

  private void applyFields()
  {
    // Loads before copying, so the fields show the loaded values rather than the current in-memory
    // ones.
    SystemVariables.load();
    text.setTextAndNotify(SystemVariables.text);
    textMarked.setTextAndNotify(SystemVariables.textMarked);
    textBefore.setTextAndNotify(SystemVariables.textBefore);
    textAfter.setTextAndNotify(SystemVariables.textAfter);
    textChar.setTextAndNotify(SystemVariables.textChar);
    textWord.setTextAndNotify(SystemVariables.textWord);
    clipboard.setTextAndNotify(SystemVariables.clipboard);

    cursorStart.setTextAndNotify(SystemVariables.cursorStart);
    cursorEnd.setTextAndNotify(SystemVariables.cursorEnd);
    appName.setTextAndNotify(SystemVariables.appName);
    appPackage.setTextAndNotify(SystemVariables.appPackage);
    keySymbolPress.setTextAndNotify(SystemVariables.keySymbolPress);
    designName.setTextAndNotify(SystemVariables.designName);
    designId.setTextAndNotify(SystemVariables.designId);
    modeName.setTextAndNotify(SystemVariables.modeName);
    modeId.setTextAndNotify(SystemVariables.modeId);
    language.setTextAndNotify(SystemVariables.language);
    level.setTextAndNotify(SystemVariables.level);
  }

  public static void open()
  {
    // Created lazily. Its constructor already builds the dialog, so present does not build it a
    // second time.
    if (instance == null)
      instance = new SettingsDialog();
    instance.present();
  }

  void closeDialog()
  {
    if (this.dialog != null) {
      dialog.hide();
      UIControls.dismissIfShowing(dialog);
      dialog = null;
    }
  }

  public void present()
  {
    // Rebuilds the dialog after a closeDialog.
    if (this.dialog == null)
      createDialog();
    applyFields();
    // applyFields has already filled the fields. The show runs in a later main-loop pass, after
    // present returns.
    new Handler(Looper.getMainLooper()).post(new SettingsDialogShowTask(this));
  }

  @Override
  public void onClick(View b)
  {
    // Save closes the dialog and drops the instance. Close does not close anything here; it sends
    // message 282 to KeyboardHandler.
    if (b.getId() == ResourceIds.saveButtonId)
      saveSettings(true);
    else if (b.getId() == ResourceIds.closeButtonId)
      KeyboardHandler.sendMessage(282);
  }
}
