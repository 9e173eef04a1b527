/*
 * Applies an InputFilter that passes every edit to EditorConnector.filterFromConnector, together
 * with a filterText fixed at construction.
 */
package app.res;

import android.text.InputFilter;
import android.text.Spanned;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorInputFilter implements InputFilter {

    public final EditorConnector connector;
    public final String filterText;

    public EditorInputFilter(EditorConnector connector, String filterText) {
        this.connector = connector;
        this.filterText = filterText;
    }

    @Override
    public final CharSequence filter(CharSequence text, int start, int end, Spanned spanned, int spanStart, int spanEnd) {
        // The result follows the InputFilter rule: null keeps text[start, end) as typed, and any
        // other value replaces it within spanned.
        return EditorConnector.filterFromConnector(connector, filterText, text, start, end, spanned, spanStart, spanEnd);
    }
}
