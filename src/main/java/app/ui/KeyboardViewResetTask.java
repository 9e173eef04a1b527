/*
 * Runnable that calls KeyboardView.invalidateMainView when run and keeps no state.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

public final class KeyboardViewResetTask implements Runnable {
    @Override
    public final void run() {
        KeyboardView.invalidateMainView();
    }
}
