/*
 * Holds one keyboard colour set under an AppId. It has background, foreground and sub-function
 * fill styles, plus optional top, right, bottom and left border and shadow styles. Instances come
 * from the constructors, the three default palettes or JSON. readOptional and readOrKeep decide
 * whether to update an existing theme in place or build a new one, and loadJson and toJson map
 * each style to a short JSON key. copy, sameColorsAs and toJson dereference the three main styles
 * without null checks, while a null side style means that side is absent and is left out of JSON.
 */
package app.keyboard;

import java.util.List;

import app.core.AppId;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardTheme2 {
    /**
     * Identity of this colour set. readOptional and readOrKeep replace a theme with AppId.empty()
     * instead of updating it in place, and copy always gives the copy an empty id.
     */
    private AppId id;
    private FillStyle back;
    private FillStyle fore;
    private FillStyle subFunction;
    /**
     * Side styles may be null: loadJson sets them to null whenever their key is missing, and
     * toJson then leaves that key out.
     */
    private FillStyle borderTop;
    private FillStyle borderRight;
    private FillStyle borderBottom;
    private FillStyle borderLeft;
    private FillStyle shadowTop;
    private FillStyle shadowRight;
    private FillStyle shadowBottom;
    private FillStyle shadowLeft;
    /**
     * True only for themes built by the JSON constructor or set through setFromJson; calling
     * loadJson on an existing theme does not change it.
     */
    private boolean fromJson;

    public KeyboardTheme2(AppId id, FillStyle back, FillStyle fore, FillStyle subFunction,
                          FillStyle borderTop, FillStyle borderRight, FillStyle borderBottom,
                          FillStyle borderLeft, FillStyle shadowTop,
                          FillStyle shadowRight, FillStyle shadowBottom,
                          FillStyle shadowLeft) {
        this.id = id;
        this.back = back;
        this.fore = fore;
        this.subFunction = subFunction;
        this.borderTop = borderTop;
        this.borderRight = borderRight;
        this.borderBottom = borderBottom;
        this.borderLeft = borderLeft;
        this.shadowTop = shadowTop;

        this.shadowRight = shadowRight;
        this.shadowBottom = shadowBottom;
        this.shadowLeft = shadowLeft;
    }

    /**
     * Reads the optional theme stored under key. When json holds an object there, a new theme is
     * built if there is no usable existing one (null or empty id) or reuse is false; otherwise the
     * existing object is updated in place and returned. When the key is absent, the existing theme
     * is passed to KeyboardDatabase.deleteColorSet and null is returned, so callers must drop
     * their reference. A JSONException also yields null.
     */
    public static KeyboardTheme2 readOptional(KeyboardTheme2 existing, JSONObject json, String key, boolean reuse) {
        try {
            if (FileUtils.hasJsonObject(json, key)) {
                if (existing == null || existing.getId().sameAs(AppId.empty()) || !reuse) {
                    KeyboardTheme2 created = new KeyboardTheme2((JSONObject) json.get(key));
                    return created;
                }

                existing.loadJson((JSONObject) json.get(key));
                return existing;
            }
            // With the key absent, a null existing theme skips the deletion and the method simply
            // returns null.
            if (existing != null) {
                KeyboardDatabase.deleteColorSet(existing);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like readOptional, but a non-empty existing theme is always updated in place and nothing is
     * deleted. With the key absent it returns fallback instead, and on a JSONException it returns
     * null.
     */
    public static KeyboardTheme2 readOrKeep(KeyboardTheme2 existing, JSONObject json, String key, KeyboardTheme2 fallback) {
        try {
            if (FileUtils.hasJsonObject(json, key)) {
                if (existing == null || existing.getId().sameAs(AppId.empty())) {
                    existing = new KeyboardTheme2((JSONObject) json.get(key));

                } else {
                    existing.loadJson((JSONObject) json.get(key));


                }
                return existing;
            }
            existing = fallback;


        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure returns null, not fallback.
            existing = null;

        }
        return existing;
    }

    /**
     * Three-style theme with an empty id and all eight side styles null.
     */
    public KeyboardTheme2(FillStyle back, FillStyle fore, FillStyle subFunction) {
        this(AppId.empty(), back, fore, subFunction, null, null, null, null, null, null, null, null);
    }

    /**
     * Default palette, identical to defaultThemeA; the JSON constructor starts from these values.
     */
    public KeyboardTheme2() {
        this(FillStyle.ofIceBlue(), FillStyle.ofBrown(), FillStyle.ofTealFlat());
    }

    public static KeyboardTheme2 defaultThemeA() {
        return new KeyboardTheme2(FillStyle.ofIceBlue(), FillStyle.ofBrown(), FillStyle.ofTealFlat());
    }

    /**
     * Alternative built-in palettes; like the default, they carry an empty id and no side styles.
     */
    public static KeyboardTheme2 defaultThemeB() {
        return new KeyboardTheme2(FillStyle.ofSalmon(), FillStyle.ofNavy(), FillStyle.ofNavyScaled());
    }

    public static KeyboardTheme2 defaultThemeC() {
        return new KeyboardTheme2(FillStyle.ofPaleCyan(), FillStyle.ofOrange(), FillStyle.ofBlueScaled());
    }

    public void setBack(FillStyle back) {
        this.back = back;
    }

    public void setBorderBottom(FillStyle borderBottom) {
        this.borderBottom = borderBottom;
    }

    public void setBorderLeft(FillStyle borderLeft) {
        this.borderLeft = borderLeft;
    }

    public void setBorderRight(FillStyle borderRight) {
        this.borderRight = borderRight;
    }

    public void setBorderTop(FillStyle borderTop) {
        this.borderTop = borderTop;
    }

    public void setFore(FillStyle fore) {
        this.fore = fore;
    }

    public void setSubFunction(FillStyle subFunction) {
        this.subFunction = subFunction;
    }

    /**
     * Starts from the default palette, so main-colour keys missing from json keep the default
     * values. It then overlays json and marks the theme as loaded from JSON.
     */
    public KeyboardTheme2(JSONObject json) {
        this();
        loadJson(json);
        this.fromJson = true;
    }

    /**
     * Overwrites fields from json. ID, Back, Fore and SubF change only when their key is present,
     * so absent ones keep their current values. Each border and shadow side is set from its key,
     * or cleared to null when the key is missing. On a JSONException the error is printed: fields
     * read before the failing key stay updated, and later ones keep their old values.
     */
    public void loadJson(JSONObject json) {
        try {
            if (FileUtils.hasJsonString(json, "ID")) {
                this.id = new AppId(json.getString("ID"));
            }

            if (FileUtils.hasJsonString(json, "Back")) {
                // The three flags passed to FillStyle differ by role: Back and every side use
                // (false, true, false), Fore uses (true, true, false), SubF uses (true, true,
                // true). Keep each key matched to its flags when adding styles.
                this.back = new FillStyle(json.getString("Back"), false, true, false);
            }
            if (FileUtils.hasJsonString(json, "Fore")) {
                this.fore = new FillStyle(json.getString("Fore"), true, true, false);
            }
            if (FileUtils.hasJsonString(json, "SubF")) {
                this.subFunction = new FillStyle(json.getString("SubF"), true, true, true);
            }
            // The else branches clear the side, so reloading into an existing theme does not keep
            // a side that the new JSON lacks.
            if (FileUtils.hasJsonString(json, "BoTo")) {
                this.borderTop = new FillStyle(json.getString("BoTo"), false, true, false);
            } else {
                this.borderTop = null;
            }
            if (FileUtils.hasJsonString(json, "BoRi")) {
                this.borderRight = new FillStyle(json.getString("BoRi"), false, true, false);
            } else {
                this.borderRight = null;
            }
            if (FileUtils.hasJsonString(json, "BoBo")) {
                this.borderBottom = new FillStyle(json.getString("BoBo"), false, true, false);
            } else {
                this.borderBottom = null;
            }
            if (FileUtils.hasJsonString(json, "BoLe")) {
                this.borderLeft = new FillStyle(json.getString("BoLe"), false, true, false);
            } else {
                this.borderLeft = null;
            }
            if (FileUtils.hasJsonString(json, "ShTo")) {
                this.shadowTop = new FillStyle(json.getString("ShTo"), false, true, false);
            } else {
                this.shadowTop = null;
            }
            if (FileUtils.hasJsonString(json, "ShRi")) {
                this.shadowRight = new FillStyle(json.getString("ShRi"), false, true, false);
            } else {
                this.shadowRight = null;
            }
            if (FileUtils.hasJsonString(json, "ShBo")) {
                this.shadowBottom = new FillStyle(json.getString("ShBo"), false, true, false);
            } else {
                this.shadowBottom = null;
            }
            if (FileUtils.hasJsonString(json, "ShLe")) {
                this.shadowLeft = new FillStyle(json.getString("ShLe"), false, true, false);
            } else {
                this.shadowLeft = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deep copy: every style is copied through FillStyle.copy, and null sides stay null. The copy
     * gets an empty id and fromJson false.
     */
    public KeyboardTheme2 copy() {
        KeyboardTheme2 theme = new KeyboardTheme2(AppId.empty(), this.back.copy(), this.fore.copy(), this.subFunction.copy(), this.borderTop == null ? null : this.borderTop.copy(), this.borderRight == null ? null : this.borderRight.copy(), this.borderBottom == null ? null : this.borderBottom.copy(), this.borderLeft == null ? null : this.borderLeft.copy(), this.shadowTop == null ? null : this.shadowTop.copy(), this.shadowRight == null ? null : this.shadowRight.copy(), this.shadowBottom == null ? null : this.shadowBottom.copy(), this.shadowLeft == null ? null : this.shadowLeft.copy());
        return theme;
    }

    /**
     * Compares only colours, not id or fromJson. The three main styles must match by equalsStyle.
     * For each side, both null counts as equal, this null with the other set counts as different,
     * and otherwise equalsStyle decides. A null other throws NullPointerException on the first
     * getter call.
     */
    public boolean sameColorsAs(KeyboardTheme2 other) {
        if (!this.back.equalsStyle(other.getBack()) || !this.fore.equalsStyle(other.getFore()) || !this.subFunction.equalsStyle(other.getSubFunction())) {
            return false;
        }
        if (this.borderTop != null || other.getBorderTop() != null) {
            if (this.borderTop == null || !this.borderTop.equalsStyle(other.getBorderTop())) {
                return false;
            }

        }
        if (this.borderRight != null || other.getBorderRight() != null) {
            if (this.borderRight == null || !this.borderRight.equalsStyle(other.getBorderRight())) {

                return false;
            }
        }
        if (this.borderBottom != null || other.getBorderBottom() != null) {
            if (this.borderBottom == null || !this.borderBottom.equalsStyle(other.getBorderBottom())) {
                return false;
            }
        }
        if (this.borderLeft != null || other.getBorderLeft() != null) {
            if (this.borderLeft == null || !this.borderLeft.equalsStyle(other.getBorderLeft())) {
                return false;
            }

        }
        if (this.shadowTop != null || other.getShadowTop() != null) {
            if (this.shadowTop == null || !this.shadowTop.equalsStyle(other.getShadowTop())) {
                return false;
            }

        }
        if (this.shadowRight != null || other.getShadowRight() != null) {
            if (this.shadowRight == null || !this.shadowRight.equalsStyle(other.getShadowRight())) {
                return false;
            }

        }
        if (this.shadowBottom != null || other.getShadowBottom() != null) {
            if (this.shadowBottom == null || !this.shadowBottom.equalsStyle(other.getShadowBottom())) {
                return false;
            }
        }
        if (this.shadowLeft != null || other.getShadowLeft() != null) {
            if (this.shadowLeft == null || !this.shadowLeft.equalsStyle(other.getShadowLeft())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes each of the eleven style pairs, with its setting label and list, to
     * FileUtils.addSettingDifference. Null sides are passed as they are; other must not be null
     * because its fields are read directly.
     */
    public void collectDifferences(KeyboardTheme2 other, List list) {
        FileUtils.addSettingDifference("keyboardColorBackground:", this.back, other.back, list);
        FileUtils.addSettingDifference("keyboardColorForeground:", this.fore, other.fore, list);
        FileUtils.addSettingDifference("keyboardColorSubFunction:", this.subFunction, other.subFunction, list);
        FileUtils.addSettingDifference("keyboardColorBorderTop:", this.borderTop, other.borderTop, list);
        FileUtils.addSettingDifference("keyboardColorBorderRight:", this.borderRight, other.borderRight, list);
        FileUtils.addSettingDifference("keyboardColorBorderBottom:", this.borderBottom, other.borderBottom, list);
        FileUtils.addSettingDifference("keyboardColorBorderLeft:", this.borderLeft, other.borderLeft, list);
        FileUtils.addSettingDifference("keyboardColorShadowTop:", this.shadowTop, other.shadowTop, list);
        FileUtils.addSettingDifference("keyboardColorShadowRight:", this.shadowRight, other.shadowRight, list);
        FileUtils.addSettingDifference("keyboardColorShadowBottom:", this.shadowBottom, other.shadowBottom, list);
        FileUtils.addSettingDifference("keyboardColorShadowLeft:", this.shadowLeft, other.shadowLeft, list);
    }

    /**
     * Writes ID only when i is 0, so any other value produces an object without an id. The main
     * styles are always written; null sides are left out, which loadJson reads back as null. On a
     * JSONException the error goes to KeyboardDatabase.handleError and the object built so far is
     * returned.
     */
    public JSONObject toJson(int i) {
        JSONObject json = new JSONObject();
        try {
            if (i == 0) {
                json.put("ID", this.id.toString());
            }
            json.put("Back", this.back.toJson());
            json.put("Fore", this.fore.toJson());
            json.put("SubF", this.subFunction.toJson());
            if (this.borderTop != null) {
                json.put("BoTo", this.borderTop.toJson());
            }
            if (this.borderRight != null) {
                json.put("BoRi", this.borderRight.toJson());
            }
            if (this.borderBottom != null) {
                json.put("BoBo", this.borderBottom.toJson());
            }
            if (this.borderLeft != null) {
                json.put("BoLe", this.borderLeft.toJson());
            }
            if (this.shadowTop != null) {
                json.put("ShTo", this.shadowTop.toJson());
            }
            if (this.shadowRight != null) {
                json.put("ShRi", this.shadowRight.toJson());
            }
            if (this.shadowBottom != null) {
                json.put("ShBo", this.shadowBottom.toJson());
            }
            if (this.shadowLeft != null) {
                json.put("ShLe", this.shadowLeft.toJson());
            }
        } catch (JSONException e) {
            KeyboardDatabase.handleError(e);
        }
        return json;
    }

    public AppId getId() {
        return this.id;
    }

    public FillStyle getBack() {
        return this.back;
    }

    public FillStyle getBorderBottom() {
        return this.borderBottom;
    }

    public FillStyle getBorderLeft() {
        return this.borderLeft;
    }

    public FillStyle getBorderRight() {
        return this.borderRight;
    }

    public FillStyle getBorderTop() {
        return this.borderTop;
    }

    public FillStyle getFore() {
        return this.fore;
    }

    public FillStyle getShadowBottom() {
        return this.shadowBottom;
    }

    public FillStyle getShadowLeft() {
        return this.shadowLeft;
    }

    public FillStyle getShadowRight() {
        return this.shadowRight;
    }

    public FillStyle getShadowTop() {
        return this.shadowTop;
    }

    public FillStyle getSubFunction() {
        return this.subFunction;
    }

    public boolean isFromJson() {
        return this.fromJson;
    }

    /**
     * Lets callers override the flag set by the JSON constructor.
     */
    public void setFromJson(boolean fromJson) {
        this.fromJson = fromJson;
    }

    public void setId(AppId id) {
        this.id = id;
    }

    /**
     * Calls reset on every non-null style; the theme keeps its references to them.
     */
    public void recycle() {
        if (this.back != null) {
            this.back.reset();
        }
        if (this.fore != null) {
            this.fore.reset();
        }
        if (this.subFunction != null) {
            this.subFunction.reset();
        }
        if (this.borderTop != null) {
            this.borderTop.reset();
        }
        if (this.borderRight != null) {
            this.borderRight.reset();
        }
        if (this.borderBottom != null) {
            this.borderBottom.reset();
        }
        if (this.borderLeft != null) {
            this.borderLeft.reset();
        }
        if (this.shadowTop != null) {
            this.shadowTop.reset();
        }
        if (this.shadowRight != null) {
            this.shadowRight.reset();
        }
        if (this.shadowBottom != null) {
            this.shadowBottom.reset();
        }
        if (this.shadowLeft != null) {
            this.shadowLeft.reset();
        }
    }

    /**
     * Forwards i to updateTextSize on the foreground and sub-function styles only; background and
     * side styles are untouched.
     */
    public void applyAlpha(int i) {
        if (this.fore != null) {
            this.fore.updateTextSize(i);
        }
        if (this.subFunction != null) {
            this.subFunction.updateTextSize(i);
        }
    }
}
