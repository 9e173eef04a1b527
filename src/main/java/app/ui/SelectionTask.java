/*
 * Runnable that keeps a KeyEditDialog and, when run, passes it to KeyEditDialog.hideInputFor, so
 * the call can be queued.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;

public final class SelectionTask implements Runnable {
    public final KeyEditDialog target;

    public SelectionTask(KeyEditDialog target) {
        this.target = target;
    }

    @Override
    public final void run() {
        KeyEditDialog.hideInputFor(target);
    }
}
