package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import app.core.DesignerApp;
import app.core.FileStore;
import app.core.FileUtils;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.keyboard.KeyboardDesign;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app settings page's storage row and the end of a Wear sync from the design page, also of one
 * that ends after the activity was started again.
 */
final class SettingsSteps {
    private SettingsSteps() {
    }

    public static void storageAndWearSync(MainActivity activity) throws Exception {
        // Settings page: the storage row measures the design archive again and shows the figures.
        showPage(UIControls.getPageIndexTools());
        await(() -> activity.findViewById(ResourceIds.info_panel).isShown());
        View storage = activity.findViewById(ResourceIds.info_panel);
        TextView figures = storage.findViewById(ResourceIds.rowDetail);
        assertEquals(View.GONE, storage.findViewById(ResourceIds.busyProgress).getVisibility());
        assertTrue(figures.getText().toString().startsWith("Storage info: "));
        File archived = new File(FileUtils.getFile("Archive", ""), DesignerApp.getCurrentDesign().getId() + "/history.json");
        Files.write(archived.toPath(), new byte[8192]);
        storage.findViewById(ResourceIds.primaryButton).performClick();
        await(() -> figures.getText().toString().startsWith(
                "Storage info: " + FileUtils.formatFileSize(FileStore.getArchiveUsage()[0]) + " "));
        assertTrue(figures.getText().toString().startsWith(
                "Storage info: " + FileUtils.formatFileSize(FileStore.getArchiveUsage()[0]) + " "));

        // Design page, a watch design chosen: its picker row starts the Wear sync and is busy; with
        // no watch the sync times out after 10 s (a java.util.Timer, so the test waits), and the
        // row is usable again.
        UIControls designer = showPage(UIControls.getPageIndexJson());
        await(() -> designer.getPageJson() != null && designer.getPageJson().getScrollView().isShown());
        // The page's rows answer only while the home page's switch (setting 19) is on.
        KeyboardDatabase.setSetting(KeyboardDatabase.settingIdTheme, "1");
        designer.getPageJson().setSwitchState(true);
        Spinner designs = find(activity.findViewById(ResourceIds.layout_spinner), Spinner.class);
        for (int i = 0; i < designs.getCount(); i++) {
            if (((KeyboardDesign) ((KeyValuePair) designs.getItemAtPosition(i)).key).isExternal()) {
                designs.setSelection(i);
            }
        }
        View picker = activity.findViewById(ResourceIds.picker_row);
        await(picker::isShown);
        View busy = picker.findViewById(ResourceIds.busyProgress);
        assertEquals(View.GONE, busy.getVisibility());
        startSync(picker);
        Thread.sleep(10_000);
        await(() -> busy.getVisibility() == View.GONE);
        assertEquals("Sync timed out", ShadowToast.getTextOfLatestToast());
        // The page still works after the sync: a rename is stored.
        String watchId = DesignerApp.getCurrentDesign().getId().toString();
        find(activity.findViewById(ResourceIds.name_input), EditText.class).setText("Watch keys");
        ShadowLooper.idleMainLooper();
        assertEquals("Watch keys", query("select name from Design where _id = ?", watchId));
        assertTrue(picker.isShown());
        // A second sync, which the test lets run on while the activity is started again.
        startSync(picker);
    }

    /**
     * The sync started before a restart times out while the new activity shows its home page; the
     * design page's picker row is then usable and starts a sync again.
     */
    public static void syncEndsAfterRestart(MainActivity activity) throws Exception {
        Thread.sleep(10_000);
        await(() -> "Sync timed out".equals(ShadowToast.getTextOfLatestToast()));
        UIControls designer = showPage(UIControls.getPageIndexJson());
        await(() -> designer.getPageJson() != null && activity.findViewById(ResourceIds.picker_row).isShown());
        startSync(activity.findViewById(ResourceIds.picker_row));
    }

    /** The picker row's button starts a Wear sync: the row is busy and says so. */
    private static void startSync(View picker) throws InterruptedException {
        picker.findViewById(ResourceIds.primaryButton).performClick();
        await(() -> picker.findViewById(ResourceIds.busyProgress).getVisibility() == View.VISIBLE
                && "Sync started".equals(ShadowToast.getTextOfLatestToast()));
    }
}
