/*
 * Packs one text-input request for the static EditorConnector.showTextInputFromConnector: the
 * connector, type code, title, input type, starting text, maximum length, allowed characters and
 * cursor flag sit in public final fields, and run() forwards them in the constructor's order.
 */
package app;

import de.renrivia.keyboarddesigner.EditorConnector;

/**
 * The text input values are fixed at construction and passed unchanged when run on the main
 * thread.
 */
public final class TextInputRunnable implements Runnable {

    public final EditorConnector connector;
    public final int type;
    public final String title;
    public final int inputType;
    public final String text;
    public final int maxLength;
    public final String allowedChars;
    public final boolean moveCursorToEnd;

    public TextInputRunnable(EditorConnector connector, int type, String title, int inputType, String text,
            int maxLength, String allowedChars, boolean moveCursorToEnd) {
        this.connector = connector;
        this.type = type;
        this.title = title;
        this.inputType = inputType;
        this.text = text;
        this.maxLength = maxLength;
        this.allowedChars = allowedChars;
        this.moveCursorToEnd = moveCursorToEnd;
    }

    @Override
    public final void run() {
        // Nothing is checked here, so a null text or allowedChars, or any maxLength, reaches the
        // static method as given.
        EditorConnector.showTextInputFromConnector(connector, type, title, inputType, text, maxLength, allowedChars,
                moveCursorToEnd);
    }
}
