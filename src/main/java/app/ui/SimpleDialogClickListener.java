/*
 * Dialog button listener that passes every click, with its dialog and button index, to
 * UIControls.onSimpleClick.
 */
package app.ui;

import android.content.DialogInterface;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class SimpleDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        UIControls.onSimpleClick(dialogInterface, n);
    }
}
