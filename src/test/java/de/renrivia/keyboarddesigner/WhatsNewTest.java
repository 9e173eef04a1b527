/*
 * Starts the main activity, waits for the first-run wizard, closes it, rewrites two settings and
 * runs window setup again, then checks that a dialog holding the key hint view is shown.
 */
package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.res.ResourceIds;
import app.ui.WizardDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** After an update the designer shows what is new in the version. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {
    @Test
    public void aStartAfterAnUpdateShowsWhatsNew() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 100 times with a real 50 ms sleep each, about 5 s; if the wizard never
        // shows, the loop ends without failing and the test goes on.
        for (int i = 0; i < 100 && !WizardDialog.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The wizard is done, and the version last seen is an older one.
        WizardDialog.dismissInstance(true, false);
        KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex3, "1");
        KeyboardDatabase.setSetting(KeyboardDatabase.modeKey, "0.1");
        DesignerApp.setupWindow(activity, false, true);
        ShadowLooper.idleMainLooper();

        Dialog whatsNew = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list can also hold dialogs already closed, such as the wizard, so
            // only those still showing count; if several match, the last one wins.
            if (dialog.isShowing() && dialog.findViewById(ResourceIds.keyHintView) != null) {
                whatsNew = dialog;
            }
        }
        assertNotNull(whatsNew);
    }
}
