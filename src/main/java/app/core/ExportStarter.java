package app.core;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

/**
 * Hides the progress dialogs once an export has finished.
 */
public final class ExportStarter implements Runnable {
    /**
     * Hides the progress dialogs.
     */
    @Override
    public final void run() {
        // Runs on the UI thread at the end of an export, including one that failed.
        DesignDialogs.dismissAll(true);
    }
}
