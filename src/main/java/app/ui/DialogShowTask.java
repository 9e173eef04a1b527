/*
 * Runnable that shows the captured OptionsDialog through OptionsDialog.showInstance; OptionsDialog
 * posts it to the main looper.
 */
package app.ui;

public final class DialogShowTask implements Runnable {
  public final OptionsDialog target;

  public DialogShowTask(OptionsDialog target) {
    this.target = target;
  }

  @Override
  public final void run() {
    OptionsDialog.showInstance(this.target);
  }
}
