/*
 * Runnable that holds one SettingsFragment and, when run, passes it to the static
 * SettingsFragment.runUpdateStatusIcons.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsFragment;

public final class SettingsFragmentUpdateTask implements Runnable {
    public final SettingsFragment target;

    public SettingsFragmentUpdateTask(SettingsFragment fragment) {
        this.target = fragment;
    }

    @Override
    public final void run() {
        SettingsFragment.runUpdateStatusIcons(this.target);
    }
}
