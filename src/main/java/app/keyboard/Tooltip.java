package app.keyboard;

import app.core.DesignerApp;
import de.renrivia.keyboarddesigner.EditorConnector;

/**
 * One state of the text field for undo and redo: its text and the selection as start and length.
 */
public class Tooltip {
    private CharSequence text;
    private int start;
    private int length;

    public Tooltip(CharSequence text, int start, int length) {
        this.text = text;
        this.start = start;
        this.length = length;
    }

    /**
     * Takes the state that the edit this entry was pushed for has left.
     */
    public void update(CharSequence text, int start, int length) {
        this.text = text;
        this.start = start;
        this.length = length;
    }

    public String getKey() {
        return text.toString();
    }

    public int getValue() {
        return start;
    }

    /**
     * Writes this state back into the text field.
     */
    public void showBelow() {
        EditorConnector editor = DesignerApp.getEditor();
        if (editor != null) {
            editor.replaceTextField(text, false);
            editor.selectLength(start, length);
        }
    }
}
