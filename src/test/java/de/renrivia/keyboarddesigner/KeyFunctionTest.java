package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static de.renrivia.keyboarddesigner.DesignerSteps.tapPreviewKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import app.core.KeyValuePair;
import app.core.DesignerApp;
import app.keyboard.KeyboardKey;
import app.res.R;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The key page's function editor, key scripts and copy and paste. The designer starts once a
 * process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyFunctionTest {
    @Test
    public void keyFunctionsAreEditedFromTheKeyPage() throws Exception {
        MainActivity activity = start(null).get();
        showPage(UIControls.getPageIndexEditor());
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 0));
        await(() -> activity.findViewById(R.id.llSlotOptions2).isShown());

        freeUserSeesEditorAndScriptsLocked(activity);
        editorSetsSwipeFunction(activity);
        KeyCopySteps.copyAndPaste(activity);
    }

    /** A free user: the slot's editor icon stays hidden, and a click on it opens and stores nothing. */
    private static void freeUserSeesEditorAndScriptsLocked(MainActivity activity) throws Exception {
        View icon = activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.startLabel);
        String functions = query("select count(*) from Function");
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertEquals(View.GONE, icon.getVisibility());
        icon.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(KeyboardEditorDialog.getKeyFunction());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(functions, query("select count(*) from Function"));
    }

    /**
     * A user who bought the design product opens the editor from slot 2's icon and picks a
     * function type; the slot's function is stored with it. The scripts need the keyboard product,
     * so their row stays locked and its edit icon opens nothing.
     */
    private static void editorSetsSwipeFunction(MainActivity activity) throws Exception {
        DesignerSteps.buyDesignProduct();
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 1));
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 0));
        View icon = activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.startLabel);
        await(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        await(() -> KeyboardEditorDialog.getKeyFunction() != null && KeyboardEditorDialog.getRootView().isShown());
        Dialog editor = ShadowDialog.getLatestDialog();

        View scripts = editor.findViewById(ResourceIds.tspnnrScript);
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertNotEquals(View.VISIBLE, scripts.getVisibility());
        scripts.findViewById(ResourceIds.ye).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        KeyboardKey function = KeyboardEditorDialog.getKeyFunction();
        Spinner types = find(editor.findViewById(ResourceIds.tspnnrFunctionType), Spinner.class);
        int position = -1;
        for (int i = 0; i < types.getCount() && position == -1; i++) {
            if (Integer.valueOf(7).equals(((KeyValuePair) types.getItemAtPosition(i)).key)) {
                position = i;
            }
        }
        types.setSelection(position);
        ShadowLooper.idleMainLooper();
        editor.findViewById(ResourceIds.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("7", query("select type from Function where _id = ?", function.getId().toString()));
        assertEquals("2", query("select actionType from Function where _id = ?", function.getId().toString()));
    }
}
