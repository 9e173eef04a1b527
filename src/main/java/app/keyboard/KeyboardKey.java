package app.keyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.core.AppId;
import app.core.DesignerApp;
import app.core.FileUtils;
import app.core.FormatPrefs;
import app.core.KeySequence;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.StringResources;
import app.res.ResourceIds2;
import app.script.CodeBlock;
import app.script.ScriptExecution;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The function of a key: what one gesture slot (actionType 0 to 15) of a key does in one mode.
 * A function belongs either to a key (PageLayout) or to a popup key (GridCell). The fields follow
 * the columns of the Function table; the values of the type-specific fields (command, pageIndex
 * and so on) share the output column there, so only the one of the function's own type is stored.
 */
public class KeyboardKey {
    private AppId id;
    private boolean isNew;
    private int actionPosition;
    private Member mode;
    private PageLayout key;
    private GridCell popupKey;
    private AppId popupId;
    private int type;
    private int actionType;
    private KeySequence symbol;
    private KeySequence output;
    private KeyboardDesign targetDesign;
    private AppId targetDesignId;
    private Member targetMode;
    private AppId targetModeId;
    private boolean returnLastMode;
    private int markOption;
    private int deleteOption;
    private int cursorOption;
    /**
     * Both repeat values are in milliseconds; -1 means the key does not repeat.
     */
    private int repeatAfterFirstTouch = -1;
    private int repeatPeriod = -1;
    private int fontSize = 100;
    private int xCorrection;
    private int yCorrection;
    private int showVersionInfo;
    private String usageCondition = "";
    private String command = "";
    private int pageIndex;
    private int memorySlot;
    private String clipboardText = "";
    private int highlightMarkOption;
    private String userText = "";
    private int magnifierMode = 1;
    private String inputMethodId = "";
    private int cursorMove = 1;
    private String escapeSequence = "";
    private int wordCount;
    private int wordSource;
    private int wordOrder;
    private int selectionMarkOption;
    private int selectionDeleteOption;
    private CodeBlock codeBlock;
    private KeyboardPage popup;
    /**
     * While set, the symbol follows the output in setOutputAndReload. Nothing stores it; it is set
     * whenever the output equals the symbol on creation or loading.
     */
    private boolean sameAsOutput;
    private boolean active;

    /**
     * An empty type 0 function with an empty id, not yet stored.
     */
    public KeyboardKey() {
        this.id = AppId.empty();
        this.isNew = true;
        this.symbol = KeySequence.empty();
        this.targetDesignId = AppId.empty();
        this.targetModeId = AppId.empty();
    }

    /**
     * The output starts as a copy of the symbol, so a text key writes its own label.
     */
    public KeyboardKey(int type, KeySequence symbol) {
        this(type, symbol, symbol == null ? null : symbol.copy());
    }

    public KeyboardKey(int type, KeySequence symbol, KeySequence output) {
        this();
        this.type = type;
        this.symbol = symbol;
        this.output = output;
        this.sameAsOutput = output != null && output.sameAs(symbol);
    }

    public KeyboardKey(int type, KeySequence symbol, PageLayout key) {
        this(type, symbol, key, 0);
    }

    /**
     * A type 5 function gets a popup built from its symbol: each line is a row, and each
     * space-separated part of a line a type 1 key writing that part. rowPosition places the popup
     * above (0), over (1) or below (2) the key. Other types only keep the key.
     */
    public KeyboardKey(int type, KeySequence symbol, PageLayout key, int rowPosition) {
        this(type, symbol);
        this.key = key;
        if (type == 5 && symbol != null) {
            KeySequence[] lines = symbol.splitBy("\n");
            this.popup = new KeyboardPage(AppId.empty(), this, "", lines.length, rowPosition);
            for (int row = 0; row < lines.length; row++) {
                for (KeySequence part : lines[row].splitBy(" ")) {
                    if (part.keyCount() > 0) {
                        this.popup.addKeyAt(row, 1, part.copy(), part.copy(), 100, 100);
                    }
                }
            }
        }
    }

    /**
     * A type 2 function switching to targetMode of targetDesign.
     */
    public KeyboardKey(int type, KeySequence symbol, KeyboardDesign targetDesign, Member targetMode) {
        this(type, symbol);
        this.targetDesign = targetDesign;
        this.targetDesignId = targetDesign == null ? AppId.empty() : targetDesign.getId();
        this.targetMode = targetMode;
        this.targetModeId = targetMode == null ? AppId.empty() : targetMode.getIdentifier();
    }

    public KeyboardKey(Member mode, PageLayout key, int type, int actionType) {
        this();
        this.mode = mode;
        this.key = key;
        this.type = type;
        this.actionType = actionType;
    }

    public KeyboardKey(Member mode, PageLayout key, int type, KeySequence symbol) {
        this(type, symbol);
        this.mode = mode;
        this.key = key;
    }

    public KeyboardKey(GridCell popupKey, int type, KeySequence symbol, KeySequence output) {
        this(type, symbol, output);
        this.popupKey = popupKey;
    }

    /**
     * Builds the function from toJson output. actionType is the slot of the list it goes into,
     * so the slot it was copied from does not count.
     */
    public KeyboardKey(JSONObject json, Member mode, int actionType, boolean reuse) {
        this();
        this.mode = mode;
        this.actionType = actionType;
        readJson(json, reuse);
    }

    /**
     * A key function as loaded from the Function table. The id is kept, so the function counts as
     * stored.
     */
    public KeyboardKey(AppId id, int actionPosition, Member mode, PageLayout key, int type, KeySequence symbol,
                       KeySequence output, int repeatAfterFirstTouch, int repeatPeriod, KeyboardDesign targetDesign,
                       Member targetMode, boolean returnLastMode, int markOption, int deleteOption, int cursorOption,
                       int fontSize, int xCorrection, int yCorrection, int showVersionInfo, String command,
                       int pageIndex, int memorySlot, String clipboardText, int highlightMarkOption, String userText,
                       int magnifierMode, String inputMethodId, int cursorMove, String escapeSequence, int wordCount,
                       int wordSource, int wordOrder, String usageCondition, int selectionMarkOption,
                       int selectionDeleteOption) {
        this.id = id;
        this.isNew = false;
        this.actionPosition = actionPosition;
        this.mode = mode;
        this.key = key;
        this.type = type;
        this.symbol = symbol;
        this.output = output;
        this.repeatAfterFirstTouch = repeatAfterFirstTouch;
        this.repeatPeriod = repeatPeriod;
        this.targetDesign = targetDesign;
        this.targetDesignId = targetDesign == null ? AppId.empty() : targetDesign.getId();
        this.targetMode = targetMode;
        this.targetModeId = targetMode == null ? AppId.empty() : targetMode.getIdentifier();
        this.returnLastMode = returnLastMode;
        this.markOption = markOption;
        this.deleteOption = deleteOption;
        this.cursorOption = cursorOption;
        this.fontSize = fontSize;
        this.xCorrection = xCorrection;
        this.yCorrection = yCorrection;
        this.showVersionInfo = showVersionInfo;
        this.command = command;
        this.pageIndex = pageIndex;
        this.memorySlot = memorySlot;
        this.clipboardText = clipboardText;
        this.highlightMarkOption = highlightMarkOption;
        this.userText = userText;
        this.magnifierMode = magnifierMode;
        this.inputMethodId = inputMethodId;
        this.cursorMove = cursorMove;
        this.escapeSequence = escapeSequence;
        this.wordCount = wordCount;
        this.wordSource = wordSource;
        this.wordOrder = wordOrder;
        this.usageCondition = usageCondition;
        this.selectionMarkOption = selectionMarkOption;
        this.selectionDeleteOption = selectionDeleteOption;
        this.sameAsOutput = output != null && output.sameAs(symbol);
    }

