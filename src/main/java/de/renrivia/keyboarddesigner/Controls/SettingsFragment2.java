/*
 * Settings page whose rows mirror KeyboardDatabase settings: applySettings copies the stored
 * values into the rows, and saveSettings writes the rows back and invalidates what depends on
 * them. initViews builds the rows lazily; initViewsIfNeeded schedules it on the UI thread once the
 * view exists and data is loaded, and the initialized flag records the build. refreshOnUiThread
 * posts a ControlFlagTask to the main looper with the same scrollTop flag that accessApplySettings
 * takes. startStorageThread runs ControlResetTask on a new thread, and updateStorageInfo hands its
 * figures to the main thread through StorageUpdateRunnable. The static access methods are how
 * those task classes reach the private steps.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.renrivia.keyboarddesigner.KDHolder;

import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.FileStore;
import app.core.HistoryManager;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;

import app.keyboard.KeyboardKey;

import app.ui.ControlFlagTask;
import app.ui.ControlResetTask;
import app.ui.OptionRow;
import app.ui.SettingsFragment2InitTask;
import app.ui.StorageUpdateRunnable;

/**
 * Settings fragment with the keyboard options, built lazily once the data is loaded.
 */
public class SettingsFragment2 extends Fragment {

    /* control components */

    private View rootView;
    /**
     * Visible until initViews finishes, then hidden so the scroll view can be shown.
     */
    private ProgressBar loadingBar;
    private SpinnerRow choiceRow;
    private SpinnerRow limitRow;
    private SpinnerRow optionRow;
    private SpinnerRow storageRow;
    private SeekBarRow opacitySlider;
    private SeekBarRow heightSlider;
    private SeekBarRow cacheSizeSlider;
    private SeekBarRow sizeSlider;
    private OptionRow firstSwitch;
    private OptionRow secondSwitch;
    private OptionRow thirdSwitch;
    private OptionRow fourthSwitch;
    private OptionRow fifthSwitch;
    private ActionRowPanel infoPanel;
    private ActionRowPanel actionPanel;
    private TextInputControl textRow;

    /**
     * Set at the end of initViews; cleared by markViewsStale and when onCreateView inflates a
     * fresh layout, which lets initViewsIfNeeded build the rows again.
     */
    private boolean initialized = false;

    /* entry points for the task classes, which cannot reach the private methods */

    public static void accessUpdateStorageInfo(SettingsFragment2 fragment) {
        fragment.updateStorageInfo();
    }

    public static void accessApplySettings(SettingsFragment2 fragment, boolean scrollTop) {
        fragment.applySettings(scrollTop);
    }

    public static void accessShowStorageStatus(SettingsFragment2 fragment, long usedMb, int count, int limit, long totalSize) {
        fragment.showStorageStatus(usedMb, count, limit, totalSize);
    }

    public static void initViewsFrom(SettingsFragment2 fragment) {
        fragment.initViews();
    }

    public static void accessStartStorageThread(SettingsFragment2 fragment) {
        fragment.startStorageThread();
    }

    /**
     * A new thread is started on each call; applySettings and saveSettings both call this, so
     * every refresh and every save recomputes the storage figures off the UI thread.
     */
    private void startStorageThread() {
        new Thread(new ControlResetTask(this)).start();
    }

    private void showStorageStatus(long usedMb, int count, int limit, long totalSize) {
        // A usage of 0 or less shows the empty-storage text instead of the formatted figures.
        if (usedMb > 0) {
            infoPanel.setDetailHtml(StringResources.formatResource(ResourceIds2.storage_info_format,
                FileUtils.formatFileSize(usedMb), "" + count, "" + limit,
                FileUtils.formatFileSize(totalSize)));
        } else {
            infoPanel.setDetailHtml(StringResources.getString2(ResourceIds2.storage_info_empty));
        }
    }

    private void updateStorageInfo() {
        // storage[0] is passed on as the used size, and dividing it by storage[1] gives a size per
        // unit.
        long[] storage = FileStore.getArchiveUsage();
        long dbSize = storage[0];
        // The limit in the estimate is the height slider's current value, so the estimate follows
        // that slider rather than the stored setting.
        int limit = heightSlider.getCurrentValue();
        int count = KeyboardDatabase.countDesignsCopy();
        // Computed in float and truncated to long: with storage {200, 4}, 10 designs and a limit
        // of 3, 200/4 = 50, and 50 × 10 × 3 gives 1500.
        long totalSize = (long) ((float) storage[0] / storage[1] * count * limit);
        // Posted to the main thread so the info panel is only touched there.
        DesignerApp.runOnMain(new StorageUpdateRunnable(this, dbSize, limit, count, totalSize));
    }

