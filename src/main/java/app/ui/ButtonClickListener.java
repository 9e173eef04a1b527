/*
 * Dialog button listener that stores an action code and payload and forwards every click, with the
 * dialog and button index, to UIControls.onDialogAction.
 */
package app.ui;

import android.content.DialogInterface;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
  public final int code;
  public final Object payload;

  public ButtonClickListener(int code, Object payload) {
    this.code = code;
    this.payload = payload;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The pressed button index is passed on unchanged, so the receiver tells the buttons apart.
    UIControls.onDialogAction(code, payload, dialog, which);
  }
}
