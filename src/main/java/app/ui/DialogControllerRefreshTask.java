package app.ui;

import de.renrivia.keyboarddesigner.Controls.DialogController;

/**
 * Runnable that calls the static DialogController.showDialog(); it has no state of its own.
 */
public final class DialogControllerRefreshTask implements Runnable {
    public DialogControllerRefreshTask() {
    }

    @Override
    public final void run() {
        DialogController.showDialog();
    }
}
