/*
 * Stores keyboard designs in one SQLite database and mirrors them in static lists and id-keyed
 * maps that every caller shares. The stored data covers designs, their modes, keys, functions,
 * popups and color key sets, plus word lists and a numbered settings table. prepare reads the
 * tables in a fixed order: each step resolves the id columns of its rows through the maps the step
 * before filled, and the maps are cleared once loading ends. The save methods write an object and,
 * when asked, its children, giving an empty id a fresh value and choosing between insert and
 * update before the write. The delete methods remove an object's row together with the rows that
 * hang off it. Besides the stored data it keeps the editor's current design and mode, an undo list
 * of text changes, the sticker entry registries, and setup pages read from UTF-16 JSON assets.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.provider.BaseColumns;
import de.renrivia.keyboarddesigner.Controls.DesignDialogs;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.EditorConnector;
import de.renrivia.keyboarddesigner.KDHolder;
import de.renrivia.keyboarddesigner.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cache.CacheCleaner;
import app.calc2.Geometry;
import app.keyboard2.KeyboardTestRunner;
import app.keyboard.ActionRecord;
import app.keyboard.CandidateStrip;
import app.keyboard.Category;
import app.keyboard.FillStyle;
import app.keyboard.FunctionList;
import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.keyboard.GridRow;
import app.keyboard.KeyboardBundle;
import app.keyboard.KeyboardConfig;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardKey2;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardPage2;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.Tooltip;
import app.keyboard.WordList;
import app.res.KeyboardLoadTask;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.script.CodeBlock;
import app.ui.PanelDialog;

/**
 * All state below is static, so every instance and caller shares the same caches and flags.
 *
 * Holds the designs, word lists and caches in static fields. Every write goes through the single
 * helper in instance, so it must exist before any save runs.
 *
 * Holds the single helper instance that all the static methods below read and write through, plus
 * static caches (designs, wordLists, allEntries, activeWordLists) that the save and delete methods
 * keep in step with the stored rows and files. isInitialized reports whether instance is set.
 *
 * SQLite helper whose loaded data lives in static fields shared by the whole process. The loaders
 * read through the static instance, so it must be assigned before loadColorKeySets or loadDesigns
 * runs.
 *
 * Opens the keyboard database and keeps the loaded designs, keys and functions in static maps and
 * lists. These are shared by every caller, and the loaders read through the single static
 * instance. The setup wizard pages are also loaded here from assets and cached.
 */
