package app.core;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import app.keyboard.Category;
import app.keyboard.GridCell;
import app.keyboard.KeyFunction;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardTheme2;
import app.keyboard.MessageQueue;
import app.keyboard.PageLayout;
import app.keyboard.RegisteredItem;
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
import java.util.Locale;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * Opens the keyboard database and keeps the loaded designs, keys and functions in static maps and
 * lists. These are shared by every caller, and the loaders read through the single static
 * instance. The setup wizard pages are also loaded here from assets and cached.
 */
public class KeyboardDatabase extends SQLiteOpenHelper {
    private static List registeredItems;
    private static KeyboardDatabase instance;
    private static KeyboardDesign selectedDesign;
    private static Category selectedMode;
    private static Category previousMode;
    private static String activeWordList;
    private static ArrayList<KeyboardDesign> designs;
    private static String lastStatusText;
    private static boolean refreshEnabled = true;
    private static boolean cacheEnabled = true;
    private static boolean validationEnabled = true;
    private static boolean notifyEnabled = true;
    private static GridCell selectedPopupKey;
    private static List prefetchedStructures;
    private static final TreeMap cache = new TreeMap<>();
    private static final TreeMap designsById = new TreeMap<>();
    private static final TreeMap keysById = new TreeMap<>();
    private static final TreeMap keysById2 = new TreeMap<>();
    private static final TreeMap designsByName = new TreeMap<>();
    private static final TreeMap actionsById = new TreeMap<>();
    public static int smallSize = 9;
    public static int mediumSize = 14;
    public static int largeSize = 18;
    public static int maxSize = 40;
    private static boolean autoCapitalize = false;
    private static boolean firstLoad = true;
    private static boolean loadingDesigns = false;
    private static boolean loadingKeys = false;
    private static boolean loadingFunctions = false;
    private static final HashMap<String, CodeBlock> codeBlocksByName = new HashMap<>();
    private static int pendingCount = 0;
    private static final HashMap colorsById = new HashMap<>();
    private static List recentItems = new ArrayList<>();
    private static final HashMap registeredItemsById = new HashMap<>();
    private static boolean dirtyDesign = false;
    private static boolean dirtyKeys = false;
    private static boolean loadingActivationStep = false;
    private static boolean loadingSelectionStep = false;
    private static boolean loadingIntroStep = false;
    private static boolean pendingReload = false;
    private static MessageQueue activationStep = null;
    private static MessageQueue pageTwo = null;
    private static MessageQueue pageThree = null;

