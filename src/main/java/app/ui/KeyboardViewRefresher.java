/*
 * Runnable that keeps one KeyboardView and, when run, calls KeyboardView.restoreLayoutParamsOf on
 * it.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

public final class KeyboardViewRefresher implements Runnable {
    public final KeyboardView view;

    public KeyboardViewRefresher(KeyboardView keyboardView) {
        view = keyboardView;
    }

    @Override
    public final void run() {
        KeyboardView.restoreLayoutParamsOf(view);
    }
}
