/*
 * Stateless Runnable; running it calls EditorConnector.notifyLayoutFromConnector with no
 * arguments.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorStopRunnable implements Runnable {

    @Override
    public final void run() {
        EditorConnector.notifyLayoutFromConnector();
    }
}
