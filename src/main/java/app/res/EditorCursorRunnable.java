/*
 * Delays a call to EditorConnector.setTextInputModeFromConnector, fixing both the connector and
 * the int index when the Runnable is built.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorCursorRunnable implements Runnable {

    public final EditorConnector connector;
    public final int index;

    public EditorCursorRunnable(EditorConnector connector, int index) {
        this.connector = connector;
        this.index = index;
    }

    @Override
    public final void run() {
        EditorConnector.setTextInputModeFromConnector(connector, index);
    }
}
