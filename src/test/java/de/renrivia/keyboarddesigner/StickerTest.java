package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the sticker page's job from the launched designer (to be merged into another class). */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    @Test
    public void drawAndNameSticker() throws Exception {
        StickerSteps.drawAndNameSticker(start(null).get());
    }
}
