/*
 * Runnable that, when run, calls KeyboardControlsFragment.resetInputsOf for the held fragment, so
 * the reset can be deferred.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment;

public final class ControlsRefreshTask implements Runnable {
    public final KeyboardControlsFragment controls;

    public ControlsRefreshTask(KeyboardControlsFragment keyboardControlsFragment) {
        this.controls = keyboardControlsFragment;
    }

    @Override
    public final void run() {
        KeyboardControlsFragment.resetInputsOf(this.controls);
    }
}
