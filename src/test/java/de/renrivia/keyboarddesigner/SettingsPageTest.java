package de.renrivia.keyboarddesigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app settings page and the Wear sync, from the launched designer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    @Test
    public void storageRowAndWearSyncEnd() throws Exception {
        SettingsSteps.storageAndWearSync(DesignerSteps.start(null).get());
    }
}
