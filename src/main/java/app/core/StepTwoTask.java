/*
 * Runnable wrapper that calls KeyboardDatabase.initDesigns() when run.
 */
package app.core;

public final class StepTwoTask implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.initDesigns();
    }
}
