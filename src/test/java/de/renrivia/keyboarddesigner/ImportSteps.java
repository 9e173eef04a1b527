package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.core.AppId;
import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.ui.AssistantPopup;
import java.util.ArrayList;
import java.util.Collections;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard's panels for a design pasted into a field, the first-run questions and the
 * assistant above the keys.
 */
final class ImportSteps {
    private ImportSteps() {
    }

    public static void importIntroAndAssistant(KeyboardSteps keys) throws Exception {
        // The message box: the keyboard's notice shows at each start until it is closed for this
        // version; its close button stores the version.
        keys.focusText();
        KeyboardDatabase.setSetting(KeyboardDatabase.keyWearNotice, "");
        keys.focusText();
        keys.closeMessageBox();
        assertEquals(DesignerApp.getAppVersion(), query("select value from Setting where _id = ?", Integer.toString(KeyboardDatabase.keyWearNotice)));

        // First-run questions, as for a new user (the answer not stored yet): "No" leads to the
        // tutorial question, "Later" closes it and stores the answer. A question still shown from
        // an earlier start goes with the next field first (that stores an answer too).
        keys.focusText();
        KeyboardDatabase.setSetting(KeyboardDatabase.keyIntro, "");
        keys.focusText();
        View confirm = keys.root.findViewById(ResourceIds.confirmPanel);
        TextView question = keys.root.findViewById(ResourceIds.confirmText);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(View.GONE, keys.keyboard.getVisibility());
        assertEquals(keys.root.getContext().getString(ResourceIds2.introQuestion), question.getText().toString());
        keys.root.findViewById(ResourceIds.confirmNoButton).performClick();
        assertEquals(keys.root.getContext().getString(ResourceIds2.introTutorialQuestion), question.getText().toString());
        keys.root.findViewById(ResourceIds.confirmNoButton).performClick();
        keys.settle();
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals(View.VISIBLE, keys.keyboard.getVisibility());
        assertEquals("S", query("select value from Setting where _id = ?", Integer.toString(KeyboardDatabase.keyIntro)));
        keys.focusText();
        assertEquals(View.GONE, confirm.getVisibility());
        // Asked again, "Yes" and then "Open settings" start the system's keyboard settings while
        // the designer is closed.
        KeyboardDatabase.setSetting(KeyboardDatabase.keyIntro, "");
        keys.focusText();
        keys.root.findViewById(ResourceIds.confirmYesButton).performClick();
        keys.root.findViewById(ResourceIds.confirmYesButton).performClick();
        keys.settle();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(View.GONE, confirm.getVisibility());

        // A design pasted into the field: the keys give way to the import panel. Close brings the
        // keys back and imports nothing; the panel comes again when the cursor moves, and Start
        // imports the design. No settings row turns the offer on or names the design pasted
        // projects must belong to (settings 54 and 55), so they are stored as a user who has them.
        KeyboardDatabase.setSetting(KeyboardDatabase.idxAllowAutoImport, "1");
        String id = AppId.generate().toString();
        KeyboardDatabase.setSetting(KeyboardDatabase.PRIMARY_IDENTIFIER, id);
        // A field of several lines: a field of one line keeps only its first 5000 characters.
        keys.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_DONE);
        String pasted = exported(id, "Pasted design");
        paste(keys, pasted);
        View panel = keys.root.findViewById(ResourceIds.importPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, keys.keyboard.getVisibility());
        keys.root.findViewById(ResourceIds.importCloseButton).performClick();
        keys.settle();
        assertEquals(View.VISIBLE, keys.keyboard.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("0", query("select count(*) from Design where name = ?", "Pasted design"));
        keys.edit.setSelection(0);
        keys.settle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The reader takes the designs only for a paying user: the purchase through the stand-in.
        DesignerSteps.buyDesignProduct();
        keys.root.findViewById(ResourceIds.importStartButton).performClick();
        // The reader stores the design on its own thread.
        for (int i = 0; i < 200 && "0".equals(query("select count(*) from Design where name = ?", "Pasted design")); i++) {
            Thread.sleep(25);
            keys.settle();
        }
        assertEquals("1", query("select count(*) from Design where name = ?", "Pasted design"));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, keys.keyboard.getVisibility());

        // A broken design (cut off in the middle) is offered too, but Start imports nothing.
        keys.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_DONE);
        String broken = AppId.generate().toString();
        KeyboardDatabase.setSetting(KeyboardDatabase.PRIMARY_IDENTIFIER, broken);
        String data = exported(broken, "Broken design");
        paste(keys, data.substring(0, data.length() / 2) + ", \"End\": true}");
        assertEquals(View.VISIBLE, panel.getVisibility());
        keys.root.findViewById(ResourceIds.importStartButton).performClick();
        for (int i = 0; i < 5; i++) {
            keys.settle();
        }
        assertEquals("0", query("select count(*) from Design where name = ?", "Broken design"));
        assertEquals(View.VISIBLE, keys.keyboard.getVisibility());
        KeyboardDatabase.setSetting(KeyboardDatabase.idxAllowAutoImport, "");

        DesignerSteps.start(startTutorial(keys));
        DesignerSteps.await(AssistantPopup::isShowing);
        keys.focusText();
    }

    /**
     * Asked again, "No" and then "Start tutorial" with the designer closed start the designer (its
     * launcher activity, in a new task), whose tour opens: the intent it was started with.
     */
    static Intent startTutorial(KeyboardSteps keys) {
        KeyboardDatabase.setSetting(KeyboardDatabase.keyIntro, "");
        keys.focusText();
        keys.root.findViewById(ResourceIds.confirmNoButton).performClick();
        keys.root.findViewById(ResourceIds.confirmYesButton).performClick();
        keys.settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return started;
    }

    /** The current design as the designer exports it, as a new design with this id and name. */
    private static String exported(String id, String name) throws Exception {
        JSONObject data = new JSONObject(KeyboardDatabase.exportDesigns(
                new ArrayList<>(Collections.singletonList(KeyboardDatabase.getCurrentLayout())),
                new ArrayList<>(), "", "", "", 0, false).toString());
        data.getJSONArray("Designs").getJSONObject(0).put("ID", id).put("Name", name);
        return data.toString();
    }

    /** The text is copied and pasted into the field, as the field's paste command does. */
    private static void paste(KeyboardSteps keys, String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        // The field's paste command cuts long texts in this test runtime, so the clip is put in
        // the field's text at the cursor as the command does.
        keys.edit.getText().insert(keys.edit.getSelectionStart(), clipboard.getPrimaryClip().getItemAt(0).getText());
        keys.settle();
    }
}
