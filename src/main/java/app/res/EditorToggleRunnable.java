/*
 * Captures a connector and a boolean and, when run, passes both to
 * EditorConnector.setKeyboardVisibleFromConnector, so the flag is fixed at construction.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorToggleRunnable implements Runnable {

    public final EditorConnector connector;
    public final boolean enabled;

    public EditorToggleRunnable(EditorConnector connector, boolean enabled) {
        this.connector = connector;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        EditorConnector.setKeyboardVisibleFromConnector(connector, enabled);
    }
}
