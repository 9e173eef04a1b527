/*
 * Defers EditorConnector.openSecondaryFromConnector, keeping the connector and an int position so
 * the same pair is passed on every run.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorSelectRunnable implements Runnable {

    public final EditorConnector connector;
    public final int position;

    public EditorSelectRunnable(EditorConnector connector, int position) {
        this.connector = connector;
        this.position = position;
    }

    @Override
    public final void run() {
        EditorConnector.openSecondaryFromConnector(connector, position);
    }
}
