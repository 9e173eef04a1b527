/*
 * Holds the sizing and color settings of one keyboard layout variant tied to a parent
 * KeyboardDesign, and turns them into pixel positions, paints, tinted icons and three PageLayouts.
 * Settings come from the long constructor, from setters, or from a JSON object with short keys
 * that loadFromJson reads and toJson writes, with most entries omitted when equal to the default
 * that loadFromJson restores. Derived fields are filled only by computeLayout, which reads the
 * parent design, screen orientation and emoji state. Setters recompute nothing, so derived getters
 * keep old values until computeLayout runs again; needsUpdate and resetCache track when that is
 * due.
 */
package app.keyboard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

import java.util.ArrayList;
import java.util.List;

import app.core.DesignerApp;
import app.core.EmojiManager;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.KeyValuePair;
import app.core.KeySequence;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.ResourceIds2;

import org.json.JSONException;
import org.json.JSONObject;

/**Configuration for creating keyboard layouts from JSON data*/
public class KeyConfig {
    private Bitmap primaryIcon;
    private Bitmap secondaryIcon;
    private Bitmap tertiaryIcon;
    /**
     * Set only by computeLayout; when true the side column is two key units wide instead of one.
     */
    private boolean emojiEnabled;
    private FillStyle selectedBackground = null;
    private FillStyle cellBackground = null;
    private FillStyle popupColors;
    private FillStyle labelColors;
    private KeyboardTheme2 keyMaskColors = null;
    private KeyboardTheme2 keyRenderColors = null;
    /**
     * -1 means no portrait override; otherwise a percentage of screen height used by
     * computeLayout.
     */
    private int selectedHeight = -1;
    /**
     * -1 means no landscape override; otherwise a percentage of screen width.
     */
    private int selectedWidth = -1;
    private int iconSize;
    private TextPaint labelPaint;
    private Paint dimPaint;
    /**
     * Percent fields scale a base value, with 100 meaning unscaled; toJson omits them at 100.
     */
    private int keyWidthPercent = 100;
    private int keyHeightPercent = 100;
    private int leftX;
    private int centerY;
    private int rightX;
    private int secondaryX;
    private float keyUnit;
    private float minSpacing;
    private float firstColumnX;
    private float keySpacing;
    private PageLayout leftKeys;
    private PageLayout rightKeys;
    private PageLayout spaceKeys;
    private KeyboardDesign keyboardSettings;
    private KeyboardTheme2 primaryColors;
    private KeyboardTheme2 secondaryColors;
    private Bitmap backgroundBitmap;
    private int rowOffset;
    private float popupOffsetX;
    private float popupOffsetY;
    /**
     * True until computeLayout runs and again after resetCache; isNeedsUpdate reports it.
     */
    private boolean needsUpdate = true;
    private int accentWidthPercent = 100;
    private int accentSizePercent = 100;
    private int emojiSizePercent = 100;
    private int funcNumber = 3;
    private int funcNameSizePercent = 100;
    private int funcHintSizePercent = 100;
    private int emojiTextSize = 100;
    private int funcPopupX = 0;
    private int funcPopupY = 0;
    /**
     * 0 puts the side column at the left edge in computeLayout; any other value puts it at the
     * right edge.
     */
    private int accentPosition = 1;
    /**
     * -1 means unset, and toJson then leaves it out.
     */
    private int hoverDuration = -1;
    private int totalWidth;
    private int keyWidth;
    private int keyHeight;
    private int separatorHeight;
    private boolean skipSeparator = true;
    private int labelMarginX;
    private int rowStartX;
    private int rowEndX;
    private int rowCenterY;
    private int topMarginY;
    private int bottomMarginY;
    private int upperTextY;
    private int lowerTextY;
    private int upperIconY;
    private int lowerIconY;
    /**
     * Kept as is when loaded JSON has no SyDL entry.
     */
    private KeySequence dataLayout = StringResources.getSymbol(7);
    private boolean wideLayout = false;
    private Paint shadowPaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint iconPaint;

