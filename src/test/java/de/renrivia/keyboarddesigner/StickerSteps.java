package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import app.core.DesignerApp;
import app.core.FileStore;
import app.core.FileUtils;
import app.core.StringResources;
import app.keyboard.Category;
import app.keyboard.KeyboardPage2;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import de.renrivia.keyboarddesigner.Controls.KeyEditFragment;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sticker page's jobs, as a user does them. */
final class StickerSteps {
    private StickerSteps() {
    }

    /**
     * Draws on the current sticker's canvas, names it (an empty name once) and finds it again as
     * the designer loads its stickers at the start: the name, and the drawing from the file store.
     */
    public static void drawAndNameSticker(MainActivity activity) throws Exception {
        UIControls designer = showPage(UIControls.getPageIndexSettings());
        await(() -> designer.getPageSettings() != null && designer.getPageSettings().getEditorView() != null
                && designer.getPageSettings().getEditorView().getCurrentScene() != null);
        KeyEditFragment page = designer.getPageSettings();
        View root = page.getView();
        KeyboardPage2 sticker = page.getEditorView().getCurrentScene();
        String before = sticker.toJson(false).toString();

        // Draw: the finger goes over the canvas until it catches a handle of the figure and drags
        // it away.
        View canvas = root.findViewById(ResourceIds.stickureEditor);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 600, 600);
        canvas.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 1600 && before.equals(sticker.toJson(false).toString()); i++) {
            float x = 10 + (i % 40) * 15;
            float y = 10 + (i / 40) * 15;
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 30, y + 45, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 30, y + 45, 0));
        }
        ShadowLooper.idleMainLooper();
        String drawn = sticker.toJson(false).get("Poin").toString();
        assertNotEquals(before, sticker.toJson(false).toString());
        assertEquals(drawn, reloaded(sticker.getIdString()).toJson(false).get("Poin").toString());

        // Name it, first with an empty name: the sticker keeps no name and loads as untitled.
        EditText name = find(root.findViewById(ResourceIds.name_input), EditText.class);
        name.setText("");
        await(() -> "".equals(sticker.getName()));
        await(() -> StringResources.getString2(ResourceIds2.untitledStickure).equals(loadedTitle(sticker.getIdString())));
        name.setText("Sunrise");
        await(() -> "Sunrise".equals(loadedTitle(sticker.getIdString())));
        assertEquals(drawn, reloaded(sticker.getIdString()).toJson(false).get("Poin").toString());

        // A free user: the label row itself is locked and shows the licence it needs.
        View labelRow = root.findViewById(ResourceIds.label_row);
        labelRow.findViewById(ResourceIds.primaryText).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(labelRow, StringResources.getString2(ResourceIds2.proOnlyHint)));

        // The unlocked button of the label row opens the sticker browser, which lists it.
        labelRow.findViewById(ResourceIds.trailingLabel).performClick();
        ShadowLooper.idleMainLooper();
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        GridView grid = browser.findViewById(ResourceIds.l2);
        boolean listed = false;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Category entry = (Category) grid.getAdapter().getItem(i);
            listed |= entry.getKey().equals(sticker.getIdString()) && "Sunrise".equals(entry.getTitle());
        }
        assertTrue(listed);
        browser.dismiss();
    }

    /**
     * In the sticker browser: the shown sticker copied and the copy moved up, the shown one deleted
     * to "Deleted" while the editor turns to another, and a new folder deleted; each read back as
     * the designer loads its stickers at the start. A name typed then renames the shown sticker.
     */
    public static void copyMoveAndDelete(MainActivity activity) throws Exception {
        KeyEditFragment page = DesignerApp.getDesignerOrNull().getPageSettings();
        KeyboardPage2 sticker = page.getEditorView().getCurrentScene();
        String name = sticker.getName();
        page.getView().findViewById(ResourceIds.label_row).findViewById(ResourceIds.trailingLabel).performClick();
        ShadowLooper.idleMainLooper();
        Dialog browser = ShadowDialog.getLatestDialog();
        GridView grid = browser.findViewById(ResourceIds.l2);
        String copy = name + " (" + StringResources.getString2(ResourceIds2.copyLabel) + ")";
        clickRow(grid, name, ResourceIds.removeId);
        clickRow(grid, copy, ResourceIds.moveUpId);
        assertEquals(Arrays.asList(copy, name), stored("STICKURES").subList(0, 2));

        clickRow(grid, name, ResourceIds.duplicateId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(stored("STICKURES").contains(name));
        assertTrue(stored("DELETED").contains(name));
        assertNotEquals(sticker, page.getEditorView().getCurrentScene());

        List<String> before = stored("STICKURES");
        browser.findViewById(ResourceIds.Oe).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.dialogDoneButton).performClick();
        ShadowLooper.idleMainLooper();
        String folder = stored("STICKURES").get(before.size());
        clickRow(grid, folder, ResourceIds.duplicateId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, stored("STICKURES"));
        browser.dismiss();

        // The page follows the sticker now shown: a name typed renames it, not the deleted one.
        KeyboardPage2 shown = page.getEditorView().getCurrentScene();
        EditText field = find(page.getView().findViewById(ResourceIds.name_input), EditText.class);
        assertEquals(shown.getName(), field.getText().toString());
        field.setText("Moonrise");
        await(() -> "Moonrise".equals(loadedTitle(shown.getIdString())));
        assertTrue(stored("DELETED").contains(name));
    }

    /** Clicks a button on the browser's row of the entry with this title. */
    private static void clickRow(GridView grid, String title, int button) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 2000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(ResourceIds.titleId)).getText().toString().endsWith(". " + title)) {
                row.findViewById(button).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The titles of the stored stickers and folders under a parent, in their stored order. */
    private static List<String> stored(String parent) {
        List<Object> loaded = new ArrayList<>();
        FileStore.loadStickures(loaded);
        TreeMap<Integer, String> titles = new TreeMap<>();
        for (Object entry : loaded) {
            File file = FileUtils.getFile("Stickures/" + ((Category) entry).getKey(), "Parent.txt");
            if (parent.equals(file.exists() ? FileUtils.readUtf16Text(file, false) : "STICKURES")) {
                titles.put(((Category) entry).getOrder(), ((Category) entry).getTitle());
            }
        }
        return new ArrayList<>(titles.values());
    }

    /** Whether a shown text of the row reads the given text. */
    private static boolean shows(View row, String text) {
        if (row instanceof TextView) {
            return row.isShown() && text.equals(((TextView) row).getText().toString());
        }
        boolean found = false;
        if (row instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
                found |= shows(((android.view.ViewGroup) row).getChildAt(i), text);
            }
        }
        return found;
    }

    /** The title the designer gives the sticker when it loads the stickers at its start. */
    private static String loadedTitle(String id) {
        List<Object> loaded = new ArrayList<>();
        FileStore.loadStickures(loaded);
        for (Object entry : loaded) {
            if (((Category) entry).getKey().equals(id)) {
                return ((Category) entry).getTitle();
            }
        }
        return null;
    }

    /** The sticker as the designer reads it back from its file when it is opened. */
    private static KeyboardPage2 reloaded(String id) throws Exception {
        return new KeyboardPage2(new JSONObject(FileStore.loadStickureJson(id)));
    }
}
