/*
 * Runnable that calls KeyboardDatabase.loadDataSecurityPage when run and keeps no state.
 */
package app.ui;

import app.core.KeyboardDatabase;

public final class ResumeTask implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.loadDataSecurityPage();
    }
}
