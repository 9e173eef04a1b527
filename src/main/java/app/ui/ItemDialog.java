/*
 * Shows a one-field text entry dialog and sends the entered text through KeyboardHandler when it
 * is closed with commit. show keeps one shared instance in current; it records the target message
 * code, rebuilds the Dialog, fills the field from the given KeySequence and input type, and then
 * shows it. Closing with the done button or with dismiss commits the text to the target, except
 * when the target is 8. Rebuilding closes the old dialog without sending anything. On show, the
 * assistant popup is shown again over this dialog if it is already up, and the field gets focus
 * after a delay.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.KeySequence;
import app.core.StyleHelper;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.TextInputControl;
import de.renrivia.keyboarddesigner.Controls.UIControls;

public class ItemDialog implements View.OnClickListener, DialogInterface.OnShowListener {
  private static ItemDialog current;
  private Dialog dialog;
  /**
   * Message code used to send the text on commit; showFor sets it before each build.
   */
  private int target;
  private TextInputControl textField;

  public ItemDialog() {
    this.build();
  }

  public static void dismiss(boolean clearInstance) {
    if (current != null) {
      current.hideDialog(true);
      if (clearInstance) {
        current = null;
      }
    }

  }

  /**
   * The text is sent only when a dialog was open, and the reference is cleared first, so repeated
   * calls never send it twice.
   */
  private void hideDialog(boolean commit) {
    if (this.dialog != null) {
      this.dialog.hide();
      UIControls.dismissIfShowing(this.dialog);
      this.dialog = null;
      // Target 8 means the entered text is not sent anywhere
      if (commit && this.target != 8) {
        KeyboardHandler.sendMessageWithObject(this.target, this.textField.getText());
      }

    }
  }

  public static void release() {
    if (current != null) {
      current.dialog = UIControls.dismissDialog(current.dialog);
      current = null;
    }

  }

  private void build() {
    if (this.dialog != null) {
      // Hides the old dialog with commit false, so rebuilding never sends a message.
      this.hideDialog(false);
    }

    this.dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
    this.dialog.setCancelable(true);
    this.dialog.setContentView(LayoutResIds.itemDialog);
    this.dialog
        .findViewById(ResourceIds.itemDialogRoot)
        .setBackgroundResource(
            DesignerApp.isDarkMode()
                ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
    this.dialog.setOnShowListener(this);

    // Each build binds a new control to the new layout, and bindItem then replaces its empty text
    // with the sequence.
    this.textField =
        new TextInputControl(-1, this.dialog.findViewById(ResourceIds.itemDialogInput), "", 8, 18);
    // Editor actions in the field are routed with code 252.
    this.textField.setEditorActionListener(252);
    StyleHelper.styleButton((Button) this.dialog.findViewById(ResourceIds.dialogDoneButton), this);
  }

  public static boolean isShowing() {
    return current != null && current.dialog != null && current.dialog.isShowing();
  }

  public static void dismissIfMatch(int code) {
    // Only code 6 dismisses. The instance is kept, and because dismiss commits, the text is still
    // sent to the target.
    if (code == 6) {
      dismiss(false);
    }

  }

  public static void refreshSelection() {
    if (current != null && current.textField != null) {
      // Focuses the current field again after a delay; does nothing before the first show.
      UIControls.focusWithDelay(current.textField.getEditText());
    }

  }

  private void bindItem(KeySequence sequence, int inputType) {
    // A null sequence leaves the field empty.
    this.textField.setTextAndNotify(sequence == null ? "" : sequence.toString());
    this.textField.setInputTypeFlagged(inputType);
  }

  public static void show(KeySequence sequence, int target, int inputType, boolean selectAll) {
    if (current == null) {
      current = new ItemDialog();
    }

    current.showFor(sequence, target, inputType, selectAll);
  }

  /**
   * The target is stored before build, so a commit that follows sends under the new code.
   */
  public void showFor(KeySequence sequence, int target, int inputType, boolean selectAll) {
    this.target = target;
    this.build();
    this.bindItem(sequence, inputType);
    // On failure the reference is cleared so build does not hide the failed dialog, and the field
    // is filled again because build created a new control.
    if (!UIControls.showDialogSafely(this.dialog)) {
        this.dialog = null;
        this.build();
        this.bindItem(sequence, inputType);
        UIControls.showDialogSafely(this.dialog);
    }

    // Select-all is set on whichever field ended up shown, after any rebuild.
    this.textField.setSelectAllOnFocus(selectAll);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == ResourceIds.dialogDoneButton) {
      this.hideDialog(true);
    }

  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    if (AssistantPopup.isShowing()) {
      Dialog shownDialog;
      View decorView;
      if (this.dialog != null && this.dialog.getWindow() != null) {
        shownDialog = this.dialog;
        decorView = shownDialog.getWindow().getDecorView();
        AssistantPopup.showInstance(decorView);
      }
    }

    // Focus is requested in onShow, so the window already exists when the delayed focus runs.
    UIControls.focusWithDelay(this.textField.getEditText());
  }
}
