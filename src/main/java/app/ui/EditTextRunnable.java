/*
 * Runnable that holds one EditText, fixed at construction, and when run passes it to
 * UIControls.isFocusedAndRefocus.
 */
package app.ui;

import android.widget.EditText;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class EditTextRunnable implements Runnable {
    public final EditText editText;

    public EditTextRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        UIControls.isFocusedAndRefocus(editText);
    }
}