    /**
     * Picks the design and mode for a structure key and orientation. The result is always a
     * two-element array {design, mode}. Both are null when no designs are loaded. When designs
     * exist but none matches, the first design and its first mode are used.
     */
    public static Object[] resolveStructures(int structureKey, boolean isLandscape) {
        int modeType;
        // The design type to match depends on the system keyboard state. While a redraw is
        // pending, the designer's current layout decides the mode for this key; without a layout,
        // compact is used.
        if (!DesignerApp.isSystemKeyboard()) {
            modeType = KeyboardDesign.TYPE_NONE;
        } else if (!DesignerApp.isRedrawPending()) {
            if (DesignerApp.isDirectDesign2()) {
                modeType = KeyboardDesign.TYPE_COMPACT;
            } else {
                modeType = KeyboardDesign.TYPE_STANDARD;
            }
        } else {
            if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getCurrentLayout() != null) {
                modeType = DesignerApp.getDesignerOrNull().getCurrentLayout().getModeAt(structureKey);
            } else {
                modeType = KeyboardDesign.TYPE_COMPACT;
            }
        }
        boolean isNumericMode = (structureKey & 2) == 2;
        // Bit values 3 include bit 2, so a text key also counts as numeric. Key 3 sets both flags,
        // key 6 sets numeric and window, and key 1 sets none of the three.
        boolean isTextMode = (structureKey & 3) == 3;
        boolean isWindowMode = (structureKey & 4) == 4;
        // The static list is read once so that all of this method works on the same list.
        ArrayList<KeyboardDesign> structures = designs;
        KeyboardDesign match = null;
        Category modeResult = null;
        if (structures != null) {
            for (KeyboardDesign design : structures) {
                for (Category mode : (List<Category>) design.getModes()) {
                    if (design.getType() == modeType) {
                        // The match == null checks apply only until the first hit. Every later
                        // mode that passes a numeric, text or window check replaces the earlier
                        // result, so the last such mode in list order wins.
                        if ((isLandscape && match == null && mode.isPortraitText()) || (!isLandscape && match == null && mode.isLandscapeText()) || (isLandscape && isNumericMode && mode.isPortraitNumber()) || (!isLandscape && isNumericMode && mode.isLandscapeNumber()) || (isLandscape && isTextMode && mode.isPortraitPhone()) || (!isLandscape && isTextMode && mode.isLandscapePhone()) || (isLandscape && isWindowMode && mode.isHidden()) || (!isLandscape && isWindowMode && mode.isLocked())) {
                            match = design;
                            modeResult = mode;
                        }
                    }
                }
            }
        }
        // The fallback applies only when no mode matched in any design of the wanted type.
        if (match == null && structures != null && !structures.isEmpty()) {
            match = structures.get(0);
            modeResult = match.getFirstMode();
        }
        return new Object[]{match, modeResult};
    }

    public static MessageQueue getIntroStep() {
        // The page is loaded once and then cached. The loading flag is set before reading, so a
        // call made while loading returns null instead of starting a second load.
        if (pageThree == null && !loadingIntroStep) {
            try {
                loadingIntroStep = true;
                StringBuilder result = new StringBuilder();
                AssetManager assetManager = KDHolder.getAppContext().getAssets();
                InputStream input = assetManager.open("setup_wizard_stickure_step_keyboard_activated_and_selected.json");
                // The asset is decoded as UTF-16. readLine drops the line breaks, so the lines are
                // joined without separators before parsing.
                InputStreamReader isr = new InputStreamReader(input, StandardCharsets.UTF_16);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();

                // Parse collected content as JSON
                JSONObject json = new JSONObject(result.toString());

                MessageQueue header = new MessageQueue(json);
                // The page is cached before the labels are replaced. An exception in the steps
                // below still leaves this partly prepared page as the one returned from now on.
                pageThree = header;

                // Replace default labels
                header.replaceLabel("Activate", StringResources.getString2(ResourceIds2.ACTIVATE_LABEL_INTRO));
                header.replaceLabel("Select", StringResources.getString2(ResourceIds2.SELECT_INTRO_LABEL));
                header.replaceLabel("Now everything is ready", StringResources.getString2(ResourceIds2.EVERYTHING_READY));
                header.replaceLabel("to design your own keyboard!", StringResources.getString2(ResourceIds2.DESIGN_OWN_KEYBOARD));

                // The sentinel row is handled once after the labels are replaced, and the elements
                // are then released.
                header.handleInput(DatabaseRow.createSentinel());
                header.releaseElements();

                loadingIntroStep = false;
            } catch (Exception ex) {
                // the loading flag stays set, so a failed step is not loaded again
            }
        }
        return pageThree;
    }

    private static void loadFunctions(int source) {
        // The query filter picks key functions (source 0) or popup functions (any other source).
        // Sorting by actionPosition adds the functions to each key in that order.
        Cursor cursor = instance.getReadableDatabase()
                .query("Function",
                new String[]{"_id", "actionPosition", "modeID", "keyID", "popupKeyID", "type", "actionType", "symbol",
                "output", "targetDesignID", "targetModeID", "isReturnLastMode", "markOption", "deleteOption",
                "cursorOption", "repeatAfterFirstTouch", "repeatPeriod", "fontSize", "xCorrection", "yCorrection",
                "showVersionInfo", "usageCondition"}, source == 0 ? "keyID != ''" : "popupKeyID != ''", null, null, null,
                "actionPosition ASC");
        int idColumn = getColumnIndex(cursor, "_id");
        // The key id columns use getColumnIndexOrThrow, so a table without them fails here rather
        // than on the first row.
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
                // Timing only runs in debug mode. Read time is measured from the same start as
                // lookup time, so it includes the lookup.
                rowStart = System.currentTimeMillis();
                lookupStart = System.currentTimeMillis();
            }
            AppId functionId = new AppId(cursor.getString(idColumn));
            PageLayout key = keyFromCursor(cursor, keyIdColumn);
            GridCell popupKey = popupKeyFromCursor(cursor, popupKeyIdColumn);
            Category mode = modeFromCursor(cursor, modeIdColumn);
            if (DesignerApp.isDebugMode()) {
                lookupSeconds += (System.currentTimeMillis() - lookupStart) / 1000.0F;
            }
            int actionPosition = cursor.getInt(actionPositionColumn);
            int type = cursor.getInt(typeColumn);
            int actionType = cursor.getInt(actionTypeColumn);
            KeySymbol symbol = symbolFromCursor(cursor, symbolColumn);
            boolean defaultOutput = KeyFunction.usesDefaultSymbol(type);
            String output = cursor.getString(outputColumn);
            KeySymbol outputSymbol;
            // Default-symbol types ignore the output column. For other types an empty or null
            // output gives no output symbol at all.
            if (defaultOutput) {
                outputSymbol = KeySymbol.createDefault();
            } else if (output != null && !output.isEmpty()) {
                outputSymbol = new KeySymbol(output);
            } else {
                outputSymbol = null;
            }
            KeyboardDesign targetDesign = designFromCursor(cursor, targetDesignIdColumn);
            Category targetMode = modeFromCursor(cursor, targetModeIdColumn);
            boolean returnLastMode = cursor.getInt(returnLastModeColumn) == 1;
            int markOption;
            // Type 29 stores its own value in the markOption column. It is passed on as type29Mark
            // below, so the general mark option is forced to 0 here.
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
            // These types store an integer in the output column, read as a number instead of text.
            // Types 32 and 34 default to 1 when the row has another type; the rest default to 0.
            int type20Value = type == 20 ? cursor.getInt(cursor.getColumnIndexOrThrow("output")) : 0;
            int type29Mark = type == 29 ? cursor.getInt(cursor.getColumnIndexOrThrow("markOption")) : 0;
            int type24Value = type == 24 ? cursor.getInt(cursor.getColumnIndexOrThrow("output")) : 0;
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
            // Type 38 keeps three integers in the output column as "a|b|c": "10|20|30" gives 10,
            // 20 and 30. The pipe is escaped because split takes a regular expression. Any other
            // part count gives three zeros; "10|20|" splits into only two parts because trailing
            // empty parts are dropped. A non-numeric part throws NumberFormatException, which
            // nothing here catches, so it stops the whole load.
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
            // in codeBlocksByName, so those blocks must be registered before this load, or the
            // function gets no code block.
            if (type == 42 && output != null && codeBlocksByName.containsKey(output)) {
                codeBlock = codeBlocksByName.get(output);
            } else {
                codeBlock = null;
            }
            if (DesignerApp.isDebugMode()) {
                readSeconds += (System.currentTimeMillis() - rowStart) / 1000.0F;
                createStart = System.currentTimeMillis();
            }
            KeyFunction function;
            // Source 0 builds key functions and source 1 builds popup functions. For any other
            // value the rows are still read, but nothing is created or stored.
            if (source == 0) {
                function = new KeyFunction(functionId, actionPosition, mode, key, type, symbol, outputSymbol,
                        repeatAfterFirstTouch, repeatPeriod, targetDesign, targetMode, returnLastMode, markOption,
                        deleteOption, cursorOption, fontSize, xCorrection, yCorrection, showVersionInfo, type23Text,
                        type20Value, type24Value, type28Text, type29Mark, type30Text, type32Value, type33Text,
                        type34Value, type36Text, tripleFirst, tripleSecond, tripleThird, usageCondition, type43Mark,
                        type43Delete);
                if (key != null) {
                    key.addFunction(actionType, mode, function);
                }
            } else if (source == 1) {
                function = new KeyFunction(functionId, mode, popupKey, type, symbol, outputSymbol,
                        repeatAfterFirstTouch, repeatPeriod, targetDesign, targetMode, returnLastMode, markOption,
                        deleteOption, cursorOption, fontSize, xCorrection, yCorrection, showVersionInfo, type23Text,
                        type20Value, type24Value, type28Text, type29Mark, type30Text, type32Value, type33Text,
                        type34Value, type36Text, tripleFirst, tripleSecond, tripleThird, usageCondition, type43Mark,
                        type43Delete);
                if (popupKey != null) {
                    // A popup function records the id of the popup that owns its key, as well as
                    // being attached to the key.
                    function.setPopupId(popupKey.getPopup().getId());
                    popupKey.addFunction(function);
                }
            } else {
                function = null;
            }
            if (function != null) {
                // Functions are indexed by id even when their key or popup key could not be
                // resolved. A later row with the same id replaces the earlier entry.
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

    public static List getDesignItems() {
        List<KeyValuePair> list = new ArrayList<>();
        ArrayList<KeyboardDesign> structures = designs;
        if (structures != null) {
            for (KeyboardDesign design : structures) {
                // In debug mode the label gets the element count and symbol 31 in parentheses
                // after the design name.
                String name = new StringBuilder().append(design.getName())
                        .append(DesignerApp.isDebugMode() ? String.format(Locale.US, " (%d%s)",
                        Integer.valueOf(DesignAnalyzer.countElements(design)), StringResources.getSymbol(31)) : "")
                        .toString();
                list.add(new KeyValuePair(design, name));
            }
        }
        return list;
    }

    public static MessageQueue getActivationStep() {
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

                MessageQueue header = new MessageQueue(json);
                activationStep = header;

                // This runs before the generic label replacements below.
                header.updateByLabel(50, "ButtonActivate", "Activate");

                // Replace all other default labels
                header.replaceLabel("Activate", StringResources.getString2(ResourceIds2.ACTIVATE_LABEL));
                header.replaceLabel("Select", StringResources.getString2(ResourceIds2.SELECT_LABEL));
                header.replaceLabel("Push the button above", StringResources.getString2(ResourceIds2.PUSH_BUTTON_ABOVE));
                header.replaceLabel("to activate Keyboard Designer", StringResources.getString2(ResourceIds2.ACTIVATE_KEYBOARD_DESIGNER));

                header.handleInput(DatabaseRow.createSentinel());
                header.releaseElements();

                loadingActivationStep = false;
            } catch (Exception ex) {
                // the loading flag stays set, so a failed step is not loaded again
            }
        }
        return activationStep;
    }

    private static void loadKeys(int source) {
        KeyboardDatabase dbh = KeyboardDatabase.instance;

        Cursor dbCursor = dbh.getReadableDatabase().query(
                "Key", new String[]{"_id", "designID", "popupID", "rowNumber", "width", "height",
                "sureTypeZonePercent", "colorSetID", "colorSetMarkedID", "isPreselectedInPopup"},
                source == 0 ? "designID != ''" : "popupID != ''", null, null, null, "rowNumber, columnNumber");
        int idColumn = dbCursor.getColumnIndexOrThrow("_id");
        // Unlike the other columns, a missing designID column gives -1 here instead of an
        // exception.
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

            // Keys are added only when their design or popup resolves. Other rows are skipped
            // without notice.
            if (source == 0 && design != null) {
                PageLayout key1 = design.createKey(keyId, rowNr, keySizePercentX, keySizePercentY, keySureTypeZonePercent, keyColorIdLatched, keyColorIdLocked);
                // Design keys and popup keys go into separate maps, keyed by the key id string.
                keysById2.put(key1.getKeyId().toString(), key1);
            }

            if (source == 1 && categoryEntity != null) {
                GridCell key1 = categoryEntity.addKeyFromSets(keyId, rowNr, keySizePercentX, keySizePercentY, keyColorIdLatched, keyColorIdLocked, preselectedInPopup);
                designsByName.put(key1.getKeyId().toString(), key1);
            }

            dbCursor.moveToNext();
        }
    }

    public static void setNotifyEnabled(boolean notifyEnabled) {
        KeyboardDatabase.notifyEnabled = notifyEnabled;
    }

    /**
     * First registration wins: an item whose id is already known is ignored. registeredItems must
     * be set before the first call.
     */
    public static void registerItem(RegisteredItem item) {
        if (!registeredItemsById.containsKey(item.getId())) {
            registeredItems.add(item);
            registeredItemsById.put(item.getId(), item);
        }
    }

    /**
     * A labelResourceId of -1 leaves out the leading entry with a null key. A designType of -1
     * lists the modes of every design. Shared-type designs are listed both when compact and when
     * standard is requested.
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
                for (Category mode : (List<Category>) design.getModes()) {
                    list.add(new KeyValuePair(mode, mode.getName()));
                }
            }
        }
        return list;
    }

    public static MessageQueue getSelectionStep() {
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

                MessageQueue header = new MessageQueue(json);
                pageTwo = header;

                header.updateByLabel(50, "ButtonSelect", "Select");

                // Replace all other default labels
                header.replaceLabel("Activate", StringResources.getString2(ResourceIds2.ACTIVATE_LABEL_INTRO));
                header.replaceLabel("Select", StringResources.getString2(ResourceIds2.SELECT_LABEL));
                header.replaceLabel("Push the button above", StringResources.getString2(ResourceIds2.PUSH_BUTTON_ABOVE));
                header.replaceLabel("to select Keyboard Designer", StringResources.getString2(ResourceIds2.SELECT_KEYBOARD_DESIGNER));

                header.handleInput(DatabaseRow.createSentinel());
                header.releaseElements();

                loadingSelectionStep = false;
            } catch (Exception ex) {
                // the loading flag stays set, so a failed step is not loaded again
            }
        }
        return pageTwo;
    }
}
