/*
 * Runnable that, when run, calls PanelDialog.close with the flag fixed at construction.
 */
package app.ui;

public final class BooleanRunnable implements Runnable {
    public final boolean enabled;

    public BooleanRunnable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        PanelDialog.close(enabled);
    }
}
