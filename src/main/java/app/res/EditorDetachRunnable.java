/*
 * When run, calls EditorConnector.showTopPanelFromConnector with the connector given to the
 * constructor.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorDetachRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorDetachRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.showTopPanelFromConnector(connector);
    }
}
