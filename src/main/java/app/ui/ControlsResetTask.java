/*
 * Runnable whose run calls the static UIControls.resetControls and holds no state of its own.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ControlsResetTask implements Runnable {
  @Override
  public final void run() {
    UIControls.resetControls();
  }
}
