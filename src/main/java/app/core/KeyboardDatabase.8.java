package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import app.keyboard.ActionRecord;
import app.keyboard.Category;
import app.keyboard.FillStyle;
import app.keyboard.GridRow;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardKey2;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardPage2;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.WordList;
import app.res.KeyboardLoadTask;
import app.res.ResourceIds2;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class KeyboardDatabase extends SQLiteOpenHelper {
    private static List wordLists;
    private static ActionRecord callback;
    private static List allEntries;
    /**
     * 999999 marks "not computed yet" for getMaxRows.
     */
    private static int cachedHeight = 999999;
    private static KeyboardDatabase instance;
    private static Member selectedMode;
    private static String activeWordListName;
    private static ArrayList designs;
    private static String currentKeyboardId;
    private static String currentModeId;
    private static boolean autoCapitalize = true;
    private static List colorSeparators;
    private static final TreeMap designsById = new TreeMap<>();
    private static final TreeMap keysById = new TreeMap<>();
    private static final TreeMap colorKeySetsById = new TreeMap<>();
    private static final TreeMap groupCache = new TreeMap<>();
    private static final TreeMap keysById2 = new TreeMap<>();
    private static final TreeMap designsByName = new TreeMap<>();
    private static String[] settingValues = null;
    /**
     * Several of these constants also serve as indexes into the settings array, e.g.
     * PROGRESS_MODE_EXPORT and TYPE_PORTRAIT_TEXT in loadSettings, so changing one changes which
     * setting is read.
     */
    public static int TYPE_PORTRAIT_TEXT = 1;
    public static int TYPE_PORTRAIT_NUMBER = 2;
    public static int PROGRESS_MODE_EXPORT = 4;
    public static int TYPE_LANDSCAPE_TEXT = 6;
    public static int TYPE_LANDSCAPE_CAPITAL = 12;
    public static int ERROR_MESSAGE_SAVE = 16;
    public static int TYPE_SORT_ORDER = 17;
    public static int CATEGORY_TYPE = 18;
    private static boolean dataLoaded = false;
    private static boolean defaultEnabled = true;
    private static boolean designLanguageAdded = false;
    private static boolean dirtyKeys = false;
    private static boolean autoLoad = true;
    private static boolean dirtyFunctions2 = false;
    private static boolean indexResolved = false;
    private static boolean isModeChanged = false;
    private static final HashMap colorsById = new HashMap<>();
    private static int failureCount = 0;
    private static final HashMap columnIndexCache = new HashMap<>();
    private static int activeIndex = -1;
    private static boolean cacheEnabled = false;

    private static void loadModes() {
        Cursor cursor = instance.getReadableDatabase()
                .query("Mode",
                new String[]{"_id", "name", "designID", "isPortraitText", "isPortraitNumber", "isPortraitPhone",
                "isPortraitCapital", "isLandscapeText", "isLandscapeNumber", "isLandscapePhone", "isLandscapeCapital",
                "sortOrder"}, null, null, null, null, "sortOrder");
        // Unlike the other columns, designID uses getColumnIndex, which gives -1 instead of
        // throwing when the column is missing; that index is passed on to designFromCursor.
        int columnIndex = cursor.getColumnIndex("designID");
        cursor.moveToFirst();
        // The loop is bounded by getCount, so an empty table adds nothing even though moveToFirst
        // fails.
        for (int index = 0; index < cursor.getCount(); index++) {
            AppId id = new AppId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            KeyboardDesign design = designFromCursor(cursor, columnIndex);
            boolean portraitText = cursor.getInt(cursor.getColumnIndexOrThrow("isPortraitText")) == 1;
            boolean portraitNumber = cursor.getInt(cursor.getColumnIndexOrThrow("isPortraitNumber")) == 1;
            boolean portraitPhone = cursor.getInt(cursor.getColumnIndexOrThrow("isPortraitPhone")) == 1;
            // The capital columns hold a bit set: 1 and 2 are separate flags, 3 means both
            boolean portraitCapitalA = cursor.getInt(cursor.getColumnIndexOrThrow("isPortraitCapital")) == 1
                    || cursor.getInt(cursor.getColumnIndexOrThrow("isPortraitCapital")) == 3;
            boolean portraitCapitalB = cursor.getInt(cursor.getColumnIndexOrThrow("isPortraitCapital")) == 2
                    || cursor.getInt(cursor.getColumnIndexOrThrow("isPortraitCapital")) == 3;
            boolean landscapeText = cursor.getInt(cursor.getColumnIndexOrThrow("isLandscapeText")) == 1;
            boolean landscapeNumber = cursor.getInt(cursor.getColumnIndexOrThrow("isLandscapeNumber")) == 1;
            boolean landscapePhone = cursor.getInt(cursor.getColumnIndexOrThrow("isLandscapePhone")) == 1;
            boolean landscapeCapitalA = cursor.getInt(cursor.getColumnIndexOrThrow("isLandscapeCapital")) == 1
                    || cursor.getInt(cursor.getColumnIndexOrThrow("isLandscapeCapital")) == 3;
            boolean landscapeCapitalB = cursor.getInt(cursor.getColumnIndexOrThrow("isLandscapeCapital")) == 2
                    || cursor.getInt(cursor.getColumnIndexOrThrow("isLandscapeCapital")) == 3;
            int sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sortOrder"));
            Member member = new Member(id, name, design, portraitText, portraitNumber, portraitPhone,
                    portraitCapitalA, portraitCapitalB, landscapeText, landscapeNumber, landscapePhone,
                    landscapeCapitalA, landscapeCapitalB, sortOrder);
            Member member1 = member;
            Member member3 = member;
            // Each mode is linked to its design and indexed globally; a mode without a design is
            // only indexed.
            if (design != null) {
                design.addMode(member);
            }
            // keysById holds modes keyed by id string; a repeated id replaces the earlier entry.
            keysById.put(member.getIdentifier().toString(), member);
            cursor.moveToNext();
        }
    }

    public static void setEnabled2(boolean enabled) {
        autoCapitalize = enabled;
    }

    private static void normalizeSpecialKeys() {
        Iterator iterator = designs.iterator();
        while (iterator.hasNext()) {
            for (GridRow row : (ArrayList<GridRow>) ((KeyboardDesign) iterator.next()).getKeyRows()) {
                Iterator pageIterator = row.getItems2().iterator();
                while (pageIterator.hasNext()) {
                    for (KeyboardKey key : (List<KeyboardKey>) ((PageLayout) pageIterator.next()).getKeys()) {
                        // Only keys matching all three conditions are changed and saved; others
                        // are left as they are.
                        if (key.getKind() == 6 && key.getState() == 0 && key.getSymbolOut().getSize() == 1) {
                            key.setSymbolFontSize(70);
                            key.setVariant(2);
                            key.setOutput(key.getSymbolOut().render("\n"));
                            saveFunction(key, false, false, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * All four combinations map to a symbol: only resolved gives "->", only changed gives "=>",
     * both give "-=>", neither gives "-". The checks depend on this order.
     */
    public static String getArrowSymbol() {
        boolean resolved = indexResolved;
        if (resolved && !isModeChanged) {
            return "->";
        }
        if (!resolved && isModeChanged) {
            return "=>";
        }
        if (resolved) {
            return "-=>";
        }
        return "-";
    }

    public static List getTypeChoices() {
        List list = new ArrayList<>();
        list.add(new KeyValuePair(Integer.valueOf(0), StringResources.getString2(ResourceIds2.typeZeroLabel)));
        list.add(new KeyValuePair(Integer.valueOf(1), StringResources.getString2(ResourceIds2.typeOneLabel)));
        list.add(new KeyValuePair(Integer.valueOf(2), StringResources.getString2(ResourceIds2.typeTwoLabel)));
        return list;
    }

    private static void loadPopups() {
        Cursor cursor = instance.getReadableDatabase()
                .query("Popup",
                new String[]{"_id", "functionID", "name", "numberOfRows", "posToKey", "colorBackground",
                "colorKeySetID", "colorKeySetMarkedID"}, null, null, null, null, null);
        // Column indexes are resolved once, before the loop.
        int idIndex = cursor.getColumnIndexOrThrow("_id");
        int nameIndex = cursor.getColumnIndexOrThrow("name");
        int rowsIndex = cursor.getColumnIndexOrThrow("numberOfRows");
        int posIndex = cursor.getColumnIndexOrThrow("posToKey");
        cursor.moveToFirst();
        for (int index = 0; index < cursor.getCount(); index++) {
            AppId id = new AppId(cursor.getString(idIndex));
            String name = cursor.getString(nameIndex);
            KeyboardKey key = actionFromCursor(cursor, "functionID");
            int rows = cursor.getInt(rowsIndex);
            int pos = cursor.getInt(posIndex);
            FillStyle background = readStringKey(cursor, "colorBackground", false, true);
            KeyboardTheme2 keySet = readFunctionById(cursor, "colorKeySetID");
            KeyboardTheme2 keySetMarked = readFunctionById(cursor, "colorKeySetMarkedID");
            KeyboardPage popup;
            KeyboardPage popup1 = popup = new KeyboardPage(id, key, name, rows, pos, background, keySet, keySetMarked);
            // The popup is linked back to its function key when one was found.
            if (key != null) {
                key.setPopup(popup1);
            }
            // A repeated popup id replaces the earlier cache entry.
            groupCache.put(popup1.getId().toString(), popup1);
            cursor.moveToNext();
        }
    }

    public static void setCallback(ActionRecord record) {
        callback = record;
    }

    public static void beginWrite() {
        // Opens a transaction on the writable database; Android requires it to be ended on the
        // same thread.
        instance.getWritableDatabase().beginTransaction();
    }

    public static KeyboardDesign getActiveDesign() {
        KeyboardDesign active = null;
        // There is no break, so with several matches the last one wins; null when none match.
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            if (design.getId().sameAs(KeyboardLoadTask.CLIENT_ID)) {
                active = design;
            }
        }
        return active;
    }

    private static List getCategoryNames() {
        List list = new ArrayList<>();
        // The result holds at most one name and is empty when the setting is empty.
        if (!getSettingString(CATEGORY_TYPE).isEmpty()) {
            list.add(getSettingString(CATEGORY_TYPE));
        }
        return list;
    }

    public static void loadWordLists() {
        // Without the table wordLists is left as it was, possibly null.
        if (isTableAbsent("WordList", instance)) {
            return;
        }
        SQLiteDatabase readableDatabase = instance.getReadableDatabase();
        // Runs before the query, which selects the usageStatus column.
        addUsageStatusColumn(readableDatabase);
        // Each call replaces the list and starts a new task per row.
        wordLists = new ArrayList<>();
        Cursor cursor = readableDatabase.query("WordList",
                new String[]{"_id", "name", "language", "importID", "importDate", "usageStatus", "isUserEdit"}, null,
                null, null, null, "name ASC");
        cursor.moveToFirst();
        for (int index = 0; index < cursor.getCount(); index++) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            // A null language throws here, since toUpperCase is called on it directly.
            String language = cursor.getString(cursor.getColumnIndexOrThrow("language")).toUpperCase();
            AppId importId = new AppId(cursor.getString(cursor.getColumnIndexOrThrow("importID")));
            Date importDate = FileUtils.parseDateTime(cursor.getString(cursor.getColumnIndexOrThrow("importDate")));
            boolean userEdit = cursor.getInt(cursor.getColumnIndexOrThrow("isUserEdit")) == 1;
            int usageStatus = cursor.getInt(cursor.getColumnIndexOrThrow("usageStatus"));
            // Each word list loads its entries in the background
            AsyncTask task = new WordList(id, name, importId, importDate, language, userEdit, usageStatus);
            wordLists.add(task);
            task.execute(Integer.valueOf(0));
            cursor.moveToNext();
        }
        cursor.close();
        // execute returns at once, so the profile is notified when all tasks have started, while
        // entries may still be loading.
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getCurrentProfile() != null) {
            DesignerApp.getDesignerOrNull().getCurrentProfile().onWordListsLoaded();
        }
    }

    public static void setCurrentSearch(String search) {
        currentModeId = search;
    }

    public static void indexDesigns() {
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            // Entries are added or replaced, never removed, so designs dropped from the list stay
            // in both maps.
            designsById.put(design.getId().toString(), design);
            for (Member member : (ArrayList<Member>) design.getModes()) {
                keysById.put(member.getIdentifier().toString(), member);
            }
        }
    }

    public static KeyboardPage2 getDefaultDesign() {
        Category root = Category.getStickuresCategory();
        KeyboardPage2 page = null;
        if (root != null && Category.getStickuresCategory().getChildren() != null) {
            for (Category child : (List<Category>) Category.getStickuresCategory().getChildren()) {
                // Takes the first child of type 0; later matches are ignored.
                if (page == null && child.getType() == 0) {
                    page = child.getData();
                }
            }
        }
        // Falls back to a new word list only when cacheEnabled; otherwise returns null when
        // nothing matched.
        return page == null && cacheEnabled ? createWordList().getData() : page;
    }

    public static List getFileNames(List list) {
        // A null argument means all visible designs.
        List sourceList = list == null ? getVisibleDesigns() : list;
        List names = new ArrayList<>();
        Iterator iterator = sourceList.iterator();
        while (iterator.hasNext()) {
            for (File file : (List<File>) ((KeyboardDesign) iterator.next()).getFiles()) {
                // Deduplicated by file name only, so files of the same name in different folders
                // appear once; first-seen order is kept.
                if (!names.contains(file.getName())) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    public static void loadSettings() {
        String[] values = settingValues;
        boolean fallback = false;
        // The table is read only once; after that settingValues is reused. With no helper instance
        // it stays null and both flags below end up false.
        if (values == null) {
            SQLiteOpenHelper helper = instance;
            if (helper != null) {
                // This is the defaultSettings array itself, not a copy: stored rows overwrite its
                // entries, and settings without a row keep their default.
                String[] defaults = defaultSettings;
                Cursor cursor = helper.getReadableDatabase()
                        .query("Setting", new String[]{"_id", "value"}, null, null, null, null, "_id ASC");
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    // Rows whose _id is at or beyond the array length are ignored.
                    if (defaults.length > id) {
                        defaults[id] = value;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                settingValues = defaults;
            }
        }
        String[] current = settingValues;
        // dataLoaded is true only when setting PROGRESS_MODE_EXPORT is "2"; defaultEnabled is true
        // unless setting TYPE_PORTRAIT_TEXT is "0".
        dataLoaded = current != null && current[PROGRESS_MODE_EXPORT].equals("2");
        String[] latest = settingValues;
        defaultEnabled = latest != null && !latest[TYPE_PORTRAIT_TEXT].equals("0") ? true : fallback;
    }

    public static void setCurrentWordFilter(String filter) {
        currentKeyboardId = filter;
    }

    public static boolean containsDesign(AppId id) {
        boolean found = false;
        // A null id or a design list not yet loaded gives false.
        if (id != null) {
            ArrayList designList = designs;
            if (designList != null) {
                for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designList) {
                    if (design.getId().sameAs(id)) {
                        found = true;
                    }
                }
            }
        }
        return found;
    }

    public static int getMaxRows() {
        // Computed on the first call only; later calls return the stored value without re-reading
        // the setting or entitlement. A setting of 250 gives 100, 40 gives 40, and 0 when
        // purchases are not allowed.
        if (cachedHeight == 999999) {
            cachedHeight = Entitlements.isPurchaseAllowed() ? Math.min(100, getSettingInt(ERROR_MESSAGE_SAVE)) : 0;
        }
        return cachedHeight;
    }

    public static List getVisibleDesigns() {
        List list = new ArrayList<>();
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            // A design with widgets comes first, then its linked designs. Linked designs are
            // included even without widgets, each only once.
            if (design.hasWidgets()) {
                list.add(design);
                for (KeyboardDesign linked : (List<KeyboardDesign>) design.collectLinkedDesigns(new ArrayList<>())) {
                    if (!list.contains(linked)) {
                        list.add(linked);
                    }
                }
            }
        }
        return list;
    }

    public static void startBackgroundLoad() {
        if (!DesignerApp.isCompactMode()) {
            // allEntries is replaced before the thread starts; in compact mode it is left
            // unchanged and nothing starts.
            allEntries = new ArrayList<>();
            new Thread(new StepOneTask()).start();
        }
    }

    public static void setSelectedMode(Member mode) {
        selectedMode = mode;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTables(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

    // Applies the schema changes of every version between oldVersion and newVersion
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The file is deleted only for exactly 10 to 11 and only while a main activity exists; an
        // upgrade from 10 straight to a later version skips this.
        if (newVersion == 11 && oldVersion == 10 && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().deleteDatabase("KeyboardDesignerDB.db");
        }
        // Each step runs only when the upgrade crosses its version, so a jump runs every step in
        // between once and in order, e.g. 13 to 16 runs the 14, 15 and 16 blocks. ALTER TABLE ADD
        // COLUMN fails on an existing column, so a step must never run twice on one database.
        if (newVersion >= 12 && oldVersion < 12) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "type", " INTEGER"));
        }
        if (newVersion >= 13 && oldVersion < 13) {
            designLanguageAdded = true;
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "language", " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "symbolShift", " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "fontSizeSub", " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "keyRoundCorners", " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "keyboardWidthPortrait",
                    " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "keyboardWidthLandscape",
                    " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "keyboardShiftX", " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Function", "showVersionInfo", " INTEGER"));
        }
        if (newVersion >= 14 && oldVersion < 14) {
            // Set when the version 14 step runs; this method never clears it.
            dirtyKeys = true;
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "sortOrder", " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Mode", "sortOrder", " INTEGER"));
            if (columnExists("Function", "actionPosition", database)) {
                database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Function", "actionPosition",
                        " INTEGER"));
            }
            database.execSQL("CREATE TABLE WordList (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name TEXT,language TEXT,importID TEXT,importDate TEXT,isUserEdit INTEGER,usageStatus INTEGER )");
        }
        if (newVersion >= 15 && oldVersion < 15) {
            // SQLite fills the DEFAULT into every existing Design row, so rows from before version
            // 15 get the word-bar values of a freshly created default.
            KeyboardKey2 keyDefaults = KeyboardKey2.createDefault(null);
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", "Design", "wordBarPosition",
                    " INTEGER", Integer.valueOf(keyDefaults.getType())));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", "Design", "wordBarHeight",
                    " INTEGER", Integer.valueOf(keyDefaults.getHeight())));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", "Design", "wordBarFontSize",
                    " INTEGER", Integer.valueOf(keyDefaults.getFontSize())));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", "Design",
                    "wordBarSeparatorWidth", " INTEGER", Integer.valueOf(keyDefaults.getSideWidth())));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", "Design",
                    "wordBarWordLampWidth", " INTEGER", Integer.valueOf(keyDefaults.getLabelSize())));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT ''", "Design",
                    "wordBarColorBackgroundOK", " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT ''", "Design",
                    "wordBarColorBackgroundNOK", " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT ''", "Design", "wordBarColorTextOK",
                    " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorTextNOK", " TEXT", keyDefaults.getTextNoKey().toColorString()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorTextMIS", " TEXT", keyDefaults.getTextMidKey().toColorString()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT ''", "Design",
                    "wordBarColorSeparator", " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorLampOK", " TEXT", keyDefaults.getLastOkKey().toColorString()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorLampNOK", " TEXT", keyDefaults.getLastNoKey().toColorString()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorLampText", " TEXT", keyDefaults.getLastTextKey().toColorString()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarFunctionsLamp", " TEXT", keyDefaults.getPrimaryAction().toActionString(-1)));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarFunctionsSuggestions", " TEXT", keyDefaults.getSecondaryAction().toActionString(-1)));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT ''", "Design",
                    "wordBarFunctionsCustomKeys", " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design", "wordBarSettings",
                    " TEXT", keyDefaults.getFlagsString()));
        }
        if (newVersion >= 16 && oldVersion < 16) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s default 0", "Design", "mainGoal",
                    " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s default 0", "Key", "isPreselectedInPopup",
                    " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s default ''", "Function", "usageCondition",
                    " TEXT"));
        }
        if (newVersion >= 17 && oldVersion < 17) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s default ''", "Key", "colorSetMarkedID",
                    " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s default ''", "Popup", "colorKeySetMarkedID",
                    " TEXT"));
        }
        if (newVersion >= 18 && oldVersion < 18) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s default ''", "Design", "keyboardID",
                    " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s default ''", "Design",
                    "emojiSelectionSettings", " TEXT"));
            database.execSQL("CREATE TABLE Keyboard (_id TEXT PRIMARY KEY,name TEXT,position INTEGER )");
        }
    }

    /**
     * Generic sneaky throw: the cast to T is erased at runtime, so the given throwable, checked or
     * not, propagates unchanged without being declared. The RuntimeException return type lets
     * callers write "throw rethrow(e)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    abstract static class KeyTable implements BaseColumns {
        /**
         * Must keep the columns that onUpgrade adds to Key (isPreselectedInPopup in 16,
         * colorSetMarkedID in 17), so new and upgraded databases match.
         */
        static final String createTable = String.format("CREATE TABLE %s", "Key")
                + " (_id TEXT PRIMARY KEY,designID TEXT,popupID TEXT,rowNumber INTEGER,columnNumber INTEGER,width INTEGER,height INTEGER,sureTypeZonePercent INTEGER,colorSetID TEXT,colorSetMarkedID TEXT,isPreselectedInPopup INTEGER )";
        static final String dropTable = String.format("DROP TABLE IF EXISTS %s", "Key");
    }
}
