package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import app.core.KeyboardDatabase;
import app.keyboard.KeyboardDesign;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A finger on the keyboard of the input method types into the fields of another app. The keyboard
 * opens its database once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTypingTest {
    @Test
    public void keysTypeShiftDeleteAndSwitchLayouts() throws Exception {
        KeyboardSteps keys = new KeyboardSteps();

        // Each field gets the design for its input type: letters for text, digits for a number.
        keys.focus(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_DONE);
        KeyboardDesign numbers = keys.keyboard.getViewKeyboardDesign();
        assertNotNull(keys.key("7"));
        assertNull(keys.key("q"));
        keys.tap("4", "2");
        keys.assertText("42");
        keys.focusText();
        assertTrue(keys.keyboard.getViewKeyboardDesign() != numbers);

        // Two words, with the automatic capital at the start and after ". ", and the shift key.
        keys.tap("H", "i", "␣", "y", "o", "u", ".", "␣");
        keys.assertText("Hi you. ");
        keys.tap("O", "k", "⇧", "X");
        keys.assertText("Hi you. OkX");

        // Delete back, a word back, and nothing on an empty field.
        keys.tap("⌫");
        keys.assertText("Hi you. Ok");
        keys.moveAndLift(keys.swipe("⌫", -70, 0), keys.popupKey(f -> f.getType() == 4 && f.getDeleteOption() == 2));
        keys.assertText("Hi you. ");
        keys.focusText();
        keys.tap("⌫");
        keys.assertText("");

        // The symbols layout and back.
        keys.tap("#!=", "€", "abc", "a");
        keys.assertText("€a");

        // A held key opens its popup; the key picked there is typed.
        keys.tap("␣");
        float[] held = keys.hold(".");
        assertNotNull(keys.keyboard.getCurrentlyShownKeyboardPopup());
        keys.moveAndLift(held, keys.popupKey(f -> f.getOutput().toString().equals("?")));
        keys.assertText("€a ?");
        assertNull(keys.keyboard.getCurrentlyShownKeyboardPopup());

        // Forty short words and spaces, each space learning the word on its own thread while the
        // word bar is laid out: the keys never freeze. Threads waiting for each other's locks
        // can't be interrupted, so a watchdog ends the test run after two minutes instead.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(120_000);
                System.err.println("The keyboard froze while typing");
                Thread.sleep(1_000);
                Runtime.getRuntime().halt(1);
            } catch (InterruptedException e) {
                // The typing ended in time.
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        keys.focusText();
        for (int i = 0; i < 40; i++) {
            keys.tap(i == 0 ? "O" : "o", "k", "␣");
        }
        watchdog.interrupt();
        keys.assertText("Ok " + "ok ".repeat(39));

        // The designer is open while the fields change: each field still gets its design.
        DesignerSteps.start(null);
        keys.focus(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_DONE);
        assertEquals(numbers.getName(), keys.keyboard.getViewKeyboardDesign().getName());
        keys.tap("4");
        keys.focusText();
        assertNotEquals(numbers.getName(), keys.keyboard.getViewKeyboardDesign().getName());
        keys.tap("O");
        keys.assertText("O");

        // With the designer open, the mode keys redraw the keyboard itself: the symbols' @ and,
        // back on the letters, x type what they show.
        keys.focusText();
        keys.tap("#!=", "@", "abc", "x");
        keys.assertText("@x");

        // A sentence typed twice in a language with no word list: each punctuation mark shows
        // once in both rounds, and the words are learned without it.
        String sentence = "Ok tea kiwi, up go. Sky, jam box fix, wet. Hum nap, dry vow zip. ";
        keys.focusText();
        for (int round = 1; round <= 2; round++) {
            for (char c : sentence.toCharArray()) {
                keys.tap(c == ' ' ? "␣" : String.valueOf(c));
            }
            keys.assertText(sentence.repeat(round));
        }
        String learned = Files.readString(new File(keys.service.getFilesDir(), "LearnedWords" + KeyboardDatabase.getLanguage() + ".txt").toPath());
        assertTrue(learned, learned.contains("kiwi\t") && !learned.matches("(?s).*[,.]\t.*"));

        // "hello" learned inside a sentence is not offered for "Hello" at a sentence's start: the
        // space keeps the capital.
        keys.focusText();
        keys.tap("O", "k", "␣", "h", "e", "l", "l", "o", "␣");
        keys.focusText();
        keys.tap("H", "e", "l", "l", "o", "␣");
        keys.assertText("Hello ");
    }
}
