/*
 * Writes the selected parts of a prepared keyboard bundle into the app's database and files, then
 * refreshes the editor. run imports in a fixed order: code blocks, keyboard designs, images,
 * fonts, stickers, word lists, then emoji favorites. Each section runs only when its count is
 * positive and posts progress to its own dialog. The first imported design and the first sticker
 * category are kept and, when showProgress is set, handed to ParamRunnable on the main thread.
 * After the try, CleanupRunnable is posted to the UI thread whenever the main activity exists.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.EditorConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.keyboard.Category;
import app.keyboard.ExportJob;
import app.keyboard.KeyboardBundle;
import app.keyboard.KeyboardConfig;
import app.keyboard.KeyboardDesign;
import app.keyboard.LibraryItem;
import app.keyboard.Option;
import app.keyboard.ResourceRef;
import app.keyboard.ResourceReference;
import app.keyboard.ThemeEntry;
import app.res.ResourceIds;
import app.script.CodeBlock;
import app.keyboard2.KeyboardTestRunner;
import app.ui.PanelDialog;

/**
 * A thread to import prepared keyboard data into the database.
 */
class ImportThread extends Thread {
    /**
     * Source of every count and list that run reads; isModified and the folder flags also decide
     * target names and which folder entries are created.
     */
    final KeyboardBundle bundle;
    /**
     * ORed with the dialog's mode checks: it lets existing code blocks and stickers be replaced,
     * and sets primary mode for design import.
     */
    final boolean forcePrimary;
    /**
     * Only the code-block and sticker sections and the final ParamRunnable check this; designs,
     * images, fonts and word lists post progress whether or not it is set.
     */
    final boolean showProgress;
    /**
     * ORed with isSecondaryModeSelected for design import, and also passed on to ParamRunnable.
     */
    final boolean forceSecondary;
    /**
     * When true, getIconFor(null) is called on each imported sticker.
     */
    final boolean clearIcons;
    /**
     * A thread to import prepared keyboard data into the database.
     * @param bundle The prepared keyboard data bundle.
     * @param forcePrimary Whether data that should replace default actions should replace.
     * @param showProgress Whether to show progress dialogs while saving.
     * @param forceSecondary Whether to replace secondary action data.
     * @param clearIcons Whether icons should be generated for added stickers automatically.
     */
    ImportThread(KeyboardBundle bundle, boolean forcePrimary, boolean showProgress, boolean forceSecondary, boolean clearIcons) {
        // The order here differs from ExportUtils.startImport, which takes forceSecondary first
        // and reorders the values when it constructs this thread.
        this.bundle = bundle;
        this.forcePrimary = forcePrimary;
        this.showProgress = showProgress;
        this.forceSecondary = forceSecondary;
        this.clearIcons = clearIcons;
    }

