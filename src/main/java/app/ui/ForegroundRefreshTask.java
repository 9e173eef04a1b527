/*
 * Runnable that calls KeyboardDatabase.getSelectionStep when run and keeps no state.
 */
package app.ui;

import app.core.KeyboardDatabase;

public final class ForegroundRefreshTask implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.getSelectionStep();
    }
}
