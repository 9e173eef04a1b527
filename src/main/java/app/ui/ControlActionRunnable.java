/*
 * Defers a call: running it hands the stored ListEditDialog to ListEditDialog.showInstance, so the
 * show can be queued as a task.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.ListEditDialog;

public final class ControlActionRunnable implements Runnable {
   public final ListEditDialog group;

   public ControlActionRunnable(ListEditDialog group) {
      this.group = group;
   }

   public final void run() {
      ListEditDialog.showInstance(this.group);
   }
}
