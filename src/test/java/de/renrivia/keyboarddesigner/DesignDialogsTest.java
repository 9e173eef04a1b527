package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.shownDialogWith;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import app.core.DesignerApp;
import app.keyboard.KeyboardDesign;
import app.keyboard.Member;
import app.res.R;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The layouts dialog (page 2) and the behaviour dialog (page 1) with its layout and gesture
 * sub-dialogs, read back after a restart. The designer starts once a process, so the jobs run one
 * after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignDialogsTest {
    @Test
    public void layoutsAndBehaviourAreEditedInTheirDialogs() throws Exception {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        String designId = design.getId().toString();
        String modesBefore = query("select count(*) from Mode where designID = ?", designId);

        // Key page: the icon beside the layout chooser opens the layouts dialog.
        showPage(UIControls.getPageIndexEditor());
        activity.findViewById(R.id.keysSelector).findViewById(ResourceIds.we).performClick();
        await(() -> shownDialogWith(ResourceIds.layoutSpinnerRow) != null);
        Dialog layouts = shownDialogWith(ResourceIds.layoutSpinnerRow);

        // The layout shown in the dialog is the current one.
        Member added = DesignerApp.getCurrentLayout();
        assertNotNull(added);

        // Rename: the name typed in the dialog is the layout's name in the Mode table.
        find(layouts.findViewById(ResourceIds.nameInputRow), EditText.class).setText("Renamed layer");
        await(() -> "Renamed layer".equals(added.getName()));
        assertEquals("Renamed layer", query("select name from Mode where _id = ?", added.getIdentifier().toString()));
        assertEquals(Integer.toString(design.getModes().indexOf(added)),
                query("select sortOrder from Mode where _id = ?", added.getIdentifier().toString()));

        // The right icon adds a layout, stored with the design; the left icon removes it again.
        View chooser = layouts.findViewById(ResourceIds.layoutSpinnerRow);
        chooser.findViewById(ResourceIds.ye).performClick();
        await(() -> DesignerApp.getCurrentLayout() != added);
        Member created = DesignerApp.getCurrentLayout();
        assertEquals(Integer.parseInt(modesBefore) + 1, design.getModes().size());
        assertEquals("1", query("select count(*) from Mode where _id = ?", created.getIdentifier().toString()));
        chooser.findViewById(ResourceIds.we).performClick();
        await(() -> !design.getModes().contains(created));
        assertEquals("0", query("select count(*) from Mode where _id = ?", created.getIdentifier().toString()));
        assertEquals(modesBefore, query("select count(*) from Mode where designID = ?", designId));
        layouts.findViewById(ResourceIds.closeButton).performClick();

        // Design page: the word bar's title row opens the behaviour dialog; a language chosen
        // there is the design's language in the Design table.
        UIControls designer = showPage(UIControls.getPageIndexJson());
        await(() -> designer.getPageJson() != null && designer.getPageJson().getScrollView().getVisibility() == View.VISIBLE);
        await(() -> activity.findViewById(ResourceIds.title_row).isShown());
        // The page's rows answer only while the home page's switch (header row, setting 19) is
        // on; that row's code 127 has no handler yet, so the switch is set as it would store it.
        app.core.KeyboardDatabase.setSetting(app.core.KeyboardDatabase.settingIdTheme, "1");
        designer.getPageJson().setSwitchState(true);
        activity.findViewById(ResourceIds.title_row).findViewById(ResourceIds.primaryText).performClick();
        await(() -> shownDialogWith(ResourceIds.language_row) != null);
        Dialog behaviour = shownDialogWith(ResourceIds.language_row);
        String languageBefore = query("select language from Design where _id = ?", designId);
        Spinner languages = find(behaviour.findViewById(ResourceIds.language_row), Spinner.class);
        assertNotNull(languages);
        int other = languages.getSelectedItemPosition() == 0 ? 1 : 0;
        languages.setSelection(other);
        await(() -> !languageBefore.equals(query("select language from Design where _id = ?", designId)));
        assertEquals(design.getLanguage(), query("select language from Design where _id = ?", designId));
        assertNotEquals(languageBefore, design.getLanguage());

        // The title row opens the layout sub-dialog with its own rows: a type picked there is the
        // word bar's position.
        behaviour.findViewById(ResourceIds.title_row).findViewById(ResourceIds.primaryText).performClick();
        await(() -> shownDialogWith(ResourceIds.type_row) != null);
        Dialog layout = shownDialogWith(ResourceIds.type_row);
        assertNull(layout.findViewById(ResourceIds.language_row));
        Spinner types = find(layout.findViewById(ResourceIds.type_row), Spinner.class);
        String typeBefore = query("select wordBarPosition from Design where _id = ?", designId);
        types.setSelection(types.getSelectedItemPosition() == 0 ? 1 : 0);
        await(() -> !typeBefore.equals(query("select wordBarPosition from Design where _id = ?", designId)));
        layout.findViewById(ResourceIds.layout_ok_button).performClick();

        // The size row opens the gestures: the tap and the hold, each set in its own dialog.
        behaviour.findViewById(ResourceIds.size_row).findViewById(ResourceIds.primaryText).performClick();
        await(() -> shownDialogWith(ResourceIds.gesture_set_row) != null);
        Dialog gestures = shownDialogWith(ResourceIds.gesture_set_row);
        assertNull(gestures.findViewById(ResourceIds.type_row));
        int[] rows = {ResourceIds.primary_action_row, ResourceIds.hold_action_row};
        for (int i = 0; i < rows.length; i++) {
            gestures.findViewById(rows[i]).findViewById(ResourceIds.primaryText).performClick();
            await(() -> shownDialogWith(ResourceIds.action_row) != null);
            Dialog gesture = shownDialogWith(ResourceIds.action_row);
            // The choices are none, 1, 2, 6 and 7.
            find(gesture.findViewById(ResourceIds.action_row), Spinner.class).setSelection(3 + i);
            ShadowLooper.idleMainLooper();
            gesture.findViewById(ResourceIds.size_ok_button).performClick();
            await(() -> !gesture.isShowing());
        }
        gestures.findViewById(ResourceIds.options_ok_button).performClick();
        behaviour.findViewById(ResourceIds.main_ok_button).performClick();
        await(() -> !behaviour.isShowing());

        controller.pause().stop().destroy();
        start(null);
        assertEquals(Integer.toString(types.getSelectedItemPosition()),
                query("select wordBarPosition from Design where _id = ?", designId));
        String lamp = query("select wordBarFunctionsLamp from Design where _id = ?", designId);
        assertTrue(lamp, lamp.contains("\"PRNO\":{\"Type\":6}") && lamp.contains("\"HONO\":{\"Type\":7}"));
    }
}
