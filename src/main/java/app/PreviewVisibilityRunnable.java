package app;

import de.renrivia.keyboarddesigner.EditorConnector;

/**
 * The visible flag and the selection start are captured at construction and passed when run.
 */
public final class PreviewVisibilityRunnable implements Runnable {

    public final EditorConnector connector;
    public final boolean visible;
    public final int selectionStart;

    public PreviewVisibilityRunnable(EditorConnector connector, boolean visible, int selectionStart) {
        this.connector = connector;
        this.visible = visible;
        this.selectionStart = selectionStart;
    }

    @Override
    public final void run() {
        EditorConnector.setPreviewVisibleFromConnector(connector, visible, selectionStart);
    }
}
