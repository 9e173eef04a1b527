/*
 * Runnable that holds one KeyEditDialog and, when run, passes it to the static
 * KeyEditDialog.hideDialogFor.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;

public final class KeyEditDialogHideTask implements Runnable {
    public final KeyEditDialog target;

    public KeyEditDialogHideTask(KeyEditDialog dialog) {
        this.target = dialog;
    }

    @Override
    public final void run() {
        KeyEditDialog.hideDialogFor(this.target);
    }
}