    /**
     * A popup key function as loaded from the Function table. Popup functions have no slot and no
     * position.
     */
    public KeyboardKey(AppId id, Member mode, GridCell popupKey, int type, KeySequence symbol, KeySequence output,
                       int repeatAfterFirstTouch, int repeatPeriod, KeyboardDesign targetDesign, Member targetMode,
                       boolean returnLastMode, int markOption, int deleteOption, int cursorOption, int fontSize,
                       int xCorrection, int yCorrection, int showVersionInfo, String command, int pageIndex,
                       int memorySlot, String clipboardText, int highlightMarkOption, String userText,
                       int magnifierMode, String inputMethodId, int cursorMove, String escapeSequence, int wordCount,
                       int wordSource, int wordOrder, String usageCondition, int selectionMarkOption,
                       int selectionDeleteOption) {
        this(id, 0, mode, null, type, symbol, output, repeatAfterFirstTouch, repeatPeriod, targetDesign, targetMode,
                returnLastMode, markOption, deleteOption, cursorOption, fontSize, xCorrection, yCorrection,
                showVersionInfo, command, pageIndex, memorySlot, clipboardText, highlightMarkOption, userText,
                magnifierMode, inputMethodId, cursorMove, escapeSequence, wordCount, wordSource, wordOrder,
                usageCondition, selectionMarkOption, selectionDeleteOption);
        this.popupKey = popupKey;
    }

    /**
     * The types whose output column holds their own value (command, page, memory slot and so on)
     * rather than an output text. For them the loaded output is the default, empty sequence.
     */
    public static boolean usesDefaultSymbol(int type) {
        switch (type) {
            case 20:
            case 23:
            case 24:
            case 28:
            case 30:
            case 32:
            case 33:
            case 34:
            case 36:
            case 38:
            case 42:
                return true;
            default:
                return false;
        }
    }

    /**
     * Loads json into function, or into a new type 0 function of key when function is null. A
     * null mode keeps the function's mode.
     */
    public static KeyboardKey loadFromJson(KeyboardKey function, Member mode, JSONObject json, PageLayout key, int actionType, boolean reuse) {
        if (function == null) {
            function = new KeyboardKey(mode, key, 0, actionType);
        }
        if (mode != null) {
            function.mode = mode;
        }
        function.key = key;
        function.actionType = actionType;
        function.readJson(json, reuse);
        return function;
    }

    /**
     * Same as above for the function of a popup key.
     */
    public static KeyboardKey loadFromJson(KeyboardKey function, Member mode, JSONObject json, GridCell popupKey, int actionType, boolean reuse) {
        if (function == null) {
            function = new KeyboardKey(popupKey, 0, KeySequence.empty(), null);
        }
        if (mode != null) {
            function.mode = mode;
        }
        function.popupKey = popupKey;
        function.actionType = actionType;
        function.readJson(json, reuse);
        return function;
    }

    /**
     * Every field is set: a key missing from json gives the field its default, and missing
     * sequences become null, so loading into an existing function gives the same result as into a
     * new one. The ID is taken only when json has one. A JSON error is reported and leaves the
     * fields read so far.
     */
    private void readJson(JSONObject json, boolean reuse) {
        try {
            if (FileUtils.hasJsonString(json, "ID")) {
                this.id = new AppId(json.getString("ID"));
            }
            this.isNew = true;
            this.actionPosition = FileUtils.hasJsonInt(json, "Posi") ? json.getInt("Posi") : 0;
            this.type = FileUtils.hasJsonInt(json, "Type") ? json.getInt("Type") : 0;
            this.symbol = FileUtils.hasJsonString(json, "Symb") ? KeySequence.parseKeys(json.getString("Symb")) : null;
            this.output = FileUtils.hasJsonString(json, "Outp") ? KeySequence.parseKeys(json.getString("Outp")) : null;
            this.sameAsOutput = this.output != null && this.output.sameAs(this.symbol);
            this.targetDesignId = FileUtils.hasJsonString(json, "TaDe") ? new AppId(json.getString("TaDe")) : AppId.empty();
            this.targetDesign = null;
            this.targetModeId = FileUtils.hasJsonString(json, "TaMo") ? new AppId(json.getString("TaMo")) : AppId.empty();
            this.targetMode = null;
            this.returnLastMode = FileUtils.hasJsonBoolean(json, "ReLa") && json.getBoolean("ReLa");
            this.markOption = FileUtils.hasJsonInt(json, "MaOp") ? json.getInt("MaOp") : 0;
            this.deleteOption = FileUtils.hasJsonInt(json, "DeOp") ? json.getInt("DeOp") : 0;
            this.cursorOption = FileUtils.hasJsonInt(json, "CuOp") ? json.getInt("CuOp") : 0;
            this.repeatAfterFirstTouch = FileUtils.hasJsonInt(json, "ReFi") ? json.getInt("ReFi") : -1;
            this.repeatPeriod = FileUtils.hasJsonInt(json, "RePe") ? json.getInt("RePe") : -1;
            this.fontSize = FileUtils.hasJsonInt(json, "FoSi") ? json.getInt("FoSi") : 100;
            this.xCorrection = FileUtils.hasJsonInt(json, "XCor") ? json.getInt("XCor") : 0;
            this.yCorrection = FileUtils.hasJsonInt(json, "YCor") ? json.getInt("YCor") : 0;
            this.showVersionInfo = FileUtils.hasJsonInt(json, "ShVe") ? json.getInt("ShVe") : 0;
            this.usageCondition = FileUtils.hasJsonString(json, "UsCo") ? json.getString("UsCo") : "";
            this.command = FileUtils.hasJsonString(json, "Comm") ? json.getString("Comm") : "";
            this.pageIndex = FileUtils.hasJsonInt(json, "Page") ? json.getInt("Page") : 0;
            this.memorySlot = FileUtils.hasJsonInt(json, "MeSl") ? json.getInt("MeSl") : 0;
            this.clipboardText = FileUtils.hasJsonString(json, "ClTe") ? json.getString("ClTe") : "";
            this.highlightMarkOption = FileUtils.hasJsonInt(json, "HiMa") ? json.getInt("HiMa") : 0;
            this.userText = FileUtils.hasJsonString(json, "UsTe") ? json.getString("UsTe") : "";
            this.magnifierMode = FileUtils.hasJsonInt(json, "MaMo") ? json.getInt("MaMo") : 1;
            this.inputMethodId = FileUtils.hasJsonString(json, "InMe") ? json.getString("InMe") : "";
            this.cursorMove = FileUtils.hasJsonInt(json, "CuMo") ? json.getInt("CuMo") : 1;
            this.escapeSequence = FileUtils.hasJsonString(json, "EsSe") ? json.getString("EsSe") : "";
            this.wordCount = FileUtils.hasJsonInt(json, "WoCo") ? json.getInt("WoCo") : 0;
            this.wordSource = FileUtils.hasJsonInt(json, "WoSo") ? json.getInt("WoSo") : 0;
            this.wordOrder = FileUtils.hasJsonInt(json, "WoOr") ? json.getInt("WoOr") : 0;
            this.selectionMarkOption = FileUtils.hasJsonInt(json, "SeMa") ? json.getInt("SeMa") : 0;
            this.selectionDeleteOption = FileUtils.hasJsonInt(json, "SeDe") ? json.getInt("SeDe") : 0;
            // The code block is stored by its id, so it must be registered before this load.
            this.codeBlock = FileUtils.hasJsonString(json, "CoBl") ? findCodeBlock(json.getString("CoBl")) : null;
            if (FileUtils.hasJsonObject(json, "Popu")) {
                this.popup = KeyboardPage.parseOrUpdate(this.popup, json.getJSONObject("Popu"), this, reuse);
            } else {
                // A missing popup removes the stored one, as KeyboardTheme2.readOptional does for
                // colour sets.
                if (this.popup != null) {
                    KeyboardDatabase.deletePopup(this.popup, false);
                }
                this.popup = null;
            }
        } catch (JSONException e) {
            KeyboardDatabase.handleError(e);
        }
    }

