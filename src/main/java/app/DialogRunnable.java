/*
 * Carries one dialog request to the static EditorConnector.showDialogFromConnector: the connector,
 * type code, title, message, positive and negative strings sit in public final fields, and run()
 * forwards them in the constructor's order.
 */
package app;

import de.renrivia.keyboarddesigner.EditorConnector;

/**
 * The dialog values are fixed at construction and passed unchanged when run on the main thread.
 */
public final class DialogRunnable implements Runnable {

    public final EditorConnector connector;
    public final int type;
    public final String title;
    public final String message;
    public final String positive;
    public final String negative;

    public DialogRunnable(EditorConnector connector, int type, String title, String message, String positive,
            String negative) {
        this.connector = connector;
        this.type = type;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    public final void run() {
        // The connector goes in as an argument to a static method, not as the receiver of the
        // call.
        EditorConnector.showDialogFromConnector(connector, type, title, message, positive, negative);
    }
}
