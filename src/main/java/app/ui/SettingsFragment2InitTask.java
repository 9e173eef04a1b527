/*
 * Runnable that holds one SettingsFragment2 and, when run, passes it to the static
 * SettingsFragment2.initViewsFrom.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsFragment2;

public final class SettingsFragment2InitTask implements Runnable {
    public final SettingsFragment2 target;

    public SettingsFragment2InitTask(SettingsFragment2 fragment) {
        this.target = fragment;
    }

    @Override
    public final void run() {
        SettingsFragment2.initViewsFrom(this.target);
    }
}
