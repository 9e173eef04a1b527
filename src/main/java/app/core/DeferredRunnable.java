package app.core;

/**
 * Shows the error icon on the designer's toolbar; posted to the UI thread after an error report.
 */
public final class DeferredRunnable implements Runnable {
    @Override
    public final void run() {
        if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().updateMenuItems();
        }
    }
}