    private static CodeBlock findCodeBlock(String blockId) {
        for (KeyValuePair pair : (List<KeyValuePair>) KeyboardDatabase.buildLanguageList()) {
            if (((CodeBlock) pair.key).getBlockId().toString().equals(blockId)) {
                return (CodeBlock) pair.key;
            }
        }
        return null;
    }

    /**
     * jmId is the JMID of the function's mode (-2 for popup functions, -1 for the clipboard). The
     * ID is written only for scope 0. Values equal to their defaults are left out, and readJson
     * restores them. The slot is not written: the list holding the function gives it.
     */
    public JSONObject toJson(int jmId, int scope) {
        JSONObject json = new JSONObject();
        try {
            if (scope == 0) {
                json.put("ID", this.id.toString());
            }
            json.put("JMID", jmId);
            if (this.actionPosition != 0) json.put("Posi", this.actionPosition);
            if (this.type != 0) json.put("Type", this.type);
            if (this.symbol != null) json.put("Symb", this.symbol.toCompactString());
            if (this.output != null) json.put("Outp", this.output.toCompactString());
            if (!getCurrentTargetDesignId().sameAs(AppId.empty())) json.put("TaDe", getCurrentTargetDesignId().toString());
            if (!getCurrentTargetModeId().sameAs(AppId.empty())) json.put("TaMo", getCurrentTargetModeId().toString());
            if (this.returnLastMode) json.put("ReLa", true);
            if (this.markOption != 0) json.put("MaOp", this.markOption);
            if (this.deleteOption != 0) json.put("DeOp", this.deleteOption);
            if (this.cursorOption != 0) json.put("CuOp", this.cursorOption);
            if (this.repeatAfterFirstTouch != -1) json.put("ReFi", this.repeatAfterFirstTouch);
            if (this.repeatPeriod != -1) json.put("RePe", this.repeatPeriod);
            if (this.fontSize != 100) json.put("FoSi", this.fontSize);
            if (this.xCorrection != 0) json.put("XCor", this.xCorrection);
            if (this.yCorrection != 0) json.put("YCor", this.yCorrection);
            if (this.showVersionInfo != 0) json.put("ShVe", this.showVersionInfo);
            if (this.usageCondition != null && !this.usageCondition.isEmpty()) json.put("UsCo", this.usageCondition);
            if (this.command != null && !this.command.isEmpty()) json.put("Comm", this.command);
            if (this.pageIndex != 0) json.put("Page", this.pageIndex);
            if (this.memorySlot != 0) json.put("MeSl", this.memorySlot);
            if (this.clipboardText != null && !this.clipboardText.isEmpty()) json.put("ClTe", this.clipboardText);
            if (this.highlightMarkOption != 0) json.put("HiMa", this.highlightMarkOption);
            if (this.userText != null && !this.userText.isEmpty()) json.put("UsTe", this.userText);
            if (this.magnifierMode != 1) json.put("MaMo", this.magnifierMode);
            if (this.inputMethodId != null && !this.inputMethodId.isEmpty()) json.put("InMe", this.inputMethodId);
            if (this.cursorMove != 1) json.put("CuMo", this.cursorMove);
            if (this.escapeSequence != null && !this.escapeSequence.isEmpty()) json.put("EsSe", this.escapeSequence);
            if (this.wordCount != 0) json.put("WoCo", this.wordCount);
            if (this.wordSource != 0) json.put("WoSo", this.wordSource);
            if (this.wordOrder != 0) json.put("WoOr", this.wordOrder);
            if (this.selectionMarkOption != 0) json.put("SeMa", this.selectionMarkOption);
            if (this.selectionDeleteOption != 0) json.put("SeDe", this.selectionDeleteOption);
            if (this.codeBlock != null) json.put("CoBl", this.codeBlock.getBlockId().toString());
            if (this.popup != null) json.put("Popu", this.popup.toJson(scope));
        } catch (JSONException e) {
            KeyboardDatabase.handleError(e);
        }
        return json;
    }

    /**
     * A loaded target wins over the stored id, as in saveFunction.
     */
    private AppId getCurrentTargetDesignId() {
        return this.targetDesign == null ? this.targetDesignId : this.targetDesign.getId();
    }

    private AppId getCurrentTargetModeId() {
        return this.targetMode == null ? this.targetModeId : this.targetMode.getIdentifier();
    }

    /**
     * Looks the target design and mode up again by their ids, as after a copy through JSON. An id
     * that is not found clears the target.
     */
    public void resolveTargets() {
        this.targetDesign = this.targetDesignId.sameAs(AppId.empty()) ? null : KeyboardDatabase.findDesignByKey(this.targetDesignId);
        this.targetMode = this.targetModeId.sameAs(AppId.empty()) ? null : KeyboardDatabase.findKey(this.targetModeId);
    }

