/*
 * On run, hands its captured connector to EditorConnector.applyEdgeToEdgeFromConnector.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorSyncRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorSyncRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.applyEdgeToEdgeFromConnector(connector);
    }
}
