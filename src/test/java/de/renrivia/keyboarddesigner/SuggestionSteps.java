package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.AppId;
import app.core.KeyboardDatabase;
import app.keyboard.KeyboardKey;
import app.keyboard.TextWord;
import app.keyboard.WordList;
import java.util.List;

/** The keyboard's word suggestions, glide typing, status line and text undo. */
final class SuggestionSteps {
    private SuggestionSteps() {
    }

    /**
     * Words learned in a language with no word list, whose field starts unload the learned words
     * (DesignerApp.getLayoutFor): each next field start suggests them.
     */
    public static void learnedWordsKept(KeyboardSteps keys) {
        keys.focusText();
        keys.tap("P", "l", "u", "m", "␣");
        keys.focusText();
        keys.tap("P");
        assertEquals("[Plum]", keys.keyboard.getViewKeyboardDesign().getWordBar().getKeyRowsCopy().toString());
        keys.tap("e", "a", "r", "␣");
        keys.focusText();
        keys.tap("P");
        assertEquals("[Plum, Pear]", keys.keyboard.getViewKeyboardDesign().getWordBar().getKeyRowsCopy().toString());
    }

    public static void suggestGlideAndUndo(KeyboardSteps keys) throws Exception {
        keys.focusText();
        // A word list of the keyboard's language, stored as a finished word-list load stores it.
        WordList list = KeyboardDatabase.saveWordList(AppId.empty(), KeyboardDatabase.getLanguage(), "Kitchen", true);
        list.load();
        list.addWord("kettle", 5, 0, null);
        list.addWord("ketchup", 3, 0, null);
        list.save();

        keys.tap("K", "e");
        List<TextWord> words = keys.keyboard.getViewKeyboardDesign().getWordBar().getKeyRowsCopy();
        assertEquals(2, words.size());
        assertTrue(words.toString(), words.toString().contains("ketchup") && words.toString().contains("kettle"));
        // A tapped suggestion replaces the typed word.
        TextWord kettle = words.get(words.get(0).getText().equals("kettle") ? 0 : 1);
        keys.tapAt((kettle.getLeft() + kettle.getRight()) / 2, kettle.getCenterY());
        keys.assertText("kettle ");
        // A typed word is learned and suggested later.
        keys.tap("k", "i", "w", "i", "␣", "k", "i");
        assertEquals("[kiwi]", keys.keyboard.getViewKeyboardDesign().getWordBar().getKeyRowsCopy().toString());
        // With accept on a separator turned on (the word bar's action 6), a typed comma puts in
        // the first suggestion with its space before the comma; a typed space puts it in once.
        KeyboardDatabase.setSetting(KeyboardDatabase.keyAcceptOnSeparator, "1");
        keys.focusText();
        keys.tap("K", "e", "t", "t", ",");
        keys.assertText("kettle ,");
        keys.focusText();
        keys.tap("K", "e", "t", "t", "␣");
        keys.assertText("kettle ");
        KeyboardDatabase.setSetting(KeyboardDatabase.keyAcceptOnSeparator, "0");

        // The status line shows the language of the keyboard's design.
        assertEquals("EN", KeyboardDatabase.getLanguage());
        assertTrue(keys.service.getStatusText(), keys.service.getStatusText().contains(": EN"));

        // Keys whose functions the user set to undo (9) and redo (10): a typed word is undone and
        // redone letter by letter.
        keys.focusText();
        keys.tap("H", "i", "␣", "y", "o", "u");
        press(keys, ",", 9, 3);
        keys.assertText("Hi ");
        press(keys, ".", 10, 3);
        keys.assertText("Hi you");
        // Redo at the end of the history and undo at its start change nothing (the history is
        // kept across fields, at most its size in entries).
        press(keys, ".", 10, 1);
        keys.assertText("Hi you");
        for (int i = 0; i < 100 && KeyboardDatabase.getHistoryPosition() > 1; i++) {
            press(keys, ",", 9, 1);
        }
        String first = keys.edit.getText().toString();
        press(keys, ",", 9, 1);
        keys.assertText(first);
        keys.focusText();
    }

    /** Taps the key of the shown layout as often as asked, the user having given it this function type. */
    private static void press(KeyboardSteps keys, String label, int type, int times) {
        for (int i = 0; i < times; i++) {
            KeyboardKey function = (KeyboardKey) keys.key(label).getPrimaryItems().get(0);
            function.setType(type);
            keys.tap(label);
            function.setType(1);
        }
    }
}
