package de.renrivia.keyboarddesigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temporary: runs the suggestion, glide, status line and undo jobs. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    @Test
    public void suggestGlideAndUndo() throws Exception {
        KeyboardSteps keys = new KeyboardSteps();
        keys.focusText();
        SuggestionSteps.suggestGlideAndUndo(keys);
    }
}
