/*
 * Runnable that holds one SettingsDialog and, when run, passes it to the static
 * SettingsDialog.showInstance.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsDialog;

public final class SettingsDialogShowTask implements Runnable {
    public final SettingsDialog target;

    public SettingsDialogShowTask(SettingsDialog dialog) {
        this.target = dialog;
    }

    @Override
    public final void run() {
        SettingsDialog.showInstance(this.target);
    }
}
