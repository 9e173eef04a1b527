/*
 * Runnable that calls KeyboardView.invalidateEmojiView when run and keeps no state.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

public final class KeyboardViewStaticTask implements Runnable {
    @Override
    public final void run() {
        KeyboardView.invalidateEmojiView();
    }
}
