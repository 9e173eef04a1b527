package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

/** The dialogs that the pages' rows open, and the debug alias's self-tests. */
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    @Test
    public void clickOnAKeysFunctionSlotOpensTheCharacterDialog() throws Exception {
        MainActivity activity = start(null).get();
        showPage(UIControls.getPageIndexEditor());
        await(() -> activity.findViewById(R.id.llSlotOptions0) != null
                && activity.findViewById(R.id.llSlotOptions0).isShown());
        activity.findViewById(R.id.llSlotOptions0).findViewById(ResourceIds.primaryText).performClick();
        await(KeyEditDialog::isDialogShowing);
    }

    @Test
    public void helpButtonOfARowOpensItsHelp() throws Exception {
        MainActivity activity = start(null).get();
        UIControls designer = showPage(UIControls.getPageIndexTools());
        await(() -> designer.getPageTools() != null && designer.getPageTools().getScrollView().getVisibility() == View.VISIBLE);
        find(activity.findViewById(ResourceIds.first_switch), Button.class).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(StringResources.getString2(ResourceIds2.first_switch_help)));
    }

    @Test
    public void debugAliasStartsTheSelfTests() throws Exception {
        ActivityController<MainActivity> first = start(null);
        UIControls designer = showPage(UIControls.getPageIndexLayers());
        await(() -> designer.getPageLayers() != null && designer.getPageLayers().getScrollView().getVisibility() == View.VISIBLE);
        find(first.get().findViewById(ResourceIds.commandPanel), EditText.class).setText("Start debug mode now!");
        first.pause().stop().destroy();

        Intent debug = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), "de.renrivia.keyboarddesigner.MainActivityDebug"));
        start(debug);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("must be selected"));
    }

    private static String texts(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
