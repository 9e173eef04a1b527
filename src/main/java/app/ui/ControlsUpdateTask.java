/*
 * Runnable that captures a UIControls instance and passes it to UIControls.handleQueued when run,
 * so the call can be posted for later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ControlsUpdateTask implements Runnable {
  public final UIControls controls;

  public ControlsUpdateTask(UIControls controls) {
    this.controls = controls;
  }

  @Override
  public final void run() {
    UIControls.handleQueued(this.controls);
  }
}
