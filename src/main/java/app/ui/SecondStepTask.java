package app.ui;

import app.core.KeyboardDatabase;

/**
 * Runnable wrapper around KeyboardDatabase.loadStepFunction, the wizard's second step.
 */
public final class SecondStepTask implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.loadStepFunction();
    }
}
