package de.renrivia.keyboarddesigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard's suggestions, status line, text undo and its panels, driven by touches on the
 * input view. The keyboard opens its database once a process, so the jobs run one after the
 * other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {
    @Test
    public void suggestionsUndoAndPanelsWork() throws Exception {
        KeyboardSteps keys = new KeyboardSteps();
        SuggestionSteps.learnedWordsKept(keys);
        SuggestionSteps.suggestGlideAndUndo(keys);
        keys.focusText();
        PanelSteps.historiesCalculatorAndScript(keys);
    }
}
