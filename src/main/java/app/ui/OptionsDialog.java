/*
 * Edits six option flags of the current layout for one orientation: mode 0 uses the portrait
 * flags, mode 1 the landscape flags, and any other mode loads and changes none. open keeps one
 * shared instance, rebuilds the Dialog with six OptionRow rows, and loads their checked states
 * from the layout silently. It then posts the show to the main looper through DialogShowTask.
 * applyAndClose compares each row with the layout and clears related KeyboardDatabase data before
 * switching a flag on or changing it; it saves the layout, hides the dialog and refreshes
 * ControlsDialog. The fourth row is built hidden and is only loaded, never applied.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import java.util.List;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;

public class OptionsDialog {
  /**
   * Shared instance; the constructor is private, so only open creates it.
   */
  private static OptionsDialog instance;
  private Dialog dialog;
  /**
   * Orientation selector set by openWithMode before each build and load: 0 selects portrait flags,
   * 1 landscape flags.
   */
  private int mode;
  private OptionRow option1;
  private OptionRow option2;
  private OptionRow option3;
  private OptionRow option4;
  private OptionRow option5;
  private OptionRow option6;

  /**
   * Shows the dialog only if one was built; DialogShowTask calls this from the main looper.
   */
  public static void showInstance(OptionsDialog optionsDialog) {
    optionsDialog.showDialogView();
  }

  public static void dismissInstance(boolean clearInstance) {
    if (instance != null) {
      instance.hideDialog();
      if (clearInstance) {
        instance = null;
      }
    }

  }

  private void hideDialog() {
    if (this.dialog != null) {
      this.dialog.hide();
      UIControls.dismissIfShowing(this.dialog);
      this.dialog = null;
    }

  }

  /**
   * Without a main activity it returns at once, leaving any existing dialog and rows untouched.
   */
  private void buildDialog() {
    if (DesignerApp.getMainActivity() == null) {
      return;
    }
    if (this.dialog != null) {
      this.hideDialog();
    }

    this.dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
    this.dialog.setCancelable(true);
    this.dialog.setContentView(LayoutResIds.optionsDialog);
    if (this.dialog.getWindow() != null) {
      this.dialog.getWindow().getAttributes().width = (int)(StyleHelper.getScreenWidth() * 0.9F);
    }

    this.dialog
        .findViewById(ResourceIds.optionsDialogRoot)
        .setBackgroundResource(
            DesignerApp.isDarkMode()
                ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
    // Each row gets its title and summary resources, its view and 49. The first setAction argument
    // is 0 for every row; the second is 1 for the first row, 3 for the last and 2 for the rest.
    this.option1 =
        new OptionRow(
            ResourceIds2.option1Title,
            this.dialog.findViewById(ResourceIds.optionRow1),
            ResourceIds2.option1Summary,
            49);
    this.option1.setAction(0, 1);
    this.option2 =
        new OptionRow(
            ResourceIds2.option2Title,
            this.dialog.findViewById(ResourceIds.optionRow2),
            ResourceIds2.option2Summary,
            49);
    this.option2.setAction(0, 2);
    this.option3 =
        new OptionRow(
            ResourceIds2.option3Title,
            this.dialog.findViewById(ResourceIds.optionRow3),
            ResourceIds2.option3Summary,
            49);
    this.option3.setAction(0, 2);
    this.option4 =
        new OptionRow(
            ResourceIds2.option4Title,
            this.dialog.findViewById(ResourceIds.optionRow4),
            ResourceIds2.option4Summary,
            49);
    // The fourth row is hidden, yet loadOptions still sets its checked state.
    this.option4.setVisible(false);
    this.option4.setAction(0, 2);
    this.option5 =
        new OptionRow(
            ResourceIds2.option5Title,
            this.dialog.findViewById(ResourceIds.optionRow5),
            ResourceIds2.option5Summary,
            49);
    this.option5.setAction(0, 2);
    this.option6 =
        new OptionRow(
            ResourceIds2.option6Title,
            this.dialog.findViewById(ResourceIds.optionRow6),
            ResourceIds2.option6Summary,
            49);
    this.option6.setAction(0, 3);
    // The done button reports to the KeyboardHandler instance; this class has no click listener of
    // its own.
    StyleHelper.styleButton(
        (Button) this.dialog.findViewById(ResourceIds.optionsDoneButton),
        KeyboardHandler.getInstance());
  }

  private void showDialogView() {
    if (this.dialog != null) {
      this.dialog.show();
    }

  }

  /**
   * Applies the rows and hides the dialog; with clearInstance false the instance stays for the
   * next open.
   */
  public static void applyAndClose(boolean clearInstance) {
    if (instance != null) {
      instance.applyOptions();
      if (clearInstance) {
        instance = null;
      }
    }

  }

  private void applyOptions() {
    if (this.mode != 0) {
      if (this.mode == 1) {
        // For the text row, only an off-to-on change is handled: the related flag for the design
        // type is cleared first, then the layout is saved with text on.
        if (!DesignerApp.getCurrentLayout().isLandscapeText() && this.option1.isChecked()) {
          KeyboardDatabase.clearFlagOfLayout(DesignerApp.getCurrentDesign().getType());
          DesignerApp.getCurrentLayout().setLandscapeText(true);
          KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
        }

        // The number and phone rows handle both directions, but only switching a flag on calls a
        // KeyboardDatabase clear before saving.
        if (!DesignerApp.getCurrentLayout().isLandscapeNumber() && this.option2.isChecked()) {
          KeyboardDatabase.resetModesForRow(DesignerApp.getCurrentDesign().getType());
          DesignerApp.getCurrentLayout().setLandscapeNumber(true);
          KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
        } else if (DesignerApp.getCurrentLayout().isLandscapeNumber() && !this.option2.isChecked()) {
          DesignerApp.getCurrentLayout().setLandscapeNumber(false);
          KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
        }

        if (!DesignerApp.getCurrentLayout().isLandscapePhone() && this.option3.isChecked()) {
          KeyboardDatabase.deselectKeysOfLayout(DesignerApp.getCurrentDesign().getType());
          DesignerApp.getCurrentLayout().setLandscapePhone(true);
          KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
        }

        if (DesignerApp.getCurrentLayout().isLandscapePhone() && !this.option3.isChecked()) {
          DesignerApp.getCurrentLayout().setLandscapePhone(false);
          KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
        }

        // The card rows compare with !=, so any change, on or off, clears data before the new
        // state is saved. For example, a layout value of true with the row unchecked clears the
        // data and stores false.
        if (DesignerApp.getCurrentLayout().isLandscapeCard() != this.option5.isChecked()) {
          KeyboardDatabase.clearLatchedKeys(DesignerApp.getCurrentDesign());
          DesignerApp.getCurrentLayout().setLandscapeCard(this.option5.isChecked());
          KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
        }

        if (DesignerApp.getCurrentLayout().isLandscapeNoCard() != this.option6.isChecked()) {
          KeyboardDatabase.clearStickyKeys(DesignerApp.getCurrentDesign());
          DesignerApp.getCurrentLayout().setLandscapeNoCard(this.option6.isChecked());
          KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
        }
      }
    } else {
      // Portrait branch: the same pattern as landscape, with the portrait flags and their own
      // clear calls. Every change saves the layout immediately, so several changes mean several
      // saves.
      if (!DesignerApp.getCurrentLayout().isPortraitText() && this.option1.isChecked()) {
        KeyboardDatabase.clearQuaternaryFlagOfLayout(
            DesignerApp.getCurrentDesign().getType());
        DesignerApp.getCurrentLayout().setPortraitText(true);
        KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
      }

      if (!DesignerApp.getCurrentLayout().isPortraitNumber() && this.option2.isChecked()) {
        KeyboardDatabase.clearSecondaryFlagOfLayout(DesignerApp.getCurrentDesign().getType());
        DesignerApp.getCurrentLayout().setPortraitNumber(true);
        KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
      } else if (DesignerApp.getCurrentLayout().isPortraitNumber()
          && !this.option2.isChecked()) {
        DesignerApp.getCurrentLayout().setPortraitNumber(false);
        KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
      }

      if (!DesignerApp.getCurrentLayout().isPortraitPhone() && this.option3.isChecked()) {
        KeyboardDatabase.clearTertiaryFlagOfLayout(DesignerApp.getCurrentDesign().getType());
        DesignerApp.getCurrentLayout().setPortraitPhone(true);
        KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
      } else if (DesignerApp.getCurrentLayout().isPortraitPhone()
          && !this.option3.isChecked()) {
        DesignerApp.getCurrentLayout().setPortraitPhone(false);
        KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
      }

      if (DesignerApp.getCurrentLayout().isPortraitCard() != this.option5.isChecked()) {
        KeyboardDatabase.clearPinnedKeys(DesignerApp.getCurrentDesign());
        DesignerApp.getCurrentLayout().setPortraitCard(this.option5.isChecked());
        KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
      }

      if (DesignerApp.getCurrentLayout().isPortraitNoCard() != this.option6.isChecked()) {
        KeyboardDatabase.clearHeldKeys(DesignerApp.getCurrentDesign());
        DesignerApp.getCurrentLayout().setPortraitNoCard(this.option6.isChecked());
        KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), false);
      }
    }

    // Hiding and refreshing run in every mode, including runs that changed nothing.
    this.hideDialog();
    ControlsDialog.refreshFields(false);
  }

  /**
   * Does nothing when no instance exists.
   */
  public static void updateOptions(List values) {
    if (instance != null) {
      instance.applyValues(values);
    }

  }

  /**
   * List entries map in order to rows 1, 2, 3 and 5; missing or null entries leave a row
   * unchanged, so a two-item list sets only rows 1 and 2. A non-null entry that is not a Boolean
   * makes the cast throw ClassCastException.
   */
  private void applyValues(List values) {
    if (values.size() > 0 && values.get(0) != null) {
      this.option1.setChecked((Boolean) values.get(0));
    }

    if (values.size() > 1 && values.get(1) != null) {
      this.option2.setChecked((Boolean) values.get(1));
    }

    if (values.size() > 2 && values.get(2) != null) {
      this.option3.setChecked((Boolean) values.get(2));
    }

    if (values.size() > 3 && values.get(3) != null) {
      this.option5.setChecked((Boolean) values.get(3));
    }

  }

  /**
   * States are set with setCheckedSilently, while applyValues uses setChecked.
   */
  private void loadOptions() {
    if (this.mode != 0) {
      if (this.mode == 1) {
        this.option1.setCheckedSilently(DesignerApp.getCurrentLayout().isLandscapeText());
        this.option2.setCheckedSilently(DesignerApp.getCurrentLayout().isLandscapeNumber());
        this.option3.setCheckedSilently(DesignerApp.getCurrentLayout().isLandscapePhone());
        // Row 4 shows the marked-secondary state in landscape and the marked state in portrait.
        this.option4.setCheckedSilently(DesignerApp.getCurrentLayout().isMarkedSecondary());
        this.option5.setCheckedSilently(DesignerApp.getCurrentLayout().isLandscapeCard());
        this.option6.setCheckedSilently(DesignerApp.getCurrentLayout().isLandscapeNoCard());
      }
    } else {
      this.option1.setCheckedSilently(DesignerApp.getCurrentLayout().isPortraitText());
      this.option2.setCheckedSilently(DesignerApp.getCurrentLayout().isPortraitNumber());
      this.option3.setCheckedSilently(DesignerApp.getCurrentLayout().isPortraitPhone());
      this.option4.setCheckedSilently(DesignerApp.getCurrentLayout().isMarked());
      this.option5.setCheckedSilently(DesignerApp.getCurrentLayout().isPortraitCard());
      this.option6.setCheckedSilently(DesignerApp.getCurrentLayout().isPortraitNoCard());
    }

  }

  private OptionsDialog() {
    this.buildDialog();
  }

  public static void open(int mode) {
    if (instance == null) {
      instance = new OptionsDialog();
    }

    instance.openWithMode(mode);
  }

  public static void refreshIfNeeded() {
    if (instance != null) {
      instance.notifyIfNeeded();
    }

  }

  private void notifyIfNeeded() {
    // When the layout already has text on but row 1 is unchecked, the rows are reloaded from the
    // layout and a tip is shown. For example, mode 1 with landscape text true and row 1 off
    // triggers this.
    if (this.mode != 0) {
      if (this.mode == 1
          && DesignerApp.getCurrentLayout().isLandscapeText()
          && !this.option1.isChecked()) {
        this.loadOptions();
          TipDialog.showResources(
                  ResourceIds2.optionsNoticeTitle,
                  ResourceIds2.optionsNoticeMessage,
                  ResourceIds2.optionsNoticeDetail);
      }
    } else if (DesignerApp.getCurrentLayout().isPortraitText()
        && !this.option1.isChecked()) {
      this.loadOptions();
        TipDialog.showResources(
                ResourceIds2.optionsNoticeTitle,
                ResourceIds2.optionsNoticeMessage,
                ResourceIds2.optionsNoticeDetail);
    }

  }

  /**
   * Mode must be set before the load so the matching flags are read; build and load run now, but
   * the show is posted and happens after the current main-thread message.
   */
  public void openWithMode(int mode) {
    this.mode = mode;
    this.buildDialog();
    this.loadOptions();
    (new Handler(Looper.getMainLooper())).post(new DialogShowTask(this));
  }
}
