/*
 * Summarises one keyboard layout for listing and description. It is built either from a stored
 * JSON record, with defaults for missing keys, or from a live KeyboardDesign whose values it
 * copies. describe joins the support flag, mode count and mode kinds into one comma-separated
 * line. The enabled flag and the linked layout are set from outside after construction.
 */
package app.keyboard;

import android.graphics.Paint;

import app.core.AppId;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.ResourceIds2;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardConfig {
    private AppId identifier;
    private KeyboardBundle owner;
    private String name;
    private FillStyle backgroundColor;
    private FillStyle popupColor;
    private KeyboardTheme2 keyStyle;

    /**
     * Read from "RCoP" (0 when absent) or, in the design constructor, from getKeyRoundCorners.
     */
    private int rowPosition;
    public int getRowPosition() {
        return rowPosition;
    }
    private int modeCount;
    private boolean hasTextMode = false;
    private boolean hasNumberMode = false;
    private boolean hasPhoneMode = false;

    /**
     * True only when the JSON constructor finds the identifier in KeyboardDatabase; the design
     * constructor sets false.
     */
    private boolean supported;
    private boolean enabled;
    /**
     * Stays null after the JSON constructor until setLayout is called; ExportJob compares it with
     * layouts and Member owners.
     */
    private KeyboardDesign layout;
    private JSONObject json;

    public KeyboardConfig(JSONObject json, KeyboardBundle owner) {
        this.owner = owner;
        this.json = json;

        // If a read throws JSONException, every field after it keeps its Java default (null, 0 or
        // false).
        try {
            if (FileUtils.hasJsonString(json, "ID")) {
                this.identifier = new AppId(json.getString("ID"));
            }
            if (FileUtils.hasJsonString(json, "Name")) {
                this.name = json.getString("Name");
            }
            if (FileUtils.hasJsonString(json, "CoBa")) {
                this.backgroundColor = new FillStyle(json.getString("CoBa"), false, true, false);
            } else {
                this.backgroundColor = FillStyle.ofPaleBlue();
            }
            if (FileUtils.hasJsonString(json, "CoPo")) {
                this.popupColor = new FillStyle(json.getString("CoPo"), false, true, false);
            } else {
                this.popupColor = FillStyle.ofSkyBlue();
            }

            // keyStyle is still null here, so readOrKeep gets the default theme to fall back on;
            // the alpha step below is also applied by the other constructor.
            this.keyStyle = KeyboardTheme2.readOrKeep(keyStyle, json, "KSKe", KeyboardTheme2.defaultThemeA());
            this.keyStyle.applyAlpha((int) StyleHelper.dpToPixels(30.0F));

            if (FileUtils.hasJsonInt(json, "RCoP")) {
                this.rowPosition = json.getInt("RCoP");
            } else this.rowPosition = 0;

            // Each flag is ORed over all modes, so one mode with a portrait or landscape key of
            // that kind is enough to set it.
            if (FileUtils.hasJsonArray(json, "Modes")) {
                this.modeCount = json.getJSONArray("Modes").length();
                for (int i = 0; i < json.getJSONArray("Modes").length(); i++) {
                    hasTextMode = hasTextMode || FileUtils.hasJsonBoolean(json.getJSONArray("Modes").getJSONObject(i), "PoTe") || FileUtils.hasJsonBoolean(json.getJSONArray("Modes").getJSONObject(i), "LaTe");
                    hasNumberMode = hasNumberMode || FileUtils.hasJsonBoolean(json.getJSONArray("Modes").getJSONObject(i), "PoNu") || FileUtils.hasJsonBoolean(json.getJSONArray("Modes").getJSONObject(i), "LaNu");
                    hasPhoneMode = hasPhoneMode || FileUtils.hasJsonBoolean(json.getJSONArray("Modes").getJSONObject(i), "PoPh") || FileUtils.hasJsonBoolean(json.getJSONArray("Modes").getJSONObject(i), "LaPh");
                }
            } else this.modeCount = 0;

            this.supported = KeyboardDatabase.containsDesign(identifier);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AppId getIdentifier() {
        return identifier;
    }

    /**
     * Example: supported, three modes, text and phone gives "<supported>, <3 modes>, <text>,
     * <phone>"; the mode count is always present.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        if (supported)
            builder.append(StringResources.getString2(ResourceIds2.supportedLabel) + ", ");
        builder.append(StringResources.getStringWithInt(ResourceIds2.modeCountFormat, modeCount));
        if (hasTextMode)
            builder.append(", " + StringResources.getString2(ResourceIds2.textModeLabel));
        if (hasNumberMode)
            builder.append(", " + StringResources.getString2(ResourceIds2.numberModeLabel));
        if (hasPhoneMode)
            builder.append(", " + StringResources.getString2(ResourceIds2.phoneModeLabel));
        return builder.toString();
    }

    public JSONObject getJson() {
        return json;
    }

    public KeyboardTheme2 getKeyStyle() {
        return keyStyle;
    }

    public KeyboardDesign getLayout() {
        return layout;
    }

    public String getName() {
        return name;
    }

    public Paint getBackgroundPaint() {
        return backgroundColor.getPaint(-1);
    }

    public Paint getPopupPaint() {
        return popupColor.getPaint(-1);
    }

    public boolean hasAnyMode() {
        return hasTextMode || hasNumberMode || hasPhoneMode;
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLayout(KeyboardDesign layout) {
        this.layout = layout;
    }

    /**
     * Copies everything from the design; the design's key colour set object itself receives the
     * alpha change.
     */
    public KeyboardConfig(KeyboardDesign layout, KeyboardBundle owner) {
        this.owner = owner;
        this.layout = layout;
        this.identifier = layout.getId();
        this.name = layout.getName();
        this.backgroundColor = layout.getColorKeyboardBackground();
        this.popupColor = layout.getColorPopupBackground();
        this.keyStyle = layout.getKeyColorSet();
        this.keyStyle.applyAlpha((int) StyleHelper.dpToPixels(30.0F));
        this.rowPosition = layout.getKeyRoundCorners();
        this.modeCount = layout.getModes().size();
        this.hasTextMode = layout.hasTextMode();
        this.hasNumberMode = layout.hasNumberMode();
        this.hasPhoneMode = layout.hasPhoneMode();
        this.supported = false;
    }
}
