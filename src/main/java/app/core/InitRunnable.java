package app.core;

/**
 * Calls DesignerApp.registerInputReceiver when run.
 */
public final class InitRunnable implements Runnable {
    @Override
    public final void run() {
        DesignerApp.registerInputReceiver();
    }
}
