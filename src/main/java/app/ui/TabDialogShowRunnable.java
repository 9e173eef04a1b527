/*
 * Carries a TabbedDialog so runOnUiThread can later show it through TabbedDialog.showDialogFrom.
 */
package app.ui;

public final class TabDialogShowRunnable implements Runnable {
   public final TabbedDialog tabbedDialog;

   public TabDialogShowRunnable(TabbedDialog tabbedDialog) {
      this.tabbedDialog = tabbedDialog;
   }

   public final void run() {
      TabbedDialog.showDialogFrom(this.tabbedDialog);
   }
}
