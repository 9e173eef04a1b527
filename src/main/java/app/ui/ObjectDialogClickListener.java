/*
 * Dialog button listener that passes its fixed code and value, plus the dialog and clicked button
 * index, to UIControls.onObjectClick.
 */
package app.ui;

import android.content.DialogInterface;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ObjectDialogClickListener implements DialogInterface.OnClickListener {
    public final int code;
    /**
     * Passed through as given; this class never reads or changes it.
     */
    public final Object value;

    public ObjectDialogClickListener(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        UIControls.onObjectClick(this.code, this.value, dialogInterface, n);
    }
}