public class KeyboardDatabase extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file and calls
     * onUpgrade when the stored one is lower. onUpgrade has one block for each step up to 18, so a
     * schema change needs a new block there, a matching change in createTables, and a higher
     * number here.
     */
    private static final int DATABASE_VERSION = 18;

    /**
     * The file name the helper opens in the app's database directory; onUpgrade also deletes a
     * file by this same literal name.
     */
    private static final String DATABASE_NAME = "KeyboardDesignerDB.db";

    /**
     * Filled by loadWordLists and null before it runs. saveWordList and deleteWordList add and
     * remove entries here in step with the WordList table, so this list and the table hold the
     * same lists.
     */
    private static List<WordList> wordLists;
    /**
     * Stays null until startBackgroundLoad assigns a new list, and startBackgroundLoad skips that
     * in compact mode. Every method that adds to or removes from it also updates activeWordLists
     * under the same key.
     */
    private static List<Category> allEntries;
    /**
     * The single helper behind every read and write below; ensureInstance creates it, and the
     * loaders and save methods dereference it without a null check.
     */
    private static KeyboardDatabase instance;
    private static KeyboardDesign activeDesign;
    private static Member activeMode;
    private static Member lastMode;
    /**
     * Despite its name this holds a language code: doBasicSetup2 sets it from
     * FileUtils.getLanguageCode and switchLocale replaces it. Word-list lookups compare it
     * case-insensitively.
     */
    private static String currentDesignName = "";
    private static String currentTitle;
    /**
     * The ordered list of loaded designs. A design's index here is what saveDesign writes as
     * sortOrder, so reordering the list and saving is how the order is persisted.
     */
    private static ArrayList<KeyboardDesign> designs;
    private static String lastMessage;
    private static String pendingMessage;
    private static boolean startupPending = true;
    private static boolean designsPending = true;
    private static boolean modesPending = true;
    private static boolean keysPending = true;
    private static List pendingItems;
    private static int savedCount;

    private static final TreeMap<String, Category> cache = new TreeMap<>();
    /**
     * This map and the four after it turn id strings read from id columns into loaded objects:
     * designs, modes (keysById), color key sets, design keys (keysById2) and functions
     * (actionsById). prepare fills them step by step and clearCaches empties them at its end.
     */
    private static final TreeMap<String, KeyboardDesign> designsById = new TreeMap<>();
    private static final TreeMap<String, Member> keysById = new TreeMap<>();
    private static final TreeMap<String, KeyboardTheme2> colorKeySetsById = new TreeMap<>();
    private static final TreeMap<String, PageLayout> keysById2 = new TreeMap<>();
    private static final TreeMap<String, KeyboardKey> actionsById = new TreeMap<>();

    /**
     * Null until loadSettings runs; an index into this array is also the _id of the matching
     * Setting row.
     */
    private static String[] settingValues = null;

    public static int settingIdCount = 0;

    /**
     * The public ints below are indices into settingValues. Several names share one index (15, 18,
     * 19, 23 and 33 each have more than one), so a write through any of those names changes what
     * the others read. Index 1 (default "10") also bounds the undo list and the recents and
     * deleted sticker folders; "0" there turns isKeyboardEnabled off.
     */
    public static int TYPE_PORTRAIT_TEXT = 1;
    public static int TYPE_PORTRAIT_NUMBER = 2;
    public static int settingIndex3 = 3;
    /**
     * Index 4: "2" here sets dataLoaded in loadSettings, and setSureTypeEnabled writes "2" or "0".
     */
    public static int PROGRESS_MODE_EXPORT = 4;
    /**
     * Index 5 holds the JSON text of the last error report; handleError writes it and
     * currentSetting reads it back.
     */
    public static int ERROR_MESSAGE_TYPE = 5;
    public static int TYPE_LANDSCAPE_TEXT = 6;
    /**
     * Index 7: "1" makes handleError rethrow and turns timing logs on.
     */
    public static int settingIndex7 = 7;
    public static int settingIndex8 = 8;
    public static int maxPopupRows = 9;
    /**
     * Index 10 holds a version string that refreshNeedsUpdate compares with the app's own version.
     */
    public static int modeKey = 10;
    /**
     * Index 11 (default "2") selects the version part refreshNeedsUpdate compares: 0 none, 1, 2 or
     * 3.
     */
    public static int settingIndex11 = 11;
    public static int TYPE_LANDSCAPE_CAPITAL = 12;
    public static int layoutKey = 13;
    public static int columnKey = 14;
    public static int settingIndex15 = 15;
    /**
     * Shares index 15 with settingIndex15 and CACHE_SIZE. reportRestartFailure negates the value
     * and getCachedWidth reads it capped at 250. Example with the default "-50":
     * reportRestartFailure stores "50", and getCachedWidth then returns min(250, 50) = 50.
     */
    public static int ERROR_MESSAGE_RESTART = 15;
    /**
     * Index 16: reportSaveFailure negates it, and getMaxRows reads it capped at 100 when purchases
     * are allowed.
     */
    public static int ERROR_MESSAGE_SAVE = 16;
    /**
     * Index 17 picks the entry of DesignerApp.weightLevels and colorLevels used by
     * getVibrationEffect.
     */
    public static int TYPE_SORT_ORDER = 17;
    public static int CATEGORY_TYPE = 18;
    public static int FONT_SETTING = 18;
    // Names the settings screen and the app use for the same indices.
    public static int CACHE_SIZE = 15;
    public static int SIZE = 16;
    public static int LIMIT = 17;
    public static int FONT = 18;
    public static int HEIGHT = 33;
    /**
     * Index 23 is shared with actionKey; refreshNeedsUpdate stores the cached app version there.
     */
    public static int versionKey = 23;
    public static int settingIdTheme = 19;
    public static int settingIdLanguage = 20;
    public static int settingIdLayout = 21;
    /**
     * Index 22 starts empty; doBasicSetup2 fills it with a date code some days ahead.
     */
    public static int settingIdFont = 22;
    public static int actionKey = 23;
    public static int visitedPagesKey = 24;
    /**
     * Index 25: prepare enables the DesignerApp option when it is "1".
     */
    public static int settingIdPadding = 25;
    public static int settingIdAnimation = 26;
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
    // The word bar toggles 39 and 40 while shift or alt is on (KeyboardKey2 cases 6 and 7), and
    // the keyboard reads the same pair when a separator or punctuation accepts a candidate.
    public static int keyAcceptOnSeparator = 39;
    public static int keyAcceptOnPunctuation = 40;
    // The switch on the home page that allows editing; every designer page reads it on creation
    // and is disabled while it is "0". TabbedDialog writes "1" or "2" here as settingIdTheme.
    public static int SWITCH_STATE = 19;
    public static int CONTROLS_ENABLED = 19;
    public static int EDIT_MODE_KEY = 19;
    // Rows of the second settings page and other values with no index of their own in the
    // pieces; each has its own index.
    public static int FIRST_OPTION = 31;
    public static int SECOND_OPTION = 32;
    public static int THIRD_OPTION = 34;
    public static int functionSortSetting = 35;
    public static int TEXT_INPUT = 37;
    public static int autoFunctionKey = 38;
    public static int FOURTH_OPTION = 49;
    public static int FIFTH_OPTION = 50;
    public static int OPACITY = 51;
    public static int FUNCTION_HINT = 52;
    /**
     * "1" makes the keyboard pick its design again on every start of input.
     */
    public static int keyReloadDesign = 53;
    /**
     * Not empty while designs found on the clipboard or in a text field may be imported.
     */
    public static int idxAllowAutoImport = 54;
    /**
     * Id of the design that project files pasted from the clipboard must belong to.
     */
    public static int PRIMARY_IDENTIFIER = 55;
    // JSON lists of the pinned texts and of the clipboard history ("Elements").
    public static int keyTextHistory = 56;
    public static int keyClipboard = 57;
    /**
     * Gets an "S" appended each time the keyboard's intro panel is dismissed.
     */
    public static int keyIntro = 58;
    // App version for which the watch notice was dismissed.
    public static int keyWearNotice = 59;
    public static int keyNotice = 60;

    /**
     * The table has 61 entries, indices 0 to 60. Entry 15 is "-50" and entry 24 is "|".
     */
    private static final String[] defaultSettings = {"1","10","1","0","0","","0","0","0","0",
                "","2","0","0","0","-50","0","0","","0","","","","","|","0","0","","","","","1",
                "0","10","1","0","0","","1","1","1","0","","0","0","0","0","","",
                "0","0","0","0","1","","","","","","",""};

    /**
     * Mirrors setting 4 being "2". While it is set, handleError stores the report and rethrows
     * instead of only recording it.
     */
    private static boolean dataLoaded = false;
    /**
     * Mirrors setting 1 not being "0". setSetting recomputes it after every change and
     * loadSettings on every call, so it follows whichever index was written.
     */
    private static boolean defaultEnabled = true;
    /**
     * Set by onUpgrade when the database passes version 13, so the next prepare runs
     * normalizeSpecialKeys once on the upgraded data.
     */
    private static boolean designLanguageAdded = false;
    /**
     * Set by onUpgrade when the sortOrder columns appear at version 14, so prepare calls
     * renumberAll to fill them for every design and mode.
     */
    private static boolean dirtyKeys = false;
    /**
     * The result of refreshNeedsUpdate; shouldShowDialog returns it. It starts true and keeps its
     * last value whenever refreshNeedsUpdate returns early.
     */
    private static boolean autoLoad = true;
    private static boolean dirtyFunctions2 = false;
    private static boolean indexResolved = false;
    private static boolean isModeChanged = false;
    private static boolean isVibrationReset = false;

    private static final HashMap loadedEntries = new HashMap<>();
    private static List recentItems = new ArrayList<>();
    private static int selectedPosition = -1;
    /**
     * Looks up the entries of allEntries by key. Adding or removing an entry touches both
     * collections together, so a key found here also names an entry of allEntries.
     */
    private static final HashMap<String, Category> activeWordLists = new HashMap<>();
    private static boolean designsChanged = false;
    private static boolean modesChanged = false;
    private static boolean colorSetsChanged = false;
    private static boolean keysChanged = false;
    private static boolean functionsChanged = false;
    private static boolean popupsChanged = false;
    private static boolean wordListsChanged = false;
    private static boolean keyboardsChanged = false;
    private static boolean settingsChanged = false;
    private static boolean stickuresChanged = false;
    private static boolean fontsChanged = false;
    private static boolean imagesChanged = false;

    private static String currentDesignId = "";

    /**
     * Takes its Context from KDHolder, so the application context must be set before
     * ensureInstance builds the helper. SQLiteOpenHelper opens the file, running onCreate or
     * onUpgrade, only at the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public KeyboardDatabase() {
        super(KDHolder.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Clears the preview of every design, keepDesign included, but invalidates the two background
     * paints only on the other designs. designs must be loaded, because the loop reads it without
     * a null check.
     */
    public static void resetOtherKeys(KeyboardDesign keepDesign) {
        for (KeyboardDesign design : designs) {
            design.clearPreview();
            if (design != keepDesign) {
                if (design.getColorKeyboardBackground() != null) {
                    design.getColorKeyboardBackground().invalidate();
                }
                if (design.getColorPopupBackground() != null) {
                    design.getColorPopupBackground().invalidate();
                }
            }
        }
    }

    /**
     * Reads setting 15 once, capped at 250, or stores 0 on a device without a vibrator; the value
     * is then cached until resetCaches or reportRestartFailure resets it. Examples: "80" gives 80,
     * "400" gives 250, and the default "-50" gives -50.
     */
    public static int getCachedWidth() {
        // 999999 and -999999 mark a value that has not been read yet
        if (cachedWidth == 999999 || cachedWidth == -999999) {
            if (DesignerApp.hasVibrator()) {
                cachedWidth = Math.min(250, KeyboardDatabase.getSettingInt(KeyboardDatabase.settingIndex15));
            } else {
                cachedWidth = 0;
            }
        }
        return cachedWidth;
    }

    /**
     * 999999 means not read yet; getCachedWidth replaces it on its next call.
     */
    private static int cachedWidth = 999999;
    /**
     * Cache of getMaxRows, using the same 999999 marker; resetLayoutStamp and reportSaveFailure
     * reset it.
     */
    private static int cachedHeight = 999999;
    /**
     * Built once by getVibrationEffect and dropped by resetCaches.
     */
    private static VibrationEffect vibrationEffect;

    /**
     * Turns the text in a column into a KeySequence; a null or empty cell gives null, which
     * callers pass on as no sequence.
     */
    private static KeySequence readColorSet(Cursor cursor, int column) {
        String colorSetId = cursor.getString(column);
        return (colorSetId != null && !colorSetId.isEmpty()) ? new KeySequence(colorSetId) : null;
    }

    /**
     * Reads back what saveKeyboardXyz wrote, from the same file name: "KeyboardXYZ<layout id>.txt"
     * for mode 2 with a current layout, "KeyboardXYZ.txt" otherwise. Only six integers parse into
     * a result. "10|20|30|40|50|60" gives six ints, while "10|20", an empty file or a missing file
     * give an empty array.
     */
    public static int[] loadKeyboardPosition(int mode) {
        String fileName = String.format("KeyboardXYZ%s.txt", (mode == 2 && KeyboardDatabase.getCurrentLayout() != null) ? KeyboardDatabase.getCurrentLayout().getId() : "");
        Context context = KDHolder.getAppContext();
        if (context == null || !FileUtils.fileExists(String.format("%s/%s", context.getFilesDir().getAbsolutePath(), fileName))) {
            return new int[0];
        }
        String content = FileUtils.readFileFromFilesDir(fileName).trim();
        // The pipe is a regex metacharacter, so split needs it escaped to cut at literal '|'
        // signs.
        String[] values = content.split("\\|");
        // A part that is not a number makes parseInt throw; the catch turns that into the same
        // empty array as a wrong count.
        try {
            return values.length == 6 ?
                new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]), Integer.parseInt(values[5])}
                : new int[0];
        } catch (Exception e) {
            return new int[0];
        }
    }

    /**
     * Reads settings first when they are not loaded yet. An index outside 0 to 60 is not allowed.
     * A value equal to the stored one causes no database write. If the settings cannot be loaded,
     * because no helper exists, the call does nothing.
     */
    public static void setSetting(int index, String value) {
        if (settingValues == null || settingValues.length == 0) {
            KeyboardDatabase.loadSettings();
        }
        if (settingValues != null && !settingValues[index].equals(value)) {
            settingValues[index] = value;
            // Recomputed after any change, since the index just written may be 1, which this flag
            // mirrors.
            defaultEnabled = !settingValues[KeyboardDatabase.TYPE_PORTRAIT_TEXT].equals("0");
            KeyboardDatabase.saveSetting(index);
        }
    }

    /**
     * Empties the id maps that only the loaders need, plus the popup and popup-key maps.
     * Afterwards lookups by id, such as parseReference or the replace path of importKey, find
     * nothing until indexDesigns refills designsById and keysById. The cache map and the code
     * blocks in colorsById are left alone.
     */
    public static void clearCaches() {
        actionsById.clear();
        keysById2.clear();
        designsById.clear();
        keysById.clear();
        colorKeySetsById.clear();
        groupCache.clear();
        designsByName.clear();
    }

    /**
     * Builds the effect once, on API 26 or later; on older releases it returns null. Each weight
     * is ceil(level[i] * width / 100) over the level row chosen by setting 17. Example: levels
     * {10, 40, 7} with width 50 give {5, 20, 4}, since 3.5 rounds up. If every weight is 0 the
     * cached value stays null, so the next call builds it again.
     */
    public static VibrationEffect getVibrationEffect() {
        if (vibrationEffect == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getCachedWidth already fills cachedWidth, so this assignment only keeps the same
            // value in hand for the loop.
            cachedWidth = KeyboardDatabase.getCachedWidth();
            int density = KeyboardDatabase.getSettingInt(KeyboardDatabase.TYPE_SORT_ORDER);
            final long[] rawWeights = (long[]) DesignerApp.weightLevels.get(density);
            final long[] weights = new long[rawWeights.length];
            long total = 0;
            for (int i = 0; i < weights.length; i++) {
                // The product is a long, and dividing by 100.0F makes it a float, so ceil rounds
                // any fraction up instead of cutting it off.
                double computed = Math.ceil(((long[]) DesignerApp.weightLevels.get(density))[i] * cachedWidth / 100.0F);
                weights[i] = (long) computed;
                total += weights[i];
            }
            vibrationEffect = (total == 0) ? null : SliderRow.createWaveform(weights, (int[]) DesignerApp.colorLevels.get(density), -1);
        }
        return vibrationEffect;
    }

    /**
     * Returns the designs of TYPE_STANDARD or TYPE_COMPACT in list order; the list is empty while
     * designs is not loaded.
     */
    public static List getSpecialKeys() {
        List list = new ArrayList();
        if (designs != null) {
            for (KeyboardDesign design : designs) {
                if (design.getType() == KeyboardDesign.TYPE_STANDARD || design.getType() == KeyboardDesign.TYPE_COMPACT) {
                    list.add(design);
                }
            }
        }
        return list;
    }

    /**
     * Counts nested calls of moveKeyUp. Only the outermost call, which sees 1, moves anything, so
     * a moveKeyUp reached again through the saves cannot move a design twice.
     */
    private static int keyMoveGuard = 0;

    /**
     * Swaps the design with the one before it and saves both, because saveDesign writes sortOrder
     * from the list index. Example: for [A, B, C] moving C (pos 2) removes it, giving [A, B], then
     * inserts it at 1, giving [A, C, B]. designs.get(2) is then B, saved with sortOrder 2, and C
     * with 1. A design at position 0 or not in the list is left alone.
     */
    public static void moveKeyUp(final KeyboardDesign key) {
        keyMoveGuard++;
        final int pos = KeyboardDatabase.designs.indexOf(key);
        int newpos = pos - 1;
        if (pos > 0 && newpos < KeyboardDatabase.designs.size() && keyMoveGuard == 1) {
            KeyboardDatabase.designs.remove(key);
            KeyboardDatabase.designs.add(newpos, key);
            KeyboardDatabase.saveDesign(KeyboardDatabase.designs.get(pos), false, false);
            KeyboardDatabase.saveDesign(key, false, false);
        }
        keyMoveGuard--;
    }

    /**
     * Rewrites each design, so sortOrder becomes its list position, and gives its modes sortIndex
     * 0, 1, 2 … in their current order, saving each one. The modes are saved here, one by one,
     * because saveDesign runs with saveChildren false. prepare calls this after the upgrade that
     * added the sortOrder columns.
     */
    private static void renumberAll() {
        for (KeyboardDesign key : designs) {
            KeyboardDatabase.saveDesign(key, false, false);
            int i = 0;
            for (Member function : key.getModes()) {
                function.setSortIndex(i);
                KeyboardDatabase.saveMode(function, false);
                i++;
            }
        }
    }

    /**
     * Adds one pair per mode of the current design, the mode paired with its title; nothing is
     * added when no design is current.
     */
    private static void fillFunctionItems(List list) {
        final KeyboardDesign key = DesignerApp.getCurrentDesign();
        if (key != null) {
            for (Member function : key.getModes()) {
                list.add(new KeyValuePair(function, function.getTitle()));
            }
        }
    }

    /**
     * Returns "" until setCallback supplies an ActionRecord, and after that whatever its
     * describeTimeline returns.
     */
    public static String getCurrentDesignId() {
        if (callback == null) {
            return "";
        }
        return callback.describeTimeline();
    }

    /**
     * Scans every list and keeps the last one whose language equals currentDesignName, ignoring
     * case. With restrictModes only MODE_PRIMARY and MODE_SECONDARY lists count. The result is
     * null when none match, and the word lists must already be loaded.
     */
    public static WordList findModeByName(final boolean restrictModes) {
        WordList mode = null;
        for (final WordList mode2 : (List<WordList>) getWordLists()) {
            if (!restrictModes || mode2.getMode() == WordList.MODE_PRIMARY || mode2.getMode() == WordList.MODE_SECONDARY) {
                if (mode2.getLanguage().equalsIgnoreCase(currentDesignName)) {
                    mode = mode2;
                }
            }
        }
        return mode;
    }

    /**
     * Nesting counter for moveFunctionUp, used the same way keyMoveGuard is used for designs.
     */
    private static int failureCount = 0;

    /**
     * Moves a mode one place up among the current design's modes and saves both swapped modes so
     * their sortOrder follows. Example: [m0, m1, m2] with m1 gives [m1, m0, m2], and get(1) is
     * then m0. reportLayoutChange runs even when nothing moved, for instance for the first mode.
     */
    public static void moveFunctionUp(final Member function) {
        failureCount++;
        final KeyboardDesign parent = DesignerApp.getCurrentDesign();
        if (parent != null) {
            final int pos = parent.getModes().indexOf(function);
            int newpos = pos - 1;
            if (pos > 0 && newpos < parent.getModes().size() && failureCount == 1) {
                parent.getModes().remove(function);
                parent.getModes().add(newpos, function);
                KeyboardDatabase.saveMode(function, false);
                KeyboardDatabase.saveMode(parent.getModes().get(pos), false);
            }
        }
        failureCount--;
        HistoryManager.reportLayoutChange(function);
    }

    /**
     * Only sets the isVibrationReset flag; no vibration value is rebuilt here.
     */
    public static void markVibrationDirty() {
        isVibrationReset = true;
    }

    /**
     * Reads install_stickure_1.json, _2 and so on as UTF-16 text, giving each parsed object a
     * "Posi" after the existing sticker children, and imports them all as one bundle. Setting 41
     * is then set to "1", so loadEntries skips this on later starts.
     */
    private static void installStickures() {
        JSONArray array = new JSONArray();
        try {
            StringBuilder file = new StringBuilder();
            // Positions continue after the children already in the stickers category, so the
            // bundled stickers are placed after the user's own.
            int pos = Category.getStickuresCategory().getChildCount();

            for (int i = 1; i < 50; i++) {
                // The first number with no such asset makes open throw an IOException. That ends
                // the loop, and the files read up to that point are still imported below.
                InputStream stream = KDHolder.getAppContext().getAssets().open(String.format(Locale.US, "install_stickure_%d.json", i));
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_16));
                file.setLength(0);
                String line;
                while ((line = reader.readLine()) != null) {
                    file.append(line);
                }
                reader.close();

                try {
                    JSONObject obj = new JSONObject(file.toString());
                    obj.put("Posi", pos);
                    array.put(obj);
                } catch (JSONException e) {
                    // ignore JSON parsing error of single sticker
                }
                // The position advances even when a file fails to parse, so a skipped sticker
                // leaves a gap in the numbering.
                pos++;
            }
        } catch (IOException e) {
            // ignore IO error
        }

        try {
            JSONObject stickersObj = new JSONObject();
            stickersObj.put("Stickures", array);
            KeyboardBundle bundle = new KeyboardBundle(stickersObj.toString());
            ExportUtils.startImport(bundle, false, false, false, false);
        } catch (JSONException e) {
            // ignore JSON parsing exception
        }

        // Setting 41 is what isAdvancedEnabled reads, so writing "1" keeps this install from
        // running again.
        KeyboardDatabase.setSetting(41, "1");
    }

    /**
     * readRecord with the encrypt flag off; a null or empty cell gives null.
     */
    private static FillStyle readStringKey(Cursor cursor, String column, boolean upperCase, boolean removeEmpty) {
        return readRecord(cursor, column, upperCase, removeEmpty, false);
    }

    /**
     * Labels each word list as "title (describe)", for example "Main (EN)", pairing each list with
     * its label; the list is empty while no word lists are loaded.
     */
    public static List getModeItems() {
        List list = new ArrayList();
        if (wordLists != null) {
            for (WordList wordList : wordLists) {
                list.add(new KeyValuePair(wordList, wordList.getDisplayTitle() + " (" + wordList.describe() + ")"));
            }
        }
        return list;
    }

    /**
     * Moves the browser entry with this key one place up. An unknown key is ignored, and a result
     * of -1 from moveUp leaves the dialog index unchanged.
     */
    public static void moveEntryUp(String entryKey) {
        // activeWordLists is the index over allEntries, so an entry missing from it is simply
        // skipped.
        if (activeWordLists.containsKey(entryKey)) {
            int index = activeWordLists.get(entryKey).moveUp();
            if (index != -1) {
                PanelDialog.setIndex(index);
            }
        }
    }

    /**
     * Clears the thumbnail of each entry whose key equals the id's text, checking every entry in
     * allEntries; nothing happens before allEntries exists.
     */
    public static void clearModeTargets(AppId id) {
        if (allEntries != null) {
            for (Category categoryEntry : allEntries) {
                if (categoryEntry.getKey().equals(id.toString())) {
                    categoryEntry.setThumbnail(null);
                }
            }
        }
    }

    /**
     * Builds the full current schema for a new install; onUpgrade adds the same columns step by
     * step to older files. A new column therefore has to appear both here and in a new onUpgrade
     * block. Setting rows use the setting index as an INTEGER _id, and WordList ids come from
     * AUTOINCREMENT.
     */
    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Setting (_id INTEGER PRIMARY KEY,value TEXT )");

        db.execSQL("CREATE TABLE Design ("
                   +"_id TEXT PRIMARY KEY"
                   +",name TEXT"
                   +",type INTEGER"
                   +",numberOfRows INTEGER"
                   +",buttonSpacing INTEGER"
                   +",keyboardHeightPortrait INTEGER"
                   +",keyboardHeightLandscape INTEGER"
                   +",sureTypeZonePercent INTEGER"
                   +",sureTypeZoneDuration INTEGER"
                   +",durationHold INTEGER"
                   +",fontSize INTEGER"
                   +",keyBorderWidth INTEGER"
                   +",language TEXT"
                   +",symbolShift TEXT"
                   +",fontSizeSub INTEGER"
                   +",keyRoundCorners INTEGER"
                   +",keyboardWidthPortrait INTEGER"
                   +",keyboardWidthLandscape INTEGER"
                   +",keyboardShiftX INTEGER"
                   +",colorKeyboardBackground TEXT"
                   +",colorPopupBackground TEXT"
                   +",colorUnsureTimer TEXT"
                   +",colorSetKeyID TEXT"
                   +",colorSetPopupID TEXT"
                   +",colorSetMarkedID TEXT"
                   +",sortOrder INTEGER"
                   +",magRowHeight INTEGER"
                   +",magWidthChar INTEGER"
                   +",magWidthCursor INTEGER"
                   +",magWidthBorder INTEGER"
                   +",magFontSize INTEGER"
                   +",magUsage INTEGER"
                   +",magColorCharColumn TEXT"
                   +",magColorBorder TEXT"
                   +",magColorFont TEXT"
                   +",magColorSub TEXT"
                   +",magColorCursorColumn TEXT"
                   +",magColorCursor TEXT"
                   +",magFunctionCharUp INTEGER"
                   +",magFunctionCharDown INTEGER"
                   +",magFunctionCursorUp INTEGER"
                   +",magFunctionCursorDown INTEGER"
                   +",magSymbolCharUp TEXT"
                   +",magSymbolCharDown TEXT"
                   +",magSymbolCursorUp TEXT"
                   +",magSymbolCursorDown TEXT"
                   +",magOutputCharUp TEXT"
                   +",magOutputCharDown TEXT"
                   +",magOutputCursorUp TEXT"
                   +",magOutputCursorDown TEXT"
                   +",wordBarPosition INTEGER"
                   +",wordBarHeight INTEGER"
                   +",wordBarFontSize INTEGER"
                   +",wordBarSeparatorWidth INTEGER"
                   +",wordBarWordLampWidth INTEGER"
                   +",wordBarColorBackgroundOK TEXT"
                   +",wordBarColorBackgroundNOK TEXT"
                   +",wordBarColorTextOK TEXT"
                   +",wordBarColorTextNOK TEXT"
                   +",wordBarColorTextMIS TEXT"
                   +",wordBarColorSeparator TEXT"
                   +",wordBarColorLampOK TEXT"
                   +",wordBarColorLampNOK TEXT"
                   +",wordBarColorLampText TEXT"
                   +",wordBarFunctionsLamp TEXT"
                   +",wordBarFunctionsSuggestions TEXT"
                   +",wordBarFunctionsCustomKeys TEXT"
                   +",wordBarSettings TEXT"
                   +",emojiSelectionSettings TEXT"
                   +",keyboardID TEXT"
                   +",mainGoal INTEGER"
                   +" )");

        db.execSQL("CREATE TABLE Mode ("
                   +"_id TEXT PRIMARY KEY"
                   +",name TEXT"
                   +",designID TEXT"
                   +",isPortraitText INTEGER"
                   +",isPortraitNumber INTEGER"
                   +",isPortraitPhone INTEGER"
                   +",isPortraitCapital INTEGER"
                   +",isLandscapeText INTEGER"
                   +",isLandscapeNumber INTEGER"
                   +",isLandscapePhone INTEGER"
                   +",isLandscapeCapital INTEGER"
                   +",sortOrder INTEGER"
                   +" )");

        db.execSQL("CREATE TABLE ColorKeySet ("
                   +"_id TEXT PRIMARY KEY"
                   +",background TEXT"
                   +",foreground TEXT"
                   +",subFunction TEXT"
                   +",borderTop TEXT"
                   +",borderRight TEXT"
                   +",borderBottom TEXT"
                   +",borderLeft TEXT"
                   +",shadowTop TEXT"
                   +",shadowRight TEXT"
                   +",shadowBottom TEXT"
                   +",shadowLeft TEXT"
                   +" )");

        // The Key table holds both design keys, which have designID, and popup keys, which have
        // popupID; loadKeys tells them apart by which of those columns is filled.
        db.execSQL(KeyTable.createTable);

        db.execSQL("CREATE TABLE Function ("
                   +"_id TEXT PRIMARY KEY"
                   +",modeID TEXT"
                   +",keyID TEXT"
                   +",popupKeyID TEXT"
                   +",type INTEGER"
                   +",actionType INTEGER"
                   +",symbol TEXT"
                   +",output TEXT"
                   +",targetDesignID TEXT"
                   +",targetModeID TEXT"
                   +",isReturnLastMode INTEGER"
                   +",markOption INTEGER"
                   +",deleteOption INTEGER"
                   +",cursorOption INTEGER"
                   +",repeatAfterFirstTouch INTEGER"
                   +",repeatPeriod TEXT"
                   +",fontSize INTEGER"
                   +",xCorrection INTEGER"
                   +",yCorrection INTEGER"
                   +",actionPosition INTEGER"
                   +",showVersionInfo INTEGER"
                   +",usageCondition TEXT"
                   +" )");

        db.execSQL("CREATE TABLE Popup ("
                   +"_id TEXT PRIMARY KEY"
                   +",functionID TEXT"
                   +",name TEXT"
                   +",numberOfRows INTEGER"
                   +",posToKey INTEGER"
                   +",colorBackground TEXT"
                   +",colorKeySetID TEXT"
                   +",colorKeySetMarkedID TEXT"
                   +" )");

        db.execSQL("CREATE TABLE WordList ("
                   +"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                   +",name TEXT"
                   +",language TEXT"
                   +",importID TEXT"
                   +",importDate TEXT"
                   +",isUserEdit INTEGER"
                   +",usageStatus INTEGER"
                   +" )");

        db.execSQL("CREATE TABLE Keyboard ("
                   +"_id TEXT PRIMARY KEY"
                   +",name TEXT"
                   +",position INTEGER"
                   +" )");
    }

    /**
     * Reads the column's text by name, so a missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow. A null or empty cell gives null rather than an empty FillStyle.
     */
    private static FillStyle readRecord(Cursor cursor, String column, boolean upperCase, boolean removeEmpty, boolean encrypt) {
        String text = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return (text != null && !text.isEmpty()) ? new FillStyle(text, upperCase, removeEmpty, encrypt) : null;
    }

    /**
     * Uses the "ID" field or a fresh id. A known id with replace reloads that design in place;
     * anything else goes through createDesign. newEntry there is true only for a non-empty id not
     * yet in designsById, so a duplicate id without replace is created with newEntry false.
     * Finding the existing design depends on designsById, which indexDesigns fills and clearCaches
     * empties.
     */
    public static KeyboardDesign importKey(JSONObject json, boolean replace, boolean flag) {
        KeyboardDesign importResult = null;
        try {
            String itemId = (json.has("ID")) ? json.getString("ID") : AppId.generate().toString();
            if (designsById.containsKey(itemId) && replace) {
                importResult = designsById.get(itemId);
                if (importResult != null) {
                    importResult.loadFromJson(json, true, flag);
                }
            } else {
                boolean insert = (!itemId.isEmpty() && !designsById.containsKey(itemId));
                importResult = KeyboardDatabase.createDesign(json, insert, flag);
            }
            if (importResult != null) {
                importResult.invalidate();
            }
            return importResult;
        } catch (JSONException e) {
            // In a debuggable build handleError may rethrow the exception from here; otherwise the
            // trace is printed and the design built so far, or null, is returned.
            if (DesignerApp.isDebuggable()) {
                KeyboardDatabase.handleError(e);
            } else {
                e.printStackTrace();
            }
            return importResult;
        }
    }

    /**
     * Makes sure the archive directory exists before the HistoryManager task runs, since the task
     * executes off this thread.
     */
    public static void startSync() {
        if (DesignerApp.isCompactMode()) {
            // this feature doesn't run in compact mode
        } else {
            FileStore.ensureArchiveDir();
            new HistoryManager().execute(0);
        }
    }

    /**
     * Sets each design's sureTypeZonePercent to 100 and redraws it; nothing is written to the
     * database here.
     */
    public static void scaleAllKeys() {
        for (int i = 0; i < KeyboardDatabase.designs.size(); i++) {
            KeyboardDatabase.designs.get(i).setSureTypeZonePercent(100);
            KeyboardDatabase.designs.get(i).invalidate();
        }
    }

    /**
     * Collects every design, the word lists, the code blocks in colorsById, the font from setting
     * 18, the stickers and the design images into one bundle. applySelection then receives the
     * four flags to choose what the bundle keeps.
     */
    public static KeyboardBundle createExportData(boolean hasBackground, boolean hasTitle, boolean hasDescription, boolean flag) {
        KeyboardBundle export = new KeyboardBundle(KeyboardDatabase.designs);
        export.addWordLists(wordLists);
        export.setCodesFromMap(colorsById);
        export.addFonts(getCategoryNames());
        export.addStickers(allEntries, hasTitle);
        export.addImages(designs);
        export.applySelection(hasBackground, hasTitle, hasDescription, flag);
        return export;
    }

    /**
     * Resolves a color key set id read from the column through colorKeySetsById. It returns null
     * for a null cell or an unknown id, so loadColorKeySets must have run first.
     */
    private static KeyboardTheme2 readFunctionById(Cursor cursor, String column) {
        String colorCount = cursor.getString(cursor.getColumnIndexOrThrow(column));
        if (colorCount != null && colorKeySetsById.containsKey(colorCount)) {
            return colorKeySetsById.get(colorCount);
        }
        return null;
    }

    /**
     * Holds the Key table's create and drop statements, built with the table name passed through
     * format.
     */
    abstract static class KeyTable implements BaseColumns {
        static final String createTable = String.format("CREATE TABLE %s", "Key")
                                          +" (_id TEXT PRIMARY KEY"
                                          +",designID TEXT"
                                          +",popupID TEXT"
                                          +",rowNumber INTEGER"
                                          +",columnNumber INTEGER"
                                          +",width INTEGER"
                                          +",height INTEGER"
                                          +",sureTypeZonePercent INTEGER"
                                          +",colorSetID TEXT"
                                          +",colorSetMarkedID TEXT"
                                          +",isPreselectedInPopup INTEGER"
                                          +" )";
        static final String dropTable = String.format("DROP TABLE IF EXISTS %s", "Key");
    }

    private static String activeWordListName;
    private static KeyboardDesign currentDesign;
    private static Member currentKey;
    /**
     * The stored start function: initCurrentState loads it from FileStore, ensureCurrentFunction
     * creates or advances it, and closeActiveSession deletes it.
     */
    private static KeyboardKey activeSession = null;
    /**
     * Character entries for the current language; doBasicSetup2 and switchLocale fill it, and
     * getSuggestions returns it.
     */
    private static List pendingDeletes = new ArrayList();
    /**
     * Stays -1 until hasActiveSession computes it once from the session's date code.
     */
    private static int activeIndex = -1;
    private static ActionRecord callback;
    private static boolean prepared = false;
    private static boolean dirtyDesign = false;
    private static boolean errorLogging = false;
    private static KeyboardPage2 mainWindow = null;
    private static KeyboardPage2 cachedPageThree = null;

    /**
     * Imports the "Designs" array. designIds limits which ids are taken (null means all), and ids
     * starting with "Pos#" always pass. A known id with overwriteDesigns is reloaded in place; any
     * other design is created new. Every design goes through applyWordsToItems with the whole
     * imported batch before any save, so links between designs of the same batch can resolve.
     * Returns the first imported design, or null.
     */
    public static KeyboardDesign importDesigns(List designIds, JSONObject json, boolean overwriteDesigns, boolean useOldTransition, boolean isKeyboardUserInger, KeyboardBundle keyboardBundle, boolean indexText) {
        KeyboardDesign firstDesign = null;
        try
        {
            // designsById and keysById are empty after prepare's clearCaches, so they are refilled
            // from the loaded lists before ids are compared.
            indexDesigns();
            List<KeyboardDesign> modifiedDesigns = new ArrayList<>();
            int importedDesignCount=0;
            if (json.has("Designs"))
            {
                JSONArray designArray = json.getJSONArray("Designs");

                for (int i = 0; i < designArray.length(); i++)
                {
                    String designId ;

                    if (((JSONObject)designArray.get(i)).has("ID"))
                    {
                        designId = ((JSONObject)designArray.get(i)).getString("ID");
                    }
                    else
                    {
                        designId = AppId.generate().toString();
                    }
                    // Only ids in designIds, or ids starting with "Pos#", are imported when a
                    // filter is given.
                    if (designIds==null || designIds.contains(designId) || designId.startsWith("Pos#"))
                    {
                        KeyboardDesign design;
                        importedDesignCount+=1;
                        if ((isKeyboardUserInger) && (designIds!=null) && (!designIds.isEmpty())) {
                            // Percent done with integer math: the 3rd of 4 selected designs posts
                            // 3 * 100 / 4 = 75.
                            DesignDialogs.postNumberProgress( true, importedDesignCount * 100 / designIds.size());
                        }
                        if ((designsById.containsKey(designId)) && (overwriteDesigns))
                        {
                            design = ((KeyboardDesign) designsById.get(designId));
                        if (design != null) {
                            design.loadFromJson((JSONObject) designArray.get(i), true, useOldTransition);
                        }
                    }
                    else
                    {
                        // createDesign already stores and indexes the new design; newEntry is
                        // false for an id that is empty or already known.
                        design = createDesign((JSONObject)designArray.get(i), ((
                                                     (!designId.isEmpty()) && (designsById.containsKey(designId) == false))), useOldTransition);
                    }
                    if (design != null) {
                        design.invalidate();
                        modifiedDesigns.add(design);
                        if (keyboardBundle != null) {
                            // Each bundle config whose identifier equals the imported id is
                            // pointed at the design object that now holds it.
                            for (KeyboardConfig layouts : (List<KeyboardConfig>) keyboardBundle.getDesigns()) {
                                if (layouts.getIdentifier().toString().equals(designId)) {
                                    layouts.setLayout(design);
                                }
                            }
                        }
                        if (firstDesign == null) {
                            firstDesign = design;
                        }
                    }
                    }
                }
            }
            // Saving waits until every design exists, so links applied across the batch point at
            // designs that will have rows.
            for (KeyboardDesign design : modifiedDesigns) {
                design.applyWordsToItems(modifiedDesigns);
                saveDesign(design, true, indexText);
            }

            // The maps refilled by indexDesigns, plus those filled by createDesign, are dropped
            // again once the import ends.
            clearCaches();
        }
        catch (JSONException e)
        {
            if (DesignerApp.isDebuggable()) {
                KeyboardDatabase.handleError(e);
            }
            else
            {
                e.printStackTrace();
            }
        }
        // A JSONException stops the import midway; designs created before it were already saved by
        // createDesign, and the first one is still returned.
        return firstDesign;
    }

    /**
     * Loads everything once per process: the counter is raised on every call, and only the call
     * that sees 1 goes on, even if that call failed. The load order matters because each step
     * resolves ids through the maps the earlier steps filled. Designs use color sets, modes use
     * designs, key functions use keys and modes, popups use their owner functions, popup keys use
     * popups, and popup functions use popup keys. Any exception ends the load, and it is reported
     * only in a debug build.
     */
    public static void prepare()
    {
        if (++SearchConfig.index>1)
        {
            return;
        }
        try {

        DesignerApp.logTiming("START prepare...()");
        // StepTwoTask starts on its own thread and runs alongside the loads below.
        startLoadThread();
        loadColorKeySets();
        DesignerApp.logTiming("START prepare...() Part 0.1");
        // A new list replaces the old one, so a caller holding the previous list does not see the
        // reloaded designs.
        designs = new ArrayList<>();
        loadDesigns();
        DesignerApp.logTiming("START prepare...() Part 0.2");
        loadModes();
        DesignerApp.logTiming("START prepare...() Part 0.3");
        loadKeys(0);
        DesignerApp.logTiming("START prepare...() Part 0.4");
        loadFunctions(0);
        DesignerApp.logTiming("START prepare...() Part 0.5");
        loadPopups();
        DesignerApp.logTiming("START prepare...() Part 0.6");
        // Popup keys are loaded only after loadPopups, because each one finds its popup through
        // groupCache.
        loadKeys(1);
        DesignerApp.logTiming("START prepare...() Part 0.7");
        loadFunctions(1);
        DesignerApp.logTiming("START prepare...() Part 0.8");
        // From here on the id maps are empty; indexDesigns can refill the design and mode maps
        // when a later import needs them.
        clearCaches();
        DesignerApp.logTiming("START prepare...() Part 1");
        if (designLanguageAdded) {
            normalizeSpecialKeys();
        }
        if (dirtyKeys) {
            renumberAll();
        }
        // With no design rows at all, a KeyboardLoadTask is started in the background.
        if (designs.isEmpty()) {new KeyboardLoadTask().execute((Object[]) new String[0]);}
        DesignerApp.logTiming("START prepare...() Part 2: word list");
        loadWordLists();
        DesignerApp.logTiming("START prepare...() Part 3");
        loadSettings();
            DesignerApp.setOptionEnabled(getSettingString(settingIdPadding).equals("1"));
            refreshNeedsUpdate();
        DesignerApp.logTiming("START prepare...() Part 4");
        EmojiManager.loadCategoriesAsync();
        // isDataLoaded and shouldRefreshDesign report true from here on.
        prepared = true;
        if (!designs.isEmpty())
        {
            DesignerApp.refreshDesign();
            if (DesignerApp.getDesignerOrNull() != null) {DesignerApp.getDesignerOrNull().update();}
        }
            DesignerApp.logTiming("DONE prepare...() Part 5");
        } catch (Exception e) {
            if (DesignerApp.isDebugBuild()) {handleError(e);}
        }
    }

    /**
     * Drops the source and the loaded words of each list with this id; the lists stay registered.
     * wordLists must be loaded.
     */
    public static void releaseWordLists(int listId)
    {
        for (WordList wordList : (List<WordList>) wordLists) {
            if (wordList.getListId() == listId)
            {
                wordList.setSource(null);
                wordList.clearWords();
            }
        }
    }

    /**
     * Builds the export JSON: a header, an optional timestamp, name, author and description, then
     * designs, word lists and emoji favorites. designIds and targetWordEntries each mean all when
     * null and none when empty. toJsonText then writes the keys in sorted order. A JSONException
     * silently ends the building step, and whatever was put so far is still returned.
     */
    public static CharSequence exportDesigns(List designIds, List targetWordEntries, String keyboardUser, String keyboardName, String keyboardUserInger, int userInput, boolean isKeyboardName) {
        JSONObject json = new JSONObject();
        try {
            json.put("App Name", "Keyboard Designer");
            json.put("App Website", "www.app-website.example");
            json.put("Export Version", 1.0D);
            // Mode 3 leaves out the DateTime entry.
            if (userInput != 3) {
                String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);

                json.put("DateTime", sdf.format(new Date()));
            }
            if ((keyboardName != null) && (!keyboardName.isEmpty()))
            {
                json.put("Keyboard Name", keyboardName);
            }
            if ((keyboardUser != null) && (!keyboardUser.isEmpty()))
            {
                json.put("Keyboard Author", keyboardUser);
            }
            if ((keyboardUserInger != null) && (!keyboardUserInger.isEmpty()))
            {
                json.put("Description", keyboardUserInger);
            }
            // When a selection of designs is given, every loaded design and mode gets its jd and
            // jm ids reset to -1 before writing, not only the selected ones.
            if ((designIds != null) && (!designIds.isEmpty()))
            {
                for (KeyboardDesign design : (List<KeyboardDesign>) designs)
                {
                    design.setJdId(-1);
                    for (Member mode : (List<Member>) design.getModes())
                    {
                        mode.setJmId(-1);
                    }
                }
            }
            if ((designIds == null) || (!designIds.isEmpty()))
            {
                json.put("Designs", new JSONArray());
                // designIds is cast to the design list; this local hides the static field for the
                // rest of the block.
                List<KeyboardDesign> designs = designIds == null ? KeyboardDatabase.designs : designIds;
                for (int i = 0; i < designs.size(); i++)
                {
                    KeyboardDesign design = designs.get(i);
                    // Row numbers follow the position in the exported list, so the file keeps the
                    // list's order.
                    design.setRowNumber(i);
                }

                int designsProcessed = 0;
                int designsCount = 0;
                for (KeyboardDesign design : designs)
                {
                    design.writeJson(json, designsCount, userInput);
                    designsCount++;
                    if (userInput == 4) {
                        // Mode 4 posts progress per design: after 2 of 8 designs the value is
                        // (int) (2 / 8f * 100) = 25.
                        designsProcessed = (int)((float) designsCount / designs.size() * 100.0F);
                        DesignDialogs.postNumberProgress( true, designsProcessed);
                    }
                }
            }
            if ((targetWordEntries == null) || (!targetWordEntries.isEmpty()))
            {
                json.put("WordLists", new JSONArray());
                List<WordList> designs = targetWordEntries == null ? wordLists : targetWordEntries;
                int i = 0;
                int j = designs.size();
                Iterator<WordList> k = designs.iterator();
                while (k.hasNext())
                {
                    WordList wordList = (WordList)k.next();

                    wordList.toJson(json, null);
                    i++;
                    if (userInput == 4) {
                        int designsProcessed = (int)((float) i / j * 100.0F);
                        DesignDialogs.postShiftProgress( true, designsProcessed);
                    }
                }
            }
            if (isKeyboardName)
            {
                JSONArray items = new JSONArray();
                // The range is inclusive at both ends, so it covers CATEGORY_SPAN + 1 categories.
                // CaID counts from 1 for FIRST_CATEGORY, and categories with no favorites are left
                // out.
                for (int i = EmojiManager.FIRST_CATEGORY.intValue(); i <= EmojiManager.FIRST_CATEGORY.intValue() + EmojiManager.CATEGORY_SPAN.intValue(); i++)
                {
                    JSONObject emoji = new JSONObject();
                    StringBuilder emojis = new StringBuilder();
                    for (EmojiManager emojiCategory : (List<EmojiManager>) EmojiManager.getEmojis(i))
                    {
                        if (emojis.length() > 0) {
                            emojis.append(",");
                        }
                        emojis.append(emojiCategory.getEmoji().toCompactString());
                    }

                    if (emojis.length() > 0)
                    {
                        emoji.put("Emoj", emojis);
                        emoji.put("CaID", i - EmojiManager.FIRST_CATEGORY.intValue() + 1);

                        items.put(emoji);
                    }
                }
                json.put("EmojiFavorites", items);
            }
        } catch (JSONException e) {}
        // Level 0 makes toJsonText close the text with an "End": true entry.
        return toJsonText(json, 0);
    }

    /**
     * Resolves a design id column through designsById; a null cell or an unknown id gives null.
     */
    private static KeyboardDesign designFromCursor(Cursor cursor, int columnIndex) {
        String designId = cursor.getString(columnIndex);
        if (designId != null)
        {
            KeyboardDesign design = designsById.containsKey(designId) ? (KeyboardDesign)designsById.get(designId) : null;
            return design;
        }
        return null;
    }

    /**
     * Imports every design in the text, overwriting known ids; invalid JSON only prints a stack
     * trace.
     */
    static void importFromText(List authors, CharSequence words) {
        try {
            importDesigns(authors, new JSONObject(words.toString()), true, true, false, null, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has two paths. While a debugger is attached, dataLoaded is set, or setting 7 is "1", it
     * stores the report, posts a DeferredRunnable when the toolbar exists, and throws. Callers
     * that call it from a catch block then leave with that exception. Otherwise it stores a
     * reportable error, shows a notice for 3000 ms and schedules an icon update, swallowing any
     * failure of its own.
     */
    public static void handleError(Exception ex) {
        ErrorReport errorReport = new ErrorReport(ex);
        // isInitialized is checked before the setting is read, so no settings read is attempted
        // before the helper exists.
        if ((Debug.isDebuggerConnected()) || (dataLoaded) || ((isInitialized()) && (getSettingString(settingIndex7).equals("1")))) {
            // The unchecked wrapper carries the original stack trace, so it can leave methods that
            // declare no checked exceptions.
            RuntimeException exception = new RuntimeException(ex.getMessage());
            exception.setStackTrace(ex.getStackTrace());

            setSetting(ERROR_MESSAGE_TYPE, errorReport.toJson());
            if ((DesignerApp.getActivity() != null) && (DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getToolbar() != null)) {
                // The runnable is posted before the throw, so the UI still learns about the stored
                // report.
                DesignerApp.getActivity().runOnUiThread(new DeferredRunnable());
            }
            throw exception;
        }
        try {
            // Without a helper setSetting could not store the report, so nothing is shown either.
            if ((isInitialized()) && (errorReport.isReportable())){
                setSetting(ERROR_MESSAGE_TYPE, errorReport.toJson());
                KeyboardView talentsView = KeyboardView.getViewById(ResourceIds.keyboardView);
                if (talentsView != null) {
                    talentsView.showMessage(StringResources.getString2(ResourceIds2.errorReportedMessage), 3000);
                }
                if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getPageHome() != null)) {
                    DesignerApp.getDesignerOrNull().getPageHome().scheduleIconUpdate();
                }
            }
        } catch (Exception e) {
        }
    }

    /** Resolves a reference of the form "R&lt;designId&gt;:&lt;keyId&gt;" to the design and its key. */
    public static Object[] parseReference(String reference) {
        // The colon must come after at least one character following "R". Example: "Rd1:m2" splits
        // into "d1" and "m2", giving the design d1 and the mode m2 from keysById, or null for an
        // unknown mode. An unknown design gives null. Both maps are empty after clearCaches until
        // indexDesigns runs.
        if (reference.startsWith("R") && reference.indexOf(':') > 1) {
            String[] parts = reference.substring(1).split(":");
            if (designsById.containsKey(parts[0])) {
                KeyboardDesign design = (KeyboardDesign) designsById.get(parts[0]);
                if (designsById.containsKey(parts[0])) {
                    return new Object[] { design, keysById.get(parts[1]) };
                }
            }
        }
        return null;
    }

    /**
     * Gives the new code block a fresh id and the default name, registers it in colorsById and
     * writes it through FileStore before the script list refreshes, so the list can show it.
     */
    public static CodeBlock createBundle()
    {
        CodeBlock block = new CodeBlock();
        block.setBlockId(AppId.generate());
        block.setName(StringResources.getString2(ResourceIds2.defaultBlockName));
        registerHandler(block);
        exportBundle(block);

        KeyboardEditorDialog.refreshScripts();
        return block;
    }

    /**
     * Gathers, from every other design, the keys that collectLinkedKeys reports for the given
     * design.
     */
    public static List collectOtherKeys(KeyboardDesign design) {
        List<Member> whole = new ArrayList();
        for (KeyboardDesign designItem : (List<KeyboardDesign>) designs) {
            if (!designItem.equals(design)) {
                whole.addAll(designItem.collectLinkedKeys(design));
            }
        }
        return whole;
    }

    public static void importWordLists(JSONObject json)
    {
        try
        {
            // A "WordLists" array starts one load task per element. Any other object is loaded as
            // a single word list.
            if (json.has("WordLists"))
            {
                final JSONArray wordLists = json.getJSONArray("WordLists");
                for (int i = 0; i < wordLists.length(); i++) {
                    // Tasks run one after another, as WordLoadTask keeps the list being loaded in
                    // static fields; word lists finish loading after this returns.
                    new WordLoadTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Object[] { wordLists.get(i).toString(), 0 });
                }
            }
            else
            {
                String jsonText = json.toString();
                new WordLoadTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Object[] { jsonText, 0 });
            }
        }
        catch (JSONException e)
        {
            if (DesignerApp.isDebuggable()) {
                KeyboardDatabase.handleError(e);
            }
            else
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the change to the newest entry not undone, the one at counter - 1. Nothing happens
     * when the list is missing, counter is 0, or counter is past the end of the list.
     */
    public static void notifyTextChanged(CharSequence text, int start, int count)
    {
        if ((colorSeparators == null) || (counter > colorSeparators.size()) || (counter == 0)) {
            return;
        }
        if (colorSeparators.get(counter - 1) != null) {
            ((Tooltip) colorSeparators.get(counter - 1)).update(text, start, count);
        }
    }

    /**
     * Checks every design and returns the last whose id is sameAs the key, or null.
     */
    public static KeyboardDesign findDesignByKey(AppId key)
    {
        KeyboardDesign linkedDesign=null;
        for (KeyboardDesign design : (List<KeyboardDesign>) designs)
        {
            if (design.getId().sameAs(key)) {linkedDesign=design;}
        }
        return linkedDesign;
    }

    /**
     * Creates a new sticker page in the stickers category, registers its folder in allEntries and
     * activeWordLists, and saves the page with force set. allEntries must exist.
     */
    public static Category createWordList()
    {
        KeyboardPage2 keyboardPage = KeyboardPage2.create(0, 41, 500, 500, KeyboardPage2.nextId(), 20, Category.getStickuresCategory());
        Category wordList = keyboardPage.getFolder();
        allEntries.add(wordList);
        activeWordLists.put(wordList.getKey(), wordList);
        savePage(keyboardPage, false, true);
        return wordList;
    }

    public static Iterable<KeyboardDesign> getDesigns()
    {
        return designs;
    }

    /**
     * Creates the helper only once, so repeated calls reuse it. startSession runs only when asked
     * for.
     */
    public static void ensureInstance(boolean doStartSession)
    {
        if (instance == null) {
            instance = new KeyboardDatabase();
        }
        if (doStartSession) {
            startSession();
        }
    }

    /**
     * Events are dropped until setCallback has supplied a recorder.
     */
    public static void dispatchEvent(KeyValuePair value)
    {
        if (callback != null) {
            callback.addEvent(value);
        }
    }

    /**
     * Searches the modes of every design and returns the last whose identifier is sameAs the key,
     * or null.
     */
    public static Member findKey(AppId key)
    {
        Member linkedKey=null;
        for (KeyboardDesign design : (List<KeyboardDesign>) designs)
        {
            for (Member key2 : (List<Member>) design.getModes())
            {
                if (key2.getIdentifier().sameAs(key)) {linkedKey=key2;}
            }
        }
        return linkedKey;
    }

    /**
     * With null data, builds a default design with magnifier usage 0. In copy mode its first mode
     * takes both text flags after they are cleared on every mode of this type's designs, so no
     * older mode keeps them. With data, the constructor reads the JSON. The design gets
     * designs.size() as its index, so it is appended last.
     */
    public static KeyboardDesign createDesign(JSONObject data, boolean newEntry, boolean copyMode)
    {
        KeyboardDesign design;
        if (data == null) {
            design = new KeyboardDesign(designs.size());
            design.getMagnifier().setUsage(0);
            if ((copyMode) && (design.getModes().size() > 0)) {
                clearQuaternaryFlagOfLayout(design.getType());
                ((Member) design.getModes().get(0)).setPortraitText(true);
                clearFlagOfLayout(design.getType());
                ((Member) design.getModes().get(0)).setLandscapeText(true);
            }
        } else {
            design = new KeyboardDesign(data, newEntry, copyMode, false, designs.size());
        }
        designs.add(design);
        // saveDesign gives an empty id a generated value, so the map entry is added after the
        // save, under the final id.
        saveDesign(design, true, false);
        designsById.put(design.getId().toString(), design);
        return design;
    }

    /**
     * Resolves an id column through the cache map; a null cell or an unknown id gives null.
     */
    private static Category textFromCursor(Cursor cursor, int columnIndex)
    {
        String textId = cursor.getString(columnIndex);
        if (textId != null)
        {
            if (cache.containsKey(textId)) {
                return cache.get(textId);
            }
        }
        return null;
    }

    /**
     * Runs the one-time setup, which includes prepare, unless dirtyDesign is set; the update check
     * runs either way.
     */
    public static void startSession()
    {
        if (!dirtyDesign) {
            doBasicSetup2();
        }
        refreshNeedsUpdate();
    }

    /**
     * Makes getMaxRows read setting 16 again on its next call.
     */
    public static void resetLayoutStamp()
    {
        cachedHeight = 999999;
    }

    public static void closeActiveSession()
    {
        // The stored start function is deleted from FileStore before the reference is dropped, so
        // a later initCurrentState finds nothing.
        if (activeSession != null)
        {
            FileStore.deleteStartFunction();
            activeSession=null;
        }
    }

    /**
     * Builds the mode and adds it to the design's list only; nothing is stored until saveMode or
     * saveDesign runs.
     */
    public static Member createKey(KeyboardDesign design, JSONObject data, boolean newKey, boolean copyOnly)
    {
        Member newMember = new Member(design, data, newKey, copyOnly);
        design.addMode(newMember);
        return newMember;
    }

    /**
     * Resolves a function id column through actionsById, so it finds functions only after
     * loadFunctions has filled that map.
     */
    private static KeyboardKey actionFromCursor(Cursor cursor, String columnName) {
        String actionId = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        if (actionId != null)
        {
            KeyboardKey action = actionsById.containsKey(actionId) ? (KeyboardKey)actionsById.get(actionId) : null;
            return action;
        }
        return null;
    }

    /**
     * Returns entriesLoaded, which loadEntries sets once the sticker entries are read.
     */
    public static boolean isErrorLogging()
    {
        return entriesLoaded;
    }

    /**
     * Makes getCachedWidth and getVibrationEffect rebuild their values on their next calls.
     */
    public static void resetCaches()
    {
        cachedWidth = 999999;
        vibrationEffect = null;
    }

    public static void showSaveHint(KeyboardDesign design)
    {
        // No hint is shown while a debugger is attached or when no designer exists.
        if ((!Debug.isDebuggerConnected()) && (DesignerApp.getDesignerOrNull() != null))
        {
            String hintText = StringResources.getString2(ResourceIds2.saveHint);
            DesignerApp.getDesignerOrNull().showInfoMessage(hintText);
        }
    }

    /**
     * Finds the row by import id and language, case-insensitively. With no match it inserts a row,
     * generating an id in place of the empty one, and appends a new MODE_PRIMARY list. With a
     * match it updates name and language and returns the loaded list with that row id, or null if
     * none is loaded. The insert keeps the language's case while the update upper-cases it; the
     * lookup matches either.
     */
    public static WordList saveWordList(AppId id, String language, String displayName, boolean isKeepalive)
    {
        SQLiteDatabase db = KeyboardDatabase.instance.getReadableDatabase();
        Cursor cursor = db.query("WordList", new String[] {"_id" }, "importID = ? AND UPPER(language) = ?", new String[] {id.toString(), language.toUpperCase() }, null, null, null);
        WordList wordList = null;
        long wordListId;
        if (cursor.getCount() == 0)
        {
            if (id.sameAs(AppId.empty())) {
                id = AppId.generate();
            }
            ContentValues values = new ContentValues();
            values.put("importID", id.toString());
            values.put("importDate", FileUtils.currentDateTime());
            values.put("language", language);
            values.put("name", displayName);
            values.put("isUserEdit", Integer.valueOf(isKeepalive ? 1 : 0));
            values.put("usageStatus", Integer.valueOf(0));
            values.put("usageStatus", Integer.valueOf(1));
            // For an INTEGER PRIMARY KEY table the row id that insert returns is the new _id,
            // which is what the WordList object is given.
            wordListId = db.insert("WordList", null, values);
            wordList = new WordList((int)wordListId, displayName, id, new Date(), language, isKeepalive, WordList.MODE_PRIMARY);
            wordLists.add(wordList);
        }
        else
        {
            cursor.moveToFirst();
            wordListId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            ContentValues values = new ContentValues();
            values.put("name", displayName);
            values.put("language", language.toUpperCase());
            db.update("WordList", values, "_id = ?", new String[] { wordListId + "" });
            for (WordList ListItem : (List<WordList>) wordLists) {
                if (ListItem.getListId() == wordListId)
                {
                    wordList = ListItem;
                }
            }
        }
        cursor.close();
        return wordList;
    }

    /**
     * Resolves a design-key id column through keysById2, filled by loadKeys(0).
     */
    private static PageLayout keyFromCursor(Cursor cursor, int columnIndex)
    {
        String emojiCategoryId = cursor.getString(columnIndex);
        if (emojiCategoryId != null)
        {
            PageLayout emojiCategory = keysById2.containsKey(emojiCategoryId) ?
                    (PageLayout)keysById2.get(emojiCategoryId) : null;
            return emojiCategory;
        }
        return null;
    }

    /**
     * True when a code block with this id has been registered in colorsById.
     */
    public static boolean isLoaded(AppId identifier)
    {
        return colorsById.containsKey(identifier.toString());
    }

    public static void clearPending()
    {
        activeWordListName=null;
    }

    /**
     * Flips the sign of setting 16 and resets the cache so getMaxRows reads it again. "30" becomes
     * "-30" and back; "0" stays "0".
     */
    public static void reportSaveFailure()
    {
        cachedHeight = 999999;
        int rowCount = -getSettingInt(ERROR_MESSAGE_SAVE);
        setSetting(ERROR_MESSAGE_SAVE, rowCount + "");
        if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getPageTools() != null)) {
            DesignerApp.getDesignerOrNull().getPageTools().setNeedsRefresh(true);
        }
    }

    /**
     * Creates the sticker folder through FileStore; a null result is not registered. The parent's
     * children are reindexed so the new one gets its place.
     */
    public static Category addWordList(String name, String path, Category parent)
    {
        Category folder = FileStore.createStickure(name, path, parent);
        if (folder != null)
        {
            allEntries.add(folder);
            activeWordLists.put(folder.getKey(), folder);
            if (parent != null) {
                parent.reindexChildren();
            }
        }
        return folder;
    }

    /**
     * Resolves a mode id column through keysById, which holds modes.
     */
    private static Member modeFromCursor(Cursor cursor, int columnIndex)
    {
        String keyId = cursor.getString(columnIndex);
        if (keyId != null)
        {
            Member key = keysById.containsKey(keyId) ? (Member)keysById.get(keyId) : null;
            return key;
        }
        return null;
    }

    /**
     * Mirrors setting 1 not being "0", as set by setSetting and loadSettings.
     */
    public static boolean isKeyboardEnabled()
    {
        return defaultEnabled;
    }

    public static void exportBundle(CodeBlock block)
    {
        FileStore.saveCodeBlock(block);
    }

    /**
     * Flips the sign of setting 15 and resets the cached width. Example: the default "-50" becomes
     * "50", and getCachedWidth then gives 50.
     */
    public static void reportRestartFailure()
    {
        cachedWidth = 999999;
        int rowCount = -getSettingInt(ERROR_MESSAGE_RESTART);
        setSetting(ERROR_MESSAGE_RESTART, rowCount + "");
        if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getPageTools() != null)) {
            DesignerApp.getDesignerOrNull().getPageTools().setNeedsRefresh(true);
        }
    }

    /**
     * Writes keys in sorted order through a TreeMap, so the same content always gives the same
     * text. Strings are quoted, booleans written as true or false, and nested objects handled by
     * recursion. Anything else, arrays included, uses its own toString, so objects inside arrays
     * keep the library's order. Example: {"b": 1, "a": "x"} at level 0 gives {"a": "x", "b": 1,
     * "End": true}.
     */
    private static CharSequence toJsonText(JSONObject json, int level) {
        StringBuilder builder = new StringBuilder("{");
        try {
            Map<String, Object> sortedMap = new TreeMap();

            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                Object value = json.get(key);
                sortedMap.put(key, value);
            }
            for (Map.Entry<String, Object> entry : sortedMap.entrySet()) {
                if (builder.length() > 1) {
                    builder.append(", ");
                }
                // Classes are compared exactly, so only plain String, Boolean and JSONObject
                // values take the special branches.
                if (entry.getValue().getClass().equals(String.class)) {
                    builder.append(String.format("\"%s\": %s", new Object[] { entry.getKey(), JSONObject.quote((String) entry.getValue()) }));
                } else if (entry.getValue().getClass().equals(Boolean.class)) {
                    builder.append(String.format("\"%s\": %s", new Object[] { entry.getKey(), ((Boolean)entry.getValue()).booleanValue() ? "true" : "false" }));
                } else if (entry.getValue().getClass().equals(JSONObject.class)) {
                    builder.append(String.format("\"%s\": %s", new Object[] { entry.getKey(), toJsonText((JSONObject)entry.getValue(), level + 1) }));
                } else {
                    builder.append(String.format("\"%s\": %s", new Object[] { entry.getKey(), entry.getValue() }));
                }
            }
        } catch (JSONException e) {}
        if (level == 0) {
            builder.append(", \"End\": true}");
        } else {
            builder.append("}");
        }
        return builder.toString();
    }

    /**
     * Collects, from every design, the keys that collectKeysForMode reports for this mode.
     */
    public static List collectKeyDesigns(Member key) {
        List<Member> whole = new ArrayList();
        for (KeyboardDesign designItem : (List<KeyboardDesign>) designs) {
            whole.addAll(designItem.collectKeysForMode(key));
        }
        return whole;
    }

  private static Member selectedMode;
  private static String selectedLanguage;
  private static String currentLayoutName = "";
  /**
   * Popups by id, filled by loadPopups and read by loadKeys(1) through getGroupFromCursor.
   */
  private static final TreeMap<String, KeyboardPage> groupCache = new TreeMap<>();
  /**
   * Popup keys by id, filled by loadKeys(1) and read by loadFunctions(1) through
   * getElementFromCursor.
   */
  private static final TreeMap<String, GridCell> designsByName = new TreeMap<>();
  private static boolean initialized = false;
  private static boolean reloadPending = false;
  private static boolean savePending = false;

  /** Returns true when the table has no column of the given name, or when no database is given. */
  public static boolean isColumnMissing(String table, String column, SQLiteDatabase db)
  {
    boolean found = false;
    if (db == null)
    {
      return true;
    }
    Cursor cursor = null;
    try
    {
      // LIMIT 0 returns no rows but still gives the cursor its column names. An unknown table
      // throws, the catch leaves found false, and the column counts as missing.
      cursor = db.rawQuery(String.format("SELECT * FROM %s LIMIT 0", table), null);
      if (cursor.getColumnIndex(column) != -1)
      {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (cursor != null)
      {
        try
        {
          cursor.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    return !found;
  }

  public static void saveKeyboardXyz(int a, int b, int c, int d, int e, int f, int mode)
  {
    // Writes six values as "a|b|c|d|e|f" with Locale.US digits, under the same name
    // loadKeyboardPosition reads. a == 99999 writes an empty file, which loadKeyboardPosition
    // reads back as no position.
    FileUtils.writeFileInFilesDir(String.format("KeyboardXYZ%s.txt", ((mode == 2) && (KeyboardDatabase.getCurrentLayout() != null)) ? KeyboardDatabase.getCurrentLayout().getId() : ""), (a != 99999) ? String.format(Locale.US, "%d|%d|%d|%d|%d|%d", a, b, c, d, e, f) : "", false);
  }

  /**
   * Setting 11 chooses which version part must match setting 10. Variants A and B always compare
   * the patch form; otherwise 1 compares major, 2 major.minor, 3 patch, and 0 turns the check off.
   * A value outside 0 to 3 keeps the earlier result. When a difference is found and setting 23 is
   * not the cached version, either the version is stored there at once or saveLanguageIfNeeded
   * runs.
   */
  public static void refreshNeedsUpdate()
  {
    // In compact mode autoLoad keeps whatever value it had, starting from true.
    if (DesignerApp.isCompactMode())
    {
      return;
    }
    else
    {
      switch (getSettingInt(settingIndex11))
      {
        case 1:
          if (DesignerApp.isVariantA() || DesignerApp.isVariantB())
          {
            autoLoad = !DesignerApp.stripToPatch(getSettingString(modeKey)).equals(DesignerApp.getPatchVersion());
          }
          else
          {
            autoLoad = !DesignerApp.stripToMajor(getSettingString(modeKey)).equals(DesignerApp.getMajorVersion());
          }
          break;
        case 2:
          if (DesignerApp.isVariantA() || DesignerApp.isVariantB())
          {
            autoLoad = !DesignerApp.stripToPatch(getSettingString(modeKey)).equals(DesignerApp.getPatchVersion());
          }
          else
          {
            autoLoad = !DesignerApp.stripToMinor(getSettingString(modeKey)).equals(DesignerApp.getMajorMinorVersion());
          }
          break;
        case 3:
          autoLoad = !DesignerApp.stripToPatch(getSettingString(modeKey)).equals(DesignerApp.getPatchVersion());
          break;
        case 0:
          autoLoad = false;
        default:
          break;
      }

      if ((autoLoad) && !(getSettingString(actionKey)).equals(DesignerApp.getCachedVersion()))
      {
        if (!DesignerApp.isCompactMode())
        {
          if (DesignerApp.isNoSelection())
          {
            setSetting(actionKey, DesignerApp.getCachedVersion());
          }
          else
          {
            DesignerApp.saveLanguageIfNeeded();
          }
        }
      }
    }
  }

  /**
   * Reads the stored start function from FileStore; it may be null when none was saved.
   */
  public static void initCurrentState()
  {
    activeSession = FileStore.loadStartFunction();
  }

  /**
   * Resolves a popup id column through groupCache, filled by loadPopups.
   */
  private static KeyboardPage getGroupFromCursor(Cursor cursor, String column)
  {
    String groupId = cursor.getString(cursor.getColumnIndexOrThrow(column));
    return ((groupId == null) || !groupCache.containsKey(groupId)) ? null : groupCache.get(groupId);
  }

  public static boolean isLoaded()
  {
    return dataLoaded;
  }

  /**
   * Inserts when the id is empty, or when the set came from JSON and has no row yet; otherwise it
   * updates by id. Each color is stored as its spec text, or "" when absent. Design, key and popup
   * saves call this before writing their own row, so their color-set id columns get the id set
   * here.
   */
  private static void saveColorSet(KeyboardTheme2 colorSet)
  {
    SQLiteDatabase db = instance.getWritableDatabase();
    AppId colorSetId = colorSet.getId();
    // The existence query runs only for sets marked as coming from JSON; the others go by the id
    // alone.
    boolean isNewColorSet = (colorSetId.sameAs(AppId.empty())) || (colorSet.isFromJson() && isValueAbsent(instance, "ColorKeySet", "_id", colorSetId.toString()));
    boolean isUnassigned = (colorSetId.sameAs(AppId.empty()));
    if (isUnassigned)
    {
      colorSetId = AppId.generate();
    }
    ContentValues values = new ContentValues();
    values.put("_id", colorSetId.toString());
    values.put("background", colorSet.getBack() == null ? "" : colorSet.getBack().toSpec());
    values.put("foreground", colorSet.getFore() == null ? "" : colorSet.getFore().toSpec());
    values.put("subFunction", colorSet.getSubFunction() == null ? "" : colorSet.getSubFunction().toSpec());
    values.put("borderTop", colorSet.getBorderTop() == null ? "" : colorSet.getBorderTop().toSpec());
    values.put("borderRight", colorSet.getBorderRight() == null ? "" : colorSet.getBorderRight().toSpec());
    values.put("borderBottom", colorSet.getBorderBottom() == null ? "" : colorSet.getBorderBottom().toSpec());
    values.put("borderLeft", colorSet.getBorderLeft() == null ? "" : colorSet.getBorderLeft().toSpec());
    values.put("shadowTop", colorSet.getShadowTop() == null ? "" : colorSet.getShadowTop().toSpec());
    values.put("shadowRight", colorSet.getShadowRight() == null ? "" : colorSet.getShadowRight().toSpec());
    values.put("shadowBottom", colorSet.getShadowBottom() == null ? "" : colorSet.getShadowBottom().toSpec());
    values.put("shadowLeft", colorSet.getShadowLeft() == null ? "" : colorSet.getShadowLeft().toSpec());
    if (isNewColorSet)
    {
      db.insert("ColorKeySet", null, values);
    }
    else
    {
      db.update("ColorKeySet", values, "_id = ?", new String[]{colorSet.getId().toString()});
    }
    // Clearing the JSON mark makes the next save of this set an update without a lookup.
    colorSet.setFromJson(false);
    colorSet.setId(colorSetId);
  }

  /**
   * Writes title, upper-cased language, mode and editable flag to the row with the list's id; a
   * list with no row changes nothing.
   */
  public static void updateWordList(WordList wordList)
  {
    SQLiteDatabase db = instance.getReadableDatabase();
    ContentValues values = new ContentValues();
    values.put("name", wordList.getTitle());
    values.put("language", wordList.getLanguage().toUpperCase());
    values.put("usageStatus", wordList.getMode());
    values.put("isUserEdit", wordList.isEditable() ? 1 : 0);
    db.update("WordList", values, "_id = ?", new String[]{"" + wordList.getListId()});
  }

  /**
   * Outside compact mode, creates a default session with today's date code when none exists, or
   * moves one on page 1 to page 3, and stores the result. Sessions on any other page are left as
   * they are.
   */
  public static void ensureCurrentFunction()
  {
    if (DesignerApp.isCompactMode())
    {
      return;
    }
    else
    {
      if ((activeSession == null) || (activeSession.getPageIndex() == 1))
      {
        if (activeSession == null)
        {
          activeSession = new KeyboardKey(AppId.empty(), 0, null, null, 0, FileUtils.currentDateCode(), null, 0, 0, null, null, false, 4, 3, 2, 1, 0, 0, 0, "", 2, 0, "", 0, "", 0, "", 0, "", 0, 0, 0, "", 0, 0);
        }
        else
        {
          activeSession.setPageIndex(3);
        }
        FileStore.saveStartFunction(activeSession);
      }
    }
  }

  /**
   * Resolves a popup-key id column through designsByName, filled by loadKeys(1).
   */
  private static GridCell getElementFromCursor(Cursor cursor, int index)
  {
    String elementId = cursor.getString(index);
    return ((elementId == null) || !designsByName.containsKey(elementId)) ? null : designsByName.get(elementId);
  }

  /**
   * True when no editable list is MODE_PRIMARY, or MODE_SECONDARY in the current language;
   * non-editable lists never count.
   */
  public static boolean hasNoMatchingWordList()
  {
    boolean match = false;
    for (WordList list : (List<WordList>) getWordLists())
    {
      if (list.isEditable() && (list.getMode() == WordList.MODE_PRIMARY || (list.getMode() == WordList.MODE_SECONDARY && list.getLanguage().equalsIgnoreCase(currentDesignName))))
      {
        match = true;
        break;
      }
    }
    return !match;
  }

  /**
   * Saves the design's row in one transaction together with its color sets and, with saveChildren,
   * its modes, keys and their functions. The color sets go first so the colorSet*ID columns get
   * their final ids. Any exception goes to handleError, which may rethrow, and the finally still
   * ends the transaction.
   */
  public static void saveDesign(KeyboardDesign design, boolean saveChildren, boolean reportHistory)
  {
    SQLiteDatabase db = instance.getWritableDatabase();
    try
    {
      db.beginTransaction();

      if (design.getKeyColorSet() != null)
      {
        saveColorSet(design.getKeyColorSet());
      }
      if (design.getPopupColorSet() != null)
      {
        saveColorSet(design.getPopupColorSet());
      }
      if (design.getMarkedColorSet() != null)
      {
        saveColorSet(design.getMarkedColorSet());
      }
      AppId id = design.getId();
      // Computed before an empty id is replaced, since the empty id is itself the mark of a new
      // row.
      boolean isNew = (id.sameAs(AppId.empty())) || (design.isNew() && isValueAbsent(instance, "Design", "_id", id.toString()));
      // A design with the CLIENT_ID id is not stored. Returning here skips
      // setTransactionSuccessful, so the color-set writes above are rolled back when the finally
      // ends the transaction.
      if (id.sameAs(KeyboardLoadTask.CLIENT_ID))
      {
        return;
      }
      if (id.sameAs(AppId.empty()))
      {
        id = AppId.generate();
      }

      ContentValues values = new ContentValues();
      values.put("_id", id.toString());
      values.put("name", design.getName());
      values.put("type", design.getType());
      values.put("mainGoal", design.getMainGoal());
      design.getKeyboardId();
      values.put("keyboardID", "");
      values.put("numberOfRows", design.getNumberOfRows());
      values.put("buttonSpacing", design.getButtonSpacing());
      values.put("keyboardHeightPortrait", design.getKeyboardHeightPortrait());
      values.put("keyboardHeightLandscape", design.getKeyboardHeightLandscape());
      values.put("sureTypeZonePercent", design.getSureTypeZonePercent());
      values.put("sureTypeZoneDuration", design.getSureTypeZoneDuration());
      values.put("durationHold", design.getDurationHold());
      values.put("fontSize", design.getFontSize());
      values.put("keyBorderWidth", design.getKeyBorderWidth());
      values.put("language", design.getLanguage());
      values.put("symbolShift", design.getSymbolShift());
      values.put("fontSizeSub", design.getFontSizeSub());
      values.put("keyRoundCorners", design.getKeyRoundCorners());
      // the flag is stored as the sign of the width
      values.put("keyboardWidthPortrait", design.hasWidthFlagPortrait() ? -design.getKeyboardWidthPortrait() : design.getKeyboardWidthPortrait());
      // loadDesigns reads the sign back as the flag and the absolute value as the width; for
      // example, 90 with the flag set is stored as -90.
      values.put("keyboardWidthLandscape", design.hasWidthFlagLandscape() ? -design.getKeyboardWidthLandscape() : design.getKeyboardWidthLandscape());
      values.put("keyboardShiftX", design.getKeyboardShiftX());
      // These three colors and the three color sets below are written without a null check, so a
      // design must have them set before it is saved.
      values.put("colorKeyboardBackground", design.getColorKeyboardBackground().toSpec());
      values.put("colorPopupBackground", design.getColorPopupBackground().toSpec());
      values.put("colorUnsureTimer", design.getColorUnsureTimer().toSpec());
      values.put("colorSetKeyID", design.getKeyColorSet().getId().toString());
      values.put("colorSetPopupID", design.getPopupColorSet().getId().toString());
      values.put("colorSetMarkedID", design.getMarkedColorSet().getId().toString());
      // The list position becomes the stored order, -1 for a design not in designs; loadDesigns
      // orders its rows by this column.
      values.put("sortOrder", designs.indexOf(design));
      values.put("magRowHeight", design.getMagnifier().getHeight());
      values.put("magWidthChar", design.getMagnifier().getCharWidth());
      values.put("magWidthCursor", design.getMagnifier().getUpperWidth());
      values.put("magWidthBorder", design.getMagnifier().getLowerWidth());
      values.put("magFontSize", design.getMagnifier().getFontSize());
      values.put("magUsage", design.getMagnifier().getUsage());
      values.put("magColorCharColumn", design.getMagnifier().getCharPaint() == null ? "" : design.getMagnifier().getCharPaint().toSpec());
      values.put("magColorBorder", design.getMagnifier().getBoxPaint() == null ? "" : design.getMagnifier().getBoxPaint().toSpec());
      values.put("magColorFont", design.getMagnifier().getForegroundPaint() == null ? "" : design.getMagnifier().getForegroundPaint().toSpec());
      values.put("magColorSub", design.getMagnifier().getSpecialPaint() == null ? "" : design.getMagnifier().getSpecialPaint().toSpec());
      values.put("magColorCursorColumn", design.getMagnifier().getCcPaint() == null ? "" : design.getMagnifier().getCcPaint().toSpec());
      values.put("magColorCursor", design.getMagnifier().getCuPaint().toSpec());
      values.put("magFunctionCharUp", design.getMagnifier().getChUpperFirst());
      values.put("magFunctionCharDown", design.getMagnifier().getChDownFirst());
      values.put("magFunctionCursorUp", design.getMagnifier().getCuUpperFirst());
      values.put("magFunctionCursorDown", design.getMagnifier().getCuDownFirst());
      values.put("magSymbolCharUp", design.getMagnifier().getSchUpper() == null ? "" : design.getMagnifier().getSchUpper().toString());
      values.put("magSymbolCharDown", design.getMagnifier().getSchDown() == null ? "" : design.getMagnifier().getSchDown().toString());
      values.put("magSymbolCursorUp", design.getMagnifier().getScuUpper() == null ? "" : design.getMagnifier().getScuUpper().toString());
      values.put("magSymbolCursorDown", design.getMagnifier().getScuDown() == null ? "" : design.getMagnifier().getScuDown().toString());
      values.put("magOutputCharUp", design.getMagnifier().getOchUpper() == null ? "" : design.getMagnifier().getOchUpper().toString());
      values.put("magOutputCharDown", design.getMagnifier().getOchDown() == null ? "" : design.getMagnifier().getOchDown().toString());
      values.put("magOutputCursorUp", design.getMagnifier().getOcuUpper() == null ? "" : design.getMagnifier().getOcuUpper().toString());
      values.put("magOutputCursorDown", design.getMagnifier().getOcuDown() == null ? "" : design.getMagnifier().getOcuDown().toString());
      values.put("wordBarPosition", design.getWordBar().getType());
      values.put("wordBarHeight", design.getWordBar().getHeight());
      values.put("wordBarFontSize", design.getWordBar().getFontSize());
      values.put("wordBarSeparatorWidth", design.getWordBar().getSideWidth());
      values.put("wordBarWordLampWidth", design.getWordBar().getLabelSize());
      values.put("wordBarColorBackgroundOK", design.getWordBar().getBaseOkKey() == null ? "" : design.getWordBar().getBaseOkKey().toSpec());
      values.put("wordBarColorBackgroundNOK", design.getWordBar().getBaseNoKey() == null ? "" : design.getWordBar().getBaseNoKey().toSpec());
      values.put("wordBarColorTextOK", design.getWordBar().getTextOkKey() == null ? "" : design.getWordBar().getTextOkKey().toSpec());
      values.put("wordBarColorTextNOK", design.getWordBar().getTextNoKey().toSpec());
      values.put("wordBarColorTextMIS", design.getWordBar().getTextMidKey().toSpec());
      values.put("wordBarColorSeparator", design.getWordBar().getCommaKey() == null ? "" : design.getWordBar().getCommaKey().toSpec());
      values.put("wordBarColorLampOK", design.getWordBar().getLastOkKey().toSpec());
      values.put("wordBarColorLampNOK", design.getWordBar().getLastNoKey().toSpec());
      values.put("wordBarColorLampText", design.getWordBar().getLastTextKey().toSpec());
      values.put("wordBarFunctionsLamp", design.getWordBar().getPrimaryAction().toJson(-1).toString());
      values.put("wordBarFunctionsSuggestions", design.getWordBar().getSecondaryAction().toJson(-1).toString());
      values.put("wordBarFunctionsCustomKeys", design.getWordBar().keysToJson().toString());
      values.put("wordBarSettings", design.getWordBar().getFlagsString());
      values.put("emojiSelectionSettings", design.getEmojiSelection().toJsonString());

      if (isNew)
      {
        db.insert("Design", null, values);
      }
      else
      {
        db.update("Design", values, "_id = ?", new String[]{design.getId().toString()});
      }

      // Cleared after the write, so the next save of this design is an update without a lookup.
      design.setNew(false);
      design.setId(id);
      // Children share this db, so their writes join the open transaction and roll back with it.
      if (saveChildren)
      {
        for (Member mode : (ArrayList<Member>) design.getModes())
        {
          saveMode(mode, false);
        }

        for (GridRow line : (List<GridRow>) design.getKeyRows())
        {
          for (PageLayout key : (ArrayList<PageLayout>) line.getItems2())
          {
            saveKey(key, true, false, db);
          }
        }
      }

      // Marked before the history report, so a failure in the report does not undo the save.
      db.setTransactionSuccessful();
      if (reportHistory)
      {
        HistoryManager.recordDesignChangeReport(design, false);
      }
    }
    catch (Exception e)
    {
      handleError(e);
    }
    finally
    {
      db.endTransaction();
    }
  }

  /**
   * Sets the title of each entry whose key equals the id's text; nothing happens before allEntries
   * exists.
   */
  public static void renameLabels(AppId id, String label)
  {
    if (allEntries != null)
    {
      for (Category entry : allEntries)
      {
        if (entry.getKey().equals(id.toString()))
        {
          entry.setTitle(label);
        }
      }
    }
  }

  /**
   * Keeps the list object while emptying it, so isEditRecording stays true.
   */
  public static void clearColorSeparators()
  {
    if (colorSeparators != null)
    {
      colorSeparators.clear();
    }
    counter = 0;
  }

  public static List getWordLists()
  {
    return wordLists;
  }

  /**
   * Setting 41 is set to "1" by installStickures once the bundled stickers are imported.
   */
  private static boolean isAdvancedEnabled()
  {
    return (KeyboardDatabase.isSettingOne(41));
  }

  /**
   * Writes one function row through the given db, or through the helper when db is null; passing
   * the caller's db lets the write join its transaction. Insert or update follows the same
   * empty-id and new-flag rule as the other saves. With saveChildren, a type 5 function also saves
   * its popup and the popup's keys.
   */
  public static void saveFunction(KeyboardKey function, boolean saveChildren, boolean reportHistory, SQLiteDatabase db)
  {
    if (function == null)
    {
      return;
    }
    if (db == null)
    {
      db = instance.getWritableDatabase();
    }
    AppId id = function.getId();
    boolean isNew = (id.sameAs(AppId.empty())) || (function.isNew() && isValueAbsent(instance, "Function", "_id", id.toString()));
    if (id.sameAs(AppId.empty()))
    {
      id = AppId.generate();
    }
    // the stored output depends on the function type
    String output = (function.getOutput() == null) ? "" : function.getOutput().toString();
    // The type ifs below each replace output for one type only, so for any function at most one of
    // them changes the text built from getOutput.
    output = (function.getType() == 23) ? ((function.getCommand() == null) ? "" : function.getCommand()) : output;
    output = (function.getType() == 20) ? "" + function.getPageIndex() : output;
    output = (function.getType() == 24) ? "" + function.getMemorySlot() : output;
    output = (function.getType() == 28) ? ((function.getClipboardText() == null) ? "" : function.getClipboardText()) : output;
    output = (function.getType() == 30) ? ((function.getUserText() == null) ? "" : function.getUserText()) : output;
    output = (function.getType() == 32) ? "" + function.getMagnifierMode() : output;
    output = (function.getType() == 33) ? ((function.getInputMethodId() == null) ? "" : function.getInputMethodId()) : output;
    output = (function.getType() == 34) ? "" + function.getCursorMove() : output;
    output = (function.getType() == 36) ? function.getEscapeSequence() : output;
    // Type 42 stores its code block's id, or "" without one; loadFunctions resolves it through
    // colorsById.
    output = (function.getType() == 42) ? ((function.getCodeBlock() == null) || (function.getCodeBlock().getBlockId().sameAs(AppId.empty())) ? "" : function.getCodeBlock().getBlockId().toString()) : output;
    // Type 38 packs three numbers: count 5, source 2, order 1 become "5|2|1", which loadFunctions
    // splits back into its three values.
    output = (function.getType() == 38) ? (function.getWordCount() + "|" + function.getWordSource() + "|" + function.getWordOrder()) : output;
    int markOption = function.getMarkOption();
    // For type 29 the stored markOption is the highlight option; loadFunctions reads it back as
    // that type's own value.
    markOption = (function.getType() == 29) ? function.getHighlightMarkOption() : markOption;

    ContentValues values = new ContentValues();
    values.put("_id", id.toString());
    values.put("actionPosition", function.getActionPosition());
    values.put("modeID", function.getMode() == null ? "" : function.getMode().getIdentifier().toString());
    // The key column holds the design key's model id, the key's own id in the Key table.
    values.put("keyID", function.getKey() == null ? "" : function.getKey().getModel().toString());
    values.put("popupKeyID", function.getPopupKey() == null ? "" : function.getPopupKey().getKeyId().toString());
    values.put("actionType", function.getActionType());
    values.put("type", function.getType());
    values.put("symbol", function.getSymbol() == null ? "" : function.getSymbol().toString());
    values.put("output", output);
    // A linked design wins; without one the stored target id is kept, so an unresolved target
    // survives a save.
    values.put("targetDesignID", function.getTargetDesign() == null ? (function.getTargetDesignId().sameAs(AppId.empty()) ? "" : function.getTargetDesignId().toString()) : function.getTargetDesign().getId().toString());
    values.put("targetModeID", function.getTargetMode() == null ? (function.getTargetModeId().sameAs(AppId.empty()) ? "" : function.getTargetModeId().toString()) : function.getTargetMode().getIdentifier().toString());
    values.put("isReturnLastMode", function.isReturnLastMode() ? 1 : 0);
    // Type 43 stores its selection options in the general markOption and deleteOption columns.
    values.put("markOption", (function.getType() == 43) ? function.getSelectionMarkOption() : markOption);
    values.put("deleteOption", (function.getType() == 43) ? function.getSelectionDeleteOption() : function.getDeleteOption());
    values.put("cursorOption", function.getCursorOption());
    values.put("repeatAfterFirstTouch", function.getRepeatAfterFirstTouch());
    values.put("repeatPeriod", function.getRepeatPeriod());
    values.put("fontSize", function.getFontSize());
    values.put("xCorrection", function.getXCorrection());
    values.put("yCorrection", function.getYCorrection());
    values.put("showVersionInfo", function.getShowVersionInfo());
    values.put("usageCondition", function.getUsageCondition());

    if (isNew)
    {
      db.insert("Function", null, values);
    }
    else
    {
      db.update("Function", values, "_id = ?", new String[]{function.getId().toString()});
    }

    // The id is set before the popup is saved, because savePopup writes the owner's id as
    // functionID.
    function.setId(id);
    function.setNew(false);
    if (saveChildren && (function.getPopup() != null) && (function.getType() == 5))
    {
      savePopup(function.getPopup(), saveChildren, false);
      for (GridColumn column : (List<GridColumn>) function.getPopup().getKeyRows())
      {
        for (GridCell key : (ArrayList<GridCell>) column.cells)
        {
          savePopupKey(key, saveChildren, false);
        }
      }
    }

    if (reportHistory)
    {
      HistoryManager.reportProjectChange(function);
    }
  }

  /**
   * Finds the design whose modes include one with selectedMode's id and makes that design and mode
   * current. The locale is switched when the language differs, and the keyboard and layout views
   * are refreshed. Nothing happens while no mode is selected.
   */
  public static void switchToMatchingDesign()
  {
    if (selectedMode == null)
    {
      return;
    }
    for (KeyboardDesign design : designs)
    {
      for (Member mode : (ArrayList<Member>) design.getModes())
      {
        if ((mode.getIdentifier() != null) && mode.getIdentifier().sameAs(selectedMode.getIdentifier()))
        {
          // currentKey takes the selected object itself, not the matching mode found in the list.
          currentKey = selectedMode;
          currentDesign = design;
          if (!currentLayoutName.equals(currentDesign.getLanguage().toUpperCase()))
          {
            switchLocale(currentDesign.getLanguage().toUpperCase());
          }
          currentLayoutName = currentDesign.getLanguage().toUpperCase();
          currentDesign.updateLayout();
          EmojiManager.refreshViews();
          selectedMode = currentKey;
          KeyboardView.setDesignAndMode(currentDesign, currentKey);
          KeyboardView.refresh(ResourceIds.keyboardView);
          if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getCurrentLayout() != null))
          {
            DesignerApp.getDesignerOrNull().getCurrentLayout().invalidate();
          }
        }
      }
    }
  }

    private static String currentWordListLanguage = "";
    private static String nextWordListLanguage;
    private static String layoutName;
    private static boolean isEnabled = true;
    private static boolean isCacheEnabled = true;
    private static boolean isAutoCapitalize = true;
    private static boolean isSoundOnKey = true;
    private static boolean firstLaunch = true;
    private static boolean libraryLoaded = false;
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
        // The four statements remove, in order: functions of popup keys in popups owned by this
        // design's key functions, those popup keys, the design keys' functions, and the design
        // keys. The order matters because each statement's subquery joins through rows the later
        // statements delete. Popup rows themselves stay.
        String sql = String.format("DELETE FROM %s WHERE %s IN (SELECT F.%s FROM %s AS F LEFT JOIN %s AS K ON K.%s = F.%s LEFT JOIN %s ON %s.%s = K.%s LEFT JOIN %s ON %s.%s = %s.%s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s.%s = ?)",
                "Function", "_id", "_id", "Function", "Key", "_id", "popupKeyID", "Popup", "Popup", "_id", "popupID",
                "Function", "Function", "_id", "Popup", "functionID", "Key", "Key", "_id", "Function", "keyID", "Key",
                "designID");
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        writableDatabase.execSQL(sql, new Object[]{design.getId().toString()});
        writableDatabase.execSQL(String.format("DELETE FROM %s WHERE %s IN (SELECT %s.%s FROM %s LEFT JOIN %s ON %s.%s = %s.%s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = ?)",
                "Key", "popupID", "Popup", "_id", "Popup", "Function", "Function", "_id", "Popup", "functionID", "Key",
                "Key", "_id", "Function", "keyID", "designID"), new Object[]{design.getId().toString()});
        // %S upper-cases the column names; SQLite column names ignore case, so the statement still
        // finds them.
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
            // The newest entry not undone sits at counter - 1; with counter 0 the method returns
            // null.
            int index = counter - 1;
            if (size > index && index >= 0) {
                return (Tooltip) KeyboardDatabase.colorSeparators.get(index);
            }
        }
        return null;
    }

    public static boolean isDataReady() {
        return dataReady;
    }

    /**
     * Writes one design key through the given db or the helper's, saving its fill and stroke color
     * sets first. Row and column numbers come from the key's current place in its board, so
     * key.getColumn() and its board must be set. With saveFunctions its linked functions follow
     * through the same db.
     */
    public static void saveKey(PageLayout key, boolean saveFunctions, boolean notify, SQLiteDatabase database) {
        if (database == null) {
            database = instance.getWritableDatabase();
        }
        if (key.getFillStyle() != null) {
            saveColorSet(key.getFillStyle());
        }
        if (key.getStrokeStyle() != null) {
            saveColorSet(key.getStrokeStyle());
        }
        AppId id = key.getModel();
        // Insert when the id is still empty or a new key has no row yet
        int insertRow = !id.sameAs(AppId.empty()) && (!key.isSelectedFlagSet() || !isValueAbsent(instance, "Key", "_id", id.toString())) ? 0 : 1;
        if (id.sameAs(AppId.empty())) {
            id = AppId.generate();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put("designID", key.getColumn().getBoard().getId().toString());
        values.put("rowNumber", Integer.valueOf(key.getColumn().getBoard().getKeyRows().indexOf(key.getColumn())));
        values.put("columnNumber", Integer.valueOf(key.getColumn().getItems2().indexOf(key)));
        values.put("width", Integer.valueOf(key.getWidthValue()));
        values.put("height", Integer.valueOf(key.getHeightValue()));
        // The ratio is passed as a float; loadKeys reads it back with getInt.
        values.put("sureTypeZonePercent", Float.valueOf(key.getSubTypeRatio()));
        values.put("colorSetID", key.getFillStyle() == null ? "" : key.getFillStyle().getId().toString());
        values.put("colorSetMarkedID", key.getStrokeStyle() != null ? key.getStrokeStyle().getId().toString() : "");
        // Design keys store 0 here; only popup keys carry a real preselection.
        values.put("isPreselectedInPopup", Integer.valueOf(0));
        if (insertRow != 0) {
            database.insert("Key", null, values);
        } else {
            // Only reached with a non-empty id, so key.getModel() still equals id here.
            database.update("Key", values, "_id = ?", new String[]{key.getModel().toString()});
        }
        key.setModel(id);
        // Clearing the flag makes the next save of this key an update.
        key.setSelectedFlag(false);
        if (saveFunctions) {
            for (KeyboardKey function : (List<KeyboardKey>) key.collectAllLinks()) {
                saveFunction(function, saveFunctions, false, database);
            }
        }
        if (notify) {
            HistoryManager.reportElementChange(key, getCurrentSelectedKey());
        }
    }

    /**
     * Deletes by the set's id, so the set must not be null.
     */
    public static void deleteColorSet(KeyboardTheme2 colorSet) {
        instance.getWritableDatabase().delete("ColorKeySet", "_id = ?", new String[]{colorSet.getId().toString()});
    }

    /**
     * Takes the key stored in setting 42 and returns the data of the last entry with that key
     * whose parent is absent or not a deleted or sent folder. Entries under such a folder are
     * skipped. With no match the default sticker page is used, and any exception, for example
     * while allEntries is null, returns what was found so far.
     */
    public static KeyboardPage2 findPageForText() {
        KeyboardPage2 checkSticker = null;
        try {
            String text = KeyboardDatabase.getSettingString(42);
            Iterator iterator = allEntries.iterator();

            while(true) {
                Category entry;
                while(true) {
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

    /**
     * Counts rows where the integer column equals value; a missing table gives false. saveSetting
     * uses it to choose between insert and update.
     */
    public static boolean hasRowWithValue(SQLiteOpenHelper helper, String table, String column, int value) {
        boolean tableMissing = isTableAbsent(table, helper);
        boolean result = false;
        if (tableMissing) {
            return false;
        }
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

    /**
     * Same insert-or-update rule as saveKey, with isLoaded as the new-row mark and cleared after
     * the write.
     */
    public static void saveMode(Member mode, boolean notify) {
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        AppId id = mode.getIdentifier();
        int insertRow = !id.sameAs(AppId.empty()) && (!mode.isLoaded() || !isValueAbsent(instance, "Mode", "_id", id.toString())) ? 0 : 1;
        if (id.sameAs(AppId.empty())) {
            id = AppId.generate();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put("name", mode.getName());
        values.put("designID", mode.getOwner().getId().toString());
        values.put("isPortraitText", Integer.valueOf(mode.isPortraitText() ? 1 : 0));
        values.put("isPortraitNumber", Integer.valueOf(mode.isPortraitNumber() ? 1 : 0));
        values.put("isPortraitPhone", Integer.valueOf(mode.isPortraitPhone() ? 1 : 0));
        // Both capital flags are stored as one number: 1 and 2
        values.put("isPortraitCapital", Integer.valueOf((mode.isPortraitCard() ? 1 : 0) + (mode.isPortraitNoCard() ? 2 : 0)));
        values.put("isLandscapeText", Integer.valueOf(mode.isLandscapeText() ? 1 : 0));
        values.put("isLandscapeNumber", Integer.valueOf(mode.isLandscapeNumber() ? 1 : 0));
        values.put("isLandscapePhone", Integer.valueOf(mode.isLandscapePhone() ? 1 : 0));
        values.put("isLandscapeCapital", Integer.valueOf((mode.isLandscapeCard() ? 1 : 0) + (!mode.isLandscapeNoCard() ? 0 : 2)));
        // The mode's position among its owner's modes, -1 if it is not listed; loadModes orders by
        // this column.
        values.put("sortOrder", Integer.valueOf(mode.getOwner().getModes().indexOf(mode)));
        if (insertRow != 0) {
            writableDatabase.insert("Mode", null, values);
        } else {
            writableDatabase.update("Mode", values, "_id = ?", new String[]{mode.getIdentifier().toString()});
        }
        mode.setLoaded(false);
        mode.setIdentifier(id);
        if (notify) {
            HistoryManager.reportLayoutChange(mode);
        }
    }

    /**
     * Removes the design from the list and its row, then its three color sets, its modes, and
     * every key with its functions, their popups and the keys' fill sets, and finally its history.
     * The three color sets must not be null.
     */
    public static void deleteDesign(KeyboardDesign design) {
        designs.remove(design);
        instance.getWritableDatabase().delete("Design", "_id = ?", new String[]{design.getId().toString()});
        deleteColorSet(design.getPopupColorSet());
        deleteColorSet(design.getKeyColorSet());
        deleteColorSet(design.getMarkedColorSet());
        for (Member mode : (ArrayList<Member>) design.getModes()) {
            deleteMode(mode);
        }
        Iterator iterator = design.getKeyRows().iterator();
        while (iterator.hasNext()) {
            for (PageLayout key : (ArrayList<PageLayout>) ((GridRow) iterator.next()).getItems2()) {
                deleteKey(key, false);
            }
        }
        HistoryManager.deleteHistory(design.getId().toString());
    }

    /**
     * Rebuilds the stored error report from setting 5, or returns null when none is stored.
     */
    public static ErrorReport currentSetting() {
        if (!getSettingString(ERROR_MESSAGE_TYPE).isEmpty()) {
            return new ErrorReport(getSettingString(ERROR_MESSAGE_TYPE));
        }
        return null;
    }

    public static boolean isShowHints() {
        return isCacheEnabled;
    }

    /**
     * Same insert-or-update rule, with isEnabled as the new-row mark. functionID is the owner's
     * id, so the owner must hold its final id first; saveFunction sets it before calling here.
     */
    public static void savePopup(KeyboardPage popup, boolean saveKeys, boolean notify) {
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        if (popup.getKeySet() != null) {
            saveColorSet(popup.getKeySet());
        }
        if (popup.getAltKeySet() != null) {
            saveColorSet(popup.getAltKeySet());
        }
        AppId id = popup.getId();
        int insertRow = !id.sameAs(AppId.empty()) && (!popup.isEnabled() || !isValueAbsent(instance, "Popup", "_id", id.toString())) ? 0 : 1;
        if (id.sameAs(AppId.empty())) {
            id = AppId.generate();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put("functionID", popup.getOwner().getId().toString());
        values.put("name", popup.getLabel());
        values.put("numberOfRows", Integer.valueOf(popup.getRowCount()));
        values.put("posToKey", Integer.valueOf(popup.getRowPosition()));
        values.put("colorBackground", popup.getColorBackground() == null ? "" : popup.getColorBackground().toSpec());
        values.put("colorKeySetID", popup.getKeySet() == null ? "" : popup.getKeySet().getId().toString());
        values.put("colorKeySetMarkedID", popup.getAltKeySet() != null ? popup.getAltKeySet().getId().toString() : "");
        if (insertRow != 0) {
            writableDatabase.insert("Popup", null, values);
        } else {
            writableDatabase.update("Popup", values, "_id = ?", new String[]{popup.getId().toString()});
        }
        popup.setId(id);
        popup.setEnabled(false);
        if (saveKeys) {
            Iterator iterator = popup.getKeyRows().iterator();
            while (iterator.hasNext()) {
                for (GridCell key : (ArrayList<GridCell>) ((GridColumn) iterator.next()).getCells()) {
                    savePopupKey(key, saveKeys, false);
                }
            }
        }
        if (notify) {
            HistoryManager.reportKeyChange(popup);
        }
    }

    /**
     * Removes the row, then its popup with the popup's keys; a null function or id is ignored.
     */
    public static void deleteFunction(KeyboardKey function, boolean notify) {
        if (function != null && function.getId() != null) {
            instance.getWritableDatabase().delete("Function", "_id = ?", new String[]{function.getId().toString()});
            if (function.getPopup() != null) {
                deletePopup(function.getPopup(), false);
            }
            if (notify) {
                HistoryManager.reportProjectChange(function);
            }
        }
    }

    /**
     * Returns the last design in the list, or null when the list is empty.
     */
    public static KeyboardDesign currentDesign() {
        if (designs.isEmpty()) {
            return null;
        }
        return (KeyboardDesign) designs.get(designs.size() - 1);
    }

    public static boolean isShowTips() {
        return isEnabled;
    }

    /**
     * Popup keys store -1 as sureTypeZonePercent and their popup's id in popupID. The Boolean
     * preselection is stored as 1 or 0, which loadKeys compares with 1.
     */
    public static void savePopupKey(GridCell key, boolean saveFunction, boolean notify) {
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        if (key.getPrimaryKeySet() != null) {
            saveColorSet(key.getPrimaryKeySet());
        }
        if (key.getSecondaryKeySet() != null) {
            saveColorSet(key.getSecondaryKeySet());
        }
        AppId id = key.getKeyId();
        int insertRow = !id.sameAs(AppId.empty()) && (!key.isLoaded() || !isValueAbsent(instance, "Key", "_id", id.toString())) ? 0 : 1;
        if (id.sameAs(AppId.empty())) {
            id = AppId.generate();
        }
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        // A popup key's designID stays NULL, and NULL != '' is not true in SQL, so loadKeys(0)
        // never picks popup keys up as design keys.
        values.put("popupID", key.getColumn().getPage().getId().toString());
        values.put("rowNumber", Integer.valueOf(key.getColumn().getPage().getKeyRows().indexOf(key.getColumn())));
        values.put("columnNumber", Integer.valueOf(key.getColumn().getCells().indexOf(key)));
        values.put("width", Integer.valueOf(key.getWidth()));
        values.put("height", Integer.valueOf(key.getHeight()));
        values.put("sureTypeZonePercent", Integer.valueOf(-1));
        values.put("colorSetID", key.getPrimaryKeySet() == null ? "" : key.getPrimaryKeySet().getId().toString());
        values.put("colorSetMarkedID", key.getSecondaryKeySet() != null ? key.getSecondaryKeySet().getId().toString() : "");
        values.put("isPreselectedInPopup", Boolean.valueOf(key.isPreserved()));
        if (insertRow != 0) {
            writableDatabase.insert("Key", null, values);
        } else {
            writableDatabase.update("Key", values, "_id = ?", new String[]{key.getKeyId().toString()});
        }
        key.setKeyId(id);
        key.setLoaded(false);
        if (saveFunction && key.getPopupFunction() != null) {
            saveFunction(key.getPopupFunction(), saveFunction, notify, writableDatabase);
        }
        if (notify) {
            HistoryManager.reportPageChange(key);
        }
    }

    /**
     * Deletes each function of the list, reporting each one when notify is set.
     */
    public static void deleteFunctionGroup(FunctionList functionList, boolean notify) {
        for (KeyboardKey function : (List<KeyboardKey>) functionList.getItems()) {
            deleteFunction(function, notify);
        }
    }

    public static String getLanguage() {
        // The language is the one switchLocale set last.
        return currentDesignName;
    }

    /**
     * True when any design has TYPE_DEFAULT, and false while designs is not loaded.
     */
    public static boolean allDesignsReady() {
        if (designs != null) {
            Iterator iterator = designs.iterator();

            while(iterator.hasNext()) {
                KeyboardDesign board = (KeyboardDesign)iterator.next();
                if (board.getType() == KeyboardDesign.TYPE_DEFAULT) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stores one slot of settingValues under its index as _id, inserting when no row has that id
     * yet. LIKE with the number's text and no wildcards matches just that id.
     */
    public static void saveSetting(int settingId) {
        if (settingValues == null) {
            loadSettings();
        }
        SQLiteDatabase readableDatabase = instance.getReadableDatabase();
        if (!hasRowWithValue(instance, "Setting", "_id", settingId)) {
            ContentValues values = new ContentValues();
            values.put("_id", Integer.valueOf(settingId));
            values.put("value", settingValues[settingId]);
            readableDatabase.insert("Setting", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("value", settingValues[settingId]);
            readableDatabase.update("Setting", values, "_id LIKE ?", new String[]{String.valueOf(settingId)});
        }
    }

    /**
     * Removes the key's row, its fill color set, and each linked function together with the
     * function's popup.
     */
    public static void deleteKey(PageLayout key, boolean notify) {
        instance.getWritableDatabase().delete("Key", "_id = ?", new String[]{key.getModel().toString()});
        if (key.getFillStyle() != null) {
            deleteColorSet(key.getFillStyle());
        }
        for (KeyboardKey function : (List<KeyboardKey>) key.collectAllLinks()) {
            deleteFunction(function, false);
        }
        if (notify) {
            HistoryManager.reportElementChange(key, getCurrentSelectedKey());
        }
    }

    public static String getLayoutName() {
        return layoutName;
    }

    public static boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Stores a copy of the category in the sent folder: the copy is taken out of any parent it
     * got, attached to the folder, saved and registered. If the folder then holds more than
     * setting 1 allows, the child at that index is deleted. With the default limit 10, an 11th
     * child removes the one at index 10. Only one child is removed per call.
     */
    public static void addToRecents(Category category) {
        if (category != null) {
            Category copy = FileStore.copyStickure(category, false, false);
            if (copy.getParent() != null) {
                copy.getParent().getChildren().remove(copy);
            }
            Category recents = Category.getSendCategory();
            copy.setParent(recents, true);
            copy.refresh();
            savePage(copy.getData(), false, true);
            allEntries.add(copy);
            activeWordLists.put(copy.getKey(), copy);
            // Keep the recents folder within its size limit
            int maxCount = getHistoryLimit();
            if (recents.getChildren().size() > maxCount) {
                deleteCategory((Category) recents.getChildren().get(maxCount));
            }
            recents.reindexChildren();
        }
    }

    /**
     * A mode with an empty id was never stored, so it has no row to delete.
     */
    public static void deleteMode(Member mode) {
        if (!mode.getIdentifier().toString().isEmpty()) {
            instance.getWritableDatabase().delete("Mode", "_id = ?", new String[]{mode.getIdentifier().toString()});
        }
    }

    /**
     * Same list as createDefaultPopupList, with a different header text at the top.
     */
    public static List createPopupList() {
        List list = new ArrayList<>();
        list.add(new KeyValuePair(null, StringResources.getString2(ResourceIds2.LIST_HEADER_ALT)));
        fillFunctionItems(list);
        return list;
    }

    public static boolean isSoundOnKey() {
        return isSoundOnKey;
    }

    /**
     * The file name comes from the page's own id.
     */
    public static void savePage(KeyboardPage2 page, boolean notify, boolean force) {
        savePageAs(page, notify, force, page.getIdString());
    }

    /**
     * Removes the popup row, its key set, and each popup key with its function row; with notify
     * the change is reported.
     */
    public static void deletePopup(KeyboardPage popup, boolean notify) {
        instance.getWritableDatabase().delete("Popup", "_id = ?", new String[]{popup.getId().toString()});
        if (popup.getKeySet() != null) {
            deleteColorSet(popup.getKeySet());
        }
        Iterator iterator = popup.getKeyRows().iterator();
        while (iterator.hasNext()) {
            for (GridCell key : (ArrayList<GridCell>) ((GridColumn) iterator.next()).getCells()) {
                deletePopupKey(key, false);
            }
        }
        if (notify) {
            HistoryManager.reportKeyChange(popup);
        }
    }

    public static List createDefaultPopupList() {
        List list = new ArrayList<>();
        list.add(new KeyValuePair(null, StringResources.getString2(ResourceIds2.LIST_HEADER)));
        fillFunctionItems(list);
        return list;
    }

    public static boolean isAutoCapitalize() {
        return isAutoCapitalize;
    }

    /**
     * The page is written under the given name, which replaceEntry uses to save under a new key.
     */
    public static void savePageAs(KeyboardPage2 page, boolean notify, boolean force, String name) {
        FileStore.saveStickure(page, force, name);
        if (notify) {
            HistoryManager.reportStickerChange(page);
        }
    }

    /**
     * Removes only the function's own row, leaving any popup in place.
     */
    public static void deleteFunctionRow(KeyboardKey function) {
        instance.getWritableDatabase().delete("Function", "_id = ?", new String[]{function.getId().toString()});
    }

    /**
     * Redo step: returns the entry at counter and moves counter past it. Example: for [a, b, c]
     * with counter 1 this returns b and leaves counter at 2. At the end of the list it returns
     * null.
     */
    public static Tooltip pollPopupQueue() {
        if (colorSeparators != null && colorSeparators.size() > counter) {
            Tooltip current = (Tooltip)colorSeparators.get(counter);
            counter++;
            return current;
        }
        return null;
    }

    /**
     * The value is bound as a parameter. A missing table or a count of 0 both give true; the save
     * methods use this to tell a new row from an existing one.
     */
    public static boolean isValueAbsent(SQLiteOpenHelper helper, String table, String column, String value) {
        boolean tableMissing = isTableAbsent(table, helper);
        boolean result = true;
        if (tableMissing) {
            return true;
        }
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

    /**
     * Saves like savePage, then registers the page's folder in allEntries and activeWordLists
     * under the page's id.
     */
    public static void savePageAndRegister(KeyboardPage2 page, boolean notify, boolean force) {
        savePageAs(page, notify, force, page.getIdString());
        allEntries.add(page.getFolder());
        activeWordLists.put(page.getIdString(), page.getFolder());
    }

    /**
     * Removes the popup key's row, its primary color set, and only the row of its function, not a
     * popup.
     */
    public static void deletePopupKey(GridCell key, boolean notify) {
        instance.getWritableDatabase().delete("Key", "_id = ?", new String[]{key.getKeyId().toString()});
        if (key.getPrimaryKeySet() != null) {
            deleteColorSet(key.getPrimaryKeySet());
        }
        if (key.getPopupFunction() != null) {
            deleteFunctionRow(key.getPopupFunction());
        }
        if (notify) {
            HistoryManager.reportPageChange(key);
        }
    }

    public static int countDesigns() {
        return designs == null ? 0 : designs.size();
    }

    public static KeyboardDesign getFirstDesign() {
        return designs == null || designs.isEmpty() ? null : designs.get(0);
    }

    /**
     * Each design is saved with its children in a transaction of its own, so a failure affects
     * only that design.
     */
    public static void saveAllDesigns() {
        for (KeyboardDesign design : designs) {
            saveDesign(design, true, false);
        }
    }

    public static boolean hasStoredModes() {
        return countDesigns() > 0;
    }

    public static boolean isDataLoaded() {
        return prepared;
    }

    /**
     * The designer UI refreshes the current design on start only once prepare has loaded the data.
     */
    public static boolean shouldRefreshDesign() {
        return prepared;
    }

    /**
     * Timing lines follow the same debug setting that makes handleError rethrow.
     */
    public static boolean isTimingLogEnabled() {
        return getSettingString(settingIndex7).equals("1");
    }

    public static String getCurrentDesignName() {
        return currentDesignName;
    }

    /**
     * True when refreshNeedsUpdate found a version change that the what's-new dialog should show.
     */
    public static boolean shouldShowDialog() {
        return autoLoad;
    }

    public static void setCacheEnabled(boolean enabled) {
        isCacheEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static void refreshAllDesigns() {
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            design.invalidate();
        }
    }

    /**
     * Removes the list from memory, its row, and the file stored for its id under "WordLists".
     */
    public static void deleteWordList(WordList wordList) {
        wordLists.remove(wordList);
        instance.getWritableDatabase().delete("WordList", "_id = ?", new String[]{"" + wordList.getListId()});
        FileUtils.deleteFile(FileUtils.getFileById("WordLists", wordList.getListId()));
    }

    // Picks the word-list language that follows the current one, wrapping around
    public static String nextWordListName() {
        // Computed once and then cached; later calls return the same language even if the lists
        // change. Languages come from primary and secondary lists, without repeats, in list order,
        // and the match is case-sensitive against the upper-cased current language. Example: [DE,
        // EN, FR] with "en" gives FR, and FR wraps to DE; an unlisted language gives itself
        // upper-cased.
        if (KeyboardDatabase.nextWordListLanguage == null) {
            KeyboardDatabase.nextWordListLanguage = currentWordListLanguage.toUpperCase();
            List languages = new ArrayList<>();
            List lists = wordLists;
            if (lists != null) {
                for (WordList wordList : (List<WordList>) lists) {
                    if (wordList.getLanguage().length() > 0 && !languages.contains(wordList.getLanguage()) && (wordList.getMode() == WordList.MODE_PRIMARY || wordList.getMode() == WordList.MODE_SECONDARY)) {
                        languages.add(wordList.getLanguage());
                    }
                }
            }
            for (int index = 0; index < languages.size(); index++) {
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

    /**
     * Clears the landscape-number flag on every mode of designs of the given type and saves each
     * changed mode. The clear*OfLayout methods below do the same for one other flag each.
     */
    public static void resetModesForRow(int type) {
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            for (Member mode : (ArrayList<Member>) design.getModes()) {
                if (mode.isLandscapeNumber() && design.getType() == type) {
                    mode.setLandscapeNumber(false);
                    saveMode(mode, false);
                }
            }
        }
    }

    /**
     * Detaches the category from its parent and reindexes the siblings, unregisters it, and
     * deletes its file.
     */
    public static void deleteCategory(Category category) {
        if (category != null) {
            if (category.getParent() != null) {
                category.getParent().getChildren().remove(category);
                category.getParent().reindexChildren();
            }
            allEntries.remove(category);
            activeWordLists.remove(category.getKey());
            FileStore.deleteStickure(category);
        }
    }

    public static int countDesignsCopy() {
        return designs == null ? 0 : designs.size();
    }

    public static boolean areSettingsLoaded() {
        return settingValues != null;
    }

    private static String currentModeId;
    private static boolean firstStart = true;
    private static GridCell activePopup = null;
    private static List<Tooltip> colorSeparators = null;
    private static int counter = 0;
    private static boolean editMode = false;
    private static boolean previewEnabled = true;
    private static boolean dirty = false;
    private static boolean sessionActive = false;
    private static boolean sessionIndexSet = false;
    private static final HashMap<String, CodeBlock> colorsById = new HashMap<>();
    private static final HashMap<String, Integer> columnIndexCache = new HashMap<>();
    private static boolean basicSetupDone = false;
    private static boolean setupRunning = false;
    private static boolean loadingDataSecurityPage = false;
    private static boolean designerStarted = false;
    private static boolean entriesLoaded = false;
    private static KeyboardPage2 activationStep = null;
    private static KeyboardPage2 cachedPageTwo = null;
    private static KeyboardPage2 cachedPageFour = null;
    private static KeyboardPage2 dataSecurityPage = null;

    /**
     * Always false.
     */
    public static boolean isLocked() {
        return false;
    }

    /**
     * Assumes a designer with a home page exists; there is no null check.
     */
    public static void refreshMainView() {
        DesignerApp.getDesignerOrNull().getPageHome().refreshOnUiThread();
    }

    public static void initSettings() {
        DesignerApp.getDesignerOrNull().getPageLayers().refreshInputs();
    }

    public static void initPages() {
        DesignerApp.getDesignerOrNull().getPageLayers().refreshInputs();
    }

    public static void swapLayoutKeys() {
        // Copies the design found by resolveStructures into every other design. The source is
        // skipped by id, not by reference.
        Object[] designAndMode = findDesignAndMode(1, true);
        KeyboardDesign designA = (KeyboardDesign)designAndMode[0];
        if (designA != null) {
            for (KeyboardDesign d : designs) {
                if (d.getId().sameAs(designA.getId())) {
                    continue;
                }
                // The target's three color-set rows are deleted before copyFrom, and saveDesign
                // then writes the sets the design holds after the copy.
                deleteColorSet(d.getKeyColorSet());
                deleteColorSet(d.getPopupColorSet());
                deleteColorSet(d.getMarkedColorSet());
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
     * Clears the portrait-number flag on every mode of designs of this type, saving each changed
     * mode.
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

    /**
     * Clears the portrait-phone flag on every mode of designs of this type, saving each changed
     * mode.
     */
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

    /**
     * Clears the portrait-text flag on every mode of designs of this type; createDesign calls it
     * before giving a new design's first mode that flag.
     */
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

    /**
     * Clears the landscape-phone flag on every mode of designs of this type, saving each changed
     * mode.
     */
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

    /**
     * Within one design, clears the landscape no-card flag of every mode that has it; the next
     * three methods do the same for the other card flags.
     */
    public static void clearStickyKeys(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isLandscapeNoCard()) {
                m.setLandscapeNoCard(false);
                saveMode(m, false);
            }
        }
    }

    public static void clearPinnedKeys(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isPortraitCard()) {
                m.setPortraitCard(false);
                saveMode(m, false);
            }
        }
    }

    public static void clearLatchedKeys(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isLandscapeCard()) {
                m.setLandscapeCard(false);
                saveMode(m, false);
            }
        }
    }

    public static void clearHeldKeys(KeyboardDesign design) {
        for (Member m : design.getModes()) {
            if (m.isPortraitNoCard()) {
                m.setPortraitNoCard(false);
                saveMode(m, false);
            }
        }
    }

    public static void updateKeyboardsForLanguage(String languageCode) {
        // update the designs of a specific language
        for (KeyboardDesign layout : designs) {
            // The design is saved once for each mode that matches, so a design with two matching
            // modes is written twice. An empty languageCode leaves the language and the locale
            // unchanged.
            for (Member mode : layout.getModes()) {
                if (mode.isLandscapePhone() || mode.isPortraitNumber()) {
                    layout.getWordBar().setType(1);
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

        // The designer is set up before the background load starts, and the current page is set
        // again afterwards so it shows the newly loaded state.
        DesignerApp.initDesigner2(activity);
        startBackgroundLoad();

        designerStarted = true;

        if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().setCurrentPage(
                    DesignerApp.getDesignerOrNull().getCurrentPageIndex());
        }
    }

    /**
     * Undo step: moves counter back one and returns that entry. Example: for [a, b, c] with
     * counter 3 this returns c and leaves counter at 2; with counter 0 it returns null.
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
        // Setting 1 (default 10) is the limit. The 11th push drops the oldest entry and brings
        // counter back to 10; a limit of 0 drops each entry as soon as it is pushed.
        if (colorSeparators.size() > getSettingInt(TYPE_PORTRAIT_TEXT)) {
            colorSeparators.remove(0);
            counter--;
        }
    }

    /**
     * Counts the entries above counter, which pollPopupQueue can still hand out again.
     */
    public static int getHistoryCount() {
        int hc = 0;
        if (colorSeparators == null) {
            return hc;
        }
        hc = colorSeparators.size() - counter;
        return hc;
    }

    /**
     * size - (size - counter) reduces to counter, the number of entries popHistory can still go
     * back through.
     */
    public static int getHistoryPosition() {
        int hc = 0;
        if (colorSeparators == null) {
            return hc;
        }
        hc = colorSeparators.size()
                - (colorSeparators.size() - counter);
        return hc;
    }

    public static boolean hasSelectedWord() {
        boolean hsl = false;
        for (WordList list : (List<WordList>) getWordLists()) {
            // && binds tighter than ||, so any primary list counts, while a secondary list counts
            // only in the current language; editability is not checked here.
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
     * True when no word list has the current language, ignoring case.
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

    public static Category addEntry(Category cop_entry,
                                    boolean all) {
        // Copies through FileStore, registers the copy, and points the panel dialog at the copy's
        // order.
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
        // The map holds each entry under its own key, so a hit returns the entry directly and a
        // miss gives null.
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
     * Returns the live map, so changes through it affect the registry itself.
     */
    public static HashMap getEntriesByName() {
        return activeWordLists;
    }

    public static KeyboardDesign getCurrentLayout() {
        return currentDesign;
    }

    /**
     * Returns selectedMode, which after selectKey or moveSelection is the mode that was current
     * before.
     */
    public static Member getCurrentKey() {
        return selectedMode;
    }

    /**
     * Returns currentKey, the mode shown together with getCurrentLayout.
     */
    public static Member getCurrentSelectedKey() {
        return currentKey;
    }

    public static KeyboardDesign findLayoutByName(String name) {
        KeyboardDesign found = null;
        // walks backwards, so the first matching design wins
        for (int index = designs.size() - 1; index >= 0; index--) {
            if (designs.get(index).getName().equals(name)) {
                found = designs.get(index);
            }
        }
        return found;
    }

    /**
     * Nothing happens for a null design or when the same design and mode are already current. The
     * previous mode is kept in selectedMode, and the locale switches only when the design's
     * language differs. After the keyboard view is refreshed, a TargetTask is posted to the main
     * looper when the editor and a background paint exist, and the layer page is refreshed on the
     * UI thread.
     */
    public static void selectKey(KeyboardDesign design, Member mode) {
        if (design == null) {
            return;
        }
        if (currentDesign != null
                && currentDesign.equals(design)
                && currentKey != null
                && currentKey.equals(mode)) {
            return;
        }
        if (currentDesign != null) {
            currentDesign.clearPreview();
        }
        selectedMode = currentKey;
        currentDesign = design;
        currentKey = mode;
        // Switch the locale when the design's language differs
        if (!currentLayoutName.equals(
                design.getLanguage().toUpperCase())) {
            switchLocale(currentDesign.getLanguage().toUpperCase());
        }

        currentLayoutName = currentDesign.getLanguage().toUpperCase();
        currentDesign.updateLayout();

        EmojiManager.refreshViews();
        KeyboardView.setDesignAndMode(currentDesign, currentKey);
        KeyboardView.refresh(ResourceIds.keyboardView);

        if (DesignerApp.getEditor() != null
                && design.getColorKeyboardBackground() != null
                && design.getColorKeyboardBackground().getPaint() != null) {
            final KeyboardDesign finalDesign = design;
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
     * Runs only when the current key belongs to the current design and differs from the new mode;
     * the previous one goes to selectedMode.
     */
    public static void moveSelection(Member mode) {
        if (currentDesign != null && currentDesign.getModes().contains(currentKey)
                && currentKey != mode) {
            selectedMode = currentKey;
            currentKey = mode;
            currentDesign.updateLayout();
            KeyboardView.setDesignAndMode(currentDesign, currentKey);
            KeyboardView.refresh(ResourceIds.keyboardView);

            if (DesignerApp.getDesignerOrNull() != null
                    && DesignerApp.getDesignerOrNull().getPageLayers() != null) {
                DesignerApp.getDesignerOrNull().getPageLayers().refreshInputs();
            }
        }
    }

    /**
     * Looks the name up in sqlite_master; a null helper counts as absent.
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
     * An empty code is ignored. For a new language it loads that language's character entries, and
     * CacheCleaner is initialised if not ready, reset if no layout exists for the language, or
     * initialised and applied otherwise. The editor selection is reset and the geometry updated.
     * Whether or not the language changed, the layout and keyboard view are refreshed and
     * StepFiveTask runs on the UI thread.
     */
    public static void switchLocale(String langCode) {
        if (langCode.isEmpty()) {
            return;
        }

        // Case is ignored here, so "en" after "EN" counts as the same language, although the new
        // spelling is still stored.
        boolean sameLanguage =
                currentDesignName.equalsIgnoreCase(langCode);

        currentDesignName = langCode;

        if (!sameLanguage) {
            pendingDeletes = LanguageCharacters.entriesFor(langCode);

            if (!CacheCleaner.isReady()) {
                CacheCleaner.init();
            } else if (DesignerApp.getLayoutFor(langCode) == null) {
                CacheCleaner.reset();
            } else {
                CacheCleaner.init();
                CacheCleaner.apply();
            }

            EditorConnector editorConnector = DesignerApp.getEditor();
            if (editorConnector != null) {
                editorConnector.resetKeyboardSelection();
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
     * Reads lazily like the other getters. An index past the array or an empty value gives false,
     * "1" gives true, and text that is not a number makes parseInt throw.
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

    /**
     * An index past the array, or settings that could not be loaded, give "".
     */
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

    /**
     * Joins the values with "|" and drops the last separator, so ["1", "", "0"] gives "1||0".
     * Entry 24 defaults to "|" itself, so splitting the result on "|" does not give back one part
     * per index.
     */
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
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * An empty value gives 0; text that is not a number makes parseInt throw.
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

    /**
     * Fills colorsById with the stored code blocks; type 42 functions look their blocks up there
     * while loading.
     */
    public static void initDesigns() {
        FileStore.loadCodeBlocks(colorsById);
    }

    /**
     * Pairs each code block with its name, using the untitled label for an empty name, then sorts
     * the pairs with a PointComparator.
     */
    public static List buildLanguageList() {
        List AL_r = new ArrayList();
        for (Map.Entry<String, CodeBlock> pair : colorsById.entrySet()) {
            AL_r.add(new KeyValuePair(pair.getValue(),
                    pair.getValue().getName().isEmpty() ? StringResources.getString2(ResourceIds2.untitled) : pair.getValue().getName()));
        }
        Collections.sort(AL_r, new PointComparator());
        return AL_r;
    }

    /**
     * Uses String.compareTo, so the comparison is case-sensitive and an empty name sorts first.
     */
    public static int compareNames(KeyValuePair first, KeyValuePair second) {
        return ((CodeBlock) first.value).getName().compareTo(((CodeBlock) second.value).getName());
    }

    public static List getSuggestions() {
        return pendingDeletes;
    }

    /**
     * Needs an editor and a background paint; there is no null check.
     */
    public static void applyThemeColor(KeyboardDesign design) {
        DesignerApp.getEditor().setWindowFlags(
                design.getColorKeyboardBackground().getPaint().getColor());
    }

    /**
     * Removes the entry from the registries, its parent and its file. With reinsert it gets a new
     * key, moves into the deleted folder, is saved under that key and registered again. That
     * folder is then trimmed to setting 1 by deleting, without reinsert, the child at the limit's
     * index.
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
            // The old file was deleted above, so the entry is written again under a fresh key.
            wl_entry.generateKey();
            Category deleteFolder =
                    Category.getDeletedCategory();
            wl_entry.setParent(deleteFolder, true);
            savePageAs(wl_entry.getData(), false, true, wl_entry.getKey());
            allEntries.add(wl_entry);
            activeWordLists.put(wl_entry.getKey(), wl_entry);
            if (deleteFolder != null) {
                // prune old entries
                int maxEntries = getSettingInt(TYPE_PORTRAIT_TEXT);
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
     * Checks every list and returns the last one with this owner id and language, or null.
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

    public static List<Category> getAllEntries() {
        return allEntries;
    }

    /**
     * Closes what beginWrite opened; both calls must come from the same thread. Without success
     * the changes are rolled back.
     */
    public static void endSession(boolean success) {
        if (success) {
            instance.getWritableDatabase().setTransactionSuccessful();
        }
        instance.getWritableDatabase().endTransaction();
    }

    /**
     * Older WordList tables may lack this column; loadWordLists calls this before selecting it.
     */
    public static void addUsageStatusColumn(SQLiteDatabase database) {
        if (isColumnMissing("WordList", "usageStatus", database)) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "WordList", "usageStatus", " INTEGER"));
        }
    }

    /**
     * Caches indices by column name alone, so it serves only cursors with the same column list, as
     * in loadFunctions' query.
     */
    private static int getColumnIndex(Cursor cursor, String column) {
        HashMap<String, Integer> map = columnIndexCache;
        if (!map.containsKey(column)) {
            map.put(column, cursor.getColumnIndexOrThrow(column));
        }
        return map.get(column);
    }

    /**
     * Runs prepare, resets the row-limit stamp, loads the language character table outside compact
     * mode, and starts an empty undo list. The language comes straight from FileUtils, bypassing
     * switchLocale, so CacheCleaner is not touched here. Setting 22 gets a date code once, when it
     * is still empty, except in compact mode or variants A and B.
     */
    private static void doBasicSetup2() {
        DesignerApp.logTiming("START doBasicSetup() Part 1");
        prepare();
        DesignerApp.logTiming("START doBasicSetup() Part 2");
        resetLayoutStamp();
        DesignerApp.logTiming("START doBasicSetup() Part 3");

        if (!DesignerApp.isCompactMode()) {
            LanguageCharacters.loadFromAssets();
        }

        colorSeparators = new ArrayList<>();
        counter = 0;

        currentDesignName = FileUtils.getLanguageCode();

        pendingDeletes = LanguageCharacters
                .entriesFor(currentDesignName);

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
     * Also computes activeIndex once, from the session's date code, the first time a session is
     * found.
     */
    public static boolean hasActiveSession() {
        KeyboardKey session = activeSession;
        sessionActive = session != null;
        if (sessionActive && activeIndex == -1) {
            activeIndex = FileUtils.calculateDelayFromDateCode(session.getSymbol());
            sessionIndexSet = true;
        }

        return sessionActive;
    }

    /**
     * Fills allEntries from the category defaults and FileStore, then indexes them. Parents are
     * resolved only once every key is indexed, and children sorted after that. The bundled
     * stickers are installed on first use. allEntries must have been created by
     * startBackgroundLoad.
     */
    public static void loadEntries() {
        Category.initCategories(allEntries);
        FileStore.loadStickures(allEntries);
        for (Category entry : allEntries) {
            // The first entry with a key wins, as in registerItem.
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
                == UIControls.getPageIndexSettings()) {
            DesignerApp.getDesignerOrNull().getPageSettings()
                    .refreshWhenVisible();
        }
    }

    public static void setListener(GridCell listener, boolean unused) {
        setListener(listener);
    }

    /**
     * Reads the page once and caches it; the flag stops a second load while one is running. Known
     * English labels are replaced by localized strings. A failure leaves the flag set, so the load
     * is not tried again.
     */
    public static KeyboardPage2 loadDataSecurityPage() {
        if (dataSecurityPage == null && !loadingDataSecurityPage) {
            try {
                loadingDataSecurityPage = true;
                StringBuilder sc = new StringBuilder();
                InputStream is = KDHolder.getAppContext()
                        .getAssets()
                        .open("setup_wizard_stickure_step_data_security.json");
                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_16);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    sc.append(line);
                }
                br.close();
                JSONObject jsob = new JSONObject(sc.toString());
                dataSecurityPage = new KeyboardPage2(jsob);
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
                dataSecurityPage.handleInput(PooledItem.createSentinel());
                dataSecurityPage.releaseElements();
                loadingDataSecurityPage = false;
            } catch (Exception e) {
                // the page stays unavailable
            }
        }
        return dataSecurityPage;
    }

    private static String currentText = "";
    private static boolean optionEnabled = true;
    private static List entries;
    private static int selectedIndex;
    private static final TreeMap extraById = new TreeMap<>();
    private static boolean useStoredSortOrder = false;
    private static boolean active = true;
    private static boolean changed = false;
    private static int firstCounter = 0;
    private static int secondCounter = 0;
    private static List pendingList = new ArrayList<>();
    private static boolean dirtyFunctions = false;
    private static boolean loadingFunctionList = false;
    private static boolean loadingHowTo = false;
    private static KeyboardPage2 popupPageTwo = null;
    private static KeyboardPage2 functionListStep = null;

    /**
     * A block registered under an id already present replaces the earlier one.
     */
    public static void registerHandler(CodeBlock block) {
        colorsById.put(block.getBlockId().toString(), block);
    }

    public static int getDefaultKeyHeight()
    {
        return getSettingInt(defaultKeyHeight);
    }

    public static String getCurrentText()
    {
        return currentText;
    }

    public static void addDesign(KeyboardDesign design)
    {
        designs.add(design);
    }

    public static void setOptionEnabled(boolean enabled)
    {
        optionEnabled = enabled;
    }

    public static void startLoadThread()
    {
        // StepTwoTask runs on a new thread, so the caller does not wait for it.
        Thread thread = new Thread(new StepTwoTask());
        thread.start();
    }

    /**
     * Keeps dataLoaded and setting 4 in step, so loadSettings restores the same state later. A
     * designer, if present, must have a current layout.
     */
    public static void setSureTypeEnabled(boolean enabled)
    {
        dataLoaded = enabled;
        setSetting(PROGRESS_MODE_EXPORT, KeyboardDatabase.dataLoaded ? "2" : "0");
        if(DesignerApp.getDesignerOrNull() != null)
        {
            DesignerApp.getDesignerOrNull().getCurrentLayout().invalidate();
        }
    }

    public static KeyboardPage2 loadHowToStep()
    {
        // Same caching and loading-flag rule as loadDataSecurityPage; a failed load is not
        // retried.
        if(cachedPageFour == null && !loadingHowTo)
        {
            try {
                loadingHowTo = true;
                StringBuilder json = new StringBuilder();
                InputStream inputStream = KDHolder.getAppContext().getAssets().open("setup_wizard_stickure_step_how_to.json");
                InputStreamReader isReader = new InputStreamReader(inputStream, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isReader);

                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                JSONObject jsonObject = new JSONObject(json.toString());

                cachedPageFour = new KeyboardPage2(jsonObject);
                cachedPageFour.replaceLabel("Key", StringResources.getString2(ResourceIds2.label_key));
                cachedPageFour.replaceLabel("Action", StringResources.getString2(ResourceIds2.label_action));
                cachedPageFour.replaceLabel("Function", StringResources.getString2(ResourceIds2.label_function));
                cachedPageFour.replaceLabel("The secret of", StringResources.getString2(ResourceIds2.label_the_secret_of));
                cachedPageFour.replaceLabel("Press", StringResources.getString2(ResourceIds2.label_press));
                cachedPageFour.replaceLabel("Send Stickure", StringResources.getString2(ResourceIds2.label_send_stickure));
                cachedPageFour.replaceLabel("Colors", StringResources.getString2(ResourceIds2.label_colors));
                cachedPageFour.replaceLabel("Key size", StringResources.getString2(ResourceIds2.label_key_size));
                cachedPageFour.replaceLabel("Font size", StringResources.getString2(ResourceIds2.label_font_size));
                cachedPageFour.handleInput(PooledItem.createSentinel());
                cachedPageFour.releaseElements();

                loadingHowTo = false;

            } catch (Exception ex) {
            }
        }

        return cachedPageFour;
    }

    public static KeyboardPage2 loadFunctionList()
    {
        // Same caching and loading-flag rule as the other setup pages; replaceLabelAt passes a
        // position along with each label.
        if(functionListStep == null && !loadingFunctionList)
        {
            try {
                loadingFunctionList = true;
                StringBuilder json = new StringBuilder();
                InputStream inputStream = KDHolder.getAppContext().getAssets().open("setup_wizard_stickure_step_function_list.json");
                InputStreamReader isReader = new InputStreamReader(inputStream, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isReader);

                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                JSONObject jsonObject = new JSONObject(json.toString());

                functionListStep = new KeyboardPage2(jsonObject);
                functionListStep.replaceLabel("Key", StringResources.getString2(ResourceIds2.label_key));
                functionListStep.replaceLabel("Action", StringResources.getString2(ResourceIds2.label_action));
                functionListStep.replaceLabel("Function", StringResources.getString2(ResourceIds2.label_function));
                functionListStep.replaceLabelAt("Function List", StringResources.getString2(ResourceIds2.label_function_list), 14);
                functionListStep.replaceLabel("Press", StringResources.getString2(ResourceIds2.label_press));
                functionListStep.replaceLabel("Write h", StringResources.getString2(ResourceIds2.label_write_h));
                functionListStep.replaceLabel("Move cursor right", StringResources.getString2(ResourceIds2.label_move_cursor_right));
                functionListStep.replaceLabel("Delete to end", StringResources.getString2(ResourceIds2.label_delete_to_end));
                functionListStep.replaceLabel("Write", StringResources.getString2(ResourceIds2.label_write));
                functionListStep.replaceLabel("␣secret␣of", StringResources.getString2(ResourceIds2.label_secret_of));
                functionListStep.replaceLabel("Line break", StringResources.getString2(ResourceIds2.label_line_break));
                functionListStep.replaceLabel("Teee", StringResources.getString2(ResourceIds2.label_ec));
                functionListStep.replaceLabelAt("Theee", StringResources.getString2(ResourceIds2.label_theee), 44);
                functionListStep.replaceLabelAt("The", StringResources.getString2(ResourceIds2.label_the), 94);
                functionListStep.replaceLabelAt("The secret of", StringResources.getString2(ResourceIds2.label_the_secret_of), 119);
                functionListStep.handleInput(PooledItem.createSentinel());
                functionListStep.releaseElements();

                loadingFunctionList = false;

            } catch (Exception ex) {
            }
        }

        return functionListStep;
    }

    /**
     * Builds one KeyboardTheme2 per row and indexes it by id. It must be the first loader, because
     * designs, keys and popups resolve their color-set ids through this map.
     */
    private static void loadColorKeySets() {
        Cursor cursor1 = instance.getReadableDatabase().query("ColorKeySet", new String[]{"_id", "background", "foreground", "subFunction", "borderTop", "borderRight", "borderBottom", "borderLeft", "shadowTop", "shadowRight", "shadowBottom", "shadowLeft"}, null, null, null, null, null);
        cursor1.moveToFirst();
        for (int i = 0; i < cursor1.getCount(); i++) {
            AppId id = new AppId(cursor1.getString(cursor1.getColumnIndexOrThrow("_id")));
            FillStyle background = KeyboardDatabase.readStringKey(cursor1, "background", false, true);
            FillStyle foreground = KeyboardDatabase.readStringKey(cursor1, "foreground", true, true);
            FillStyle subFunction = KeyboardDatabase.readRecord(cursor1, "subFunction", true, true, true);
            FillStyle borderTop = KeyboardDatabase.readStringKey(cursor1, "borderTop", false, true);
            FillStyle borderRight = KeyboardDatabase.readStringKey(cursor1, "borderRight", false, true);
            FillStyle borderBottom = KeyboardDatabase.readStringKey(cursor1, "borderBottom", false, true);
            FillStyle borderLeft = KeyboardDatabase.readStringKey(cursor1, "borderLeft", false, true);

            FillStyle shadowTop = KeyboardDatabase.readStringKey(cursor1, "shadowTop", false, true);
            FillStyle shadowRight = KeyboardDatabase.readStringKey(cursor1, "shadowRight", false, true);
            FillStyle shadowBottom = KeyboardDatabase.readStringKey(cursor1, "shadowBottom", false, true);
            FillStyle shadowLeft = KeyboardDatabase.readStringKey(cursor1, "shadowLeft", false, true);

            KeyboardTheme2 keySet = new KeyboardTheme2(id, background, foreground, subFunction, borderTop, borderRight, borderBottom, borderLeft, shadowTop, shadowRight, shadowBottom, shadowLeft);
            colorKeySetsById.put(id.toString(), keySet);
            cursor1.moveToNext();
        }
        cursor1.close();
    }

    /**
     * Passes StyleHelper.isPortrait() as the second argument. The design and layout are changed
     * only when both a design and a mode are found.
     */
    public static KeyboardDesign loadCurrentKeyboard() {
        Object[] result = KeyboardDatabase.findDesignAndMode(1, StyleHelper.isPortrait());
        if (result[0] != null) {
            if (result[1] != null) {
                DesignerApp.setDesign((KeyboardDesign) result[0]);
                DesignerApp.selectLayout((Member) result[1]);
            }
        }
        return DesignerApp.getCurrentDesign();
    }

    /**
     * Reads designs in stored sortOrder and appends each to designs and designsById, so modes and
     * keys can find them. Because useStoredSortOrder is false, a design's sort index is its row
     * position, so stored orders 0, 5, 9 become 0, 1, 2.
     */
    private static void loadDesigns() {
        Cursor cursor = instance.getReadableDatabase().query("Design", new String[]{"_id", "name", "type", "mainGoal", "numberOfRows", "buttonSpacing", "keyboardHeightPortrait", "keyboardHeightLandscape", "sureTypeZonePercent", "sureTypeZoneDuration", "durationHold", "fontSize", "keyBorderWidth", "language", "symbolShift", "fontSizeSub", "keyRoundCorners", "keyboardWidthPortrait", "keyboardWidthLandscape", "keyboardShiftX", "colorKeyboardBackground", "colorPopupBackground", "colorUnsureTimer", "colorSetKeyID", "colorSetPopupID", "colorSetMarkedID", "sortOrder", "keyboardID", "magRowHeight", "magWidthChar", "magWidthCursor", "magWidthBorder", "magFontSize", "magUsage", "magColorCharColumn", "magColorBorder", "magColorFont", "magColorSub", "magColorCursorColumn", "magColorCursor", "magFunctionCharUp", "magFunctionCharDown", "magFunctionCursorUp", "magFunctionCursorDown", "magSymbolCharUp", "magSymbolCharDown", "magSymbolCursorUp", "magSymbolCursorDown", "magOutputCharUp", "magOutputCharDown", "magOutputCursorUp", "magOutputCursorDown", "wordBarPosition", "wordBarHeight", "wordBarFontSize", "wordBarSeparatorWidth", "wordBarWordLampWidth", "wordBarColorBackgroundOK", "wordBarColorBackgroundNOK", "wordBarColorTextOK", "wordBarColorTextNOK", "wordBarColorTextMIS", "wordBarColorSeparator", "wordBarColorLampOK", "wordBarColorLampNOK", "wordBarColorLampText", "wordBarFunctionsLamp", "wordBarFunctionsSuggestions", "wordBarFunctionsCustomKeys", "wordBarSettings", "emojiSelectionSettings"}, null, null, null, null, "sortOrder");
        int idIndex_KeyboardID = cursor.getColumnIndexOrThrow("keyboardID");
        int idIndex_MagSymbolCharUp = cursor.getColumnIndexOrThrow("magSymbolCharUp");
        int idIndex_MagSymbolCharDown = cursor.getColumnIndexOrThrow("magSymbolCharDown");
        int idIndex_MagSymbolCursorUp = cursor.getColumnIndexOrThrow("magSymbolCursorUp");
        int idIndex_MagSymbolCursorDown = cursor.getColumnIndexOrThrow("magSymbolCursorDown");
        int idIndex_MagOutputCharUp = cursor.getColumnIndexOrThrow("magOutputCharUp");
        int idIndex_MagOutputCharDown = cursor.getColumnIndexOrThrow("magOutputCharDown");
        int idIndex_MagOutputCursorUp = cursor.getColumnIndexOrThrow("magOutputCursorUp");
        int idIndex_MagOutputCursorDown = cursor.getColumnIndexOrThrow("magOutputCursorDown");
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            int idIndex_Id = cursor.getColumnIndexOrThrow("_id");
            AppId id = new AppId(cursor.getString(idIndex_Id));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            KeyboardDatabase.textFromCursor(cursor, idIndex_KeyboardID);
            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            int mainGoal = cursor.getInt(cursor.getColumnIndexOrThrow("mainGoal"));
            int keyboardHeightLandscape2 = cursor.getInt(cursor.getColumnIndexOrThrow("numberOfRows"));
            int keyboardID = cursor.getInt(cursor.getColumnIndexOrThrow("buttonSpacing"));
            int keyboardHeightPortrait = cursor.getInt(cursor.getColumnIndexOrThrow("keyboardHeightPortrait"));
            int keyboardHeightLandscape = cursor.getInt(cursor.getColumnIndexOrThrow("keyboardHeightLandscape"));
            int sureTypeZonePercent = cursor.getInt(cursor.getColumnIndexOrThrow("sureTypeZonePercent"));
            int sureTypeZoneDuration = cursor.getInt(cursor.getColumnIndexOrThrow("sureTypeZoneDuration"));
            int durationHold = cursor.getInt(cursor.getColumnIndexOrThrow("durationHold"));
            int fontSizeSub1 = cursor.getInt(cursor.getColumnIndexOrThrow("fontSize"));
            int fontSizeSub = cursor.getInt(cursor.getColumnIndexOrThrow("keyBorderWidth"));
            String languageID = cursor.getString(cursor.getColumnIndexOrThrow("language"));
            String symbolShift = cursor.getString(cursor.getColumnIndexOrThrow("symbolShift"));
            int symbolScale = cursor.getInt(cursor.getColumnIndexOrThrow("fontSizeSub"));
            int primaryIndex = cursor.getInt(cursor.getColumnIndexOrThrow("keyRoundCorners"));
            // A stored width of 0 means 100; the sign is kept apart as a flag
            int keyboardWidthPortrait = cursor.getInt(cursor.getColumnIndexOrThrow("keyboardWidthPortrait"));
            if (keyboardWidthPortrait == 0) {
                keyboardWidthPortrait = 100;
            }
            // Example: -80 becomes width 80 with the flag set, while 0 becomes 100 without it.
            boolean isAbsW1 = keyboardWidthPortrait < 0;
            keyboardWidthPortrait = Math.abs(keyboardWidthPortrait);
            int keyboardWidthLandscapeOriginal = cursor.getInt(cursor.getColumnIndexOrThrow("keyboardWidthLandscape"));
            if (keyboardWidthLandscapeOriginal == 0) {
                keyboardWidthLandscapeOriginal = 100;
            }

            boolean isAbsW = keyboardWidthLandscapeOriginal < 0;
            keyboardWidthLandscapeOriginal = Math.abs(keyboardWidthLandscapeOriginal);
            int keyboardShiftX1 = cursor.getInt(cursor.getColumnIndexOrThrow("keyboardShiftX"));
            FillStyle colorKeyboardBackground = KeyboardDatabase.readStringKey(cursor, "colorKeyboardBackground", false, true);
            FillStyle colorPopupBackground = KeyboardDatabase.readStringKey(cursor, "colorPopupBackground", false, true);
            FillStyle colorUnsureTimer = KeyboardDatabase.readStringKey(cursor, "colorUnsureTimer", true, true);
            KeyboardTheme2 colorSetKey = KeyboardDatabase.readFunctionById(cursor, "colorSetKeyID");
            KeyboardTheme2 colorSetPopup = KeyboardDatabase.readFunctionById(cursor, "colorSetPopupID");
            KeyboardTheme2 colorSetMarked = KeyboardDatabase.readFunctionById(cursor, "colorSetMarkedID");
            int sortOrder = KeyboardDatabase.useStoredSortOrder ? cursor.getInt(cursor.getColumnIndexOrThrow("sortOrder")) : i;
            int magHeight = cursor.getInt(cursor.getColumnIndexOrThrow("magRowHeight"));
            int magWidthChar = cursor.getInt(cursor.getColumnIndexOrThrow("magWidthChar"));
            int magWidthCursor = cursor.getInt(cursor.getColumnIndexOrThrow("magWidthCursor"));
            int magWidthBorder = cursor.getInt(cursor.getColumnIndexOrThrow("magWidthBorder"));
            int magFontSize = cursor.getInt(cursor.getColumnIndexOrThrow("magFontSize"));
            int magUsage = cursor.getInt(cursor.getColumnIndexOrThrow("magUsage"));
            FillStyle magColorCharColumn = KeyboardDatabase.readStringKey(cursor, "magColorCharColumn", false, true);
            FillStyle magColorBorder = KeyboardDatabase.readStringKey(cursor, "magColorBorder", false, true);
            FillStyle magColorFont = KeyboardDatabase.readStringKey(cursor, "magColorFont", true, true);
            FillStyle magColorSub = KeyboardDatabase.readRecord(cursor, "magColorSub", true, true, true);
            FillStyle magColorCursorColumn = KeyboardDatabase.readStringKey(cursor, "magColorCursorColumn", false, true);
            FillStyle magColorCursor = KeyboardDatabase.readStringKey(cursor, "magColorCursor", false, true);
            int magFunctionCharUp = cursor.getInt(cursor.getColumnIndexOrThrow("magFunctionCharUp"));
            int magFunctionCharDown = cursor.getInt(cursor.getColumnIndexOrThrow("magFunctionCharDown"));
            int magFunctionCursorUp = cursor.getInt(cursor.getColumnIndexOrThrow("magFunctionCursorUp"));
            int magFunctionCursorDown = cursor.getInt(cursor.getColumnIndexOrThrow("magFunctionCursorDown"));
            KeySequence keySymbolCharUp = KeyboardDatabase.readColorSet(cursor, idIndex_MagSymbolCharUp);
            KeySequence keySymbolCharDown = KeyboardDatabase.readColorSet(cursor, idIndex_MagSymbolCharDown);
            KeySequence keySymbolCursorUp = KeyboardDatabase.readColorSet(cursor, idIndex_MagSymbolCursorUp);
            KeySequence keySymbolCursorDown = KeyboardDatabase.readColorSet(cursor, idIndex_MagSymbolCursorDown);
            KeySequence keyOutputCharUp = KeyboardDatabase.readColorSet(cursor, idIndex_MagOutputCharUp);
            KeySequence keyOutputCharDown = KeyboardDatabase.readColorSet(cursor, idIndex_MagOutputCharDown);
            KeySequence keyOutputCursorUp = KeyboardDatabase.readColorSet(cursor, idIndex_MagOutputCursorUp);
            KeySequence keyOutputCursorDown = KeyboardDatabase.readColorSet(cursor, idIndex_MagOutputCursorDown);
            int wordBarPosition = cursor.getInt(cursor.getColumnIndexOrThrow("wordBarPosition"));
            int wordBarHeight = cursor.getInt(cursor.getColumnIndexOrThrow("wordBarHeight"));
            int wordBarFontSize = cursor.getInt(cursor.getColumnIndexOrThrow("wordBarFontSize"));
            int wordBarSeparatorWidth = cursor.getInt(cursor.getColumnIndexOrThrow("wordBarSeparatorWidth"));
            int wordBarWordLampWidth = cursor.getInt(cursor.getColumnIndexOrThrow("wordBarWordLampWidth"));
            FillStyle wordBarColorBackgroundOK = KeyboardDatabase.readStringKey(cursor, "wordBarColorBackgroundOK", false, true);
            FillStyle wordBarColorBackgroundNOK = KeyboardDatabase.readStringKey(cursor, "wordBarColorBackgroundNOK", false, true);
            FillStyle wordBarColorTextOK = KeyboardDatabase.readStringKey(cursor, "wordBarColorTextOK", true, true);
            FillStyle wordBarColorTextNOK = KeyboardDatabase.readStringKey(cursor, "wordBarColorTextNOK", true, true);
            FillStyle wordBarColorTextMIS = KeyboardDatabase.readStringKey(cursor, "wordBarColorTextMIS", true, true);
            FillStyle wordBarColorSeparator = KeyboardDatabase.readStringKey(cursor, "wordBarColorSeparator", false, true);
            FillStyle wordBarColorLampOK = KeyboardDatabase.readStringKey(cursor, "wordBarColorLampOK", false, true);
            FillStyle wordBarColorLampNOK = KeyboardDatabase.readStringKey(cursor, "wordBarColorLampNOK", false, true);
            FillStyle wordBarColorLampText = KeyboardDatabase.readStringKey(cursor, "wordBarColorLampText", true, true);
            String wordBarFunctionsLamp = cursor.getString(cursor.getColumnIndexOrThrow("wordBarFunctionsLamp"));
            String wordBarFunctionsSuggestions = cursor.getString(cursor.getColumnIndexOrThrow("wordBarFunctionsSuggestions"));
            String wordBarFunctionsCustomKeys = cursor.getString(cursor.getColumnIndexOrThrow("wordBarFunctionsCustomKeys"));
            String wordBarSettings = cursor.getString(cursor.getColumnIndexOrThrow("wordBarSettings"));
            String emojiSelectionSettings = cursor.getString(cursor.getColumnIndexOrThrow("emojiSelectionSettings"));
            CandidateStrip magnifier = new CandidateStrip(magHeight, magWidthChar, magWidthBorder, magWidthCursor, magFontSize, magUsage, magColorCharColumn, magColorBorder, magColorFont, magColorSub, magColorCursorColumn, magColorCursor, magFunctionCharUp, magFunctionCharDown, magFunctionCursorUp, magFunctionCursorDown, keySymbolCharUp, keySymbolCharDown, keySymbolCursorUp, keySymbolCursorDown, keyOutputCharUp, keyOutputCharDown, keyOutputCursorUp, keyOutputCursorDown, null);
            KeyboardKey2 wordBar = KeyboardKey2.create(wordBarPosition, wordBarHeight, wordBarFontSize, wordBarSeparatorWidth, wordBarWordLampWidth, wordBarColorBackgroundOK, wordBarColorBackgroundNOK, wordBarColorTextOK, wordBarColorTextNOK, wordBarColorTextMIS, wordBarColorSeparator, wordBarColorLampOK, wordBarColorLampNOK, wordBarColorLampText, wordBarFunctionsLamp, wordBarFunctionsSuggestions, wordBarFunctionsCustomKeys, wordBarSettings);
            KeyboardDesign aDesign = new KeyboardDesign(id, name, keyboardHeightLandscape2, keyboardID, keyboardHeightPortrait, keyboardHeightLandscape, sureTypeZonePercent, durationHold, sureTypeZoneDuration, fontSizeSub1, fontSizeSub, colorKeyboardBackground, colorPopupBackground, colorUnsureTimer, colorSetKey, colorSetPopup, colorSetMarked, magnifier, true, type, false, languageID, symbolShift, symbolScale, primaryIndex, keyboardWidthPortrait, keyboardWidthLandscapeOriginal, keyboardShiftX1, isAbsW1, isAbsW, sortOrder, mainGoal, null, wordBar, emojiSelectionSettings);
            designs.add(aDesign);
            designsById.put(aDesign.getId().toString(), aDesign);
            // A design whose children check fails is still kept; only a debug build reports it.
            if (aDesign.ensureChildren() == false && DesignerApp.isDebugBuild()) {
                DesignerApp.showMessage(StringResources.getString2(ResourceIds2.message_design_error) + aDesign.getName());
            }

            cursor.moveToNext();
        }
        cursor.close();
    }

    public static KeyboardPage2 loadStepFunction() {
        // dirtyFunctions serves as this loader's in-progress flag; as with the other pages, a
        // failure leaves it set.
        if (popupPageTwo == null && !KeyboardDatabase.dirtyFunctions) {
            try {
                KeyboardDatabase.dirtyFunctions = true;
                StringBuilder json = new StringBuilder();
                InputStream inputStream = KDHolder.getAppContext().getAssets().open("setup_wizard_stickure_step_function.json");
                InputStreamReader isReader = new InputStreamReader(inputStream, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isReader);

                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                JSONObject jsonObject = new JSONObject(json.toString());

                popupPageTwo = new KeyboardPage2(jsonObject);
                popupPageTwo.replaceLabel("Key", StringResources.getString2(ResourceIds2.label_key));
                popupPageTwo.replaceLabel("Aktion", StringResources.getString2(ResourceIds2.label_action));
                popupPageTwo.replaceLabel("Function", StringResources.getString2(ResourceIds2.label_function));
                popupPageTwo.replaceLabel("Press", StringResources.getString2(ResourceIds2.label_press));
                popupPageTwo.replaceLabel("Press2", StringResources.getString2(ResourceIds2.label_press));
                popupPageTwo.replaceLabel("Hold", StringResources.getString2(ResourceIds2.label_hold));
                popupPageTwo.replaceLabel("Up", StringResources.getString2(ResourceIds2.label_up));
                popupPageTwo.replaceLabel("Write e", StringResources.getString2(ResourceIds2.label_write_e));
                popupPageTwo.replaceLabel("Write c", StringResources.getString2(ResourceIds2.label_write_c));
                popupPageTwo.replaceLabel("Move cursor left", StringResources.getString2(ResourceIds2.label_move_cursor_left));
                popupPageTwo.replaceLabel("Write S", StringResources.getString2(ResourceIds2.label_write_capital_s));
                popupPageTwo.replaceLabel("e-", StringResources.getString2(ResourceIds2.label_e_dash));
                popupPageTwo.replaceLabelAt("ec", StringResources.getString2(ResourceIds2.label_ec), 114);
                popupPageTwo.replaceLabelAt("Sec", StringResources.getString2(ResourceIds2.label_sec), 174);
                popupPageTwo.replaceLabel("e", StringResources.getString2(ResourceIds2.label_e));
                popupPageTwo.replaceLabel("c", StringResources.getString2(ResourceIds2.label_c));
                popupPageTwo.replaceLabel("s", StringResources.getString2(ResourceIds2.label_s));
                popupPageTwo.replaceLabel("S", StringResources.getString2(ResourceIds2.label_capital_s));
                popupPageTwo.replaceLabel("The Secret of", StringResources.getString2(ResourceIds2.label_the_secret_of));

                KeyboardDatabase.dirtyFunctions = false;

            } catch (Exception ex) {
            }
        }

        return popupPageTwo;
    }

    private static KeyboardDesign selectedDesign;
    private static Member previousMode;
    private static String activeWordList;
    private static String lastStatusText;
    private static boolean refreshEnabled = true;
    private static boolean validationEnabled = true;
    private static boolean notifyEnabled = true;
    private static GridCell selectedPopupKey;
    private static List prefetchedStructures;
    public static int smallSize = 9;
    public static int mediumSize = 14;
    public static int largeSize = 18;
    public static int maxSize = 40;
    private static boolean autoCapitalize = false;
    private static boolean firstLoad = true;
    private static boolean loadingDesigns = false;
    private static boolean loadingKeys = false;
    private static boolean loadingFunctions = false;
    private static int pendingCount = 0;
    private static boolean loadingActivationStep = false;
    private static boolean loadingSelectionStep = false;
    private static boolean loadingIntroStep = false;
    private static boolean pendingReload = false;
    private static KeyboardPage2 pageTwo = null;
    private static KeyboardPage2 pageThree = null;

    /**
     * Outside compact mode only TYPE_NONE designs are searched. In compact mode the type depends
     * on the redraw and design flags or on the current layout. Among designs of that type, the
     * base text flag selects a mode only while nothing is matched yet. Each special flag requested
     * in structureKey selects its mode again, so the last such mode wins. With no match, the first
     * design and its first mode are used.
     */
    public static Object[] findDesignAndMode(int structureKey, boolean isLandscape) {
        int modeType;
        if (!DesignerApp.isCompactMode()) {
            modeType = KeyboardDesign.TYPE_NONE;
        } else if (!DesignerApp.isRedrawPending()) {
            if (DesignerApp.isDirectDesign2()) {
                modeType = KeyboardDesign.TYPE_COMPACT;
            } else {
                modeType = KeyboardDesign.TYPE_STANDARD;
            }
        } else {
            if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getCurrentLayout() != null) {
                modeType = DesignerApp.getDesignerOrNull().getCurrentLayout().getType();
            } else {
                modeType = KeyboardDesign.TYPE_COMPACT;
            }
        }
        boolean isNumericMode = (structureKey & 2) == 2;
        // The text test needs both low bits: 2 asks for numeric only, 3 for numeric and text, and
        // 6 for numeric and window.
        boolean isTextMode = (structureKey & 3) == 3;
        boolean isWindowMode = (structureKey & 4) == 4;
        ArrayList<KeyboardDesign> structures = designs;
        KeyboardDesign match = null;
        Member modeResult = null;
        if (structures != null) {
            for (KeyboardDesign design : structures) {
                for (Member mode : (List<Member>) design.getModes()) {
                    if (design.getType() == modeType) {
                        // A true isLandscape tests the portrait flags and a false one tests the
                        // landscape flags.
                        if ((isLandscape && match == null && mode.isPortraitText()) || (!isLandscape && match == null && mode.isLandscapeText()) || (isLandscape && isNumericMode && mode.isPortraitNumber()) || (!isLandscape && isNumericMode && mode.isLandscapeNumber()) || (isLandscape && isTextMode && mode.isPortraitPhone()) || (!isLandscape && isTextMode && mode.isLandscapePhone()) || (isLandscape && isWindowMode && mode.isHidden()) || (!isLandscape && isWindowMode && mode.isLocked())) {
                            match = design;
                            modeResult = mode;
                        }
                    }
                }
            }
        }
        if (match == null && structures != null && !structures.isEmpty()) {
            match = structures.get(0);
            modeResult = match.getFirstMode();
        }
        return new Object[]{match, modeResult};
    }

    public static KeyboardPage2 getIntroStep() {
        if (pageThree == null && !loadingIntroStep) {
            try {
                loadingIntroStep = true;
                StringBuilder result = new StringBuilder();
                AssetManager assetManager = KDHolder.getAppContext().getAssets();
                InputStream input = assetManager.open("setup_wizard_stickure_step_keyboard_activated_and_selected.json");
                InputStreamReader isr = new InputStreamReader(input, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();

                // Parse collected content as JSON
                JSONObject json = new JSONObject(result.toString());

                KeyboardPage2 header = new KeyboardPage2(json);
                pageThree = header;

                // Replace default labels
                header.replaceLabel("Activate", StringResources.getString2(ResourceIds2.ACTIVATE_LABEL_INTRO));
                header.replaceLabel("Select", StringResources.getString2(ResourceIds2.SELECT_INTRO_LABEL));
                header.replaceLabel("Now everything is ready", StringResources.getString2(ResourceIds2.EVERYTHING_READY));
                header.replaceLabel("to design your own keyboard!", StringResources.getString2(ResourceIds2.DESIGN_OWN_KEYBOARD));

                header.handleInput(PooledItem.createSentinel());
                header.releaseElements();

                loadingIntroStep = false;
            } catch (Exception ex) {
                // the loading flag stays set, so a failed step is not loaded again
            }
        }
        return pageThree;
    }

    /**
     * Loads key functions (source 0, non-empty keyID) or popup-key functions (source 1, non-empty
     * popupKeyID) in actionPosition order. It resolves their links through the maps of earlier
     * steps and decodes the type-specific values saveFunction packed. Each function is indexed in
     * actionsById, which loadPopups uses to find popup owners.
     */
    private static void loadFunctions(int source) {
        Cursor cursor = instance.getReadableDatabase()
                .query("Function",
                new String[]{"_id", "actionPosition", "modeID", "keyID", "popupKeyID", "type", "actionType", "symbol",
                "output", "targetDesignID", "targetModeID", "isReturnLastMode", "markOption", "deleteOption",
                "cursorOption", "repeatAfterFirstTouch", "repeatPeriod", "fontSize", "xCorrection", "yCorrection",
                "showVersionInfo", "usageCondition"}, source == 0 ? "keyID != ''" : "popupKeyID != ''", null, null, null,
                "actionPosition ASC");
        int idColumn = getColumnIndex(cursor, "_id");
        int keyIdColumn = cursor.getColumnIndexOrThrow("keyID");
        int popupKeyIdColumn = cursor.getColumnIndexOrThrow("popupKeyID");
        int actionPositionColumn = getColumnIndex(cursor, "actionPosition");
        int targetDesignIdColumn = getColumnIndex(cursor, "targetDesignID");
        int modeIdColumn = getColumnIndex(cursor, "modeID");
        int targetModeIdColumn = getColumnIndex(cursor, "targetModeID");
        int typeColumn = getColumnIndex(cursor, "type");
        int actionTypeColumn = getColumnIndex(cursor, "actionType");
        int symbolColumn = getColumnIndex(cursor, "symbol");
        int outputColumn = getColumnIndex(cursor, "output");
        int returnLastModeColumn = getColumnIndex(cursor, "isReturnLastMode");
        int deleteOptionColumn = getColumnIndex(cursor, "deleteOption");
        int markOptionColumn = getColumnIndex(cursor, "markOption");
        int cursorOptionColumn = getColumnIndex(cursor, "cursorOption");
        int repeatAfterFirstTouchColumn = getColumnIndex(cursor, "repeatAfterFirstTouch");
        int repeatPeriodColumn = getColumnIndex(cursor, "repeatPeriod");
        int fontSizeColumn = getColumnIndex(cursor, "fontSize");
        int xCorrectionColumn = getColumnIndex(cursor, "xCorrection");
        int yCorrectionColumn = getColumnIndex(cursor, "yCorrection");
        int showVersionInfoColumn = getColumnIndex(cursor, "showVersionInfo");
        int usageConditionColumn = getColumnIndex(cursor, "usageCondition");
        cursor.moveToFirst();
        if (DesignerApp.isDebugMode()) {
            DesignerApp.logTiming("START prepare...() Part x.1");
        }
        long lookupStart = 0L;
        long createStart = 0L;
        float readSeconds = 0.0F;
        float createSeconds = 0.0F;
        float lookupSeconds = 0.0F;
        long rowStart = 0L;
        for (int row = 0; row < cursor.getCount(); row++) {
            if (DesignerApp.isDebugMode()) {
                rowStart = System.currentTimeMillis();
                lookupStart = System.currentTimeMillis();
            }
            AppId functionId = new AppId(cursor.getString(idColumn));
            PageLayout key = keyFromCursor(cursor, keyIdColumn);
            GridCell popupKey = getElementFromCursor(cursor, popupKeyIdColumn);
            Member mode = modeFromCursor(cursor, modeIdColumn);
            if (DesignerApp.isDebugMode()) {
                lookupSeconds += (System.currentTimeMillis() - lookupStart) / 1000.0F;
            }
            int actionPosition = cursor.getInt(actionPositionColumn);
            int type = cursor.getInt(typeColumn);
            int actionType = cursor.getInt(actionTypeColumn);
            KeySequence symbol = readColorSet(cursor, symbolColumn);
            // For types that use the default symbol the output column is ignored and an empty
            // sequence is used.
            boolean defaultOutput = KeyboardKey.usesDefaultSymbol(type);
            String output = cursor.getString(outputColumn);
            KeySequence outputSymbol;
            if (defaultOutput) {
                outputSymbol = KeySequence.empty();
            } else if (output != null && !output.isEmpty()) {
                outputSymbol = new KeySequence(output);
            } else {
                outputSymbol = null;
            }
            KeyboardDesign targetDesign = designFromCursor(cursor, targetDesignIdColumn);
            Member targetMode = modeFromCursor(cursor, targetModeIdColumn);
            boolean returnLastMode = cursor.getInt(returnLastModeColumn) == 1;
            int markOption;
            if (type == 29) {
                markOption = 0;
            } else {
                markOption = cursor.getInt(markOptionColumn);
            }
            int deleteOption = cursor.getInt(deleteOptionColumn);
            int cursorOption = cursor.getInt(cursorOptionColumn);
            int repeatAfterFirstTouch = cursor.getInt(repeatAfterFirstTouchColumn);
            int repeatPeriod = cursor.getInt(repeatPeriodColumn);
            int fontSize = cursor.getInt(fontSizeColumn);
            int xCorrection = cursor.getInt(xCorrectionColumn);
            int yCorrection = cursor.getInt(yCorrectionColumn);
            int showVersionInfo = cursor.getInt(showVersionInfoColumn);
            // Values that only some function types store in the output or option columns
            String type23Text = type == 23 ? output : "";
            // getInt reads text such as "3" as 3, the form saveFunction writes for types 20, 24,
            // 32 and 34.
            int type20Value = type == 20 ? cursor.getInt(cursor.getColumnIndexOrThrow("output")) : 0;
            int type29Mark = type == 29 ? cursor.getInt(cursor.getColumnIndexOrThrow("markOption")) : 0;
            int type24Value = type == 24 ? cursor.getInt(cursor.getColumnIndexOrThrow("output")) : 0;
            // Types other than 32 and 34 get 1 for these values instead of 0.
            int type32Value = type == 32 ? cursor.getInt(cursor.getColumnIndexOrThrow("output")) : 1;
            String type33Text = type == 33 ? output : "";
            int type34Value = type == 34 ? cursor.getInt(cursor.getColumnIndexOrThrow("output")) : 1;
            String usageCondition = cursor.getString(usageConditionColumn);
            String type28Text = type == 28 ? output : "";
            String type30Text = type == 30 ? output : "";
            String type36Text = type == 36 ? output : "";
            int type43Mark = type == 43 ? cursor.getInt(cursor.getColumnIndexOrThrow("markOption")) : 0;
            int type43Delete = type == 43 ? cursor.getInt(cursor.getColumnIndexOrThrow("deleteOption")) : 0;
            String[] parts;
            int tripleFirst;
            int tripleSecond;
            int tripleThird;
            // Example: "5|2|1" gives 5, 2 and 1, while a different number of parts gives zeros. A
            // part that is not a number throws out of the loader, and prepare's catch ends the
            // load.
            if (type == 38 && output != null && (parts = output.split("\\|")).length == 3) {
                tripleFirst = Integer.parseInt(parts[0]);
                tripleSecond = Integer.parseInt(parts[1]);
                tripleThird = Integer.parseInt(parts[2]);
            } else {
                tripleFirst = 0;
                tripleSecond = 0;
                tripleThird = 0;
            }
            CodeBlock codeBlock;
            // A type 42 function names its code block in the output column. The name is looked up
            // in colorsById, so those blocks must be registered before this load, or the
            // function gets no code block.
            if (type == 42 && output != null && colorsById.containsKey(output)) {
                codeBlock = colorsById.get(output);
            } else {
                codeBlock = null;
            }
            if (DesignerApp.isDebugMode()) {
                readSeconds += (System.currentTimeMillis() - rowStart) / 1000.0F;
                createStart = System.currentTimeMillis();
            }
            KeyboardKey function;
            if (source == 0) {
                function = new KeyboardKey(functionId, actionPosition, mode, key, type, symbol, outputSymbol,
                        repeatAfterFirstTouch, repeatPeriod, targetDesign, targetMode, returnLastMode, markOption,
                        deleteOption, cursorOption, fontSize, xCorrection, yCorrection, showVersionInfo, type23Text,
                        type20Value, type24Value, type28Text, type29Mark, type30Text, type32Value, type33Text,
                        type34Value, type36Text, tripleFirst, tripleSecond, tripleThird, usageCondition, type43Mark,
                        type43Delete);
                if (key != null) {
                    // A function whose key is not found is still indexed below but attached to no
                    // key.
                    key.addKeyAt(actionType, mode, function);
                }
            } else if (source == 1) {
                function = new KeyboardKey(functionId, mode, popupKey, type, symbol, outputSymbol,
                        repeatAfterFirstTouch, repeatPeriod, targetDesign, targetMode, returnLastMode, markOption,
                        deleteOption, cursorOption, fontSize, xCorrection, yCorrection, showVersionInfo, type23Text,
                        type20Value, type24Value, type28Text, type29Mark, type30Text, type32Value, type33Text,
                        type34Value, type36Text, tripleFirst, tripleSecond, tripleThird, usageCondition, type43Mark,
                        type43Delete);
                if (popupKey != null) {
                    // The popup id is taken from the popup key's page, so the function knows the
                    // popup it belongs to.
                    function.setPopupId(popupKey.getColumn().getPage().getId());
                    popupKey.setPopupFunction(function);
                }
            } else {
                function = null;
            }
            if (function != null) {
                actionsById.put(function.getId().toString(), function);
                if (codeBlock != null) {
                    function.setCodeBlock(codeBlock);
                }
            }
            if (DesignerApp.isDebugMode()) {
                createSeconds += (System.currentTimeMillis() - createStart) / 1000.0F;
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (DesignerApp.isDebugMode()) {
            Locale locale = Locale.US;
            DesignerApp.logTiming("START prepare...() Part 3.9: " + String.format(locale, "%.3f", Float.valueOf(readSeconds))
                    + " | " + String.format(locale, "%.3f", Float.valueOf(createSeconds)) + " | "
                    + String.format(locale, "%.3f", Float.valueOf(lookupSeconds)));
        }
    }

    public static void setRefreshEnabled(boolean refreshEnabled) {
        KeyboardDatabase.refreshEnabled = refreshEnabled;
    }

    /**
     * In debug mode each label also carries the design's key count.
     */
    public static List getDesignItems() {
        List<KeyValuePair> list = new ArrayList<>();
        ArrayList<KeyboardDesign> structures = designs;
        if (structures != null) {
            for (KeyboardDesign design : structures) {
                String name = new StringBuilder().append(design.getName())
                        .append(DesignerApp.isDebugMode() ? String.format(Locale.US, " (%d%s)",
                        Integer.valueOf(design.getKeyCount()), StringResources.getSymbol(31)) : "")
                        .toString();
                list.add(new KeyValuePair(design, name));
            }
        }
        return list;
    }

    public static KeyboardPage2 getActivationStep() {
        // Same caching and loading-flag rule as the other setup pages; the button's label is set
        // through updateByLabel before the texts are replaced.
        if (activationStep == null && !loadingActivationStep) {
            try {
                loadingActivationStep = true;
                StringBuilder result = new StringBuilder();
                AssetManager assetManager = KDHolder.getAppContext().getAssets();
                InputStream input = assetManager.open("setup_wizard_stickure_step_keyboard_activation.json");
                InputStreamReader isr = new InputStreamReader(input, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();

                // Parse collected content as JSON
                JSONObject json = new JSONObject(result.toString());

                KeyboardPage2 header = new KeyboardPage2(json);
                activationStep = header;

                header.updateByLabel(50, "ButtonActivate", "Activate");

                // Replace all other default labels
                header.replaceLabel("Activate", StringResources.getString2(ResourceIds2.ACTIVATE_LABEL));
                header.replaceLabel("Select", StringResources.getString2(ResourceIds2.SELECT_LABEL));
                header.replaceLabel("Push the button above", StringResources.getString2(ResourceIds2.PUSH_BUTTON_ABOVE));
                header.replaceLabel("to activate Keyboard Designer", StringResources.getString2(ResourceIds2.ACTIVATE_KEYBOARD_DESIGNER));

                header.handleInput(PooledItem.createSentinel());
                header.releaseElements();

                loadingActivationStep = false;
            } catch (Exception ex) {
                // the loading flag stays set, so a failed step is not loaded again
            }
        }
        return activationStep;
    }

    /**
     * Loads design keys (source 0) or popup keys (source 1). A row's column number is not read:
     * rows come sorted by row and then column, so appending through createKey or addKeyFromSets
     * rebuilds each row in stored order. Keys are indexed for loadFunctions, and a key whose
     * design or popup is unknown is skipped.
     */
    private static void loadKeys(int source) {
        KeyboardDatabase dbh = KeyboardDatabase.instance;

        Cursor dbCursor = dbh.getReadableDatabase().query(
                "Key", new String[]{"_id", "designID", "popupID", "rowNumber", "width", "height",
                "sureTypeZonePercent", "colorSetID", "colorSetMarkedID", "isPreselectedInPopup"},
                source == 0 ? "designID != ''" : "popupID != ''", null, null, null, "rowNumber, columnNumber");
        int idColumn = dbCursor.getColumnIndexOrThrow("_id");
        // Not the throwing variant, so a missing designID column gives -1 here.
        int designColumn = dbCursor.getColumnIndex("designID");
        int rowColumn = dbCursor.getColumnIndexOrThrow("rowNumber");
        int widthColumn = dbCursor.getColumnIndexOrThrow("width");
        int heightColumn = dbCursor.getColumnIndexOrThrow("height");
        int sureTypeZoneColumn = dbCursor.getColumnIndexOrThrow("sureTypeZonePercent");
        int preselectedColumn = dbCursor.getColumnIndexOrThrow("isPreselectedInPopup");

        dbCursor.moveToFirst();

        for (int row = 0; row < dbCursor.getCount(); row++) {
            AppId keyId = new AppId(dbCursor.getString(idColumn));

            KeyboardDesign design = designFromCursor(dbCursor, designColumn);
            KeyboardPage categoryEntity = getGroupFromCursor(dbCursor, "popupID");
            int rowNr = dbCursor.getInt(rowColumn);
            int keySizePercentX = dbCursor.getInt(widthColumn);
            int keySizePercentY = dbCursor.getInt(heightColumn);
            int keySureTypeZonePercent = dbCursor.getInt(sureTypeZoneColumn);
            boolean preselectedInPopup = dbCursor.getInt(preselectedColumn) == 1;
            KeyboardTheme2 keyColorIdLatched = readFunctionById(dbCursor, "colorSetID");
            KeyboardTheme2 keyColorIdLocked = readFunctionById(dbCursor, "colorSetMarkedID");

            if (source == 0 && design != null) {
                PageLayout key1 = design.createKey(keyId, rowNr, keySizePercentX, keySizePercentY, keySureTypeZonePercent, keyColorIdLatched, keyColorIdLocked);
                keysById2.put(key1.getModel().toString(), key1);
            }

            if (source == 1 && categoryEntity != null) {
                GridCell key1 = categoryEntity.addKeyFromSets(keyId, rowNr, keySizePercentX, keySizePercentY, keyColorIdLatched, keyColorIdLocked, preselectedInPopup);
                designsByName.put(key1.getKeyId().toString(), key1);
            }

            dbCursor.moveToNext();
        }
        dbCursor.close();
    }

    public static void setNotifyEnabled(boolean notifyEnabled) {
        KeyboardDatabase.notifyEnabled = notifyEnabled;
    }

    /**
     * First registration wins: an item whose key is already known is ignored. allEntries must
     * be set before the first call.
     */
    public static void registerItem(Category item) {
        if (!activeWordLists.containsKey(item.getKey())) {
            allEntries.add(item);
            activeWordLists.put(item.getKey(), item);
        }
    }

    /**
     * A label resource of -1 adds no header. Designs are included when designType is -1 or equal
     * to their type, or when it asks for COMPACT or STANDARD and the design is of a shared type.
     * Each included design adds all its modes.
     */
    public static List getModeItems(int labelResourceId, int designType) {
        List<KeyValuePair> list = new ArrayList<>();
        if (labelResourceId != -1) {
            list.add(new KeyValuePair(null, StringResources.getString2(labelResourceId)));
        }
        ArrayList<KeyboardDesign> structures = designs;
        if (structures != null) {
            for (KeyboardDesign design : structures) {
                if (designType != -1 && designType != design.getType()
                        && (designType != KeyboardDesign.TYPE_COMPACT || !design.isSharedType())
                        && (designType != KeyboardDesign.TYPE_STANDARD || !design.isSharedType())) {
                    continue;
                }
                for (Member mode : (List<Member>) design.getModes()) {
                    list.add(new KeyValuePair(mode, mode.getName()));
                }
            }
        }
        return list;
    }

    public static KeyboardPage2 getSelectionStep() {
        // Same caching and loading-flag rule as getActivationStep.
        if (pageTwo == null && !loadingSelectionStep) {
            try {
                loadingSelectionStep = true;
                StringBuilder result = new StringBuilder();
                AssetManager assetManager = KDHolder.getAppContext().getAssets();
                InputStream input = assetManager.open("setup_wizard_stickure_step_keyboard_selection.json");
                InputStreamReader isr = new InputStreamReader(input, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();

                // Parse collected content as JSON
                JSONObject json = new JSONObject(result.toString());

                KeyboardPage2 header = new KeyboardPage2(json);
                pageTwo = header;

                header.updateByLabel(50, "ButtonSelect", "Select");

                // Replace all other default labels
                header.replaceLabel("Activate", StringResources.getString2(ResourceIds2.ACTIVATE_LABEL_INTRO));
                header.replaceLabel("Select", StringResources.getString2(ResourceIds2.SELECT_LABEL));
                header.replaceLabel("Push the button above", StringResources.getString2(ResourceIds2.PUSH_BUTTON_ABOVE));
                header.replaceLabel("to select Keyboard Designer", StringResources.getString2(ResourceIds2.SELECT_KEYBOARD_DESIGNER));

                header.handleInput(PooledItem.createSentinel());
                header.releaseElements();

                loadingSelectionStep = false;
            } catch (Exception ex) {
                // the loading flag stays set, so a failed step is not loaded again
            }
        }
        return pageTwo;
    }

    private static String currentKeyboardId;
    private static boolean cacheEnabled = false;

    /**
     * Reads modes in sortOrder and adds each to its design, so addMode builds each design's list
     * in stored order. Each mode is also indexed in keysById for functions' modeID and
     * targetModeID columns. A mode whose design is unknown is indexed but not attached.
     */
    private static void loadModes() {
        Cursor cursor = instance.getReadableDatabase()
                .query("Mode",
                new String[]{"_id", "name", "designID", "isPortraitText", "isPortraitNumber", "isPortraitPhone",
                "isPortraitCapital", "isLandscapeText", "isLandscapeNumber", "isLandscapePhone", "isLandscapeCapital",
                "sortOrder"}, null, null, null, null, "sortOrder");
        int columnIndex = cursor.getColumnIndex("designID");
        cursor.moveToFirst();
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
            if (design != null) {
                design.addMode(member);
            }
            keysById.put(member.getIdentifier().toString(), member);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public static void setEnabled2(boolean enabled) {
        autoCapitalize = enabled;
    }

    /**
     * Every type 6 function with markOption 0 and a one-key symbol gets font size 70, markOption 2
     * and a copy of the symbol as output, and is saved without children. prepare runs this once
     * after the upgrade to version 13.
     */
    private static void normalizeSpecialKeys() {
        Iterator iterator = designs.iterator();
        while (iterator.hasNext()) {
            for (GridRow row : (ArrayList<GridRow>) ((KeyboardDesign) iterator.next()).getKeyRows()) {
                Iterator pageIterator = row.getItems2().iterator();
                while (pageIterator.hasNext()) {
                    for (KeyboardKey key : (List<KeyboardKey>) ((PageLayout) pageIterator.next()).collectAllLinks()) {
                        if (key.getType() == 6 && key.getMarkOption() == 0 && key.getSymbol().keyCount() == 1) {
                            key.setSymbolFontSize(70);
                            key.setMarkOption(2);
                            key.setOutput(key.getSymbol().copy());
                            saveFunction(key, false, false, null);
                        }
                    }
                }
            }
        }
    }

    public static String getArrowSymbol() {
        // Four cases: only resolved gives "->", only changed gives "=>", both give "-=>", and
        // neither gives "-".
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

    /**
     * Each popup finds its owner function through actionsById, filled by loadFunctions(0), and is
     * attached to it. Every popup is indexed in groupCache so loadKeys(1) can place the popup
     * keys.
     */
    private static void loadPopups() {
        Cursor cursor = instance.getReadableDatabase()
                .query("Popup",
                new String[]{"_id", "functionID", "name", "numberOfRows", "posToKey", "colorBackground",
                "colorKeySetID", "colorKeySetMarkedID"}, null, null, null, null, null);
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
            if (key != null) {
                key.setPopup(popup1);
            }
            groupCache.put(popup1.getId().toString(), popup1);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public static void setCallback(ActionRecord record) {
        callback = record;
    }

    /**
     * Opens a transaction that endSession must close on the same thread.
     */
    public static void beginWrite() {
        instance.getWritableDatabase().beginTransaction();
    }

    /**
     * Returns the last design with the CLIENT_ID id. saveDesign never stores such a design, so it
     * exists only in memory.
     */
    public static KeyboardDesign getActiveDesign() {
        KeyboardDesign active = null;
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            if (design.getId().sameAs(KeyboardLoadTask.CLIENT_ID)) {
                active = design;
            }
        }
        return active;
    }

    /**
     * Holds the value of setting 18 when it is not empty, otherwise nothing.
     */
    private static List getCategoryNames() {
        List list = new ArrayList<>();
        if (!getSettingString(CATEGORY_TYPE).isEmpty()) {
            list.add(getSettingString(CATEGORY_TYPE));
        }
        return list;
    }

    /**
     * Does nothing without a WordList table. It adds a missing usageStatus column, reads the lists
     * by name with upper-cased languages, starts each one loading, and then marks the help page
     * stale so it refreshes.
     */
    public static void loadWordLists() {
        if (isTableAbsent("WordList", instance)) {
            return;
        }
        SQLiteDatabase readableDatabase = instance.getReadableDatabase();
        addUsageStatusColumn(readableDatabase);
        wordLists = new ArrayList<>();
        Cursor cursor = readableDatabase.query("WordList",
                new String[]{"_id", "name", "language", "importID", "importDate", "usageStatus", "isUserEdit"}, null,
                null, null, null, "name ASC");
        cursor.moveToFirst();
        for (int index = 0; index < cursor.getCount(); index++) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String language = cursor.getString(cursor.getColumnIndexOrThrow("language")).toUpperCase();
            AppId importId = new AppId(cursor.getString(cursor.getColumnIndexOrThrow("importID")));
            Date importDate = FileUtils.parseDateTime(cursor.getString(cursor.getColumnIndexOrThrow("importDate")));
            boolean userEdit = cursor.getInt(cursor.getColumnIndexOrThrow("isUserEdit")) == 1;
            int usageStatus = cursor.getInt(cursor.getColumnIndexOrThrow("usageStatus"));
            // Each word list loads its entries in the background
            WordList task = new WordList(id, name, importId, importDate, language, userEdit, usageStatus);
            wordLists.add(task);
            task.execute(Integer.valueOf(0));
            cursor.moveToNext();
        }
        cursor.close();
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageHelp() != null) {
            DesignerApp.getDesignerOrNull().getPageHelp().markDataStale();
            DesignerApp.getDesignerOrNull().getPageHelp().refreshOnUiThread();
        }
    }

    public static void setCurrentSearch(String search) {
        currentModeId = search;
    }

    /**
     * Refills the design and mode maps from the loaded lists; the key, function and popup maps
     * stay empty.
     */
    public static void indexDesigns() {
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
            designsById.put(design.getId().toString(), design);
            for (Member member : (ArrayList<Member>) design.getModes()) {
                keysById.put(member.getIdentifier().toString(), member);
            }
        }
    }

    /**
     * Returns the data of the first type 0 child of the stickers category. With none, a new page
     * is created only when cacheEnabled is set; otherwise the result is null.
     */
    public static KeyboardPage2 getDefaultDesign() {
        Category root = Category.getStickuresCategory();
        KeyboardPage2 page = null;
        if (root != null && Category.getStickuresCategory().getChildren() != null) {
            for (Category child : (List<Category>) Category.getStickuresCategory().getChildren()) {
                if (page == null && child.getType() == 0) {
                    page = child.getData();
                }
            }
        }
        return page == null && cacheEnabled ? createWordList().getData() : page;
    }

    /**
     * A null list means the visible designs. File names are collected without repeats, in the
     * order first seen.
     */
    public static List getFileNames(List list) {
        List sourceList = list == null ? getVisibleDesigns() : list;
        List names = new ArrayList<>();
        Iterator iterator = sourceList.iterator();
        while (iterator.hasNext()) {
            for (File file : (List<File>) ((KeyboardDesign) iterator.next()).getFiles()) {
                if (!names.contains(file.getName())) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * Reads the Setting table only once, over the default table. Each row replaces the default at
     * its _id, and ids of 61 or more are ignored. Without a helper settingValues stays null and
     * every getter returns its empty value. dataLoaded and defaultEnabled are recomputed on each
     * call, even when nothing is read.
     */
    public static void loadSettings() {
        String[] values = settingValues;
        boolean fallback = false;
        if (values == null) {
            SQLiteOpenHelper helper = instance;
            if (helper != null) {
                String[] defaults = defaultSettings;
                Cursor cursor = helper.getReadableDatabase()
                        .query("Setting", new String[]{"_id", "value"}, null, null, null, null, "_id ASC");
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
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
        dataLoaded = current != null && current[PROGRESS_MODE_EXPORT].equals("2");
        String[] latest = settingValues;
        defaultEnabled = latest != null && !latest[TYPE_PORTRAIT_TEXT].equals("0") ? true : fallback;
    }

    public static void setCurrentWordFilter(String filter) {
        currentKeyboardId = filter;
    }

    /**
     * Checks every design and returns true when any id is sameAs the given one; null gives false.
     */
    public static boolean containsDesign(AppId id) {
        boolean found = false;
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

    /**
     * Cached until resetLayoutStamp or reportSaveFailure. Setting 16 is capped at 100 when
     * purchases are allowed and gives 0 otherwise; for example "250" gives 100.
     */
    public static int getMaxRows() {
        if (cachedHeight == 999999) {
            cachedHeight = Entitlements.isPurchaseAllowed() ? Math.min(100, getSettingInt(ERROR_MESSAGE_SAVE)) : 0;
        }
        return cachedHeight;
    }

    /**
     * Each design with widgets is added followed by its linked designs, in insertion order and
     * without duplicates.
     */
    public static List getVisibleDesigns() {
        List list = new ArrayList<>();
        for (KeyboardDesign design : (ArrayList<KeyboardDesign>) designs) {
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

    /**
     * allEntries is created here, before StepOneTask starts on its own thread, so it exists
     * whatever that thread adds.
     */
    public static void startBackgroundLoad() {
        if (!DesignerApp.isCompactMode()) {
            allEntries = new ArrayList<>();
            new Thread(new StepOneTask()).start();
        }
    }

    public static void setSelectedMode(Member mode) {
        selectedMode = mode;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Builds the full current schema on a new install, with no upgrade steps.
        createTables(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

    // Applies the schema changes of every version between oldVersion and newVersion
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each block runs when the stored version is below its step and the target version reaches
        // it. Going from 12 to 18 runs the blocks for 13 through 18 in order.
        if (newVersion == 11 && oldVersion == 10 && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().deleteDatabase("KeyboardDesignerDB.db");
        }
        if (newVersion >= 12 && oldVersion < 12) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "type", " INTEGER"));
        }
        if (newVersion >= 13 && oldVersion < 13) {
            // The flag makes the next prepare call normalizeSpecialKeys over the upgraded
            // functions.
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
            // The new sortOrder columns start empty, so the flag makes prepare call renumberAll.
            dirtyKeys = true;
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Design", "sortOrder", " INTEGER"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Mode", "sortOrder", " INTEGER"));
            // actionPosition is added only when missing, since an older file may already have it.
            if (isColumnMissing("Function", "actionPosition", database)) {
                database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", "Function", "actionPosition",
                        " INTEGER"));
            }
            database.execSQL("CREATE TABLE WordList (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name TEXT,language TEXT,importID TEXT,importDate TEXT,isUserEdit INTEGER,usageStatus INTEGER )");
        }
        if (newVersion >= 15 && oldVersion < 15) {
            // The word-bar columns get a default word bar's values, so existing designs load with
            // those settings.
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
                    "wordBarColorTextNOK", " TEXT", keyDefaults.getTextNoKey().toSpec()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorTextMIS", " TEXT", keyDefaults.getTextMidKey().toSpec()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT ''", "Design",
                    "wordBarColorSeparator", " TEXT"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorLampOK", " TEXT", keyDefaults.getLastOkKey().toSpec()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorLampNOK", " TEXT", keyDefaults.getLastNoKey().toSpec()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarColorLampText", " TEXT", keyDefaults.getLastTextKey().toSpec()));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarFunctionsLamp", " TEXT", keyDefaults.getPrimaryAction().toJson(-1)));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'", "Design",
                    "wordBarFunctionsSuggestions", " TEXT", keyDefaults.getSecondaryAction().toJson(-1)));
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
     * The unchecked cast to T lets any Throwable, checked ones included, be thrown without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    private static boolean functionPinned = true;
    private static boolean propertiesPinned = true;

    /**
     * Whether the in-app keyboard test runs, so the keyboard reports its input events to it.
     */
    public static boolean isTourRunning() {
        // Asks KeyboardTestRunner directly, so nothing is cached here.
        return KeyboardTestRunner.isRunning();
    }

    /**
     * Text changes are recorded for undo only once doBasicSetup2 has created the history list.
     */
    public static boolean isEditRecording() {
        // doBasicSetup2 creates the list and clearColorSeparators keeps it, so once set this stays
        // true.
        return colorSeparators != null;
    }

    /**
     * Settings are written one at a time by setSetting; this writes the designs whose changes are
     * still pending.
     */
    public static void save() {
        // Nothing is saved before designs are loaded or the helper exists; each design is saved
        // with its children.
        if (designs != null && instance != null) {
            saveAllDesigns();
        }
    }

    /**
     * After an automatic shift the keyboard returns to this mode once a character is typed.
     */
    public static void applyAutoShiftLayout(Member mode) {
        // Only stores the mode; getCurrentKey returns it.
        selectedMode = mode;
    }

    /**
     * The watch notice shows once per app version: dismissing it stores the version.
     */
    public static boolean shouldSendWearNotice() {
        // True while setting 59 differs from the current app version.
        return !getSettingString(keyWearNotice).equals(DesignerApp.getAppVersion());
    }

    /**
     * The keyboard's input view can be handed out again while no reload is pending.
     */
    public static boolean isInputViewReusable() {
        // reloadPending starts false, so the view counts as reusable.
        return !reloadPending;
    }

    // In the popup editor, the pinned function keeps its place while keys move, and the pinned
    // properties stay with the key. Both start set.
    public static boolean isFunctionPinned() {
        // The setters below change these flags for the rest of the process; nothing stores them.
        return functionPinned;
    }

    public static void setFunctionPinned(boolean pinned) {
        functionPinned = pinned;
    }

    public static boolean isPropertiesPinned() {
        return propertiesPinned;
    }

    public static void setPropertiesPinned(boolean pinned) {
        propertiesPinned = pinned;
    }

    /**
     * Whether the designer shows the keyboard preview under its first pages.
     */
    public static boolean isFlagW1() {
        // Returns previewEnabled, which starts true.
        return previewEnabled;
    }

    /**
     * Whether the edit mode is on; the toolbar badge is drawn larger while it is.
     */
    public static boolean isFlagX0Set() {
        // Returns editMode, which starts false.
        return editMode;
    }

    /**
     * The popup key last selected in the key editor, or null.
     */
    public static GridCell getListener() {
        // Set through setListener; null until a popup key is selected.
        return activePopup;
    }
}
