package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import app.core.DesignerApp;
import app.core.HistoryManager;
import app.core.StyleHelper;
import app.res.KeyboardDesignDialog;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The design page (1): new designs from templates, a rename and a slider, a colour through its own
 * dialog and through the colour-set dialog, undo and redo from the toolbar and a step restored
 * from the history grid after a scroll, read back from the database, on a phone 360 dp wide. The
 * designer starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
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

        String id = DesignerApp.getCurrentDesign().getId().toString();

        // A colour of the design page: its edit button opens the colour dialog (41), the red bar
        // moves and OK stores the design.
        activity.findViewById(ResourceIds.colors_group).findViewById(ResourceIds.expandToggle).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(ResourceIds.key_color_row).findViewById(ResourceIds.editColorButton).performClick();
        ShadowLooper.idleMainLooper();
        Dialog colours = ShadowDialog.getLatestDialog();
        assertTrue(colours.isShowing());
        ((SeekBar) colours.findViewById(ResourceIds.firstRedSeekBar)).setProgress(0x12);
        colours.findViewById(ResourceIds.colorDialogOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(query("select colorPopupBackground from Design where _id = ?", id).toUpperCase().contains("12"));

        // A colour of a colour set: the set's dialog, the colour dialog of its background, done.
        activity.findViewById(ResourceIds.first_scheme_row).findViewById(ResourceIds.colorSchemeButton).performClick();
        ShadowLooper.idleMainLooper();
        Dialog set = ShadowDialog.getLatestDialog();
        set.findViewById(ResourceIds.backColor).findViewById(ResourceIds.editColorButton).performClick();
        ShadowLooper.idleMainLooper();
        Dialog setColour = ShadowDialog.getLatestDialog();
        assertTrue(setColour != set && setColour.isShowing());
        ((SeekBar) setColour.findViewById(ResourceIds.firstGreenSeekBar)).setProgress(0x34);
        setColour.findViewById(ResourceIds.colorDialogOk).performClick();
        ShadowLooper.idleMainLooper();
        set.findViewById(ResourceIds.doneButton).performClick();
        ShadowLooper.idleMainLooper();
        String setId = query("select colorSetKeyID from Design where _id = ?", id);
        assertTrue(query("select background from ColorKeySet where _id = ?", setId).toUpperCase().contains("34"));

        // Undo and redo of a design-page edit from the toolbar.
        find(activity.findViewById(ResourceIds.name_input), EditText.class).setText("Before");
        ShadowLooper.idleMainLooper();
        find(activity.findViewById(ResourceIds.name_input), EditText.class).setText("Before undo");
        ShadowLooper.idleMainLooper();
        SeekBar rows = find(activity.findViewById(ResourceIds.stroke_row), SeekBar.class);
        String rowsBefore = query("select fontSize from Design where _id = ?", id);
        rows.setProgress(rows.getProgress() == 0 ? 1 : rows.getProgress() - 1);
        ShadowLooper.idleMainLooper();
        String rowsAfter = query("select fontSize from Design where _id = ?", id);
        assertTrue(!rowsAfter.equals(rowsBefore));
        MenuItem undo = designer.getToolbar().getMenu().findItem(ResourceIds.R4);
        MenuItem redo = designer.getToolbar().getMenu().findItem(ResourceIds.P4);
        assertEquals("Undo", undo.getTitle().toString());
        assertEquals("Redo", redo.getTitle().toString());
        assertTrue(undo.isVisible() && undo.isEnabled());
        undo.getActionView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(rowsBefore, query("select fontSize from Design where _id = ?", id));
        assertEquals("Before undo", query("select name from Design where _id = ?", id));
        // A second undo walks back past the rename; two redos walk forward to the newest step.
        undo.getActionView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, HistoryManager.getCurrentDesignStep());
        assertTrue(!"Before undo".equals(query("select name from Design where _id = ?", id)));
        assertTrue(redo.isVisible());
        designer.getToolbar().getMenu().performIdentifierAction(ResourceIds.P4, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Before undo", query("select name from Design where _id = ?", id));
        assertEquals(rowsBefore, query("select fontSize from Design where _id = ?", id));
        designer.getToolbar().getMenu().performIdentifierAction(ResourceIds.P4, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(rowsAfter, query("select fontSize from Design where _id = ?", id));
        assertEquals(0, HistoryManager.getCurrentDesignStep());

        // On a 360 dp wide screen undo shows on the toolbar, and holding it opens the history
        // grid; a finger drags the grid up, and the button of an earlier step now shown picks it.
        assertTrue(undo.getActionView().isShown());
        undo.getActionView().performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog history = ShadowDialog.getLatestDialog();
        GridView steps = history.findViewById(ResourceIds.historyGrid);
        // The current step's row is marked.
        assertEquals(StyleHelper.getColor(21), ((ColorDrawable) steps.getChildAt(0).findViewById(ResourceIds.entryBackground).getBackground()).getColor());
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            steps.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 500 - i * 30, 0));
        }
        ShadowLooper.idleMainLooper();
        int earlier = steps.getLastVisiblePosition();
        View button = steps.getChildAt(steps.getChildCount() - 1).findViewById(ResourceIds.entryButton);
        assertTrue(earlier > 2 && button.isShown());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(earlier, HistoryManager.getCurrentDesignStep());
        assertNotEquals("Before undo", query("select name from Design where _id = ?", id));

        assertNotNull(history);
    }

    private static int count() {
        return Integer.parseInt(query("select count(*) from Design"));
    }
}
