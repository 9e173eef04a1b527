package app.core;

import android.view.inputmethod.ExtractedText;

import java.util.List;

import cache.CacheCleaner;

/**
 * Snapshots of the edited field, addressed by the int that update() returns. The newest snapshot
 * is current(). Older indices stay readable until SLOTS newer snapshots have replaced them, so a
 * worker thread can still read the state captured when its input was made. Words are runs of
 * characters other than space, newline and tab. In password fields the typed text is also kept
 * as a shadow copy (recordText/recordDelete), since the field itself may show masked text.
 */
public final class TextState {
    private static final int SLOTS = 16;
    private static final CharSequence[] texts = new CharSequence[SLOTS];
    private static final int[] starts = new int[SLOTS];
    private static final int[] ends = new int[SLOTS];
    private static final List[] attached = new List[SLOTS];
    private static int currentIndex = 0;
    private static int candidateCount = 20;
    private static final StringBuilder recorded = new StringBuilder();

    private TextState() {
    }

    /**
     * Stores the editor's text and selection as a new snapshot and returns its index. The
     * selection is ordered, so an anchor behind the cursor still gives start <= end.
     */
    public static synchronized int update(ExtractedText extractedText) {
        CharSequence text = extractedText.text != null ? extractedText.text : "";
        int start = Math.max(0, Math.min(extractedText.selectionStart, extractedText.selectionEnd));
        int end = Math.max(0, Math.max(extractedText.selectionStart, extractedText.selectionEnd));
        int index = currentIndex + 1;
        int slot = slot(index);
        texts[slot] = text.toString();
        starts[slot] = Math.min(start, text.length());
        ends[slot] = Math.min(end, text.length());
        attached[slot] = null;
        currentIndex = index;
        return index;
    }

    public static int current() {
        return currentIndex;
    }

    /**
     * Forgets every snapshot, so the next update starts from an empty field.
     */
    public static synchronized void resetCache() {
        for (int i = 0; i < SLOTS; i++) {
            texts[i] = null;
            starts[i] = 0;
            ends[i] = 0;
            attached[i] = null;
        }
    }

    /**
     * Sets how many candidates getAttachedList builds, and drops the lists built so far.
     */
    public static synchronized void reset(int count) {
        candidateCount = Math.max(1, count);
        clearAttachedLists();
    }

    public static synchronized void clearAttachedLists() {
        for (int i = 0; i < SLOTS; i++) {
            attached[i] = null;
        }
    }

    /**
     * Builds the candidate list of this state again, for example after the language changed.
     */
    public static synchronized void commitSegment(int state) {
        attached[slot(state)] = null;
        getAttachedList(state);
    }

    /**
     * The candidate words (TextWord) for the word at the cursor of this state, built once per
     * state by the prediction store.
     */
    public static synchronized List getAttachedList(int state) {
        int slot = slot(state);
        if (attached[slot] == null) {
            attached[slot] = CacheCleaner.suggest(currentWord(state).toString(), candidateCount);
        }
        return attached[slot];
    }

    // The selection of the current snapshot, set by the connector right after it moved it, so
    // reads before the editor reports back already see the new offsets.
    public static synchronized void setSelectionStart(int start) {
        int slot = slot(currentIndex);
        starts[slot] = Math.max(0, Math.min(start, text(currentIndex).length()));
    }

    public static synchronized void setSelectionEnd(int end) {
        int slot = slot(currentIndex);
        ends[slot] = Math.max(0, Math.min(end, text(currentIndex).length()));
    }

    public static CharSequence text(int state) {
        CharSequence text = texts[slot(state)];
        return text != null ? text : "";
    }

    public static int length(int state) {
        return text(state).length();
    }

    public static int selectionStart(int state) {
        return Math.min(starts[slot(state)], length(state));
    }

    public static int selectionEnd(int state) {
        return Math.max(selectionStart(state), Math.min(ends[slot(state)], length(state)));
    }

    public static int selectionLength(int state) {
        return selectionEnd(state) - selectionStart(state);
    }

    public static CharSequence selectedText(int state) {
        return text(state).subSequence(selectionStart(state), selectionEnd(state));
    }

    // Shown in the candidate bar when no word touches the cursor.
    public static CharSequence textBeforeSelection(int state) {
        return text(state).subSequence(0, selectionStart(state));
    }

    public static CharSequence textAfterSelection(int state) {
        return text(state).subSequence(selectionEnd(state), length(state));
    }

    public static int textAfterSelectionLength(int state) {
        return length(state) - selectionEnd(state);
    }

    /**
     * The one char before the selection as a String, or null at the text start.
     */
    public static CharSequence charBeforeSelection(int state) {
        int start = selectionStart(state);
        return start > 0 ? text(state).subSequence(start - 1, start).toString() : null;
    }

