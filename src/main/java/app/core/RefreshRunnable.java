/*
 * Lets HistoryManager.refreshPanel be posted wherever a Runnable is expected.
 */
package app.core;

public final  class RefreshRunnable implements Runnable {
    @Override
    public final void run() {
        HistoryManager.refreshPanel();
    }
}
