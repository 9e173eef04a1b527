/*
 * Holds a connector and, each time it runs, calls EditorConnector.commitFromConnector on it.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorPasteRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorPasteRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.commitFromConnector(connector);
    }
}
