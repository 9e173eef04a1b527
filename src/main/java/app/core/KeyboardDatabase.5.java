package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import app.cache.CacheCleaner;
import app.calc2.Geometry;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.script.CodeBlock;
import app.ui.PanelDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.EditorConnector;
import de.renrivia.keyboarddesigner.KDHolder;
import de.renrivia.keyboarddesigner.MainActivity;
import app.keyboard.Category;
import app.keyboard.GridCell;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardPage2;
import app.keyboard.Member;
import keyboard.Session;
import app.keyboard.Tooltip;
import app.keyboard.WordList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import org.json.JSONObject;

public class KeyboardDatabase extends SQLiteOpenHelper {
    private static List<WordList> wordLists = null;
    private static List<Category> allEntries;
    private static KeyboardDatabase instance = null;
    private static KeyboardDesign currentDesign = null;
    private static Member currentKey = null;
    private static Member selectedMode = null;
    private static String currentDesignName = "";
    private static String currentModeId;
    private static String currentLayoutName = "";
    private static ArrayList<KeyboardDesign> designs;
    private static String activeWordListName;
    private static boolean firstStart = true;
    private static GridCell activePopup = null;
    private static List<Tooltip> colorSeparators = null;
    private static int counter = 0;
    private static final TreeMap cache = new TreeMap<>();
    private static final TreeMap colorKeySetsById = new TreeMap<>();
    private static final TreeMap groupCache = new TreeMap<>();
    private static final TreeMap designsByName = new TreeMap<>();
    private static String[] settingValues = null;
    public static int TYPE_PORTRAIT_TEXT = 1;
    public static int ERROR_MESSAGE_SAVE = 16;
    public static int TYPE_SORT_ORDER = 17;
    public static int settingIdFont = 22;
    public static int settingIndex27 = 27;
    public static int settingIndex28 = 28;
    public static int settingIndex29 = 29;
    public static int settingIndex30 = 30;
    public static int settingIndex31 = 31;
    public static int settingIndex32 = 32;
    public static int settingIndex33 = 33;
    public static int settingIndex34 = 34;
    public static int settingIndex35 = 35;
    public static int defaultKeyHeight = 36;
    public static int settingIndex37 = 37;
    public static int functionKey = 38;
    public static int settingIdLast = 39;
    public static int defaultFontSize = 40;
    private static boolean editMode = false;
    private static boolean previewEnabled = true;
    private static boolean dirty = false;
    private static boolean sessionActive = false;
    private static boolean sessionIndexSet = false;
    private static boolean settingsChanged = false;
    private static final HashMap<String, CodeBlock> colorsById = new HashMap<>();
    private static final HashMap<String, Integer> columnIndexCache = new HashMap<>();
    private static Session activeSession = null;
    private static List pendingDeletes = new ArrayList<>();
    private static int activeIndex = -1;
    private static final HashMap<String, Category> activeWordLists = new HashMap<>();
    private static boolean basicSetupDone = false;
    private static boolean setupRunning = false;
    private static boolean loadingDataSecurityPage = false;
    private static boolean designerStarted = false;
    private static boolean entriesLoaded = false;
    private static KeyboardPage2 activationStep = null;
    private static KeyboardPage2 cachedPageTwo = null;
    private static KeyboardPage2 cachedPageThree = null;
    private static KeyboardPage2 cachedPageFour = null;
    private static KeyboardPage2 dataSecurityPage = null;

    public static boolean isLocked() {
        return false;
    }

    private static void refreshMainView() {
        DesignerApp.getDesignerOrNull().getPageHome().refresh();
    }

    private static void refreshHintView() {
        DesignerApp.getDesignerOrNull().getPageLayers().refreshList();
    }

    private static void refreshKeyboardView() {
        DesignerApp.getDesignerOrNull().getPageLayers().refreshList();
    }

    public static void reloadKeyboards() {
        refreshMainView();
    }

    public static void reloadEntries() {
        loadEntries();
    }

