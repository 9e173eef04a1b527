package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.core.KeyboardDatabase;
import app.keyboard.InfoBox;
import app.keyboard.InfoBoxEntry;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.ui.AssistantPopup;
import de.renrivia.keyboarddesigner.Controls.AssistantView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home page's switch, status row, shortcuts and help button, and the tour with its help search. The
 * designer starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndHelpTest {
    @Test
    public void homeRowsAndTheTourDoWhatTheyShow() throws Exception {
        MainActivity activity = start(null).get();
        UIControls designer = showPage(UIControls.getPageIndexJson());
        await(() -> designer.getPageJson() != null && designer.getPageJson().getScrollView().getVisibility() == View.VISIBLE);
        showPage(UIControls.getPageIndexHome());
        await(() -> activity.findViewById(ResourceIds.headerRow) != null && activity.findViewById(ResourceIds.headerRow).isShown());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // The first-run wizard's starts are not this test's.
        }

        // The header switch: off, the design page's rows are locked; on again, they answer.
        View header = activity.findViewById(ResourceIds.headerRow).findViewById(ResourceIds.g0);
        EditText designName = find(activity.findViewById(ResourceIds.name_input), EditText.class);
        header.performClick();
        ShadowLooper.idleMainLooper();
        if ("1".equals(query("select value from Setting where _id = ?", "19"))) {
            header.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0", query("select value from Setting where _id = ?", "19"));
        assertFalse(designName.isEnabled());
        assertTrue(header.isEnabled());
        header.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", query("select value from Setting where _id = ?", "19"));
        assertTrue(designName.isEnabled());

        // A stored error report shows the status rows; the first opens the keyboard settings.
        KeyboardDatabase.setSetting(KeyboardDatabase.ERROR_MESSAGE_TYPE,
                "{\"Message\":\"boom\",\"StackTrace\":\"\",\"DateTime\":0,\"Version\":\"1\"}");
        designer.getPageHome().refreshOnUiThread();
        View status = activity.findViewById(ResourceIds.firstStatus);
        await(status::isShown);
        status.findViewById(ResourceIds.primaryButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Shortcut "Open settings" (third action row): the keyboard settings as well.
        activity.findViewById(ResourceIds.thirdAction).findViewById(ResourceIds.primaryButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.getAction());

        // A row's help button opens its help text.
        activity.findViewById(ResourceIds.firstAction).findViewById(ResourceIds.actionButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceIds.dialogValueText) != null);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(ResourceIds2.firstActionHelp),
                ((TextView) help.findViewById(ResourceIds.dialogValueText)).getText().toString());
        help.findViewById(ResourceIds.secondaryButton).performClick();
        await(() -> !help.isShowing());

        // Shortcut "Start tutorial" (second action row): the tour opens.
        activity.findViewById(ResourceIds.secondAction).findViewById(ResourceIds.primaryButton).performClick();
        await(AssistantPopup::isShowing);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AssistantView tour = popup.getContentView().findViewById(ResourceIds.assistantView);

        // The help search lists the help text whose title holds the typed words.
        EditText search = popup.getContentView().findViewById(ResourceIds.assistantInput);
        search.setText("page 206");
        await(() -> topics(tour).contains(206));
        // An empty search lists nothing.
        search.setText("");
        await(() -> topics(tour).isEmpty() && tour.getCurrentAssistantScene().getRows().size() == 1);

        // The tour's header box closes it.
        DesignerSteps.tapTourClose(tour);
        await(() -> !AssistantPopup.isShowing() && !popup.isShowing());
    }

    /** The topics the tour's scene lists, e.g. after a search. */
    private static List<Integer> topics(AssistantView tour) {
        List<Integer> found = new java.util.ArrayList<>();
        for (Object row : tour.getCurrentAssistantScene().getRows()) {
            for (Object entry : ((InfoBox) row).getItems()) {
                found.add(((InfoBoxEntry) entry).getIndex());
            }
        }
        found.removeIf(index -> index < 0);
        return found;
    }
}
