package app.keyboard;

import java.util.ArrayList;
import java.util.List;

import app.core.AppId;
import app.core.FileUtils;
import app.core.KeySequence;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.StringResources;
import app.res.ResourceIds2;
import app.script.CodeBlock;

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
}
