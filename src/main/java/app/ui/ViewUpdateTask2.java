/*
 * Runnable that keeps a SettingsFragment and passes it to SettingsFragment.runRefreshOptionValues
 * when run, so the refresh can be queued.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsFragment;

public final class ViewUpdateTask2 implements Runnable {
    public final SettingsFragment target;

    public ViewUpdateTask2(SettingsFragment target) {
        this.target = target;
    }

    @Override
    public final void run() {
        SettingsFragment.runRefreshOptionValues(target);
    }
}
