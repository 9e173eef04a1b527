/*
 * Runnable that wraps one call: when run, it passes the held fragment and StringBuilder to
 * KeyboardControlsFragment.writeLogTo, so that call can be deferred to another thread or queue.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment;

public final class ControlsAppendTask implements Runnable {
    public final KeyboardControlsFragment controls;
    public final StringBuilder builder;

    public ControlsAppendTask(KeyboardControlsFragment keyboardControlsFragment, StringBuilder builder) {
        this.controls = keyboardControlsFragment;
        this.builder = builder;
    }

    @Override
    public final void run() {
        KeyboardControlsFragment.writeLogTo(this.controls, this.builder);
    }
}
