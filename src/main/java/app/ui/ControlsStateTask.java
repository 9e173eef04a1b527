/*
 * Runnable that, when run, passes its stored flag and code to DesignDialogs.updateSymbolProgress.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

public final class ControlsStateTask implements Runnable {
    public final boolean enabled;
    public final int code;

    public ControlsStateTask(boolean enabled, int code) {
        this.enabled = enabled;
        this.code = code;
    }

    @Override
    public final void run() {
        DesignDialogs.updateSymbolProgress(this.enabled, this.code);
    }
}
