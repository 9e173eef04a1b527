package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.keyboard.Member;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.robolectric.shadows.ShadowLooper;

/**
 * The test page (page 5): the design rows show each field type's design, a hidden command typed
 * in the command row runs when it is entered, a wrong one is only echoed in the log, and the mode
 * switch and the timing log's checkbox store their state.
 */
final class TestPageSteps {
    private TestPageSteps() {
    }

    public static void runCommands(MainActivity activity) throws Exception {
        showPage(UIControls.getPageIndexLayers());
        await(() -> activity.findViewById(ResourceIds.commandPanel) != null
                && find(activity.findViewById(ResourceIds.commandPanel), EditText.class) != null);
        EditText command = find(activity.findViewById(ResourceIds.commandPanel), EditText.class);
        String debugSetting = "select value from Setting where _id = " + KeyboardDatabase.PROGRESS_MODE_EXPORT;

        // The design rows of the number and the phone field show the designs those fields use.
        assertTrue(shown(activity.findViewById(ResourceIds.sideS)).startsWith("Symbol"));
        assertTrue(shown(activity.findViewById(ResourceIds.sideT)).startsWith("Dial"));

        // Typed, the command does not run yet; entered, it turns the debug mode on (stored as 2).
        command.setText("Start debug mode now!");
        ShadowLooper.idleMainLooper();
        assertNotEquals("2", query(debugSetting));
        command.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("2", query(debugSetting));

        // A wrong command changes nothing; in the debug mode the log shows the parts it was read as.
        command.setText("Start the debug mode");
        command.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("2", query(debugSetting));
        EditText log = find(activity.findViewById(ResourceIds.relEditor), EditText.class);
        assertEquals("start - the - de - bug - mo - de\n", log.getText().toString());

        // In the debug mode, the timing log's checkbox stores setting 7 (61).
        find(activity.findViewById(ResourceIds.checkA), CheckBox.class).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", query("select value from Setting where _id = " + KeyboardDatabase.settingIndex7));

        // The command that turns the debug mode off again.
        command.setText("Stop debug mode now!");
        command.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("0", query(debugSetting));

        // The mode switch's middle state is stored as 1 (77), its first state as 0.
        String modeSetting = "select value from Setting where _id = " + KeyboardDatabase.TYPE_LANDSCAPE_TEXT;
        activity.findViewById(ResourceIds.sideC).findViewById(ResourceIds.i0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", query(modeSetting));
        activity.findViewById(ResourceIds.sideC).findViewById(ResourceIds.g0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", query(modeSetting));
    }

    /** The design of the entry a design row shows (each entry reads its mode's name). */
    private static String shown(View row) {
        ShadowLooper.idleMainLooper();
        return ((Member) ((KeyValuePair) find(row, Spinner.class).getSelectedItem()).key).getOwner().getName();
    }

    /** After a restart, the timing log's checkbox shows the stored setting again. */
    public static void timingLogKept(MainActivity activity) throws Exception {
        showPage(UIControls.getPageIndexLayers());
        await(() -> find(activity.findViewById(ResourceIds.checkA), CheckBox.class).isShown());
        assertTrue(find(activity.findViewById(ResourceIds.checkA), CheckBox.class).isChecked());
    }
}
