package app.core;

/**
 * Lets ImportThread.hideImportProgress be posted wherever a Runnable is expected.
 */
public final  class CleanupRunnable implements Runnable {
    @Override public final void run() {
        ImportThread.hideImportProgress();
    }
}
