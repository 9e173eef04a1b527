/*
 * Keeps an undo history for keyboard designs and sticker pages. Entries live in memory per id
 * string, newest at index 0, beside a per-id step index that marks which entry the live object
 * shows. recordDesignChange and recordStickerChange serialize the live object, drop the entries in
 * front of the current step, and then merge into or prepend to the list. They persist a meta text
 * file (the step on its first line, then one record string per line) plus one JSON file per entry
 * through FileStore. Undo and redo shift the step by one, and goToDesignStep/goToStickerStep load
 * that entry's cached JSON back into the live object, save it and refresh the views. Loading runs
 * as this AsyncTask: doInBackground reads the meta files for the task index it is given, and
 * onPostExecute sets the loaded flag that gates the step queries and most change reports.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;

import app.keyboard.Category;
import app.keyboard.GridCell;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardPage2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.ui.GridDialog;
import app.ui.StickureEditorHolder;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.KDHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages undo/redo history for designs and stickers.
 *
 * <p>The class persists history metadata and snapshot files, keeps per-item step offsets, and
 * replays snapshots back into the live design objects when the user undoes or redoes.
 */
@SuppressWarnings("unchecked")
public class HistoryManager extends AsyncTask<Object, Object[], Integer> {

    /**
     * Maps a design id or page id string to a raw List of ItemRecord, newest first. Designs and
     * pages share this one map, so their ids share one key space.
     */
    private static final HashMap histories = new HashMap<>();
    /**
     * Maps a design id to the Integer index of the entry the live design shows. A missing or null
     * value reads as step 0.
     */
    private static final HashMap designSteps = new HashMap<>();
    /**
     * Same as designSteps, for sticker page ids.
     */
    private static final HashMap stickerSteps = new HashMap<>();
    /**
     * Cached max-steps setting. -1 means it has not been read yet, and resetMaxSteps puts it back
     * to -1 so the next getMaxSteps rereads the setting.
     */
    private static int maxSteps = -1;
    private static boolean loaded = false;
    private static boolean secondaryLoaded = false;
    /**
     * Hold the result of the latest hasNextDesign / hasNextSticker call. Each call recomputes its
     * value before returning it.
     */
    private static boolean nextDesignCache = false;
    private static boolean nextStickerCache = false;
    private static String lastDesignKey = "";
    private static String lastStickerKey = "";

