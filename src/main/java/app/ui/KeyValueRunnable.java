/*
 * Runnable that stores a key and a value and, when run, passes both to UIControls.showAlertDialog
 * in that order.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class KeyValueRunnable implements Runnable {
    public final String key;
    public final String value;

    public KeyValueRunnable(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        UIControls.showAlertDialog(key, value);
    }
}
