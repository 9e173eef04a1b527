/*
 * Dialog click listener that forwards every button click, with its dialog and button index, to
 * UIControls.noOpClick.
 */
package app.ui;

import android.content.DialogInterface;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public ConfirmClickListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UIControls.noOpClick(dialog, which);
    }
}
