/*
 * Builds key sequences from text and checks their counts and both stored string forms, each parsed
 * back with parseKeys.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stored form of a key's characters: the hex codes that designs and favourites keep. */
public class KeySequenceTest {
    @Test
    public void compactFormReadsBackWithWideCodePoints() {
        // "A" plus one code point above U+FFFF, which Java holds as a surrogate pair: two keys,
        // but three UTF-16 chars.
        KeySequence keys = new KeySequence((CharSequence) "A\uD83D\uDE00");
        assertEquals(2, keys.keyCount());
        assertEquals(3, keys.charCount());
        assertEquals("5#000411F600", keys.toCompactString());
        assertEquals("A\uD83D\uDE00", KeySequence.parseKeys(keys.toCompactString()).toString());
    }

    @Test
    public void escapedFormReadsBackAndBadChunkStopsParsing() {
        KeySequence keys = new KeySequence("ab");
        assertEquals("\\u0061\\u0062", keys.toPlainText());
        assertEquals("ab", KeySequence.parseKeys(keys.toPlainText()).toString());
        // The valid first chunk still gives "a".
        assertEquals("a", KeySequence.parseKeys("0061zz").toString());
    }
}
