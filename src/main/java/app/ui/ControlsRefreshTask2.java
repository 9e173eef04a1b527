/*
 * Runnable that captures a UIControls instance and passes it to UIControls.handleDeferred when
 * run, so the call can be posted for later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ControlsRefreshTask2 implements Runnable {
  public final UIControls controls;

  public ControlsRefreshTask2(UIControls controls) {
    this.controls = controls;
  }

  @Override
  public final void run() {
    UIControls.handleDeferred(this.controls);
  }
}
