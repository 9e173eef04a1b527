package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorPanel;

/**
 * Runnable that calls onModeChangedFor on the held editor panel when it runs.
 */
public final class ControlsSaveTask implements Runnable {
    public final KeyboardEditorPanel editor;

    public ControlsSaveTask(KeyboardEditorPanel keyboardEditorPanel) {
        this.editor = keyboardEditorPanel;
    }

    @Override
    public final void run() {
        KeyboardEditorPanel.onModeChangedFor(this.editor);
    }
}
