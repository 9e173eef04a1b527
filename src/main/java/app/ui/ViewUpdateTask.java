/*
 * Runnable holding a WizardDialog that passes it to WizardDialog.updateButtonsOf whenever it is
 * run.
 */
package app.ui;

public final class ViewUpdateTask implements Runnable {
    public final WizardDialog owner;

    public ViewUpdateTask(WizardDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        WizardDialog.updateButtonsOf(this.owner);
    }
}