    /**
     * A popup present on only one side gives the same message whichever side lacks it, as in
     * GridCell.
     */
    public void collectDifferences(KeyboardKey other, List<String> list) {
        FileUtils.addIntDifference("type", this.type, other.type, list);
        FileUtils.addIntDifference("actionType", this.actionType, other.actionType, list);
        FileUtils.addIntDifference("actionPosition", this.actionPosition, other.actionPosition, list);
        FileUtils.addDateCodeDifference("symbol", this.symbol, other.symbol, list);
        FileUtils.addDateCodeDifference("output", this.output, other.output, list);
        addTextDifference("targetDesignID", getCurrentTargetDesignId().toString(), other.getCurrentTargetDesignId().toString(), list);
        addTextDifference("targetModeID", getCurrentTargetModeId().toString(), other.getCurrentTargetModeId().toString(), list);
        FileUtils.addBooleanDifference("isReturnLastMode", this.returnLastMode, other.returnLastMode, list);
        FileUtils.addIntDifference("markOption", this.markOption, other.markOption, list);
        FileUtils.addIntDifference("deleteOption", this.deleteOption, other.deleteOption, list);
        FileUtils.addIntDifference("cursorOption", this.cursorOption, other.cursorOption, list);
        FileUtils.addIntDifference("repeatAfterFirstTouch", this.repeatAfterFirstTouch, other.repeatAfterFirstTouch, list);
        FileUtils.addIntDifference("repeatPeriod", this.repeatPeriod, other.repeatPeriod, list);
        FileUtils.addIntDifference("fontSize", this.fontSize, other.fontSize, list);
        FileUtils.addIntDifference("xCorrection", this.xCorrection, other.xCorrection, list);
        FileUtils.addIntDifference("yCorrection", this.yCorrection, other.yCorrection, list);
        FileUtils.addIntDifference("showVersionInfo", this.showVersionInfo, other.showVersionInfo, list);
        addTextDifference("usageCondition", this.usageCondition, other.usageCondition, list);
        addTextDifference("command", this.command, other.command, list);
        FileUtils.addIntDifference("pageIndex", this.pageIndex, other.pageIndex, list);
        FileUtils.addIntDifference("memorySlot", this.memorySlot, other.memorySlot, list);
        addTextDifference("clipboardText", this.clipboardText, other.clipboardText, list);
        FileUtils.addIntDifference("highlightMarkOption", this.highlightMarkOption, other.highlightMarkOption, list);
        addTextDifference("userText", this.userText, other.userText, list);
        FileUtils.addIntDifference("magnifierMode", this.magnifierMode, other.magnifierMode, list);
        addTextDifference("inputMethodId", this.inputMethodId, other.inputMethodId, list);
        FileUtils.addIntDifference("cursorMove", this.cursorMove, other.cursorMove, list);
        addTextDifference("escapeSequence", this.escapeSequence, other.escapeSequence, list);
        FileUtils.addIntDifference("wordCount", this.wordCount, other.wordCount, list);
        FileUtils.addIntDifference("wordSource", this.wordSource, other.wordSource, list);
        FileUtils.addIntDifference("wordOrder", this.wordOrder, other.wordOrder, list);
        FileUtils.addIntDifference("selectionMarkOption", this.selectionMarkOption, other.selectionMarkOption, list);
        FileUtils.addIntDifference("selectionDeleteOption", this.selectionDeleteOption, other.selectionDeleteOption, list);
        addTextDifference("codeBlock", this.codeBlock == null ? "" : this.codeBlock.getBlockId().toString(),
                other.codeBlock == null ? "" : other.codeBlock.getBlockId().toString(), list);
        if (this.popup != null && other.popup == null) {
            list.add("Missing popup!");
        } else if (this.popup == null && other.popup != null) {
            list.add("Missing popup!");
        } else if (this.popup != null) {
            this.popup.collectDifferences(other.popup, list);
        }
    }

    private static void addTextDifference(String key, String value1, String value2, List<String> list) {
        if (value1 == null ? value2 != null : !value1.equals(value2)) {
            list.add(String.format("%s: %s | %s", key, value1, value2));
        }
    }

    /**
     * The usage condition is "languages|placements", each a comma-separated list, for example
     * "DE,FR|1". An empty part sets no limit, and null is returned for it.
     */
    public List<String> getLanguages() {
        String part = getConditionPart(0);
        if (part.isEmpty()) {
            return null;
        }
        List<String> languages = new ArrayList<String>();
        for (String language : part.split(",")) {
            languages.add(language.trim());
        }
        return languages;
    }

    /**
     * A placement that is not a number throws NumberFormatException.
     */
    public List<Integer> getPlacements() {
        String part = getConditionPart(1);
        if (part.isEmpty()) {
            return null;
        }
        List<Integer> placements = new ArrayList<Integer>();
        for (String placement : part.split(",")) {
            placements.add(Integer.valueOf(placement.trim()));
        }
        return placements;
    }

    private String getConditionPart(int index) {
        if (this.usageCondition == null) {
            return "";
        }
        String[] parts = this.usageCondition.split("\\|", -1);
        return parts.length > index ? parts[index].trim() : "";
    }

    /**
     * True when neither list limits the function, or each limiting list holds the given value. A
     * null language matches any language list.
     */
    public boolean matches(String language, int placement) {
        List<String> languages = getLanguages();
        List<Integer> placements = getPlacements();
        return (languages == null || language == null || languages.contains(language))
                && (placements == null || placements.contains(placement));
    }

    /**
     * The symbol with line breaks as spaces, or the default function name for an empty symbol.
     */
    public String getName() {
        return (this.symbol == null || this.symbol.keyCount() == 0)
                ? StringResources.getString2(ResourceIds2.defaultFunctionName)
                : this.symbol.toString().replace('\n', ' ');
    }

    /**
     * The number of lines of the symbol; 0 without a symbol.
     */
    public int getItemCount() {
        return this.symbol == null ? 0 : this.symbol.splitBy("\n").length;
    }

    /**
     * Line index of the symbol, or an empty sequence past the last line.
     */
    public KeySequence keyOutputAt(int index) {
        if (this.symbol == null) {
            return KeySequence.empty();
        }
        KeySequence[] lines = this.symbol.splitBy("\n");
        return lines.length > index ? lines[index] : KeySequence.empty();
    }

    public AppId getId() {
        return this.id;
    }

    public void setId(AppId id) {
        this.id = id;
    }

