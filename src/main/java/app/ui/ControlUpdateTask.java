/*
 * Runnable that holds a settings fragment, a keyboard design and a refresh flag. When run, it
 * hands all three to KeyboardSettingsFragment.applyLayoutStatic, so the layout update can be
 * queued and carried out later.
 */
package app.ui;

import app.keyboard.KeyboardDesign;
import de.renrivia.keyboarddesigner.Controls.KeyboardSettingsFragment;

public final class ControlUpdateTask implements Runnable {
    public final KeyboardSettingsFragment controls;
    public final KeyboardDesign item;
    public final boolean refresh;

    public ControlUpdateTask(KeyboardSettingsFragment controls, KeyboardDesign item, boolean refresh) {
        this.controls = controls;
        this.item = item;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        KeyboardSettingsFragment.applyLayoutStatic(controls, item, refresh);
    }
}
