package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sticker page's and the word list page's jobs from the launched designer. The designer
 * starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersAndWordListsTest {
    @Test
    public void stickersAndWordListsAreMadeAndKept() throws Exception {
        MainActivity activity = start(null).get();
        StickerSteps.drawAndNameSticker(activity);
        StickerSteps.copyMoveAndDelete(activity);
        WordListSteps.createAndEditWordLists(activity);
        WordListSteps.addedWordsCounted(activity);
    }
}
