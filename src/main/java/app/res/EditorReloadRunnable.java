/*
 * When executed, passes the stored connector to EditorConnector.refreshPreviewFromConnector;
 * nothing else is kept.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorReloadRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorReloadRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.refreshPreviewFromConnector(connector);
    }
}
