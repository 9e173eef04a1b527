package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.shownDialogWith;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import app.core.AppId;
import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.keyboard.WordList;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Export of a design and a word list to a file (which is shared), the file opened again with the
 * import alias, and a broken file. The designer starts once a process, so the jobs run one after
 * the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    @Test
    public void designAndWordListGoToAFileAndComeBack() throws Exception {
        MainActivity activity = start(null).get();
        // The export item and the design group are shown only to a paying user.
        DesignerSteps.buyDesignProduct();
        String designName = DesignerApp.getCurrentDesign().getName();
        // No word list exists at first; one is made through the database call a finished load uses.
        WordList words = KeyboardDatabase.saveWordList(AppId.empty(), "EN", "Exported words", true);
        assertNotNull(words);
        // A key's function on touch goes into the file with the design.
        DesignerApp.getCurrentDesign().getKeyAt(0, 0).addFunction(DesignerApp.getCurrentLayout(), 11);

        // Export: the key page's export item opens the dialog with the design group ticked; the
        // word lists' row opens their list, where the new list is ticked.
        UIControls designer = showPage(UIControls.getPageIndexEditor());
        designer.updateMenuItems();
        Menu menu = designer.getToolbar().getMenu();
        await(() -> menu.findItem(ResourceIds.N4).isVisible());
        menu.performIdentifierAction(ResourceIds.N4, 0);
        await(() -> shownDialogWith(ResourceIds.returnRow) != null && shownDialogWith(ResourceIds.returnRow).findViewById(ResourceIds.returnRow).isShown());
        Dialog export = shownDialogWith(ResourceIds.returnRow);
        assertTrue(text(export, ResourceIds.returnRow).contains("0 / 1"));
        export.findViewById(ResourceIds.returnRow).findViewById(ResourceIds.primaryText).performClick();
        await(() -> shownDialogWith(ResourceIds.modifierList) != null);
        Dialog lists = shownDialogWith(ResourceIds.modifierList);
        ListView listView = lists.findViewById(ResourceIds.modifierList);
        assertEquals(1, listView.getAdapter().getCount());
        CheckBox tick = find(listView.getAdapter().getView(0, null, listView), CheckBox.class);
        assertFalse(tick.isChecked());
        tick.performClick();
        lists.findViewById(ResourceIds.modifierListCloseButton).performClick();
        await(() -> text(export, ResourceIds.returnRow).contains("1 / 1"));

        // The export button writes the file and offers it to other apps (ACTION_SEND with the file).
        export.findViewById(ResourceIds.primaryButton).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.set(next);
            }
            return started.get() != null;
        });
        Intent chooser = started.get();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File shared = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shares"), stream.getLastPathSegment());
        assertEquals("content", stream.getScheme());
        List<String> entries = entries(shared);
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.endsWith(" Keyboard Data.json")));
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.endsWith(" Word List Data.json")));

        // Import: the file saved by the receiving app is opened with the designer's zip alias.
        File received = new File(RuntimeEnvironment.getApplication().getFilesDir(), "received.zip");
        Files.copy(shared.toPath(), received.toPath());
        // The list is removed first (through the database), so the import has to bring it back.
        KeyboardDatabase.deleteWordList(words);
        assertEquals("0", query("select count(*) from WordList where name = ?", "Exported words"));
        String designsBefore = query("select count(*) from Design where name = ?", designName);
        int touchesBefore = Integer.parseInt(query("select count(*) from Function where actionType = ?", "11"));
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setComponent(new ComponentName(activity, "de.renrivia.keyboarddesigner.MainActivityZIP"));
        open.setDataAndType(Uri.fromFile(received), "application/zip");
        start(open);
        await(() -> shownDialogWith(ResourceIds.secondaryButton) != null && shownDialogWith(ResourceIds.secondaryButton).findViewById(ResourceIds.secondaryButton).isShown()
                && shownDialogWith(ResourceIds.secondaryButton).findViewById(ResourceIds.secondaryButton).isEnabled());
        Dialog importing = shownDialogWith(ResourceIds.secondaryButton);
        // The dialog holds its own rows only, not the lists' close buttons.
        assertNull(importing.findViewById(ResourceIds.modifierListCloseButton));
        assertTrue(text(importing, ResourceIds.returnRow).contains("1 / 1"));
        importing.findViewById(ResourceIds.secondaryButton).performClick();
        await(() -> "1".equals(query("select count(*) from WordList where name = ?", "Exported words")));
        // The design comes in beside the one it was exported from.
        assertEquals(Integer.toString(Integer.parseInt(designsBefore) + 1), query("select count(*) from Design where name = ?", designName));
        assertTrue(Integer.parseInt(query("select count(*) from Function where actionType = ?", "11")) > touchesBefore);

        // A broken (empty) file opened with the import alias: the dialog shows the code's warning,
        // the file is listed as unsupported and nothing can be imported.
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.json");
        Files.write(broken.toPath(), new byte[0]);
        Intent openBroken = new Intent(Intent.ACTION_VIEW);
        openBroken.setComponent(new ComponentName(activity, "de.renrivia.keyboarddesigner.MainActivityImport"));
        openBroken.setDataAndType(Uri.fromFile(broken), "application/json");
        start(openBroken);
        await(() -> shownDialogWith(ResourceIds.settingsRow) != null && shownDialogWith(ResourceIds.settingsRow).findViewById(ResourceIds.settingsRow).isShown());
        Dialog refused = shownDialogWith(ResourceIds.settingsRow);
        assertEquals(activity.getString(app.res.ResourceIds2.fileEmptyWarning), ((TextView) refused.findViewById(ResourceIds.messageText)).getText().toString());
        assertFalse(refused.findViewById(ResourceIds.secondaryButton).isEnabled());
        refused.findViewById(ResourceIds.settingsRow).findViewById(ResourceIds.primaryText).performClick();
        await(() -> shownDialogWith(ResourceIds.symbolList) != null);
        assertEquals(1, ((ListView) shownDialogWith(ResourceIds.symbolList).findViewById(ResourceIds.symbolList)).getAdapter().getCount());
    }

    private static String text(Dialog dialog, int row) {
        return ((TextView) dialog.findViewById(row).findViewById(ResourceIds.primaryText)).getText().toString();
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
