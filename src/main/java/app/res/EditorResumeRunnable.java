/*
 * Runnable that calls EditorConnector.hideSecondPanelFromConnector with the connector supplied to
 * its constructor.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorResumeRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorResumeRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.hideSecondPanelFromConnector(connector);
    }
}
