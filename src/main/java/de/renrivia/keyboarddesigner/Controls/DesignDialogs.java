/*
 * Runs the keyboard design dialog as a single process-wide instance. Static show methods create or
 * reuse that instance, set a mode (builtin with three start flags, or imported from an intent or
 * text), rebuild the main dialog and start a DesignLoader thread, which later returns a
 * KeyboardBundle through setDesignAndRefresh. refreshDialog then derives every row's text,
 * visibility, tri-state checkbox icon and button state from that model and the Entitlements
 * checks. Per-category list dialogs and a settings dialog are rebuilt on each open, and closing
 * them through onClick redraws the main dialog. Background work reports progress through the post
 * methods, which hop onto the UI thread before the update and apply methods touch the progress
 * bars.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import de.renrivia.keyboarddesigner.MainActivity;

import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;

import app.core.DesignerApp;
import app.core.EmojiManager;
import app.core.Entitlements;
import app.core.ExportUtils;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;

import app.keyboard.KeyboardBundle;

import app.ui.AssistantPopup;
import app.ui.CheckableItemAdapter;
import app.ui.CheckableListAdapter;
import app.ui.ControlRowView;
import app.ui.ControlsStateTask;
import app.ui.ControlsToggleTask;
import app.ui.FileListAdapter;
import app.ui.ImageItemListAdapter;
import app.ui.ItemListAdapter;
import app.ui.RecreateMainDialogRunnable;
import app.ui.ReshowMainDialogRunnable;
import app.ui.ShowMainDialogRunnable;
import app.ui.UpdateNumberProgressRunnable;
import app.ui.UpdateReturnProgressRunnable;
import app.ui.UpdateShiftProgressRunnable;
import app.ui.UpdateSpaceProgressRunnable;
import app.ui.OptionRow;
import app.ui.ReadOnlyItemAdapter;
import app.ui.TextRow;
import app.ui.ToggleItemAdapter;

/**
 * Serves as the click listener for every button it styles, told apart by view id in onClick, and
 * as the show listener of the main dialog.
 */
public class DesignDialogs implements View.OnClickListener, DialogInterface.OnShowListener {

    /**
     * Values stored in mode. refreshDialog, updateRowVisibility, the settings dialog and
     * DesignLoader branch on them: builtin builds its model from KeyboardDatabase with the start
     * flags, and imported builds it from a pending intent or pending text.
     */
    public static int MODE_BUILTIN = 0;

    public static int MODE_IMPORTED = 1;
    /**
     * The single live instance behind all static entry points. The show methods and the two
     * main-dialog view getters create it on demand. Most other static methods do nothing, or
     * return false or null, while it is null. releaseAllDialogs and dismissAll(true) reset it to
     * null.
     */
    private static DesignDialogs instance = null;
    /**
     * Set on each buildMainDialog call. startWithFlags and startWithText rebuild against the
     * stored value, while startWithIntent replaces it with the activity it is given.
     */
    private MainActivity activity = null;
    private Dialog mainDialog = null;
    private Button primaryButton = null;
    private Button secondaryButton = null;
    private ControlRowView keyboardRow = null;
    private ProgressBar keyboardProgress = null;
    private TextInputControl nameField = null;
    private TextInputControl pathField = null;
    private TextInputControl descriptionField = null;
    private TextInputControl urlField = null;
    private TextRow actionRow = null;
    private TextInputControl tagField = null;
    private ControlRowView shiftRow = null;
    private ProgressBar shiftProgress = null;
    private ControlRowView symbolRow = null;
    private ProgressBar symbolProgress = null;
    private ControlRowView numberRow = null;
    private ProgressBar numberProgress = null;
    private ControlRowView layoutRow = null;
    private ProgressBar layoutProgress = null;
    private ControlRowView spaceRow = null;
    private ProgressBar spaceProgress = null;
    /**
     * Its checked and visible state decides the text passed to getImagesText and feeds the rule
     * that marks the model modified.
     */
    private OptionRow sliderRow = null;
    private ControlRowView returnRow = null;
    private ProgressBar returnProgress = null;
    private ControlRowView settingsRow = null;
    /**
     * When checked, this alone can enable both action buttons outside a fresh imported update, and
     * its state is passed to ExportUtils.startExport.
     */
    private OptionRow optionToggle = null;
    private OptionRow flagToggle = null;
    private TextView messageView = null;
    /**
     * Tri-state rows shown only in imported mode. Their states back isPrimaryModeSelected and
     * isSecondaryModeSelected, and the primary row's state feeds the model's modified flag.
     */
    private TriStateControl primaryModeRow = null;
    private TriStateControl secondaryModeRow = null;
    /**
     * Records the hasActiveDesign result of the last imported-mode update in updateRowVisibility,
     * which reads it before deciding the secondary row's state on the next update.
     */
    private boolean wasSecondaryChecked = false;
    private Dialog shiftDialog = null;
    /**
     * Assigned by both the shift dialog and the symbol dialog builders, so it holds the list of
     * whichever of the two was built last.
     */
    private ListView secondaryListView = null;
    private Dialog macroDialog = null;
    private ListView macroListView = null;
    private Dialog charDialog = null;
    private ListView charListView = null;
    private Dialog layoutDialog = null;
    private ListView layoutListView = null;
    private Dialog keyListDialog = null;
    private ListView keyListView = null;
    private Dialog modifierDialog = null;
    private ListView modifierListView = null;
    private Dialog symbolDialog = null;
    private Dialog settingsDialog = null;
    /**
     * Defaults to 0, the same value as MODE_BUILTIN. Each start method sets it before rebuilding
     * the dialog and starting the loader thread, which reads it.
     */
    private int mode = 0;
    /**
     * Source for an imported model. hideAndClear strips its data and component when clearing but
     * never sets it to null, so DesignLoader keeps using it over pendingText for as long as it is
     * set.
     */
    private Intent pendingIntent = null;
    private String pendingText = "";
    /**
     * These three flags are handed unchanged by DesignLoader to KeyboardDatabase.createExportData
     * in builtin mode.
     */
    private boolean startEnabled = false;
    private boolean startVisible = false;
    private boolean startLocked = false;
    /**
     * Null until DesignLoader delivers a bundle through setDesignAndRefresh. refreshDialog, the
     * list and settings builders and the run actions all dereference it, so they depend on a
     * delivered model.
     */
    private KeyboardBundle model = null;

    /**
     * Builds the main dialog at once against the app's current main activity. If that activity is
     * null, no dialog is built and activity stays null.
     */
    public DesignDialogs() {
        this.buildMainDialog(DesignerApp.getMainActivity());
    }

    /**
     * True while the secondary mode row is on FIRST. False when there is no instance.
     */
    public static boolean isSecondaryModeSelected() {
        return instance != null && instance.secondaryModeRow.getState() == TriStateControl.FIRST;
    }

    /**
     * True while the primary mode row is on SECOND. False when there is no instance.
     */
    public static boolean isPrimaryModeSelected() {
        return instance != null && instance.primaryModeRow.getState() == TriStateControl.SECOND;
    }

    /**
     * Same test as isPrimaryModeSelected, but it also needs at least one design in the model. It
     * dereferences model, so a bundle must already have been delivered.
     */
    public static boolean hasItemsInPrimaryMode() {
        return instance != null && instance.model.countDesigns() > 0 && instance.primaryModeRow.getState() == TriStateControl.SECOND;
    }

