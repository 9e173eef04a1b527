package de.renrivia.keyboarddesigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temporary: runs the window and panel jobs of the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    @Test
    public void stickersMoveAndStrip() throws Exception {
        KeyboardSteps keys = new KeyboardSteps();
        keys.focusText();
        WindowSteps.stickersMoveAndStrip(keys);
    }
}
