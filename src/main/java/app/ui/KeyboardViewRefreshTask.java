/*
 * Runnable that calls KeyboardView.ensureMinHeightOf on the view captured at construction,
 * whenever it is run.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

public final class KeyboardViewRefreshTask implements Runnable {
    public final KeyboardView view;

    public KeyboardViewRefreshTask(KeyboardView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        KeyboardView.ensureMinHeightOf(this.view);
    }
}
