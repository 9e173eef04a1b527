/*
 * Runnable wrapper that calls KeyboardDatabase.loadEntries() when run.
 */
package app.core;

public final class StepOneTask implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.loadEntries();
    }
}
