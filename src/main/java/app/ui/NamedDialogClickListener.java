/*
 * Dialog button listener that passes its fixed title, the dialog and the clicked button index to
 * UIControls.onNamedClick.
 */
package app.ui;

import android.content.DialogInterface;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class NamedDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Set once, so each click reports the same title.
     */
    public final String title;

    public NamedDialogClickListener(String title) {
        this.title = title;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        UIControls.onNamedClick(this.title, dialogInterface, n);
    }
}
