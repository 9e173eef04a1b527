/*
 * Runnable that captures a UIControls instance and an int and hands both to UIControls.applyValue
 * when run, so the call can be posted to a handler or queue and run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ControlsRunTask implements Runnable {
  public final UIControls controls;
  public final int value;

  public ControlsRunTask(UIControls controls, int value) {
    this.controls = controls;
    this.value = value;
  }

  @Override
  public final void run() {
    UIControls.applyValue(this.controls, this.value);
  }
}