    public static void swapLayoutKeys() {
        // Copies the design found by findDesignAndMode into every other design. The source is
        // skipped by id, not by reference.
        Object[] designAndMode = findDesignAndMode(1, true);
        KeyboardDesign designA = (KeyboardDesign)designAndMode[0];
        if (designA != null) {
            for (KeyboardDesign d : designs) {
                if (d.getId().sameAs(designA.getId())) {
                    continue;
                }
                // The three sets are read from d before copyFrom runs, so the ones deleted are d's
                // own.
                deleteColorSet(d.getKeySpacingA());
                deleteColorSet(d.getSpacingB());
                deleteColorSet(d.getSpacingC());
                d.copyFrom(designA);
                saveDesign(d, false, true);
            }
        }
    }

    public static void clearFlagOfLayout(int type) {
        for (KeyboardDesign d : designs) {
            // Iterate through each mode within the current design
            for (Member mode : d.getModes()) {
                // Check if the mode has the flag AND the type matches the target type
                if (mode.isLandscapeText() && d.getType() == type) {
                    mode.setLandscapeText(false);
                    KeyboardDatabase.saveMode(mode, false);
                }
            }
        }
    }

    /**
     * Clears the flag in every design of the given type; only modes that had it set are saved.
     */
    public static void clearSecondaryFlagOfLayout(int modeType) {
        for (KeyboardDesign d : designs) {
            for (Member m : d.getModes()) {
                if (m.isPortraitNumber() && d.getType() == modeType) {
                    m.setPortraitNumber(false);
                    saveMode(m, false);
                }
            }
        }
    }

    public static void clearTertiaryFlagOfLayout(int modeType) {
        for (KeyboardDesign d : designs) {
            for (Member m : d.getModes()) {
                if (m.isPortraitPhone() && d.getType() == modeType) {
                    m.setPortraitPhone(false);
                    saveMode(m, false);
                }
            }
        }
    }

    public static void clearQuaternaryFlagOfLayout(int modeType) {
        for (KeyboardDesign d : designs) {
            for (Member m : d.getModes()) {
                if (m.isPortraitText() && d.getType() == modeType) {
                    m.setPortraitText(false);
                    saveMode(m, false);
                }
            }
        }
    }

    public static void deselectKeysOfLayout(int type) {
        for (KeyboardDesign d : designs) {
            for (Member m : d.getModes()) {
                if (m.isLandscapePhone() && d.getType() == type) {
                    m.setLandscapePhone(false);
                    saveMode(m, false);
                }
            }
        }
    }