    /**
     * Initialize all views, sliders, switches, and the storage info panel.
     */
    private void initViews() {
        // Every row wraps a view inside rootView, so this must run after onCreateView and on the
        // UI thread, as initViewsIfNeeded arranges.
        storageRow = new SpinnerRow(ResourceIds2.storage_title, rootView.findViewById(ResourceIds.storage_row), DesignerApp.getThemeOptions(), 264);
        storageRow.setPlacement(0, 0);

        // A negative stored value starts the slider at 0; applySettings later reads the sign of
        // that value as the on/off state and its absolute value as the amount.
        cacheSizeSlider = new SeekBarRow(ResourceIds2.cache_size_title, ResourceIds2.cache_size_summary,
            rootView.findViewById(ResourceIds.cache_size_slider), 0, 250, 999999, 125, Math.max(KeyboardDatabase.getSettingInt(KeyboardDatabase.CACHE_SIZE), 0),
            125, ResourceIds2.slider_switch_label, true);
        cacheSizeSlider.setLockHint(ResourceIds2.locked_hint);

        if (!DesignerApp.hasVibrator()) {
            cacheSizeSlider.setHint(ResourceIds2.no_vibrator_hint);
            cacheSizeSlider.setEditable(false);
        }
        cacheSizeSlider.setClickAction(ResourceIds2.cache_size_help, -1);
        cacheSizeSlider.setPlacement(0, 0);

        // This row has no title (-1); updateDependentControls decides its visibility, and the
        // cache slider's placement follows it.
        limitRow = new SpinnerRow(-1, rootView.findViewById(ResourceIds.limit_row), DesignerApp.getKeySizeOptions(), 125);
        limitRow.setPlacement(0, 3);

        sizeSlider = new SeekBarRow(ResourceIds2.size_title, ResourceIds2.size_summary,
            rootView.findViewById(ResourceIds.size_slider), 0, 100, 999999, 126, Math.max(KeyboardDatabase.getSettingInt(KeyboardDatabase.SIZE), 0),
            126, ResourceIds2.slider_switch_label, true);
        sizeSlider.setLockHint(ResourceIds2.locked_hint);
        sizeSlider.setClickAction(ResourceIds2.size_help, -1);
        sizeSlider.setPlacement(0, 0);

        optionRow = new SpinnerRow(ResourceIds2.option_title, rootView.findViewById(ResourceIds.option_row),
            DesignerApp.getFontOptions(), 56);
        optionRow.setLockHint(ResourceIds2.locked_hint);
        optionRow.setApply(ResourceIds2.option_help, -1);
        optionRow.setHintRes(ResourceIds2.option_note, StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 16));
        optionRow.setPlacement(0, 0);

        firstSwitch = new OptionRow(ResourceIds2.first_switch_title, rootView.findViewById(ResourceIds.first_switch),
            ResourceIds2.first_switch_text, 56);
        firstSwitch.setAction(ResourceIds2.first_switch_help, -1);
        firstSwitch.setPlacement(0, 0);

        secondSwitch = new OptionRow(ResourceIds2.second_switch_title, rootView.findViewById(ResourceIds.second_switch),
            ResourceIds2.second_switch_text, 56);
        secondSwitch.setAction(ResourceIds2.second_switch_help, -1);
        secondSwitch.setPlacement(0, 0);

        thirdSwitch = new OptionRow(ResourceIds2.third_switch_title, rootView.findViewById(ResourceIds.third_switch),
            ResourceIds2.third_switch_text, 56);
        thirdSwitch.setAction(ResourceIds2.third_switch_help, -1);
        thirdSwitch.setPlacement(0, 0);

        fourthSwitch = new OptionRow(ResourceIds2.fourth_switch_title, rootView.findViewById(ResourceIds.fourth_switch),
            ResourceIds2.fourth_switch_text, 56);
        fourthSwitch.setAction(ResourceIds2.fourth_switch_help, -1);
        fourthSwitch.setPlacement(0, 0);

