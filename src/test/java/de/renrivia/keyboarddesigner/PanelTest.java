package de.renrivia.keyboarddesigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temporary: runs the panel jobs of PanelSteps. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    @Test
    public void panelsWork() throws Exception {
        KeyboardSteps keys = new KeyboardSteps();
        keys.focusText();
        PanelSteps.clipboardCalculatorEmojiScript(keys);
    }
}
