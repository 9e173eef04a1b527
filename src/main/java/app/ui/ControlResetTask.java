package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsFragment2;

/**
 * Runnable wrapper that measures the storage use for one settings fragment; it runs on a
 * background thread.
 */
public final class ControlResetTask implements Runnable {
    public final SettingsFragment2 target;

    public ControlResetTask(SettingsFragment2 fragment) {
        this.target = fragment;
    }

    @Override
    public final void run() {
        SettingsFragment2.accessUpdateStorageInfo(this.target);
    }
}
