/*
 * Captures a connector at construction and, when run, hands it to
 * EditorConnector.showPinnedFromConnector.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorCommitRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorCommitRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.showPinnedFromConnector(connector);
    }
}
