package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.VibrationEffect;
import app.keyboard.Category;
import app.keyboard.ColorKeySet;
import app.keyboard.FunctionList;
import app.keyboard.GridRow;
import app.keyboard.KeyFunction;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardMode;
import app.keyboard.KeyboardPage2;
import app.keyboard.Popup;
import app.keyboard.PopupKey;
import app.keyboard.PopupRow;
import app.keyboard.Tooltip;
import app.keyboard.WordList;
import app.res.ResourceIds2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds the single helper instance that all the static methods below read and write through, plus
 * static caches (designs, wordLists, allEntries, activeWordLists) that the save and delete methods
 * keep in step with the stored rows and files. isInitialized reports whether instance is set.
 */
public class KeyboardDatabase extends SQLiteOpenHelper {

    private static List wordLists;
    private static List allEntries;
    private static int cachedWidth = 999999;
    private static int cachedHeight = 999999;
    private static VibrationEffect vibrationEffect;
    private static KeyboardDatabase instance;
    private static String currentWordListLanguage = "";
    /**
     * null means not computed yet; see getNextWordListLanguage.
     */
    private static String nextWordListLanguage;
    private static ArrayList designs;
    private static String layoutName;
    private static String language;
    private static boolean isEnabled = true;
    private static boolean isCacheEnabled = true;
    private static boolean isAutoCapitalize = true;
    private static boolean isSoundOnKey = true;
    private static List colorSeparators;
    /**
     * Position of the next colorSeparators entry pollPopupQueue hands out.
     */
    private static int counter;
    private static final TreeMap designsByName = new TreeMap<>();
    /**
     * null until loadSettings has run; areSettingsLoaded reports this.
     */
    private static String[] settingValues = null;
    /**
     * These numbers index settingValues and are the _id of the setting's row, so changing one
     * moves where that setting is stored.
     */
    public static int settingIdCount = 0;
    public static int ERROR_MESSAGE_TYPE = 5;
    public static int TYPE_ROW = 15;
    public static int ERROR_MESSAGE_SAVE = 16;
    public static int TYPE_SORT_ORDER = 17;
    public static int CATEGORY_TYPE = 18;
    public static int settingIdTheme = 19;
    public static int settingIdLanguage = 20;
    public static int settingIdLayout = 21;
    public static int settingIdFont = 22;
    public static int actionKey = 23;
    public static int settingIdMargin = 24;
    public static int settingIdPadding = 25;
    public static int settingIdAnimation = 26;
    public static int settingIdLast = 39;
    private static boolean firstLaunch = true;
    private static boolean libraryLoaded = false;
    private static final HashMap activeWordLists = new HashMap<>();
    private static boolean refreshPending = false;
    private static boolean importPending = false;
    private static boolean exportPending = false;
    private static boolean syncPending = false;
    private static boolean cleanupPending = false;
    private static boolean upgradePending = false;
    private static boolean restorePending = false;
    private static boolean dataReady = false;
    private static boolean migrationPending = false;
    private static KeyboardPage2 rootPage = null;
    private static KeyboardPage2 trashPage = null;
    private static KeyboardPage2 settingsPage = null;
    private static KeyboardPage2 favoritesPage = null;
    private static KeyboardPage2 recentsPage = null;

