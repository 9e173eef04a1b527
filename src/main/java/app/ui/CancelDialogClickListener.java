/*
 * Dialog button listener that passes every click, with its dialog and button index, to
 * UIControls.onCancelClick.
 */
package app.ui;

import android.content.DialogInterface;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        UIControls.onCancelClick(dialogInterface, n);
    }
}
