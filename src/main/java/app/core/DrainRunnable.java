package app.core;

/**
 * Lets ImportThread.showFirstTab be posted wherever a Runnable is expected.
 */
public final  class DrainRunnable implements Runnable {
    @Override public final void run() {
        ImportThread.showFirstTab();
    }
}
