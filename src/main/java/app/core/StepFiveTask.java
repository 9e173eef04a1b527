/*
 * Runnable wrapper that calls KeyboardDatabase.initPages() when run.
 */
package app.core;

public final class StepFiveTask implements Runnable {

    @Override
    public final void run() {
        KeyboardDatabase.initPages();
    }
}
