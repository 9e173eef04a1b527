package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;

/**
 * Runnable that calls onFunctionTypeChangedFor on the held editor panel when it runs.
 */
public final class ControlsSaveTask implements Runnable {
    public final KeyboardEditorDialog editor;

    public ControlsSaveTask(KeyboardEditorDialog keyboardEditorPanel) {
        this.editor = keyboardEditorPanel;
    }

    @Override
    public final void run() {
        KeyboardEditorDialog.onFunctionTypeChangedFor(this.editor);
    }
}
