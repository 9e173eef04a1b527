package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.tapPreviewKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import app.core.DesignerApp;
import app.keyboard.PageLayout;
import app.res.R;
import app.res.ResourceIds;
import org.robolectric.shadows.ShadowLooper;

/**
 * The key page's copy and paste (page 2 shown): a key copied from the toolbar and pasted onto
 * another key, and a slot's function copied with the slot's copy button and pasted into another
 * slot. Both are shown only to a paying user, so the purchase is recorded through the billing
 * stand-in's own test call first.
 */
final class KeyCopySteps {
    private KeyCopySteps() {
    }

    public static void copyAndPaste(MainActivity activity) throws Exception {
        DesignerSteps.buyDesignProduct();
        Menu menu = DesignerApp.getDesignerOrNull().getToolbar().getMenu();
        PageLayout first = DesignerApp.getCurrentDesign().getKeyAt(0, 0);
        PageLayout second = DesignerApp.getCurrentDesign().getKeyAt(0, 1);
        String mode = DesignerApp.getCurrentLayout().getIdentifier().toString();

        // A key copied with the toolbar's copy item and pasted onto another key with its paste
        // item: the second key then has the first key's functions.
        tapPreviewKey(activity, first);
        await(() -> DesignerApp.getCurrentKey() == first && menu.findItem(ResourceIds.G4).isVisible());
        String firstFunctions = functions(first, mode);
        assertNotNull(firstFunctions);
        assertNotEquals(firstFunctions, functions(second, mode));
        menu.performIdentifierAction(ResourceIds.G4, 0);
        await(() -> menu.findItem(ResourceIds.O4).isVisible());
        tapPreviewKey(activity, second);
        await(() -> DesignerApp.getCurrentKey() == second);
        menu.performIdentifierAction(ResourceIds.H4, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(firstFunctions, functions(second, mode));

        // Slot 0's function copied with its copy button and pasted with slot 2's: slot 2 of the
        // key then holds the same text.
        View copy = activity.findViewById(R.id.llSlotOptions0).findViewById(ResourceIds.optionsPanel).findViewById(ResourceIds.Ke);
        View paste = activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.optionsPanel).findViewById(ResourceIds.Ke);
        assertTrue(copy.isShown());
        String key = second.getModel().toString();
        String slot0 = query("select symbol from Function where keyID = ? and modeID = ? and actionType = 0", key, mode);
        assertNotNull(slot0);
        assertFalse(slot0.equals(query("select symbol from Function where keyID = ? and modeID = ? and actionType = 2", key, mode)));
        copy.performClick();
        ShadowLooper.idleMainLooper();
        paste.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(slot0, query("select symbol from Function where keyID = ? and modeID = ? and actionType = 2", key, mode));
    }

    /** A key's functions of one mode as stored: slot, position and text of each. */
    private static String functions(PageLayout key, String mode) {
        return query("select group_concat(actionType || '/' || actionPosition || '/' || symbol, ',') from "
                + "(select actionType, actionPosition, symbol from Function where keyID = ? and modeID = ? order by actionType, actionPosition)",
                key.getModel().toString(), mode);
    }
}
