/*
 * Runnable that keeps a SettingsFragment and passes it to SettingsFragment.runBuildViews when run,
 * so the view build can be queued.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsFragment;

public final class ViewRefreshTask2 implements Runnable {
    public final SettingsFragment target;

    public ViewRefreshTask2(SettingsFragment target) {
        this.target = target;
    }

    @Override
    public final void run() {
        SettingsFragment.runBuildViews(target);
    }
}
