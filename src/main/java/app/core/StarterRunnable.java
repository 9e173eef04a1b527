package app.core;

/**
 * Runnable that calls FileShareThread.clearCurrentKeyboard() when run.
 */
public final class StarterRunnable implements Runnable {
    @Override
    public final void run() {
        FileShareThread.clearCurrentKeyboard();
    }
}
