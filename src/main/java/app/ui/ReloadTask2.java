/*
 * Runnable that calls KeyboardDatabase.getActivationStep when run and keeps no state.
 */
package app.ui;

import app.core.KeyboardDatabase;

public final class ReloadTask2 implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.getActivationStep();
    }
}
