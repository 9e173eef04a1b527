package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.VibrationEffect;
import android.provider.BaseColumns;
import de.renrivia.keyboarddesigner.KDHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.keyboard.ActionRecord;
import app.keyboard.Category;
import app.keyboard.FillStyle;
import app.keyboard.KeyboardBundle;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PaintSet;
import app.keyboard.PreviewState;
import app.keyboard.SelectionState;
import app.keyboard.TimelineCallback;
import app.keyboard.WordList;
import app.ui.PanelDialog;

/**
 * All state below is static, so every instance and caller shares the same caches and flags.
 */
public class KeyboardDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases the next time
     * they are opened.
     */
    private static final int DATABASE_VERSION = 18;

    private static final String DATABASE_NAME = "KeyboardDesignerDB.db";

    private static List<WordList> wordLists;
    private static TimelineCallback callback;
    private static List<Category> allEntries;
    private static KeyboardDatabase instance;
    private static KeyboardDesign activeDesign;
    private static Member activeMode;
    private static Member lastMode;
    private static String currentDesignName = "";
    private static String currentTitle;
    private static ArrayList<KeyboardDesign> designs;
    private static String lastMessage;
    private static String pendingMessage;
    private static boolean startupPending = true;
    private static boolean designsPending = true;
    private static boolean modesPending = true;
    private static boolean keysPending = true;
    private static PreviewState previewState;
    private static List pendingItems;
    private static int savedCount;

    private static final TreeMap<String, Category> cache = new TreeMap<>();
    private static final TreeMap<String, KeyboardDesign> designsById = new TreeMap<>();
    private static final TreeMap<String, Member> keysById = new TreeMap<>();
    private static final TreeMap<String, KeyboardTheme2> colorKeySetsById = new TreeMap<>();
    private static final TreeMap groupCache = new TreeMap<>();
    private static final TreeMap<String, KeyboardKey> keysById2 = new TreeMap<>();
    private static final TreeMap<String, KeyboardDesign> designsByName = new TreeMap<>();
    private static final TreeMap<String, ActionRecord> actionsById = new TreeMap<>();

    private static String[] settingValues = null;

    public static int settingIdCount = 0;

    public static int TYPE_PORTRAIT_TEXT = 1;
    public static int TYPE_PORTRAIT_NUMBER = 2;
    public static int settingIndex3 = 3;
    public static int PROGRESS_MODE_EXPORT = 4;
    public static int ERROR_MESSAGE_TYPE = 5;
    public static int TYPE_LANDSCAPE_TEXT = 6;
    public static int settingIndex7 = 7;
    public static int settingIndex8 = 8;
    public static int maxPopupRows = 9;
    public static int modeKey = 10;
    public static int settingIndex11 = 11;
    public static int TYPE_LANDSCAPE_CAPITAL = 12;
    public static int layoutKey = 13;
    public static int columnKey = 14;
    public static int settingIndex15 = 15;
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

    /**
     * The table has 49 entries, indices 0 to 48. Entry 15 is "-50" and entry 24 is "|".
     */
    private static final String[] defaultSettings = {"1","10","1","0","0","","0","0","0","0",
                "","2","0","0","0","-50","0","0","","0","","","","","|","0","0","","","","","1",
                "0","10","1","0","0","","1","1","1","0","","0","0","0","0","",""};

    private static boolean dataLoaded = false;
    private static boolean defaultEnabled = true;
    private static boolean designLanguageAdded = false;
    private static boolean dirtyKeys = false;
    private static boolean autoLoad = true;
    private static boolean dirtyFunctions2 = false;
    private static boolean indexResolved = false;
    private static boolean isModeChanged = false;
    private static boolean isVibrationReset = false;

    private static final HashMap colorsById = new HashMap<>();
    private static final HashMap loadedEntries = new HashMap<>();
    private static SelectionState selectedCell = null;
    private static List recentItems = new ArrayList<>();
    private static int selectedPosition = -1;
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
    private static PaintSet keyPaint = null;
    private static PaintSet popupPaint = null;
    private static PaintSet markedPaint = null;
    private static PaintSet backgroundPaint = null;
    private static PaintSet borderPaint = null;
    private static PaintSet shadowPaint = null;
    private static PaintSet fontPaint = null;
    private static PaintSet subPaint = null;

    private static String currentDesignId = "";

    /**
     * The database file is not opened here. SQLiteOpenHelper opens it on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public KeyboardDatabase() {
        super(KDHolder.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every design loses its preview, including keepDesign, but only the others are redrawn.
     * designs must be loaded before this is called.
     */
    public static void resetOtherKeys(KeyboardDesign keepDesign) {
        for (KeyboardDesign design : designs) {
            design.clearPreview();
            if (design != keepDesign) {
                if (design.getPanelA() != null) {
                    design.getPanelA().invalidate();
                }
                if (design.getPanelB() != null) {
                    design.getPanelB().invalidate();
                }
            }
        }
    }

    public static int getCachedWidth() {
        // 999999 and -999999 mark a value that has not been read yet
        if (cachedWidth == 999999 || cachedWidth == -999999) {
            if (FeatureFlags.isScaleEnabled()) {
                // Only the upper bound is clamped. A setting of 300 gives 250, and a negative
                // setting stays negative.
                cachedWidth = Math.min(250, KeyboardDatabase.getSettingInt(KeyboardDatabase.settingIndex15));
            } else {
                cachedWidth = 0;
            }
        }
        return cachedWidth;
    }

    /**
     * Starting at the sentinel forces the first getCachedWidth call to read the setting. After
     * that, the value is only reread if it is set back to 999999 or -999999.
     */
    private static int cachedWidth = 999999;
    private static int cachedHeight = 999999;
    private static VibrationEffect vibrationEffect;

    /**
     * A null or empty id gives null, the same rule as readRecord.
     */
    private static KeySequence readColorSet(Cursor cursor, int column) {
        String colorSetId = cursor.getString(column);
        return (colorSetId != null && !colorSetId.isEmpty()) ? new KeySequence(colorSetId) : null;
    }

    /**
     * The file holds six integers separated by "|", for example "10|20|300|400|0|1". Any other
     * count or any unparsable field gives an empty array, so callers must check the length.
     */
    public static int[] loadKeyboardPosition(int mode) {
        // Only mode 2 with a current layout appends the layout id. Every other case reads
        // "KeyboardXYZ.txt".
        String fileName = String.format("KeyboardXYZ%s.txt", (mode == 2 && KeyboardDatabase.getCurrentLayout() != null) ? KeyboardDatabase.getCurrentLayout().getId() : "");
        Context context = KDHolder.getAppContext();
        if (context == null || !FileUtils.fileExists(String.format("%s/%s", context.getFilesDir().getAbsolutePath(), fileName))) {
            return new int[0];
        }
        // trim drops a trailing newline so that the last field still parses.
        String content = FileUtils.readFileFromFilesDir(fileName).trim();
        String[] values = content.split("\\|");
        try {
            return values.length == 6 ?
                new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]), Integer.parseInt(values[5])}
                : new int[0];
        } catch (Exception e) {
            return new int[0];
        }
    }

    /**
     * Settings are loaded on first use. A write happens only when the value actually changes, so
     * repeating the same value costs nothing.
     */
    public static void setSetting(int index, String value) {
        if (settingValues == null || settingValues.length == 0) {
            KeyboardDatabase.loadSettings();
        }
        // The index is used directly, so it must lie within the loaded settings array.
        if (settingValues != null && !settingValues[index].equals(value)) {
            settingValues[index] = value;
            // defaultEnabled is recomputed on every change, not only when index TYPE_PORTRAIT_TEXT
            // changes.
            defaultEnabled = !settingValues[KeyboardDatabase.TYPE_PORTRAIT_TEXT].equals("0");
            KeyboardDatabase.saveSetting(index);
        }
    }

    /**
     * Only the id and name lookups are emptied. cache, colorsById, loadedEntries and
     * activeWordLists keep their entries.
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
     * The effect is built once and then reused. On API levels below O it stays null, because
     * VibrationEffect does not exist there.
     */
    public static VibrationEffect getVibrationEffect() {
        if (vibrationEffect == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling the getter makes sure the setting has been read before the weights are
            // scaled.
            cachedWidth = KeyboardDatabase.getCachedWidth();
            int density = KeyboardDatabase.getSettingInt(KeyboardDatabase.TYPE_SORT_ORDER);
            final long[] rawWeights = DesignerApp.weightLevels.get(density);
            final long[] weights = new long[rawWeights.length];
            long total = 0;
            for (int i = 0; i < weights.length; i++) {
                // Each step is scaled by cachedWidth as a percent and rounded up. For example, a
                // weight of 40 at width 50 gives ceil(40 * 50 / 100.0) = 20. At width 0, every
                // step becomes 0.
                double computed = Math.ceil(DesignerApp.weightLevels.get(density)[i] * cachedWidth / 100.0F);
                weights[i] = (long) computed;
                total += weights[i];
            }
            // An all-zero waveform gives null, and because vibrationEffect stays null, the next
            // call rebuilds it. Callers must accept null.
            vibrationEffect = (total == 0) ? null : VibrationHelper.createWaveform(weights, DesignerApp.colorLevels.get(density), -1);
        }
        return vibrationEffect;
    }

    /**
     * If designs is null, the result is an empty list rather than null.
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

    private static int keyMoveGuard = 0;

    /**
     * The guard counter makes nested calls do nothing: only the outermost call sees keyMoveGuard
     * == 1, so a move started from inside saveDesign cannot reorder the list a second time.
     */
    public static void moveKeyUp(final KeyboardDesign key) {
        keyMoveGuard++;
        final int pos = KeyboardDatabase.designs.indexOf(key);
        int newpos = pos - 1;
        // A design at index 0 or not in the list (indexOf returns -1) stays where it is. newpos is
        // always smaller than the size when pos is in range.
        if (pos > 0 && newpos < KeyboardDatabase.designs.size() && keyMoveGuard == 1) {
            KeyboardDatabase.designs.remove(key);
            KeyboardDatabase.designs.add(newpos, key);
            // After the remove and the insert, the design that sat at newpos has moved down to
            // pos. Both designs are saved so their stored order matches the list. For example,
            // moving index 3 up saves the former index-2 design at 3 and then the moved one at 2.
            KeyboardDatabase.saveDesign(KeyboardDatabase.designs.get(pos), false, false);
            KeyboardDatabase.saveDesign(key, false, false);
        }
        keyMoveGuard--;
    }

    /**
     * Each design is saved, then its modes are renumbered 0, 1, 2 … in list order and saved. This
     * way stored sortIndex values have no gaps or duplicates.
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

    private static void fillFunctionItems(List list) {
        final KeyboardDesign key = DesignerApp.getCurrentDesign();
        if (key != null) {
            for (Member function : key.getModes()) {
                list.add(new KeyValuePair(function, function.getTitle()));
            }
        }
    }

    public static String getCurrentDesignId() {
        // With no callback registered, the result is an empty string.
        if (callback == null) {
            return "";
        }
        return callback.describeTimeline();
    }

    /**
     * The loop does not stop at a match, so the last matching word list wins. The comparison
     * ignores case. With no match, the result is null.
     */
    public static WordList findModeByName(final boolean restrictModes) {
        WordList mode = null;
        for (final WordList mode2 : (List<WordList>) getWordLists()) {
            // When restrictModes is false, every mode is accepted. When it is true, only
            // MODE_PRIMARY and MODE_SECONDARY are accepted.
            if (!restrictModes || mode2.getMode() == WordList.MODE_PRIMARY || mode2.getMode() == WordList.MODE_SECONDARY) {
                if (mode2.getLanguage().equalsIgnoreCase(currentDesignName)) {
                    mode = mode2;
                }
            }
        }
        return mode;
    }

    private static int failureCount = 0;

    /**
     * Uses the same guard pattern as moveKeyUp, with failureCount as the nesting counter.
     * reportLayoutChange still runs when nothing moved or no design is current.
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
                // After the swap, get(pos) is the mode that was displaced one step down. Both
                // modes are saved so their order matches the list.
                KeyboardDatabase.saveMode(parent.getModes().get(pos), false);
            }
        }
        failureCount--;
        HistoryManager.reportLayoutChange(function);
    }

    public static void markVibrationDirty() {
        isVibrationReset = true;
    }

    /**
     * Assets are read as install_stickure_1.json, install_stickure_2.json and so on. The first
     * missing file makes open throw, which ends the loop, and the stickures collected up to that
     * point are still imported.
     */
    private static void installStickures() {
        JSONArray array = new JSONArray();
        try {
            StringBuilder file = new StringBuilder();
            int pos = Category.getStickuresCategory().getChildCount();

            for (int i = 1; i < 50; i++) {
                InputStream stream = KDHolder.getAppContext().getAssets().open(String.format(Locale.US, "install_stickure_%d.json", i));
                // The asset files are decoded as UTF-16. Lines are joined without separators,
                // which is enough for JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_16));
                // The builder is reused for every file, so it is emptied before each one is read.
                file.setLength(0);
                String line;
                while ((line = reader.readLine()) != null) {
                    file.append(line);
                }
                reader.close();

                try {
                    JSONObject obj = new JSONObject(file.toString());
                    // Positions start after the existing children, so installed stickures are
                    // appended. pos also advances for a file that fails to parse, which leaves a
                    // gap in the numbering.
                    obj.put("Posi", pos);
                    array.put(obj);
                } catch (JSONException e) {
                    // ignore JSON parsing error of single sticker
                }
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

        // Setting 41 is set to "1" even when no file was read or the import failed.
        KeyboardDatabase.setSetting(41, "1");
    }

    private static FillStyle readStringKey(Cursor cursor, String column, boolean upperCase, boolean removeEmpty) {
        return readRecord(cursor, column, upperCase, removeEmpty, false);
    }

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
     * An unknown keyboard type is ignored, and a result of -1 from moveUp leaves the dialog index
     * unchanged.
     */
    public static void vibrateForMode(String keyboardType) {
        if (activeWordLists.containsKey(keyboardType)) {
            int index = activeWordLists.get(keyboardType).moveUp();
            if (index != -1) {
                PanelDialog.setIndex(index);
            }
        }
    }

    public static void clearModeTargets(AppId id) {
        if (allEntries != null) {
            for (Category categoryEntry : allEntries) {
                // Keys are compared with the id's string form, and every matching entry is
                // cleared, not just the first.
                if (categoryEntry.getKey().equals(id.toString())) {
                    categoryEntry.setThumbnail(null);
                }
            }
        }
    }

    /**
     * WordList rows get an autoincremented integer id. The other tables use text ids supplied by
     * the app.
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

        // The Key table text lives in KeyTable so that its create and drop statements use the same
        // table name.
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
     * A null or empty column gives null rather than an empty FillStyle. A column name that does
     * not exist makes getColumnIndexOrThrow throw.
     */
    private static FillStyle readRecord(Cursor cursor, String column, boolean upperCase, boolean removeEmpty, boolean encrypt) {
        String text = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return (text != null && !text.isEmpty()) ? new FillStyle(text, upperCase, removeEmpty, encrypt) : null;
    }

    /**
     * The JSON "ID" is kept when present; otherwise a new id is generated. An existing design is
     * updated in place only when replace is true.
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
                // An id that is already known, with replace false, or an empty "ID" still goes to
                // createDesign, but with insert false.
                boolean insert = (!itemId.isEmpty() && !designsById.containsKey(itemId));
                importResult = KeyboardDatabase.createDesign(json, insert, flag);
            }
            if (importResult != null) {
                importResult.invalidate();
            }
            return importResult;
        } catch (JSONException e) {
            if (DesignerApp.isDebuggable()) {
                KeyboardDatabase.handleError(e);
            } else {
                e.printStackTrace();
            }
            // On a JSON error, this returns whatever was reached: null, or an existing design that
            // may be partly updated.
            return importResult;
        }
    }

    /**
     * In compact mode nothing happens. Otherwise, the archive directory is created before the
     * history task starts.
     */
    public static void startSync() {
        if (DesignerApp.isCompactMode()) {
            // this feature doesn't run in compact mode
        } else {
            FileStore.ensureArchiveDir();
            new HistoryManager().execute(0);
        }
    }

    public static void scaleAllKeys() {
        for (int i = 0; i < KeyboardDatabase.designs.size(); i++) {
            KeyboardDatabase.designs.get(i).setStrokeWidthValue(100.0f);
            KeyboardDatabase.designs.get(i).invalidate();
        }
    }

    /**
     * The designs list supplies both the bundle's designs and its images.
     */
    public static KeyboardBundle createExportData(boolean hasBackground, boolean hasTitle, boolean hasDescription, boolean flag) {
        KeyboardBundle export = new KeyboardBundle(KeyboardDatabase.designs);
        export.addWordLists(wordLists);
        export.setCodesFromMap(colorsById);
        export.addFonts(collectFontFiles());
        export.addStickers(allEntries, hasTitle);
        export.addImages(designs);
        export.applySelection(hasBackground, hasTitle, hasDescription, flag);
        return export;
    }

    /**
     * This returns a color set only if it is already cached, so color sets must be loaded before
     * the rows that refer to them.
     */
    private static KeyboardTheme2 readFunctionById(Cursor cursor, String column) {
        String colorCount = cursor.getString(cursor.getColumnIndexOrThrow(column));
        if (colorCount != null && colorKeySetsById.containsKey(colorCount)) {
            return colorKeySetsById.get(colorCount);
        }
        return null;
    }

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
        /**
         * IF EXISTS keeps the drop harmless when the table is absent.
         */
        static final String dropTable = String.format("DROP TABLE IF EXISTS %s", "Key");
    }

}
