package app.core;

/**
 * Runs DesignerApp.showToast later with the int given at construction.
 */
public final class IntRunnable implements Runnable {
    public final int value;

    public IntRunnable(int value) {
        this.value = value;
    }

    @Override
    public final void run() {
        DesignerApp.showToast(this.value);
    }
}
