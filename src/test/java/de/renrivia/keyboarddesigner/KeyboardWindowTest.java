package de.renrivia.keyboarddesigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard's script message box, sticker lock, text strip, notice box, first-run question and
 * pasted-design panel, driven by touches on the input view. The keyboard opens its database once a
 * process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardWindowTest {
    @Test
    public void stripQuestionsAndImportPanelWork() throws Exception {
        KeyboardSteps keys = new KeyboardSteps();
        WindowSteps.scriptMessageBox(keys);
        keys.focusText();
        WindowSteps.stickersMoveAndStrip(keys);
        keys.focusText();
        ImportSteps.importIntroAndAssistant(keys);
    }
}
