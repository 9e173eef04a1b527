/*
 * Starts the designer, shows its editor page, taps the preview where the design's first key lies
 * and checks that this key object becomes the current key.
 */
package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static de.renrivia.keyboarddesigner.DesignerSteps.tapPreviewKey;
import static org.junit.Assert.assertSame;

import app.core.DesignerApp;
import app.keyboard.PageLayout;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on a key of the designer's keyboard preview selects that key for the key page. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTouchTest {
    @Test
    public void tappingAKeyInThePreviewSelectsItForTheKeyPage() throws Exception {
        MainActivity activity = start(null).get();
        showPage(UIControls.getPageIndexEditor());
        PageLayout key = DesignerApp.getCurrentDesign().getKeyAt(0, 0);
        tapPreviewKey(activity, key);
        // assertSame checks identity, so the tap must select this very key object, not an equal
        // copy.
        assertSame(key, DesignerApp.getCurrentKey());
    }
}
