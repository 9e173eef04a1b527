/*
 * Lets HistoryManager.refreshEditor be posted wherever a Runnable is expected.
 */
package app.core;

public final  class RefreshRunnableC implements Runnable {
    @Override
    public final void run() {
        HistoryManager.refreshEditor();
    }
}
