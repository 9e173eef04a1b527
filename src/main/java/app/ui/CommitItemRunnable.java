/*
 * Captures the panel, the mode flag and the picked item at construction, so that run can later
 * pass them, unchanged and in the same order, to ItemBrowserPanel.applyItem.
 */
package app.ui;

import app.keyboard.Category;

/**
 * Applies a picked item on the worker thread that ItemBrowserPanel.onItemClick starts.
 */
public final class CommitItemRunnable implements Runnable {
    public final ItemBrowserPanel panel;
    public final boolean importMode;
    public final Category item;

    public CommitItemRunnable(ItemBrowserPanel panel, boolean importMode, Category item) {
        this.panel = panel;
        this.importMode = importMode;
        this.item = item;
    }

    @Override
    public final void run() {
        // The fields are final, so each run uses exactly the values given to the constructor.
        ItemBrowserPanel.applyItem(panel, importMode, item);
    }
}
