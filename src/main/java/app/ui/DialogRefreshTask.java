/*
 * Runnable that holds one OptionsDialog2 and, when run, hands it to the static refreshFromTask.
 */
package app.ui;

public final class DialogRefreshTask implements Runnable {
    public final OptionsDialog2 target;

    public DialogRefreshTask(OptionsDialog2 dialog) {
        this.target = dialog;
    }

    @Override
    public final void run() {
        OptionsDialog2.refreshFromTask(this.target);
    }
}
