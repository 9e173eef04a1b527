/*
 * Runnable form of EditorConnector.updateWindowInsets, applied to the connector captured when the
 * object was created.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorFlushRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorFlushRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.updateWindowInsets(connector);
    }
}
