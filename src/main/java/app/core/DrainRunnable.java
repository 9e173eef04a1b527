package app.core;

/**
 * Lets ImportThread.openKeyboardTab be posted wherever a Runnable is expected.
 */
public final  class DrainRunnable implements Runnable {
    @Override public final void run() {
        ImportThread.openKeyboardTab();
    }
}