        opacitySlider = new SeekBarRow(ResourceIds2.opacity_title, ResourceIds2.percent_label,
            rootView.findViewById(ResourceIds.opacity_slider), 0, 100, 56, KeyboardDatabase.getSettingInt(KeyboardDatabase.OPACITY));
        opacitySlider.setClickAction(ResourceIds2.opacity_help, -1);
        opacitySlider.setPlacement(0, 1);

        heightSlider = new SeekBarRow(ResourceIds2.height_title, ResourceIds2.percent_label, rootView.findViewById(ResourceIds.height_slider), 0, 100, 56, KeyboardDatabase.getSettingInt(KeyboardDatabase.OPACITY));
        heightSlider.setClickAction(ResourceIds2.height_help, -1);
        heightSlider.setPlacement(0, 2);
        heightSlider.setVisible(true);

        // The panel shows the empty-storage text until showStorageStatus replaces it.
        infoPanel = new ActionRowPanel(-1, ResourceIds2.storage_info_empty, ResourceIds2.info_panel_button,
            rootView.findViewById(ResourceIds.info_panel), 190);
        infoPanel.setVisible(true);
        infoPanel.setPlacement(0, 3);
        infoPanel.configureLayout();
        infoPanel.refresh();

        actionPanel = new ActionRowPanel(ResourceIds2.action_title, ResourceIds2.action_text, ResourceIds2.action_button,
            rootView.findViewById(ResourceIds.action_panel), 229);
        // Shown only when an editor exists and reports its action as available; applySettings
        // checks this again on every refresh.
        actionPanel.setVisible(DesignerApp.getEditor() != null && DesignerApp.getEditor().isActionAvailable());
        actionPanel.setPlacement(0, 0);

        // Either variant switches the choice row to its alternate title.
        int hintRes = DesignerApp.isVariantA() || DesignerApp.isVariantB()
            ? ResourceIds2.choice_title_alternate : ResourceIds2.choice_title;
        choiceRow = new SpinnerRow(hintRes, rootView.findViewById(ResourceIds.choice_row),
            KeyboardKey.getFunctionHint(), 56);
        choiceRow.setApply(ResourceIds2.choice_help, -1);
        choiceRow.setPlacement(0, 0);

        textRow = new TextInputControl(ResourceIds2.text_title, rootView.findViewById(ResourceIds.text_row), "", 56, 8);
        textRow.setLockHint(ResourceIds2.locked_hint);
        textRow.setLines(6);
        textRow.setEditorActionListener(56);
        textRow.setRowColumn(ResourceIds2.text_help, -1);
        textRow.setPlacement(0, 0);

        fifthSwitch = new OptionRow(ResourceIds2.fifth_switch_title, rootView.findViewById(ResourceIds.fifth_switch),
            ResourceIds2.fifth_switch_text, 56);
        fifthSwitch.setAction(ResourceIds2.fifth_switch_help, -1);
        fifthSwitch.setPlacement(0, 0);