    /**
     * With useArchive the entry comes from the archive tag slot through snapshotDesign and
     * designSteps is left as it is. Otherwise the entry at index step of the in-memory list is
     * loaded and becomes the new step. Returns false and changes nothing when the list, the entry
     * or its JSON is missing.
     */
    public static boolean goToDesignStep(int step, boolean useArchive) {
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        boolean success = false;
        if (useArchive) {
            ItemRecord itemRecord = snapshotDesign(step);
            if (itemRecord != null) {
                design.loadFromJson(itemRecord.getCachedJson(null), true, false);
                success = true;
            }
        } else {
            String id = design.getId().toString();
            // Without a list for this id the method falls through with success still false.
            List historyList = histories.containsKey(id) ? (List<ItemRecord>) histories.get(id) : null;
            if (historyList != null) {
                // A step at or beyond the list size yields null, so the call fails instead of
                // throwing.
                ItemRecord itemRecord = historyList.size() > step ? (ItemRecord) historyList.get(step) : null;
                if (itemRecord != null) {
                    JSONObject cachedJson = itemRecord.getCachedJson(id);
                    if (cachedJson != null) {
                        // The step is stored before the load, so anything reading getDesignStep
                        // during or after the load sees the new position.
                        designSteps.put(id, step);
                        design.loadFromJson(cachedJson, true, false);
                        success = true;
                    }
                }
            }
        }

        if (success) {
            // After a successful load the design is completed, saved to the database and switched
            // to its first mode before any view is refreshed.
            design.ensureChildren();
            KeyboardDatabase.saveDesign(design, true, false);
            design.showMember(design.getFirstMode(), false);
            if (useArchive) {
                // Only archive restores report here, using the restore flag of
                // recordDesignChangeReport.
                recordDesignChangeReport(design, true);
            }

            KeyboardView keyboardView = KeyboardView.getViewById(ResourceIds.keyboardView);
            if (keyboardView != null) {
                // Marks the keyboard view to re-read its initial values for the replaced design.
                keyboardView.setIsMustSetInitValues(true);
            }

            DesignerApp.applyDesignToViews(design);
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().refresh();
            }
            // The controls now show the step; the changes they send for it are no new step.
            KeyboardHandler.getInstance().removeMessages(2);
        }
        return success;
    }

    /**
     * success starts true and is cleared by any missing list, entry, archive record or JSON. The
     * editor holder, when given, is flagged as editing for the whole replay, including the failing
     * paths, and cleared at the end.
     */
    public static boolean goToStickerStep(int step, boolean useArchive, KeyboardPage2 page, StickureEditorHolder stickureEditorHolder) {
        boolean success;
        if (stickureEditorHolder != null) {
            stickureEditorHolder.setEditing(true);
        }
        success = true;

        if (useArchive) {
            // Archive path: the record's JSON sits in its second slot, read with getCachedJsonAlt,
            // and stickerSteps is not touched.
            ItemRecord itemRecord = snapshotSticker(step, page);
            if (itemRecord != null) {
                page.loadFromJson(itemRecord.getCachedJsonAlt(null));
            } else {
                success = false;
            }
        } else {
            String id = page.getIdString();
            List historyList = histories.containsKey(id) ? (List<ItemRecord>) histories.get(id) : null;
            if (historyList != null) {
                ItemRecord itemRecord = historyList.size() > step ? (ItemRecord) historyList.get(step) : null;
                if (itemRecord != null) {
                    JSONObject cachedJson = itemRecord.getCachedJsonAlt(id);
                    if (cachedJson != null) {
                        stickerSteps.put(id, step);
                        page.loadFromJson(cachedJson);
                        // Unlike the design path, the new step is written to the page's meta file
                        // right away, together with that entry's JSON.
                        saveStickerEntry(id, itemRecord);
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        }

        if (success) {
            KeyboardDatabase.savePage(page, false, false);
            page.refreshState();
            if (useArchive) {
                // Archive restores report type 20 with a fixed label instead of the page name.
                reportStickerChangeReport(page, 20, "Stickure");
            }
            if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageSettings() != null) {
                DesignerApp.getDesignerOrNull().getPageSettings().updateContent();
                DesignerApp.getDesignerOrNull().getPageSettings().refreshLayout();
            }
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().refresh();
            }
        }
        if (stickureEditorHolder != null) {
            stickureEditorHolder.setEditing(false);
        }
        return success;
    }

    /**
     * Returns the current design's entry at index, or null when the design has no list or the list
     * is no longer than index.
     */
    public static ItemRecord getDesignEntry(int index) {
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        if (histories.containsKey(design.getId().toString()) && ((List<ItemRecord>) histories.get(design.getId().toString())).size() > index) {
            return ((List<ItemRecord>) histories.get(design.getId().toString())).get(index);
        } else {
            return null;
        }
    }

    /**
     * Builds a record that lives only for this call from archive slot tagIndex: the stored date,
     * the design name and the archived design JSON in the first data slot. The sticker slot stays
     * null. Returns null when the design's archive does not exist.
     */
    public static ItemRecord snapshotDesign(int tagIndex) {
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        String keyword = design == null ? "" : design.getId().toString();
        ItemRecord itemRecord = null;

        if (FileStore.archiveExists(keyword)) {
            itemRecord = new ItemRecord(
                    AppId.empty(),
                    FileStore.loadArchiveTagDate(keyword, tagIndex),
                    0,
                    design != null ? design.getName() : "",
                    FileStore.loadArchiveTag(keyword, tagIndex),
                    null,
                    new ArrayList<>()
            );
        }
        return itemRecord;
    }

    public static int getCurrentDesignStep() {
        return getDesignStep(DesignerApp.getCurrentDesign());
    }

    /**
     * Unboxes the stored Integer. Absent or null entries give 0.
     */
    private static int getDesignIndex(String id) {
        if (designSteps.containsKey(id) && designSteps.get(id) != null) {
            return (int) designSteps.get(id);
        } else {
            return 0;
        }
    }

    /**
     * A null design, or one with no stored step, reads as step 0.
     */
    public static int getDesignStep(KeyboardDesign design) {
        if (design != null && designSteps.containsKey(design.getId().toString()) && designSteps.get(design.getId().toString()) != null) {
            return getDesignIndex(design.getId().toString());
        } else {
            return 0;
        }
    }

    /**
     * Formats the date of the entry at the current step as 24-hour HH:mm:ss in the US locale. For
     * example, an entry dated at 14:05:09 gives "14:05:09". Returns an empty string when there is
     * no design, no id, or no entry at that step.
     */
    public static String getDesignTime() {
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        if (design != null && design.getId() != null) {
            int currentIndex = getDesignStep(design);
            if (histories.containsKey(design.getId().toString()) && ((List<ItemRecord>) histories.get(design.getId().toString())).size() > currentIndex) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
                return df.format(((List<ItemRecord>) histories.get(design.getId().toString())).get(currentIndex).getDate());
            }
        }
        return "";
    }

    /**
     * Entry count for any id, design or page. 0 when no list is stored.
     */
    public static int countEntries(String id) {
        if (histories.containsKey(id) && histories.get(id) != null) {
            return ((List<ItemRecord>) histories.get(id)).size();
        } else {
            return 0;
        }
    }

    public static int getDesignEntryCount() {
        return countDesignEntries(DesignerApp.getCurrentDesign());
    }

    /**
     * 0 when the design has no list yet.
     */
    public static int countDesignEntries(KeyboardDesign design) {
        int count = 0;
        if (histories.containsKey(design.getId().toString())) {
            count = ((List<ItemRecord>) histories.get(design.getId().toString())).size();
        }
        return count;
    }

    /**
     * Compares the given record's design JSON against archive slot 0, with the record as the first
     * argument of JsonDiff.diff, the same order recordDesignChange uses for new against newest.
     * Returns an empty list when either side is missing.
     */
    public static List getDesignDiffs(ItemRecord itemRecord) {
        List diffs = new ArrayList<JsonDiff>();
        ItemRecord zeroItemRecord = snapshotDesign(0);
        if (zeroItemRecord != null && itemRecord != null) {
            diffs = JsonDiff.diff("", itemRecord.getCachedJson(""), zeroItemRecord.getCachedJson(""));
        }
        return diffs;
    }

    /**
     * Reads the setting once and caches it. Changes to the setting are seen only after
     * resetMaxSteps.
     */
    static int getMaxSteps() {
        if (maxSteps == -1) {
            maxSteps = KeyboardDatabase.getSettingInt(KeyboardDatabase.settingIndex33);
        }
        return maxSteps;
    }

    public static int getActiveDesignStep() {
        return getDesignStep(DesignerApp.getCurrentDesign());
    }

    /**
     * Uses the current design item, while getStickerTime uses the page held by the page-settings
     * editor.
     */
    public static int getActiveStickerStep() {
        return getStickerStep(DesignerApp.getCurrentDesignItem());
    }

    /**
     * Mirror of snapshotDesign for a page: the archived JSON goes into the second data slot, which
     * getCachedJsonAlt reads, and the first slot is null.
     */
    public static ItemRecord snapshotSticker(int tagIndex, KeyboardPage2 page) {
        String keyword = page == null ? "" : page.getIdString();
        ItemRecord itemRecord = null;

        if (FileStore.archiveExists(keyword)) {
            itemRecord = new ItemRecord(
                    AppId.empty(),
                    FileStore.loadArchiveTagDate(keyword, tagIndex),
                    0,
                    page != null ? page.getName() : "",
                    null,
                    FileStore.loadArchiveTag(keyword, tagIndex),
                    new ArrayList<>()
            );
        }
        return itemRecord;
    }

    /**
     * A null page, or one with no stored step, reads as step 0.
     */
    public static int getStickerStep(KeyboardPage2 page) {
        if (page != null && stickerSteps.containsKey(page.getIdString()) && stickerSteps.get(page.getIdString()) != null) {
            return getStickerIndex(page.getIdString());
        } else {
            return 0;
        }
    }

    private static int getStickerIndex(String id) {
        if (stickerSteps.containsKey(id) && stickerSteps.get(id) != null) {
            return (int) stickerSteps.get(id);
        } else {
            return 0;
        }
    }

    /**
     * The page comes from the page-settings editor and is null when no designer or settings panel
     * is open, in which case the result is an empty string. Otherwise the entry at the page's step
     * is formatted as HH:mm:ss.
     */
    public static String getStickerTime() {
        KeyboardPage2 activePage = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageSettings() != null ? DesignerApp.getDesignerOrNull().getPageSettings().getKeyFromEditor() : null;
        if (activePage != null && activePage.getPageId() != null) {
            int stickerIndex = getStickerStep(activePage);
            if (histories.containsKey(activePage.getIdString()) && ((List<ItemRecord>) histories.get(activePage.getIdString())).size() > stickerIndex) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
                return df.format(((List<ItemRecord>) histories.get(activePage.getIdString())).get(stickerIndex).getDate());
            }
        }
        return "";
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Both previous-checks require the load to have finished and the step to be above 0, since
     * undo targets step - 1.
     */
    public static boolean hasPreviousDesign() {
        return loaded && getDesignStep(DesignerApp.getCurrentDesign()) > 0;
    }

    public static boolean hasPreviousSticker() {
        return loaded && getStickerStep(DesignerApp.getCurrentDesignItem()) > 0;
    }

    public static boolean hasNextDesign() {
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        String currentKey = design == null ? "" : design.getId().toString();
        // Computed on every call, as the steps and histories change under the same id. A next
        // entry needs at least step+2 entries: at step 1 an entry must exist at index 2.
        nextDesignCache = loaded
                && getDesignStep(design) < getMaxSteps()
                && design != null
                && histories.containsKey(currentKey)
                && ((List<ItemRecord>) histories.get(currentKey)).size() > getDesignStep(design) + 1;
        lastDesignKey = currentKey;
        return nextDesignCache;
    }

    public static boolean hasNextSticker() {
        KeyboardPage2 page = DesignerApp.getCurrentDesignItem();
        String currentKey = page == null ? "" : page.getIdString();
        // Computed on every call, as hasNextDesign, keyed by the page id.
        nextStickerCache = loaded
                && getStickerStep(page) < getMaxSteps()
                && page != null
                && histories.containsKey(currentKey)
                && ((List<ItemRecord>) histories.get(currentKey)).size() > getStickerStep(page) + 1;
        lastStickerKey = currentKey;
        return nextStickerCache;
    }

    private static void refreshView() {
        DesignerApp.getDesignerOrNull().refresh();
    }

    public static void redoSticker(KeyboardPage2 page, StickureEditorHolder stickureEditorHolder) {
        redoStickerStep(page, stickureEditorHolder);
    }

    private static void refreshUi() {
        DesignerApp.getDesignerOrNull().refresh();
    }

    public static void undoSticker(KeyboardPage2 page, StickureEditorHolder stickureEditorHolder) {
        undoStickerStep(page, stickureEditorHolder);
    }

    /**
     * Targets the index one below the page's current step, in the in-memory list.
     */
    private static void undoStickerStep(KeyboardPage2 page, StickureEditorHolder stickureEditorHolder) {
        int newStep = getStickerStep(page) - 1;
        goToStickerStep(newStep, false, page, stickureEditorHolder);
    }

    public static void refreshEditor() {
        refreshView();
    }

    /**
     * Moves to step + 1 only when the page's list holds an entry at that index, and does nothing
     * otherwise. Unlike redoDesign, getMaxSteps is not consulted here.
     */
    private static void redoStickerStep(KeyboardPage2 page, StickureEditorHolder stickureEditorHolder) {
        int currentStep = getStickerStep(page);
        int newStep = currentStep + 1;
        String id = page.getIdString();
        if (histories.containsKey(id) && histories.get(id) != null && ((List<ItemRecord>) histories.get(id)).size() > newStep) {
            goToStickerStep(newStep, false, page, stickureEditorHolder);
        }
    }

    public static void refreshPanel() {
        refreshUi();
    }

    /**
     * Restores report message type 8 and other design changes report type 2, both labelled with
     * the design name. Like every reportUrl call, this sends nothing before loading ends or in
     * compact mode.
     */
    public static void recordDesignChangeReport(KeyboardDesign design, boolean isRestore) {
        int messageType = isRestore ? 8 : 2;
        reportUrl(design, messageType, design.getName());
    }

    /**
     * Does nothing at step 0 or when the design has no list. Otherwise it loads the entry at step
     * - 1 from memory.
     */
    public static void undoDesign() {
        boolean hasUndo = true;
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        String id = design.getId().toString();
        if (getDesignStep(design) <= 0 || !histories.containsKey(id) || histories.get(id) == null) {
            hasUndo = false;
        }
        if (hasUndo) {
            int newStep = getDesignStep(design) - 1;
            goToDesignStep(newStep, false);
        }
    }

    /**
     * Follows key, then column, then board to find the design. If any link is null the design
     * stays null and reportUrl drops the type 7 message.
     */
    public static void reportProjectChange(KeyboardKey keyboardKey) {
        KeyboardDesign design = null;
        if (keyboardKey != null) {
            if (keyboardKey.getKey() != null && keyboardKey.getKey().getColumn() != null) {
                design = keyboardKey.getKey().getColumn().getBoard();
            }
            reportUrl(design, 7, keyboardKey.getName());
        } else {
            reportUrl(null, 7, "");
        }
    }

    /**
     * Does nothing when no page-settings editor is open.
     */
    public static void loadCurrentStickerHistory(StickureEditorHolder stickureEditorHolder) {
        KeyboardPage2 activePage = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageSettings() != null ? DesignerApp.getDesignerOrNull().getPageSettings().getKeyFromEditor() : null;
        if (activePage != null) {
            loadStickersAsync(activePage, stickureEditorHolder);
        }
    }

    /**
     * The target text is the layout model's string only when a member is also given. Otherwise the
     * type 4 report carries an empty label.
     */
    public static void reportElementChange(PageLayout pageLayout, Member member) {
        String targetText = "";
        KeyboardDesign design = null;
        if (pageLayout != null) {
            if (pageLayout.getColumn() != null) {
                design = pageLayout.getColumn().getBoard();
            }
            if (member != null && pageLayout.getModel() != null) {
                targetText = pageLayout.getModel().toString();
            }
            reportUrl(design, 4, targetText);
        } else {
            reportUrl(null, 4, "");
        }
    }

    /**
     * Starts a plain Thread running ApplyRunnableB, not this AsyncTask, and only when the page has
     * a stored list and a step above 0.
     */
    public static void loadStickersAsync(KeyboardPage2 page, StickureEditorHolder stickureEditorHolder) {
        String id = page.getIdString();
        boolean hasHistory = histories.containsKey(id) && histories.get(id) != null;
        if (hasHistory && getStickerStep(page) > 0) {
            Thread thread = new Thread(new ApplyRunnableB(page, stickureEditorHolder));
            thread.start();
        }
    }

    /**
     * Reports type 3 against the member's owner, labelled with the member's name.
     */
    public static void reportLayoutChange(Member member) {
        if (member != null) {
            reportUrl(member.getOwner(), 3, member.getName());
        } else {
            reportUrl(null, 3, "");
        }
    }

    public static void resetMaxSteps() {
        maxSteps = -1;
    }

    /**
     * Reports type 5. The design is found through owner, key, column and board, and the label is
     * the owner's name or empty when there is no owner.
     */
    public static void reportKeyChange(KeyboardPage keyboardPage) {
        KeyboardDesign design = null;
        if (keyboardPage != null) {
            if (keyboardPage.getOwner() != null && keyboardPage.getOwner().getKey() != null && keyboardPage.getOwner().getKey().getColumn() != null) {
                design = keyboardPage.getOwner().getKey().getColumn().getBoard();
            }
            reportUrl(design, 5, keyboardPage.getOwner() != null ? keyboardPage.getOwner().getName() : "");
        } else {
            reportUrl(null, 5, "");
        }
    }

    /**
     * Parses the design's meta file. The first line is the saved step and every later line is one
     * record string, newest first.
     */
    private static void loadDesignFile(String id) {
        try {
            String fileContent = FileStore.loadArchiveMeta(id);
            String[] lines = fileContent.split("\n");

            // An empty first line means there is nothing to load, and the id gets no step and no
            // list here.
            if (lines.length > 0 && !lines[0].isEmpty()) {
                int currentStep = Integer.parseInt(lines[0]);
                // The stored step is clamped to the last record index. split drops the empty string
                // after the final newline, so 3 records give 4 lines and a stored step of 10 becomes 2.
                if (lines.length - 2 < currentStep) {
                    currentStep = Math.max(0, lines.length - 2);
                }

                designSteps.put(id, currentStep);
                // A list already stored for the id is kept and the parsed records are appended to
                // it.
                if (!histories.containsKey(id)) {
                    histories.put(id, new ArrayList<>());
                }

                for (int i = 1; i < lines.length; i++) {
                    ItemRecord itemRecord = new ItemRecord(lines[i]);
                    // Records whose JSON file is missing are skipped. The step was clamped against
                    // the line count, not against the records that are kept.
                    if (itemRecord.getTarget() != null && FileStore.hasArchiveJson(id, itemRecord.getTarget().toString())) {
                        ((List<ItemRecord>) histories.get(id)).add(itemRecord);
                    }
                }

                // Called after filtering, so only records that still have a JSON file are passed
                // as the ones to keep.
                FileStore.deleteUnusedArchiveFiles(id, (List<ItemRecord>) histories.get(id));
            }

        } catch (Exception e) {
            // Parse and IO errors are reported only in debug builds. Otherwise the id keeps
            // whatever was stored before the failure.
            if (DesignerApp.isDebugBuild()) {
                KeyboardDatabase.handleError(e);
            }
        }
    }

    /**
     * Walks cell, column, page, owner, key, column and board to find the design. The type 6 label
     * is the page owner's name when the chain up to the owner exists.
     */
    public static void reportPageChange(GridCell gridCell) {
        KeyboardDesign design = null;
        if (gridCell != null && gridCell.getColumn() != null && gridCell.getColumn().getPage() != null && gridCell.getColumn().getPage().getOwner() != null && gridCell.getColumn().getPage().getOwner().getKey() != null && gridCell.getColumn().getPage().getOwner().getKey().getColumn() != null) {
            design = gridCell.getColumn().getPage().getOwner().getKey().getColumn().getBoard();
        }
        reportUrl(design, 6, gridCell != null && gridCell.getColumn() != null && gridCell.getColumn().getPage() != null && gridCell.getColumn().getPage().getOwner() != null ? gridCell.getColumn().getPage().getOwner().getName() : "");
    }

    /**
     * Same format and clamping as loadDesignFile, filling stickerSteps. File presence is checked
     * with archiveJsonExists and the app context.
     */
    private static void loadStickerFile(String id) {
        try {
            String fileContent = FileStore.loadArchiveMeta(id);
            String[] lines = fileContent.split("\n");

            // As in loadDesignFile, an empty first line means there is nothing to load.
            if (lines.length > 0 && !lines[0].isEmpty()) {
                int currentStep = Integer.parseInt(lines[0]);
                if (lines.length - 2 < currentStep) {
                    currentStep = Math.max(0, lines.length - 2);
                }

                stickerSteps.put(id, currentStep);
                if (!histories.containsKey(id)) {
                    histories.put(id, new ArrayList<>());
                }

                Context context = KDHolder.getAppContext();
                for (int i = 1; i < lines.length; i++) {
                    ItemRecord itemRecord = new ItemRecord(lines[i]);
                    if (itemRecord.getTarget() != null && FileStore.archiveJsonExists(id, itemRecord.getTarget().toString(), context)) {
                        ((List<ItemRecord>) histories.get(id)).add(itemRecord);
                    }
                }

                FileStore.deleteUnusedArchiveFiles(id, (List<ItemRecord>) histories.get(id));
            }

        } catch (Exception e) {
            if (DesignerApp.isDebugBuild()) {
                KeyboardDatabase.handleError(e);
            }
        }
    }

    /**
     * Type 20 with the page name. The page must be non-null, since getName is called before any
     * check.
     */
    public static void reportStickerChange(KeyboardPage2 page) {
        reportStickerChangeReport(page, 20, page.getName());
    }

    /**
     * Trims and rewrites the meta file first, then writes this entry's JSON under its target id,
     * so the meta never lists entries that trimming just dropped.
     */
    private static void saveDesignEntry(String id, ItemRecord itemRecord) {
        saveDesignFile(id);
        writeDesignEntry(id, itemRecord.getTarget().toString(), itemRecord.getCachedJson(id));
    }

    /**
     * Writes the design JSON to the fixed "tag1" name and records the entry's date for slot 0. The
     * entry is not added to histories.
     */
    private static void appendDesignSnapshot(String id, ItemRecord itemRecord) {
        writeDesignEntry(id, "tag1", itemRecord.getCachedJson(id));
        FileStore.saveArchiveTagDate(id, 0, itemRecord);
    }

    /**
     * Posts handler message 189 with the change type and the label plus design as payload. It is
     * dropped when the design is null, in compact mode, or before loaded is true.
     */
    private static void reportUrl(KeyboardDesign design, int messageType, String target) {
        if (design != null && !DesignerApp.isCompactMode() && loaded) {
            KeyboardHandler.sendMessage(189, messageType, -1, new Object[]{target, design});
        }
    }

    /**
     * Same as reportUrl but without the loaded check, because it is called while the background
     * load is still running.
     */
    private static void reportLoadUrl(KeyboardDesign design, int messageType, String target) {
        if (design != null && !DesignerApp.isCompactMode()) {
            KeyboardHandler.sendMessage(189, messageType, -1, new Object[]{target, design});
        }
    }

    /**
     * Runs in doInBackground for task 0. For each design in the database it loads the meta file
     * when one exists. Missing meta and missing archive are checked separately, so a design can
     * send both type 1 and type 0 reports.
     */
    public static void loadDesigns() {
        Context context = KDHolder.getAppContext();

        if (KeyboardDatabase.getDesigns() != null) {
            for (KeyboardDesign design : KeyboardDatabase.getDesigns()) {
                String id = design.getId().toString();

                if (FileStore.hasArchiveMeta(id, context)) {
                    loadDesignFile(id);
                } else {
                    // Designs without a meta file report type 1, and designs without an archive
                    // report type 0. Both are sent even while loaded is still false.
                    reportLoadUrl(design, 1, design.getName());
                }
                if (!FileStore.archiveExists(id)) {
                    reportLoadUrl(design, 0, design.getName());
                    FileStore.logMessage("Original file for " + design.getName() + " created!");
                }
            }
        }
    }

    /**
     * Trims first so the meta file never lists more entries than getMaxSteps allows.
     */
    private static void saveDesignFile(String id) {
        trimHistory(id);
        String fileContent = buildDesignFileContent(id);
        FileStore.saveArchiveMeta(id, fileContent);
    }

    /**
     * Runs in doInBackground for task 1 and checks every category through loadStickerIfNeeded.
     */
    public static void loadStickers() {
        Context context = KDHolder.getAppContext();

        if (KeyboardDatabase.getAllEntries() != null) {
            for (Category category : KeyboardDatabase.getAllEntries()) {
                loadStickerIfNeeded(category, context);
            }
        }
    }

    /**
     * A null JSON writes nothing, leaving any earlier file for that target in place.
     */
    private static void writeDesignEntry(String id, String target, JSONObject data) {
        if (data != null) {
            FileStore.saveArchiveJson(id, target, data.toString());
        }
    }

    /**
     * Skips ids already present in stickerSteps, so a page whose meta file was read is not read
     * twice. Only type-0 categories with a non-empty key that are not in the deleted-or-send state
     * are considered. Without a meta file a type 1 report is sent instead.
     */
    public static void loadStickerIfNeeded(Category category, Context context) {
        String id = category.getKey();
        boolean hasSticker = stickerSteps.containsKey(id);

        if (!hasSticker && category.getType() == 0 && !category.isInDeletedOrSend() && !id.isEmpty()) {
            if (FileStore.hasArchiveMeta(id, context)) {
                loadStickerFile(id);
            } else {
                reportStickerChangeReport(category.getData(), 1, category.getTitle());
            }
        }
    }

    private static void writeStickerEntry(String id, String target, JSONObject data) {
        if (data != null) {
            FileStore.saveArchiveJson(id, target, data.toString());
        }
    }

    /**
     * Same gating as reportUrl: a null page, compact mode, or an unfinished load sends nothing.
     */
    private static void reportStickerChangeReport(KeyboardPage2 page, int messageType, String target) {
        if (page != null && !DesignerApp.isCompactMode() && loaded) {
            KeyboardHandler.sendMessage(189, messageType, -1, new Object[]{target, page});
        }
    }

    /**
     * Rewrites the page's meta file and then the entry's JSON from its second data slot. It calls
     * writeDesignEntry, whose body matches writeStickerEntry.
     */
    private static void saveStickerEntry(String id, ItemRecord itemRecord) {
        saveStickerFile(id);
        writeDesignEntry(id, itemRecord.getTarget().toString(), itemRecord.getCachedJsonAlt(id));
    }

    /**
     * Wipes the archive directory and recreates it, clears all histories and both step maps, then
     * starts a database sync. maxSteps and loaded keep their values.
     */
    public static void resetHistories() {
        FileStore.clearArchive();
        FileStore.ensureArchiveDir();
        histories.clear();
        designSteps.clear();
        stickerSteps.clear();
        KeyboardDatabase.startSync();
    }

    /**
     * Sticker counterpart of appendDesignSnapshot: writes the second data slot under "tag1" and
     * records slot 0's date.
     */
    private static void appendStickerSnapshot(String id, ItemRecord itemRecord) {
        writeStickerEntry(id, "tag1", itemRecord.getCachedJsonAlt(id));
        FileStore.saveArchiveTagDate(id, 0, itemRecord);
    }

    /**
     * Drops anything stored under an empty id in histories and stickerSteps. designSteps is left
     * unchanged.
     */
    public static void clearEmptyKeys() {
        histories.remove("");
        stickerSteps.remove("");
    }

    /**
     * Trims before building the content, as saveDesignFile does.
     */
    private static void saveStickerFile(String id) {
        trimHistory(id);
        String fileContent = buildStickerFileContent(id);
        FileStore.saveArchiveMeta(id, fileContent);
    }

    /**
     * Prepends a new record with a fresh id and the current time, so it becomes index 0. A
     * positive step is reset to 0 so the live design points at the new entry. In
     * recordDesignChange the step is already 0 by this point.
     */
    private static ItemRecord createDesignEntry(int changeType, String changeLabel, KeyboardDesign design, JSONObject data, List<JsonDiff> diffs) {
        ItemRecord itemRecord = new ItemRecord(AppId.generate(), new Date(), changeType, changeLabel, data, null, diffs);
        boolean hasPreviousSteps = getDesignStep(design) > 0;
        String id = design.getId().toString();
        if (hasPreviousSteps) {
            designSteps.put(id, 0);
        }

        if (!histories.containsKey(id)) {
            histories.put(id, new ArrayList<>());
        }

        ((List<ItemRecord>) histories.get(id)).add(0, itemRecord);
        return itemRecord;
    }

    /**
     * Copies the design JSON of entry index into the archive slot, with a fresh id and the entry's
     * original date. Neither histories nor the live design change. The grid dialog is shown even
     * when index has no entry.
     */
    public static void restoreHistoryEntry(int index) {
        ItemRecord itemRecord = getDesignEntry(index);
        if (itemRecord != null) {
            String changeLabel = DesignerApp.getCurrentDesign() != null ? DesignerApp.getCurrentDesign().getName() : "";
            String id = DesignerApp.getCurrentDesign() != null ? DesignerApp.getCurrentDesign().getId().toString() : "";
            JSONObject data = itemRecord.getCachedJson(id);
            if (data != null) {
                ItemRecord updatedItem = new ItemRecord(
                        AppId.generate(),
                        itemRecord.getDate(),
                        0,
                        changeLabel,
                        data,
                        null,
                        new ArrayList<>()
                );
                appendDesignSnapshot(id, updatedItem);
            }
        }
        GridDialog.show();
    }

    /**
     * Example: step 1 with records A and B gives "1\nA\nB\n". split yields three lines, which
     * loadDesignFile reads back as step 1 and two records.
     */
    private static String buildDesignFileContent(String id) {
        StringBuilder builder = new StringBuilder();
        builder.append(designSteps.get(id) == null ? 0 : getDesignIndex(id));
        builder.append("\n");

        List<ItemRecord> historyList = (List<ItemRecord>) histories.get(id);
        if (historyList != null) {
            for (ItemRecord itemRecord : historyList) {
                builder.append(itemRecord.toRecordString());
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Moves to step + 1 only when the step is below getMaxSteps and the list holds an entry at
     * step + 1.
     */
    public static void redoDesign() {
        boolean hasRedo = true;
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        if (getDesignStep(design) >= getMaxSteps() || !histories.containsKey(design.getId().toString()) || histories.get(design.getId().toString()) == null) {
            hasRedo = false;
        }
        if (hasRedo) {
            int currentStep = getDesignStep(design);
            int newStep = currentStep + 1;
            String id = design.getId().toString();
            if (histories.containsKey(id) && histories.get(id) != null && ((List<ItemRecord>) histories.get(id)).size() > newStep) {
                goToDesignStep(newStep, false);
            }
        }
    }

    /**
     * Same as createDesignEntry, with the JSON placed in the second data slot and the step kept in
     * stickerSteps.
     */
    private static ItemRecord createStickerEntry(int changeType, String changeLabel, KeyboardPage2 page, JSONObject data, List<JsonDiff> diffs) {
        ItemRecord itemRecord = new ItemRecord(AppId.generate(), new Date(), changeType, changeLabel, null, data, diffs);
        boolean hasPreviousSteps = getStickerStep(page) > 0;
        String id = page.getIdString();
        if (hasPreviousSteps) {
            stickerSteps.put(id, 0);
        }

        if (!histories.containsKey(id)) {
            histories.put(id, new ArrayList<>());
        }

        ((List<ItemRecord>) histories.get(id)).add(0, itemRecord);
        return itemRecord;
    }

    /**
     * The active page may be null, and it is passed on unchanged.
     */
    public static void loadStickerHistory(StickureEditorHolder stickureEditorHolder) {
        KeyboardPage2 activePage = DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageSettings() != null ? DesignerApp.getDesignerOrNull().getPageSettings().getKeyFromEditor() : null;
        loadStickerHistoryAsync(activePage, stickureEditorHolder);
    }

    private static String buildStickerFileContent(String id) {
        StringBuilder builder = new StringBuilder();
        builder.append(stickerSteps.get(id) == null ? 0 : getStickerIndex(id));
        builder.append("\n");

        List<ItemRecord> historyList = (List<ItemRecord>) histories.get(id);
        if (historyList != null) {
            for (ItemRecord itemRecord : historyList) {
                builder.append(itemRecord.toRecordString());
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Starts a plain Thread running ApplyRunnable only while the page's step is below getMaxSteps.
     */
    public static void loadStickerHistoryAsync(KeyboardPage2 page, StickureEditorHolder stickureEditorHolder) {
        int currentStep = getStickerStep(page);
        if (currentStep < getMaxSteps()) {
            Thread thread = new Thread(new ApplyRunnable(page, stickureEditorHolder));
            thread.start();
        }
    }

    /**
     * Deletes the id's archive files only. The in-memory histories and step maps keep their
     * entries.
     */
    public static void deleteHistory(String id) {
        FileStore.deleteArchive(id);
    }

    /**
     * Merges the new JSON and diffs into the newest entry in place, so no new step is created. The
     * list must be non-empty, which the merge test in recordDesignChange ensures.
     */
    private static ItemRecord updateDesignEntry(String id, JSONObject data, List<JsonDiff> diffs) {
        ItemRecord itemRecord = (ItemRecord) ((List<ItemRecord>) histories.get(id)).get(0);
        itemRecord.mergeItems(data, diffs);
        return itemRecord;
    }

    /** Drops entries beyond the configured maximum number of steps, including their stored files. */
    private static void trimHistory(String id) {
        List<ItemRecord> historyList = (List<ItemRecord>) histories.get(id);
        int size = historyList.size();

        // Walks from the last index down to getMaxSteps, deleting each entry's file and removing
        // it. Removing from the end keeps the lower indexes valid. Example: 12 entries with a
        // maximum of 10 removes index 11, then index 10.
        for (int i = size - 1; i >= getMaxSteps(); i--) {
            ItemRecord itemRecord = ((List<ItemRecord>) histories.get(id)).get(i);
            FileStore.deleteArchiveJson(id, itemRecord.getTarget().toString(), "Step " + i + ", only " + getMaxSteps() + " requested.");
            ((List<ItemRecord>) histories.get(id)).remove(itemRecord);
        }
    }

    private static ItemRecord updateStickerEntry(String id, JSONObject data, List<JsonDiff> diffs) {
        ItemRecord itemRecord = (ItemRecord) ((List<ItemRecord>) histories.get(id)).get(0);
        itemRecord.mergeItemsAlt(data, diffs);
        return itemRecord;
    }


    /**
     * A changeType of 0 only writes the archive snapshot through appendDesignSnapshot. Any other
     * type goes through the in-memory history: discard entries ahead of the step, skip an
     * unchanged state, merge a repeated single-path edit or prepend a new entry, save, then
     * refresh.
     */
    public static void recordDesignChange(KeyboardDesign updatedDesign, int changeType, String label) {
        try {
            JSONObject data = new JSONObject();
            // writeJson appends the design's JSON into this array, and element 0 of it is used as
            // the state to record.
            data.put("Designs", new JSONArray());
            updatedDesign.writeJson(data, 0, 0);
            String id = updatedDesign.getId().toString();
            if (changeType == 0) {
                ItemRecord updatedItem = new ItemRecord(AppId.generate(), new Date(), changeType, label, (JSONObject) data.getJSONArray("Designs").get(0), null, new ArrayList<>());
                appendDesignSnapshot(id, updatedItem);
            } else {

                boolean isFirstChange = !histories.containsKey(id) || histories.get(id) == null;
                if (isFirstChange) {
                    histories.put(id, new ArrayList<>());
                }

                List designHistory = histories.containsKey(id) ? (List<ItemRecord>) histories.get(id) : null;
                // A new change after undoing discards the undone steps
                if (getDesignIndex(id) > 0) {
                    int currentStep = getDesignIndex(id);
                    if (currentStep > 0 && designHistory != null) {
                        // Removes from step - 1 down to 0 so indexes stay valid while removing.
                        // Example: at step 2, index 1 and then index 0 are deleted, and the entry
                        // shown at step 2 becomes index 0.
                        for (int i = currentStep - 1; i >= 0; i--) {
                            FileStore.deleteArchiveJson(id, ((ItemRecord) designHistory.get(i)).getTarget().toString(), "Previous step changed");
                            designHistory.remove(i);
                        }
                    }

                    designSteps.put(id, 0);
                }

                // Nothing is recorded when the new JSON string equals that of the newest entry.
                // The refresh below still runs.
                if (designHistory != null && (designHistory.isEmpty() || ((ItemRecord) designHistory.get(0)).getCachedJson(id) == null || !((ItemRecord) designHistory.get(0)).getCachedJson(id).toString().equals(data.getJSONArray("Designs").get(0).toString()))) {
                    // A single change at the same place as the newest entry is merged into that entry
                    boolean useMerge = false;
                    // new is diffed against the newest entry's JSON. The first entry of a history
                    // gets an empty diff list.
                    List diffs = designHistory.isEmpty() ? new ArrayList<JsonDiff>() : JsonDiff.diff("", (JSONObject) data.getJSONArray("Designs").get(0), ((ItemRecord) designHistory.get(0)).getCachedJson(id));
                    if (diffs.size() == 1 && !designHistory.isEmpty() && ((ItemRecord) designHistory.get(0)).getItems() != null && ((ItemRecord) designHistory.get(0)).getItems().size() == 1 && ((JsonDiff) diffs.get(0)).getPath().equals(((JsonDiff) ((ItemRecord) designHistory.get(0)).getItems().get(0)).getPath()) && ((JsonDiff) diffs.get(0)).getId().equals(((JsonDiff) ((ItemRecord) designHistory.get(0)).getItems().get(0)).getId())) {
                        useMerge = true;
                    }

                    // Type 8 always creates a new entry, even when the edit could be merged.
                    boolean applyChange = changeType == 8;
                    ItemRecord itemRecord;
                    if (useMerge && !applyChange) {
                        itemRecord = updateDesignEntry(id, (JSONObject) data.getJSONArray("Designs").get(0), diffs);
                    } else if (!designHistory.isEmpty() && diffs.isEmpty()) {
                        return;
                    } else {
                        itemRecord = createDesignEntry(changeType, label, updatedDesign, (JSONObject) data.getJSONArray("Designs").get(0), diffs);
                    }

                    saveDesignEntry(id, itemRecord);
                }

                // The refresh is posted to the UI thread through the main activity, and only when
                // both the activity and the designer exist.
                if (DesignerApp.getMainActivity() != null && DesignerApp.getDesignerOrNull() != null) {
                    DesignerApp.getMainActivity().runOnUiThread(new RefreshRunnableC());
                }

            }
        } catch (Exception e) {
            // Unlike the loaders, failures here are reported in every build.
            KeyboardDatabase.handleError(e);
        }
    }

    /**
     * Mirror of recordDesignChange for a page. The page's own toJson output is the state, it is
     * held in the second data slot, and a changeType of 0 writes only the sticker archive
     * snapshot.
     */
    public static void recordStickerChange(KeyboardPage2 page, int changeType, String label) {
        try {
            JSONObject json = page.toJson(false);
            String id = page.getIdString();
            if (changeType == 0) {
                ItemRecord updatedItem = new ItemRecord(AppId.generate(), new Date(), changeType, label, null, json, new ArrayList<>());
                appendStickerSnapshot(id, updatedItem);
            } else {
                boolean isFirstChange = !histories.containsKey(id) || histories.get(id) == null;
                if (isFirstChange) {
                    histories.put(id, new ArrayList<>());
                }

                List stickerHistory = histories.containsKey(id) ? (List<ItemRecord>) histories.get(id) : null;
                // As in recordDesignChange, a new change while the step is above 0 deletes the
                // entries at indexes 0 to step - 1 with their files and resets the step.
                if (getStickerIndex(id) > 0) {
                    int currentStep = getStickerIndex(id);
                    if (currentStep > 0 && stickerHistory != null) {
                        for (int i = currentStep - 1; i >= 0; i--) {
                            FileStore.deleteArchiveJson(id, ((ItemRecord) stickerHistory.get(i)).getTarget().toString(), "Previous step changed");
                            stickerHistory.remove(i);
                        }
                    }

                    stickerSteps.put(id, 0);
                }

                if (stickerHistory != null && (stickerHistory.isEmpty() || ((ItemRecord) stickerHistory.get(0)).getCachedJsonAlt(id) == null || !((ItemRecord) stickerHistory.get(0)).getCachedJsonAlt(id).toString().equals(json.toString()))) {
                    boolean useMerge = false;
                    // Same diff order as for designs: the new page JSON first, the newest entry
                    // second.
                    List diffs = stickerHistory.isEmpty() ? new ArrayList<JsonDiff>() : JsonDiff.diff("", json, ((ItemRecord) stickerHistory.get(0)).getCachedJsonAlt(id));
                    if (diffs.size() == 1 && !stickerHistory.isEmpty() && ((ItemRecord) stickerHistory.get(0)).getItems() != null && ((ItemRecord) stickerHistory.get(0)).getItems().size() == 1 && ((JsonDiff) diffs.get(0)).getPath().equals(((JsonDiff) ((ItemRecord) stickerHistory.get(0)).getItems().get(0)).getPath()) && ((JsonDiff) diffs.get(0)).getId().equals(((JsonDiff) ((ItemRecord) stickerHistory.get(0)).getItems().get(0)).getId())) {
                        useMerge = true;
                    }

                    boolean applyChange = changeType == 8;
                    ItemRecord itemRecord;
                    if (useMerge && !applyChange) {
                        itemRecord = updateStickerEntry(id, json, diffs);
                    } else if (!stickerHistory.isEmpty() && diffs.isEmpty()) {
                        return;
                    } else {
                        itemRecord = createStickerEntry(changeType, label, page, json, diffs);
                    }

                    saveStickerEntry(id, itemRecord);
                }

                if (DesignerApp.getMainActivity() != null && DesignerApp.getDesignerOrNull() != null) {
                    DesignerApp.getMainActivity().runOnUiThread(new RefreshRunnable());
                }
            }
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
        }

    }

    /**
     * params[0] selects the load: 0 loads all designs, 1 all stickers, and 2 one Category given in
     * params[1]. The index is returned unchanged so onPostExecute knows which load finished, and
     * any other index does nothing.
     */
    @Override
    protected Integer doInBackground(Object... params) {
        int taskIndex = (int) params[0];
        switch (taskIndex) {
            case 0:
                loadDesigns();
                break;
            case 1:
                loadStickers();
                break;
            case 2:
                loadStickerIfNeeded((Category) params[1], KDHolder.getAppContext());
                break;
        }
        return taskIndex;
    }

    /**
     * Only task 0 sets loaded, which enables the undo/redo queries and change reports. Each of the
     * three known results refreshes and updates the designer when it exists.
     */
    protected void handleTaskResult(Integer result) {
        if (result == 0) {
            loaded = true;
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().refresh();
                DesignerApp.getDesignerOrNull().update();
            }
        }

        if (result == 1) {
            secondaryLoaded = true;
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().refresh();
                DesignerApp.getDesignerOrNull().update();
            }
        }
        if (result == 2) {
            secondaryLoaded = true;
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().refresh();
                DesignerApp.getDesignerOrNull().update();
            }
        }

    }

    /**
     * Runs on the main thread once doInBackground returns, and passes the task index on.
     */
    @Override
    protected void onPostExecute(Integer result) {
        handleTaskResult(result);
    }
}