    /**
     * Two options with ids 0 and 1, each labelled with its capitalized string resource.
     */
    public static List<KeyValuePair> buildFunctionOptions() {
        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
        list.add(new KeyValuePair(0, FileUtils.capitalize(StringResources.getString2(ResourceIds2.firstOptionLabel))));
        list.add(new KeyValuePair(1, FileUtils.capitalize(StringResources.getString2(ResourceIds2.secondOptionLabel))));
        return list;
    }

    /**
     * Builds a config from fixed defaults and serializes it. Because toJson skips default values,
     * the string carries only entries that differ, such as AcWi 75, FHSi 110 and SkSe true, plus
     * SyDL when the initial data layout has keys; toJson has no entry for popup colors, so the
     * yellow fill is not written.
     */
    public static String createDefault(KeyboardDesign keyboardSettings) {
        return new KeyConfig(
                null,
                null,
                FillStyle.ofYellow(),
                null, null, null,
                -1,
                -1,
                100,
                100,
                75,
                100,
                100,
                3,
                100,
                110,
                0,
                0,
                100,
                1,
                -1,
                true,
                keyboardSettings).toJsonString();
    }

    /**
     * Stores each argument without deriving anything. Several parameters feed differently named
     * fields: iconColors to keyRenderColors, spaceColors to keyMaskColors, functionMode to
     * funcNumber, popupSize to funcNameSizePercent, emojiSize2 to emojiTextSize and accentSense to
     * hoverDuration.
     */
    public KeyConfig(FillStyle selBg, FillStyle cellBg,
                     FillStyle popupColors,
                     KeyboardTheme2 iconColors,
                     FillStyle labelColors, KeyboardTheme2 spaceColors,
                     int selHeight, int selWidth, int keyWidth,
                     int keyHeight, int accentWidth, int accentSize, int emojiSize,
                     int functionMode, int popupSize,
                     int popupHintSize, int popupX, int popupY, int emojiSize2,
                     int accentPos, int accentSense,
                     boolean skipSeparator, KeyboardDesign parent) {
        selectedBackground = selBg;
        cellBackground = cellBg;
        this.popupColors = popupColors;
        keyRenderColors = iconColors;
        this.labelColors = labelColors;
        keyMaskColors = spaceColors;
        selectedHeight = selHeight;
        selectedWidth = selWidth;
        keyWidthPercent = keyWidth;
        keyHeightPercent = keyHeight;
        accentWidthPercent = accentWidth;
        accentSizePercent = accentSize;
        emojiSizePercent = emojiSize;
        funcNumber = functionMode;
        funcNameSizePercent = popupSize;
        funcHintSizePercent = popupHintSize;
        funcPopupX = popupX;
        funcPopupY = popupY;
        emojiTextSize = emojiSize2;
        accentPosition = accentPos;
        keyboardSettings = parent;
        hoverDuration = accentSense;
        this.skipSeparator = skipSeparator;
    }