    // Removes the functions, popup keys and keys that belong to the design
    public static void deleteKeysOfDesign(KeyboardDesign design) {
        // The four deletes run from the farthest rows inward: functions of popup keys, then popup
        // keys, then key functions, then keys. Each later subquery joins through Key and Function
        // rows that an earlier delete would remove, so running them in another order leaves popup
        // keys and their functions unmatched.
        String sql = String.format("DELETE FROM %s WHERE %s IN (SELECT F.%s FROM %s AS F LEFT JOIN %s AS K ON K.%s = F.%s LEFT JOIN %s ON %s.%s = K.%s LEFT JOIN %s ON %s.%s = %s.%s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s.%s = ?)",
                "Function", "_id", "_id", "Function", "Key", "_id", "popupKeyID", "Popup", "Popup", "_id", "popupID",
                "Function", "Function", "_id", "Popup", "functionID", "Key", "Key", "_id", "Function", "keyID", "Key",
                "designID");
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        writableDatabase.execSQL(sql, new Object[]{design.getId().toString()});
        // Popup keys are Key rows whose popupID points at a popup reached through a function of
        // one of the design's keys.
        writableDatabase.execSQL(String.format("DELETE FROM %s WHERE %s IN (SELECT %s.%s FROM %s LEFT JOIN %s ON %s.%s = %s.%s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = ?)",
                "Key", "popupID", "Popup", "_id", "Popup", "Function", "Function", "_id", "Popup", "functionID", "Key",
                "Key", "_id", "Function", "keyID", "designID"), new Object[]{design.getId().toString()});
        // %S upper-cases the column name; SQLite compares column names without regard to case, so
        // keyID and designID still match.
        writableDatabase.execSQL(String.format("DELETE FROM %s WHERE %S IN (SELECT %s FROM %s WHERE %S = ?)",
                "Function", "keyID", "_id", "Key", "designID"), new Object[]{design.getId().toString()});
        writableDatabase.execSQL(String.format("DELETE FROM %s WHERE %S = ?", "Key", "designID"),
                new Object[]{design.getId().toString()});
    }

    // Returns the entry that was handed out last by pollPopupQueue
    public static Tooltip peekPopupQueue() {
        List queue = KeyboardDatabase.colorSeparators;
        if (queue != null) {
            int size = queue.size();
            // counter already points past the entry handed out last, so that entry sits one below
            // it.
            int index = counter - 1;
            if (size > index) {
                return (Tooltip) KeyboardDatabase.colorSeparators.get(index);
            }
        }
        return null;
    }

    public static boolean isDataReady() {
        return dataReady;
    }

    public static void saveKey(KeyboardKey key, boolean saveFunctions, boolean notify, SQLiteDatabase database) {
        if (database == null) {
            database = instance.getWritableDatabase();
        }
        // Color sets are stored first so that their rows exist before this key refers to their
        // ids.
        if (key.getColorSet() != null) {
            saveColorSet(key.getColorSet());
        }
        if (key.getMarkedColorSet() != null) {
            saveColorSet(key.getMarkedColorSet());
        }
        AppId id = key.getId();
        // Insert when the id is still empty or a new key has no row yet
        int insertRow = !id.isSameAs(AppId.empty()) && (!key.isNew() || !isValueAbsent(instance, "Key", "_id", id.toString())) ? 0 : 1;
        // The fresh id is made only after the insert decision, so an empty id always leads to an
        // insert.
        if (id.isSameAs(AppId.empty())) {
            id = AppId.newId();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put("designID", key.getRow().getDesign().getId().toString());
        // Row and column are list positions; indexOf gives -1 when the row or key is missing from
        // its parent list.
        values.put("rowNumber", Integer.valueOf(key.getRow().getDesign().getRows().indexOf(key.getRow())));
        values.put("columnNumber", Integer.valueOf(key.getRow().getKeys().indexOf(key)));
        values.put("width", Integer.valueOf(key.getWidth()));
        values.put("height", Integer.valueOf(key.getHeight()));
        values.put("sureTypeZonePercent", Float.valueOf(key.getSureTypeZonePercent()));
        values.put("colorSetID", key.getColorSet() == null ? "" : key.getColorSet().getId().toString());
        values.put("colorSetMarkedID", key.getMarkedColorSet() != null ? key.getMarkedColorSet().getId().toString() : "");
        // Design keys always store 0; only popup keys carry this flag.
        values.put("isPreselectedInPopup", Integer.valueOf(0));
        if (insertRow != 0) {
            database.insert("Key", null, values);
        } else {
            // Only reached with a non-empty id, so key.getId() still equals id here.
            database.update("Key", values, "_id = ?", new String[]{key.getId().toString()});
        }
        key.setId(id);
        key.setNew(false);
        if (saveFunctions) {
            // Functions are saved on the same database with their own notifications off; the one
            // key notification below covers them.
            for (KeyFunction function : (List<KeyFunction>) key.getFunctions()) {
                saveFunction(function, saveFunctions, false, database);
            }
        }
        if (notify) {
            ChangeNotifier.keyChanged(key, InputState.getCurrentMode());
        }
    }

    public static void deleteColorSet(ColorKeySet colorSet) {
        instance.getWritableDatabase().delete("ColorKeySet", "_id = ?", new String[]{colorSet.getId().toString()});
    }

    public static KeyboardPage2 findPageForText() {
        KeyboardPage2 checkSticker = null;
        try {
            String text = KeyboardDatabase.getSettingString(42);
            Iterator iterator = allEntries.iterator();

            // Entries whose key differs, or whose parent is in deleted or send, are skipped. Every
            // other match overwrites the result, so the last match in allEntries wins. The default
            // design is used only when nothing matched.
            while(true) {
                while(true) {
                    Category entry;
                    do {
                        if (!iterator.hasNext()) {
                            if (checkSticker == null) {
                                checkSticker = getDefaultDesign();
                            }
                            return checkSticker;
                        }

                        entry = (Category)iterator.next();
                    } while(!entry.getKey().equals(text));

                    if (entry.getParent() == null) {
                        break;
                    }

                    if (!entry.getParent().isInDeletedOrSend()) {
                        break;
                    }
                }

                checkSticker = entry.getData();
            }
        } catch (Exception e) {
            return checkSticker;
        }
    }

    public static boolean hasRowWithValue(SQLiteOpenHelper helper, String table, String column, int value) {
        boolean tableMissing = isTableMissing(table, helper);
        boolean result = false;
        if (tableMissing) {
            return false;
        }
        // The value is an int, so it can go straight into the SQL text; a missing table gives
        // false.
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT COUNT(*) AS NUMBEROFROWS FROM " + table + " WHERE " + column + " = " + value, null);
        int count;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBEROFROWS"));
            cursor.close();
        } else {
            count = 0;
        }
        return count > 0 ? true : result;
    }

