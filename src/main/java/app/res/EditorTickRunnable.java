/*
 * Stateless Runnable that calls EditorConnector.notifyKeyboardReadyFromConnector when run.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorTickRunnable implements Runnable {

    @Override
    public final void run() {
        EditorConnector.notifyKeyboardReadyFromConnector();
    }
}
