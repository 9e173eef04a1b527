package app.keyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import app.core.AppId;
import app.core.FileUtils;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.StringResources;
import app.core.StyleHelper;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One keyboard design, the row of the Design table. It owns its modes (Member), its key rows
 * (GridRow), three colour fills, three colour key sets, the magnifier (CandidateStrip), the word
 * bar (KeyboardKey2) and the emoji selection (KeyConfig). arrange lays it out for one canvas and
 * mode; the sizes it computes are in dp, except the base font size, which is in pixels.
 */
public class KeyboardDesign {
    // A phone keyboard. Standard and compact designs go to the watch, and a default one serves
    // both watch shapes.
    public static final int TYPE_NONE = 0;
    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_COMPACT = 2;
    public static final int TYPE_DEFAULT = 3;

    // x and y offsets of the sixteen label positions, in the order PageLayout.layout reads them.
    private static final int SYMBOL_SHIFT_COUNT = 32;

    private AppId id;
    private String name;
    private int type;
    private int mainGoal;
    private boolean isNew;
    private int sortOrder;
    private int jdId = -1;
    private int rowNumber = -1;
    private Category keyboard;

    private int numberOfRows;
    private int buttonSpacing;
    /**
     * The sign selects the mode: a positive height is a percentage of the screen height, zero or
     * less a percentage of the screen width.
     */
    private int keyboardHeightPortrait;
    private int keyboardHeightLandscape;
    private int sureTypeZonePercent;
    private int sureTypeZoneDuration;
    private int durationHold;
    private int fontSize;
    private int keyBorderWidth;
    private String language;
    private final int[] symbolShift = new int[SYMBOL_SHIFT_COUNT];
    private int fontSizeSub;
    private int keyRoundCorners;
    private int keyboardWidthPortrait;
    private int keyboardWidthLandscape;
    private int keyboardShiftX;
    /**
     * A flagged width makes the keyboard window itself narrower. Without the flag the keys are
     * narrower inside a full-width window, placed by keyboardShiftX.
     */
    private boolean widthFlagPortrait;
    private boolean widthFlagLandscape;

    private FillStyle colorKeyboardBackground;
    private FillStyle colorPopupBackground;
    private FillStyle colorUnsureTimer;
    private KeyboardTheme2 keyColorSet;
    private KeyboardTheme2 popupColorSet;
    private KeyboardTheme2 markedColorSet;
    private CandidateStrip magnifier;
    private KeyboardKey2 wordBar;
    private KeyConfig emojiSelection;

    private final ArrayList<Member> modes = new ArrayList<Member>();
    private final ArrayList<GridRow> rows = new ArrayList<GridRow>();
    private Member currentMember;

    // Set by arrange. The last arguments are kept so that invalidate can lay out again.
    private boolean arranged = false;
    private float canvasWidth;
    private float canvasHeight;
    private boolean fitText;
    private boolean highlight;
    private String arrangedLanguage = "";
    private int sizeLevel;
    private int viewId;
    private float width;
    private float height;
    private float sideWidth;
    private float baseHeight;
    private float topOffset;
    private float rowHeight;
    private float bottomEdge;
    private float unitWidth;
    private float unitHeight;
    private int baseFontSize;

    /**
     * The column values of one Design row. Unless loaded is set, a first mode is created, because
     * the modes of a loaded design come from the Mode table. An empty emoji selection string gives
     * the default selection; other missing parts are left for ensureChildren.
     */
    public KeyboardDesign(AppId id, String name, int numberOfRows, int buttonSpacing, int keyboardHeightPortrait, int keyboardHeightLandscape, int sureTypeZonePercent, int durationHold, int sureTypeZoneDuration, int fontSize, int keyBorderWidth, FillStyle colorKeyboardBackground, FillStyle colorPopupBackground, FillStyle colorUnsureTimer, KeyboardTheme2 keyColorSet, KeyboardTheme2 popupColorSet, KeyboardTheme2 markedColorSet, CandidateStrip magnifier, boolean loaded, int type, boolean isNew, String language, String symbolShift, int fontSizeSub, int keyRoundCorners, int keyboardWidthPortrait, int keyboardWidthLandscape, int keyboardShiftX, boolean widthFlagPortrait, boolean widthFlagLandscape, int sortOrder, int mainGoal, Category keyboard, KeyboardKey2 wordBar, String emojiSelectionSettings) {
        this.id = id;
        this.name = name;
        this.numberOfRows = numberOfRows;
        this.buttonSpacing = buttonSpacing;
        this.keyboardHeightPortrait = keyboardHeightPortrait;
        this.keyboardHeightLandscape = keyboardHeightLandscape;
        this.sureTypeZonePercent = sureTypeZonePercent;
        this.durationHold = durationHold;
        this.sureTypeZoneDuration = sureTypeZoneDuration;
        this.fontSize = fontSize;
        this.keyBorderWidth = keyBorderWidth;
        this.colorKeyboardBackground = colorKeyboardBackground;
        this.colorPopupBackground = colorPopupBackground;
        this.colorUnsureTimer = colorUnsureTimer;
        this.keyColorSet = keyColorSet;
        this.popupColorSet = popupColorSet;
        this.markedColorSet = markedColorSet;
        this.magnifier = magnifier;
        if (magnifier != null) {
            magnifier.setHost(this);
        }
        this.type = type;
        this.isNew = isNew;
        this.language = language == null ? "" : language;
        parseSymbolShift(symbolShift);
        this.fontSizeSub = fontSizeSub;
        this.keyRoundCorners = keyRoundCorners;
        this.keyboardWidthPortrait = keyboardWidthPortrait;
        this.keyboardWidthLandscape = keyboardWidthLandscape;
        this.keyboardShiftX = keyboardShiftX;
        this.widthFlagPortrait = widthFlagPortrait;
        this.widthFlagLandscape = widthFlagLandscape;
        this.sortOrder = sortOrder;
        this.mainGoal = mainGoal;
        this.keyboard = keyboard;
        this.wordBar = wordBar;
        if (wordBar != null) {
            wordBar.setOwner(this);
        }
        this.emojiSelection = emojiSelectionSettings == null || emojiSelectionSettings.isEmpty()
                ? new KeyConfig(KeyConfig.createDefault(this), this)
                : new KeyConfig(emojiSelectionSettings, this);
        if (!loaded) {
            addMode(new Member(AppId.empty(), StringResources.getString2(ResourceIds2.DEFAULT_MEMBER_NAME), this, 0));
        }
    }

    /**
     * A design built in code, with default sizes and colours. The default builders pass loaded
     * false, so the design starts with one mode and no rows.
     */
    public KeyboardDesign(AppId id, String name, int numberOfRows, boolean loaded, boolean isNew, int sortOrder) {
        this(id, name, numberOfRows, 90, 40, 50, 100, 500, 0, 30, 0, FillStyle.ofPaleBlue(), FillStyle.ofSkyBlue(), FillStyle.ofRed(), KeyboardTheme2.defaultThemeA(), KeyboardTheme2.defaultThemeB(), KeyboardTheme2.defaultThemeC(), null, loaded, TYPE_NONE, isNew, "", "", -1, 25, 100, 100, 50, false, false, sortOrder, 0, null, null, "");
        ensureChildren();
    }

