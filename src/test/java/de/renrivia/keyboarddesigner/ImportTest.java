package de.renrivia.keyboarddesigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temporary: runs the keyboard's import, first-run and assistant jobs. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    @Test
    public void pastedDesignIntroAndAssistant() throws Exception {
        KeyboardSteps keys = new KeyboardSteps();
        keys.focusText();
        ImportSteps.importIntroAndAssistant(keys);
    }
}
