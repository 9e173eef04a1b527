/*
 * Resolves ids kept in the holder classes against the app's resources and checks that each gives
 * the kind of resource its callers read: a string, bitmaps, an animated vector, a font and a list.
 */
package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedVectorDrawable;
import androidx.core.content.res.ResourcesCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids that the holder classes keep resolve to resources of the kind their callers read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void holderIdsReachTheirResources() {
        // Config swaps in the plain Application class, so resources are read without the app's own
        // application class.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Needs the design package", app.getString(ResourceIds2.premium_hint));
        assertNotNull(BitmapFactory.decodeResource(app.getResources(), ColorResIds.classicKeyboardBackground));
        assertNotNull(BitmapFactory.decodeResource(app.getResources(), DrawableResIds.dialogBackgroundDark));
        // The C1 id must give an animated vector, not just any drawable.
        assertTrue(app.getDrawable(DrawableResIds.C1) instanceof AnimatedVectorDrawable);
        assertNotNull(ResourcesCompat.getFont(app, DimenResIds.font_label));
        // The summary texts are one string; split on ", " it must give exactly five parts.
        assertEquals(app.getString(ResourceIds2.summaryTexts).split(", ").length, 5);
    }
}