    /**
     * A blank new design with four rows, as made by the designer's "new design" action.
     */
    public KeyboardDesign(int sortOrder) {
        this(AppId.empty(), StringResources.getString2(ResourceIds2.unnamedDesign), 4, false, true, sortOrder);
    }

    /**
     * A new design read from exported JSON. The JSON id is taken only with copyId; copyMode is
     * passed on to loadFromJson.
     */
    public KeyboardDesign(JSONObject json, boolean copyId, boolean copyMode, boolean loaded, int sortOrder) {
        this(AppId.empty(), "", 4, loaded, true, sortOrder);
        loadFromJson(json, copyId, copyMode);
    }

    /**
     * A copy made through JSON without ids, not registered anywhere.
     */
    public KeyboardDesign copyDesign(int sortOrder) {
        return new KeyboardDesign(toJsonDesign(0, 1), false, false, false, sortOrder);
    }

    /**
     * Creates the colour sets, fills and parts a loaded row lacked. False means something was
     * missing, for example a colour key set whose id the ColorKeySet table did not hold.
     */
    public boolean ensureChildren() {
        boolean complete = true;
        if (this.colorKeyboardBackground == null) {
            this.colorKeyboardBackground = FillStyle.ofPaleBlue();
            complete = false;
        }
        if (this.colorPopupBackground == null) {
            this.colorPopupBackground = FillStyle.ofSkyBlue();
            complete = false;
        }
        if (this.colorUnsureTimer == null) {
            this.colorUnsureTimer = FillStyle.ofRed();
            complete = false;
        }
        if (this.keyColorSet == null) {
            this.keyColorSet = KeyboardTheme2.defaultThemeA();
            complete = false;
        }
        if (this.popupColorSet == null) {
            this.popupColorSet = KeyboardTheme2.defaultThemeB();
            complete = false;
        }
        if (this.markedColorSet == null) {
            this.markedColorSet = KeyboardTheme2.defaultThemeC();
            complete = false;
        }
        if (this.magnifier == null) {
            this.magnifier = new CandidateStrip(this);
            complete = false;
        }
        if (this.wordBar == null) {
            this.wordBar = KeyboardKey2.createDefault(this);
            complete = false;
        }
        if (this.emojiSelection == null) {
            this.emojiSelection = new KeyConfig(KeyConfig.createDefault(this), this);
            complete = false;
        }
        return complete;
    }

    /**
     * Copies the look of another design: sizes, fonts, colours and the three parts. Id, name,
     * type, modes and keys stay. The colour key sets are copies with empty ids, so saveDesign
     * stores them as new sets.
     */
    public void copyFrom(KeyboardDesign design) {
        this.buttonSpacing = design.buttonSpacing;
        this.keyboardHeightPortrait = design.keyboardHeightPortrait;
        this.keyboardHeightLandscape = design.keyboardHeightLandscape;
        this.sureTypeZonePercent = design.sureTypeZonePercent;
        this.sureTypeZoneDuration = design.sureTypeZoneDuration;
        this.durationHold = design.durationHold;
        this.fontSize = design.fontSize;
        this.keyBorderWidth = design.keyBorderWidth;
        System.arraycopy(design.symbolShift, 0, this.symbolShift, 0, SYMBOL_SHIFT_COUNT);
        this.fontSizeSub = design.fontSizeSub;
        this.keyRoundCorners = design.keyRoundCorners;
        this.keyboardWidthPortrait = design.keyboardWidthPortrait;
        this.keyboardWidthLandscape = design.keyboardWidthLandscape;
        this.keyboardShiftX = design.keyboardShiftX;
        this.widthFlagPortrait = design.widthFlagPortrait;
        this.widthFlagLandscape = design.widthFlagLandscape;
        this.colorKeyboardBackground = design.colorKeyboardBackground.copy();
        this.colorPopupBackground = design.colorPopupBackground.copy();
        this.colorUnsureTimer = design.colorUnsureTimer.copy();
        this.keyColorSet = design.keyColorSet.copy();
        this.popupColorSet = design.popupColorSet.copy();
        this.markedColorSet = design.markedColorSet.copy();
        this.magnifier.loadFromJson(design.magnifier.toJson());
        this.wordBar.loadFromJson(design.wordBar.toJson());
        this.emojiSelection = new KeyConfig(design.emojiSelection.toJsonString(), this);
        invalidate();
    }

