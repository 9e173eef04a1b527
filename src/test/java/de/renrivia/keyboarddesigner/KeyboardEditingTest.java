package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import app.keyboard.KeyboardKey;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard's editing keys act on the field of another app: enter, the cursor, the selection,
 * the clipboard, undo and Unicode input. The keyboard opens its database once a process, so the
 * jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEditingTest {
    @Test
    public void editingKeysActOnTheField() {
        KeyboardSteps keys = new KeyboardSteps();
        String enter = "Sym1";

        // Enter runs the field's action in a single-line field and breaks the line in a
        // multi-line one.
        keys.focusText();
        List<Integer> actions = new ArrayList<>();
        keys.edit.setOnEditorActionListener((view, action, event) -> actions.add(action));
        keys.tap("O", "k", enter);
        keys.assertText("Ok");
        assertEquals(List.of(EditorInfo.IME_ACTION_DONE), actions);
        keys.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_NONE);
        keys.tap("o", "k", enter, "n");
        keys.assertText("ok\nn");

        // The editing layout: the cursor moves by words and to the end, the selection grows from
        // the cursor or takes all, and the clipboard copies, cuts and pastes.
        keys.focusText();
        keys.tap("H", "i", "␣", "y", "o", "u", "✎", "A←");
        assertEquals(3, keys.edit.getSelectionStart());
        keys.tap("⬚", "⧉", "→|", "⎀");
        keys.assertText("Hi youHi you");
        keys.tap("Sym43", "←", "←");
        assertEquals(10, keys.edit.getSelectionStart());
        assertEquals(12, keys.edit.getSelectionEnd());
        keys.tap("⧄");
        keys.assertText("Hi youHi y");

        // Undo goes back to the text before the paste; redo comes back to the latest text.
        keys.tap("↶");
        keys.assertText("Hi you");
        keys.tap("↷");
        keys.assertText("Hi youHi y");

        // A key given the Unicode function in the designer turns the hex code after the last
        // space into its character; a wrong code leaves the text as it is.
        keys.tap("abc");
        KeyboardKey gear = (KeyboardKey) keys.key("⚙\n").getPrimaryItems().get(0);
        gear.setType(37);
        keys.focusText();
        keys.tap("G", "o", "␣", "1", "f", "6", "0", "0", "⚙\n");
        keys.assertText("Go😀");
        keys.tap("␣", "z", "⚙\n");
        keys.assertText("Go😀 z");
    }
}
