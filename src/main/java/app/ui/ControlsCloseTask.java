/*
 * Runnable that, when run, calls KeyboardEditorDialog.showDialogFor with the held editor, so the
 * call can be deferred.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;

public final class ControlsCloseTask implements Runnable {
    public final KeyboardEditorDialog editor;

    public ControlsCloseTask(KeyboardEditorDialog keyboardEditorPanel) {
        this.editor = keyboardEditorPanel;
    }

    @Override
    public final void run() {
        KeyboardEditorDialog.showDialogFor(this.editor);
    }
}
