/*
 * Runnable whose run passes the stored connector to EditorConnector.hideTopPanelFromConnector.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorUpdateRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorUpdateRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.hideTopPanelFromConnector(connector);
    }
}
