/*
 * Stateless Runnable calling EditorConnector.refreshKeyboardFromConnector, which takes no
 * arguments.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorFinishRunnable implements Runnable {

    @Override
    public final void run() {
        EditorConnector.refreshKeyboardFromConnector();
    }
}
