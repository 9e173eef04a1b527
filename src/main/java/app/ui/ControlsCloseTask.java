package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorPanel;

/**
 * Runnable that calls showDialogFor on the held editor panel when it runs.
 */
public final class ControlsCloseTask implements Runnable {
    public final KeyboardEditorPanel editor;

    public ControlsCloseTask(KeyboardEditorPanel keyboardEditorPanel) {
        this.editor = keyboardEditorPanel;
    }

    @Override
    public final void run() {
        KeyboardEditorPanel.showDialogFor(this.editor);
    }
}
