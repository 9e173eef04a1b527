/*
 * Stores a title resource, two value resources and an action code, so that run can later pass them
 * in the same order to TabbedDialog.showTabbedDialog.
 */
package app.ui;

/**
 * Lets showTabbedDialog run later, on the UI thread.
 */
public final class ShowTabbedDialogTask implements Runnable {
   public final int titleRes;
   public final int value1Res;
   public final int value2Res;
   public final int actionCode;

   public ShowTabbedDialogTask(int titleRes, int value1Res, int value2Res, int actionCode) {
      this.titleRes = titleRes;
      this.value1Res = value1Res;
      this.value2Res = value2Res;
      this.actionCode = actionCode;
   }

   public final void run() {
      TabbedDialog.showTabbedDialog(this.titleRes, this.value1Res, this.value2Res, this.actionCode);
   }
}
