/*
 * Stateless Runnable; run calls EditorConnector.notifyEditorStateFromConnector with no arguments.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorRefreshRunnable implements Runnable {

    @Override
    public final void run() {
        EditorConnector.notifyEditorStateFromConnector();
    }
}
