/*
 * Dialog click listener that passes the dialog and the pressed button's which value unchanged to
 * UIControls.onConfirmClick.
 */
package app.ui;

import android.content.DialogInterface;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public ConfirmClickListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UIControls.onConfirmClick(dialog, which);
    }
}
