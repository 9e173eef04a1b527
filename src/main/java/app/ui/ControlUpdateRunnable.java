/*
 * Defers a selection: running it passes the stored SpinnerRow and KeyValuePair to
 * SpinnerRow.runSelectItem, so the selection can be queued as a task and run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.SpinnerRow;

import app.core.KeyValuePair;

public final class ControlUpdateRunnable implements Runnable {
   public final SpinnerRow control;
   public final KeyValuePair value;

   public ControlUpdateRunnable(SpinnerRow control, KeyValuePair value) {
      this.control = control;
      this.value = value;
   }

   public final void run() {
      SpinnerRow.runSelectItem(this.control, this.value);
   }
}
