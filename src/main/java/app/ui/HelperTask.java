/*
 * Runnable that captures a KeyboardDialogManager and passes it to KeyboardDialogManager.showMain
 * when run, so the call can be posted.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardDialogManager;

public final class HelperTask implements Runnable {
  public final KeyboardDialogManager helper;

  public HelperTask(KeyboardDialogManager helper) {
    this.helper = helper;
  }

  @Override
  public final void run() {
    KeyboardDialogManager.showMain(this.helper);
  }
}
