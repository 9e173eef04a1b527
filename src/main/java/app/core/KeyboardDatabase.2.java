package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.VibrationEffect;

import app.keyboard.Category;
import app.keyboard.KeyboardBundle;
import app.keyboard.KeyboardConfig;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardPage2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.Template;
import app.keyboard.Tooltip;
import app.keyboard.WordList;
import app.keyboard.ActionRecord;
import app.res.KeyboardLoadTask;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.script.CodeBlock;
import de.renrivia.keyboarddesigner.Controls.DesignDialogs;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardDatabase extends SQLiteOpenHelper {
    public static int PROGRESS_MODE_EXPORT = 4;
    public static int ERROR_MESSAGE_TYPE = 5;
    public static int TYPE_LANDSCAPE_TEXT = 6;
    public static int settingIndex7 = 7;
    public static int settingIndex8 = 8;
    public static int maxPopupRows = 9;
    public static int modeKey = 10;
    public static int settingIndex11 = 11;

    public static int ERROR_MESSAGE_RESTART = 15;
    public static int ERROR_MESSAGE_SAVE=16;
    public static int settingIdPadding = 25;
    public static int ACTIONS_UPDATED = 28;

    private static final TreeMap cache = new TreeMap();
    private static final TreeMap designsById = new TreeMap();
    private static final TreeMap keysById = new TreeMap();
    private static final TreeMap colorKeySetsById = new TreeMap();
    private static final TreeMap keysById2 = new TreeMap();
    private static final TreeMap actionsById = new TreeMap();
    private static String[] settingValues = null;

    private static int keyboardWidthMm = 999999;
    private static int screenHeightMm = 999999;

    private static List allEntries;
    private static String activeWordListName;
    private static List wordLists;
    private static KeyboardDatabase db;
    private static KeyboardDesign currentDesign;
    private static Member currentKey;
    private static boolean dataLoaded = false;
    private static boolean defaultEnabled = true;
    private static VibrationEffect vibrationEffect;
    private static boolean designLanguageAdded = false;
    private static boolean dirtyKeys = false;
    private static final HashMap colorsById=new HashMap();
    private static final HashMap columnIndexCache=new HashMap();
    private static KeyboardKey activeSession = null;
    private static List pendingDeletes = new ArrayList();
    private static int activeIndex = -1;
    private static ArrayList designs;
    private static final HashMap activeWordLists = new HashMap();
    private static ActionRecord callback;
    private static boolean prepared = false;
    private static boolean dirtyDesign = false;
    private static List colorSeparators;
    private static int counter;
    private static boolean errorLogging = false;
    private static KeyboardPage2 mainWindow = null;
    private static KeyboardPage2 cachedPageThree = null;
    private static boolean cacheEnabled = true;

    public static KeyboardDesign importDesigns(List designIds, JSONObject json, boolean overwriteDesigns, boolean useOldTransition, boolean isKeyboardUserInger, KeyboardBundle keyboardBundle, boolean indexText) {
        KeyboardDesign firstDesign = null;
        try
        {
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
                    // A null id list imports everything; ids beginning with "Pos#" are imported
                    // even when not listed. An entry without an ID gets a freshly generated one.
                    if (designIds==null || designIds.contains(designId) || designId.startsWith("Pos#"))
                    {
                        KeyboardDesign design;
                        importedDesignCount+=1;
                        if ((isKeyboardUserInger) && (designIds!=null) && (!designIds.isEmpty())) {
                            DesignDialogs.postNumberProgress( true, importedDesignCount /designIds.size()*100);
                        }
                        // An existing design is updated in place only when overwriting is
                        // requested; otherwise a new design is created.
                        if ((designsById.containsKey(designId)) && (overwriteDesigns))
                        {
                            design = ((KeyboardDesign) designsById.get(designId));
                        if (design != null) {
                            design.loadFromJson((JSONObject) designArray.get(i), true, useOldTransition);
                        }
                    }
                    else
                    {
                        // The new design keeps its imported id only when that id is non-empty and
                        // not already taken.
                        design = createDesign((JSONObject)designArray.get(i), ((
                                                     (!designId.isEmpty()) && (designsById.containsKey(designId) == false))), useOldTransition);
                    }
                    if (design != null) {
                        design.invalidate();
                        modifiedDesigns.add(design);
                        if (keyboardBundle != null) {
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
            // Saving waits until every design is loaded, so applyWordsToItems can see the whole
            // imported set.
            for (KeyboardDesign design : modifiedDesigns) {
                design.applyWordsToItems(modifiedDesigns);
                saveDesign(design, true, indexText);
            }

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
        // The first design created or updated is returned. The result is null when nothing
        // matched, or when a JSON error struck before any design was built.
        return firstDesign;
    }

    public static void prepare()
    {
        // Only the first call does any work: the shared counter is bumped on every call, so the
        // second and later calls return at once, even if the first one failed partway.
        if (++SearchConfig.index>1)
        {
            return;
        }
        try {

        DesignerApp.logTiming("START prepare...()");
        // Designs are loaded before modes, keys, functions and popups. The *FromCursor helpers
        // resolve ids only against entries already held in the maps and return null for anything
        // not yet loaded.
        startLoadThread();
        loadColorKeySets();
        DesignerApp.logTiming("START prepare...() Part 0.1");
        designs = new ArrayList<>();
        loadDesigns();
        DesignerApp.logTiming("START prepare...() Part 0.2");
        loadModes();
        DesignerApp.logTiming("START prepare...() Part 0.3");
        // Keys and functions are loaded in two passes, 0 and then 1, with popups loaded between
        // them.
        loadKeys(0);
        DesignerApp.logTiming("START prepare...() Part 0.4");
        loadFunctions(0);
        DesignerApp.logTiming("START prepare...() Part 0.5");
        loadPopups();
        DesignerApp.logTiming("START prepare...() Part 0.6");
        loadKeys(1);
        DesignerApp.logTiming("START prepare...() Part 0.7");
        loadFunctions(1);
        DesignerApp.logTiming("START prepare...() Part 0.8");
        clearCaches();
        DesignerApp.logTiming("START prepare...() Part 1");
        if (designLanguageAdded) {
            normalizeSpecialKeys();
        }
        if (dirtyKeys) {
            renumberAll();
        }
        // With no designs after loading, a load task is started, and the design refresh below is
        // skipped.
        if (designs.isEmpty()) {new KeyboardLoadTask().execute();}
        DesignerApp.logTiming("START prepare...() Part 2: word list");
        loadWordLists();
        DesignerApp.logTiming("START prepare...() Part 3");
        loadSettings();
            DesignerApp.setOptionEnabled(getSettingString(settingIdPadding).equals("1"));
            refreshNeedsUpdate();
        DesignerApp.logTiming("START prepare...() Part 4");
        EmojiManager.loadCategoriesAsync();
        prepared = true;
        if (!designs.isEmpty())
        {
            DesignerApp.refreshDesign();
            if (DesignerApp.getDesignerOrNull() != null) {DesignerApp.getDesignerOrNull().onDesignsLoaded();}
        }
            DesignerApp.logTiming("DONE prepare...() Part 5");
        } catch (Exception e) {
            if (DesignerApp.isDebugBuild()) {handleError(e);}
        }
    }

    public static void releaseWordLists(int listId)
    {
        // Every list with a matching id is emptied but stays in wordLists.
        for (WordList wordList : (List<WordList>) wordLists) {
            if (wordList.getListId() == listId)
            {
                wordList.setSource(null);
                wordList.clearWords();
            }
        }
    }

    public static CharSequence exportDesigns(List designIds, List targetWordEntries, String keyboardUser, String keyboardName, String keyboardUserInger, int userInput, boolean isKeyboardName) {
        JSONObject json = new JSONObject();
        try {
            json.put("App Name", "Keyboard Designer");
            json.put("App Website", "www.keyboarddesigner.com");
            json.put("Export Version", 1.0D);
            // Mode 3 omits the timestamp; mode 4 is the only mode that posts progress.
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
            // When specific designs are requested, the jd/jm ids are reset to -1 on every loaded
            // design and all of its modes, not only on the requested ones.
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
            // A null list exports every loaded design, while an empty list leaves out the
            // "Designs" key entirely.
            if ((designIds == null) || (!designIds.isEmpty()))
            {
                json.put("Designs", new JSONArray());
                // The passed list is used directly as KeyboardDesign objects, so callers must put
                // designs in it, not ids.
                List<KeyboardDesign> designs = designIds == null ? KeyboardDatabase.designs : designIds;
                for (int i = 0; i < designs.size(); i++)
                {
                    KeyboardDesign design = designs.get(i);
                    // Row numbers follow the position in the export list, so they are assigned
                    // before any design writes itself.
                    design.setRowNumber(i);
                }

                int designsProcessed = 0;
                int designsCount = 0;
                for (KeyboardDesign design : designs)
                {
                    design.writeJson(json, designsCount, userInput);
                    designsCount++;
                    if (userInput == 4) {
                        // Float division keeps the percentage from sticking at 0; 3 of 4 designs
                        // gives 75.
                        designsProcessed = (int)((float) designsCount / designs.size() * 100.0F);
                        DesignDialogs.postNumberProgress( true, designsProcessed);
                    }
                }
            }
            // Same rule as for designs: null exports every word list, and an empty list writes no
            // "WordLists" key.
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
                // The upper bound is inclusive, so SPAN + 1 categories are visited; CaID is
                // 1-based, so category FIRST_CATEGORY is written as 1 and FIRST_CATEGORY + 2 as 3.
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

                    // Categories with no emojis get no entry at all.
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
        return toJsonText(json, 0);
    }

    private static KeyboardDesign designFromCursor(Cursor cursor, int columnIndex) {
        String designId = cursor.getString(columnIndex);
        if (designId != null)
        {
            KeyboardDesign design = designsById.containsKey(designId) ? (KeyboardDesign)designsById.get(designId) : null;
            return design;
        }
        return null;
    }

    static void importFromText(List authors, CharSequence words) {
        try {
            // Text imports overwrite existing designs and apply the old transition handling.
            importDesigns(authors, new JSONObject(words.toString()), true, true, false, null, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleError(Exception ex) {
        ErrorReport errorReport = new ErrorReport(ex);
        // In debug sessions, once data is loaded, or when setting 7 is "1", the report is stored
        // in setting 5 and then rethrown as a RuntimeException with the original message and stack
        // trace, so the caller's flow is cut here.
        if ((Debug.isDebuggerConnected()) || (dataLoaded) || ((isDatabaseOpen()) && (getSettingString(settingIndex7).equals("1")))) {
            RuntimeException exception = new RuntimeException(ex.getMessage());
            exception.setStackTrace(ex.getStackTrace());

            setSetting(ERROR_MESSAGE_TYPE, errorReport.toJson());
            if ((DesignerApp.getActivity() != null) && (DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getToolbar() != null)) {
                DesignerApp.getActivity().runOnUiThread(new DeferredRunnable());
            }
            throw exception;
        }
        // Otherwise nothing is thrown: a reportable error is stored and shown for 3000 ms, and any
        // failure while reporting is swallowed.
        try {
            if ((isDatabaseOpen()) && (errorReport.isReportable())){
                setSetting(ERROR_MESSAGE_TYPE, errorReport.toJson());
                KeyboardView talentsView = KeyboardView.getViewById(ResourceIds.keyboardView);
                if (talentsView != null) {
                    talentsView.showMessage(StringResources.getString2(ResourceIds2.errorReportedMessage), 3000);
                }
                if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getToolbar() != null)) {
                    DesignerApp.getDesignerOrNull().getToolbar().showErrorIcon();
                }
            }
        } catch (Exception e) {
        }
    }

    /** Resolves a reference of the form "R&lt;designId&gt;:&lt;keyId&gt;" to the design and its key. */
    public static Object[] resolveKeyReference(String reference) {
        // The colon must come after at least one character past "R", so the design id is never
        // empty; "Rabc:k1" gives design "abc" and key "k1".
        if (reference.startsWith("R") && reference.indexOf(':') > 1) {
            String[] parts = reference.substring(1).split(":");
            if (designsById.containsKey(parts[0])) {
                KeyboardDesign design = (KeyboardDesign) designsById.get(parts[0]);
                if (designsById.containsKey(parts[0])) {
                    // The key is looked up in the global key map, not within the design, and may
                    // be null.
                    return new Object[] { design, keysById.get(parts[1]) };
                }
            }
        }
        return null;
    }

    public static CodeBlock createBundle()
    {
        CodeBlock block = new CodeBlock();
        block.setBlockId(AppId.generate());
        block.setName(StringResources.getString2(ResourceIds2.defaultBlockName));
        registerHandler(block);
        exportBundle(block);

        KeyboardEditorDialog.refreshRepeatSpinner();
        return block;
    }

    public static List collectOtherKeys(KeyboardDesign design) {
        List<Member> whole = new ArrayList();
        for (KeyboardDesign designItem : (List<KeyboardDesign>) designs) {
            // The given design itself is skipped; equality decides what counts as the same design.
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
            if (json.has("WordLists"))
            {
                final JSONArray wordLists = json.getJSONArray("WordLists");
                for (int i = 0; i < wordLists.length(); i++) {
                    // Tasks run on the thread pool, so word lists finish loading after this
                    // returns and in no fixed order.
                    new WordLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { wordLists.toString(), 0 });
                }
            }
            else
            {
                String jsonText = json.toString();
                // Without a "WordLists" key, the whole object is handed to a single task.
                new WordLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { jsonText, 0 });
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

    public static void notifyTextChanged(CharSequence text, int start, int count)
    {
        // counter is a 1-based position into colorSeparators; 0 means none is selected, and
        // counter equal to the size selects the last entry.
        if ((colorSeparators == null) || (counter > colorSeparators.size()) || (counter == 0)) {
            return;
        }
        if (colorSeparators.get(counter - 1) != null) {
            ((Tooltip) colorSeparators.get(counter - 1)).update(text, start, count);
        }
    }

    public static KeyboardDesign findDesignByKey(AppId key)
    {
        KeyboardDesign linkedDesign=null;
        for (KeyboardDesign design : (List<KeyboardDesign>) designs)
        {
            // No early exit: if several designs match, the last one wins. The result is null when
            // none matches.
            if (design.getId().sameAs(key)) {linkedDesign=design;}
        }
        return linkedDesign;
    }

    public static Category createWordList()
    {
        KeyboardPage2 keyboardPage = KeyboardPage2.create(0, 41, 500, 500, KeyboardPage2.nextId(), 20, Category.getStickuresCategory());
        Category wordList = keyboardPage.getFolder();
        // The folder is registered in both collections before its page is saved.
        allEntries.add(wordList);
        activeWordLists.put(wordList.getKey(), wordList);
        savePage(keyboardPage, false, true);
        return wordList;
    }

    public static Iterable getDesigns()
    {
        return designs;
    }

    public static void ensureInstance(boolean doStartSession)
    {
        // The helper is created once and kept for later calls.
        if (db == null) {
            db = new KeyboardDatabase();
        }
        if (doStartSession) {
            startSession();
        }
    }

    public static void dispatchEvent(KeyValuePair value)
    {
        if (callback != null) {
            callback.addEvent(value);
        }
    }

    public static Member findKey(AppId key)
    {
        Member linkedKey=null;
        for (KeyboardDesign design : (List<KeyboardDesign>) designs)
        {
            for (Member key2 : (List<Member>) design.getModes())
            {
                // As with designs, the last matching mode across all designs wins.
                if (key2.getIdentifier().sameAs(key)) {linkedKey=key2;}
            }
        }
        return linkedKey;
    }

    public static KeyboardDesign createDesign(JSONObject data, boolean newEntry, boolean copyMode)
    {
        KeyboardDesign design;
        if (data == null) {
            // A blank design takes the next list position as its index.
            design = new KeyboardDesign(designs.size());
            design.getFrame().setScrollPosition(0);
            if ((copyMode) && (design.getModes().size() > 0)) {
                // In copy mode the first mode becomes the only portrait and landscape text mode of
                // its layout type: each flag is cleared layout-wide first.
                clearQuaternaryFlagOfLayout(design.getType());
                ((Member) design.getModes().get(0)).setPortraitText(true);
                clearFlagOfLayout(design.getType());
                ((Member) design.getModes().get(0)).setLandscapeText(true);
            }
        } else {
            design = new KeyboardDesign(data, newEntry, copyMode, false, designs.size());
        }
        // The design is added to the list and saved before it is registered by id.
        designs.add(design);
        saveDesign(design, true, false);
        designsById.put(design.getId().toString(), design);
        return design;
    }

    private static Template textFromCursor(Cursor cursor, int columnIndex)
    {
        String textId = cursor.getString(columnIndex);
        if (textId != null)
        {
            if (cache.containsKey(textId)) {
                android.support.wearable.view.f_2.a(cache.get(textId));
            }
        }
        return null;
    }

    public static void startSession()
    {
        // Basic setup runs only while the design is not dirty; the update check runs every time.
        if (!dirtyDesign) {
            doBasicSetup2();
        }
        refreshNeedsUpdate();
    }

    public static void resetLayoutStamp()
    {
        // This is the same value the field starts with.
        screenHeightMm = 999999;
    }

    public static void closeActiveSession()
    {
        if (activeSession != null)
        {
            FileStore.deleteStartFunction();
            activeSession=null;
        }
    }

    public static Member createKey(KeyboardDesign design, JSONObject data, boolean newKey, boolean copyOnly)
    {
        Member newMember = new Member(design, data, newKey, copyOnly);
        design.addMode(newMember);
        return newMember;
    }

    private static KeyboardKey actionFromCursor(Cursor cursor, String columnName) {
        String actionId = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        if (actionId != null)
        {
            KeyboardKey action = actionsById.containsKey(actionId) ? (KeyboardKey)actionsById.get(actionId) : null;
            return action;
        }
        return null;
    }

    public static boolean isErrorLogging()
    {
        return errorLogging;
    }

    public static void resetCaches()
    {
        keyboardWidthMm = 999999;
        vibrationEffect = null;
    }

    public static void showSaveHint(KeyboardDesign design)
    {
        // The hint stays hidden while a debugger is attached.
        if ((!Debug.isDebuggerConnected()) && (DesignerApp.getDesignerOrNull() != null))
        {
            String hintText = StringResources.getString2(ResourceIds2.saveHint);
            DesignerApp.getDesignerOrNull().showHint(hintText);
        }
    }

    public static WordList saveWordList(AppId id, String language, String displayName, boolean isKeepalive)
    {
        SQLiteDatabase db = KeyboardDatabase.db.getReadableDatabase();
        // An existing list is matched by import id and by language, ignoring case.
        Cursor cursor = db.query("WordList", new String[] {"_id" }, "importID = ? AND UPPER(language) = ?", new String[] {id.toString(), language.toUpperCase() }, null, null, null);
        WordList wordList = null;
        long wordListId;
        if (cursor.getCount() == 0)
        {
            // An empty id is replaced by a new one, so inserted rows never share the empty id.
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
            // ContentValues keeps the last put for a key, so usageStatus is stored as 1.
            values.put("usageStatus", Integer.valueOf(1));
            wordListId = db.insert("WordList", null, values);
            wordList = new WordList((int)wordListId, displayName, id, new Date(), language, isKeepalive, WordList.MODE_VISIBLE);
            wordLists.add(wordList);
        }
        else
        {
            cursor.moveToFirst();
            wordListId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            ContentValues values = new ContentValues();
            values.put("name", displayName);
            // On update the language is stored upper-cased, while a fresh insert stores it as
            // given.
            values.put("language", language.toUpperCase());
            db.update("WordList", values, "_id = ?", new String[] { wordListId + "" });
            // The returned list is the in-memory one with the same row id, or null if it is not
            // held in wordLists.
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

    private static PageLayout emojiCategoryFromCursor(Cursor cursor, int columnIndex)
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

    public static boolean isLoaded(AppId identifier)
    {
        return colorsById.containsKey(identifier.toString());
    }

    public static void clearPending()
    {
        activeWordListName=null;
    }

    public static void reportSaveFailure()
    {
        screenHeightMm = 999999;
        // Each call flips the sign of the stored value, so 3 becomes -3 and a second call gives 3
        // again.
        int rowCount = -getSettingInt(ERROR_MESSAGE_SAVE);
        setSetting(ERROR_MESSAGE_SAVE, rowCount + "");
        if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getSettingsView() != null)) {
            DesignerApp.getDesignerOrNull().getSettingsView().setNeedsRefresh(true);
        }
    }

    public static Category addWordList(String name, String path, Category parent)
    {
        Category folder = FileStore.createStickure(name, path, parent);
        // A null folder registers nothing and leaves the parent unchanged.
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

    private static Member keyFromCursor(Cursor cursor, int columnIndex)
    {
        String keyId = cursor.getString(columnIndex);
        if (keyId != null)
        {
            Member key = keysById.containsKey(keyId) ? (Member)keysById.get(keyId) : null;
            return key;
        }
        return null;
    }

    public static boolean isKeyboardEnabled()
    {
        return defaultEnabled;
    }

    public static void exportBundle(CodeBlock block)
    {
        FileStore.saveCodeBlock(block);
    }

    public static void reportRestartFailure()
    {
        keyboardWidthMm = 999999;
        // Same sign flip as reportSaveFailure, applied to setting 15.
        int rowCount = -getSettingInt(ERROR_MESSAGE_RESTART);
        setSetting(ERROR_MESSAGE_RESTART, rowCount + "");
        if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getSettingsView() != null)) {
            DesignerApp.getDesignerOrNull().getSettingsView().setNeedsRefresh(true);
        }
    }

    private static CharSequence toJsonText(JSONObject json, int level) {
        StringBuilder builder = new StringBuilder("{");
        try {
            // Keys go through a TreeMap so the output always lists them in sorted order, whatever
            // order the JSONObject holds them in.
            Map<String, Object> sortedMap = new TreeMap();

            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                Object value = json.get(key);
                sortedMap.put(key, value);
            }
            for (Map.Entry<String, Object> entry : sortedMap.entrySet()) {
                // Anything longer than the opening brace means an entry is already written and
                // needs a separator.
                if (builder.length() > 1) {
                    builder.append(", ");
                }
                if (entry.getValue().getClass().equals(String.class)) {
                    builder.append(String.format("\"%s\": \"%s\"", new Object[] { entry.getKey(), entry.getValue() }));
                } else if (entry.getValue().getClass().equals(Boolean.class)) {
                    builder.append(String.format("\"%s\": %s", new Object[] { entry.getKey(), ((Boolean)entry.getValue()).booleanValue() ? "true" : "false" }));
                } else if (entry.getValue().getClass().equals(JSONObject.class)) {
                    builder.append(String.format("\"%s\": %s", new Object[] { entry.getKey(), toJsonText((JSONObject)entry.getValue(), level + 1) }));
                } else {
                    builder.append(String.format("\"%s\": %s", new Object[] { entry.getKey(), entry.getValue() }));
                }
            }
        } catch (JSONException e) {}
        // Only the outermost object gets the trailing "End": true marker.
        if (level == 0) {
            builder.append(", \"End\": true}");
        } else {
            builder.append("}");
        }
        return builder.toString();
    }

    public static List collectKeyDesigns(Member key) {
        List<Member> whole = new ArrayList();
        for (KeyboardDesign designItem : (List<KeyboardDesign>) designs) {
            whole.addAll(designItem.collectKeysForMode(key));
        }
        return whole;
    }

}
