/*
 * Defers EditorConnector.showKeyboardFromConnector until the Runnable is run, holding the
 * connector in a final field until then.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorAttachRunnable implements Runnable {

    public final EditorConnector connector;

    public EditorAttachRunnable(EditorConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        EditorConnector.showKeyboardFromConnector(connector);
    }
}
