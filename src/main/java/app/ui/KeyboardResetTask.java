/*
 * Runnable whose run only calls UIControls.toggleKeyboard, so the toggle can be queued.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class KeyboardResetTask implements Runnable {
    @Override
    public final void run() {
        UIControls.toggleKeyboard();
    }
}
