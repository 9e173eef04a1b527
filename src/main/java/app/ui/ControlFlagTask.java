package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsFragment2;

/**
 * Runnable wrapper that applies the stored settings to one settings fragment when posted.
 */
public final class ControlFlagTask implements Runnable {
    public final SettingsFragment2 target;
    public final boolean scrollTop;

    public ControlFlagTask(SettingsFragment2 fragment, boolean scrollTop) {
        this.target = fragment;
        this.scrollTop = scrollTop;
    }

    @Override
    public final void run() {
        SettingsFragment2.accessApplySettings(this.target, this.scrollTop);
    }
}
