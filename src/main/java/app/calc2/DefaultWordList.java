/*
 * A list that starts out holding one fixed Phrase entry.
 */
package app.calc2;

import java.util.ArrayList;

import app.keyboard.Phrase;

class DefaultWordList extends ArrayList {
    DefaultWordList() {
        add(new Phrase(0L, "zügig", 1, 1));
    }
}
