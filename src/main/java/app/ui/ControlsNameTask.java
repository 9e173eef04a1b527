/*
 * Runnable that, when run, passes the held fragment and name to
 * KeyboardControlsFragment.appendLogTo, so the append can be deferred.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment;

public final class ControlsNameTask implements Runnable {
    public final KeyboardControlsFragment controls;
    public final String name;

    public ControlsNameTask(KeyboardControlsFragment keyboardControlsFragment, String name) {
        this.controls = keyboardControlsFragment;
        this.name = name;
    }

    @Override
    public final void run() {
        KeyboardControlsFragment.appendLogTo(this.controls, this.name);
    }
}
