package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;

import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the key page's copy and paste jobs (temporary; to be merged into another class). */
@RunWith(RobolectricTestRunner.class)
public class KeyCopyTest {
    @Test
    public void keysAndValuesAreCopiedAndPasted() throws Exception {
        MainActivity activity = start(null).get();
        showPage(UIControls.getPageIndexEditor());
        KeyCopySteps.copyAndPaste(activity);
    }
}