    /**Computes sizes, paints, icons and key layouts from the current settings*/
    public void computeLayout() {
        // Cleared up front; resetCache is what sets it back to true.
        needsUpdate = false;
        // The column doubles only when skipSeparator is on and either the design's width flag for
        // the current orientation is set or the selected emoji category is non-builtin and has
        // variants.
        emojiEnabled = skipSeparator && ((StyleHelper.isPortrait() ? keyboardSettings.hasWidthFlagPortrait() : keyboardSettings.hasWidthFlagLandscape()) ||
                !EmojiManager.isBuiltinCategory(KeyboardView.getSelectedEmojiCategoryOfUsedKeyboard()) &&
                        EmojiManager.hasVariants(KeyboardView.getSelectedEmojiCategoryOfUsedKeyboard()));
        // numer becomes the keyboard height. In portrait it is selectedHeight percent of screen
        // height over density; in landscape it is selectedWidth percent of screen width; otherwise
        // it is the design's own height. Example: 40 of 2000 px at density 2 gives 40 * 2000 / 2 /
        // 100 = 400.
        float numer;
        if (StyleHelper.isPortrait()) {
            if (selectedHeight != -1)
                numer = selectedHeight * StyleHelper.getScreenHeight() / StyleHelper.density / 100.0f;
            else
                numer = (float) keyboardSettings.getHeight();
        } else {
            if (selectedWidth != -1)
                numer = selectedWidth * StyleHelper.getScreenWidth() / StyleHelper.density / 100.0f;
            else
                numer = keyboardSettings.getHeight();
        }
        // Truncated to int and exposed through getBasePixels; nothing below reads it.
        basePixels = (int) numer;
        // keyWidth comes from the unit height scaled by keyHeightPercent, and keyHeight from the
        // unit width scaled by keyWidthPercent.
        keyWidth = (int) ((((float) keyboardSettings.getUnitHeight() * (float) keyHeightPercent)) / 100.0f);
        keyHeight = (int) (((float) keyboardSettings.getUnitWidth() * (float) keyWidthPercent) / 100f);
        // One eighth of the design width, truncated.
        separatorHeight = (int) (keyboardSettings.getWidth() / 8.0f);
        // Row anchors sit one and two key widths in, or two and three when wideLayout is set.
        rowStartX = ((wideLayout) ? 2 : 1) * keyWidth;
        rowEndX = ((wideLayout) ? 3 : 2) * keyWidth;
        iconSize = (int) (keyboardSettings.getBaseFontSize() * (float) accentSizePercent / 100.0f);
        // keyUnit is the side column's key size: keyHeight scaled by accentWidthPercent, so 100 at
        // 75 gives 75.
        keyUnit = (float) keyHeight * (float) accentWidthPercent / 100.0f;
        // With accentPosition 0 the column starts at x 0; otherwise it is flush right. Example:
        // width 1000, keyUnit 75 and emojiEnabled give 1000 - 150 = 850.
        firstColumnX = accentPosition == 0
                ? 0 :
                keyboardSettings.getWidth() - keyUnit * (emojiEnabled ? 2 : 1);
        // On the left the spacing equals the column width; on the right it is the design's base
        // height, and minSpacing then drops to 0.
        keySpacing = accentPosition == 0 ?
                keyUnit * (emojiEnabled ? 2 : 1) :
                keyboardSettings.getBaseHeight();
        minSpacing = accentPosition == 0 ? keySpacing : 0.0f;
        rowOffset = (int) (rowStartX + (rowEndX - rowStartX) / 2.0f *
                keyboardSettings.getUnitWidth() / 100.0f * keyHeightPercent / 100.0f);
        // Design width minus two key units, whatever accentPosition or emojiEnabled are.
        totalWidth = (int) (keyboardSettings.getWidth() - keyUnit * 2);
        // Continuing the right-side example (firstColumnX 850, keyUnit 75, emoji on), the else
        // branch gives leftX 962, rightX 925 and centerY 1000 - 112.5 = 887.
        if (accentPosition == 0) {
            leftX = (int) (keyUnit / 2f);
            rightX = (int) (firstColumnX + keyUnit);
            centerY = (int) (keyUnit * 1.5f);
        } else {
            leftX = (int) (firstColumnX + (emojiEnabled ? keyUnit * 1.5f : keyUnit / 2));
            rightX = (int) (firstColumnX + (keyUnit));
            centerY = (int) (keyboardSettings.getWidth() - keyUnit * 1.5f);
        }
        // Popup offsets are percentages of keyHeight and keyWidth; the default of 0 gives no
        // offset.
        popupOffsetX = keyHeight * funcPopupX / 100f;
        popupOffsetY = keyWidth * funcPopupY / 100f;
        // Both color sets get the base font size scaled by emojiSizePercent; without a stored
        // override they come from the design's key and marked color sets through copy().
        primaryColors = defaultKeyRenderColors();
        primaryColors.getFore().updateTextSize((int) (keyboardSettings.getBaseFontSize() * (float) emojiSizePercent / 100f));
        secondaryColors = defaultKeyMaskColors();
        secondaryColors.getFore().updateTextSize((int) (keyboardSettings.getBaseFontSize() * (float) emojiSizePercent / 100f));
        // space is the base font size scaled by the design's sub font size percent when that is
        // positive, else the base size. Example: 40 at 80 gives 32, and a label at emojiTextSize
        // 100 stays at 32.
        int space = (int) (keyboardSettings.getBaseFontSize() * ((keyboardSettings.getFontSizeSub() > 0) ? keyboardSettings.getFontSizeSub() / 100f : 1f));
        // A stored labelColors is resized and reset in place, so the stored style itself changes;
        // only the fallback goes through copy().
        FillStyle labelColors = this.labelColors != null ?
                this.labelColors :
                primaryColors.getSubFunction().copy();
        labelColors.updateTextSize((int) (space * emojiTextSize / 100f));
        labelColors.reset();
        labelPaint = labelColors.getTextPaint(Color.WHITE);
        // Grayscale copy of the label paint, drawn at alpha 50 out of 255.
        dimPaint = StyleHelper.applyGrayscaleFilter(labelColors.copy().getPaint(Color.WHITE));
        dimPaint.setAlpha(50);
        FillStyle popupColors = this.popupColors != null ?
                this.popupColors :
                primaryColors.getSubFunction().copy();
        popupColors.updateTextSize((int) (space * funcNameSizePercent / 100f));
        popupColors.reset();
        backgroundPaint = popupColors.getPaint();
        // The hint paint always derives from the sub-function style and is sized by
        // funcHintSizePercent.
        FillStyle popupHintColors = primaryColors.getSubFunction().copy();
        popupHintColors.updateTextSize((int) (space * funcHintSizePercent / 100f));
        popupHintColors.reset();
        iconPaint = popupHintColors.getPaint();
        // A null cellBackground falls back to a faded white fill.
        borderPaint = (cellBackground != null ? cellBackground : FillStyle.ofFadedWhite()).getPaint();
        // All three icons are square at iconSize and tinted with the primary foreground paint. The
        // secondary and tertiary icons must exist before their heights are read for upperIconY and
        // lowerIconY.
        primaryIcon =
                StyleHelper.loadTintedIcon(DrawableResIds.primaryIcon, "", iconSize, iconSize,
                        primaryColors.getFore().getPaint());
        secondaryIcon =
                StyleHelper.loadTintedIcon(DrawableResIds.secondaryIcon, "", iconSize, iconSize,
                        primaryColors.getFore().getPaint());
        tertiaryIcon =
                StyleHelper.loadTintedIcon(DrawableResIds.tertiaryIcon, "", iconSize, iconSize,
                        primaryColors.getFore().getPaint());
        // Half an icon in density-independent units is subtracted so the icon centers on 0.5 or
        // 1.5 key widths, or on 1.5 and 2.5 when wideLayout is set.
        labelMarginX = (int) (keyWidth * (wideLayout ? 1.5f : 0.5f) -
                (float) iconSize / 2.0f / StyleHelper.density);
        secondaryX = (int) (keyWidth * (wideLayout ? 2.5f : 1.5f) - (float) iconSize / 2.0f / StyleHelper.density);
        rowCenterY = rowStartX;
        // bottomSpace is the share of rowCenterY left after button spacing. Example: rowCenterY
        // 100 and spacing 80 give 20, and with rowEndX 200 the width becomes 180.
        float bottomSpace = rowCenterY * (100f - keyboardSettings.getButtonSpacing()) / 100f;
        float width = rowEndX - bottomSpace;
        // The margins sit half the spaced key unit above and below centerY, each pulled in by one
        // pixel. Example: keyUnit 75 at spacing 80 gives centerY - 29 and centerY + 29.
        topMarginY = (int) (centerY - (keyUnit * keyboardSettings.getButtonSpacing() / 100f) / 2f + 1);
        bottomMarginY = (int) (centerY + (keyUnit * keyboardSettings.getButtonSpacing() / 100f) / 2f - 1);
        // Text lines sit one sixth of width from rowCenterY and icons one third, minus half the
        // icon height. With width 180, text is at ±30 and icons at ±60 before that correction.
        upperTextY = (int) (rowCenterY - (width / 6.0f));
        lowerTextY = (int) (rowCenterY + (width / 6.0f));
        upperIconY = (int) (rowCenterY - (width / 3.0f) - secondaryIcon.getHeight() / StyleHelper.density / 2.0f);
        lowerIconY = (int) (rowCenterY + (width / 3.0f) - tertiaryIcon.getHeight() / StyleHelper.density / 2.0f);
        shadowPaint = EmojiManager.getSkinTonePaint();
        // The page layouts come last because they use the positions, keyUnit and primaryColors
        // computed above; only rightKeys receives dataLayout.
        leftKeys = keyboardSettings.createKeyAt(leftX, rowStartX - keyWidth / 2.0f, keyUnit, keyWidth,
                KeySequence.empty(), primaryColors);
        rightKeys = keyboardSettings.createKeyAt(leftX, rowEndX - keyWidth / 2.0f, keyUnit, keyWidth,
                dataLayout, primaryColors);
        spaceKeys = keyboardSettings.createKeyAt(centerY, rowCenterY, keyUnit,
                rowEndX + bottomSpace,
                KeySequence.empty(), primaryColors);
        EmojiManager.resetCounts();
    }

