/*
 * Runnable wrapper that calls KeyboardDatabase.initSettings() when run.
 */
package app.core;

public final class StepFourTask implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.initSettings();
    }
}
