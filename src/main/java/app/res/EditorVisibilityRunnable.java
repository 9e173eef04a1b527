/*
 * Defers EditorConnector.updateCalculatorFromConnector, capturing the connector and the visible
 * flag at construction; the same two values are passed on every run.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorVisibilityRunnable implements Runnable {

    public final EditorConnector connector;
    public final boolean visible;

    public EditorVisibilityRunnable(EditorConnector connector, boolean visible) {
        this.connector = connector;
        this.visible = visible;
    }

    @Override
    public final void run() {
        EditorConnector.updateCalculatorFromConnector(connector, visible);
    }
}