    /**
     * Content that fails to parse skips loadFromJson, leaving every field at its initializer.
     */
    public KeyConfig(String content, KeyboardDesign parent) {
        keyboardSettings = parent;
        try {
            loadFromJson(new JSONObject(content));
        } catch (JSONException ignored) {
        }
    }

    /**
     * This and the other derived getters return 0 or null until computeLayout has run.
     */
    public float getTotalWidth() {
        return totalWidth;
    }

    public void setFuncHintSizePercent(int funcHintSize) {
        this.funcHintSizePercent = funcHintSize;
    }

    public int getSeparatorHeight() {
        return separatorHeight;
    }

    public void setFuncNameSizePercent(int popupSize) {
        this.funcNameSizePercent = popupSize;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setFuncPopupX(int popupX) {
        this.funcPopupX = popupX;
    }

    public float getRowOffset() {
        return rowOffset;
    }

    public void setFuncPopupY(int popupY) {
        this.funcPopupY = popupY;
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    public void setKeyHeightPercent(int keyHeight) {
        this.keyHeightPercent = keyHeight;
    }

    public int getKeyHeight() {
        return keyHeight;
    }

    public void setKeyWidthPercent(int keyWidth) {
        this.keyWidthPercent = keyWidth;
    }

    public int getEmojiSizePercent() {
        return emojiSizePercent;
    }

    public void setCellBackground(FillStyle cellBg) {
        this.cellBackground = cellBg;
    }

    public int getRowStartX() {
        return rowStartX;
    }

    public void setPopupColors(FillStyle popupColors) {
        this.popupColors = popupColors;
    }

    public int getRowEndX() {
        return rowEndX;
    }

    public int getFuncHintSizePercent() {
        return funcHintSizePercent;
    }

    public int getFuncNameSizePercent() {
        return funcNameSizePercent;
    }

    public int getFuncPopupX() {
        return funcPopupX;
    }

    public int getFuncPopupY() {
        return funcPopupY;
    }

    public float getPopupOffsetX() {
        return popupOffsetX;
    }

    public float getPopupOffsetY() {
        return popupOffsetY;
    }

    public int getHoverDuration() {
        return hoverDuration;
    }

    public PageLayout getSpaceKeys() {
        return spaceKeys;
    }

    private KeyboardTheme2 defaultKeyMaskColors() {
        // Falls back to copy() of the design's marked color set; computeLayout then resizes
        // whichever set comes back.
        return keyMaskColors == null ? keyboardSettings.getMarkedColorSet().copy() : keyMaskColors;
    }

    private KeyboardTheme2 defaultKeyRenderColors() {
        return keyRenderColors == null ?
                (keyboardSettings.getKeyColorSet().copy()) : keyRenderColors;
    }

    public void setKeyMaskColors(KeyboardTheme2 keyMaskColors) {
        this.keyMaskColors = keyMaskColors;
    }

    public void setKeyRenderColors(KeyboardTheme2 keyRenderColors) {
        this.keyRenderColors = keyRenderColors;
    }

    public void setLabelColors(FillStyle labelColors) {
        this.labelColors = labelColors;
    }

    public void setSelectedBackground(FillStyle selbg) {
        this.selectedBackground = selbg;
    }

    public void setKeyboardSettings(KeyboardDesign keyboardSettings) {
        this.keyboardSettings = keyboardSettings;
    }

    public void setEmojiTextSize(int emojiTextSize) {
        this.emojiTextSize = emojiTextSize;
    }

    public void setSelectedWidth(int selectedWidth) {
        this.selectedWidth = selectedWidth;
    }

    public void setSelectedHeight(int selectedHeight) {
        this.selectedHeight = selectedHeight;
    }

    public void setSkipSeparator(boolean skipSeparator) {
        this.skipSeparator = skipSeparator;
    }

    public KeySequence getDataLayout() {
        return dataLayout;
    }

    public void setDataLayout(KeySequence dataLayout) {
        this.dataLayout = dataLayout;
    }

    public PageLayout getLeftKeys() {
        return leftKeys;
    }

    public PageLayout getRightKeys() {
        return rightKeys;
    }

    /**
     * Each key is read when present and otherwise reset to its default, so loading replaces
     * earlier values. Any exception stops reading and leaves the remaining fields as they were.
     */
    void loadFromJson(JSONObject obj) {
        try {
            if (FileUtils.hasJsonObject(obj, "CoSB"))
                selectedBackground = new FillStyle(obj.getJSONObject("CoSB"));
            else selectedBackground = null;
            // Unlike the field initializer, a missing CoCB yields a faded white fill, not null.
            if (FileUtils.hasJsonObject(obj, "CoCB"))
                cellBackground = new FillStyle(obj.getJSONObject("CoCB"));
            else cellBackground = FillStyle.ofFadedWhite();
            if (FileUtils.hasJsonObject(obj, "CoKR"))
                keyRenderColors = new KeyboardTheme2(obj.getJSONObject("CoKR"));
            else keyRenderColors = null;
            if (FileUtils.hasJsonObject(obj, "CoKM"))
                keyMaskColors = new KeyboardTheme2(obj.getJSONObject("CoKM"));
            else keyMaskColors = null;
            if (FileUtils.hasJsonInt(obj, "SeHP"))
                selectedHeight = obj.getInt("SeHP");
            else selectedHeight = -1;
            if (FileUtils.hasJsonInt(obj, "SeHL"))
                selectedWidth = obj.getInt("SeHL");
            else selectedWidth = -1;
            if (FileUtils.hasJsonInt(obj, "KeHe"))
                keyHeightPercent = obj.getInt("KeHe");
            else keyHeightPercent = 100;
            if (FileUtils.hasJsonInt(obj, "KeWi"))
                keyWidthPercent = obj.getInt("KeWi");
            else keyWidthPercent = 100;
            if (FileUtils.hasJsonInt(obj, "AcWi"))
                accentWidthPercent = obj.getInt("AcWi");
            else accentWidthPercent = 100;
            if (FileUtils.hasJsonInt(obj, "AcSi"))
                accentSizePercent = obj.getInt("AcSi");
            else accentSizePercent = 100;
            if (FileUtils.hasJsonInt(obj, "EmSi"))
                emojiSizePercent = obj.getInt("EmSi");
            else emojiSizePercent = 100;
            if (FileUtils.hasJsonInt(obj, "FaNu"))
                funcNumber = obj.getInt("FaNu");
            else funcNumber = 3;
            if (FileUtils.hasJsonInt(obj, "FNSi"))
                funcNameSizePercent = obj.getInt("FNSi");
            else funcNameSizePercent = 100;
            if (FileUtils.hasJsonInt(obj, "FHSi"))
                funcHintSizePercent = obj.getInt("FHSi");
            else funcHintSizePercent = 100;
            if (FileUtils.hasJsonInt(obj, "FPoX"))
                funcPopupX = obj.getInt("FPoX");
            else funcPopupX = 0;
            if (FileUtils.hasJsonInt(obj, "FPoY"))
                funcPopupY = obj.getInt("FPoY");
            else funcPopupY = 0;
            if (FileUtils.hasJsonInt(obj, "EmTS"))
                emojiTextSize = obj.getInt("EmTS");
            else emojiTextSize = 100;
            if (FileUtils.hasJsonInt(obj, "AcPo"))
                accentPosition = obj.getInt("AcPo");
            else accentPosition = 1;
            if (FileUtils.hasJsonInt(obj, "HoDu"))
                hoverDuration = obj.getInt("HoDu");
            else hoverDuration = -1;
            // The only entry that keeps its previous value when absent.
            if (FileUtils.hasJsonString(obj, "SyDL"))
                dataLayout = KeySequence.parseKeys(obj.getString("SyDL"));
            skipSeparator = FileUtils.hasJsonBoolean(obj, "SkSe");
        } catch (Exception ignored) {
        }
    }

    public int getKeyHeightPercent() {
        return keyHeightPercent;
    }

    public int getKeyWidthPercent() {
        return keyWidthPercent;
    }

    public FillStyle getCellBackground() {
        return cellBackground;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public Paint getIconPaint() {
        return iconPaint;
    }

    /**
     * Converts the stored percentage between orientations and flips its sign. A positive value
     * shrinks by smaller/max and turns negative; any other value grows by max/smaller and turns
     * positive. Example: with 1080 and 2160, 40 becomes -20, and -20 becomes 40 again.
     */
    public void scaleSelectedWidth() {
        if (selectedWidth > 0)
            selectedWidth = Math.round((float) selectedWidth * StyleHelper.getSmallerScreenDimension() /
                    StyleHelper.getMaxScreenDimension() * -1.0f);
        else
            selectedWidth = Math.round((float) selectedWidth * StyleHelper.getMaxScreenDimension() /
                    StyleHelper.getSmallerScreenDimension() * -1.0f);
    }

    public FillStyle getPopupColors() {
        return popupColors;
    }

    /**
     * Same scheme with the larger and min dimensions: a positive value grows by larger/min and
     * turns negative, and any other value shrinks and turns positive.
     */
    public void scaleSelectedHeight() {
        if (selectedHeight > 0)
            selectedHeight = Math.round((float) selectedHeight * StyleHelper.getLargerScreenDimension() /
                    StyleHelper.getMinScreenDimension() * -1.0f);
        else
            selectedHeight = Math.round((float) selectedHeight * StyleHelper.getMinScreenDimension() /
                    StyleHelper.getLargerScreenDimension() * -1.0f);
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * Marks the layout stale and drops the cached background bitmap before EmojiManager refreshes
     * its views.
     */
    public void resetCache() {
        needsUpdate = true;
        backgroundBitmap = null;
        EmojiManager.refreshViews();
    }

    public Paint getDimPaint() {
        return dimPaint;
    }

    public KeyboardTheme2 getKeyMaskColors() {
        return keyMaskColors;
    }

    /**
     * Writes only values that differ from the defaults used when reading, and passes type on to
     * the color sets' toJson. Popup and label colors have no entry, and a null cellBackground is
     * not written, so it reads back as faded white.
     */
    public JSONObject toJson(int type) {
        JSONObject obj = new JSONObject();
        try {
            if (selectedBackground != null)
                obj.put("CoSB", selectedBackground.toJson());
            if (cellBackground != null)
                obj.put("CoCB", cellBackground.toJson());
            if (keyRenderColors != null)
                obj.put("CoKR", keyRenderColors.toJson(type));
            if (keyMaskColors != null)
                obj.put("CoKM", keyMaskColors.toJson(type));
            if (selectedHeight != -1)
                obj.put("SeHP", selectedHeight);
            if (selectedWidth != -1)
                obj.put("SeHL", selectedWidth);
            if (keyWidthPercent != 100)
                obj.put("KeWi", keyWidthPercent);
            if (keyHeightPercent != 100)
                obj.put("KeHe", keyHeightPercent);
            if (accentWidthPercent != 100)
                obj.put("AcWi", accentWidthPercent);
            if (accentSizePercent != 100)
                obj.put("AcSi", accentSizePercent);
            if (emojiSizePercent != 100)
                obj.put("EmSi", emojiSizePercent);
            if (funcNumber != 3)
                obj.put("FaNu", funcNumber);
            if (funcNameSizePercent != 100)
                obj.put("FNSi", funcNameSizePercent);
            if (funcHintSizePercent != 100)
                obj.put("FHSi", funcHintSizePercent);
            if (funcPopupX != 0)
                obj.put("FPoX", funcPopupX);
            if (funcPopupY != 0)
                obj.put("FPoY", funcPopupY);
            if (emojiTextSize != 100)
                obj.put("EmTS", emojiTextSize);
            if (accentPosition != 1)
                obj.put("AcPo", accentPosition);
            if (hoverDuration != -1)
                obj.put("HoDu", hoverDuration);
            // Written only when true, so false is stored by its absence.
            if (skipSeparator)
                obj.put("SkSe", true);
            // A null or empty data layout is left out, so reading keeps the prior layout.
            if (dataLayout != null && dataLayout.keyCount() > 0)
                obj.put("SyDL", dataLayout.toCompactString());
        } catch (JSONException e) {
            KeyboardDatabase.handleError(e);
        }
        return obj;
    }

    public String toJsonString() {
        return toJson(2).toString();
    }

    public KeyboardTheme2 getSecondaryColors() {
        return secondaryColors;
    }

    public float getFirstColumnX() {
        return firstColumnX;
    }

    public KeyboardTheme2 getPrimaryColors() {
        return primaryColors;
    }

    public float getKeySpacing() {
        return keySpacing;
    }

    public KeyboardTheme2 getKeyRenderColors() {
        return keyRenderColors;
    }

    public int getAccentPosition() {
        return accentPosition;
    }

    public int getAccentSizePercent() {
        return accentSizePercent;
    }

    public FillStyle getLabelColors() {
        return labelColors;
    }

    public int getAccentWidthPercent() {
        return accentWidthPercent;
    }

    public TextPaint getLabelPaint() {
        return labelPaint;
    }

    public float getMinSpacing() {
        return minSpacing;
    }

    public FillStyle getSelectedBackground() {
        return selectedBackground;
    }

    /**
     * Shows the not-available label when the design has no keys of type 35. Otherwise it shows
     * selectedHeight when DesignerApp.isLimitReached() and selectedWidth when not, after the size
     * label, as the default label for -1 or as, for example, 40 % for 40.
     */
    public String getSelectedHeightLabel() {
        if (keyboardSettings.getKeysOfType(35).size() == 0)
            return StringResources.getString2(ResourceIds2.notAvailableLabel);
        int num = DesignerApp.isLimitReached() ? selectedHeight : selectedWidth;
        return FileUtils.capitalize(StringResources.getString2(ResourceIds2.sizeLabel)) + ": " +
                (num == -1 ? StringResources.getString2(ResourceIds2.defaultLabel) : num + " % ");
    }

    /**
     * Falls back to the design's keyboard background when no style is stored.
     */
    public FillStyle getSelectedBackgroundOrDefault() {
        return selectedBackground == null ? keyboardSettings.getColorKeyboardBackground() : selectedBackground;
    }

    public int getIconSize() {
        return iconSize;
    }

    public KeyboardDesign getKeyboardSettings() {
        return keyboardSettings;
    }

    public Bitmap getTertiaryIcon() {
        return tertiaryIcon;
    }

    public int getEmojiTextSize() {
        return emojiTextSize;
    }

    public Bitmap getPrimaryIcon() {
        return primaryIcon;
    }

    public int getSelectedWidth() {
        return selectedWidth;
    }

    public Bitmap getSecondaryIcon() {
        return secondaryIcon;
    }

    public int getSelectedHeight() {
        return selectedHeight;
    }

    public int getLabelMarginX() {
        return labelMarginX;
    }

    public int getLowerIconY() {
        return lowerIconY;
    }

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public int getUpperIconY() {
        return upperIconY;
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public boolean isSkipSeparator() {
        return skipSeparator;
    }

    public int getTopMarginY() {
        return topMarginY;
    }

    public void setAccentPosition(int accentPosition) {
        this.accentPosition = accentPosition;
    }

    public int getBottomMarginY() {
        return bottomMarginY;
    }

    public void setAccentSizePercent(int accentSizePercent) {
        this.accentSizePercent = accentSizePercent;
    }

    public int getUpperTextY() {
        return upperTextY;
    }

    public void setAccentWidthPercent(int accentWidthPercent) {
        this.accentWidthPercent = accentWidthPercent;
    }

    public int getLowerTextY() {
        return lowerTextY;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public int getLeftX() {
        return leftX;
    }

    public void setEmojiSizePercent(int emojiSizePercent) {
        this.emojiSizePercent = emojiSizePercent;
    }

    /**
     * Written by computeLayout from the height it chooses for the current orientation.
     */
    private int basePixels;

    public int getBasePixels() {
        return basePixels;
    }
}
