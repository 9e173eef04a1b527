/*
 * Runs the designer from its launch through four pages in one Robolectric test, edits something on
 * each and reads it back from the widgets or from the database file through DesignerSteps.query.
 * Each page is turned with showPage and then awaited until its page object exists and its view is
 * visible, since the pages are built later on the main looper. The settings page's switch and
 * theme are checked again after the first activity is destroyed and a second one started, so the
 * values must come back from storage and not from the first activity's views.
 */
package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import app.core.DesignerApp;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The designer's pages build from the launcher, and what the user edits on them is kept. The
 * designer starts once a process, so the pages' jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignerPagesTest {
    @Test
    public void pagesBuildAndKeepWhatTheUserEdits() throws Exception {
        // The controller is kept so that the first activity can be paused, stopped and destroyed
        // before the second start.
        ActivityController<MainActivity> first = start(null);
        MainActivity activity = first.get();
        // showPage returns this same object from DesignerApp.getDesignerOrNull, so the await
        // lambdas below read the designer's current pages.
        UIControls designer = DesignerApp.getDesignerOrNull();

        // Design page: the renamed design is stored.
        showPage(1);
        await(() -> designer.getPageJson() != null && designer.getPageJson().getScrollView().getVisibility() == View.VISIBLE);
        find(activity.findViewById(ResourceIds.name_input), EditText.class).setText("Travel keys");
        // setText only changes the widget; the looper is idled so that any save posted from the
        // edit has run before the row is read.
        ShadowLooper.idleMainLooper();
        String id = DesignerApp.getCurrentDesign().getId().toString();
        assertEquals("Travel keys", query("select name from Design where _id = ?", id));

        // Sticker page: a fresh install shows a first sticker, named with no placeholder left.
        showPage(UIControls.getPageIndexSettings());
        await(() -> designer.getPageSettings() != null && designer.getPageSettings().getEditorView() != null
                && designer.getPageSettings().getEditorView().getCurrentScene() != null);
        assertNotNull(designer.getPageSettings().getEditorView().getCurrentScene().getFolder());
        String sticker = find(designer.getPageSettings().getView().findViewById(ResourceIds.name_input), EditText.class).getText().toString();
        // The sticker name is the assertion message, shown on failure; a "%" left in it would be
        // an unfilled format placeholder.
        assertTrue(sticker, !sticker.isEmpty() && !sticker.contains("%"));

        // Test page: its text field takes typed text.
        showPage(UIControls.getPageIndexLayers());
        await(() -> designer.getPageLayers() != null && designer.getPageLayers().getScrollView().getVisibility() == View.VISIBLE);
        EditText field = find(activity.findViewById(ResourceIds.headerR), EditText.class);
        assertTrue(field.isShown() && field.isEnabled());
        field.setText("hello");
        // Only the widget is read back here; nothing is checked in the database for the test page.
        assertEquals("hello", field.getText().toString());

        // Settings page: a switch and the theme are read back after a restart.
        showPage(UIControls.getPageIndexTools());
        await(() -> designer.getPageTools() != null && designer.getPageTools().getScrollView().getVisibility() == View.VISIBLE);
        CheckBox firstSwitch = find(activity.findViewById(ResourceIds.first_switch), CheckBox.class);
        boolean checked = firstSwitch.isChecked();
        firstSwitch.performClick();
        Spinner theme = find(activity.findViewById(ResourceIds.storage_row), Spinner.class);
        // Moves one position on and wraps: with 3 themes, position 2 gives (2 + 1) % 3 = 0, so the
        // choice differs from the current one whenever there are two or more.
        int chosen = (theme.getSelectedItemPosition() + 1) % theme.getCount();
        theme.setSelection(chosen);
        ShadowLooper.idleMainLooper();
        // Read before the restart so the comparison at the end shows that starting again did not
        // rewrite the stored theme.
        String storedTheme = query("select value from Setting where _id = ?", "45");
        first.pause().stop().destroy();

        MainActivity second = start(null).get();
        UIControls again = showPage(UIControls.getPageIndexTools());
        await(() -> again.getPageTools() != null && again.getPageTools().getScrollView().getVisibility() == View.VISIBLE);
        // The switch was clicked once, so its restored state is the inverse of the one read before
        // the click.
        assertEquals(!checked, find(second.findViewById(ResourceIds.first_switch), CheckBox.class).isChecked());
        assertEquals(chosen, find(second.findViewById(ResourceIds.storage_row), Spinner.class).getSelectedItemPosition());
        assertEquals(storedTheme, query("select value from Setting where _id = ?", "45"));
    }
}
