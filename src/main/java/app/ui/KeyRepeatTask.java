/*
 * Runnable that rebuilds the controls of the given KeyboardSettingsFragment through its static
 * builder when run.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardSettingsFragment;

public final class KeyRepeatTask implements Runnable {
  public final KeyboardSettingsFragment owner;

  public KeyRepeatTask(KeyboardSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    KeyboardSettingsFragment.buildControlsStatic(owner);
  }
}
