package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import app.keyboard.CandidateStrip;
import app.keyboard.FillStyle;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey2;
import app.keyboard.KeyboardPage2;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.res.ResourceIds2;
import app.script.CodeBlock;
import de.renrivia.keyboarddesigner.KDHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * SQLite helper whose loaded data lives in static fields shared by the whole process. The loaders
 * read through the static instance, so it must be assigned before loadColorKeySets or loadDesigns
 * runs.
 */
public class KeyboardDatabase extends SQLiteOpenHelper {

    private static KeyboardDatabase instance;
    /**
     * Starts as an empty string rather than null, so getCurrentText never returns null unless
     * something assigns null.
     */
    private static String currentText = "";
    private static String activeWordListName;
    private static ArrayList designs;
    private static boolean optionEnabled = true;
    private static List entries;
    private static int selectedIndex;
    private static final TreeMap cache = new TreeMap<>();
    /**
     * Keyed by the id's string form, so lookups must pass toString() of the id and not the id
     * object.
     */
    private static final TreeMap designsById = new TreeMap<>();
    /**
     * Keyed by id string. A row whose id repeats replaces the earlier entry.
     */
    private static final TreeMap colorKeySetsById = new TreeMap<>();
    private static final TreeMap extraById = new TreeMap<>();
    /**
     * Public and not final, so reassigning it changes which setting setSureTypeEnabled writes to.
     */
    public static int PROGRESS_MODE_EXPORT = 4;
    /**
     * This value is passed to getSettingInt as an argument. getDefaultKeyHeight returns what that
     * lookup gives, not this number.
     */
    public static int defaultKeyHeight = 36;
    public static int otherSettingKey = 40;
    private static boolean dataLoaded = false;
    private static boolean useStoredSortOrder = false;
    private static boolean active = true;
    private static boolean changed = false;
    private static final HashMap colorsById = new HashMap<>();
    private static int firstCounter = 0;
    private static int secondCounter = 0;
    private static List pendingList = new ArrayList<>();
    private static boolean dirtyFunctions = false;
    private static boolean loadingFunctionList = false;
    private static boolean loadingHowTo = false;
    private static KeyboardPage2 popupPageTwo = null;
    private static KeyboardPage2 functionListStep = null;
    private static KeyboardPage2 cachedPageFour = null;

    /**
     * Keyed by the block id's string form. Registering a second block with the same id replaces
     * the first.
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
        // Throws NullPointerException if designs has not been assigned a list yet. loadDesigns has
        // the same requirement.
        designs.add(design);
    }

    public static void setOptionEnabled(boolean enabled)
    {
        optionEnabled = enabled;
    }

    public static void startLoadThread()
    {
        // Each call starts another thread running StepTwoTask and returns without waiting for it.
        Thread thread = new Thread(new StepTwoTask());
        thread.start();
    }

    /**
     * Stores the flag in dataLoaded and persists it as "2" for true and "0" for false. It then
     * refreshes the current layout, but only when a designer exists.
     */
    public static void setSureTypeEnabled(boolean enabled)
    {
        dataLoaded = enabled;
        setSetting(PROGRESS_MODE_EXPORT, KeyboardDatabase.dataLoaded ? "2" : "0");
        if(DesignerApp.getDesignerOrNull() != null)
        {
            DesignerApp.getDesignerOrNull().getCurrentLayout().refresh();
        }
    }

    /**
     * Builds the how-to page from its asset once and caches it. Later calls return the cached
     * page. While loadingHowTo is set, a call skips the build and returns the cache as it stands,
     * which is null until the first build has assigned it.
     */
    public static KeyboardPage2 loadHowToStep()
    {
        if(cachedPageFour == null && !loadingHowTo)
        {
            try {
                loadingHowTo = true;
                StringBuilder json = new StringBuilder();
                InputStream inputStream = KDHolder.getAppContext().getAssets().open("setup_wizard_stickure_step_how_to.json");
                // Java's UTF_16 decoder reads a byte-order mark and assumes big-endian without
                // one. The asset must be stored in that encoding, or the JSON parse below fails.
                InputStreamReader isReader = new InputStreamReader(inputStream, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isReader);

                String line;
                // readLine strips the line terminators, so lines are joined with no separator.
                // This is harmless for JSON because string values cannot contain raw line breaks.
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                JSONObject jsonObject = new JSONObject(json.toString());

                cachedPageFour = new KeyboardPage2(jsonObject);
                // Each call replaces one English placeholder text from the asset with the
                // localized string. The first argument must match the asset's text exactly.
                cachedPageFour.replaceLabel("Key", StringResources.getString2(ResourceIds2.label_key));
                cachedPageFour.replaceLabel("Action", StringResources.getString2(ResourceIds2.label_action));
                cachedPageFour.replaceLabel("Function", StringResources.getString2(ResourceIds2.label_function));
                cachedPageFour.replaceLabel("The secret of", StringResources.getString2(ResourceIds2.label_the_secret_of));
                cachedPageFour.replaceLabel("Press", StringResources.getString2(ResourceIds2.label_press));
                cachedPageFour.replaceLabel("Send Stickure", StringResources.getString2(ResourceIds2.label_send_stickure));
                cachedPageFour.replaceLabel("Colors", StringResources.getString2(ResourceIds2.label_colors));
                cachedPageFour.replaceLabel("Key size", StringResources.getString2(ResourceIds2.label_key_size));
                cachedPageFour.replaceLabel("Font size", StringResources.getString2(ResourceIds2.label_font_size));
                // Runs only after every label replacement, so it works on the localized page. It
                // is followed by releaseElements.
                cachedPageFour.handleInput(PooledItem.createSentinel());
                cachedPageFour.releaseElements();

                // Reached only when every step above succeeds.
                loadingHowTo = false;

            } catch (Exception ex) {
            }
        }

        return cachedPageFour;
    }

