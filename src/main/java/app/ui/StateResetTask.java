/*
 * Runnable that calls KeyboardDatabase.getIntroStep when run and keeps no state.
 */
package app.ui;

import app.core.KeyboardDatabase;

public final class StateResetTask implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.getIntroStep();
    }
}
