/*
 * Carries a ControlsDialog so that a Handler post can later show its dialog through
 * showDialogFrom.
 */
package app.ui;

public final class DialogShowRunnable implements Runnable {
   public final ControlsDialog controller;

   public DialogShowRunnable(ControlsDialog controller) {
      this.controller = controller;
   }

   public final void run() {
      ControlsDialog.showDialogFrom(this.controller);
   }
}
