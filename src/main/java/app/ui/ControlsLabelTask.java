/*
 * Runnable that, when run, passes the held fragment and text to
 * KeyboardControlsFragment.setLogTextOf, so the caller can defer that update.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment;

public final class ControlsLabelTask implements Runnable {
    public final KeyboardControlsFragment controls;
    public final String text;

    public ControlsLabelTask(KeyboardControlsFragment keyboardControlsFragment, String text) {
        this.controls = keyboardControlsFragment;
        this.text = text;
    }

    @Override
    public final void run() {
        KeyboardControlsFragment.setLogTextOf(this.controls, this.text);
    }
}
