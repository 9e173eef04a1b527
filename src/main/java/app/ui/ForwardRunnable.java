/*
 * Runnable that holds a KeyboardSettingsDialog and passes it to
 * KeyboardSettingsDialog.ensureDialogShown when run.
 */
package app.ui;

public final class ForwardRunnable implements Runnable {
    public final KeyboardSettingsDialog owner;

    public ForwardRunnable(KeyboardSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        KeyboardSettingsDialog.ensureDialogShown(owner);
    }
}
