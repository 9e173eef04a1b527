/*
 * Runnable whose run passes its stored connector to EditorConnector.loadListsFromConnector; it
 * keeps no other state.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorCloseRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorCloseRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.loadListsFromConnector(connector);
    }
}
