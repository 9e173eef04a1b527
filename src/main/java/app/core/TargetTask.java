/*
 * Runnable that holds a KeyboardDesign and calls KeyboardDatabase.applyThemeColor on it when run.
 */
package app.core;

import app.keyboard.KeyboardDesign;

public final class TargetTask implements Runnable {

    public final KeyboardDesign target;

    public TargetTask(KeyboardDesign target) {
        this.target = target;
    }

    @Override
    public final void run() {
        KeyboardDatabase.applyThemeColor(this.target);
    }
}