    /**
     * Modes are matched by position: existing ones are reloaded in place, so keys keep their
     * functions, missing ones are added and extra ones are deleted. Keys are matched by RowN and
     * ColN the same way, and keys the JSON no longer holds are deleted. file is passed to the
     * modes and keys as their file flag. Missing scalar keys keep the current values.
     */
    public void loadFromJson(JSONObject json, boolean copyId, boolean file) {
        try {
            if (copyId && FileUtils.hasJsonString(json, "ID")) {
                this.id = new AppId(json.getString("ID"));
            }
            if (FileUtils.hasJsonInt(json, "JDID")) {
                this.jdId = json.getInt("JDID");
            }
            if (FileUtils.hasJsonString(json, "Name")) {
                this.name = json.getString("Name");
            }
            if (FileUtils.hasJsonInt(json, "Type")) {
                this.type = json.getInt("Type");
            }
            if (FileUtils.hasJsonInt(json, "MaGo")) {
                this.mainGoal = json.getInt("MaGo");
            }
            if (FileUtils.hasJsonInt(json, "Rows")) {
                this.numberOfRows = json.getInt("Rows");
            }
            if (FileUtils.hasJsonInt(json, "BSpa")) {
                this.buttonSpacing = json.getInt("BSpa");
            }
            if (FileUtils.hasJsonInt(json, "HiPo")) {
                this.keyboardHeightPortrait = json.getInt("HiPo");
            }
            if (FileUtils.hasJsonInt(json, "HiLa")) {
                this.keyboardHeightLandscape = json.getInt("HiLa");
            }
            if (FileUtils.hasJsonInt(json, "SuTy")) {
                this.sureTypeZonePercent = json.getInt("SuTy");
            }
            if (FileUtils.hasJsonInt(json, "SuTD")) {
                this.sureTypeZoneDuration = json.getInt("SuTD");
            }
            if (FileUtils.hasJsonInt(json, "DuHo")) {
                this.durationHold = json.getInt("DuHo");
            }
            if (FileUtils.hasJsonInt(json, "FoSi")) {
                this.fontSize = json.getInt("FoSi");
            }
            if (FileUtils.hasJsonInt(json, "KBWi")) {
                this.keyBorderWidth = json.getInt("KBWi");
            }
            if (FileUtils.hasJsonString(json, "Lang")) {
                this.language = json.getString("Lang");
            }
            if (FileUtils.hasJsonString(json, "SySh")) {
                parseSymbolShift(json.getString("SySh"));
            }
            if (FileUtils.hasJsonInt(json, "SSFS")) {
                this.fontSizeSub = json.getInt("SSFS");
            }
            if (FileUtils.hasJsonInt(json, "RCoP")) {
                this.keyRoundCorners = json.getInt("RCoP");
            }
            // As in the Design table, the sign of a width is its flag and 0 means 100.
            if (FileUtils.hasJsonInt(json, "KWPe")) {
                int widthPortrait = json.getInt("KWPe");
                this.widthFlagPortrait = widthPortrait < 0;
                this.keyboardWidthPortrait = widthPortrait == 0 ? 100 : Math.abs(widthPortrait);
            }
            if (FileUtils.hasJsonInt(json, "KWLa")) {
                int widthLandscape = json.getInt("KWLa");
                this.widthFlagLandscape = widthLandscape < 0;
                this.keyboardWidthLandscape = widthLandscape == 0 ? 100 : Math.abs(widthLandscape);
            }
            if (FileUtils.hasJsonInt(json, "KShX")) {
                this.keyboardShiftX = json.getInt("KShX");
            }
            if (FileUtils.hasJsonString(json, "CoBa")) {
                this.colorKeyboardBackground = new FillStyle(json.getString("CoBa"), false, true, false);
            }
            if (FileUtils.hasJsonString(json, "CoPo")) {
                this.colorPopupBackground = new FillStyle(json.getString("CoPo"), false, true, false);
            }
            if (FileUtils.hasJsonString(json, "CoUT")) {
                this.colorUnsureTimer = new FillStyle(json.getString("CoUT"), true, true, false);
            }
            this.keyColorSet = KeyboardTheme2.readOrKeep(this.keyColorSet, json, "KSKe", this.keyColorSet);
            this.popupColorSet = KeyboardTheme2.readOrKeep(this.popupColorSet, json, "KSPo", this.popupColorSet);
            this.markedColorSet = KeyboardTheme2.readOrKeep(this.markedColorSet, json, "KSMa", this.markedColorSet);
            if (FileUtils.hasJsonObject(json, "Magn")) {
                this.magnifier.loadFromJson(json.getJSONObject("Magn"));
            }
            if (FileUtils.hasJsonObject(json, "WoBa")) {
                this.wordBar.loadFromJson(json.getJSONObject("WoBa"));
            }
            if (FileUtils.hasJsonObject(json, "EmSe")) {
                this.emojiSelection = new KeyConfig(json.getJSONObject("EmSe").toString(), this);
            }
            Hashtable<Integer, Member> membersByJmId = new Hashtable<Integer, Member>();
            if (FileUtils.hasJsonArray(json, "Modes")) {
                JSONArray modeArray = json.getJSONArray("Modes");
                for (int i = 0; i < modeArray.length(); i++) {
                    if (i < this.modes.size()) {
                        this.modes.get(i).fromJson(modeArray.getJSONObject(i), copyId, file);
                    } else {
                        addMode(new Member(this, modeArray.getJSONObject(i), copyId, file));
                    }
                }
                while (this.modes.size() > Math.max(1, modeArray.length())) {
                    removeMode(this.modes.get(this.modes.size() - 1));
                }
            }
            for (Member mode : this.modes) {
                membersByJmId.put(mode.getJmId(), mode);
            }
            if (FileUtils.hasJsonArray(json, "Keys")) {
                loadKeysFromJson(json.getJSONArray("Keys"), membersByJmId, file);
            }
        } catch (JSONException jsonException) {
            KeyboardDatabase.handleError(jsonException);
        }
    }

    private void loadKeysFromJson(JSONArray keyArray, Hashtable<Integer, Member> membersByJmId, boolean file) throws JSONException {
        // Per row, the number of keys the JSON holds.
        ArrayList<Integer> keyCounts = new ArrayList<Integer>();
        for (int i = 0; i < keyArray.length(); i++) {
            JSONObject keyJson = keyArray.getJSONObject(i);
            int rowIndex = FileUtils.hasJsonInt(keyJson, "RowN") ? keyJson.getInt("RowN") : 0;
            int columnIndex = FileUtils.hasJsonInt(keyJson, "ColN") ? keyJson.getInt("ColN") : 0;
            if (rowIndex < 0 || columnIndex < 0) {
                continue;
            }
            // At most 100 rows, as for popups.
            while (this.rows.size() <= rowIndex && this.rows.size() < 100) {
                new GridRow(this);
            }
            if (this.rows.size() <= rowIndex) {
                continue;
            }
            this.rows.get(rowIndex).loadFromJson(keyJson, membersByJmId, file);
            while (keyCounts.size() <= rowIndex) {
                keyCounts.add(0);
            }
            keyCounts.set(rowIndex, Math.max(keyCounts.get(rowIndex), columnIndex + 1));
        }
        for (int rowIndex = this.rows.size() - 1; rowIndex >= 0; rowIndex--) {
            GridRow row = this.rows.get(rowIndex);
            int keep = rowIndex < keyCounts.size() ? keyCounts.get(rowIndex) : 0;
            List<PageLayout> keys = (List<PageLayout>) row.getItems2();
            while (keys.size() > keep) {
                PageLayout key = keys.get(keys.size() - 1);
                KeyboardDatabase.deleteKey(key, false);
                row.removeItem(key);
            }
            if (rowIndex >= keyCounts.size()) {
                this.rows.remove(rowIndex);
            }
        }
    }

    /**
     * Adds this design to root["Designs"], which must exist.
     */
    public void writeJson(JSONObject root, int jdId, int type) {
        try {
            root.getJSONArray("Designs").put(toJsonDesign(jdId, type));
        } catch (JSONException jsonException) {
            KeyboardDatabase.handleError(jsonException);
        }
    }

