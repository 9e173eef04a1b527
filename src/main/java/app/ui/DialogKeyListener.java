/*
 * Key listener for a dialog that hands each key event, with the PanelDialog it was built with, to
 * PanelDialog.dispatchKey and returns that result as the handled flag.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final PanelDialog panelDialog;

    public DialogKeyListener(PanelDialog panelDialog) {
        this.panelDialog = panelDialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return PanelDialog.dispatchKey(this.panelDialog, dialog, keyCode, event);
    }
}
