/*
 * Starts the launcher activity through its whole lifecycle with Robolectric, then checks its main
 * screen: a tab bar of seven tabs, the keyboard preview view, at least one stored design and a
 * toolbar menu item.
 */
package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.KeyboardDatabase;
import app.res.ResourceIds;
import com.google.android.material.tabs.TabLayout;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher activity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsTheMainScreenWithItsPagesThePreviewAndTheToolbarMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, so the assertions below read the views after it has
        // run.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(ResourceIds.Ic);
        // An exact count, so a page added or removed fails here.
        assertEquals(7, tabs.getTabCount());
        KeyboardView preview = activity.findViewById(ResourceIds.J2);
        assertNotNull(preview);
        assertTrue(KeyboardDatabase.countDesigns() > 0);
        assertNotNull(activity.getControls().getToolbar().getMenu().findItem(ResourceIds.U4));
    }
}
