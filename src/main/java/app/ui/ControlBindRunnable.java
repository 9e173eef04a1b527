/*
 * Defers a selection: running it passes the stored SpinnerRow and SpinnerItem, in that order, to
 * SpinnerRow.runSelectAlt, so the call can be queued as a task.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.SpinnerRow;

public final class ControlBindRunnable implements Runnable {
   public final SpinnerRow control;
   public final SpinnerItem item;

   public ControlBindRunnable(SpinnerRow control, SpinnerItem item) {
      this.control = control;
      this.item = item;
   }

   public final void run() {
      SpinnerRow.runSelectAlt(this.control, this.item);
   }
}
