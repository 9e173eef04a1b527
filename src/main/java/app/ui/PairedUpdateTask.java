/*
 * Runnable holding a WizardDialog and a KeyboardPage2 that passes both to WizardDialog.showStepOf
 * whenever it is run.
 */
package app.ui;

import app.keyboard.KeyboardPage2;

public final class PairedUpdateTask implements Runnable {
    public final WizardDialog owner;
    public final KeyboardPage2 target;

    public PairedUpdateTask(WizardDialog owner, KeyboardPage2 target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        WizardDialog.showStepOf(this.owner, this.target);
    }
}