    /**
     * Refreshes views based on input, when a new design was imported.
     * @param designBundle The input from a file about to be imported.
     * @param refreshTextBox The flag that determines whether a text box should be refreshed.
     * @param category The category for which to refresh the list UI.
     */
    static void applyImportResult(KeyboardDesign designBundle, boolean refreshTextBox, Category category) {
        // Passes false, where hideImportProgress passes true.
        DesignDialogs.dismissAll(false);
        // The layout refresh needs both a design and a live main activity; the category refresh
        // below does not.
        if (designBundle != null && DesignerApp.getMainActivity() != null) {
            // getDesignerOrNull is checked again before each page because it can return null.
            if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageJson() != null) {
                DesignerApp.getDesignerOrNull().getPageJson().showLayout(designBundle);
            }
            if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
                DesignerApp.getDesignerOrNull().getPageEditor().clearSelection();
                DesignerApp.getDesignerOrNull().getPageEditor().reloadKeyList();
            }
            // The design is made current before selectLayout picks its first mode.
            DesignerApp.setDesign(designBundle);
            DesignerApp.selectLayout(designBundle.getFirstMode());
            if (DesignerApp.getDesignerOrNull() != null) {
                // Switches to the JSON page once the layout has been shown there.
                DesignerApp.getDesignerOrNull().setCurrentPage(UIControls.getPageIndexJson());
            }
            // Forces the keyboard view to redraw with the new design.
            KeyboardView.invalidateViewById(ResourceIds.keyboardViewId);
        }
        if (refreshTextBox) {
            // Runs even when designBundle is null.
            EditorConnector.updateInputState(0);
        }
        if (category != null && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageSettings() != null) {
            // Shows the category on the settings page and then switches to the layers page, so a
            // category moves the view after any design refresh above.
            DesignerApp.getDesignerOrNull().getPageSettings().setKeyboard(category);
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().setCurrentPage(UIControls.getPageIndexLayers());
            }
        }
    }

    /**
     * Passes key result 3 to the keyboard test runner.
     */
    static void openKeyboardTab() {
        // The done flag is set before the event is passed to the runner.
        KeyboardTestRunner.setImportDone(true);
        KeyboardTestRunner.onInputEvent(3, 0);
    }

    /**
     * Hides progress dialogs.
     */
    static void hideImportProgress() {
        // Passes true, unlike the false used at the start of applyImportResult.
        DesignDialogs.dismissAll(true);
    }

    /**
     * Runs the process.
     */
    @Override
    public void run() {
        // Holds the first imported layout; it stays null when no designs are selected.
        KeyboardDesign designBundle = null;
        // Holds the category of the first imported sticker; it stays null when no stickers are
        // selected.
        Category category = null;
        try {
            // total is reused as the item count of each section in turn.
            int total = bundle.countEnabledCodes();
            if (total > 0) {
                // import code blocks
                int index = 0;
                // When notReplace is true, a code block that already exists gets a new ID instead
                // of overwriting the stored one.
                boolean notReplace = !DesignDialogs.isPrimaryModeSelected() && !forcePrimary;
                if (showProgress) DesignDialogs.postKeyboardProgress(true, 0);
                for (ThemeEntry record : bundle.getEnabledCodes()) {
                    index++;
                    CodeBlock handler = record.getRecord();
                    boolean exists = FileStore.codeBlockExists(handler);
                    // A block with a null or empty ID gets a new one whatever the mode.
                    if ((notReplace && exists)
                            || handler.getBlockId() == null
                            || handler.getBlockId().sameAs(AppId.empty())) {
                        handler.generateId();
                    }
                    KeyboardDatabase.registerHandler(handler);
                    KeyboardDatabase.exportBundle(handler);
                    // Multiplying before dividing keeps integer progress above 0 before the last
                    // step; for example, 2 of 3 gives 200 / 3 = 66.
                    if (showProgress) DesignDialogs.postKeyboardProgress(true, index * 100 / total);
                }
                // Scripts are refreshed once, after every block has been registered.
                KeyboardEditorDialog.refreshScripts();
                if (showProgress) {
                    DesignDialogs.postKeyboardProgress(false, 100);
                    PanelDialog.setIndex(0);
                }
            }
            total = bundle.countSelectedDesigns();
            if (total > 0) {
                // import keyboard layouts
                int index = 0;
                List<KeyboardDesign> designBundles = new ArrayList<>();
                DesignDialogs.postNumberProgress(true, 0);
                // Primary mode here comes from hasItemsInPrimaryMode, not from
                // isPrimaryModeSelected as in the code-block and sticker sections.
                boolean primaryMode = DesignDialogs.hasItemsInPrimaryMode() || forcePrimary;
                boolean secondaryMode = DesignDialogs.isSecondaryModeSelected() || forceSecondary;
                // Indexing runs once, before any importKey call.
                KeyboardDatabase.indexDesigns();
                for (KeyboardConfig keyboardStub : bundle.getSelectedDesigns()) {
                    index++;
                    // Each stub's layout is replaced by the design that importKey builds from its
                    // JSON.
                    keyboardStub.setLayout(KeyboardDatabase.importKey(keyboardStub.getJson(), primaryMode, secondaryMode));
                    DesignDialogs.postNumberProgress(true, index * 100 / total);
                    designBundles.add(keyboardStub.getLayout());
                    if (designBundle == null) designBundle = keyboardStub.getLayout();
                }
                // Caches are cleared after every design is imported and before any is saved.
                KeyboardDatabase.clearCaches();
                for (KeyboardDesign designBundle1 : designBundles) {
                    // Each design is saved, gets applyWordsToItems against the full list of
                    // imported designs, and is saved again.
                    KeyboardDatabase.saveDesign(designBundle1, true, false);
                    designBundle1.applyWordsToItems(designBundles);
                    KeyboardDatabase.saveDesign(designBundle1, true, false);
                }
                // This pass starts only after every design has had words applied, and saves each
                // one with the last flag set to true.
                for (KeyboardDesign designBundle1 : designBundles) {
                    KeyboardDatabase.saveDesign(designBundle1, true, true);
                }
                DesignDialogs.postNumberProgress(false, 100);
            }
            // import all symbols
            total = bundle.countSelectedImages();
            if (total > 0) {
                int index = 0;
                DesignDialogs.postSymbolProgress(true, 0);
                for (ExportJob pair : bundle.getSelectedImages()) {
                    // In a modified bundle, a job with a folder is stored under that folder name;
                    // otherwise its title is used.
                    String targetName = bundle.isModified() && !pair.getFolder().isEmpty() ? pair.getFolder() : pair.getTitle();
                    // Only the first file the job exports is copied into images.
                    if (FileUtils.copyFromFilesDir("images", pair.export()[0], targetName)) {
                        // index advances only on a successful copy, so with 1 of 2 copies failing
                        // the bar shows 50 until the final post of 100.
                        index++;
                        DesignDialogs.postSymbolProgress(true, index * 100 / total);
                        // For a renamed image, the selected designs get the title and the new
                        // folder name passed to applyTextToDesigns.
                        if (bundle.countSelectedDesigns() > 0 && bundle.isModified() && !pair.getFolder().isEmpty()) bundle.applyTextToDesigns(pair.getTitle(), pair.getFolder());
                    }
                }
                DesignDialogs.postSymbolProgress(false, 100);
                // Image files are reloaded and all designs saved once, after the loop.
                DesignerApp.reloadImageFiles();
                KeyboardDatabase.saveAllDesigns();
            }
            // import all fonts
            total = bundle.countSelectedFonts();
            if (total > 0) {
                int index = 0;
                DesignDialogs.postReturnProgress(true, 0);
                for (ResourceRef file : bundle.getUsableFonts()) {
                    // Same naming rule as images, using the subfolder in place of the folder.
                    String targetName = bundle.isModified() && !file.getSubfolder().isEmpty() ? file.getSubfolder() : file.getFileName();
                    if (FileUtils.copyFromFilesDir("fonts", file.getFile(), targetName)) {
                        index++;
                        DesignDialogs.postReturnProgress(true, index * 100 / total);
                        // Each imported font is stored as the font setting, so with several fonts
                        // the last one copied stays set.
                        KeyboardDatabase.setSetting(KeyboardDatabase.FONT_SETTING, targetName);
                        // The font is reloaded and the current layout and design are invalidated
                        // after each font, so they redraw with it.
                        StyleHelper.loadFont(true);
                        if (KeyboardDatabase.getCurrentLayout() != null) KeyboardDatabase.getCurrentLayout().invalidate();
                        if (DesignerApp.getCurrentDesign() != null) DesignerApp.getCurrentDesign().invalidate();
                    }
                }
                DesignDialogs.postReturnProgress(false, 100);
            }
            // import all stickers
            total = bundle.countSelectedStickers();
            if (total > 0) {
                int index = 0;
                // Same rule as for code blocks: when true, existing stickers are reset instead of
                // replaced.
                boolean notReplace = !DesignDialogs.isPrimaryModeSelected() && !forcePrimary;
                if (showProgress) DesignDialogs.postSpaceProgress(true, 0);
                // A folder is created only when no entry with its name exists; its parent is
                // looked up by the folder's label.
                if (!bundle.getStickerFolders().isEmpty() && DesignDialogs.hasEntriesAndFlag()) {
                    for (ResourceReference createGroup : bundle.getStickerFolders()) {
                        if (KeyboardDatabase.findEntryByName(createGroup.getName()) == null) KeyboardDatabase.addWordList(createGroup.getTitle(), createGroup.getName(), KeyboardDatabase.findEntryByName(createGroup.getLabel()));
                    }
                }
                // The map is read after the folders are created, so new folders can be resolved as
                // parents.
                HashMap<AppId, Category> entriesMap = KeyboardDatabase.getEntriesByName();
                for (Option record : bundle.getSelectedStickers()) {
                    index++;
                    // With notReplace set, a sticker whose key already exists has its data reset
                    // to default before it is saved.
                    if (notReplace && KeyboardDatabase.containsEntry(record.getType().getKey())) record.getType().getData().resetToDefault();
                    record.getType().resolveParent(entriesMap);
                    KeyboardDatabase.savePage(record.getType().getData(), true, true);
                    KeyboardDatabase.registerItem(record.getType());
                    if (clearIcons) record.getType().getIconFor(null);

                    if (showProgress) DesignDialogs.postSpaceProgress(true, index * 100 / total);
                    // Only the first sticker's category is kept for the refresh after the import.
                    if (category == null) category = record.getType();
                }
                if (showProgress) {
                    DesignDialogs.postSpaceProgress(false, 100);
                    PanelDialog.setIndex(0);
                }
            }
            // import and save local word lists
            total = bundle.getSelectedWordListTotals()[0];
            if (total > 0) {
                int index = 0;
                DesignDialogs.postShiftProgress(true, 0);
                for (LibraryItem item : bundle.getSelectedWordLists()) {
                    index++;
                    // Each word list is imported from its own JSON.
                    KeyboardDatabase.importWordLists(item.getJson());
                    DesignDialogs.postShiftProgress(true, index * 100 / total);
                }
                DesignDialogs.postShiftProgress(false, 100);
            }
            // Emoji favorites are imported only when the bundle allows text editing; categories
            // are trimmed first only when it also has custom fonts.
            if (bundle.allowsTextEdit()) {
                // import and save Emoji Favorites
                if (bundle.hasCustomFonts()) {
                    EmojiManager.trimCategories();
                }
                for (Map.Entry<Integer, String> item : bundle.getEmojiFavorites().entrySet()) {
                    // Key k maps to FIRST_CATEGORY + k - 1, so key 1 is the first category; keys
                    // below 1 or above CATEGORY_SPAN + 1 are skipped.
                    int index2 = item.getKey() + EmojiManager.FIRST_CATEGORY - 1;
                    // Each comma-separated code is parsed on its own and added as one favourite.
                    String[] codes = item.getValue().split(",");
                    if (index2 < EmojiManager.FIRST_CATEGORY || index2 > (EmojiManager.FIRST_CATEGORY + EmojiManager.CATEGORY_SPAN)) continue;
                    for (String code : codes) {
                        EmojiManager.addFavourite(index2, new EmojiManager(null, index2, KeySequence.parseKeys(code), ""));
                    }
                }
            }
            if (showProgress) {
                // A delay of 0 queues the runnable on the main thread after messages already
                // waiting; it gets the first design, forceSecondary and the first category.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new ParamRunnable(designBundle, forceSecondary, category),
                        0);

            }
            if (KeyboardDatabase.isLoaded()) {
                // DrainRunnable runs 400 ms later, and only when the database is loaded.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new DrainRunnable(),
                        400);
            }
        } catch (Exception e) {
            // Any exception skips the remaining import steps and is reported.
            KeyboardDatabase.handleError(e);
        }
        // Reached after a full import and after an exception that handleError does not rethrow.
        if (DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new CleanupRunnable());
        }
    }
}
