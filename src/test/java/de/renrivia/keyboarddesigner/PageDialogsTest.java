package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static de.renrivia.keyboarddesigner.DesignerSteps.tapPreviewKey;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import app.core.DesignerApp;
import app.core.StringResources;
import app.res.R;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialogs that the pages' rows open, and the debug alias's self-tests. The designer starts
 * once a process, so these jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    @Test
    public void rowsOpenTheirDialogsAndTheDebugAliasStartsTheSelfTests() throws Exception {
        ActivityController<MainActivity> first = start(null);
        MainActivity activity = first.get();
        UIControls designer = DesignerApp.getDesignerOrNull();

        // Key page: a click on the chosen key's first function slot opens the character dialog.
        showPage(UIControls.getPageIndexEditor());
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 0));
        await(() -> activity.findViewById(R.id.llSlotOptions0).isShown());
        activity.findViewById(R.id.llSlotOptions0).findViewById(ResourceIds.primaryText).performClick();
        await(KeyEditDialog::isDialogShowing);

        // Settings page: a row's help button opens its help text.
        showPage(UIControls.getPageIndexTools());
        await(() -> designer.getPageTools() != null && designer.getPageTools().getScrollView().getVisibility() == View.VISIBLE);
        activity.findViewById(ResourceIds.first_switch).findViewById(ResourceIds.Z).performClick();
        await(() -> shownDialogSays(StringResources.getString2(ResourceIds2.first_switch_help)));

        // Test page: the hidden command turns debug mode on; the debug alias then runs the
        // self-tests, which ask for the keyboard to be the selected one.
        showPage(UIControls.getPageIndexLayers());
        await(() -> designer.getPageLayers() != null && designer.getPageLayers().getScrollView().getVisibility() == View.VISIBLE);
        find(activity.findViewById(ResourceIds.commandPanel), EditText.class).setText("Start debug mode now!");
        find(activity.findViewById(ResourceIds.commandPanel), EditText.class).onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(DesignerApp::isDebugBuild);
        first.pause().stop().destroy();
        Intent debug = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), "de.renrivia.keyboarddesigner.MainActivityDebug"));
        start(debug);
        await(() -> shownDialogSays("must be selected"));
    }

    /** Whether a dialog on the screen shows the text. */
    private static boolean shownDialogSays(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            StringBuilder all = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), all);
            if (dialog.isShowing() && all.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