        // initViews itself runs on the UI thread, so this posted refresh runs only after it
        // returns, when initialized is already true.
        refreshOnUiThread(true);
        if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().setListenerSettings2(this);
        }
        // Any stored flag other than "0" leaves the editable rows enabled.
        setSwitchState(!KeyboardDatabase.getSettingString(KeyboardDatabase.CONTROLS_ENABLED).equals("0"));
        applyTheme();
        // The scroll view appears only after every row exists, and initialized is set last.
        loadingBar.setVisibility(View.GONE);
        getScrollView().setVisibility(View.VISIBLE);
        initialized = true;
        KDHolder.markInitialized();
    }

    private void applySettings(boolean scrollTop) {
        if (!initialized) { initViewsIfNeeded(); }

        // Key 45 is the same key saveDefaultSetting writes.
        storageRow.selectPosition(KeyboardDatabase.getSettingInt(45));

        // The stored cache size holds both the state and the amount: -150 leaves the switch off
        // with the slider at 150, 150 turns it on at 150, and 0 is off at 0. The size slider below
        // follows the same rule.
        cacheSizeSlider.setCheckedState(KeyboardDatabase.getSettingInt(KeyboardDatabase.CACHE_SIZE) > 0);
        cacheSizeSlider.setValue(Math.abs(KeyboardDatabase.getSettingInt(KeyboardDatabase.CACHE_SIZE)));
        cacheSizeSlider.refresh();

        limitRow.selectByValue(KeyboardDatabase.getSettingInt(KeyboardDatabase.LIMIT));

        optionRow.selectByValue(KeyboardDatabase.getSettingString(KeyboardDatabase.FONT));

        sizeSlider.setCheckedState(KeyboardDatabase.getSettingInt(KeyboardDatabase.SIZE) > 0);
        sizeSlider.setValue(Math.abs(KeyboardDatabase.getSettingInt(KeyboardDatabase.SIZE)));

        // Switch settings are stored as the strings "1" and "0", matching what saveSettings
        // writes; any other value reads as off.
        firstSwitch.setChecked(KeyboardDatabase.getSettingString(KeyboardDatabase.FIRST_OPTION).equals("1"));
        secondSwitch.setChecked(KeyboardDatabase.getSettingString(KeyboardDatabase.SECOND_OPTION).equals("1"));
        // The second switch is shown only while its stored value is "0", so once it has been saved
        // as "1" it is hidden on the next refresh.
        secondSwitch.setVisible(KeyboardDatabase.getSettingString(KeyboardDatabase.SECOND_OPTION).equals("0"));
        thirdSwitch.setChecked(KeyboardDatabase.getSettingString(KeyboardDatabase.THIRD_OPTION).equals("1"));
        fourthSwitch.setChecked(KeyboardDatabase.getSettingString(KeyboardDatabase.FOURTH_OPTION).equals("1"));

        opacitySlider.setValue(KeyboardDatabase.getSettingInt(KeyboardDatabase.OPACITY));
        heightSlider.setValue(KeyboardDatabase.getSettingInt(KeyboardDatabase.HEIGHT));

        actionPanel.setVisible(DesignerApp.getEditor() != null && DesignerApp.getEditor().isActionAvailable());
        choiceRow.selectByValue(KeyboardDatabase.getSettingInt(KeyboardDatabase.FUNCTION_HINT));
        textRow.setTextWithoutFlag(KeyboardDatabase.getSettingString(KeyboardDatabase.TEXT_INPUT));

        fifthSwitch.setChecked(KeyboardDatabase.getSettingString(KeyboardDatabase.FIFTH_OPTION).equals("1"));

        // Each refresh restarts the storage computation and then recomputes which rows the
        // entitlements allow.
        startStorageThread();
        updateDependentControls();
        // Only refreshes that ask for it move focus through requestFocusKeyboard; setNeedsRefresh
        // always passes false.
        if (scrollTop) {
            UIControls.requestFocusKeyboard(rootView);
        }
        optionRow.refresh();
    }

    public void refreshOnUiThread(boolean scrollTop) {
        // secondSwitch stays null until initViews runs, so refreshes requested before the build
        // are dropped.
        if (secondSwitch == null) {
            return;
        }
        // Posting to the main looper lets callers on any thread request a refresh.
        new Handler(Looper.getMainLooper()).post(new ControlFlagTask(this, scrollTop));
    }

    public void applyTheme() {
        // The rows do not exist before initViews, so theme changes made before then are ignored.
        if (!initialized) {
            return;
        }
        storageRow.applyStyle(DesignerApp.isDarkMode());
        cacheSizeSlider.applyTheme(DesignerApp.isDarkMode());
        limitRow.applyStyle(DesignerApp.isDarkMode());
        sizeSlider.applyTheme(DesignerApp.isDarkMode());
        optionRow.applyStyle(DesignerApp.isDarkMode());
        firstSwitch.applyTheme(DesignerApp.isDarkMode());
        secondSwitch.applyTheme(DesignerApp.isDarkMode());
        thirdSwitch.applyTheme(DesignerApp.isDarkMode());
        fourthSwitch.applyTheme(DesignerApp.isDarkMode());
        opacitySlider.applyTheme(DesignerApp.isDarkMode());
        heightSlider.applyTheme(DesignerApp.isDarkMode());
        infoPanel.updateContent(DesignerApp.isDarkMode());
        actionPanel.updateContent(DesignerApp.isDarkMode());
        choiceRow.applyStyle(DesignerApp.isDarkMode());
        textRow.applyTheme(DesignerApp.isDarkMode());
        fifthSwitch.applyTheme(DesignerApp.isDarkMode());
        initialized = false;
    }

    /** Enable or disable UI controls based on whether editing is allowed. */
    public void setSwitchState(boolean enabled) {
        // cacheSizeSlider serves as the sign that the rows exist. storageRow, limitRow,
        // firstSwitch, heightSlider and both panels are not changed here.
        if (cacheSizeSlider == null) { return; }

        cacheSizeSlider.setEditable(enabled);
        optionRow.setEditable(enabled);
        sizeSlider.setEditable(enabled);
        secondSwitch.setCheckEnabled(enabled);
        thirdSwitch.setCheckEnabled(enabled);
        fourthSwitch.setCheckEnabled(enabled);
        opacitySlider.setEditable(enabled);
        choiceRow.setEditable(enabled);
        textRow.setEditable(enabled);
        fifthSwitch.setCheckEnabled(enabled);
    }

    public void updateDependentControls() {
        if (cacheSizeSlider != null) {
            // The purchase entitlement gates the cache, size, option and text rows; the limit row
            // also needs a positive cache size and API level 26 or higher.
            cacheSizeSlider.setVisible(Entitlements.isPurchaseAllowed());
            limitRow.setVisible(Entitlements.isPurchaseAllowed() && KeyboardDatabase.getSettingInt(KeyboardDatabase.CACHE_SIZE) > 0 && Build.VERSION.SDK_INT >= 26);
            // The cache slider moves to placement row 1 while the limit row is visible and back to
            // 0 otherwise; for example, a cache size of 200 on API 28 with purchase allowed gives
            // row 1.
            cacheSizeSlider.setPlacement(0, limitRow.isRowVisible() ? 1 : 0);
            sizeSlider.setVisible(Entitlements.isPurchaseAllowed());
            optionRow.setVisible(Entitlements.isPurchaseAllowed());
            textRow.setVisible(Entitlements.isPurchaseAllowed());
        }
    }

    /* lifecycle methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A fragment whose view survived keeps its old rootView and rows; initialized is reset
        // only when the layout is freshly inflated.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutResIds.fragment_settings, container, false);
            loadingBar = StyleHelper.asProgressBar(rootView.findViewById(ResourceIds.loading_bar));
            initialized = false;

            // Register this fragment only if activity is fully initialized
            if (KDHolder.isInitialized() && KDHolder.getMainActivity().getControls() != null) {
                KDHolder.getMainActivity().getControls().setListenerSettings2(this);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Clearing rootView forces a fresh inflate, and markViewsStale lets initViewsIfNeeded
        // build the rows again on it.
        markViewsStale();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ScrollView getScrollView() { return rootView.findViewById(ResourceIds.settings_scroll_view); }

    /** Lazy initialization: build views on the UI thread once the data is loaded. */
    public void initViewsIfNeeded() {
        if (rootView != null && !initialized && KeyboardDatabase.isDataLoaded()) {
            // Handed to runOnUiThread because the rows must be built on the UI thread, whichever
            // thread asks.
            KDHolder.getMainActivity().runOnUiThread(new SettingsFragment2InitTask(this));
        }
    }

    /** Save the selection of the storage row and update the dark mode. */
    public void saveDefaultSetting() {
        // Stored as text under key 45, the key applySettings reads back; updateDarkMode is called
        // only after the new value is stored.
        KeyboardDatabase.setSetting(45, "" + storageRow.getSelectedValue());
        DesignerApp.updateDarkMode();
    }

    /** Read all UI controls and save settings to the database. */
    public void saveSettings() {
        // Saves only while the designer exists and its pager shows the tools page; in any other
        // state nothing is written.
        if (DesignerApp.getDesignerOrNull() == null || DesignerApp.getDesignerOrNull().getViewPager().getCurrentItem() != UIControls.getPageIndexTools()) {
            return;
        }

        KeyboardDatabase.setSetting(KeyboardDatabase.CACHE_SIZE, "" + cacheSizeSlider.getCurrentValue());
        KeyboardDatabase.setSetting(KeyboardDatabase.LIMIT, limitRow.getSelectedValue().toString());
        // Follows the limit-row rule of updateDependentControls without the purchase check, using
        // the value just saved.
        boolean isCacheActive = KeyboardDatabase.getSettingInt(KeyboardDatabase.CACHE_SIZE) > 0 && Build.VERSION.SDK_INT >= 26;
        limitRow.setVisible(isCacheActive);
        cacheSizeSlider.setPlacement(0, isCacheActive ? 1 : 0);
        KeyboardDatabase.resetCaches();

        KeyboardDatabase.setSetting(KeyboardDatabase.SIZE, "" + sizeSlider.getCurrentValue());
        KeyboardDatabase.resetLayoutStamp();

        // The audio service comes from the activity if it provides one, else from the editor; with
        // neither, isMuted stays false.
        Object audioService = null;
        if (DesignerApp.getActivity() != null && DesignerApp.getActivity().getSystemService("audio") != null) {
            audioService = DesignerApp.getActivity().getSystemService("audio");
        } else if (DesignerApp.getEditor() != null && DesignerApp.getEditor().getSystemService("audio") != null) {
            audioService = DesignerApp.getEditor().getSystemService("audio");
        }

        // A volume of 0 on stream 1, together with getMaxRows() above 0, puts the muted warning on
        // the size slider; -1 is passed otherwise.
        boolean isMuted = audioService != null && ((AudioManager) audioService).getStreamVolume(1) == 0;
        sizeSlider.setHint(isMuted && KeyboardDatabase.getMaxRows() > 0 ? ResourceIds2.muted_warning : -1);

        // The option is saved and the font reloaded only when the selection differs from the
        // stored value, since a reload also invalidates the current design and layout.
        if (!KeyboardDatabase.getSettingString(KeyboardDatabase.FONT).equals(optionRow.getSelectedValue().toString())) {
            KeyboardDatabase.setSetting(KeyboardDatabase.FONT, optionRow.getSelectedValue().toString());
            StyleHelper.loadFont(true);
            if (DesignerApp.getCurrentDesign() != null) {
                DesignerApp.getCurrentDesign().invalidate();
            }
            // The layout is invalidated here only when it is a different object from the design
            // just invalidated.
            if (KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout() != DesignerApp.getCurrentDesign()) {
                KeyboardDatabase.getCurrentLayout().invalidate();
            }
        }

        // Written as "1" or "0" to match the equals("1") checks in applySettings.
        KeyboardDatabase.setSetting(KeyboardDatabase.FIRST_OPTION, firstSwitch.isChecked() ? "1" : "0");
        KeyboardDatabase.setSetting(KeyboardDatabase.SECOND_OPTION, secondSwitch.isChecked() ? "1" : "0");
        KeyboardDatabase.setSetting(KeyboardDatabase.THIRD_OPTION, thirdSwitch.isChecked() ? "1" : "0");
        KeyboardDatabase.setSetting(KeyboardDatabase.FOURTH_OPTION, fourthSwitch.isChecked() ? "1" : "0");
        KeyboardDatabase.setSetting(KeyboardDatabase.OPACITY, "" + opacitySlider.getCurrentValue());
        KeyboardDatabase.setSetting(KeyboardDatabase.HEIGHT, "" + heightSlider.getCurrentValue());
        HistoryManager.resetMaxSteps();
        KeyboardDatabase.setSetting(KeyboardDatabase.FUNCTION_HINT, choiceRow.getSelectedValue().toString());
        KeyboardDatabase.setSetting(KeyboardDatabase.TEXT_INPUT, textRow.getText());
        KeyboardDatabase.setSetting(KeyboardDatabase.FIFTH_OPTION, fifthSwitch.isChecked() ? "1" : "0");
        if (KeyboardDatabase.getCurrentLayout() != null) {
            KeyboardDatabase.getCurrentLayout().invalidate();
        }

        if (KeyboardView.getViewById(ResourceIds.keyboard_view) != null) {
            KeyboardView.getViewById(ResourceIds.keyboard_view).setIsMustSetInitValues(true);
        }
        // Restarted after the save because the estimate depends on the height slider and on the
        // design count.
        startStorageThread();
    }

    /** Mark views as needing re-initialization. */
    public void markViewsStale() {
        initialized = false;
    }

    /**
     * Called after a setting this page shows was changed elsewhere; the controls read it again.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        // false does nothing; true posts a refresh that does not move focus.
        if (needsRefresh) {
            refreshOnUiThread(false);
        }
    }
}
