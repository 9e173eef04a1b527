/*
 * Runnable whose run only delegates to WordLoadTask.showLoadResult, on whatever thread runs it.
 */
package app.core;

public final class CategoryLoaderRunnable implements Runnable {
    @Override
    public final void run() {
        WordLoadTask.showLoadResult();
    }
}
