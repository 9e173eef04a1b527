/*
 * Runnable posted by FunctionPickerDialog.showDialogDeferred that shows its owner's dialog through
 * showFromInstance when run.
 */
package app.ui;

public final class ShowDialogTask implements Runnable {
    public final FunctionPickerDialog owner;

    public ShowDialogTask(FunctionPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FunctionPickerDialog.showFromInstance(owner);
    }
}