    public static void clearLandscapeNumberOfDesign(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isLandscapeNumber()) {
                m.setLandscapeNumber(false);
                saveMode(m, false);
            }
        }
    }

    public static void clearPortraitEmailOfDesign(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isPortraitEmail()) {
                m.setPortraitEmail(false);
                saveMode(m, false);
            }
        }
    }

    public static void clearLandscapeEmailOfDesign(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isLandscapeEmail()) {
                m.setLandscapeEmail(false);
                saveMode(m, false);
            }
        }
    }

    public static void clearPortraitUrlOfDesign(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isPortraitUrl()) {
                m.setPortraitUrl(false);
                saveMode(m, false);
            }
        }
    }

    public static void applyLayoutColor(KeyboardDesign design) {
        applyThemeColor(design);
    }

    /**
     * For each layout with a mode flagged landscape phone or portrait number, fills an empty
     * language with languageCode and saves the layout. A layout with several such modes is saved
     * once per mode. An empty languageCode changes neither the language nor the locale.
     */
    public static void updateKeyboardsForLanguage(String languageCode) {
        // update the designs of a specific language
        for (KeyboardDesign layout : designs) {
            for (Member mode : layout.getModes()) {
                if (mode.isLandscapePhone() || mode.isPortraitNumber()) {
                    layout.getBackground().setState(1);
                    if (layout.getLanguage().length() == 0 && languageCode.length() > 0) {
                        layout.setLanguage(languageCode);
                    }
                    if (languageCode.length() > 0) {
                        switchLocale(languageCode);
                    }
                    saveDesign(layout, false, true);
                }
            }
        }
    }

    public static void startDesigner(MainActivity activity) {
        // only the first call starts the designer
        if (++SearchConfig.count > 1) {
            return;
        }

        DesignerApp.initDesigner2(activity);

        designerStarted = true;

        if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().showPage(
                    DesignerApp.getDesignerOrNull().getCurrentPageIndex());
        }
    }

    /**
     * Steps counter back and returns the entry there without removing it, so it stays counted as
     * undone until the next push drops it. Returns null at the start of the history or before
     * setup.
     */
    public static Tooltip popHistory() {
        Tooltip vkp_return = null;

        if (counter <= 0
                || colorSeparators == null) {
            return vkp_return;
        }

        counter--;
        vkp_return = colorSeparators.get(counter);

        return vkp_return;
    }

    /**
     * Keeps undo history. Entries at or after counter are undone steps, and they are discarded
     * before the new entry is appended. The list is capped by setting TYPE_PORTRAIT_TEXT: with a
     * cap of 3, list [a,b,c] and counter 3, pushing d gives [b,c,d] and counter 3 again. Nothing
     * is recorded before doBasicSetup2 creates the list.
     */
    public static void pushHistory(Tooltip entry) {
        if (colorSeparators == null) {
            return;
        }
        // drop the entries that were undone before
        if (colorSeparators.size() > counter) {
            colorSeparators.subList(counter, colorSeparators.size()).clear();
        }
        colorSeparators.add(entry);
        counter++;
        if (colorSeparators.size() > getSettingInt(TYPE_PORTRAIT_TEXT)) {
            colorSeparators.remove(0);
            counter--;
        }
    }

    /**
     * Number of undone entries still kept past counter; with 5 entries and counter 3 this is 2.
     */
    public static int getHistoryCount() {
        int hc = 0;
        if (colorSeparators == null) {
            return hc;
        }
        hc = colorSeparators.size() - counter;
        return hc;
    }

    public static int getHistoryPosition() {
        int hc = 0;
        if (colorSeparators == null) {
            return hc;
        }
        // This reduces to counter itself; with 5 entries and counter 3 the position is 3.
        hc = colorSeparators.size()
                - (colorSeparators.size() - counter);
        return hc;
    }

    public static boolean hasSelectedWord() {
        boolean hsl = false;
        for (WordList list : (List<WordList>) getWordLists()) {
            // && binds tighter than ||, so a MODE_PRIMARY list matches in any language. A
            // MODE_SECONDARY list matches only when its language equals currentDesignName.
            if (list.getMode() == WordList.MODE_PRIMARY
                    || list.getMode() == WordList.MODE_SECONDARY
                    && list.getLanguage().equalsIgnoreCase(currentDesignName)) {
                hsl = true;
                break;
            }
        }
        return hsl;
    }

    /**
     * currentDesignName holds the language code last set by switchLocale. Returns true when no
     * word list has that language, ignoring case.
     */
    public static boolean isNotCurrentLanguage() {
        boolean isLanguage = false;
        for (WordList cl : (List<WordList>) getWordLists()) {
            if (cl.getLanguage().equalsIgnoreCase(currentDesignName)) {
                isLanguage = true;
                break;
            }
        }
        return !isLanguage;
    }

    /**
     * Stores and registers a copy, not the argument, so callers should use the returned entry.
     */
    public static Category addEntry(Category cop_entry,
                                    boolean all) {
        Category copy = FileStore.copyStickure(cop_entry, all, true);
        allEntries.add(copy);
        activeWordLists.put(copy.getKey(), copy);
        PanelDialog.setIndex(copy.getOrder());
        return copy;
    }

    public static void setListener(
            GridCell listener) {
        activePopup = listener;
    }

    public static Category findEntryByName(String key) {
        Category rv = null;
        if (activeWordLists.containsKey(key)) {
            return activeWordLists.get(key);
        }
        return rv;
    }

    public static boolean containsEntry(String key) {
        if (activeWordLists.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live map, so changes made through it affect lookups here.
     */
    public static HashMap getEntryMap() {
        return activeWordLists;
    }

    public static KeyboardDesign getCurrentLayout() {
        return currentDesign;
    }

    /**
     * Returns the mode selected before the current one, which selectKey and moveSelection keep in
     * selectedMode. The current mode comes from getCurrentSelectedKey.
     */
    public static Member getCurrentKey() {
        return selectedMode;
    }

    public static Member getCurrentSelectedKey() {
        return currentKey;
    }

    public static KeyboardDesign findDesignByName(String name) {
        KeyboardDesign found = null;
        // walks backwards, so the first matching design wins
        for (int index = designs.size() - 1; index >= 0; index--) {
            if (designs.get(index).getName().equals(name)) {
                found = designs.get(index);
            }
        }
        return found;
    }

    public static void selectKey(KeyboardDesign design, Member mode) {
        if (design == null) {
            return;
        }
        // Reselecting the same design and mode does nothing, so no preview is cleared and no view
        // is refreshed. This check uses equals, while moveSelection compares by reference.
        if (currentDesign != null
                && currentDesign.equals(design)
                && currentKey != null
                && currentKey.equals(mode)) {
            return;
        }
        if (currentDesign != null) {
            currentDesign.clearPreview();
        }
        // The replaced key must be saved before currentKey is overwritten.
        selectedMode = currentKey;
        currentDesign = design;
        currentKey = mode;
        // Switch the locale when the design's language differs
        if (!currentLayoutName.equals(
                design.getLanguage().toUpperCase())) {
            switchLocale(currentDesign.getLanguage().toUpperCase());
        }

        // Stored in upper case so the next call compares like with like; switchLocale itself
        // ignores case.
        currentLayoutName = currentDesign.getLanguage().toUpperCase();
        currentDesign.updateLayout();

        EmojiManager.refreshViews();
        KeyboardView.setDesignAndMode(currentDesign, currentKey);
        KeyboardView.refresh(ResourceIds.keyboard_view);

        if (DesignerApp.getEditor() != null
                && design.getPanelA() != null
                && design.getPanelA().getStyle() != null) {
            final KeyboardDesign finalDesign = design;
            // TargetTask runs later on the main thread, after selectKey has returned.
            new Handler(Looper.getMainLooper())
                    .post(new TargetTask(finalDesign));
        }

        if (DesignerApp.getMainActivity() != null
                && DesignerApp.getDesignerOrNull() != null
                && DesignerApp.getDesignerOrNull().getPageLayers() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new StepFourTask());
        }
    }

    /**
     * Changes only the mode within the current design. It acts only when the current key belongs
     * to that design and is a different object, and it leaves the locale as it is.
     */
    public static void moveSelection(Member mode) {
        if (currentDesign != null && currentDesign.getModes().contains(currentKey)
                && currentKey != mode) {
            selectedMode = currentKey;
            currentKey = mode;
            currentDesign.updateLayout();
            KeyboardView.refresh(ResourceIds.keyboard_view);

            if (DesignerApp.getDesignerOrNull() != null
                    && DesignerApp.getDesignerOrNull().getPageLayers() != null) {
                DesignerApp.getDesignerOrNull().getPageLayers().refreshList();
            }
        }
    }

    /**
     * A null helper counts as absent. The table name is bound as a query parameter, and the cursor
     * is closed before returning.
     */
    public static boolean isTableAbsent(String tTableName, SQLiteOpenHelper db) {
        boolean isAbsent = true;
        if (db == null) {
            return isAbsent;
        }
        SQLiteDatabase readDb = db.getReadableDatabase();
        String query =
                "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = readDb.rawQuery(query, new String[]{String.valueOf(tTableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isAbsent = false;
            }
            cursor.close();
        }
        return isAbsent;
    }

    /**
     * An empty code changes nothing. Any other code is stored even when it differs from the old
     * one only in case. Suggestions, caches and the key popup are rebuilt only for a different
     * language, while pending state is cleared and the view refreshed in both cases.
     */
    public static void switchLocale(String langCode) {
        if (langCode.isEmpty()) {
            return;
        }

        boolean sameLanguage =
                currentDesignName.equalsIgnoreCase(langCode);

        currentDesignName = langCode;

        if (!sameLanguage) {
            pendingDeletes = LanguageCharacters.entriesFor(langCode);

            // Caches are set up on first use, reset when no layout exists for the language, and
            // otherwise reloaded and applied.
            if (!CacheCleaner.isReady()) {
                CacheCleaner.init();
            } else if (DesignerApp.getLayoutFor(langCode) == null) {
                CacheCleaner.reset();
            } else {
                CacheCleaner.reload();
                CacheCleaner.apply();
            }

            EditorConnector editorConnector = DesignerApp.getEditor();
            if (editorConnector != null) {
                editorConnector.dismissKeyPopup();
            }

            if (DesignerApp.isEditorReady()) {
                Geometry.update();
            }
        }

        clearPending();
        if (currentDesign != null) {
            currentDesign.updateLayout();
        }
        KeyboardView.refresh(ResourceIds.keyboard_view);

        if (DesignerApp.getMainActivity() != null
                && DesignerApp.getDesignerOrNull() != null
                && DesignerApp.getDesignerOrNull().getPageLayers() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new StepFiveTask());
        }
    }

    /**
     * Settings load lazily on first read. An index past the end gives false, and only the text "1"
     * counts as true. Non-numeric text makes Integer.parseInt throw.
     */
    public static boolean isSettingOne(int id) {
        if (settingValues == null || settingValues.length == 0) {
            loadSettings();
        }

        String text = "";
        if (settingValues != null
                && settingValues.length > id) {
            text = settingValues[id];
        }
        if (!text.isEmpty()) {
            int settingBoolean = Integer.parseInt(text);
            if (settingBoolean == 1) {
                return true;
            }
        }
        return false;
    }

    public static String getSettingString(int id) {
        if (settingValues == null
                || settingValues.length == 0) {
            loadSettings();
        }
        String r = "";
        if (settingValues != null && settingValues.length > id) {
            r = settingValues[id];
        }
        return r;
    }

    public static String joinSettings() {
        StringBuilder sb = new StringBuilder();
        if (settingValues == null
                || settingValues.length == 0) {
            loadSettings();
        }
        for (String value : settingValues) {
            sb.append(value);
            sb.append("|");
        }
        // Drops the trailing separator: values a and b give "a|b".
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * An index past the end or an empty value gives 0; non-numeric text makes Integer.parseInt
     * throw.
     */
    public static int getSettingInt(int id) {
        int returnValue = 0;
        if (settingValues == null || settingValues.length == 0) {
            loadSettings();
        }
        String temp = "";
        if (settingValues != null && settingValues.length > id) {
            temp = settingValues[id];
        }
        if (temp.length() > 0) {
            returnValue = Integer.parseInt(temp);
        }
        return returnValue;
    }

    public static void setDefaultKeyHeight(int value) {
        setSetting(defaultKeyHeight, "" + value);
    }

    private static void saveLanguageNames() {
        FileStore.loadCodeBlocks(colorsById);
    }

    public static List buildLanguageList() {
        List AL_r = new ArrayList();
        for (Map.Entry<String, CodeBlock> pair : colorsById.entrySet()) {
            AL_r.add(new KeyValuePair(pair.getValue(),
                    pair.getValue().getName().isEmpty() ? StringResources.getString2(ResourceIds2.untitled) : pair.getValue().getName()));
        }
        Collections.sort(AL_r, new PointComparator());
        return AL_r;
    }

    public static int compareByName(KeyValuePair first, KeyValuePair second) {
        return compareNames(first, second);
    }

    /**
     * String.compareTo is case-sensitive and sorts an empty name before any other.
     */
    private static int compareNames(KeyValuePair first, KeyValuePair second) {
        return ((CodeBlock) first.value).getName().compareTo(((CodeBlock) second.value).getName());
    }

    /**
     * This list is replaced whenever switchLocale moves to another language.
     */
    public static List getSuggestions() {
        return pendingDeletes;
    }

    private static void applyThemeColor(KeyboardDesign design) {
        DesignerApp.getEditor().setWindowFlags(
                design.getPanelA().getStyle().getColor());
    }

    /**
     * Unlinks the entry from the list, the key map and its parent. With reinsert, it gets a fresh
     * key, moves into the deleted category, and is stored and registered again.
     */
    public static void replaceEntry(Category wl_entry, boolean reinsert) {
        if (wl_entry != null) {
            allEntries.remove(wl_entry);
            activeWordLists.remove(wl_entry.getKey());
            if (wl_entry.getParent() != null) {
                wl_entry.getParent().getChildren().remove(
                        wl_entry
                );
                wl_entry.getParent().reindexChildren();
            }
        }
        FileStore.deleteStickure(wl_entry);
        if (reinsert && wl_entry != null) {
            wl_entry.generateKey();
            Category deleteFolder =
                    Category.getDeletedCategory();
            wl_entry.moveTo(deleteFolder, true);
            savePageWithName(wl_entry.getData(), false, true, wl_entry.getKey());
            allEntries.add(wl_entry);
            activeWordLists.put(wl_entry.getKey(), wl_entry);
            if (deleteFolder != null) {
                // prune old entries
                int maxEntries = getSettingInt(TYPE_PORTRAIT_TEXT);
                // Only one child is pruned per call: with a limit of 3 and 4 children, the one at
                // index 3 goes. The recursive call passes false, so the pruned entry is removed
                // for good and the recursion stops after one level.
                if (deleteFolder.getChildren().size() > maxEntries) {
                    Category oc = (Category) deleteFolder.getChildren()
                            .get(maxEntries);
                    replaceEntry(oc, false);
                }
                deleteFolder.reindexChildren();
            }
        }
    }

    public static int getHistoryLimit() {
        return getSettingInt(TYPE_PORTRAIT_TEXT);
    }

    /**
     * There is no break, so the last match in the list wins. Returns null when nothing matches or
     * the lists are not loaded.
     */
    public static WordList findWordByLocale(AppId dictId, String lang) {
        WordList returnValue = null;
        if (wordLists != null) {
            for (WordList entry : wordLists) {
                if (entry.getOwnerId().sameAs(dictId) && entry.getLanguage()
                        .equalsIgnoreCase(lang)) {
                    returnValue = entry;
                }
            }
        }
        return returnValue;
    }

    public static List getAllEntries() {
        return allEntries;
    }

    /**
     * Needs a transaction begun on the same writable database. Marking it successful before
     * endTransaction commits it; otherwise the changes are rolled back.
     */
    public static void endSession(boolean success) {
        if (success) {
            instance.getWritableDatabase().setTransactionSuccessful();
        }
        instance.getWritableDatabase().endTransaction();
    }

    /**
     * Runs ALTER TABLE only when the column is missing, so calling it again on an upgraded
     * database changes nothing.
     */
    public static void addUsageStatusColumn(SQLiteDatabase database) {
        if (isColumnMissing("WordList", "usageStatus", database)) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "WordList", "usageStatus", " INTEGER"));
        }
    }

    /**
     * The cache is keyed only by column name and shared by all cursors, so the index from the
     * first cursor is reused later. Every cursor read through here needs the same column order.
     */
    private static int getColumnIndex(Cursor cursor, String column) {
        HashMap<String, Integer> map = columnIndexCache;
        if (!map.containsKey(column)) {
            map.put(column, cursor.getColumnIndexOrThrow(column));
        }
        return map.get(column);
    }

    private static void doBasicSetup2() {
        DesignerApp.logTiming("START doBasicSetup() Part 1");
        prepare();
        DesignerApp.logTiming("START doBasicSetup() Part 2");
        resetLayoutStamp();
        DesignerApp.logTiming("START doBasicSetup() Part 3");

        if (!DesignerApp.isCompactMode()) {
            LanguageCharacters.loadFromAssets();
        }

        // Setup starts with an empty history at position 0.
        colorSeparators = new ArrayList<>();
        counter = 0;

        currentDesignName = FileUtils.getLanguageCode();

        pendingDeletes = LanguageCharacters
                .entriesFor(currentDesignName);

        // Setting settingIdFont holds a date string here. It is written only while empty, so the
        // date chosen on the first run is kept afterwards. Variants A and B and compact mode leave
        // it empty.
        String dateStr = getSettingString(KeyboardDatabase.settingIdFont);

        if (dateStr.isEmpty()) {
            if (!DesignerApp.isVariantA()
                    && !DesignerApp.isVariantB()
                    && !DesignerApp.isCompactMode()) {
                // by default set the date randomly 10 to 19 days ahead
                int randomDays = new Random().nextInt(10) + 10;

                dateStr = FileUtils.dateCodeInDays(randomDays);

                setSetting(KeyboardDatabase.settingIdFont, dateStr);
            }
        }

        DesignerApp.logTiming("DONE doBasicSetup() Part 4");

        basicSetupDone = true;
    }

    public static int getActiveIndex() {
        return activeIndex;
    }

    /**
     * The index is derived from the session only while it is still -1. Later calls keep that value
     * even if the session changes.
     */
    public static boolean hasActiveSession() {
        Session session = activeSession;
        sessionActive = session != null;
        if (sessionActive && activeIndex == -1) {
            activeIndex = FileUtils.calculateDelayFromDateCode(session.getSymbolOut());
            sessionIndexSet = true;
        }

        return sessionActive;
    }

    /**
     * Order matters here: every key is registered before parents are resolved through the map, and
     * children are sorted only once all links exist. When two entries share a key, the first one
     * stays in the map.
     */
    private static void loadEntries() {
        Category.initCategories(allEntries);
        FileStore.loadStickures(allEntries);
        for (Category entry : allEntries) {
            if (!activeWordLists.containsKey(entry.getKey())) {
                activeWordLists.put(entry.getKey(), entry);
            }
        }
        for (Category entry : allEntries) {
            entry.resolveParent(activeWordLists);
        }
        for (Category entry : allEntries) {
            entry.sortChildren();
        }
        if (!isAdvancedEnabled()) {
            installStickures();
        }
        entriesLoaded = true;
        if (DesignerApp.getDesignerOrNull() != null
                && DesignerApp.getDesignerOrNull().getPageSettings() != null
                && DesignerApp.getDesignerOrNull().getCurrentPageIndex()
                == UIControls.getPageIndexEditor()) {
            DesignerApp.getDesignerOrNull().getPageSettings()
                    .rebuildIndexCache();
        }
    }

    public static void setListener(GridCell listener, boolean unused) {
        setListener(listener);
    }

    /**
     * Reads the page once and caches it. The flag stops a second load from starting while one is
     * running.
     */
    public static KeyboardPage2 loadDataSecurityPage() {
        if (dataSecurityPage == null && !loadingDataSecurityPage) {
            try {
                loadingDataSecurityPage = true;
                StringBuilder sc = new StringBuilder();
                InputStream is = KDHolder.getAppContext()
                        .getAssets()
                        .open("setup_wizard_stickure_step_data_security.json");
                // The asset is read as UTF-16, and lines are joined without line breaks before
                // JSON parsing.
                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_16);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    sc.append(line);
                }
                br.close();
                JSONObject jsob = new JSONObject(sc.toString());
                dataSecurityPage = new KeyboardPage2(jsob);
                // The English labels from the asset are replaced by localized strings.
                dataSecurityPage.replaceLabel(
                        "Data security?",
                        StringResources.getString2(ResourceIds2.data_security)
                );
                dataSecurityPage.replaceLabel(
                        "No network permission",
                        StringResources.getString2(ResourceIds2.no_network_permission)
                );
                dataSecurityPage.replaceLabel(
                        "No local file permission",
                        StringResources.getString2(ResourceIds2.no_local_file_permission)
                );
                dataSecurityPage.replaceLabel(
                        "All your data",
                        StringResources.getString2(ResourceIds2.all_your_data)
                );
                dataSecurityPage.replaceLabel(
                        "remains on your device!",
                        StringResources.getString2(ResourceIds2.remains_on_device)
                );
                dataSecurityPage.handleInput(DefaultFunctions.create());
                dataSecurityPage.releaseElements();
                // The flag is cleared only on success. After an exception it stays set, so later
                // calls return null without trying again.
                loadingDataSecurityPage = false;
            } catch (Exception e) {
                // the page stays unavailable
            }
        }
        return dataSecurityPage;
    }

}
