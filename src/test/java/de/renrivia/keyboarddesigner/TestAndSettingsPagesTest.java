package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The test page's and the settings page's jobs, and the Wear sync's end, from the launched
 * designer and after it was started again. The designer starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class TestAndSettingsPagesTest {
    @Test
    public void testAndSettingsPagesDoTheirWork() throws Exception {
        ActivityController<MainActivity> first = start(null);
        MainActivity activity = first.get();
        TestPageSteps.runCommands(activity);
        SettingsSteps.storageAndWearSync(activity);
        first.pause().stop().destroy();
        MainActivity second = start(null).get();
        SettingsSteps.syncEndsAfterRestart(second);
        TestPageSteps.timingLogKept(second);
    }
}
