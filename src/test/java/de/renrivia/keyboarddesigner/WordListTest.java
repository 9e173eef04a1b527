package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the word list page's jobs (temporary; to be merged into another test class). */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {
    @Test
    public void wordListsAreCreatedAndEdited() throws Exception {
        WordListSteps.createAndEditWordLists(start(null).get());
    }
}
