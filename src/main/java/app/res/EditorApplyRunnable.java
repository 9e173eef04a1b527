/*
 * Wraps EditorConnector.sendCharsFromConnector as a Runnable, capturing the connector and
 * KeySequence at construction so both are passed unchanged whenever run is called.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

import app.core.KeySequence;

public final class EditorApplyRunnable implements Runnable {

    public final EditorConnector connector;
    public final KeySequence editState;

    public EditorApplyRunnable(EditorConnector connector, KeySequence editState) {
        this.connector = connector;
        this.editState = editState;
    }

    @Override
    public final void run() {
        EditorConnector.sendCharsFromConnector(connector, editState);
    }
}
