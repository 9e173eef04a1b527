package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The test page's and the settings page's jobs, and the Wear sync's end, from the launched
 * designer. The designer starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class TestAndSettingsPagesTest {
    @Test
    public void testAndSettingsPagesDoTheirWork() throws Exception {
        MainActivity activity = start(null).get();
        TestPageSteps.runCommands(activity);
        SettingsSteps.storageAndWearSync(activity);
    }
}
