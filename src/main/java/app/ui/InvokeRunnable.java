/*
 * Runnable that, when run, only calls ItemBrowserPanel.commitChanges.
 */
package app.ui;

public final class InvokeRunnable implements Runnable {

    @Override
    public final void run() {
        ItemBrowserPanel.commitChanges();
    }
}
