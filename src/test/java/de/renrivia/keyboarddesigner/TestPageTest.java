package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test page's jobs from the launched designer (to be merged into the pages' test class). */
@RunWith(RobolectricTestRunner.class)
public class TestPageTest {
    @Test
    public void testPageRunsCommands() throws Exception {
        MainActivity activity = start(null).get();
        TestPageSteps.runCommands(activity);
    }
}
