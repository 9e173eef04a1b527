package de.renrivia.keyboarddesigner;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.DesignerApp;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.WearImportTask;

import app.keyboard.KeyboardDesign;

import app.res.BaseAppCompatActivity;
import app.res.InitPreferencesRunnable;
import app.res.IntentDispatchRunnable;
import app.res.KeyboardHandler;
import app.res.ShowKeyboardHelpRunnable;

import app.ui.WizardDialog;

import de.renrivia.keyboarddesigner.Controls.KeyEditFragment;
import de.renrivia.keyboarddesigner.Controls.KeyboardSettingsFragment;
import de.renrivia.keyboarddesigner.Controls.UIControls;

/**
 * The designer's launcher activity. It sets no layout of its own: UIControls.setUpUI puts the main
 * layout in place when the controls are built. The database and the billing state are started on
 * a background thread, then the window and the start dialogs are set up on the UI thread. The
 * activity-aliases (.MainActivityImport, .MainActivityZIP, .MainActivityTTF, .MainActivityDebug)
 * all start this class; an intent that carries data is handed on to KeyboardHandler.startIntent.
 */
public class MainActivity extends BaseAppCompatActivity {
    /** Set by the keyboard's "Start tutorial" (100): the tour opens once the designer is set up. */
    public static final String EXTRA_TOUR = "tour";
    private UIControls controls;
    /**
     * Nothing sets it yet; ExportThread ends the process after sharing while it is true.
     */
    private boolean restartPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KDHolder.attach(this);
        DesignerApp.ensureInstance(this);
        DesignerApp.ensureControls(this);
        final MainActivity activity = this;
        // The database, the archive sync and billing are started off the UI thread. The window
        // and the start dialogs follow on the UI thread once they are ready.
        new Thread() {
            @Override
            public void run() {
                KeyboardDatabase.startDesigner(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            DesignerApp.setupWindow(activity, false, true);
                            // Read once the database is up: the debug alias needs its flag.
                            activity.handleIntent(activity.getIntent());
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Files and text opened with the app (VIEW/SEND through one of the aliases) go to the import
     * dialog through the handler. The debug alias starts the self-tests.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getData() != null || intent.hasExtra(Intent.EXTRA_STREAM) || intent.hasExtra(Intent.EXTRA_TEXT)) {
            runOnUiThread(new IntentDispatchRunnable(intent));
        }
        if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".MainActivityDebug") && DesignerApp.isDebugBuild()) {
            runOnUiThread(new ShowKeyboardHelpRunnable());
        }
        if (intent.getBooleanExtra(EXTRA_TOUR, false)) {
            KeyboardHandler.sendMessage(100);
        }
    }

    /**
     * The toolbar menu (res/menu/main.xml) with its 17 items; R4 shows the history action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        if (getControls() != null) {
            getControls().bindMenuItems(menu);
            getControls().updateMenuItems();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        KDHolder.attach(this);
        Wearable.getDataClient(this).addListener(this);
        DesignerApp.updateDarkMode();
        if (getControls() != null) {
            getControls().updateImageVisibility();
            getControls().postRefresh();
        }
        // Moves the wizard on after the user comes back from the system input method settings.
        if (WizardDialog.isShowing()) {
            WizardDialog.tryAdvance();
        }
        runOnUiThread(new InitPreferencesRunnable());
    }

    @Override
    protected void onPause() {
        Wearable.getDataClient(this).removeListener(this);
        // Saves the key editor and closes the pickers and dialogs.
        if (getControls() != null) {
            getControls().onResumeRefresh();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (getControls() != null) {
            getControls().resetTabsAndUi();
        }
        UIControls.resetAllViews();
        DesignerApp.unregisterInputReceiver();
        DesignerApp.closeBilling();
        KDHolder.detach(this);
        super.onDestroy();
    }

    /**
     * Designs and settings sent from the watch ("/design|<name>" with a JSON payload,
     * "/settings") are imported by WearImportTask.
     */
    @Override
    public void onDataChanged(DataEventBuffer buffer) {
        List<KeyValuePair> entries = new ArrayList<>();
        Iterator iterator = buffer.iterator();
        while (iterator.hasNext()) {
            DataItem item = ((DataEvent) iterator.next()).getDataItem();
            String path = item.getUri().getPath();
            if (path == null) {
                continue;
            }
            if (path.startsWith("/design")) {
                entries.add(new KeyValuePair(path, DataMapItem.fromDataItem(item).getDataMap().getString("JSON")));
            } else if (path.equals("/settings")) {
                entries.add(new KeyValuePair(path, DataMapItem.fromDataItem(item).getDataMap().getString("SETTINGS")));
            }
        }
        if (!entries.isEmpty()) {
            new WearImportTask().execute(WearImportTask.importRequest, entries);
        }
    }

    public UIControls getControls() {
        return controls;
    }

    public void setControls(UIControls controls) {
        this.controls = controls;
    }

    public ViewPager getPager() {
        return controls == null ? null : controls.getViewPager();
    }

    /**
     * The page at index 3 (the sticker editor), which the keyboard checks for a running edit.
     */
    public KeyEditFragment getEditorPage() {
        return controls == null ? null : controls.getPageSettings();
    }

    /**
     * The design page, whose size rows the keyboard's position drag ends.
     */
    public KeyboardSettingsFragment getPositionPage() {
        return controls == null ? null : controls.getPageJson();
    }

    public void refreshViews() {
        if (controls != null) {
            UIControls.refreshFragments(this);
            controls.selectTab(controls.getCurrentPageIndex());
            controls.updateMenuItems();
        }
    }

    public void refreshUi() {
        if (controls != null) {
            controls.postKeyboardViewUpdate();
            controls.updateMenuItems();
        }
    }

    public void refreshFragments() {
        UIControls.refreshFragments(this);
    }

    /**
     * DesignerApp.setDesign has already made the new design current.
     */
    public void onDesignChanged() {
        showDesign(DesignerApp.getCurrentDesign());
    }

    public void showDesign(KeyboardDesign design) {
        if (design == null) {
            return;
        }
        DesignerApp.setDesign(design);
        DesignerApp.applyDesignToViews(design);
        refreshViews();
    }

    public void onSyncFinished() {
        if (controls != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                    // The sync has ended (answer or time-out): the picker row is not busy any more.
                    if (controls.getPageJson() != null) {
                        controls.getPageJson().disablePicker();
                    }
                }
            });
        }
    }

    public ClipboardManager getClipboardManager() {
        return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * StyleHelper calls this after the screen metrics have been measured again.
     */
    public void updateLayoutMetrics() {
        if (controls != null) {
            controls.setTopLayoutVisible(controls.getBottomLayout() != null && controls.getBottomLayout().getVisibility() == android.view.View.VISIBLE);
            controls.postKeyboardViewUpdate();
        }
    }

    public boolean isRestartPending() {
        return restartPending;
    }
}
