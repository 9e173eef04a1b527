/*
 * Holds the stored test values for script system variables as shared static strings, which
 * ScriptParser reads for type 0 runs. load() fills them once from a JSON object kept in keyboard
 * setting 47, and save() writes every field back to that setting under the same keys. reset()
 * restores the built-in placeholder defaults. The loaded flag turns every load() after the first
 * successful one into a no-op.
 */
package app.script;

import app.core.KeyboardDatabase;
import app.core.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all active system variables.
 */

public abstract class SystemVariables {

    /**
     * Set only after a successful parse in load(); reset() leaves it unchanged, so defaults
     * restored by reset() are not overwritten by a later load().
     */
    public static boolean loaded = false;

    /**
     * load() replaces these defaults key by key and reset() restores them; a field whose key is
     * absent from the stored JSON keeps its current value.
     */
    public static String text = "TEXT";
    public static String textMarked = "TEXT_MARKED";
    public static String textBefore = "TEXT_BEFORE";
    public static String textAfter = "TEXT_AFTER";
    public static String textChar = "T";
    public static String textWord = "TEXT_WORD";
    public static String clipboard = "CLIPBOARD";
    public static String appName = "Keyboard Designer";
    public static String appPackage = "com.example.keyboarddesigner";
    /**
     * Cursor and level values are kept as strings, the same form in which save() stores them and
     * load() reads them back.
     */
    public static String cursorStart = "0";
    public static String cursorEnd = "0";
    public static String level = "1";
    public static String language = "EN";

    public static String keySymbolPress = "K";
    public static String designName = "DESIGN_NAME";
    public static String designId = "DESIGN_ID";
    public static String modeName = "MODE_NAME";
    public static String modeId = "MODE_ID";

    public static void load() {

        // Returns at once after the first successful load, so later changes to setting 47 are not
        // reread.
        if (SystemVariables.loaded) return;

        try {

            // Setting 47 must hold JSON object text; if parsing or any read fails, the
            // JSONException is swallowed and loaded stays false, so the next call tries again
            // while keeping any fields already assigned.
            JSONObject root = new JSONObject(KeyboardDatabase.getSettingString(47));

            // A key is copied only when FileUtils.hasJsonString accepts it, so missing keys leave
            // the field as it was.
            if (FileUtils.hasJsonString(root, "TEXT")) text = root.getString("TEXT");
            if (FileUtils.hasJsonString(root, "TEXT_MARKED")) textMarked = root.getString("TEXT_MARKED");
            if (FileUtils.hasJsonString(root, "TEXT_BEFORE")) textBefore = root.getString("TEXT_BEFORE");
            if (FileUtils.hasJsonString(root, "TEXT_AFTER")) textAfter = root.getString("TEXT_AFTER");
            if (FileUtils.hasJsonString(root, "TEXT_CHAR")) textChar = root.getString("TEXT_CHAR");
            if (FileUtils.hasJsonString(root, "TEXT_WORD")) textWord = root.getString("TEXT_WORD");
            if (FileUtils.hasJsonString(root, "CLIPBOARD")) clipboard = root.getString("CLIPBOARD");
            if (FileUtils.hasJsonString(root, "APP_NAME")) appName = root.getString("APP_NAME");
            if (FileUtils.hasJsonString(root, "APP_PACKAGE")) appPackage = root.getString("APP_PACKAGE");
            if (FileUtils.hasJsonString(root, "CURSOR_START")) cursorStart = root.getString("CURSOR_START");
            if (FileUtils.hasJsonString(root, "CURSOR_END")) cursorEnd = root.getString("CURSOR_END");
            if (FileUtils.hasJsonString(root, "LEVEL")) level = root.getString("LEVEL");
            if (FileUtils.hasJsonString(root, "LANGUAGE")) language = root.getString("LANGUAGE");

            if (FileUtils.hasJsonString(root, "KEY_SYMBOL_PRESS")) keySymbolPress = root.getString("KEY_SYMBOL_PRESS");
            if (FileUtils.hasJsonString(root, "DESIGN_NAME")) designName = root.getString("DESIGN_NAME");
            if (FileUtils.hasJsonString(root, "DESIGN_ID")) designId = root.getString("DESIGN_ID");
            if (FileUtils.hasJsonString(root, "MODE_NAME")) modeName = root.getString("MODE_NAME");
            if (FileUtils.hasJsonString(root, "MODE_ID")) modeId = root.getString("MODE_ID");

            SystemVariables.loaded = true;

        } catch (JSONException e) {
            // Skip on error
        }

    }

    /**
     * Restores all 18 fields to the same defaults as their initializers, without touching the
     * loaded flag or the stored setting.
     */
    public static void reset() {

        text = "TEXT";
        textMarked = "TEXT_MARKED";
        textBefore = "TEXT_BEFORE";
        textAfter = "TEXT_AFTER";
        textChar = "T";
        textWord = "TEXT_WORD";
        clipboard = "CLIPBOARD";
        appName = "Keyboard Designer";
        appPackage = "com.example.keyboarddesigner";
        cursorStart = "0";
        cursorEnd = "0";
        level = "1";
        language = "EN";

        keySymbolPress = "K";
        designName = "DESIGN_NAME";
        designId = "DESIGN_ID";
        modeName = "MODE_NAME";
        modeId = "MODE_ID";

    }

    /**
     * Writes every field, unchanged defaults included, so a successful save stores the complete
     * key set that load() reads.
     */
    public static void save() {

        try {

            JSONObject root = new JSONObject();

            // These keys must match the ones read in load() for a save and load round trip to
            // restore each field.
            root.put("TEXT", text);
            root.put("TEXT_MARKED", textMarked);
            root.put("TEXT_BEFORE", textBefore);
            root.put("TEXT_AFTER", textAfter);
            root.put("TEXT_CHAR", textChar);
            root.put("TEXT_WORD", textWord);
            root.put("CLIPBOARD", clipboard);
            root.put("APP_NAME", appName);
            root.put("APP_PACKAGE", appPackage);
            root.put("CURSOR_START", cursorStart);
            root.put("CURSOR_END", cursorEnd);
            root.put("LEVEL", level);
            root.put("LANGUAGE", language);

            root.put("KEY_SYMBOL_PRESS", keySymbolPress);
            root.put("DESIGN_NAME", designName);
            root.put("DESIGN_ID", designId);
            root.put("MODE_NAME", modeName);
            root.put("MODE_ID", modeId);

            // The whole object replaces the text of setting 47; on JSONException nothing is
            // written.
            KeyboardDatabase.setSetting(47, root.toString());

        } catch (JSONException e) {
            // Skip on error
        }

    }

}