    /**
     * Up to two chars before the selection as a String; fewer near the text start.
     */
    public static CharSequence twoCharsBeforeSelection(int state) {
        int start = selectionStart(state);
        return text(state).subSequence(Math.max(0, start - 2), start).toString();
    }

    /**
     * Start of the word touching the selection start (equal to the selection start when a
     * separator is before it).
     */
    public static int currentWordStart(int state) {
        CharSequence text = text(state);
        int i = selectionStart(state);
        while (i > 0 && !isSpace(text.charAt(i - 1))) {
            i--;
        }
        return i;
    }

    public static int currentWordEnd(int state) {
        CharSequence text = text(state);
        int i = selectionEnd(state);
        while (i < text.length() && !isSpace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * The word around the cursor, trailing punctuation included, or "" between separators.
     */
    public static CharSequence currentWord(int state) {
        return text(state).subSequence(currentWordStart(state), currentWordEnd(state));
    }

    /**
     * Start of the word before the cursor: separators right before the cursor are skipped first.
     */
    public static int wordStart(int state) {
        CharSequence text = text(state);
        int i = selectionStart(state);
        while (i > 0 && isSpace(text.charAt(i - 1))) {
            i--;
        }
        while (i > 0 && !isSpace(text.charAt(i - 1))) {
            i--;
        }
        return i;
    }

    /**
     * End of the word after the selection: separators right after it are skipped first.
     */
    public static int wordEnd(int state) {
        CharSequence text = text(state);
        int i = selectionEnd(state);
        while (i < text.length() && isSpace(text.charAt(i))) {
            i++;
        }
        while (i < text.length() && !isSpace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * The word before the cursor together with the separators between it and the cursor.
     */
    public static CharSequence previousWord(int state) {
        return text(state).subSequence(wordStart(state), selectionStart(state));
    }

    /**
     * Start of the next word after the selection end, or the text end.
     */
    public static int nextWordPosition(int state) {
        CharSequence text = text(state);
        int i = selectionEnd(state);
        while (i < text.length() && !isSpace(text.charAt(i))) {
            i++;
        }
        while (i < text.length() && isSpace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    public static int lineStart(int state) {
        return text(state).toString().lastIndexOf('\n', selectionStart(state) - 1) + 1;
    }

    public static int lineEnd(int state) {
        int end = text(state).toString().indexOf('\n', selectionEnd(state));
        return end != -1 ? end : length(state);
    }

    /**
     * The field text of the current state. In a password field the recorded typed text stands in
     * when the field shows masked text of the same length.
     */
    public static String plainText() {
        int state = currentIndex;
        CharSequence text = text(state);
        if (recorded.length() > 0 && recorded.length() == text.length()
                && recorded.charAt(0) != text.charAt(0)) {
            return recorded.toString();
        }
        return text.toString();
    }

    public static int plainTextLength() {
        return plainText().length();
    }

    public static synchronized void recordText(CharSequence sequence) {
        if (sequence == null) {
            return;
        }
        int start = Math.min(selectionStart(currentIndex), recorded.length());
        int end = Math.max(start, Math.min(selectionEnd(currentIndex), recorded.length()));
        recorded.replace(start, end, sequence.toString());
    }

    /**
     * Applies a deletion of the connector's performDelete mode to the recorded text. Password
     * text has no words, so the word modes act like the "all before/after" modes.
     */
    public static synchronized void recordDelete(int mode) {
        int start = Math.min(selectionStart(currentIndex), recorded.length());
        int end = Math.max(start, Math.min(selectionEnd(currentIndex), recorded.length()));
        if (end > start) {
            recorded.delete(start, end);
            return;
        }
        switch (mode) {
            case 0:
                if (start > 0) {
                    recorded.deleteCharAt(start - 1);
                }
                break;
            case 1:
                if (start < recorded.length()) {
                    recorded.deleteCharAt(start);
                }
                break;
            case 2:
            case 5:
                recorded.delete(0, start);
                break;
            case 3:
            case 6:
                recorded.delete(start, recorded.length());
                break;
            default:
                recorded.setLength(0);
                break;
        }
    }

    public static CharSequence recordedText(int state) {
        return recorded.toString();
    }

    public static synchronized void clearRecordedText() {
        recorded.setLength(0);
    }

    /**
     * Keys to delete before the cursor to remove chars: its key count when the text before the
     * cursor ends with it, else one key.
     */
    public static int deleteCountBefore(KeySequence chars) {
        return textBeforeSelection(currentIndex).toString().endsWith(chars.toString()) ? chars.keyCount() : 1;
    }

    public static int deleteCountAfter(KeySequence chars) {
        return textAfterSelection(currentIndex).toString().startsWith(chars.toString()) ? chars.keyCount() : 1;
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\n' || c == '\t';
    }

    private static int slot(int state) {
        return ((state % SLOTS) + SLOTS) % SLOTS;
    }
}
