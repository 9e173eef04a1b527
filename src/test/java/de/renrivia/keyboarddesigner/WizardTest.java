package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import app.res.KeyboardHandler;
import app.ui.WizardDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The first-run wizard, which sends the user to the system's keyboard settings. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    @Test
    public void firstStartShowsTheWizardAndItsEnableStepOpensTheKeyboardSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The database opens on a worker thread, which then posts the wizard to the UI thread.
        for (int i = 0; i < 100 && !WizardDialog.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(WizardDialog.isShowing());
        KeyboardHandler.sendMessage(16);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.getAction());
    }
}
