/*
 * Runnable that, when run, passes its stored flag and code to DesignDialogs.updateLayoutProgress.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

public final class ControlsToggleTask implements Runnable {
    public final boolean enabled;
    public final int code;

    public ControlsToggleTask(boolean enabled, int code) {
        this.enabled = enabled;
        this.code = code;
    }

    @Override
    public final void run() {
        DesignDialogs.updateLayoutProgress(this.enabled, this.code);
    }
}