    /**
     * Shared shape of the six apply methods. The bar toggles between VISIBLE and INVISIBLE, never
     * GONE, so it keeps its layout slot while hidden. The instance must be set, as nothing here
     * checks for null. The public update methods forward to these.
     */
    private static void applyShiftProgress(boolean visible, int progress) {
        instance.shiftProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        instance.shiftProgress.setProgress(progress);
    }

    private static void applyNumberProgress(boolean visible, int progress) {
        instance.numberProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        instance.numberProgress.setProgress(progress);
    }

    private static void applySymbolProgress(boolean visible, int progress) {
        instance.symbolProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        instance.symbolProgress.setProgress(progress);
    }

    private static void applyReturnProgress(boolean visible, int progress) {
        instance.returnProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        instance.returnProgress.setProgress(progress);
    }

    /**
     * True only when the model lists at least one sticker folder and its sticker-folder flag is
     * on. That flag is the one refreshToggleState writes from the key-list toggle.
     */
    public static boolean hasEntriesAndFlag() {
        return instance != null && instance.model.getStickerFolders().size() > 0 && instance.model.hasStickerFolders();
    }

    private static void applyLayoutProgress(boolean visible, int progress) {
        instance.layoutProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        instance.layoutProgress.setProgress(progress);
    }

    private static void applySpaceProgress(boolean visible, int progress) {
        instance.spaceProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        instance.spaceProgress.setProgress(progress);
    }

    /**
     * Goes through hideDialog, so it also cancels ExportUtils work, refreshes the main activity's
     * fragments and strips the pending intent's data and component. Passing true drops the
     * singleton, so the next show call constructs a fresh instance and dialog.
     */
    public static void dismissAll(boolean clearInstance) {
        if (instance != null) {
            instance.hideDialog(instance.mainDialog);
            if (clearInstance) {
                instance = null;
            }
        }
    }

    /**
     * Builtin-mode entry. It returns at once, showing nothing, while
     * KeyboardDatabase.getActiveIndex() is above 0. Otherwise it creates the instance if needed
     * and hands the three flags to startWithFlags.
     */
    public static void showWithFlags(boolean enabled, boolean visible, boolean locked) {
        if (KeyboardDatabase.getActiveIndex() > 0) {
            return;
        }
        if (instance == null) {
            instance = new DesignDialogs();
        }
        instance.startWithFlags(enabled, visible, locked);
        startRefreshThread();
    }

    /**
     * Imported-mode entry for an incoming intent. The given activity becomes the owner of the
     * rebuilt main dialog.
     */
    public static void showForIntent(Intent intent, MainActivity activity) {
        if (instance == null) {
            instance = new DesignDialogs();
        }
        instance.startWithIntent(intent, activity);
    }

    /**
     * Imported-mode entry for shared text. The dialog is rebuilt against the instance's current
     * activity.
     */
    public static void showForText(String text) {
        if (instance == null) {
            instance = new DesignDialogs();
        }
        instance.startWithText(text);
    }

    /**
     * Each call spawns a new DesignLoader thread and none is cancelled. Overlapping calls
     * therefore each load a bundle and each post their own result to the UI thread.
     */
    public static void startRefreshThread() {
        if (instance != null) {
            new DesignLoader().start();
        }
    }

    /**
     * Read by the primary button when it starts an export.
     */
    private static boolean isOptionToggled() {
        return instance != null && instance.optionToggle.isChecked();
    }

    /**
     * Each triggerAction method forwards to its runAction counterpart, which changes one category
     * in the model and redraws. Each is a no-op while there is no instance.
     */
    public static void triggerActionOne() {
        if (instance != null) {
            instance.runActionOne();
        }
    }

    public static void triggerActionTwo() {
        if (instance != null) {
            instance.runActionTwo();
        }
    }

    public static void triggerActionThree() {
        if (instance != null) {
            instance.runActionThree();
        }
    }

    public static void triggerActionFour() {
        if (instance != null) {
            instance.runActionFour();
        }
    }

    public static void triggerActionFive() {
        if (instance != null) {
            instance.runActionFive();
        }
    }

    public static void triggerActionSix() {
        if (instance != null) {
            instance.runActionSix();
        }
    }

    /**
     * Static bridges that let runnables outside this class call the private show methods. The
     * argument is dereferenced without a null check.
     */
    public static void showMainDialogOf(DesignDialogs dialogs) {
        dialogs.showMainDialog();
    }

    public static void recreateMainDialogOf(DesignDialogs dialogs) {
        dialogs.recreateMainDialog();
    }

    public static void reshowMainDialogOf(DesignDialogs dialogs) {
        dialogs.reshowMainDialog();
    }

    /**
     * Redraws with update set to false, so the imported-mode row defaults are not reapplied.
     */
    public static void triggerRefresh() {
        if (instance != null) {
            instance.refreshDialog(false);
        }
    }

    /**
     * Pushes the key-list dialog's folder toggle into the model and the sticker row's badge.
     */
    public static void triggerToggleRefresh() {
        if (instance != null) {
            instance.refreshToggleState();
        }
    }

    /**
     * Sanitises and stores the name typed into the settings dialog. That dialog must have been
     * built, since nameField is created there.
     */
    public static void triggerSaveName() {
        if (instance != null) {
            instance.saveProfileName();
        }
    }

