/*
 * Drives the main activity through the first-run wizard, reaching its views through the shown
 * dialog that holds the step label. Step buttons appear only after looper time passes, so the test
 * advances the clock until each one shows. After step four opens the keyboard settings, the test
 * fakes the keyboard as enabled and default, resumes, closes the wizard, and checks that a fresh
 * start skips it.
 */
package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import app.res.ResourceIds;
import app.ui.WizardDialog;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first-run wizard, walked by a new user to the system's keyboard settings and closed, and the
 * aliases set at start. The designer starts once a process, so both run in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private static View wizardView(int id) {
        return DesignerSteps.shownDialogWith(ResourceIds.fh).findViewById(id);
    }

    /** The user watches the step's scene until the button shows. */
    private static View watchUntilShown(int id) {
        // Each round advances the looper's clock by 100 ms, so delayed posts run without real
        // waiting; 100 rounds give at most 10 s of looper time.
        for (int i = 0; i < 100 && wizardView(id).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, wizardView(id).getVisibility());
        return wizardView(id);
    }

    private static String step() {
        return ((TextView) wizardView(ResourceIds.fh)).getText().toString();
    }

    @Test
    public void aNewUserWalksTheWizardToTheKeyboardSettingsAndClosesIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        DesignerSteps.await(WizardDialog::isShowing);
        // The settings state has set the aliases: the import on, the debug one off with debug mode.
        PackageManager packages = controller.get().getPackageManager();
        String name = controller.get().getPackageName();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packages.getComponentEnabledSetting(new ComponentName(name, name + ".MainActivityImport")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packages.getComponentEnabledSetting(new ComponentName(name, name + ".MainActivityDebug")));
        assertEquals("1 / 6", step());
        // At the start of step one its button is hidden; it only shows once the step's scene has
        // run.
        assertEquals(View.GONE, wizardView(ResourceIds.q0).getVisibility());

        watchUntilShown(ResourceIds.q0).performClick();
        assertEquals("2 / 6", step());
        watchUntilShown(ResourceIds.q0).performClick();
        // Step three's label is not checked; the two clicks here take the wizard from step two to
        // step four.
        watchUntilShown(ResourceIds.q0).performClick();
        assertEquals("4 / 6", step());
        watchUntilShown(ResourceIds.r0).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records the intent instead of opening the settings, and this call takes it
        // from the queue.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.getAction());

        // In the system's settings the user enables the keyboard and picks it, then comes back.
        Context context = controller.get();
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = EditorConnector.class.getName();
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(service.packageName, service.name, "", null)));
        // The default input method is stored in the short form package/.class, with the class
        // named relative to the package.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                service.packageName + "/.EditorConnector");
        // The pause and resume give the activity a resume in which it sees the changed state; the
        // wizard then reaches the step with the close button.
        controller.pause().resume();
        watchUntilShown(ResourceIds.p0).performClick();
        assertFalse(WizardDialog.isShowing());

        controller.pause().stop().destroy();
        DesignerSteps.start(new Intent(Intent.ACTION_MAIN));
        // Two seconds of looper time give a wizard that would open on start the chance to show
        // before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(WizardDialog.isShowing());
    }
}
