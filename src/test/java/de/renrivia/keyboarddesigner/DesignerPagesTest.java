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
import app.core.KeyboardDatabase;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The designer's pages build from the launcher, and what the user edits on them is kept. */
@RunWith(RobolectricTestRunner.class)
public class DesignerPagesTest {
    @Test
    public void designPageBuildsAndARenamedDesignIsStored() throws Exception {
        MainActivity activity = start(null).get();
        UIControls designer = showPage(1);
        await(() -> designer.getPageJson() != null && designer.getPageJson().getScrollView().getVisibility() == View.VISIBLE);

        find(activity.findViewById(ResourceIds.name_input), EditText.class).setText("Travel keys");
        ShadowLooper.idleMainLooper();
        String id = DesignerApp.getCurrentDesign().getId().toString();
        assertEquals("Travel keys", query("select name from Design where _id = ?", id));
    }

    @Test
    public void settingsPageKeepsASwitchAndTheThemeAfterARestart() throws Exception {
        ActivityController<MainActivity> first = start(null);
        UIControls designer = showPage(UIControls.getPageIndexTools());
        await(() -> designer.getPageTools() != null && designer.getPageTools().getScrollView().getVisibility() == View.VISIBLE);
        CheckBox firstSwitch = find(first.get().findViewById(ResourceIds.first_switch), CheckBox.class);
        boolean checked = firstSwitch.isChecked();
        firstSwitch.performClick();
        Spinner theme = find(first.get().findViewById(ResourceIds.storage_row), Spinner.class);
        int chosen = (theme.getSelectedItemPosition() + 1) % theme.getCount();
        theme.setSelection(chosen);
        ShadowLooper.idleMainLooper();
        String stored = KeyboardDatabase.getSettingString(45);
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = start(null);
        UIControls again = showPage(UIControls.getPageIndexTools());
        await(() -> again.getPageTools() != null && again.getPageTools().getScrollView().getVisibility() == View.VISIBLE);
        assertEquals(!checked, find(second.get().findViewById(ResourceIds.first_switch), CheckBox.class).isChecked());
        assertEquals(chosen, find(second.get().findViewById(ResourceIds.storage_row), Spinner.class).getSelectedItemPosition());
        assertEquals(stored, query("select value from Setting where _id = ?", "45"));
    }

    @Test
    public void testPageBuildsAndItsFieldTakesTypedText() throws Exception {
        MainActivity activity = start(null).get();
        UIControls designer = showPage(UIControls.getPageIndexLayers());
        await(() -> designer.getPageLayers() != null && designer.getPageLayers().getScrollView().getVisibility() == View.VISIBLE);
        EditText field = find(activity.findViewById(ResourceIds.headerR), EditText.class);
        field.requestFocus();
        field.setText("hello");
        assertTrue(designer.getPageLayers().isHeaderInputFocused());
        assertEquals("hello", field.getText().toString());
    }

    @Test
    public void stickerPageShowsAStickerOnAFreshInstall() throws Exception {
        start(null);
        UIControls designer = showPage(UIControls.getPageIndexSettings());
        await(() -> designer.getPageSettings() != null && designer.getPageSettings().getEditorView() != null
                && designer.getPageSettings().getEditorView().getCurrentScene() != null);
        assertNotNull(designer.getPageSettings().getEditorView().getCurrentScene().getFolder());
    }
}
