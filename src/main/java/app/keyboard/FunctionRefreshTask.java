/*
 * Runnable whose run only calls KeyboardKey.refreshFunctions.
 */
package app.keyboard;

public final class FunctionRefreshTask implements Runnable {
    @Override
    public final void run() {
        KeyboardKey.refreshFunctions();
    }
}