    /**
     * Safe to call from a background thread. The update is wrapped in a runnable and run on the
     * main activity's UI thread, and it is dropped while there is no instance or no activity. The
     * six post methods differ only in the runnable class they create.
     */
    public static void postKeyboardProgress(boolean visible, int progress) {
        if (instance != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new ControlsToggleTask(visible, progress));
        }
    }

    public static void postShiftProgress(boolean visible, int progress) {
        if (instance != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new UpdateShiftProgressRunnable(visible, progress));
        }
    }

    public static void postNumberProgress(boolean visible, int progress) {
        if (instance != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new UpdateNumberProgressRunnable(visible, progress));
        }
    }

    public static void postSymbolProgress(boolean visible, int progress) {
        if (instance != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new ControlsStateTask(visible, progress));
        }
    }

    public static void postSpaceProgress(boolean visible, int progress) {
        if (instance != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new UpdateSpaceProgressRunnable(visible, progress));
        }
    }

    public static void postReturnProgress(boolean visible, int progress) {
        if (instance != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new UpdateReturnProgressRunnable(visible, progress));
        }
    }

    /**
     * Each show method builds a fresh sub-dialog on the live instance and does nothing when there
     * is none.
     */
    public static void showLayoutDialog() {
        if (instance != null) {
            instance.buildLayoutDialog();
        }
    }

    public static void showCharDialog() {
        if (instance != null) {
            instance.buildCharDialog();
        }
    }

    public static void showKeyListDialog() {
        if (instance != null) {
            instance.buildKeyListDialog();
        }
    }

    public static void showModifierDialog() {
        if (instance != null) {
            instance.buildModifierDialog();
        }
    }

    public static void showSymbolDialog() {
        if (instance != null) {
            instance.buildSymbolDialog();
        }
    }

    public static void showShiftDialog() {
        if (instance != null) {
            instance.buildShiftDialog();
        }
    }

    public static void showSettingsDialog() {
        if (instance != null) {
            instance.buildSettingsDialog();
        }
    }

    public static void showMacroDialog() {
        if (instance != null) {
            instance.buildMacroDialog();
        }
    }

    /**
     * Stores whatever UIControls.dismissDialog returns into each dialog field, then drops the
     * singleton. Unlike dismissAll it does not go through hideAndClear, so no export cancel,
     * fragment refresh or intent stripping happens here.
     */
    public static void releaseAllDialogs() {
        if (instance != null) {
            instance.mainDialog = UIControls.dismissDialog(instance.mainDialog);
            instance.shiftDialog = UIControls.dismissDialog(instance.shiftDialog);
            instance.macroDialog = UIControls.dismissDialog(instance.macroDialog);
            instance.charDialog = UIControls.dismissDialog(instance.charDialog);
            instance.keyListDialog = UIControls.dismissDialog(instance.keyListDialog);
            instance.layoutDialog = UIControls.dismissDialog(instance.layoutDialog);
            instance.settingsDialog = UIControls.dismissDialog(instance.settingsDialog);
            instance.symbolDialog = UIControls.dismissDialog(instance.symbolDialog);
            instance.modifierDialog = UIControls.dismissDialog(instance.modifierDialog);
            instance = null;
        }
    }

    /**
     * Creates the instance and the main dialog on demand, so callers can reach the dialog's views
     * before any show call. The second check catches a mainDialog field that hideDialog has set to
     * null since construction.
     */
    public static View getMainDialogRoot() {
        if (instance == null) {
            instance = new DesignDialogs();
        }
        if (instance.mainDialog == null) {
            instance.buildMainDialog(DesignerApp.getMainActivity());
        }
        return instance.mainDialog.findViewById(ResourceIds.dialogRoot);
    }

    public static View getMainDialogContent() {
        if (instance == null) {
            instance = new DesignDialogs();
        }
        if (instance.mainDialog == null) {
            instance.buildMainDialog(DesignerApp.getMainActivity());
        }
        return instance.mainDialog.findViewById(ResourceIds.dialogContent);
    }

    /**
     * Unlike the two getters above, this never creates anything and returns null when there is no
     * instance.
     */
    public static ScrollView getMainScrollView() {
        return instance != null ? (ScrollView) instance.mainDialog.findViewById(ResourceIds.dialogScroll) : null;
    }

    /**
     * Public forwards to the private apply methods. Callers must already be on the UI thread,
     * which the post methods arrange.
     */
    public static void updateShiftProgress(boolean visible, int progress) {
        applyShiftProgress(visible, progress);
    }

    public static void updateNumberProgress(boolean visible, int progress) {
        applyNumberProgress(visible, progress);
    }

    public static void updateSymbolProgress(boolean visible, int progress) {
        applySymbolProgress(visible, progress);
    }

    public static void updateLayoutProgress(boolean visible, int progress) {
        applyLayoutProgress(visible, progress);
    }

    public static void updateSpaceProgress(boolean visible, int progress) {
        applySpaceProgress(visible, progress);
    }

    public static void updateReturnProgress(boolean visible, int progress) {
        applyReturnProgress(visible, progress);
    }

    /**
     * Package-level readers used by DesignLoader, which reads the instance's start inputs from its
     * own thread.
     */
    static Intent getPendingIntent(DesignDialogs dialogs) {
        return dialogs.pendingIntent;
    }

    static boolean isStartEnabled(DesignDialogs dialogs) {
        return dialogs.startEnabled;
    }

    static boolean isStartVisible(DesignDialogs dialogs) {
        return dialogs.startVisible;
    }

    static boolean isStartLocked(DesignDialogs dialogs) {
        return dialogs.startLocked;
    }

    static String getPendingText(DesignDialogs dialogs) {
        return dialogs.pendingText;
    }

    static int getMode(DesignDialogs dialogs) {
        return dialogs.mode;
    }

    static DesignDialogs getInstance() {
        return instance;
    }

    /**
     * Entry for a freshly loaded bundle. Passing true lets updateRowVisibility reset the
     * imported-mode rows and buttons for the new model, which ordinary refreshes skip.
     */
    public void setDesignAndRefresh(KeyboardBundle design) {
        this.model = design;
        this.refreshDialog(true);
    }

    private void showMainDialog() {
        if (this.mainDialog != null) {
            this.mainDialog.show();
        }
    }

    /**
     * Builds a new main dialog when the activity is finishing, when none exists, or when the
     * current one is already showing, then shows whatever dialog the field holds. A rebuild
     * replaces every row object, so later refreshes draw into the new views.
     */
    private void recreateMainDialog() {
        if (this.activity.isFinishing() || this.mainDialog == null || this.mainDialog.isShowing()) {
            this.buildMainDialog(this.activity);
        }
        if (this.mainDialog != null) {
            this.mainDialog.show();
        }
    }

    private void reshowMainDialog() {
        if (this.mainDialog != null) {
            this.mainDialog.show();
        }
    }

    /**
     * Always returns null, because hideAndClear nulls its local before returning. Callers store
     * that result back into their dialog field to drop the reference.
     */
    private Dialog hideDialog(Dialog dialog) {
        return this.hideAndClear(dialog, true);
    }

    /**
     * Steps in order: stop any running ExportUtils work, hide and dismiss the dialog, refresh the
     * main activity's fragments, then optionally strip the pending intent. buildMainDialog passes
     * false so that an intent just stored by startWithIntent keeps its data for DesignLoader.
     */
    private Dialog hideAndClear(Dialog dialog, boolean clear) {
        ExportUtils.cancel();
        if (dialog != null) {
            dialog.hide();
            UIControls.dismissIfShowing(dialog);
            dialog = null;
        }
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().refreshFragments();
        }
        // Only the intent's data and component are cleared. pendingIntent itself stays non-null,
        // so DesignLoader still prefers it over pendingText.
        if (clear && this.pendingIntent != null) {
            if (this.pendingIntent.getData() != null) {
                this.pendingIntent.setData(null);
            }
            if (this.pendingIntent.getComponent() != null) {
                this.pendingIntent.setComponent(null);
            }
        }
        return dialog;
    }

    /**
     * Derives the category checkbox icons and the button states from the model's
     * selected-versus-total counts. Each icon is tri-state: zero selected gives unchecked, fewer
     * than the total gives partial, and anything else gives checked. For example, 3 of 5 fonts
     * selected shows partial, and 5 of 5 shows checked. Only the word-list row takes its selected
     * count from the first entry of getSelectedWordListTotals().
     */
    private void updateRowVisibility(boolean update) {
        int selectedItems = this.model.countSelectedItems();
        int[] wordListTotals = this.model.getSelectedWordListTotals();
        int wordListTotal = wordListTotals[0];
        this.shiftRow.setStartIcon(StyleHelper.getIconDrawable(this.model.countSelectedDesigns() > 0 ? (this.model.countSelectedDesigns() < this.model.countDesigns() ? DrawableResIds.checkboxPartial : DrawableResIds.checkboxChecked) : DrawableResIds.checkboxUnchecked), 168);
        this.symbolRow.setStartIcon(StyleHelper.getIconDrawable(this.model.countEnabledCodes() > 0 ? (this.model.countEnabledCodes() < this.model.countCodes() ? DrawableResIds.checkboxPartial : DrawableResIds.checkboxChecked) : DrawableResIds.checkboxUnchecked), 287);
        this.numberRow.setStartIcon(StyleHelper.getIconDrawable(this.model.countSelectedFonts() > 0 ? (this.model.countSelectedFonts() < this.model.countFonts() ? DrawableResIds.checkboxPartial : DrawableResIds.checkboxChecked) : DrawableResIds.checkboxUnchecked), 169);
        this.spaceRow.setStartIcon(StyleHelper.getIconDrawable(this.model.countSelectedImages() > 0 ? (this.model.countSelectedImages() < this.model.countImages() ? DrawableResIds.checkboxPartial : DrawableResIds.checkboxChecked) : DrawableResIds.checkboxUnchecked), 170);
        this.layoutRow.setStartIcon(StyleHelper.getIconDrawable(this.model.countSelectedStickers() > 0 ? (this.model.countSelectedStickers() < this.model.countStickers() ? DrawableResIds.checkboxPartial : DrawableResIds.checkboxChecked) : DrawableResIds.checkboxUnchecked), 171);
        this.returnRow.setStartIcon(StyleHelper.getIconDrawable(wordListTotal > 0 ? (wordListTotal < this.model.countWordLists() ? DrawableResIds.checkboxPartial : DrawableResIds.checkboxChecked) : DrawableResIds.checkboxUnchecked), 172);
        // Both buttons are enabled when anything is selected or the option toggle is on.
        // refreshDialog shows only one of them, chosen by mode.
        StyleHelper.setButtonEnabled(this.primaryButton, selectedItems > 0 || this.optionToggle.isChecked());
        StyleHelper.setButtonEnabled(this.secondaryButton, selectedItems > 0 || this.optionToggle.isChecked());
        // Runs only for a newly delivered imported bundle. The rows go back to their defaults, and
        // the buttons are enabled on selection alone, ignoring the option toggle.
        if (this.mode == MODE_IMPORTED && update) {
            this.primaryModeRow.applyState(TriStateControl.SECOND);
            this.secondaryModeRow.applyState(TriStateControl.FIRST);
            // special, together with any stickers or codes, gates the primary row's SECOND option,
            // and without special that row is forced to FIRST. active gates both secondary
            // options, and without it the secondary row is forced to SECOND.
            boolean special = this.model.hasSpecialDesign();
            boolean active = this.model.hasActiveDesign();
            StyleHelper.setButtonEnabled(this.primaryButton, selectedItems > 0);
            StyleHelper.setButtonEnabled(this.secondaryButton, selectedItems > 0);
            this.primaryModeRow.setOptionEnabled(TriStateControl.FIRST, selectedItems > 0);
            this.primaryModeRow.setOptionEnabled(TriStateControl.SECOND, special || this.model.countStickers() > 0 || this.model.countCodes() > 0);
            this.secondaryModeRow.setOptionEnabled(TriStateControl.FIRST, active);
            this.secondaryModeRow.setOptionEnabled(TriStateControl.SECOND, active);
            if (!special) {
                this.primaryModeRow.applyState(TriStateControl.FIRST);
            }
            if (!active) {
                this.secondaryModeRow.applyState(TriStateControl.SECOND);
            } else if (!this.wasSecondaryChecked && active) {
                this.secondaryModeRow.applyState(TriStateControl.FIRST);
            }
            // Marks the model modified when the primary row ends on FIRST and the slider is either
            // unchecked or hidden. For example, FIRST with a visible, checked slider gives false,
            // and FIRST with a hidden slider gives true.
            this.model.setModified(this.primaryModeRow.getState() == TriStateControl.FIRST && (!this.sliderRow.isChecked() || !this.sliderRow.isVisible()));
            this.wasSecondaryChecked = active;
        }
        // The action row shows when designs, images or fonts exist and purchase is not allowed, or
        // when stickers exist without a valid license. Its message uses the purchase text whenever
        // the first case holds and the license text otherwise. For example, 2 fonts, purchase not
        // allowed and no stickers gives a visible row with the purchase text.
        boolean visible = (this.model.countDesigns() + this.model.countImages()) + this.model.countFonts() > 0 && !Entitlements.isPurchaseAllowed();
        boolean b = this.model.countStickers() > 0 && !Entitlements.isLicenseValid();
        this.actionRow.setVisible(visible || b);
        this.actionRow.setTopPadding(visible ? ResourceIds2.actionMessagePurchase : ResourceIds2.actionMessageLicense);
    }

    /**
     * Passes the main dialog and its content view to StyleHelper.resizeDialog, then refreshes the
     * assistant popup only if it is already showing.
     */
    private void prepareDialogView() {
        StyleHelper.resizeDialog(this.mainDialog, getMainDialogContent());
        if (AssistantPopup.isShowing()) {
            AssistantPopup.refreshAssistant();
        }
    }

    /**
     * Redraws every row from the model. Rows for empty categories are hidden. Their progress bars
     * become INVISIBLE, keeping their layout space, when the category has items, and GONE when it
     * has none. Each row's detail editing follows the entitlement that gates its content: purchase
     * for designs, fonts and images (images also in builtin mode), and the license for codes and
     * stickers.
     */
    private void refreshDialog(boolean update) {
        // Runs first so that the modified-flag rule further down reads any primary row state that
        // the imported-mode defaults may have just set.
        this.updateRowVisibility(update);
        this.keyboardRow.setPrimaryText(this.model.buildSummary());
        this.keyboardRow.setOptionsEnabled(true);
        // The summary row's loading spinner is removed outright once a model is shown.
        this.keyboardProgress.setVisibility(View.GONE);
        this.shiftRow.setPrimaryText(this.model.getDesignsText());
        this.shiftRow.setVisible(this.model.countDesigns() > 0);
        this.shiftRow.setDetailsEnabled(Entitlements.isPurchaseAllowed());
        this.shiftProgress.setVisibility(this.model.countDesigns() > 0 ? View.INVISIBLE : View.GONE);
        this.symbolRow.setPrimaryText(this.model.getCodesText());
        this.symbolRow.setVisible(this.model.countCodes() > 0);
        this.symbolRow.setDetailsEnabled(Entitlements.isLicenseValid());
        this.numberRow.setPrimaryText(this.model.getFontsText());
        this.numberRow.setVisible(this.model.countFonts() > 0);
        this.numberRow.setDetailsEnabled(Entitlements.isPurchaseAllowed());
        this.numberProgress.setVisibility(this.model.countFonts() > 0 ? View.INVISIBLE : View.GONE);
        this.layoutRow.setPrimaryText(this.model.getStickersText());
        // Passes -1 instead of the folder badge when the model's sticker-folder flag is off.
        // refreshToggleState applies the same rule when the toggle changes.
        this.layoutRow.setBadgeResource(this.model.hasStickerFolders() ? ResourceIds2.folderBadge : -1);
        this.layoutRow.setVisible(this.model.countStickers() > 0);
        this.layoutRow.setDetailsEnabled(Entitlements.isLicenseValid());
        this.layoutProgress.setVisibility(this.model.countStickers() > 0 ? View.INVISIBLE : View.GONE);
        // The image text depends on the slider: an unchecked slider passes true to getImagesText.
        this.spaceRow.setPrimaryText(this.model.getImagesText(!this.sliderRow.isChecked()));
        this.spaceRow.setVisible(this.model.countImages() > 0);
        this.spaceRow.setDetailsEnabled(Entitlements.isPurchaseAllowed() || this.mode == MODE_BUILTIN);
        // When any image check is selected, the image row's placement changes and the slider row
        // is shown. Otherwise the slider row is hidden.
        this.spaceRow.setPlacement(0, this.model.countSelectedImageChecks() > 0 ? 1 : 0);
        this.sliderRow.setVisible(this.model.countSelectedImageChecks() > 0);
        this.spaceProgress.setVisibility(this.model.countImages() > 0 ? View.INVISIBLE : View.GONE);
        this.returnRow.setPrimaryText(this.model.getWordListText());
        this.returnRow.setVisible(this.model.countWordLists() > 0);
        this.returnProgress.setVisibility(this.model.countWordLists() > 0 ? View.INVISIBLE : View.GONE);
        // Shown only with purchase permission, plus either builtin mode with at least one
        // favourite emoji category, or imported mode with a model that allows text editing.
        this.optionToggle.setVisible(Entitlements.isPurchaseAllowed() && ((this.mode == MODE_BUILTIN && EmojiManager.favouriteCategoryCount() > 0) || (this.mode == MODE_IMPORTED && this.model.allowsTextEdit())));
        this.optionToggle.setCheckText(this.mode == MODE_BUILTIN ? ResourceIds2.optionToggleBuiltinText : ResourceIds2.optionToggleImportedText);
        this.settingsRow.setPrimaryText(this.model.getUnsupportedText());
        this.settingsRow.setVisible(this.model.countUnsupportedFiles() > 0);
        // Mode rows appear only in imported mode: the primary row when designs, stickers or codes
        // exist, and the secondary row only when designs exist. Builtin mode shows the primary
        // button and imported mode shows the secondary button.
        this.primaryModeRow.setVisibility2(mode == MODE_IMPORTED && (this.model.countDesigns() > 0 || this.model.countStickers() > 0 || this.model.countCodes() > 0) ? View.VISIBLE : View.GONE);
        this.secondaryModeRow.setVisibility2(mode == MODE_IMPORTED && this.model.countDesigns() > 0 ? View.VISIBLE : View.GONE);
        this.primaryButton.setVisibility(mode == MODE_BUILTIN ? View.VISIBLE : View.GONE);
        this.secondaryButton.setVisibility(mode == MODE_IMPORTED ? View.VISIBLE : View.GONE);
        // Recomputed on every refresh, using the same rule as in updateRowVisibility.
        this.model.setModified(this.primaryModeRow.getState() == TriStateControl.FIRST && (!this.sliderRow.isChecked() || !this.sliderRow.isVisible()));
        // A non-empty model warning takes over the message view. A null or empty warning hides it,
        // which also hides any error text onClick left there.
        if (this.model.getWarning() != null && this.model.getWarning().length() > 0) {
            this.messageView.setText(this.model.getWarning());
            this.messageView.setVisibility(View.VISIBLE);
        } else {
            this.messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before a model exists. It relies on flagToggle, which exists only after the
     * key-list dialog has been built at least once.
     */
    private void refreshToggleState() {
        if (this.model != null) {
            boolean checked = this.flagToggle.isChecked();
            this.model.setStickerFoldersEnabled(checked);
            this.layoutRow.setBadgeResource(checked ? ResourceIds2.folderBadge : -1);
        }
    }

    /**
     * Replaces the main dialog and every row object bound to its views. The old dialog is hidden
     * with clear set to false so the pending intent survives. With a null activity the method
     * returns after hiding, leaving the old, hidden dialog in the field. All rows start hidden and
     * both action buttons disabled until refreshDialog runs against a model.
     */
    private void buildMainDialog(MainActivity activity) {
        if (this.mainDialog != null) {
            this.hideAndClear(this.mainDialog, false);
        }
        this.activity = activity;
        if (this.activity == null) {
            return;
        }
        this.mainDialog = new Dialog(this.activity, ThemeResIds.dialogTheme);
        this.mainDialog.setCancelable(true);
        this.mainDialog.setContentView(LayoutResIds.dialogDesign);
        if (this.mainDialog.getWindow() != null) {
            // Width is 90 percent of the screen width, truncated to an int: a 1080 px screen gives
            // 972 px.
            this.mainDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        this.mainDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);
        // onShow re-anchors the assistant popup each time this dialog appears.
        this.mainDialog.setOnShowListener(this);
        this.actionRow = new TextRow(ResourceIds2.actionTitle, ResourceIds2.actionMessagePurchase, this.mainDialog.findViewById(ResourceIds.actionRow));
        this.actionRow.setVisible(false);
        this.actionRow.setPlacement(0, 0);
        this.keyboardRow = new ControlRowView(ResourceIds2.keyboardLabel, this.mainDialog.findViewById(ResourceIds.keyboardRow), StringResources.getString2(ResourceIds2.keyboardValue), 161);
        this.keyboardRow.setOptionsEnabled(false);
        this.keyboardRow.setPlacement(0, 0);
        this.keyboardProgress = StyleHelper.styleProgressBar(this.mainDialog.findViewById(ResourceIds.keyboardProgress));
        this.shiftRow = new ControlRowView(ResourceIds2.shiftLabel, this.mainDialog.findViewById(ResourceIds.shiftRow), "", 162);
        this.shiftRow.setVisible(false);
        this.shiftRow.setPlacement(0, 0);
        this.shiftRow.setValueText(ResourceIds2.valueTextPurchase);
        this.shiftProgress = StyleHelper.styleProgressBar(this.mainDialog.findViewById(ResourceIds.shiftProgress));
        this.shiftProgress.setVisibility(View.GONE);
        this.symbolRow = new ControlRowView(ResourceIds2.symbolLabel, this.mainDialog.findViewById(ResourceIds.symbolRow), "", 286);
        this.symbolRow.setVisible(false);
        this.symbolRow.setPlacement(0, 0);
        this.symbolRow.setValueText(ResourceIds2.valueTextLicense);
        this.symbolProgress = StyleHelper.styleProgressBar(this.mainDialog.findViewById(ResourceIds.symbolProgress));
        this.symbolProgress.setVisibility(View.GONE);
        this.numberRow = new ControlRowView(ResourceIds2.numberLabel, this.mainDialog.findViewById(ResourceIds.numberRow), "", 163);
        this.numberRow.setVisible(false);
        this.numberRow.setPlacement(0, 0);
        this.numberRow.setValueText(ResourceIds2.valueTextPurchase);
        this.numberProgress = StyleHelper.styleProgressBar(this.mainDialog.findViewById(ResourceIds.numberProgress));
        this.numberProgress.setVisibility(View.GONE);
        this.layoutRow = new ControlRowView(ResourceIds2.layoutLabel, this.mainDialog.findViewById(ResourceIds.layoutRow), "", 164);
        this.layoutRow.setVisible(false);
        this.layoutRow.setPlacement(0, 0);
        this.layoutRow.setValueText(ResourceIds2.valueTextLicense);
        this.layoutProgress = StyleHelper.styleProgressBar(this.mainDialog.findViewById(ResourceIds.layoutProgress));
        this.layoutProgress.setVisibility(View.GONE);
        this.spaceRow = new ControlRowView(ResourceIds2.spaceLabel, this.mainDialog.findViewById(ResourceIds.spaceRow), "", 165);
        this.spaceRow.setVisible(false);
        this.spaceRow.setPlacement(0, 0);
        this.spaceProgress = StyleHelper.styleProgressBar(this.mainDialog.findViewById(ResourceIds.spaceProgress));
        this.spaceProgress.setVisibility(View.GONE);
        this.sliderRow = new OptionRow(-1, this.mainDialog.findViewById(ResourceIds.sliderRow), ResourceIds2.sliderText, 174);
        this.sliderRow.setPlacement(0, 3);
        this.sliderRow.setVisible(false);
        this.returnRow = new ControlRowView(ResourceIds2.returnLabel, this.mainDialog.findViewById(ResourceIds.returnRow), "", 166);
        this.returnRow.setVisible(false);
        this.returnRow.setPlacement(0, 0);
        this.returnProgress = StyleHelper.styleProgressBar(this.mainDialog.findViewById(ResourceIds.returnProgress));
        this.returnProgress.setVisibility(View.GONE);
        this.settingsRow = new ControlRowView(ResourceIds2.settingsLabel, this.mainDialog.findViewById(ResourceIds.settingsRow), "", 173);
        this.settingsRow.setVisible(false);
        this.settingsRow.setPlacement(0, 0);
        this.optionToggle = new OptionRow(ResourceIds2.optionToggleLabel, this.mainDialog.findViewById(ResourceIds.optionToggle), ResourceIds2.optionToggleText, 174);
        this.optionToggle.setVisible(false);
        this.optionToggle.setPlacement(0, 0);
        this.messageView = StyleHelper.styleTextAccent((TextView) this.mainDialog.findViewById(ResourceIds.messageText));
        this.primaryModeRow = new TriStateControl(ResourceIds2.primaryModeLabel, ResourceIds2.primaryModeFirst, ResourceIds2.primaryModeSecond, this.mainDialog.findViewById(ResourceIds.primaryModeRow), 174, -1);
        this.primaryModeRow.setVisibility2(View.GONE);
        this.primaryModeRow.setPlacement(0, 0);
        this.secondaryModeRow = new TriStateControl(ResourceIds2.secondaryModeLabel, ResourceIds2.secondaryModeFirst, ResourceIds2.secondaryModeSecond, this.mainDialog.findViewById(ResourceIds.secondaryModeRow), 8, -1);
        this.secondaryModeRow.setVisibility2(View.GONE);
        this.secondaryModeRow.setPlacement(0, 0);
        // Both action buttons and the close button report to this class's onClick. Only the action
        // buttons start disabled.
        this.primaryButton = StyleHelper.styleButton((Button) this.mainDialog.findViewById(ResourceIds.primaryButton), this);
        this.primaryButton.setEnabled(false);
        this.secondaryButton = StyleHelper.styleButton((Button) this.mainDialog.findViewById(ResourceIds.secondaryButton), this);
        this.secondaryButton.setEnabled(false);
        StyleHelper.styleButton((Button) this.mainDialog.findViewById(ResourceIds.closeButton), this);
    }

    /**
     * Pattern shared by the list dialogs. Hide any previous one, which also cancels ExportUtils
     * work and strips the pending intent. Then build a new dialog at 90 percent of screen width
     * and height, bind an adapter over the current model and mode, size the list to the window
     * height minus 56 dp, and show it. For example, a 2000 px tall screen gives an 1800 px window,
     * and if dpToPixels(56) yields 168 px the list gets 1632 px.
     */
    public void buildShiftDialog() {
        if (this.shiftDialog != null) {
            this.hideDialog(this.shiftDialog);
        }
        this.shiftDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.shiftDialog.setCancelable(true);
        this.shiftDialog.setContentView(LayoutResIds.dialogShiftList);
        if (this.shiftDialog.getWindow() != null) {
            this.shiftDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        if (this.shiftDialog.getWindow() != null) {
            this.shiftDialog.getWindow().getAttributes().height = (int) (StyleHelper.getScreenHeight() * 0.9f);
        }
        this.shiftDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.secondaryListView = (ListView) this.shiftDialog.findViewById(ResourceIds.shiftList);
        FileListAdapter adapter = new FileListAdapter(DesignerApp.getMainActivity(), this.model, 84, this.mode);
        this.secondaryListView.setAdapter(adapter);
        ViewGroup.LayoutParams params = this.secondaryListView.getLayoutParams();
        params.height = (int) (this.shiftDialog.getWindow().getAttributes().height - StyleHelper.dpToPixels(56.0f));
        this.secondaryListView.setLayoutParams(params);
        StyleHelper.styleButton((Button) this.shiftDialog.findViewById(ResourceIds.shiftListCloseButton), this);
        this.shiftDialog.show();
    }

    /**
     * Closing goes through hideDialog, which nulls the field, and every close redraws the main
     * dialog so that edits made in the list show up in the counts and icons. The symbol, char,
     * layout, macro, key-list and modifier close methods follow the same shape.
     */
    private void closeShiftDialog(boolean close) {
        if (close) {
            this.shiftDialog = this.hideDialog(this.shiftDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Same construction as the shift dialog, with an ImageItemListAdapter bound to the model and
     * mode.
     */
    public void buildMacroDialog() {
        if (this.macroDialog != null) {
            this.hideDialog(this.macroDialog);
        }
        this.macroDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.macroDialog.setCancelable(true);
        this.macroDialog.setContentView(LayoutResIds.dialogMacroList);
        if (this.macroDialog.getWindow() != null) {
            this.macroDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        if (this.macroDialog.getWindow() != null) {
            this.macroDialog.getWindow().getAttributes().height = (int) (StyleHelper.getScreenHeight() * 0.9f);
        }
        this.macroDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.macroListView = (ListView) this.macroDialog.findViewById(ResourceIds.macroList);
        ImageItemListAdapter adapter = new ImageItemListAdapter(DesignerApp.getMainActivity(), this.model, 84, this.mode);
        this.macroListView.setAdapter(adapter);
        ViewGroup.LayoutParams params = this.macroListView.getLayoutParams();
        params.height = (int) (this.macroDialog.getWindow().getAttributes().height - StyleHelper.dpToPixels(56.0f));
        this.macroListView.setLayoutParams(params);
        StyleHelper.styleButton((Button) this.macroDialog.findViewById(ResourceIds.macroListCloseButton), this);
        this.macroDialog.show();
    }

    private void closeMacroDialog(boolean close) {
        if (close) {
            this.macroDialog = this.hideDialog(this.macroDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Same construction as the shift dialog, with an ItemListAdapter bound to the model and mode.
     */
    public void buildCharDialog() {
        if (this.charDialog != null) {
            this.hideDialog(this.charDialog);
        }
        this.charDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.charDialog.setCancelable(true);
        this.charDialog.setContentView(LayoutResIds.dialogCharList);
        if (this.charDialog.getWindow() != null) {
            this.charDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        if (this.charDialog.getWindow() != null) {
            this.charDialog.getWindow().getAttributes().height = (int) (StyleHelper.getScreenHeight() * 0.9f);
        }
        this.charDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.charListView = (ListView) this.charDialog.findViewById(ResourceIds.charList);
        ItemListAdapter adapter = new ItemListAdapter(DesignerApp.getMainActivity(), this.model, 84, this.mode);
        this.charListView.setAdapter(adapter);
        ViewGroup.LayoutParams params = this.charListView.getLayoutParams();
        params.height = (int) (this.charDialog.getWindow().getAttributes().height - StyleHelper.dpToPixels(56.0f));
        this.charListView.setLayoutParams(params);
        StyleHelper.styleButton((Button) this.charDialog.findViewById(ResourceIds.charListCloseButton), this);
        this.charDialog.show();
    }

    private void closeCharDialog(boolean close) {
        if (close) {
            this.charDialog = this.hideDialog(this.charDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Same construction as the shift dialog, except that its CheckableListAdapter takes no mode
     * argument.
     */
    public void buildLayoutDialog() {
        if (this.layoutDialog != null) {
            this.hideDialog(this.layoutDialog);
        }
        this.layoutDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.layoutDialog.setCancelable(true);
        this.layoutDialog.setContentView(LayoutResIds.dialogLayoutList);
        if (this.layoutDialog.getWindow() != null) {
            this.layoutDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        if (this.layoutDialog.getWindow() != null) {
            this.layoutDialog.getWindow().getAttributes().height = (int) (StyleHelper.getScreenHeight() * 0.9f);
        }
        this.layoutDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.layoutListView = (ListView) this.layoutDialog.findViewById(ResourceIds.layoutList);
        CheckableListAdapter adapter = new CheckableListAdapter(DesignerApp.getMainActivity(), this.model, 84);
        this.layoutListView.setAdapter(adapter);
        ViewGroup.LayoutParams params = this.layoutListView.getLayoutParams();
        params.height = (int) (this.layoutDialog.getWindow().getAttributes().height - StyleHelper.dpToPixels(56.0f));
        this.layoutListView.setLayoutParams(params);
        StyleHelper.styleButton((Button) this.layoutDialog.findViewById(ResourceIds.layoutListCloseButton), this);
        this.layoutDialog.show();
    }

    private void closeLayoutDialog(boolean close) {
        if (close) {
            this.layoutDialog = this.hideDialog(this.layoutDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Like the other list dialogs, but it also carries the sticker-folder toggle, and its list
     * gives up four times the usual 56 dp.
     */
    public void buildKeyListDialog() {
        if (this.keyListDialog != null) {
            this.hideDialog(this.keyListDialog);
        }
        this.keyListDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.keyListDialog.setCancelable(true);
        this.keyListDialog.setContentView(LayoutResIds.dialogKeyList);
        if (this.keyListDialog.getWindow() != null) {
            this.keyListDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        if (this.keyListDialog.getWindow() != null) {
            this.keyListDialog.getWindow().getAttributes().height = (int) (StyleHelper.getScreenHeight() * 0.9f);
        }
        this.keyListDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.keyListView = (ListView) this.keyListDialog.findViewById(ResourceIds.keyList);
        ToggleItemAdapter adapter = new ToggleItemAdapter(DesignerApp.getMainActivity(), this.model, 84, this.mode);
        this.keyListView.setAdapter(adapter);
        // A new toggle is created on each build and seeded from the model's sticker-folder flag.
        // refreshToggleState reads it back later.
        this.flagToggle = new OptionRow(ResourceIds2.flagToggleLabel, this.keyListDialog.findViewById(ResourceIds.flagToggle), ResourceIds2.folderBadge, 249);
        this.flagToggle.setChecked(this.model.hasStickerFolders());
        // For example, an 1800 px window with 168 px per 56 dp leaves 1800 minus 672, that is 1128
        // px, for the list.
        ViewGroup.LayoutParams params = this.keyListView.getLayoutParams();
        // leaves room for the toggle row below the list
        params.height = (int) (this.keyListDialog.getWindow().getAttributes().height - StyleHelper.dpToPixels(56.0f) * 4.0f);
        this.keyListView.setLayoutParams(params);
        StyleHelper.styleButton((Button) this.keyListDialog.findViewById(ResourceIds.keyListCloseButton), this);
        this.keyListDialog.show();
    }

    private void closeKeyListDialog(boolean close) {
        if (close) {
            this.keyListDialog = this.hideDialog(this.keyListDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Same construction as the shift dialog, with a CheckableItemAdapter that takes no mode
     * argument.
     */
    public void buildModifierDialog() {
        if (this.modifierDialog != null) {
            this.hideDialog(this.modifierDialog);
        }
        this.modifierDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.modifierDialog.setCancelable(true);
        this.modifierDialog.setContentView(LayoutResIds.dialogModifierList);
        if (this.modifierDialog.getWindow() != null) {
            this.modifierDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        if (this.modifierDialog.getWindow() != null) {
            this.modifierDialog.getWindow().getAttributes().height = (int) (StyleHelper.getScreenHeight() * 0.9f);
        }
        this.modifierDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.modifierListView = (ListView) this.modifierDialog.findViewById(ResourceIds.modifierList);
        CheckableItemAdapter adapter = new CheckableItemAdapter(DesignerApp.getMainActivity(), this.model, 84);
        this.modifierListView.setAdapter(adapter);
        ViewGroup.LayoutParams params = this.modifierListView.getLayoutParams();
        params.height = (int) (this.modifierDialog.getWindow().getAttributes().height - StyleHelper.dpToPixels(56.0f));
        this.modifierListView.setLayoutParams(params);
        StyleHelper.styleButton((Button) this.modifierDialog.findViewById(ResourceIds.modifierListCloseButton), this);
        this.modifierDialog.show();
    }

    private void closeModifierDialog(boolean close) {
        if (close) {
            this.modifierDialog = this.hideDialog(this.modifierDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Reuses the secondaryListView field that the shift dialog also writes. Its
     * ReadOnlyItemAdapter is given only the model.
     */
    public void buildSymbolDialog() {
        if (this.symbolDialog != null) {
            this.hideDialog(this.symbolDialog);
        }
        this.symbolDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.symbolDialog.setCancelable(true);
        this.symbolDialog.setContentView(LayoutResIds.dialogSymbolList);
        if (this.symbolDialog.getWindow() != null) {
            this.symbolDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        if (this.symbolDialog.getWindow() != null) {
            this.symbolDialog.getWindow().getAttributes().height = (int) (StyleHelper.getScreenHeight() * 0.9f);
        }
        this.symbolDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.secondaryListView = (ListView) this.symbolDialog.findViewById(ResourceIds.symbolList);
        ReadOnlyItemAdapter adapter = new ReadOnlyItemAdapter(DesignerApp.getMainActivity(), this.model);
        this.secondaryListView.setAdapter(adapter);
        ViewGroup.LayoutParams params = this.secondaryListView.getLayoutParams();
        params.height = (int) (this.symbolDialog.getWindow().getAttributes().height - StyleHelper.dpToPixels(56.0f));
        this.secondaryListView.setLayoutParams(params);
        StyleHelper.styleButton((Button) this.symbolDialog.findViewById(ResourceIds.symbolListCloseButton), this);
        this.symbolDialog.show();
    }

    private void closeSymbolDialog(boolean close) {
        if (close) {
            this.symbolDialog = this.hideDialog(this.symbolDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Only the width is set here, so the height stays at the dialog's default. The first four
     * fields are filled from the model and are read-only in builtin mode, while the date field is
     * always editable. The date is formatted with mainDialog's context, so the main dialog must
     * exist.
     */
    public void buildSettingsDialog() {
        if (this.settingsDialog != null) {
            this.hideDialog(this.settingsDialog);
        }
        this.settingsDialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.settingsDialog.setCancelable(true);
        this.settingsDialog.setContentView(LayoutResIds.dialogSettings);
        if (this.settingsDialog.getWindow() != null) {
            this.settingsDialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        this.settingsDialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
        this.nameField = new TextInputControl(ResourceIds2.nameLabel, this.settingsDialog.findViewById(ResourceIds.nameField), "", 167, 18);
        this.nameField.setHintVisible(true);
        this.nameField.setTextAndNotify(this.model.getBaseName());
        this.nameField.setReadOnly(this.mode == MODE_BUILTIN);
        this.nameField.setPlacement(0, 1);
        this.pathField = new TextInputControl(ResourceIds2.pathLabel, this.settingsDialog.findViewById(ResourceIds.pathField), "", 8, 18);
        this.pathField.setTextAndNotify(this.model.getKeyboardName());
        this.pathField.setReadOnly(this.mode == MODE_BUILTIN);
        this.pathField.setPlacement(0, 2);
        this.descriptionField = new TextInputControl(ResourceIds2.descriptionLabel, this.settingsDialog.findViewById(ResourceIds.descriptionField), "", 8, 18);
        this.descriptionField.setTextAndNotify(this.model.getKeyboardAuthor());
        this.descriptionField.setReadOnly(this.mode == MODE_BUILTIN);
        this.descriptionField.setPlacement(0, 2);
        this.urlField = new TextInputControl(ResourceIds2.urlLabel, this.settingsDialog.findViewById(ResourceIds.urlField), "", 8, 18);
        this.urlField.setTextAndNotify(this.model.getDescription());
        this.urlField.setReadOnly(this.mode == MODE_BUILTIN);
        this.urlField.setPlacement(0, 2);
        this.tagField = new TextInputControl(ResourceIds2.tagLabel, this.settingsDialog.findViewById(ResourceIds.tagField), "", 8, 18);
        this.tagField.setTextAndNotify(FileUtils.formatDateLocale(this.model.getDateTime(), this.mainDialog.getContext()));
        this.tagField.setReadOnly(false);
        this.tagField.setPlacement(0, 3);
        StyleHelper.styleButton((Button) this.settingsDialog.findViewById(ResourceIds.settingsCloseButton), this);
        this.settingsDialog.show();
    }

    /**
     * Copies the four field texts back into the model in the order they were loaded. In builtin
     * mode the same values are also persisted to the KeyboardDatabase settingIndex27 to
     * settingIndex30 slots. This needs buildSettingsDialog to have run first, since the fields are
     * created there.
     */
    private void saveSettings(boolean close) {
        this.model.setBaseName(this.nameField.getText());
        this.model.setKeyboardName(this.pathField.getText());
        this.model.setKeyboardAuthor(this.descriptionField.getText());
        this.model.setDescription(this.urlField.getText());
        if (this.mode == MODE_BUILTIN) {
            KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex27, this.model.getBaseName());
            KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex28, this.model.getKeyboardName());
            KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex29, this.model.getKeyboardAuthor());
            KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex30, this.model.getDescription());
        }
        if (close) {
            this.settingsDialog = this.hideDialog(this.settingsDialog);
        }
        this.refreshDialog(false);
    }

    /**
     * Each run action mutates one category in the model, then redraws with update set to false, so
     * the user's choices on the imported-mode rows stay as they are.
     */
    private void runActionOne() {
        this.model.toggleCodes();
        this.refreshDialog(false);
    }

    private void runActionTwo() {
        this.model.toggleFonts();
        this.refreshDialog(false);
    }

    private void runActionThree() {
        this.model.updateImages();
        this.refreshDialog(false);
    }

    private void runActionFour() {
        this.model.updateDesigns();
        this.refreshDialog(false);
    }

    private void runActionFive() {
        this.model.toggleStickers();
        this.refreshDialog(false);
    }

    private void runActionSix() {
        this.model.updateWordLists();
        this.refreshDialog(false);
    }

    /**
     * Mode and inputs are stored before the dialog is rebuilt and the loader is started, because
     * DesignLoader reads them from the instance on its own thread. Showing is posted to the main
     * looper, so it runs after the current UI work, while prepareDialogView runs immediately.
     */
    public void startWithFlags(boolean enabled, boolean visible, boolean locked) {
        this.mode = MODE_BUILTIN;
        this.startEnabled = enabled;
        this.startVisible = visible;
        this.startLocked = locked;
        this.buildMainDialog(this.activity);
        (new Handler(Looper.getMainLooper())).post(new ShowMainDialogRunnable(this));
        startRefreshThread();
        prepareDialogView();
    }

    /**
     * Same order as startWithFlags, but the dialog is rebuilt against the given activity and
     * RecreateMainDialogRunnable is posted.
     */
    public void startWithIntent(Intent intent, MainActivity activity) {
        this.mode = MODE_IMPORTED;
        this.pendingIntent = intent;
        this.buildMainDialog(activity);
        (new Handler(Looper.getMainLooper())).post(new RecreateMainDialogRunnable(this));
        startRefreshThread();
        prepareDialogView();
    }

    /**
     * Same order as startWithFlags, storing the text and posting ReshowMainDialogRunnable.
     */
    public void startWithText(String text) {
        this.mode = MODE_IMPORTED;
        this.pendingText = text;
        this.buildMainDialog(this.activity);
        (new Handler(Looper.getMainLooper())).post(new ReshowMainDialogRunnable(this));
        startRefreshThread();
        prepareDialogView();
    }

    /**
     * Removes backslashes, slashes and colons before storing the name, so a/b:c becomes abc. The
     * hint then shows the source file name, falling back to the zip file name when that is null.
     */
    public void saveProfileName() {
        // path separators are not allowed in the name
        String name = this.nameField.getText().replace("\\", "").replace("/", "").replace(":", "");
        this.model.setBaseName(name);
        this.nameField.setHintText(this.model.getSourceFileName() != null ? this.model.getSourceFileName() : this.model.getZipFileName());
    }

    /**
     * One unchained if per button id. Closing a list dialog or the settings dialog redraws the
     * main dialog, and the settings close also saves the fields first. The close button only hides
     * the main dialog, through hideDialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.closeButton) {
            this.mainDialog = this.hideDialog(this.mainDialog);
        }
        if (view.getId() == ResourceIds.settingsCloseButton) {
            this.saveSettings(true);
        }
        if (view.getId() == ResourceIds.charListCloseButton) {
            this.closeCharDialog(true);
        }
        if (view.getId() == ResourceIds.layoutListCloseButton) {
            this.closeLayoutDialog(true);
        }
        if (view.getId() == ResourceIds.shiftListCloseButton) {
            this.closeShiftDialog(true);
        }
        if (view.getId() == ResourceIds.macroListCloseButton) {
            this.closeMacroDialog(true);
        }
        if (view.getId() == ResourceIds.keyListCloseButton) {
            this.closeKeyListDialog(true);
        }
        if (view.getId() == ResourceIds.modifierListCloseButton) {
            this.closeModifierDialog(true);
        }
        if (view.getId() == ResourceIds.symbolListCloseButton) {
            this.closeSymbolDialog(true);
        }
        if (view.getId() == ResourceIds.primaryButton) {
            try {
                // The button is disabled before the export starts and stays so until a later
                // refresh re-enables it. On success any message is hidden, while an exception
                // shows its localized message instead.
                this.primaryButton.setEnabled(false);
                ExportUtils.startExport(this.model, isOptionToggled());
                this.messageView.setVisibility(View.GONE);
            } catch (Exception ex) {
                this.messageView.setText(ex.getLocalizedMessage());
                this.messageView.setVisibility(View.VISIBLE);
            }
        }
        if (view.getId() == ResourceIds.secondaryButton) {
            try {
                this.secondaryButton.setEnabled(false);
                // Import is started with fixed flags, and errors are shown the same way as for
                // export.
                ExportUtils.startImport(this.model, false, false, true, true);
                this.messageView.setVisibility(View.GONE);
            } catch (Exception ex) {
                this.messageView.setText(ex.getLocalizedMessage());
                this.messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-attaches the assistant popup to the main dialog's decor view, but only if the popup is
     * already showing and the window exists.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (AssistantPopup.isShowing() && this.mainDialog.getWindow() != null) {
            AssistantPopup.showInstance(this.mainDialog.getWindow().getDecorView());
        }
    }
}
