package app.core;

/**
 * Lets ImportThread.showSecondTab be posted wherever a Runnable is expected.
 */
public final  class CleanupRunnable implements Runnable {
    @Override public final void run() {
        ImportThread.showSecondTab();
    }
}