    public static void saveMode(KeyboardMode mode, boolean notify) {
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        AppId id = mode.getId();
        int insertRow = !id.isSameAs(AppId.empty()) && (!mode.isNew() || !isValueAbsent(instance, "Mode", "_id", id.toString())) ? 0 : 1;
        if (id.isSameAs(AppId.empty())) {
            id = AppId.newId();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put("name", mode.getName());
        values.put("designID", mode.getDesign().getId().toString());
        values.put("isPortraitText", Integer.valueOf(mode.isPortraitText() ? 1 : 0));
        values.put("isPortraitNumber", Integer.valueOf(mode.isPortraitNumber() ? 1 : 0));
        values.put("isPortraitPhone", Integer.valueOf(mode.isPortraitPhone() ? 1 : 0));
        // Both capital flags are stored as one number: 1 and 2
        values.put("isPortraitCapital", Integer.valueOf((mode.isPortraitShift() ? 1 : 0) + (mode.isPortraitCapsLock() ? 2 : 0)));
        values.put("isLandscapeText", Integer.valueOf(mode.isLandscapeText() ? 1 : 0));
        values.put("isLandscapeNumber", Integer.valueOf(mode.isLandscapeNumber() ? 1 : 0));
        values.put("isLandscapePhone", Integer.valueOf(mode.isLandscapePhone() ? 1 : 0));
        // Same encoding as portrait: shift alone gives 1, caps lock alone 2, both 3.
        values.put("isLandscapeCapital", Integer.valueOf((mode.isLandscapeShift() ? 1 : 0) + (!mode.isLandscapeCapsLock() ? 0 : 2)));
        // sortOrder is the mode's position in its design's list, so reordering that list needs a
        // save of each moved mode.
        values.put("sortOrder", Integer.valueOf(mode.getDesign().getModes().indexOf(mode)));
        if (insertRow != 0) {
            writableDatabase.insert("Mode", null, values);
        } else {
            // The update matches on the old id, which is non-empty here and equals id.
            writableDatabase.update("Mode", values, "_id = ?", new String[]{mode.getId().toString()});
        }
        mode.setNew(false);
        mode.setId(id);
        if (notify) {
            ChangeNotifier.modeChanged(mode);
        }
    }

    public static void deleteDesign(KeyboardDesign design) {
        // Dropped from the cache first; the Design row, its three color sets, its modes and its
        // keys follow.
        designs.remove(design);
        instance.getWritableDatabase().delete("Design", "_id = ?", new String[]{design.getId().toString()});
        deleteColorSet(design.getBackgroundColorSet());
        deleteColorSet(design.getKeyColorSet());
        deleteColorSet(design.getMarkedKeyColorSet());
        for (KeyboardMode mode : (ArrayList<KeyboardMode>) design.getModes()) {
            deleteMode(mode);
        }
        Iterator iterator = design.getRows().iterator();
        while (iterator.hasNext()) {
            for (KeyboardKey key : (ArrayList<KeyboardKey>) ((GridRow) iterator.next()).getKeys()) {
                // Keys are deleted without their own notifications; the single designDeleted call
                // below covers them.
                deleteKey(key, false);
            }
        }
        ChangeNotifier.designDeleted(design.getId().toString());
    }

    public static StoredSetting currentSetting() {
        // An empty stored string means no setting, and null is returned.
        if (!getSettingString(ERROR_MESSAGE_TYPE).isEmpty()) {
            return new StoredSetting(getSettingString(ERROR_MESSAGE_TYPE));
        }
        return null;
    }

    public static boolean isShowHints() {
        return isCacheEnabled;
    }

    public static void savePopup(Popup popup, boolean saveKeys, boolean notify) {
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        if (popup.getColorSet() != null) {
            saveColorSet(popup.getColorSet());
        }
        if (popup.getMarkedColorSet() != null) {
            saveColorSet(popup.getMarkedColorSet());
        }
        AppId id = popup.getId();
        int insertRow = !id.isSameAs(AppId.empty()) && (!popup.isNew() || !isValueAbsent(instance, "Popup", "_id", id.toString())) ? 0 : 1;
        if (id.isSameAs(AppId.empty())) {
            id = AppId.newId();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put("functionID", popup.getFunction().getId().toString());
        values.put("name", popup.getName());
        values.put("numberOfRows", Integer.valueOf(popup.getNumberOfRows()));
        values.put("posToKey", Integer.valueOf(popup.getPosToKey()));
        values.put("colorBackground", popup.getBackgroundColor() == null ? "" : popup.getBackgroundColor().toHexString());
        values.put("colorKeySetID", popup.getColorSet() == null ? "" : popup.getColorSet().getId().toString());
        values.put("colorKeySetMarkedID", popup.getMarkedColorSet() != null ? popup.getMarkedColorSet().getId().toString() : "");
        if (insertRow != 0) {
            writableDatabase.insert("Popup", null, values);
        } else {
            writableDatabase.update("Popup", values, "_id = ?", new String[]{popup.getId().toString()});
        }
        popup.setId(id);
        popup.setNew(false);
        if (saveKeys) {
            Iterator iterator = popup.getRows().iterator();
            while (iterator.hasNext()) {
                for (PopupKey key : (ArrayList<PopupKey>) ((PopupRow) iterator.next()).keys) {
                    savePopupKey(key, saveKeys, false);
                }
            }
        }
        if (notify) {
            ChangeNotifier.popupChanged(popup);
        }
    }

    public static void deleteFunction(KeyFunction function, boolean notify) {
        // A null function or one without an id is ignored.
        if (function != null && function.getId() != null) {
            instance.getWritableDatabase().delete("Function", "_id = ?", new String[]{function.getId().toString()});
            // The popup goes without its own notification; the function notification below covers
            // it.
            if (function.getPopup() != null) {
                deletePopup(function.getPopup(), false);
            }
            if (notify) {
                ChangeNotifier.functionChanged(function);
            }
        }
    }

    public static KeyboardDesign currentDesign() {
        if (designs.isEmpty()) {
            return null;
        }
        // The last design in the list counts as the current one; an empty list gives null.
        return (KeyboardDesign) designs.get(designs.size() - 1);
    }

    public static boolean isShowTips() {
        return isEnabled;
    }

    public static void savePopupKey(PopupKey key, boolean saveFunction, boolean notify) {
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        if (key.getColorSet() != null) {
            saveColorSet(key.getColorSet());
        }
        if (key.getMarkedColorSet() != null) {
            saveColorSet(key.getMarkedColorSet());
        }
        AppId id = key.getId();
        // Popup keys share the Key table with design keys, so existence is checked there.
        int insertRow = !id.isSameAs(AppId.empty()) && (!key.isNew() || !isValueAbsent(instance, "Key", "_id", id.toString())) ? 0 : 1;
        if (id.isSameAs(AppId.empty())) {
            id = AppId.newId();
        }
        // Popup keys carry popupID instead of designID and always store -1 as sureTypeZonePercent.
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put("popupID", key.getRow().getPopup().getId().toString());
        values.put("rowNumber", Integer.valueOf(key.getRow().getPopup().getRows().indexOf(key.getRow())));
        values.put("columnNumber", Integer.valueOf(key.getRow().getKeys().indexOf(key)));
        values.put("width", Integer.valueOf(key.getWidth()));
        values.put("height", Integer.valueOf(key.getHeight()));
        values.put("sureTypeZonePercent", Integer.valueOf(-1));
        values.put("colorSetID", key.getColorSet() == null ? "" : key.getColorSet().getId().toString());
        values.put("colorSetMarkedID", key.getMarkedColorSet() != null ? key.getMarkedColorSet().getId().toString() : "");
        // ContentValues binds the Boolean and SQLite stores it as 1 or 0.
        values.put("isPreselectedInPopup", Boolean.valueOf(key.isPreselected()));
        if (insertRow != 0) {
            writableDatabase.insert("Key", null, values);
        } else {
            writableDatabase.update("Key", values, "_id = ?", new String[]{key.getId().toString()});
        }
        key.setId(id);
        key.setNew(false);
        if (saveFunction && key.getFunction() != null) {
            // Unlike saveKey, the notify flag is passed on to the function.
            saveFunction(key.getFunction(), saveFunction, notify, writableDatabase);
        }
        if (notify) {
            ChangeNotifier.popupKeyChanged(key);
        }
    }

    public static void deleteFunctions(FunctionList functionList, boolean notify) {
        for (KeyFunction function : (List<KeyFunction>) functionList.getFunctions()) {
            deleteFunction(function, true);
        }
    }

    public static String getLanguage() {
        return language;
    }

    public static boolean allDesignsReady() {
        if (designs != null) {
            Iterator iterator = designs.iterator();

            while(iterator.hasNext()) {
                KeyboardDesign board = (KeyboardDesign)iterator.next();
                // True as soon as one design has the default type; false for a null or empty list.
                if (board.getType() == KeyboardDesign.TYPE_DEFAULT) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void saveSetting(int settingId) {
        // Settings are loaded on first use; settingId indexes settingValues, so it must be below
        // its length.
        if (settingValues == null) {
            loadSettings();
        }
        SQLiteDatabase readableDatabase = instance.getReadableDatabase();
        // Inserts when no row holds this id yet, otherwise updates the existing value.
        if (!hasRowWithValue(instance, "Setting", "_id", settingId)) {
            ContentValues values = new ContentValues();
            values.put("_id", Integer.valueOf(settingId));
            values.put("value", settingValues[settingId]);
            readableDatabase.insert("Setting", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("value", settingValues[settingId]);
            // The pattern is the id's digits with no wildcards, so LIKE matches only that exact
            // id.
            readableDatabase.update("Setting", values, "_id LIKE ?", new String[]{String.valueOf(settingId)});
        }
    }

    public static void deleteKey(KeyboardKey key, boolean notify) {
        instance.getWritableDatabase().delete("Key", "_id = ?", new String[]{key.getId().toString()});
        if (key.getColorSet() != null) {
            deleteColorSet(key.getColorSet());
        }
        for (KeyFunction function : (List<KeyFunction>) key.getFunctions()) {
            deleteFunction(function, false);
        }
        if (notify) {
            ChangeNotifier.keyChanged(key, getActiveMode());
        }
    }

    public static String getLayoutName() {
        return layoutName;
    }

    public static boolean isRefreshPending() {
        return refreshPending;
    }

    public static void addToRecents(Category category) {
        if (category != null) {
            Category copy = FileStore.copyCategory(category, false, false);
            // Detach the copy from any parent it already has so it is listed only under the
            // recents folder.
            if (copy.getParent() != null) {
                copy.getParent().getChildren().remove(copy);
            }
            Category recents = Category.getRecentsFolder();
            copy.setParent(recents, true);
            copy.refresh();
            savePage(copy.getData(), false, true);
            allEntries.add(copy);
            // Keyed by the category key so deleteCategory can remove it by the same key.
            activeWordLists.put(copy.getKey(), copy);
            // Keep the recents folder within its size limit
            int maxCount = getMaxRecentCount();
            if (recents.getChildren().size() > maxCount) {
                // Removes the child at position maxCount. With a limit of 10 and 11 children that
                // is the eleventh. Only one child is removed per call.
                deleteCategory((Category) recents.getChildren().get(maxCount));
            }
            recents.save();
        }
    }

    public static void deleteMode(KeyboardMode mode) {
        // An empty id string means the mode was never stored, so there is no row to delete.
        if (!mode.getId().toString().isEmpty()) {
            instance.getWritableDatabase().delete("Mode", "_id = ?", new String[]{mode.getId().toString()});
        }
    }

    public static List getEntryListWithAltHeader() {
        List list = new ArrayList<>();
        list.add(new ListEntry(null, TextResources.getString(ResourceIds2.LIST_HEADER_ALT)));
        appendEntries(list);
        return list;
    }

    public static boolean isSoundOnKey() {
        return isSoundOnKey;
    }

    public static void savePage(KeyboardPage2 page, boolean notify, boolean force) {
        savePageAs(page, notify, force, page.getIdString());
    }

    public static void deletePopup(Popup popup, boolean notify) {
        instance.getWritableDatabase().delete("Popup", "_id = ?", new String[]{popup.getId().toString()});
        if (popup.getColorSet() != null) {
            deleteColorSet(popup.getColorSet());
        }
        Iterator iterator = popup.getRows().iterator();
        while (iterator.hasNext()) {
            for (PopupKey key : (ArrayList<PopupKey>) ((PopupRow) iterator.next()).getKeys()) {
                deletePopupKey(key, false);
            }
        }
        if (notify) {
            ChangeNotifier.popupChanged(popup);
        }
    }

    public static List getEntryListWithHeader() {
        List list = new ArrayList<>();
        list.add(new ListEntry(null, TextResources.getString(ResourceIds2.LIST_HEADER)));
        appendEntries(list);
        return list;
    }

    public static boolean isAutoCapitalize() {
        return isAutoCapitalize;
    }

    public static void savePageAs(KeyboardPage2 page, boolean notify, boolean force, String name) {
        FileStore.savePage(page, force, name);
        if (notify) {
            ChangeNotifier.pageChanged(page);
        }
    }

    public static void deleteFunctionRow(KeyFunction function) {
        instance.getWritableDatabase().delete("Function", "_id = ?", new String[]{function.getId().toString()});
    }

    public static Tooltip pollPopupQueue() {
        // Returns the entry at counter and advances it; null once the list is used up or absent.
        if (colorSeparators != null && colorSeparators.size() > counter) {
            Tooltip current = (Tooltip)colorSeparators.get(counter);
            counter++;
            return current;
        }
        return null;
    }

    public static boolean isValueAbsent(SQLiteOpenHelper helper, String table, String column, String value) {
        boolean tableMissing = isTableMissing(table, helper);
        boolean result = true;
        if (tableMissing) {
            return true;
        }
        // Table and column go into the SQL text as given, so they must be known names; only the
        // value is bound. A missing table counts as absent.
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT COUNT(*) AS NUMBEROFROWS FROM " + table + " WHERE " + column + " = ?", new String[]{value});
        int count;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBEROFROWS"));
            cursor.close();
        } else {
            count = 0;
        }
        return count > 0 ? false : result;
    }

    public static void savePageAndRegister(KeyboardPage2 page, boolean notify, boolean force) {
        savePageAs(page, notify, force, page.getIdString());
        // Registers the page's folder in both caches under the page's id string.
        allEntries.add(page.getFolder());
        activeWordLists.put(page.getIdString(), page.getFolder());
    }

    public static void refresh() {
        doRefresh();
    }

    public static void deletePopupKey(PopupKey key, boolean notify) {
        instance.getWritableDatabase().delete("Key", "_id = ?", new String[]{key.getId().toString()});
        if (key.getColorSet() != null) {
            deleteColorSet(key.getColorSet());
        }
        if (key.getFunction() != null) {
            // deleteFunctionRow removes only the Function row and does not follow its popup as
            // deleteFunction does.
            deleteFunctionRow(key.getFunction());
        }
        if (notify) {
            ChangeNotifier.popupKeyChanged(key);
        }
    }

    public static int countDesigns() {
        // A null cache counts as zero designs.
        return designs == null ? 0 : designs.size();
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static void refreshAllDesigns() {
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            design.refresh();
        }
    }

    public static void reload() {
        doReload();
    }

    public static void deleteWordList(WordList wordList) {
        wordLists.remove(wordList);
        // The id is turned into text for the bound argument.
        instance.getWritableDatabase().delete("WordList", "_id = ?", new String[]{"" + wordList.getId()});
        // The word list's file under WordLists is removed along with its row and cache entry.
        StorageHelper.delete(StorageHelper.childPath("WordLists", wordList.getId()));
    }

    // Picks the word-list language that follows the current one, wrapping around
    public static String getNextWordListLanguage() {
        // The result is computed once. Later calls return it unchanged, even if wordLists or the
        // current language change, until this field is set back to null.
        if (KeyboardDatabase.nextWordListLanguage == null) {
            // Stays the result when the current language is not among the collected languages or
            // none are collected.
            KeyboardDatabase.nextWordListLanguage = currentWordListLanguage.toUpperCase();
            List languages = new ArrayList<>();
            List lists = wordLists;
            if (lists != null) {
                for (WordList wordList : (List<WordList>) lists) {
                    // Only primary and secondary lists with a non-empty language count, each
                    // language once, in wordLists order.
                    if (wordList.getLanguage().length() > 0 && !languages.contains(wordList.getLanguage()) && (wordList.getMode() == WordList.MODE_PRIMARY || wordList.getMode() == WordList.MODE_SECONDARY)) {
                        languages.add(wordList.getLanguage());
                    }
                }
            }
            for (int index = 0; index < languages.size(); index++) {
                // Collected languages are compared with the upper-cased current language, so a
                // collected language in lower case never matches. Example: languages DE, EN, FR
                // with current "fr" gives index 2, next 3, which equals the size, so the result
                // wraps to DE.
                if (((String) languages.get(index)).equals(currentWordListLanguage.toUpperCase())) {
                    int next = index + 1;
                    if (next >= languages.size()) {
                        KeyboardDatabase.nextWordListLanguage = (String) languages.get(0);
                    } else {
                        KeyboardDatabase.nextWordListLanguage = (String) languages.get(next);
                    }
                }
            }
        }
        return KeyboardDatabase.nextWordListLanguage;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void disableLandscapeNumber(int type) {
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            for (KeyboardMode mode : (ArrayList<KeyboardMode>) design.getModes()) {
                // Only modes of designs with the given type are changed.
                if (mode.isLandscapeNumber() && design.getType() == type) {
                    mode.setLandscapeNumber(false);
                    // Saved without a per-mode notification.
                    saveMode(mode, false);
                }
            }
        }
    }

    public static void reset() {
        doReset();
    }

    public static void deleteCategory(Category category) {
        if (category != null) {
            if (category.getParent() != null) {
                category.getParent().getChildren().remove(category);
                // The parent is saved so its stored child list no longer names this category.
                category.getParent().save();
            }
            // Removed from both caches before its files are deleted.
            allEntries.remove(category);
            activeWordLists.remove(category.getKey());
            FileStore.deleteCategory(category);
        }
    }

    public static int countDesignsCopy() {
        return designs == null ? 0 : designs.size();
    }

    public static boolean areSettingsLoaded() {
        return settingValues != null;
    }
}
