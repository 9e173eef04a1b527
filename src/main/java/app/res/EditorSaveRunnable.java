/*
 * Stores a connector and, on run, passes it to EditorConnector.showClipboardFromConnector.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorSaveRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorSaveRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.showClipboardFromConnector(connector);
    }
}
