/*
 * Stateless Runnable whose run calls EditorConnector.notifyEditorChangedFromConnector, which takes
 * no arguments.
 */
package app.res;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorStartRunnable implements Runnable {

    @Override
    public final void run() {
        EditorConnector.notifyEditorChangedFromConnector();
    }
}
