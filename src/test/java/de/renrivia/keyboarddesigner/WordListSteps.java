package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import app.core.DesignerApp;
import app.core.FileUtils;
import app.core.KeyValuePair;
import app.core.StringResources;
import app.keyboard.WordList;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The word list page (page 4): two lists made, one from the page's first row and one from the
 * toolbar's add item; words added to the first through the phrase dialog of the second row; the
 * other renamed, once to an empty name, and deleted from the toolbar after the confirmation; a
 * new list's count in the list row after words were added.
 */
final class WordListSteps {
    private WordListSteps() {
    }

    public static void createAndEditWordLists(MainActivity activity) throws Exception {
        showPage(UIControls.getPageIndexHelp());
        Menu menu = DesignerApp.getDesignerOrNull().getToolbar().getMenu();
        int lists = Integer.parseInt(query("select count(*) from WordList"));

        // Two new lists: the first row's button and the toolbar's add item each store one, named
        // after the current language, and show it.
        activity.findViewById(ResourceIds.firstActionRow).findViewById(ResourceIds.primaryButton).performClick();
        await(() -> DesignerApp.getCurrentProfile() != null);
        WordList words = DesignerApp.getCurrentProfile();
        menu.performIdentifierAction(ResourceIds.E4, 0);
        await(() -> DesignerApp.getCurrentProfile() != words);
        WordList other = DesignerApp.getCurrentProfile();
        assertEquals(String.valueOf(lists + 2), query("select count(*) from WordList"));
        assertEquals(words.getLanguage(), query("select name from WordList where _id = ?", "" + words.getListId()));
        assertNotEquals(words.getListId(), other.getListId());

        // Words added to the first list: it is chosen in the list row, the second row opens the
        // phrase dialog, and each text is added with the field's arrow or its enter.
        select(activity, words);
        await(() -> DesignerApp.getCurrentProfile() == words);
        Dialog phrases = openPhrases(activity);
        EditText phrase = find(phrases.findViewById(ResourceIds.insertRow), EditText.class);
        phrase.setText("market");
        ShadowLooper.idleMainLooper();
        phrases.findViewById(ResourceIds.insertRow).findViewById(ResourceIds.action_button).performClick();
        ShadowLooper.idleMainLooper();
        phrase.setText("good morning");
        phrase.onEditorAction(3);
        ShadowLooper.idleMainLooper();
        String file = FileUtils.readFileText(FileUtils.getFileById("WordLists", words.getListId()));
        assertTrue(file, file.contains(";market;") && file.contains(";good morning;"));
        phrases.findViewById(ResourceIds.btnOK).performClick();
        ShadowLooper.idleMainLooper();

        // The other list's name erased key by key in the name row, which is stored as an empty
        // name and listed as an untitled list, then a new name typed key by key.
        select(activity, other);
        await(() -> DesignerApp.getCurrentProfile() == other);
        EditText name = find(activity.findViewById(ResourceIds.nameEdit), EditText.class);
        name.setSelection(name.length());
        for (int key = name.length(); key > 0; key--) {
            typeKey(name, null);
        }
        assertEquals("", query("select name from WordList where _id = ?", "" + other.getListId()));
        Spinner chooser = find(activity.findViewById(ResourceIds.layoutChoice), Spinner.class);
        assertTrue(((KeyValuePair) chooser.getSelectedItem()).value.toString()
                .startsWith(StringResources.getString2(ResourceIds2.untitledList)));
        for (char key : "Errands".toCharArray()) {
            typeKey(name, String.valueOf(key));
        }
        assertEquals("Errands", query("select name from WordList where _id = ?", "" + other.getListId()));

        // The other list deleted with the toolbar's delete item after its confirmation; the
        // first list stays with its words.
        menu.performIdentifierAction(ResourceIds.J4, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(query("select _id from WordList where _id = ?", "" + other.getListId()));
        assertEquals(String.valueOf(lists + 1), query("select count(*) from WordList"));
        assertNotEquals(other, DesignerApp.getCurrentProfile());
    }

    /** Two words added to a new list in the phrase dialog: the list row shows its count at once. */
    public static void addedWordsCounted(MainActivity activity) throws Exception {
        WordList before = DesignerApp.getCurrentProfile();
        DesignerApp.getDesignerOrNull().getToolbar().getMenu().performIdentifierAction(ResourceIds.E4, 0);
        await(() -> DesignerApp.getCurrentProfile() != before);
        WordList list = DesignerApp.getCurrentProfile();
        Dialog phrases = openPhrases(activity);
        for (String word : new String[] {"apple", "bread"}) {
            find(phrases.findViewById(ResourceIds.insertRow), EditText.class).setText(word);
            phrases.findViewById(ResourceIds.insertRow).findViewById(ResourceIds.action_button).performClick();
            ShadowLooper.idleMainLooper();
        }
        phrases.findViewById(ResourceIds.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        Spinner chooser = find(activity.findViewById(ResourceIds.layoutChoice), Spinner.class);
        String label = ((KeyValuePair) chooser.getItemAtPosition(entryOf(chooser, list))).value.toString();
        assertTrue(label, label.contains("(2 "));
    }

    /** The second row's button opens the phrase dialog of the shown list. */
    private static Dialog openPhrases(MainActivity activity) throws Exception {
        activity.findViewById(ResourceIds.secondActionRow).findViewById(ResourceIds.primaryButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceIds.insertRow) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A key typed at the field's cursor as a keyboard writes it; null is the delete key. */
    private static void typeKey(EditText field, String key) {
        int at = field.getSelectionStart();
        if (key == null) {
            field.getText().delete(at - 1, at);
        } else {
            field.getText().insert(at, key);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Chooses the list in the page's list row, as the user picks it from the spinner. */
    private static void select(MainActivity activity, WordList list) {
        Spinner chooser = find(activity.findViewById(ResourceIds.layoutChoice), Spinner.class);
        chooser.setSelection(entryOf(chooser, list));
        ShadowLooper.idleMainLooper();
    }

    /** The place of the list's entry in the list row. */
    private static int entryOf(Spinner chooser, WordList list) {
        for (int i = 0; i < chooser.getCount(); i++) {
            if (((KeyValuePair) chooser.getItemAtPosition(i)).key == list) {
                return i;
            }
        }
        throw new AssertionError("no entry for " + list.getDisplayTitle());
    }
}
