/*
 * Starts the designer, opens the key page and selects the first key of the first row, then sets
 * that key's tap slot (0) and swipe-up slot (2) through the character dialog in four ways: typed
 * text, an empty text, a character picked from another group, and a search by name. After each OK
 * click, await polls a STORED count until exactly one matching Function row exists. openSlot opens
 * a slot's dialog and input returns its text field. The steps share one key and one mode, and each
 * one reopens the dialog.
 */
package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static de.renrivia.keyboarddesigner.DesignerSteps.tapPreviewKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import app.core.DesignerApp;
import app.core.StringResources;
import app.keyboard.PageLayout;
import app.res.R;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A key's texts are set in the character dialog that a click on a function slot opens (page 2).
 * The designer starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyTextTest {
    /**
     * The arguments are key id, mode id, slot (actionType) and symbol, in that order; "1" means
     * exactly one stored function matches, and a caller may append more conditions, as the
     * empty-text check does with type.
     */
    private static final String STORED = "select count(*) from Function where keyID = ? and modeID = ? and actionType = ? and symbol = ?";

    @Test
    public void keyTextsAreSetInTheCharacterDialog() throws Exception {
        MainActivity activity = start(null).get();
        showPage(UIControls.getPageIndexEditor());
        PageLayout key = DesignerApp.getCurrentDesign().getKeyAt(0, 0);
        tapPreviewKey(activity, key);
        await(() -> activity.findViewById(R.id.llSlotOptions0).isShown());
        String keyId = key.getModel().toString();
        // Together with keyId this scopes every STORED check to the same key in the current
        // layout's mode.
        String mode = DesignerApp.getCurrentLayout().getIdentifier().toString();

        // Slot 0 (tap): the typed text is the key's text.
        Dialog dialog = openSlot(activity, R.id.llSlotOptions0);
        input(dialog).setText("Qx");
        dialog.findViewById(ResourceIds.okButton).performClick();
        await(() -> "1".equals(query(STORED, keyId, mode, "0", "Qx")));

        // Slot 2 (swipe up): the same way.
        dialog = openSlot(activity, R.id.llSlotOptions2);
        input(dialog).setText("^");
        dialog.findViewById(ResourceIds.okButton).performClick();
        await(() -> "1".equals(query(STORED, keyId, mode, "2", "^")));

        // An empty text: the function is stored empty and the row shows its default label.
        dialog = openSlot(activity, R.id.llSlotOptions2);
        input(dialog).setText("");
        dialog.findViewById(ResourceIds.okButton).performClick();
        // The empty text is also checked to be stored as type 0.
        await(() -> "1".equals(query(STORED + " and type = 0", keyId, mode, "2", "")));
        assertEquals(StringResources.getString2(ResourceIds2.defaultFunctionName),
                ((TextView) activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.primaryText)).getText().toString());

        // Groups: on the groups tab another group is chosen and one of its characters picked.
        dialog = openSlot(activity, R.id.llSlotOptions0);
        input(dialog).setText("");
        dialog.findViewById(ResourceIds.tabBar).findViewById(ResourceIds.Ih).performClick();
        dialog.findViewById(ResourceIds.tabBar).findViewById(ResourceIds.Gh).performClick();
        Spinner groups = find(dialog.findViewById(ResourceIds.groupRow), Spinner.class);
        // Switches to whichever of the first two groups is not selected: position 0 becomes 1, any
        // other becomes 0, so the grid must change.
        groups.setSelection(groups.getSelectedItemPosition() == 0 ? 1 : 0);
        GridView grid = find(dialog.findViewById(ResourceIds.symbolGrid), GridView.class);
        // The old group's first item; the await below waits until the grid's first item differs,
        // which shows the new group's characters are loaded.
        Object before = grid.getAdapter().getItem(0);
        await(() -> grid.getAdapter().getCount() > 0 && !grid.getAdapter().getItem(0).equals(before));
        // Grid items are Integer code points, so Character.toChars gives the same text as the
        // field, including a surrogate pair for code points above the Basic Multilingual Plane.
        String picked = new String(Character.toChars((Integer) grid.getAdapter().getItem(0)));
        grid.performItemClick(null, 0, 0);
        assertEquals(picked, input(dialog).getText().toString());
        dialog.findViewById(ResourceIds.okButton).performClick();
        await(() -> "1".equals(query(STORED, keyId, mode, "0", picked)));

        // Search: a name is searched and a result picked.
        dialog = openSlot(activity, R.id.llSlotOptions0);
        input(dialog).setText("");
        ShadowLooper.idleMainLooper();
        dialog.findViewById(ResourceIds.tabBar).findViewById(ResourceIds.Ih).performClick();
        View search = dialog.findViewById(ResourceIds.searchRow);
        await(search::isShown);
        find(search, EditText.class).setText("small letter alpha with tonos");
        search.findViewById(ResourceIds.action_button).performClick();
        GridView results = find(dialog.findViewById(ResourceIds.symbolGrid), GridView.class);
        await(() -> results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        // U+03AC is the Greek small letter alpha with tonos, the name searched above.
        assertEquals("\u03ac", input(dialog).getText().toString());
        dialog.findViewById(ResourceIds.okButton).performClick();
        await(() -> "1".equals(query(STORED, keyId, mode, "0", "\u03ac")));
    }

    /**
     * Clicks the slot's label and waits for the character dialog. Robolectric's shown-dialog list
     * also holds earlier dialogs, so this returns the first one still showing that has an input
     * row, and fails the test if there is none.
     */
    private static Dialog openSlot(MainActivity activity, int slot) throws InterruptedException {
        activity.findViewById(slot).findViewById(ResourceIds.primaryText).performClick();
        await(KeyEditDialog::isDialogShowing);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(ResourceIds.inputRow) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no character dialog");
    }

    /**
     * The dialog's text field, located inside its input row with find.
     */
    private static EditText input(Dialog dialog) {
        return find(dialog.findViewById(ResourceIds.inputRow), EditText.class);
    }
}