    /**
     * This also stores jdId on the design, and gives the modes their index as JMID, which the key
     * functions then refer to. The ID is written only for type 0, as for modes and keys. The keys
     * of all rows form one flat array; each key carries its RowN and ColN.
     */
    public JSONObject toJsonDesign(int jdId, int type) {
        this.jdId = jdId;
        JSONObject json = new JSONObject();
        try {
            if (type == 0) {
                json.put("ID", this.id.toString());
            }
            json.put("JDID", jdId);
            json.put("Name", this.name);
            json.put("Type", this.type);
            json.put("MaGo", this.mainGoal);
            json.put("Rows", this.numberOfRows);
            json.put("BSpa", this.buttonSpacing);
            json.put("HiPo", this.keyboardHeightPortrait);
            json.put("HiLa", this.keyboardHeightLandscape);
            json.put("SuTy", this.sureTypeZonePercent);
            json.put("SuTD", this.sureTypeZoneDuration);
            json.put("DuHo", this.durationHold);
            json.put("FoSi", this.fontSize);
            json.put("KBWi", this.keyBorderWidth);
            json.put("Lang", this.language);
            json.put("SySh", getSymbolShift());
            json.put("SSFS", this.fontSizeSub);
            json.put("RCoP", this.keyRoundCorners);
            json.put("KWPe", this.widthFlagPortrait ? -this.keyboardWidthPortrait : this.keyboardWidthPortrait);
            json.put("KWLa", this.widthFlagLandscape ? -this.keyboardWidthLandscape : this.keyboardWidthLandscape);
            json.put("KShX", this.keyboardShiftX);
            json.put("CoBa", this.colorKeyboardBackground.toSpec());
            json.put("CoPo", this.colorPopupBackground.toSpec());
            json.put("CoUT", this.colorUnsureTimer.toSpec());
            json.put("KSKe", this.keyColorSet.toJson(type));
            json.put("KSPo", this.popupColorSet.toJson(type));
            json.put("KSMa", this.markedColorSet.toJson(type));
            json.put("Magn", this.magnifier.toJson());
            json.put("WoBa", this.wordBar.toJson());
            json.put("EmSe", this.emojiSelection.toJson(type));
            JSONArray modeArray = new JSONArray();
            for (int i = 0; i < this.modes.size(); i++) {
                modeArray.put(this.modes.get(i).toJson(i, type));
            }
            json.put("Modes", modeArray);
            JSONArray keyArray = new JSONArray();
            for (GridRow row : this.rows) {
                for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                    keyArray.put(key.toJson(type));
                }
            }
            json.put("Keys", keyArray);
        } catch (JSONException jsonException) {
            KeyboardDatabase.handleError(jsonException);
        }
        return json;
    }

    /**
     * Looks up again the target design and mode of every key function, once a set of imported
     * designs is registered. The functions hold their targets by id, so the list itself is not
     * needed for the lookup.
     */
    public void applyWordsToItems(List<KeyboardDesign> designs) {
        for (KeyboardKey function : collectFunctions()) {
            function.resolveTargets();
        }
    }

    /**
     * Points every fill that uses the image oldName at newName, as after an imported image was
     * stored under a new name.
     */
    public void replaceReferences(String oldName, String newName) {
        for (FillStyle fill : collectFills()) {
            if (oldName.equals(fill.getImagePath())) {
                fill.setImagePath(newName);
            }
        }
    }

    /**
     * The image files the design's fills use, each name once.
     */
    public List getFiles() {
        List<File> files = new ArrayList<File>();
        List<String> names = new ArrayList<String>();
        for (FillStyle fill : collectFills()) {
            if (fill.hasImagePath() && !names.contains(fill.getImagePath())) {
                names.add(fill.getImagePath());
                files.add(FileUtils.getImageFile(fill.getImagePath()));
            }
        }
        return files;
    }

    private List<FillStyle> collectFills() {
        List<FillStyle> fills = new ArrayList<FillStyle>();
        fills.add(this.colorKeyboardBackground);
        fills.add(this.colorPopupBackground);
        fills.add(this.colorUnsureTimer);
        addThemeFills(fills, this.keyColorSet);
        addThemeFills(fills, this.popupColorSet);
        addThemeFills(fills, this.markedColorSet);
        for (GridRow row : this.rows) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                addThemeFills(fills, key.getFillStyle());
                addThemeFills(fills, key.getStrokeStyle());
            }
        }
        return fills;
    }

    private static void addThemeFills(List<FillStyle> fills, KeyboardTheme2 theme) {
        if (theme == null) {
            return;
        }
        FillStyle[] parts = {theme.getBack(), theme.getFore(), theme.getSubFunction(), theme.getBorderTop(), theme.getBorderRight(), theme.getBorderBottom(), theme.getBorderLeft(), theme.getShadowTop(), theme.getShadowRight(), theme.getShadowBottom(), theme.getShadowLeft()};
        for (FillStyle part : parts) {
            if (part != null) {
                fills.add(part);
            }
        }
    }

    /**
     * Lays the design out on a canvas given in dp, for one mode. The keyboard height comes from
     * the screen, the key area width from the canvas. The word bar and the magnifier stack above
     * the key rows, their heights being percentages of one row. A null mode keeps the current
     * member. fitText lets the keys shrink fontSize until their texts fit, and highlight marks
     * the primary items as active. The keyboard is no higher than the canvas.
     */
    public void arrange(float canvasWidth, float canvasHeight, boolean fitText, Member mode, boolean highlight, String language, int sizeLevel, int viewId) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.fitText = fitText;
        this.highlight = highlight;
        this.arrangedLanguage = language == null ? "" : language;
        this.sizeLevel = sizeLevel;
        this.viewId = viewId;
        if (mode != null && this.modes.contains(mode)) {
            this.currentMember = mode;
        }
        boolean portrait = StyleHelper.isPortrait();
        float screenWidth = StyleHelper.getScreenWidth() / StyleHelper.density;
        float screenHeight = StyleHelper.getScreenHeight() / StyleHelper.density;
        int heightSetting = portrait ? this.keyboardHeightPortrait : this.keyboardHeightLandscape;
        // A stored zero counts as a negative height, and 5 is the least either slider allows.
        float keyboardHeight = heightSetting > 0 ? screenHeight * heightSetting / 100.0F : screenWidth * Math.max(5, -heightSetting) / 100.0F;
        // The keys stay on the canvas: a preview in a lower holder lays them out in its height.
        keyboardHeight = Math.min(keyboardHeight, canvasHeight);
        // The stored width is a percentage whose sign is a flag; 0 means the full width.
        int widthPercent = Math.abs(portrait ? this.keyboardWidthPortrait : this.keyboardWidthLandscape);
        if (widthPercent == 0) {
            widthPercent = 100;
        }
        boolean floating = portrait ? this.widthFlagPortrait : this.widthFlagLandscape;
        float keysWidth = canvasWidth * widthPercent / 100.0F;
        this.width = floating ? keysWidth : canvasWidth;
        this.sideWidth = floating ? 0.0F : (canvasWidth - keysWidth) * this.keyboardShiftX / 100.0F;
        this.baseHeight = keysWidth;
        this.height = keyboardHeight;
        // Word bar positions 0 to 2 lie above the keys; 3 and 4 stand beside them and 5 inside.
        float barShare = this.wordBar.isEnabled() && this.wordBar.getType() <= 2 ? this.wordBar.getHeight() : 0;
        if (this.magnifier.getUsage() != 0) {
            barShare += this.magnifier.getHeight();
        }
        int rowCount = Math.max(1, this.rows.isEmpty() ? this.numberOfRows : this.rows.size());
        this.unitHeight = keyboardHeight / (rowCount + barShare / 100.0F);
        this.topOffset = this.unitHeight * barShare / 100.0F;
        this.rowHeight = this.unitHeight * rowCount;
        // One unit is a key of width 100; the widest row fills the key area.
        float units = 1.0F;
        for (GridRow row : this.rows) {
            float rowUnits = 0.0F;
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                rowUnits += key.getWidthValue() / 100.0F;
            }
            units = Math.max(units, rowUnits);
        }
        this.unitWidth = keysWidth / units;
        applyFontScale();
        Member shown = getCurrentMember();
        float top = this.topOffset;
        this.bottomEdge = top;
        // Row 0 is the bottom row, so the rows are placed from the last one down.
        for (int r = this.rows.size() - 1; r >= 0; r--) {
            GridRow row = this.rows.get(r);
            row.applyToItems(shown, this.arrangedLanguage, sizeLevel);
            // Keys stand side by side from the left, in units where a width of 100 is one key;
            // the row is as high as its tallest key, where 100 is one row.
            float x = 0.0F;
            float rowHeight = 0.0F;
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                key.percentLeft = x;
                key.percentRight = x + key.getWidthValue();
                key.percentTop = 0.0F;
                key.percentBottom = key.getHeightValue();
                x = key.percentRight;
                rowHeight = Math.max(rowHeight, key.getHeightValue());
            }
            row.percentSize = rowHeight;
            row.layout(top, (int) (top + this.unitHeight), this.unitHeight, this.unitWidth, this.baseFontSize, this.sideWidth, this.width, fitText, highlight, false, 0.0F, this);
            top += row.getWidth();
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                this.bottomEdge = Math.max(this.bottomEdge, key.getBottom());
            }
        }
        this.magnifier.computeItemSize();
        this.wordBar.updateKeyHeight();
        // The designer's previews show sample words; the keyboard shows the suggestions for the field.
        this.wordBar.layout(viewId != ResourceIds.keyboardView);
        this.magnifier.layout(viewId == ResourceIds.keyboardView);
        this.emojiSelection.resetCache();
        this.arranged = true;
    }

    /**
     * Lays the design out again with the last arguments of arrange, for the current member, and
     * resets the cached paints. Before the first arrange only the paints are reset.
     */
    public void invalidate() {
        this.colorKeyboardBackground.invalidate();
        this.colorPopupBackground.invalidate();
        this.colorUnsureTimer.invalidate();
        this.magnifier.resetPaints();
        this.emojiSelection.resetCache();
        if (this.arranged) {
            arrange(this.canvasWidth, this.canvasHeight, this.fitText, null, this.highlight, this.arrangedLanguage, this.sizeLevel, this.viewId);
        }
    }

    /**
     * The editor dialogs' name for invalidate.
     */
    public void setModified(boolean modified) {
        if (modified) {
            invalidate();
        }
    }

    /**
     * Lays the design out again for the mode KeyboardDatabase has made current, when that mode is
     * one of this design's.
     */
    public void updateLayout() {
        Member mode = KeyboardDatabase.getCurrentSelectedKey();
        if (mode != null && this.modes.contains(mode)) {
            this.currentMember = mode;
        }
        invalidate();
    }

    /**
     * Forgets the last arrange, so the design is laid out only when a view arranges it again.
     */
    public void clearPreview() {
        this.arranged = false;
    }

    /**
     * The member shown by arrange. Null shows the first mode.
     */
    public void showMember(Member member, boolean fitText) {
        this.currentMember = member;
        if (this.arranged) {
            arrange(this.canvasWidth, this.canvasHeight, fitText, null, this.highlight, this.arrangedLanguage, this.sizeLevel, this.viewId);
        }
    }

    /**
     * Falls back to the first mode when no member was shown yet or the shown one was removed.
     */
    public Member getCurrentMember() {
        if (this.currentMember == null || !this.modes.contains(this.currentMember)) {
            this.currentMember = getFirstMode();
        }
        return this.currentMember;
    }

    /**
     * Recomputes the base font size from fontSize and gives it to the three colour key sets and to
     * the keys' own sets. The keys call this while they shrink fontSize.
     */
    public void applyFontScale() {
        this.baseFontSize = (int) (this.unitHeight * StyleHelper.density * this.fontSize / 100.0F);
        this.keyColorSet.applyAlpha(this.baseFontSize);
        this.popupColorSet.applyAlpha(this.baseFontSize);
        this.markedColorSet.applyAlpha(this.baseFontSize);
        this.magnifier.setTextColor(this.baseFontSize);
        for (GridRow row : this.rows) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                if (key.getFillStyle() != null) {
                    key.getFillStyle().applyAlpha(this.baseFontSize);
                }
            }
        }
    }

    /**
     * True when the design was last arranged for the keyboard of the input method, not for a
     * preview. Only there do the word bar and the magnifier take touches.
     */
    public boolean isInputView() {
        return this.arranged && this.viewId == ResourceIds.keyboardView;
    }

    public boolean usesPrediction() {
        return this.wordBar != null && this.wordBar.isEnabled();
    }

    public void addMode(Member mode) {
        this.modes.add(mode);
    }

    /**
     * Removes the mode from the design and its row from the database. The first mode is kept.
     */
    public void removeMode(Member mode) {
        if (this.modes.size() > 1 && this.modes.remove(mode)) {
            KeyboardDatabase.deleteMode(mode);
            for (int i = 0; i < this.modes.size(); i++) {
                this.modes.get(i).setSortIndex(i);
            }
        }
    }

    public List<Member> getModes() {
        return this.modes;
    }

    public Member getFirstMode() {
        return this.modes.isEmpty() ? null : this.modes.get(0);
    }

    /**
     * The mode that portrait (or landscape) input shifts to, the one flagged Card.
     */
    public Member findMode(boolean portrait) {
        for (Member mode : this.modes) {
            if (portrait ? mode.isPortraitCard() : mode.isLandscapeCard()) {
                return mode;
            }
        }
        return null;
    }

    /**
     * The caps lock mode, the one flagged NoCard.
     */
    public Member findActiveMode(boolean portrait) {
        for (Member mode : this.modes) {
            if (portrait ? mode.isPortraitNoCard() : mode.isLandscapeNoCard()) {
                return mode;
            }
        }
        return null;
    }

    /**
     * One entry per mode, with the mode as key. With titles the label is "design - mode".
     */
    public List buildModeLabels(boolean titles) {
        List<KeyValuePair> items = new ArrayList<KeyValuePair>();
        for (Member mode : this.modes) {
            items.add(new KeyValuePair(mode, titles ? mode.getTitle() : mode.getName()));
        }
        return items;
    }

    public boolean hasTextMode() {
        for (Member mode : this.modes) {
            if (mode.isPortraitText() || mode.isLandscapeText()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNumberMode() {
        for (Member mode : this.modes) {
            if (mode.isPortraitNumber() || mode.isLandscapeNumber()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPhoneMode() {
        for (Member mode : this.modes) {
            if (mode.isPortraitPhone() || mode.isLandscapePhone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some mode serves text, number or phone input, so the design is in use.
     */
    public boolean hasWidgets() {
        return hasTextMode() || hasNumberMode() || hasPhoneMode();
    }

    /**
     * The designs the key functions switch to, and the ones those switch to, each once. The list
     * passed in collects them and is returned.
     */
    public List collectLinkedDesigns(List designs) {
        for (KeyboardKey function : collectFunctions()) {
            KeyboardDesign target = function.getTargetDesign();
            if (target != null && target != this && !designs.contains(target)) {
                designs.add(target);
                target.collectLinkedDesigns(designs);
            }
        }
        return designs;
    }

    /**
     * GridRow calls this from its constructor.
     */
    void addRow(GridRow row) {
        this.rows.add(row);
    }

    public List<GridRow> getKeyRows() {
        return this.rows;
    }

    /**
     * A key read from the Key table. Rows are added until rowNumber exists.
     */
    public PageLayout createKey(AppId keyId, int rowNumber, int width, int height, int sureTypeZonePercent, KeyboardTheme2 colorSet, KeyboardTheme2 markedColorSet) {
        while (this.rows.size() <= rowNumber) {
            new GridRow(this);
        }
        return new PageLayout(this.rows.get(rowNumber), keyId, width, height, sureTypeZonePercent, colorSet, markedColorSet);
    }

    public PageLayout getKeyAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= this.rows.size()) {
            return null;
        }
        List<PageLayout> keys = (List<PageLayout>) this.rows.get(rowIndex).getItems2();
        return columnIndex >= 0 && columnIndex < keys.size() ? keys.get(columnIndex) : null;
    }

    /**
     * The first key whose primary text, as laid out for the current member, equals name.
     */
    public PageLayout getKeyByName(String name) {
        for (GridRow row : this.rows) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                if (key.getPrimaryText() != null && key.getPrimaryText().toString().equals(name)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * The keys within half a key of the point, in dp, as glide typing passes it.
     */
    public List keysInRange(int x, int y) {
        List<PageLayout> keys = new ArrayList<PageLayout>();
        float halfWidth = this.unitWidth / 2.0F;
        float halfHeight = this.unitHeight / 2.0F;
        for (GridRow row : this.rows) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                if (key.hitTest(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    public int getKeyCount() {
        int count = 0;
        for (GridRow row : this.rows) {
            count += row.getItems2().size();
        }
        return count;
    }

    /**
     * The functions of all keys, all modes and all slots.
     */
    private List<KeyboardKey> collectFunctions() {
        List<KeyboardKey> functions = new ArrayList<KeyboardKey>();
        for (GridRow row : this.rows) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                for (KeyboardKey function : (List<KeyboardKey>) key.collectAllLinks()) {
                    if (function != null) {
                        functions.add(function);
                    }
                }
            }
        }
        return functions;
    }

    /**
     * The functions of this design that switch to design.
     */
    public List collectLinkedKeys(KeyboardDesign design) {
        List result = new ArrayList();
        for (GridRow row : this.rows) {
            result.addAll(row.collectItemsByBoard(design));
        }
        return result;
    }

    /**
     * The functions of this design that switch to mode.
     */
    public List collectKeysForMode(Member mode) {
        List result = new ArrayList();
        for (GridRow row : this.rows) {
            result.addAll(row.collectItemsByTarget(mode));
        }
        return result;
    }

    public List getKeysOfType(int functionType) {
        List result = new ArrayList();
        for (GridRow row : this.rows) {
            result.addAll(row.collectItemsByCode(functionType));
        }
        return result;
    }

    /**
     * Text functions (type 1) on the press slot, the keys' own characters, by symbol.
     */
    public List collectSortedKeysA() {
        List<KeyboardKey> functions = new ArrayList<KeyboardKey>();
        for (KeyboardKey function : collectFunctions()) {
            if (function.getType() == 1 && function.getActionType() == 0) {
                functions.add(function);
            }
        }
        Collections.sort(functions, new ItemDateComparator());
        return functions;
    }

    /**
     * Text functions (type 1) on the other slots, by output.
     */
    public List collectSortedKeysB() {
        List<KeyboardKey> functions = new ArrayList<KeyboardKey>();
        for (KeyboardKey function : collectFunctions()) {
            if (function.getType() == 1 && function.getActionType() != 0) {
                functions.add(function);
            }
        }
        Collections.sort(functions, new ItemNameComparator());
        return functions;
    }

    /**
     * Popup functions (type 5), in key order.
     */
    public List collectSortedKeysC() {
        List<KeyboardKey> functions = new ArrayList<KeyboardKey>();
        for (KeyboardKey function : collectFunctions()) {
            if (function.getType() == 5) {
                functions.add(function);
            }
        }
        Collections.sort(functions, new ItemOrderComparator());
        return functions;
    }

    public static int compareByLabel(KeyboardKey a, KeyboardKey b) {
        return textOf(a.getSymbol()).compareTo(textOf(b.getSymbol()));
    }

    public static int compareByText(KeyboardKey a, KeyboardKey b) {
        return textOf(a.getOutput()).compareTo(textOf(b.getOutput()));
    }

    /**
     * Row, then column, then the function's position in its slot. Functions without a key come
     * first.
     */
    public static int compareByDefault(KeyboardKey a, KeyboardKey b) {
        int rowA = a.getKey() == null ? -1 : a.getKey().getRowIndex();
        int rowB = b.getKey() == null ? -1 : b.getKey().getRowIndex();
        if (rowA != rowB) {
            return rowA - rowB;
        }
        int columnA = a.getKey() == null ? -1 : a.getKey().getColumnIndex();
        int columnB = b.getKey() == null ? -1 : b.getKey().getColumnIndex();
        if (columnA != columnB) {
            return columnA - columnB;
        }
        return a.getActionPosition() - b.getActionPosition();
    }

    private static String textOf(Object sequence) {
        return sequence == null ? "" : sequence.toString();
    }

    private void parseSymbolShift(String text) {
        Arrays.fill(this.symbolShift, 0);
        if (text == null || text.isEmpty()) {
            return;
        }
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length && i < SYMBOL_SHIFT_COUNT; i++) {
            try {
                this.symbolShift[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException numberFormatException) {
                this.symbolShift[i] = 0;
            }
        }
    }

    /**
     * The 32 label offsets joined by commas, the form of the symbolShift column and "SySh".
     */
    public String getSymbolShift() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < SYMBOL_SHIFT_COUNT; i++) {
            builder.append(i > 0 ? "," : "").append(this.symbolShift[i]);
        }
        return builder.toString();
    }

    public AppId getId() {
        return this.id;
    }

    public void setId(AppId id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    /**
     * True when the type changed.
     */
    public boolean setType(int type) {
        boolean changed = this.type != type;
        this.type = type;
        return changed;
    }

    /**
     * Watch designs, which the designer cannot size.
     */
    public boolean isExternal() {
        return this.type != TYPE_NONE;
    }

    public boolean isStandardType() {
        return this.type == TYPE_STANDARD;
    }

    /**
     * Serves both watch shapes.
     */
    public boolean isSharedType() {
        return this.type == TYPE_DEFAULT;
    }

    public int getMainGoal() {
        return this.mainGoal;
    }

    /**
     * The keyboardID column is always written empty.
     */
    public String getKeyboardId() {
        return this.keyboard == null ? "" : this.keyboard.getKey();
    }

    public boolean isNew() {
        return this.isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setJdId(int jdId) {
        this.jdId = jdId;
    }

    /**
     * The position in an export list, set before the designs write themselves.
     */
    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getNumberOfRows() {
        return this.numberOfRows;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    public int getButtonSpacing() {
        return this.buttonSpacing;
    }

    public void setButtonSpacing(int buttonSpacing) {
        this.buttonSpacing = buttonSpacing;
    }

    public int getKeyboardHeightPortrait() {
        return this.keyboardHeightPortrait;
    }

    /**
     * True when the height changed. The setters the settings page joins with || return whether
     * they changed something.
     */
    public boolean setKeyboardHeightPortrait(int keyboardHeightPortrait) {
        boolean changed = this.keyboardHeightPortrait != keyboardHeightPortrait;
        this.keyboardHeightPortrait = keyboardHeightPortrait;
        return changed;
    }

    public int getKeyboardHeightLandscape() {
        return this.keyboardHeightLandscape;
    }

    public boolean setKeyboardHeightLandscape(int keyboardHeightLandscape) {
        boolean changed = this.keyboardHeightLandscape != keyboardHeightLandscape;
        this.keyboardHeightLandscape = keyboardHeightLandscape;
        return changed;
    }

    /**
     * Also the default for keys without an own sure type zone.
     */
    public int getSureTypeZonePercent() {
        return this.sureTypeZonePercent;
    }

    public void setSureTypeZonePercent(int sureTypeZonePercent) {
        this.sureTypeZonePercent = sureTypeZonePercent;
    }

    public int getSureTypeZoneDuration() {
        return this.sureTypeZoneDuration;
    }

    public void setSureTypeZoneDuration(int sureTypeZoneDuration) {
        this.sureTypeZoneDuration = sureTypeZoneDuration;
    }

    public int getDurationHold() {
        return this.durationHold;
    }

    public void setDurationHold(int durationHold) {
        this.durationHold = durationHold;
    }

    /**
     * The key text size as a percentage of the row height.
     */
    public int getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getKeyBorderWidth() {
        return this.keyBorderWidth;
    }

    public void setKeyBorderWidth(int keyBorderWidth) {
        this.keyBorderWidth = keyBorderWidth;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The size of the secondary labels as a percentage of the key text; -1 is the default, half.
     */
    public int getFontSizeSub() {
        return this.fontSizeSub;
    }

    public void setFontSizeSub(int fontSizeSub) {
        this.fontSizeSub = fontSizeSub;
    }

    public int getKeyRoundCorners() {
        return this.keyRoundCorners;
    }

    public void setKeyRoundCorners(int keyRoundCorners) {
        this.keyRoundCorners = keyRoundCorners;
    }

    public int getKeyboardWidthPortrait() {
        return this.keyboardWidthPortrait;
    }

    public boolean setKeyboardWidthPortrait(int keyboardWidthPortrait) {
        boolean changed = this.keyboardWidthPortrait != keyboardWidthPortrait;
        this.keyboardWidthPortrait = keyboardWidthPortrait;
        return changed;
    }

    public int getKeyboardWidthLandscape() {
        return this.keyboardWidthLandscape;
    }

    public boolean setKeyboardWidthLandscape(int keyboardWidthLandscape) {
        boolean changed = this.keyboardWidthLandscape != keyboardWidthLandscape;
        this.keyboardWidthLandscape = keyboardWidthLandscape;
        return changed;
    }

    public boolean hasWidthFlagPortrait() {
        return this.widthFlagPortrait;
    }

    public boolean setWidthFlagPortrait(boolean widthFlagPortrait) {
        boolean changed = this.widthFlagPortrait != widthFlagPortrait;
        this.widthFlagPortrait = widthFlagPortrait;
        return changed;
    }

    public boolean hasWidthFlagLandscape() {
        return this.widthFlagLandscape;
    }

    public boolean setWidthFlagLandscape(boolean widthFlagLandscape) {
        boolean changed = this.widthFlagLandscape != widthFlagLandscape;
        this.widthFlagLandscape = widthFlagLandscape;
        return changed;
    }

    /**
     * Where a narrow keyboard sits, as a percentage of the free width: 0 left, 100 right.
     */
    public int getKeyboardShiftX() {
        return this.keyboardShiftX;
    }

    public void setKeyboardShiftX(int keyboardShiftX) {
        this.keyboardShiftX = keyboardShiftX;
    }

    public FillStyle getColorKeyboardBackground() {
        return this.colorKeyboardBackground;
    }

    public FillStyle getColorPopupBackground() {
        return this.colorPopupBackground;
    }

    public FillStyle getColorUnsureTimer() {
        return this.colorUnsureTimer;
    }

    public KeyboardTheme2 getKeyColorSet() {
        return this.keyColorSet;
    }

    public void setKeyColorSet(KeyboardTheme2 keyColorSet) {
        this.keyColorSet = keyColorSet;
    }

    public KeyboardTheme2 getPopupColorSet() {
        return this.popupColorSet;
    }

    public void setPopupColorSet(KeyboardTheme2 popupColorSet) {
        this.popupColorSet = popupColorSet;
    }

    public KeyboardTheme2 getMarkedColorSet() {
        return this.markedColorSet;
    }

    public void setMarkedColorSet(KeyboardTheme2 markedColorSet) {
        this.markedColorSet = markedColorSet;
    }

    public CandidateStrip getMagnifier() {
        return this.magnifier;
    }

    public KeyboardKey2 getWordBar() {
        return this.wordBar;
    }

    public KeyConfig getEmojiSelection() {
        return this.emojiSelection;
    }

    /**
     * The keyboard width in dp, as last arranged.
     */
    public float getWidth() {
        return this.width;
    }

    /**
     * The keyboard height in dp, word bar and magnifier included.
     */
    public float getHeight() {
        return this.height;
    }

    /**
     * The left edge of the key area, in dp.
     */
    public float getSideWidth() {
        return this.sideWidth;
    }

    /**
     * The width of the key area, in dp.
     */
    public float getBaseHeight() {
        return this.baseHeight;
    }

    /**
     * Where the key rows start, below the word bar and the magnifier, in dp.
     */
    public float getTopOffset() {
        return this.topOffset;
    }

    /**
     * The height of all key rows together, in dp.
     */
    public float getRowHeight() {
        return this.rowHeight;
    }

    /**
     * The lowest key bottom, in dp.
     */
    public float getBottomEdge() {
        return this.bottomEdge;
    }

    /**
     * The width of a key of width 100, in dp.
     */
    public float getUnitWidth() {
        return this.unitWidth;
    }

    /**
     * The height of a row of height 100, in dp.
     */
    public float getUnitHeight() {
        return this.unitHeight;
    }

    /**
     * The key text size in pixels.
     */
    public int getBaseFontSize() {
        return this.baseFontSize;
    }

    public int getMarginTop() {
        return this.symbolShift[0];
    }

    public void setMarginTop(int value) {
        this.symbolShift[0] = value;
    }

    public int getMarginBottom() {
        return this.symbolShift[1];
    }

    public void setMarginBottom(int value) {
        this.symbolShift[1] = value;
    }

    public int getMarginLeft() {
        return this.symbolShift[2];
    }

    public void setMarginLeft(int value) {
        this.symbolShift[2] = value;
    }

    public int getMarginRight() {
        return this.symbolShift[3];
    }

    public void setMarginRight(int value) {
        this.symbolShift[3] = value;
    }

    public int getPaddingTop() {
        return this.symbolShift[4];
    }

    public void setPaddingTop(int value) {
        this.symbolShift[4] = value;
    }

    public int getPaddingBottom() {
        return this.symbolShift[5];
    }

    public void setPaddingBottom(int value) {
        this.symbolShift[5] = value;
    }

    public int getPaddingLeft() {
        return this.symbolShift[6];
    }

    public void setPaddingLeft(int value) {
        this.symbolShift[6] = value;
    }

    public int getPaddingRight() {
        return this.symbolShift[7];
    }

    public void setPaddingRight(int value) {
        this.symbolShift[7] = value;
    }

    public int getGapTop() {
        return this.symbolShift[8];
    }

    public void setGapTop(int value) {
        this.symbolShift[8] = value;
    }

    public int getGapBottom() {
        return this.symbolShift[9];
    }

    public void setGapBottom(int value) {
        this.symbolShift[9] = value;
    }

    public int getGapLeft() {
        return this.symbolShift[10];
    }

    public void setGapLeft(int value) {
        this.symbolShift[10] = value;
    }

    public int getGapRight() {
        return this.symbolShift[11];
    }

    public void setGapRight(int value) {
        this.symbolShift[11] = value;
    }

    public int getCornerTop() {
        return this.symbolShift[12];
    }

    public void setCornerTop(int value) {
        this.symbolShift[12] = value;
    }

    public int getCornerBottom() {
        return this.symbolShift[13];
    }

    public void setCornerBottom(int value) {
        this.symbolShift[13] = value;
    }

    public int getCornerLeft() {
        return this.symbolShift[14];
    }

    public void setCornerLeft(int value) {
        this.symbolShift[14] = value;
    }

    public int getCornerRight() {
        return this.symbolShift[15];
    }

    public void setCornerRight(int value) {
        this.symbolShift[15] = value;
    }

    public int getIconSize() {
        return this.symbolShift[16];
    }

    public void setIconSize(int value) {
        this.symbolShift[16] = value;
    }

    public int getIconPadding() {
        return this.symbolShift[17];
    }

    public void setIconPadding(int value) {
        this.symbolShift[17] = value;
    }

    public int getScaleWidth() {
        return this.symbolShift[18];
    }

    public void setScaleWidth(int value) {
        this.symbolShift[18] = value;
    }

    public int getLabelPadding() {
        return this.symbolShift[19];
    }

    public void setLabelPadding(int value) {
        this.symbolShift[19] = value;
    }

    public int getBorderTop() {
        return this.symbolShift[20];
    }

    public void setBorderTop(int value) {
        this.symbolShift[20] = value;
    }

    public int getBorderLeft() {
        return this.symbolShift[21];
    }

    public void setBorderLeft(int value) {
        this.symbolShift[21] = value;
    }

    // The settings dialog has no row for this pair.
    public int getBorderRight() {
        return this.symbolShift[22];
    }

    public int getTextTop() {
        return this.symbolShift[23];
    }

    public int getTextBottom() {
        return this.symbolShift[24];
    }

    public void setTextBottom(int value) {
        this.symbolShift[24] = value;
    }

    public int getTextLeft() {
        return this.symbolShift[25];
    }

    public void setTextLeft(int value) {
        this.symbolShift[25] = value;
    }

    public int getBorderBottom() {
        return this.symbolShift[26];
    }

    public void setBorderBottom(int value) {
        this.symbolShift[26] = value;
    }

    public int getTextRight() {
        return this.symbolShift[27];
    }

    public void setTextRight(int value) {
        this.symbolShift[27] = value;
    }

    public int getHintSize() {
        return this.symbolShift[28];
    }

    public void setHintSize(int value) {
        this.symbolShift[28] = value;
    }

    public int getHintPadding() {
        return this.symbolShift[29];
    }

    public void setHintPadding(int value) {
        this.symbolShift[29] = value;
    }

    public int getHintTop() {
        return this.symbolShift[30];
    }

    public void setHintTop(int value) {
        this.symbolShift[30] = value;
    }

    public int getHintBottom() {
        return this.symbolShift[31];
    }

    public void setHintBottom(int value) {
        this.symbolShift[31] = value;
    }

    /**
     * The height of a key unit over its width, 0 while the width is unknown. Glide directions are
     * taken in key units with it.
     */
    public float getScaleRatio() {
        return this.unitWidth == 0 ? 0.0F : this.unitHeight / this.unitWidth;
    }

    /**
     * The text mode of the orientation, which the keyboard goes back to after an auto-shift; null
     * when the design has none.
     */
    public Member autoShiftLayout(boolean landscape) {
        for (Member mode : this.modes) {
            if (landscape ? mode.isLandscapeText() : mode.isPortraitText()) {
                return mode;
            }
        }
        return null;
    }

    /**
     * How far the on-keyboard assistant has got with this design, 0 to 100. The keyboard shows the
     * assistant while it is below 100.
     */
    public float getAssistantProgress() {
        return this.assistantProgress;
    }

    public void setAssistantProgress(float assistantProgress) {
        this.assistantProgress = assistantProgress;
    }

    /**
     * The option names of the design for the keyboard service (DesignOptions).
     */
    public List<String> getOptions() {
        return this.options;
    }

    /**
     * The width the keys may take. The next invalidate lays the design out for it.
     */
    public void setMaxKeys(int width) {
        this.canvasWidth = width;
    }

    private float assistantProgress;
    private final List<String> options = new ArrayList<String>();

    /**
     * The highest a popup of this design may reach, in dp: the top of the keyboard, so a popup
     * above a top-row key is pushed down to stay inside the keyboard view.
     */
    public float getMinTop() {
        return 0.0F;
    }

    /**
     * True while an export lays the design out at another size; the export clears it again.
     */
    private boolean blocked = false;

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    /**
     * Takes a size in pixels, the keyboard height and width an export renders at, as the design's
     * size in dp until the next arrange.
     */
    public void computeWidth(int height, int width) {
        this.height = height / StyleHelper.density;
        this.width = width / StyleHelper.density;
    }

    /**
     * A key standing outside the rows, such as the arrows of the emoji selection: centred on
     * (x, y), width by height in dp, drawn with colors and showing label as a text function of the
     * current member. It belongs to no row and is laid out at once, as in the editor.
     */
    public PageLayout createKeyAt(float x, float y, float width, float height, app.core.KeySequence label, KeyboardTheme2 colors) {
        PageLayout key = new PageLayout(null, AppId.empty(), 100, 100, -1, colors, null);
        if (label != null && label.keyCount() > 0) {
            key.placeKey(getCurrentMember(), new KeyboardKey(1, label));
        }
        key.layoutEdit(x - width / 2.0F, y - height / 2.0F, x + width / 2.0F, y + height / 2.0F, width, height, this.fontSizeSub, this.buttonSpacing);
        return key;
    }

    /**
     * The language's character rules (LanguageCharacter entries matched against this design's
     * keys) are kept with the design. With save the design is stored at once; done, when given,
     * runs afterwards.
     */
    private List languageRules = new ArrayList();

    public void applyRules(List rules, boolean save, Runnable done) {
        this.languageRules = rules == null ? new ArrayList() : rules;
        if (save) {
            KeyboardDatabase.saveDesign(this, false, true);
        }
        if (done != null) {
            done.run();
        }
    }
}