    /**
     * Same lazy, cached build as loadHowToStep, here for the function-list page, guarded by
     * loadingFunctionList.
     */
    public static KeyboardPage2 loadFunctionList()
    {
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
                // replaceLabelAt takes a number as a third argument, unlike replaceLabel. The
                // numbers must stay in step with this page's asset.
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
     * Reads every ColorKeySet row into a KeyboardTheme2 and stores it in colorKeySetsById under
     * the row's id string. With zero rows the loop body never runs and the map is left unchanged.
     */
    private static void loadColorKeySets() {
        Cursor cursor1 = instance.getReadableDatabase().query("ColorKeySet", new String[]{"_id", "background", "foreground", "subFunction", "borderTop", "borderRight", "borderBottom", "borderLeft", "shadowTop", "shadowRight", "shadowBottom", "shadowLeft"}, null, null, null, null, null);
        cursor1.moveToFirst();
        // The loop is bounded by getCount and advanced with moveToNext, so the cursor is always on
        // a valid row inside the body.
        for (int i = 0; i < cursor1.getCount(); i++) {
            AppId id = new AppId(cursor1.getString(cursor1.getColumnIndexOrThrow("_id")));
            FillStyle background = KeyboardDatabase.readStringKey(cursor1, "background", false, true);
            FillStyle foreground = KeyboardDatabase.readStringKey(cursor1, "foreground", true, true);
            // subFunction is read through readRecord, not readStringKey like the other colors.
            // magColorSub in loadDesigns is read the same way.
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
    }

    /**
     * Switches the app's design and layout only when both a design and a layout are found.
     * Otherwise the current design is returned unchanged.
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
     * Loads every Design row, ordered by sortOrder, appends each design to designs and also stores
     * it in designsById.
     */
    private static void loadDesigns() {
        Cursor cursor = instance.getReadableDatabase().query("Design", new String[]{"_id", "name", "type", "mainGoal", "numberOfRows", "buttonSpacing", "keyboardHeightPortrait", "keyboardHeightLandscape", "sureTypeZonePercent", "sureTypeZoneDuration", "durationHold", "fontSize", "keyBorderWidth", "language", "symbolShift", "fontSizeSub", "keyRoundCorners", "keyboardWidthPortrait", "keyboardWidthLandscape", "keyboardShiftX", "colorKeyboardBackground", "colorPopupBackground", "colorUnsureTimer", "colorSetKeyID", "colorSetPopupID", "colorSetMarkedID", "sortOrder", "keyboardID", "magRowHeight", "magWidthChar", "magWidthCursor", "magWidthBorder", "magFontSize", "magUsage", "magColorCharColumn", "magColorBorder", "magColorFont", "magColorSub", "magColorCursorColumn", "magColorCursor", "magFunctionCharUp", "magFunctionCharDown", "magFunctionCursorUp", "magFunctionCursorDown", "magSymbolCharUp", "magSymbolCharDown", "magSymbolCursorUp", "magSymbolCursorDown", "magOutputCharUp", "magOutputCharDown", "magOutputCursorUp", "magOutputCursorDown", "wordBarPosition", "wordBarHeight", "wordBarFontSize", "wordBarSeparatorWidth", "wordBarWordLampWidth", "wordBarColorBackgroundOK", "wordBarColorBackgroundNOK", "wordBarColorTextOK", "wordBarColorTextNOK", "wordBarColorTextMIS", "wordBarColorSeparator", "wordBarColorLampOK", "wordBarColorLampNOK", "wordBarColorLampText", "wordBarFunctionsLamp", "wordBarFunctionsSuggestions", "wordBarFunctionsCustomKeys", "wordBarSettings", "emojiSelectionSettings"}, null, null, null, null, "sortOrder");
        // These column indexes are looked up once before the loop, because they are reused for
        // every row.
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
            // Holds the numberOfRows column. It is passed as KeyboardDesign's third argument.
            int keyboardHeightLandscape2 = cursor.getInt(cursor.getColumnIndexOrThrow("numberOfRows"));
            // Holds the buttonSpacing column. It is passed as KeyboardDesign's fourth argument.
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
            // Example: a stored -80 gives width 80 with the flag true. A stored 80 gives 80 with
            // the flag false. A stored 0 gives 100 with the flag false.
            boolean isAbsW1 = keyboardWidthPortrait < 0;
            keyboardWidthPortrait = Math.abs(keyboardWidthPortrait);
            int keyboardWidthLandscapeOriginal = cursor.getInt(cursor.getColumnIndexOrThrow("keyboardWidthLandscape"));
            // The landscape width follows the same rule as the portrait width, with isAbsW as its
            // flag.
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
            // Without stored order, the row position in the sortOrder-ordered result is used.
            // Stored values 3, 7, 9 become 0, 1, 2, so the numbers stay contiguous.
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
            // These eight values are read by the indexes fetched before the loop, through
            // readColorSet.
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
            // The last argument is passed as null.
            CandidateStrip magnifier = new CandidateStrip(magHeight, magWidthChar, magWidthBorder, magWidthCursor, magFontSize, magUsage, magColorCharColumn, magColorBorder, magColorFont, magColorSub, magColorCursorColumn, magColorCursor, magFunctionCharUp, magFunctionCharDown, magFunctionCursorUp, magFunctionCursorDown, keySymbolCharUp, keySymbolCharDown, keySymbolCursorUp, keySymbolCursorDown, keyOutputCharUp, keyOutputCharDown, keyOutputCursorUp, keyOutputCursorDown, null);
            KeyboardKey2 wordBar = KeyboardKey2.create(wordBarPosition, wordBarHeight, wordBarFontSize, wordBarSeparatorWidth, wordBarWordLampWidth, wordBarColorBackgroundOK, wordBarColorBackgroundNOK, wordBarColorTextOK, wordBarColorTextNOK, wordBarColorTextMIS, wordBarColorSeparator, wordBarColorLampOK, wordBarColorLampNOK, wordBarColorLampText, wordBarFunctionsLamp, wordBarFunctionsSuggestions, wordBarFunctionsCustomKeys, wordBarSettings);
            // The literal arguments true and false, and the null before wordBar, are the same for
            // every loaded design.
            KeyboardDesign aDesign = new KeyboardDesign(id, name, keyboardHeightLandscape2, keyboardID, keyboardHeightPortrait, keyboardHeightLandscape, sureTypeZonePercent, durationHold, sureTypeZoneDuration, fontSizeSub1, fontSizeSub, colorKeyboardBackground, colorPopupBackground, colorUnsureTimer, colorSetKey, colorSetPopup, colorSetMarked, magnifier, true, type, false, languageID, symbolShift, symbolScale, primaryIndex, keyboardWidthPortrait, keyboardWidthLandscapeOriginal, keyboardShiftX1, isAbsW1, isAbsW, sortOrder, mainGoal, null, wordBar, emojiSelectionSettings);
            designs.add(aDesign);
            // If two rows share an id, the map keeps only the later design, while designs keeps
            // both.
            designsById.put(aDesign.getId().toString(), aDesign);
            // The design stays in both collections even when ensureChildren returns false. The
            // message is shown only on debug builds.
            if (aDesign.ensureChildren() == false && DesignerApp.isDebugBuild()) {
                DesignerApp.showMessage(StringResources.getString2(ResourceIds2.message_design_error) + aDesign.getName());
            }

            cursor.moveToNext();
        }
    }

    /**
     * Same lazy, cached build as loadHowToStep, here for the function step page. In this method
     * dirtyFunctions serves as the in-progress flag.
     */
    public static KeyboardPage2 loadStepFunction() {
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
                // The first argument is matched against this page's asset, so it keeps the asset's
                // spelling, not the one used on the other pages.
                popupPageTwo.replaceLabel("Aktion", StringResources.getString2(ResourceIds2.label_action));
                popupPageTwo.replaceLabel("Function", StringResources.getString2(ResourceIds2.label_function));
                popupPageTwo.replaceLabel("Press", StringResources.getString2(ResourceIds2.label_press));
                // Both "Press" and "Press2" map to the same localized label_press string.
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
                // The single-letter labels are replaced after the longer labels above that contain
                // the same letters.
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
}
