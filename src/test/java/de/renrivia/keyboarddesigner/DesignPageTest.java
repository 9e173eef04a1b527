package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import app.core.DesignerApp;
import app.res.KeyboardDesignDialog;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The design page (1): new designs from templates, a rename and a slider, read back from the
 * database. The designer starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignPageTest {
    @Test
    public void designsAreCreatedRenamedAndChangedOnPageOne() throws Exception {
        MainActivity activity = start(null).get();
        UIControls designer = showPage(UIControls.getPageIndexJson());
        await(() -> designer.getPageJson() != null && designer.getPageJson().getScrollView().getVisibility() == View.VISIBLE);
        int designs = count();

        // Two templates ticked in the dialog that the chooser's right icon opens give two designs.
        activity.findViewById(ResourceIds.layout_spinner).findViewById(ResourceIds.ye).performClick();
        await(KeyboardDesignDialog::isDialogShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.findViewById(ResourceIds.Wc), CheckBox.class).performClick();
        find(dialog.findViewById(ResourceIds.Tc), CheckBox.class).performClick();
        dialog.findViewById(ResourceIds.e0).performClick();
        await(() -> !KeyboardDesignDialog.isDialogShowing() && count() == designs + 2);
        ShadowLooper.idleMainLooper();
        String created = DesignerApp.getCurrentDesign().getId().toString();
        assertEquals(DesignerApp.getCurrentDesign().getName(), query("select name from Design where _id = ?", created));
        // The chooser settles on the new design; its pick (7) no longer refills it without end.
        await(() -> DesignerApp.getCurrentDesign().equals(designer.getPageJson().getCurrentLayout()));

        // None ticked in the dialog that the toolbar's add item opens gives none.
        designer.getToolbar().getMenu().performIdentifierAction(ResourceIds.E4, 0);
        await(KeyboardDesignDialog::isDialogShowing);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.e0).performClick();
        await(() -> !KeyboardDesignDialog.isDialogShowing());
        assertEquals(designs + 2, count());
        assertEquals(created, DesignerApp.getCurrentDesign().getId().toString());

        // A rename and a slider of the layout group on page 1 are stored in the design's row.
        find(activity.findViewById(ResourceIds.name_input), EditText.class).setText("Holiday keys");
        ShadowLooper.idleMainLooper();
        assertEquals("Holiday keys", query("select name from Design where _id = ?", created));
        activity.findViewById(ResourceIds.layout_group).findViewById(ResourceIds.expandToggle).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(designer.getPageJson().hasGroupA());
        assertTrue(activity.findViewById(ResourceIds.height_row).isShown());
        SeekBar alpha = find(activity.findViewById(ResourceIds.alpha_row), SeekBar.class);
        String spacing = query("select buttonSpacing from Design where _id = ?", created);
        alpha.setProgress(alpha.getProgress() == alpha.getMax() ? 0 : alpha.getMax());
        ShadowLooper.idleMainLooper();
        String changed = query("select buttonSpacing from Design where _id = ?", created);
        assertNotEquals(spacing, changed);
        assertEquals(String.valueOf(DesignerApp.getCurrentDesign().getButtonSpacing()), changed);
    }

    private static int count() {
        return Integer.parseInt(query("select count(*) from Design"));
    }
}
