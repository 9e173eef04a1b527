/*
 * Runnable whose only job is to ask KeyboardDatabase to refresh the main view.
 */
package app.core;

public final class ChoiceRow implements Runnable {
    @Override
    public final void run() {
        KeyboardDatabase.refreshMainView();
    }
}
