package app.ui;

import de.renrivia.keyboarddesigner.Controls.SettingsFragment2;

/**
 * Runnable wrapper that shows the measured storage figures in one settings fragment; it is posted
 * to the main thread.
 */
public final class StorageUpdateRunnable implements Runnable {
    public final SettingsFragment2 target;
    public final long usedMb;
    public final int limit;
    public final int count;
    public final long totalSize;

    /**
     * The argument order follows the caller: used size, limit, count, total size.
     */
    public StorageUpdateRunnable(SettingsFragment2 fragment, long usedMb, int limit, int count, long totalSize) {
        this.target = fragment;
        this.usedMb = usedMb;
        this.limit = limit;
        this.count = count;
        this.totalSize = totalSize;
    }

    @Override
    public final void run() {
        SettingsFragment2.accessShowStorageStatus(this.target, this.usedMb, this.count, this.limit, this.totalSize);
    }
}