    public boolean isNew() {
        return this.isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * FunctionList keeps this equal to the function's index in its list.
     */
    public int getActionPosition() {
        return this.actionPosition;
    }

    public void setActionPosition(int actionPosition) {
        this.actionPosition = actionPosition;
    }

    public Member getMode() {
        return this.mode;
    }

    public void setOwnerMember(Member mode) {
        this.mode = mode;
    }

    /**
     * The key holding this function; null for a popup key function.
     */
    public PageLayout getKey() {
        return this.key;
    }

    public void setOwnerPage(PageLayout key) {
        this.key = key;
    }

    public GridCell getPopupKey() {
        return this.popupKey;
    }

    public void setPopupKey(GridCell popupKey) {
        this.popupKey = popupKey;
    }

    public void setPopupId(AppId popupId) {
        this.popupId = popupId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The gesture slot, 0 to 15, in PageLayout's link index order.
     */
    public int getActionType() {
        return this.actionType;
    }

    public void setLinkIndex(int actionType) {
        this.actionType = actionType;
    }

    public KeySequence getSymbol() {
        return this.symbol;
    }

    public void setSymbol(KeySequence symbol) {
        this.symbol = symbol;
    }

    public KeySequence getOutput() {
        return this.output;
    }

    public void setOutput(KeySequence output) {
        this.output = output;
    }

    /**
     * Unlike setOutput, this also gives the symbol the new text while sameAsOutput is set.
     */
    public void setOutputAndReload(KeySequence output) {
        this.output = output;
        if (this.sameAsOutput) {
            this.symbol = output == null ? null : output.copy();
        }
    }

    public boolean isSameAsOutput() {
        return this.sameAsOutput;
    }

    public void setSameAsOutput(boolean sameAsOutput) {
        this.sameAsOutput = sameAsOutput;
    }

    public KeyboardDesign getTargetDesign() {
        return this.targetDesign;
    }

    /**
     * Set even when the design itself is not loaded; saveFunction writes it then.
     */
    public AppId getTargetDesignId() {
        return this.targetDesignId;
    }

    public Member getTargetMode() {
        return this.targetMode;
    }

    public AppId getTargetModeId() {
        return this.targetModeId;
    }

    public boolean isReturnLastMode() {
        return this.returnLastMode;
    }

    public void setReturnLastMode(boolean returnLastMode) {
        this.returnLastMode = returnLastMode;
    }

    public int getMarkOption() {
        return this.markOption;
    }

    public void setMarkOption(int markOption) {
        this.markOption = markOption;
    }

    public int getDeleteOption() {
        return this.deleteOption;
    }

    public KeyboardKey setDeleteOption(int deleteOption) {
        this.deleteOption = deleteOption;
        return this;
    }

    public int getCursorOption() {
        return this.cursorOption;
    }

    public void setCursorOption(int cursorOption) {
        this.cursorOption = cursorOption;
    }

    public int getRepeatAfterFirstTouch() {
        return this.repeatAfterFirstTouch;
    }

    public KeyboardKey setRepeatAfterFirstTouch(int repeatAfterFirstTouch) {
        this.repeatAfterFirstTouch = repeatAfterFirstTouch;
        return this;
    }

    public int getRepeatPeriod() {
        return this.repeatPeriod;
    }

    public void setRepeatPeriod(int repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    /**
     * The four texts of a four-text function (types 3 and 16) are the lines of its output, first
     * to fourth. The symbol no longer follows the output.
     */
    public KeyboardKey setOutputs(KeySequence first, KeySequence second, KeySequence third, KeySequence fourth) {
        this.output = first.copy().appendString("\n").appendAll(second).appendString("\n")
                .appendAll(third).appendString("\n").appendAll(fourth);
        this.sameAsOutput = false;
        return this;
    }

    /**
     * Turning repeat on gives unset values the editor's start values, 333 ms for the first repeat
     * and 88 ms for the following ones; turning it off sets both to -1.
     */
    public KeyboardKey setRepeatEnabled(boolean enabled) {
        if (!enabled) {
            this.repeatAfterFirstTouch = -1;
            this.repeatPeriod = -1;
        } else {
            if (this.repeatAfterFirstTouch <= 0) this.repeatAfterFirstTouch = 333;
            if (this.repeatPeriod <= 0) this.repeatPeriod = 88;
        }
        return this;
    }

    /**
     * The symbol size in percent; 100 is the design's size.
     */
    public int getFontSize() {
        return this.fontSize;
    }

    public void setSymbolFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getXCorrection() {
        return this.xCorrection;
    }

    public void setSymbolXCorrection(int xCorrection) {
        this.xCorrection = xCorrection;
    }

    public int getYCorrection() {
        return this.yCorrection;
    }

    public void setSymbolYCorrection(int yCorrection) {
        this.yCorrection = yCorrection;
    }

    public int getShowVersionInfo() {
        return this.showVersionInfo;
    }

    public String getUsageCondition() {
        return this.usageCondition;
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getMemorySlot() {
        return this.memorySlot;
    }

    public void setMemorySlot(int memorySlot) {
        this.memorySlot = memorySlot;
    }

    public String getClipboardText() {
        return this.clipboardText;
    }

    public void setClipboardText(String clipboardText) {
        this.clipboardText = clipboardText;
    }

    public int getHighlightMarkOption() {
        return this.highlightMarkOption;
    }

    public void setHighlightMarkOption(int highlightMarkOption) {
        this.highlightMarkOption = highlightMarkOption;
    }

    public String getUserText() {
        return this.userText;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    public int getMagnifierMode() {
        return this.magnifierMode;
    }

    public void setMagnifierMode(int magnifierMode) {
        this.magnifierMode = magnifierMode;
    }

    public String getInputMethodId() {
        return this.inputMethodId;
    }

    public void setInputMethodId(String inputMethodId) {
        this.inputMethodId = inputMethodId;
    }

    public int getCursorMove() {
        return this.cursorMove;
    }

    public void setCursorMove(int cursorMove) {
        this.cursorMove = cursorMove;
    }

    /**
     * The date format of a type 36 function.
     */
    public String getEscapeSequence() {
        return this.escapeSequence;
    }

    public void setEscapeSequence(String escapeSequence) {
        this.escapeSequence = escapeSequence;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getWordSource() {
        return this.wordSource;
    }

    public void setWordSource(int wordSource) {
        this.wordSource = wordSource;
    }

    public int getWordOrder() {
        return this.wordOrder;
    }

    public void setWordOrder(int wordOrder) {
        this.wordOrder = wordOrder;
    }

    public int getSelectionMarkOption() {
        return this.selectionMarkOption;
    }

    public void setSelectionMarkOption(int selectionMarkOption) {
        this.selectionMarkOption = selectionMarkOption;
    }

    public int getSelectionDeleteOption() {
        return this.selectionDeleteOption;
    }

    public void setSelectionDeleteOption(int selectionDeleteOption) {
        this.selectionDeleteOption = selectionDeleteOption;
    }

    /**
     * The code block a type 42 function runs.
     */
    public CodeBlock getCodeBlock() {
        return this.codeBlock;
    }

    public void setCodeBlock(CodeBlock codeBlock) {
        this.codeBlock = codeBlock;
    }

    /**
     * The popup a type 5 function opens.
     */
    public KeyboardPage getPopup() {
        return this.popup;
    }

    public void setPopup(KeyboardPage popup) {
        this.popup = popup;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A function with a mark option and a symbol size in percent, as the default designs build
     * their type 6 keys: new KeyboardKey(6, symbol, 2, 70).
     */
    public KeyboardKey(int type, KeySequence symbol, int markOption, int fontSize) {
        this(type, symbol);
        this.markOption = markOption;
        this.fontSize = fontSize;
    }

    /**
     * Values of the function editor that have no column in the Function table: they live only as
     * long as the function object. The primary and secondary lists are null while the function
     * uses the default lists.
     */
    private List primaryList;
    private List secondaryList;
    private int firstWidth = 100;
    private int secondWidth = 100;
    private int thirdWidth = 100;
    private int fourthWidth = 100;
    private boolean firstOptionChecked;
    private boolean secondOptionChecked;
    /**
     * Types 4 and 14 run their action repeatCount times, or, with a repeat text, up to that text.
     */
    private int repeatCount = 1;
    private KeySequence repeatText;
    private KeySequence shiftText;
    private KeySequence altText;
    private KeySequence altShiftText;
    private KeySequence longPressText;
    private KeySequence popupText;
    private boolean changed;

    /**
     * Also sets the mode's design as the target design. A null mode clears both targets.
     */
    public void setTargetMode(Member targetMode) {
        this.targetMode = targetMode;
        this.targetModeId = targetMode == null ? AppId.empty() : targetMode.getIdentifier();
        this.targetDesign = targetMode == null ? null : targetMode.getOwner();
        this.targetDesignId = this.targetDesign == null ? AppId.empty() : this.targetDesign.getId();
    }

    /**
     * A null id is stored as the empty id.
     */
    public void setTargetModeId(AppId targetModeId) {
        this.targetModeId = targetModeId == null ? AppId.empty() : targetModeId;
    }

    public List getPrimaryList() {
        return this.primaryList;
    }

    public void setPrimaryList(List primaryList) {
        this.primaryList = primaryList;
    }

    public List getSecondaryList() {
        return this.secondaryList;
    }

    public void setSecondaryList(List secondaryList) {
        this.secondaryList = secondaryList;
    }

    /**
     * The editor stores null for both lists while "default lists" is checked.
     */
    public boolean usesDefaultLists() {
        return this.primaryList == null && this.secondaryList == null;
    }

    public String getPrimaryListText() {
        return getListText(this.primaryList);
    }

    public String getSecondaryListText() {
        return getListText(this.secondaryList);
    }

    /**
     * The entries separated by spaces; "" for a missing or empty list.
     */
    private static String getListText(List list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (Object entry : list) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(entry);
            }
        }
        return builder.toString();
    }

    /**
     * Line index of the output, as setOutputs writes them; an empty sequence past the last line.
     */
    private KeySequence getOutputLine(int index) {
        if (this.output == null) {
            return KeySequence.empty();
        }
        KeySequence[] lines = this.output.splitBy("\n");
        return lines.length > index ? lines[index] : KeySequence.empty();
    }

    public KeySequence getFirstText() {
        return getOutputLine(0);
    }

    public void setFirstText(KeySequence text) {
        setOutputs(text, getSecondText(), getThirdText(), getFourthText());
    }

    public KeySequence getSecondText() {
        return getOutputLine(1);
    }

    public void setSecondText(KeySequence text) {
        setOutputs(getFirstText(), text, getThirdText(), getFourthText());
    }

    public KeySequence getThirdText() {
        return getOutputLine(2);
    }

    public void setThirdText(KeySequence text) {
        setOutputs(getFirstText(), getSecondText(), text, getFourthText());
    }

    public KeySequence getFourthText() {
        return getOutputLine(3);
    }

    public void setFourthText(KeySequence text) {
        setOutputs(getFirstText(), getSecondText(), getThirdText(), text);
    }

    /**
     * The widths of the four texts of a type 16 function, in percent.
     */
    public int getFirstWidth() {
        return this.firstWidth;
    }

    public void setFirstWidth(int firstWidth) {
        this.firstWidth = firstWidth;
    }

    public int getSecondWidth() {
        return this.secondWidth;
    }

    public void setSecondWidth(int secondWidth) {
        this.secondWidth = secondWidth;
    }

    public int getThirdWidth() {
        return this.thirdWidth;
    }

    public void setThirdWidth(int thirdWidth) {
        this.thirdWidth = thirdWidth;
    }

    public int getFourthWidth() {
        return this.fourthWidth;
    }

    public void setFourthWidth(int fourthWidth) {
        this.fourthWidth = fourthWidth;
    }

    public boolean isFirstOptionChecked() {
        return this.firstOptionChecked;
    }

    public void setFirstOptionChecked(boolean firstOptionChecked) {
        this.firstOptionChecked = firstOptionChecked;
    }

    public boolean isSecondOptionChecked() {
        return this.secondOptionChecked;
    }

    public void setSecondOptionChecked(boolean secondOptionChecked) {
        this.secondOptionChecked = secondOptionChecked;
    }

    /**
     * 0 repeats by count, 1 up to the repeat text. Nothing sets the mode itself: a non-empty
     * repeat text selects mode 1.
     */
    public int getRepeatMode() {
        return this.repeatText != null && this.repeatText.keyCount() > 0 ? 1 : 0;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public KeySequence getRepeatText() {
        return this.repeatText;
    }

    public void setRepeatText(KeySequence repeatText) {
        this.repeatText = repeatText;
    }

    public KeySequence getShiftText() {
        return this.shiftText;
    }

    public void setShiftText(KeySequence shiftText) {
        this.shiftText = shiftText;
    }

    public KeySequence getAltText() {
        return this.altText;
    }

    public void setAltText(KeySequence altText) {
        this.altText = altText;
    }

    public KeySequence getAltShiftText() {
        return this.altShiftText;
    }

    public void setAltShiftText(KeySequence altShiftText) {
        this.altShiftText = altShiftText;
    }

    public KeySequence getLongPressText() {
        return this.longPressText;
    }

    public void setLongPressText(KeySequence longPressText) {
        this.longPressText = longPressText;
    }

    public KeySequence getPopupText() {
        return this.popupText;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The label the function would get by itself: see getAutoLabel.
     */
    public KeySequence getDefaultLabel() {
        return getAutoLabel(this.type, this.output, this.deleteOption);
    }

    /**
     * The number of keys holding this function: 1 for a function of a key or popup key, 0 for one
     * that is not attached yet.
     */
    public int getUsageCount() {
        return this.key != null || this.popupKey != null ? 1 : 0;
    }

    /**
     * The first key of the popup's first row; null without a popup or keys.
     */
    public GridCell getFirstPopupKey() {
        if (this.popup == null || this.popup.getKeyRows() == null || this.popup.getKeyRows().isEmpty()) {
            return null;
        }
        GridColumn row = (GridColumn) this.popup.getKeyRows().get(0);
        return row.getCells() == null || row.getCells().isEmpty() ? null : row.getCells().get(0);
    }

    /**
     * The label a function of this type shows by itself: the output for type 1 and the delete
     * symbol for type 4 (backspace for option 0, forward delete for 1, the clear symbol for the
     * others). Other types and an empty output have none, and null is returned.
     */
    public static KeySequence getAutoLabel(int type, KeySequence output, int deleteOption) {
        switch (type) {
            case 1:
                return output == null || output.keyCount() == 0 ? null : output.copy();
            case 4:
                return StringResources.getSymbol(deleteOption == 0 ? 7 : deleteOption == 1 ? 8 : 9);
            default:
                return null;
        }
    }

    /**
     * Whether holding the key repeats the function: always for type 1, and for the single steps of
     * types 4, 8 and 14 (delete options 0 to 3, cursor options 0 to 5, mark options 5 to 8). Moves
     * to a line or text end, deleting to a text end or everything, and the other mark commands do
     * not repeat.
     */
    public static boolean supportsRepeat(int type, int deleteOption, int cursorOption, int markOption) {
        switch (type) {
            case 1:
                return true;
            case 4:
                return deleteOption >= 0 && deleteOption <= 3;
            case 8:
                return cursorOption >= 0 && cursorOption <= 5;
            case 14:
                return markOption >= 5 && markOption <= 8;
            default:
                return false;
        }
    }

    /**
     * One option per resource, with the values 0, 1, 2 ... in the given order.
     */
    private static List buildOptions(int... labelResourceIds) {
        List options = new ArrayList();
        for (int index = 0; index < labelResourceIds.length; index++) {
            options.add(new KeyValuePair(index, StringResources.getString2(labelResourceIds[index])));
        }
        return options;
    }

    /**
     * The function types 0 to 43 for the type spinner. A popup key (forPopupKey 1) cannot open a
     * popup itself, so its list leaves out type 5. With the sort setting "1" the list is sorted by
     * name.
     */
    public static List getTypeOptions(int forPopupKey) {
        int[] labels = {ResourceIds2.functionType0, ResourceIds2.functionType1, ResourceIds2.functionType2,
                ResourceIds2.functionType3, ResourceIds2.functionType4, ResourceIds2.functionType5,
                ResourceIds2.functionType6, ResourceIds2.functionType7, ResourceIds2.functionType8,
                ResourceIds2.functionType9, ResourceIds2.functionType10, ResourceIds2.functionType11,
                ResourceIds2.functionType12, ResourceIds2.functionType13, ResourceIds2.functionType14,
                ResourceIds2.functionType15, ResourceIds2.functionType16, ResourceIds2.functionType17,
                ResourceIds2.functionType18, ResourceIds2.functionType19, ResourceIds2.functionType20,
                ResourceIds2.functionType21, ResourceIds2.functionType22, ResourceIds2.functionType23,
                ResourceIds2.functionType24, ResourceIds2.functionType25, ResourceIds2.functionType26,
                ResourceIds2.functionType27, ResourceIds2.functionType28, ResourceIds2.functionType29,
                ResourceIds2.functionType30, ResourceIds2.functionType31, ResourceIds2.functionType32,
                ResourceIds2.functionType33, ResourceIds2.functionType34, ResourceIds2.functionType35,
                ResourceIds2.functionType36, ResourceIds2.functionType37, ResourceIds2.functionType38,
                ResourceIds2.functionType39, ResourceIds2.functionType40, ResourceIds2.functionType41,
                ResourceIds2.functionType42, ResourceIds2.functionType43};
        List options = buildOptions(labels);
        if (forPopupKey == 1) {
            options.remove(5);
        }
        if (KeyboardDatabase.getSettingString(KeyboardDatabase.functionSortSetting).equals("1")) {
            Collections.sort(options, DesignerApp::compareByLabel);
        }
        return options;
    }

    /**
     * Cursor moves of type 8, valued as the connector's directions (EditorConnector.moveCursor):
     * up, right, down, left, word right, word left, line start, line end, text start, text end.
     * The moves by word (4 and 5) are offered only in scope 1.
     */
    public static List getCursorMoveOptions(int scope) {
        List options = buildOptions(ResourceIds2.cursorMoveUp, ResourceIds2.cursorMoveRight, ResourceIds2.cursorMoveDown,
                ResourceIds2.cursorMoveLeft, ResourceIds2.cursorMoveWordRight, ResourceIds2.cursorMoveWordLeft,
                ResourceIds2.cursorMoveLineStart, ResourceIds2.cursorMoveLineEnd, ResourceIds2.cursorMoveTextStart,
                ResourceIds2.cursorMoveTextEnd);
        if (scope != 1) {
            options.remove(5);
            options.remove(4);
        }
        return options;
    }

    /**
     * Mark options of type 14, valued as the connector's selection commands
     * (EditorConnector.handleSelectionCommand): start and stop the mark mode, mark all, mark
     * nothing, all or nothing, a character left or right, a word left or right, toggle the mark
     * mode.
     */
    public static List getMarkOptions() {
        return buildOptions(ResourceIds2.markModeStart, ResourceIds2.markModeStop, ResourceIds2.markAll,
                ResourceIds2.markNone, ResourceIds2.markAllOrNone, ResourceIds2.markLeft, ResourceIds2.markRight,
                ResourceIds2.markWordLeft, ResourceIds2.markWordRight, ResourceIds2.markModeToggle);
    }

    /**
     * Delete options of type 4, valued as the connector's delete modes
     * (EditorConnector.performDelete): a character left or right, a word left or right, all, all
     * before and all after the cursor.
     */
    public static List getDeleteOptions() {
        return buildOptions(ResourceIds2.deleteLeft, ResourceIds2.deleteRight, ResourceIds2.deleteWordLeft,
                ResourceIds2.deleteWordRight, ResourceIds2.deleteAll, ResourceIds2.deleteToTextStart,
                ResourceIds2.deleteToTextEnd);
    }

    public static List getMode6Options() {
        return buildOptions(ResourceIds2.mode6Option0, ResourceIds2.mode6Option1);
    }

    public static List getMode20Options() {
        return buildOptions(ResourceIds2.mode20Option0, ResourceIds2.mode20Option1, ResourceIds2.mode20Option2);
    }

    /**
     * Memory slots 1 to 10, stored as 0 to 9.
     */
    public static List getMode24Options() {
        List options = new ArrayList();
        for (int slot = 0; slot < 10; slot++) {
            options.add(new KeyValuePair(slot, StringResources.getStringWithInt(ResourceIds2.memorySlotFormat, slot + 1)));
        }
        return options;
    }

    /**
     * The two flags add the third and the fourth option.
     */
    public static List getMode29Options(boolean withThird, boolean withFourth) {
        List options = buildOptions(ResourceIds2.mode29Option0, ResourceIds2.mode29Option1);
        if (withThird) {
            options.add(new KeyValuePair(2, StringResources.getString2(ResourceIds2.mode29Option2)));
        }
        if (withFourth) {
            options.add(new KeyValuePair(3, StringResources.getString2(ResourceIds2.mode29Option3)));
        }
        return options;
    }

    public static List getMode32Options() {
        return buildOptions(ResourceIds2.mode32Option0, ResourceIds2.mode32Option1, ResourceIds2.mode32Option2);
    }

    public static List getMode34Options() {
        return buildOptions(ResourceIds2.mode34Option0, ResourceIds2.mode34Option1, ResourceIds2.mode34Option2);
    }

    /**
     * Word source 1 is the one with a count and an order (the editor's two sliders).
     */
    public static List getMode38Options() {
        return buildOptions(ResourceIds2.mode38Option0, ResourceIds2.mode38Option1);
    }

    /**
     * The list of function scope 1: the short list and one option more.
     */
    public static List getMode38OptionsFull() {
        return buildOptions(ResourceIds2.mode38Option0, ResourceIds2.mode38Option1, ResourceIds2.mode38Option2);
    }

    /**
     * Entry 0, with the key "", stands for a custom format; the other entries are the date
     * patterns of the current language, each shown as itself.
     */
    public static List getDateFormats() {
        List options = new ArrayList();
        options.add(new KeyValuePair("", StringResources.getString2(ResourceIds2.customDateFormatLabel)));
        for (Object pattern : FormatPrefs.getDatePatterns()) {
            if (pattern != null && !pattern.toString().isEmpty() && !KeyValuePair.containsKey(options, pattern.toString())) {
                options.add(new KeyValuePair(pattern.toString(), pattern.toString()));
            }
        }
        return options;
    }

    /**
     * True for a format that is none of the preset patterns, and for an empty or null one.
     */
    public static boolean isCustomDateFormat(String format) {
        return format == null || format.isEmpty() || !KeyValuePair.containsKey(getDateFormats(), format);
    }

    /**
     * Runs the function through the keyboard service, with the press that started it. Types 1
     * (output text), 2 (switch mode), 3 (editor action), 4 (delete), 5 (popup), 8 (cursor move), 9
     * and 10 (undo and redo), 11 to 13 (copy, cut, paste), 14 (mark), 15 (new line), 16 (editor
     * action or new line), 20 (sticker panel), 23 (command), 33 (input method), 36 (date), 37
     * (Unicode from hex) and 42 (script) are carried out; the other types do nothing here. The
     * cursor, delete and mark options are the connector's own codes.
     */
    public void sendKey(ActionRecord press) {
        de.renrivia.keyboarddesigner.EditorConnector connector = DesignerApp.getEditor();
        if (connector == null) {
            return;
        }
        if (press != null) {
            press.setTarget(this);
        }
        switch (this.type) {
            case 1:
                connector.commitKeyText(this.output, null, press);
                break;
            case 2: {
                // A function copied through JSON holds only the target ids until they are looked
                // up. The design is the target mode's own; the current one stands in without a
                // target.
                if ((this.targetMode == null && !this.targetModeId.sameAs(AppId.empty()))
                        || (this.targetDesign == null && !this.targetDesignId.sameAs(AppId.empty()))) {
                    resolveTargets();
                }
                KeyboardDesign design = this.targetDesign != null ? this.targetDesign
                        : this.targetMode != null && this.targetMode.getOwner() != null ? this.targetMode.getOwner()
                        : KeyboardDatabase.getCurrentLayout();
                KeyboardDatabase.selectKey(design, this.targetMode);
                // With returnLastMode the switch lasts one edit: the next selection update goes
                // back to the mode selectKey kept as the previous one, as after an automatic
                // shift. A switch without it drops a pending return, which would undo it.
                connector.setPendingAutoSpace(this.returnLastMode);
                break;
            }
            case 3:
                connector.performEditorAction();
                break;
            case 4:
                connector.performDelete(this.deleteOption, this.repeatCount, getRepeatMode() == 0 ? null : this.repeatText);
                break;
            case 5:
                if (press != null && press.getView() != null && this.popup != null) {
                    // The popup gets its bounds around its key before it is shown, in the
                    // design's units and within the keyboard width (dp); without them it can be
                    // neither drawn nor hit.
                    PageLayout owner = this.popup.getOwner() == null ? null : this.popup.getOwner().getKey();
                    if (owner != null && owner.getColumn() != null && owner.getColumn().getBoard() != null) {
                        KeyboardDesign board = owner.getColumn().getBoard();
                        this.popup.layoutRows(board.getUnitWidth(), board.getUnitHeight(), board.getBaseFontSize(),
                                board.getWidth(), false);
                    }
                    press.getView().setCurrentlyShownKeyboardPopup(this.popup);
                }
                break;
            case 8:
                connector.moveCursor(this.cursorOption);
                break;
            case 9:
                // The history entry before the position holds the current text, so undo steps
                // back one entry and writes the entry before it into the field. The first entry
                // has none before it.
                if (KeyboardDatabase.getHistoryPosition() > 1) {
                    KeyboardDatabase.popHistory();
                    Tooltip previous = KeyboardDatabase.peekPopupQueue();
                    if (previous != null) {
                        previous.showBelow();
                    }
                }
                break;
            case 10: {
                Tooltip next = KeyboardDatabase.pollPopupQueue();
                if (next != null) {
                    next.showBelow();
                }
                break;
            }
            case 11:
                connector.copySelection(false);
                break;
            case 12:
                connector.copySelection(true);
                break;
            case 13:
                connector.pasteClipboard(press);
                break;
            case 14:
                connector.handleSelectionCommand(this.markOption, this.repeatCount, getRepeatMode() == 0 ? null : this.repeatText);
                break;
            case 15:
                // The line break goes in as text, without the Enter key event that a single-line
                // field would turn into its action.
                connector.commitKeyText(new KeySequence("\n"), null, press);
                break;
            case 16:
                if (connector.isMultiLine()) {
                    connector.commitKeyText(new KeySequence("\n"), null, press);
                } else {
                    connector.performEditorAction();
                }
                break;
            case 20:
                // The sticker panel in the mode of the page option the editor stores for type 20:
                // 0 opens a sticker, 1 pastes it into the current one (ItemBrowserPanel.setMode).
                connector.showSecondaryPanelAsync(this.pageIndex);
                break;
            case 23:
                if ("selectAll".equals(this.command)) {
                    connector.handleSelectionCommand(2, 1, null);
                } else if ("cut".equals(this.command)) {
                    connector.copySelection(true);
                } else if ("copy".equals(this.command)) {
                    connector.copySelection(false);
                } else if ("paste".equals(this.command)) {
                    connector.pasteClipboard(press);
                }
                break;
            case 33:
                connector.switchToInputMethod(this.inputMethodId);
                break;
            case 35: {
                // The Emoji design of the default designs (KeyboardLoadTask.createEmojiLayout),
                // in its first mode, switched to as type 2 does; its keys lead back to the letters.
                KeyboardDesign emoji = KeyboardDatabase.findLayoutByName(StringResources.getString2(ResourceIds2.emojiLayoutName));
                if (emoji != null) {
                    KeyboardDatabase.selectKey(emoji, emoji.getFirstMode());
                    connector.setPendingAutoSpace(this.returnLastMode);
                }
                break;
            }
            case 36: {
                // The date in the stored format, as the function editor previews it.
                String date = FileUtils.formatDate(this.escapeSequence, new Date());
                if (!date.isEmpty()) {
                    connector.commitKeyText(new KeySequence(date), null, press);
                }
                break;
            }
            case 37:
                connector.insertHexUnicode();
                break;
            case 42:
                // Mode 1 hands the script's TEXT, CURSOR and other variables back to the field; the
                // script runs on its own thread.
                ScriptExecution.run(this.codeBlock, 1);
                break;
            default:
                break;
        }
    }

    /**
     * The highest size level of the keyboard (EditorConnector.setSizeLevel, the script variable
     * LEVEL); the levels run from 1.
     */
    public static int symbolBitmap() {
        return 5;
    }

    /**
     * Drops the cached key images and draws the keyboard view with that id again, or every
     * keyboard with -1, after the image files changed.
     */
    public static void resetKeyboardKeys(int viewId) {
        de.renrivia.keyboarddesigner.Controls.KeyboardView.clearBitmapCaches();
        if (viewId == -1) {
            de.renrivia.keyboarddesigner.Controls.KeyboardView.reloadDesignAndRefresh();
        } else {
            de.renrivia.keyboarddesigner.Controls.KeyboardView.refresh(viewId);
        }
    }

    /**
     * Called for every function of a key when the key is laid out, with the design's unit width
     * and height, the key text size, the keyboard width and the highlight flag. The symbol is
     * drawn as text with the key's paints, so nothing is cached here; the result tells whether the
     * function is drawn active (see setActive), which the key keeps as its touched state.
     */
    public boolean drawSymbolBitmap(float unitWidth, float unitHeight, int fontSize, float width, boolean highlight) {
        return this.active;
    }

    /**
     * The search of the popup editor: searchType 0 looks for text in the symbol, any other type in
     * the output.
     */
    public boolean matchesText(String text, int searchType) {
        KeySequence searched = searchType == 0 ? this.symbol : this.output;
        return text != null && searched != null && searched.containsText(text);
    }

    /**
     * The choices of the function-hint setting on the second settings page; the stored value is
     * the key.
     */
    public static List getFunctionHint() {
        return buildOptions(ResourceIds2.functionHintOption0, ResourceIds2.functionHintOption1);
    }

    /**
     * The word-bar action types of KeyboardKey2.dispatchAction, with the labels GestureAction
     * shows. Types 3, 4 and 5 act on the touched word, which only gesture set 1 passes, so they
     * are offered only for it. withNone adds type 0, which clears the gesture.
     */
    public static List getActionChoices(boolean wordActions, boolean withNone) {
        List options = new ArrayList();
        if (withNone) {
            options.add(new KeyValuePair(0, StringResources.getString2(ResourceIds2.noneLabel)));
        }
        for (int type = 1; type <= 7; type++) {
            if (wordActions || (type != 3 && type != 4 && type != 5)) {
                options.add(new KeyValuePair(type, new GestureAction(type).getLabel()));
            }
        }
        return options;
    }

    /**
     * The size levels 1 to symbolBitmap() that a function's usage condition can be limited to
     * (its placements, matched against the keyboard's size level).
     */
    public static List getSymbolOptions() {
        List options = new ArrayList();
        for (int level = 1; level <= symbolBitmap(); level++) {
            options.add(new KeyValuePair(level, StringResources.getString2(ResourceIds2.levelLabel) + " " + level));
        }
        return options;
    }
}
