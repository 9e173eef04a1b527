/*
 * Holds one colour fill for keyboard drawing: an ARGB fill colour, a second ARGB colour used as
 * the gradient end, a gradient type (0 solid, 1 linear, 2 radial, 3 image), start and end points
 * as percentages of the target bounds, and an optional image path. A style is built from numbers,
 * from a '#' hex spec, from a reference spec resolved through KeyboardDatabase, or from JSON, and
 * toSpec writes it back in the pipe-separated form that parseSpec reads. Paints, text paints, a
 * PaintDrawable and scaled bitmaps are built lazily and kept in fields. Code that changes colours
 * must drop those caches through the setters, reset or invalidate, so the next getPaint or
 * getBitmap rebuilds them. getShader maps the percentages onto the rectangle it is given and
 * multiplies by StyleHelper.density.
 */
package app.keyboard;

import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.FileStore;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StringResources;
import app.core.StyleHelper;
import app.core.TypefaceCache;
import app.res.ResourceIds2;

import org.json.JSONException;
import org.json.JSONObject;

public class FillStyle {
    private Paint labelPaint;
    private TextPaint labelTextPaint;
    private KeyboardDesign source;
    private Member sourceKey;
    private String spec;
    private int textSize;
    /**
     * Alpha for the label paint only, separate from fillAlpha; setAlphaLow lowers it from 164 to
     * 70.
     */
    private int alpha = 164;
    private final boolean enabled = true;
    private final boolean hidden = false;
    /**
     * Multiplies the text size in getPaint and in the fallback label size; changing it does not
     * rebuild a paint that is already cached.
     */
    private float scale;
    /**
     * -1 means getPaint uses a stroke width of 1.
     */
    private int strokeWidth;
    /**
     * Scaled image bitmaps keyed by "w.h.top.bottom" as built in getBitmap; stays null until the
     * first getBitmap call.
     */
    private HashMap bitmapCache;
    private int variant;
    private int flags;
    private int fillAlpha;
    private int red;
    private int green;
    private int blue;
    /**
     * Second colour, used as the gradient end colour in getShader; the short constructors and a
     * short hex spec set all four channels to -1.
     */
    private int strokeAlpha;
    private int strokeRed;
    private int strokeGreen;
    private int strokeBlue;
    /**
     * 0 solid, 1 linear, 2 radial, 3 image; parseSpec clamps parsed values to 0..3,
     * setGradientType does not.
     */
    private int gradientType;
    /**
     * Start and end points in percent of the bounds width or height; parseSpec clamps each to
     * 0..100.
     */
    private int startXPercent;
    private int startYPercent;
    private int endXPercent;
    private int endYPercent;
    /**
     * Cached paint; null means the next getPaint builds a new one from the current fields.
     */
    private Paint fillPaint;
    private TextPaint fillTextPaint;
    private PaintDrawable drawable;
    private String imagePath;
    /**
     * When set, paints get centred alignment, a text size and a typeface.
     */
    private final boolean textMode;
    /**
     * Chooses Paint.Style.FILL when set, STROKE otherwise, for both the fill and label paints.
     */
    private final boolean filled;
    /**
     * When set, getPaint sizes text by its percent argument instead of using the full size.
     */
    private boolean scaleText;
    /**
     * Non-zero when the colour comes from a referenced design key; toSpec then writes the
     * reference instead of a hex colour.
     */
    private int sourceMode;

    /**
     * Stores every value directly with no parsing or clamping; copy passes its fields in this
     * order. spec stays null and sourceMode 0, so toSpec writes the hex form.
     */
    public FillStyle(int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, String str, boolean z, boolean z2, boolean z3) {
        this.scale = 1.0f;
        this.strokeWidth = -1;
        this.bitmapCache = null;
        this.variant = 0;
        this.flags = 0;
        this.fillAlpha = i;
        this.red = i2;
        this.green = i3;
        this.blue = i4;
        this.strokeAlpha = i5;
        this.strokeRed = i6;
        this.strokeGreen = i7;
        this.strokeBlue = i8;
        this.gradientType = i9;
        this.startXPercent = i10;
        this.startYPercent = i11;
        this.endXPercent = i12;
        this.endYPercent = i13;
        this.fillPaint = null;
        this.fillTextPaint = null;
        this.drawable = null;
        this.imagePath = str;
        this.textMode = z;
        this.filled = z2;
        this.scaleText = z3;
    }

    /**
     * Opaque mid grey (128, 128, 128) in text mode, filled, without text scaling; the JSON
     * constructor starts from these values.
     */
    public FillStyle() {
        this(255, 128, 128, 128, true, true, false);
    }

    /**
     * Each preset below returns a new instance, so a caller can change its copy without touching
     * any other user of the same preset.
     */
    public static FillStyle ofKeyHint() {
        return new FillStyle(255, 120, 120, 120, true, true, true);
    }

    public static FillStyle ofRed() {
        // The six-argument form sets no second colour and no text scaling, so the fill is solid.
        return new FillStyle(255, 244, 67, 54, true, true);
    }

    static FillStyle ofRedDot() {
        return new FillStyle(255, 220, 10, 10, true, true);
    }

    public static FillStyle ofWhite() {
        // "#FFFFFF" has seven characters and no pipes, so parseSpec takes its short branch: opaque
        // white with the second colour set to -1.
        return new FillStyle("#FFFFFF", true, true, false);
    }

    public static FillStyle ofCoral() {
        return new FillStyle("#FF4444", true, true, false);
    }

    public static FillStyle ofCoralAlt() {
        return new FillStyle("#FF4444", true, true, false);
    }

    public static FillStyle ofYellow() {
        return new FillStyle("#FFFF00", true, true, false);
    }

    public static FillStyle ofGreen() {
        return new FillStyle("#44FF44", true, true, false);
    }

    public static FillStyle ofFadedWhite() {
        // Alpha 50 of 255 and not in text mode, so its paint gets no alignment, text size or
        // typeface.
        return new FillStyle(50, 255, 255, 255, false, true);
    }

    static FillStyle ofPaleCyan() {
        return new FillStyle(255, 207, 222, 233, true, true);
    }

    public static FillStyle ofIndigo() {
        return new FillStyle("#4444FF", true, true, false);
    }

    public static FillStyle ofTealFlat() {
        // scaleText is not final, so it can be switched on after construction.
        FillStyle style = new FillStyle(255, 181, 145, 132, true, true);
        style.markTextScaled();
        return style;
    }

    public static FillStyle ofIceBlue() {
        return new FillStyle(255, 227, 242, 253, true, true);
    }

    static FillStyle ofBlueScaled() {
        FillStyle style = new FillStyle(255, 161, 125, 112, true, true);
        style.markTextScaled();
        return style;
    }

    public static FillStyle ofBrown() {
        return new FillStyle(255, 121, 85, 72, true, true);
    }

    public static FillStyle ofPaleBlueNoFill() {
        return new FillStyle(255, 187, 222, 251, false, true, false);
    }

    public static FillStyle ofPaleBlue() {
        return new FillStyle(255, 187, 222, 251, false, true);
    }

    static FillStyle ofNavy() {
        return new FillStyle(255, 20, 20, 50, true, true);
    }

    static FillStyle ofNavyScaled() {
        FillStyle style = new FillStyle(255, 20, 20, 50, true, true);
        style.markTextScaled();
        return style;
    }

    static FillStyle ofSalmon() {
        return new FillStyle(255, 255, 191, 179, true, true);
    }

    static FillStyle ofOrange() {
        return new FillStyle(255, 101, 65, 52, true, true);
    }

    public static FillStyle ofGrayNoFill() {
        FillStyle style = new FillStyle(255, 20, 20, 20, true, true, false);
        // Lowers only the label alpha; fillAlpha stays 255.
        style.setAlphaLow();
        return style;
    }

    public static FillStyle ofRedNoFill() {
        return new FillStyle(255, 220, 10, 40, true, true, false);
    }

    public static FillStyle ofIceNoFill() {
        return new FillStyle(255, 227, 242, 253, true, true, false);
    }

    public static FillStyle ofSteelNoFill() {
        return new FillStyle(255, 157, 192, 221, false, true, false);
    }

    public static FillStyle ofSkyBlue() {
        return new FillStyle(255, 167, 202, 231, false, true);
    }

    /**
     * str must not be null, because isHexSpec calls startsWith on it. A '#' spec is parsed into
     * colour fields, and anything else is treated as a reference. The three flags are assigned
     * after parsing and do not depend on it.
     */
    public FillStyle(String str, boolean z, boolean z2, boolean z3) {
        this.scale = 1.0f;
        this.strokeWidth = -1;
        this.bitmapCache = null;
        this.variant = 0;
        this.flags = 0;
        if (isHexSpec(str)) {
            parseSpec(str);
        } else {
            applySpec(str);
        }
        this.textMode = z;
        this.filled = z2;
        this.scaleText = z3;
    }

    private FillStyle(int i, int i2, int i3, int i4, boolean z, boolean z2) {
        this(i, i2, i3, i4, z, z2, false);
    }

    private FillStyle(int i, int i2, int i3, int i4, boolean z, boolean z2, boolean z3) {
        // Passes -1 for all four second-colour channels, which makes the next constructor choose
        // gradient type 0.
        this(i, i2, i3, i4, -1, -1, -1, -1, z, z2, z3);
    }

    private FillStyle(int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, boolean z, boolean z2, boolean z3) {
        this.scale = 1.0f;
        this.strokeWidth = -1;
        this.bitmapCache = null;
        this.variant = 0;
        this.flags = 0;
        this.fillAlpha = i;
        this.red = i2;
        this.green = i3;
        this.blue = i4;
        this.strokeAlpha = i5;
        this.strokeRed = i6;
        this.strokeGreen = i7;
        this.strokeBlue = i8;
        this.textMode = z;
        this.filled = z2;
        this.scaleText = z3;
        this.sourceMode = 0;
        // Linear gradient only when a second red channel is given, otherwise solid; the start and
        // end percentages stay 0.
        this.gradientType = i6 == -1 ? 0 : 1;
    }

    /**
     * Starts from the default grey; a JSON object without "CoCo" leaves it unchanged.
     */
    public FillStyle(JSONObject jSONObject) {
        this();
        loadFromJson(jSONObject);
    }

    private static boolean isHexSpec(String str) {
        // A leading '#' marks a hex colour spec; every other string goes to applySpec as a
        // reference.
        return str.startsWith("#");
    }

    private void applySpec(String str) {
        // The colour channels are cleared to black, while fillAlpha keeps its previous value.
        this.spec = str;
        this.red = 0;
        this.green = 0;
        this.blue = 0;
        this.sourceMode = parseSourceMode(str);
        // If the reference cannot be resolved, source stays null and getPaint tries again.
        loadSource();
    }

    private static int parseSourceMode(String str) {
        // Only a reference as toSpec writes it, "R<design>:<key>:<mode>", carries a mode.
        String ref = str.split("\\|", -1)[0];
        // Example: "Rd1:k2:3|..." leaves ref "Rd1:k2:3" with two colons, giving mode 3; "Rd1:k2"
        // has only one colon and gives 0.
        if (!ref.startsWith("R") || ref.indexOf(':') == ref.lastIndexOf(':')) {
            return 0;
        }
        try {
            return Integer.parseInt(ref.substring(ref.lastIndexOf(':') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean loadSource() {
        // parseReference yields the design and key, or null; on null, source and sourceKey keep
        // their old values and false is returned.
        Object[] parseRef = KeyboardDatabase.parseReference(this.spec);
        boolean z = false;
        if (parseRef != null) {
            this.source = (KeyboardDesign) parseRef[0];
            z = true;
            this.sourceKey = (Member) parseRef[1];
        }
        return z;
    }

    // Spec: "#fill|#end|type|startX|startY|endX|endY[|image]" or a single "#color".
    private void parseSpec(String str) {
        // The raw string is kept even for hex specs; toSpec writes it back only for a reference
        // that cannot be resolved.
        this.spec = str;
        try {
            // The long form needs more than seven characters, six or seven pipes, and a purchase
            // entitlement. Example: "#FF0000|0000FF|1|0|0|100|100" gives a red fill, a blue end
            // colour and a linear gradient from top-left to bottom-right. Without the entitlement,
            // the short branch keeps only the first colour.
            if (str.length() > 7 && hasSpecFormat(str) && Entitlements.isPurchaseAllowed()) {
                String[] split = str.split("\\|");
                int[] parseHexColor = parseHexColor(split[0]);
                this.fillAlpha = parseHexColor[3];
                this.red = parseHexColor[0];
                this.green = parseHexColor[1];
                this.blue = parseHexColor[2];
                // parseHexColor returns {r, g, b, a}, so index 3 is alpha.
                int[] strokeColor = parseHexColor(split[1]);
                this.strokeAlpha = strokeColor[3];
                this.strokeRed = strokeColor[0];
                this.strokeGreen = strokeColor[1];
                this.strokeBlue = strokeColor[2];
                // Out-of-range fields are clamped, so a type of "7" becomes 3 and a percentage of
                // "150" becomes 100; a non-number throws and ends parsing.
                this.gradientType = Math.max(0, Math.min(3, Integer.parseInt(split[2])));
                this.startXPercent = Math.max(0, Math.min(100, Integer.parseInt(split[3])));
                this.startYPercent = Math.max(0, Math.min(100, Integer.parseInt(split[4])));
                this.endXPercent = Math.max(0, Math.min(100, Integer.parseInt(split[5])));
                this.endYPercent = Math.max(0, Math.min(100, Integer.parseInt(split[6])));
                // The image path is present only when the spec has seven pipes.
                if (split.length > 7) {
                    this.imagePath = split[7];
                }
            } else if (str.length() >= 7) {
                int[] parseHexColor = parseHexColor(str.split("\\|")[0]);
                this.fillAlpha = parseHexColor[3];
                this.red = parseHexColor[0];
                this.green = parseHexColor[1];
                this.blue = parseHexColor[2];
                this.strokeAlpha = -1;
                this.strokeRed = -1;
                this.strokeGreen = -1;
                this.strokeBlue = -1;
                this.gradientType = 0;
            }
        } catch (Exception unused) {
            // A malformed spec keeps the values parsed so far.
        }
        // Any hex spec ends reference mode, so toSpec writes a hex colour again.
        this.sourceMode = 0;
    }

    /**
     * Builds (type, label) pairs for fill types 0 to 3: solid always, linear and radial when
     * gradients is set, image when image is set. Example: width 40, height 20 and density 2.5 give
     * an image label ending " (100 x 50)". A size that is infinite or zero gives the label without
     * a size.
     */
    public static List getFillTypeOptions(boolean gradients, boolean image, float width, float height) {
        List list = new ArrayList<>();
        list.add(new KeyValuePair(Integer.valueOf(0), StringResources.getString2(ResourceIds2.fillSolid)));
        if (gradients) {
            list.add(new KeyValuePair(Integer.valueOf(1), StringResources.getString2(ResourceIds2.fillLinearGradient)));
            list.add(new KeyValuePair(Integer.valueOf(2), StringResources.getString2(ResourceIds2.fillRadialGradient)));
        }
        if (image) {
            if (!Double.isInfinite(width) && !Double.isInfinite(height) && width != 0.0f && height != 0.0f) {
                list.add(new KeyValuePair(Integer.valueOf(3),
                        StringResources.getString2(ResourceIds2.fillImage) + " (" + (int) (width * StyleHelper.density) + " x " + (int) (height * StyleHelper.density) + ")"));
            } else {
                list.add(new KeyValuePair(Integer.valueOf(3), StringResources.getString2(ResourceIds2.fillImage)));
            }
        }
        return list;
    }

    private boolean hasSpecFormat(String str) {
        // Six pipes give seven fields; seven pipes add the image path.
        return FileUtils.countOccurrences(str, "|") == 6 || FileUtils.countOccurrences(str, "|") == 7;
    }

    /**
     * Accepts "#RRGGBB", "#RRGGBBAA", or six or eight hex digits with no prefix, and returns {r,
     * g, b, a}. The first character is dropped for lengths 7 and 9, whatever that character is.
     * Example: "#FF804020" gives {255, 128, 64, 32}, or alpha 255 without the purchase
     * entitlement. Other lengths give opaque black.
     */
    private static int[] parseHexColor(String str) {
        String str2 = str;
        int[] iArr = new int[]{0, 0, 0, 255};
        try {
            if (str.length() == 7 || str.length() == 9) {
                str2 = str.substring(1);
            }
            if (str2.length() == 6 || str2.length() == 8) {
                iArr[0] = Integer.parseInt(str2.substring(0, 2), 16);
                iArr[1] = Integer.parseInt(str2.substring(2, 4), 16);
                iArr[2] = Integer.parseInt(str2.substring(4, 6), 16);
                iArr[3] = str2.length() == 8 && Entitlements.isPurchaseAllowed() ? Integer.parseInt(str2.substring(6, 8), 16) : 255;
            }
        } catch (Exception unused) {
            // A bad digit resets all four values instead of keeping the channels already parsed.
            iArr = new int[]{0, 0, 0, 255};
        }
        return iArr;
    }

    /**
     * True when any channel is above 0, or for the exact string "#000000". "#00000080" and
     * unparsable text both come out as black from parseHexColor and so return false.
     */
    public static boolean isVisibleColor(String str) {
        int[] parseHexColor = parseHexColor(str);
        return (parseHexColor[0] == 0 && parseHexColor[1] == 0 && parseHexColor[2] == 0 && str.equals("#000000")) || parseHexColor[0] > 0 || parseHexColor[1] > 0 || parseHexColor[2] > 0;
    }

    private boolean hasGradient() {
        // True for linear (1) and radial (2); false for solid (0) and image (3).
        return (this.gradientType == 0 || this.gradientType == 3) ? false : true;
    }

    private boolean hasTileMode() {
        return this.gradientType == 3;
    }

    private void markTextScaled() {
        this.scaleText = true;
    }

    void setAlphaLow() {
        this.alpha = 70;
    }

    /**
     * Returns the fill alpha, not the label alpha field.
     */
    public int getAlpha() {
        return this.fillAlpha;
    }

    /**
     * Each colour setter drops the cached fill, text and label paints and the drawable so they are
     * rebuilt; the bitmap cache is kept.
     */
    public void setRed(int i) {
        this.fillPaint = null;
        this.fillTextPaint = null;
        this.drawable = null;
        this.labelPaint = null;
        this.labelTextPaint = null;
        this.red = i;
    }

    public int getRed() {
        return this.red;
    }

    public void setGreen(int i) {
        this.fillPaint = null;
        this.fillTextPaint = null;
        this.drawable = null;
        this.labelPaint = null;
        this.labelTextPaint = null;
        this.green = i;
    }

    public int getGreen() {
        return this.green;
    }

    public void setBlue(int i) {
        this.fillPaint = null;
        this.fillTextPaint = null;
        this.drawable = null;
        this.labelPaint = null;
        this.labelTextPaint = null;
        this.blue = i;
    }

    public int getBlue() {
        return this.blue;
    }

    /**
     * Replaces the single character at index i of toHex(true) and parses the result. Example:
     * opaque red gives "FF0000", and setHexDigit(2, "8") parses "#FF8000", giving green 128.
     * parseSpec leaves cached paints in place; reset clears them.
     */
    public void setHexDigit(int i, String str) {
        String hex = toHex(true);
        parseSpec("#" + hex.substring(0, i) + str + hex.substring(i + 1));
    }

    public void setScale(float f) {
        this.scale = f;
    }

    /**
     * Clears the caches only when the size actually changes, so repeated calls with the same size
     * keep the cached paints.
     */
    void updateTextSize(int i) {
        if (this.textSize != i) {
            this.textSize = i;
            reset();
        }
    }

    /**
     * Percent -1 and no bounds, so no shader is set and scaled text uses half size.
     */
    public Paint getPaint() {
        return getPaint(-1);
    }

    public Paint getPaint(int i) {
        return getPaint(-1, -1, -1, -1, i);
    }

    /**
     * i to i4 are the left, top, right and bottom bounds for the shader, and i5 is the text
     * percent. Text size is textSize × scale × factor, where the factor is 1 without scaleText.
     * With scaleText, the factor is i5/100, or 0.5 when i5 is 0 or less. Example: 40 × 1.5 with i5
     * 80 gives 48, with i5 -1 gives 30, and without scaleText gives 60. The paint is cached, so
     * every caller shares it.
     */
    public Paint getPaint(int i, int i2, int i3, int i4, int i5) {
        if (this.fillPaint == null) {
            try {
                // An unresolved reference returns null and caches nothing, so the next call tries
                // again.
                if (this.sourceMode != 0 && this.source == null && !loadSource()) {
                    return null;
                }
                Paint paint = new Paint();
                paint.setARGB(this.fillAlpha, this.red, this.green, this.blue);
                paint.setStyle(this.filled ? Paint.Style.FILL : Paint.Style.STROKE);
                int width = this.strokeWidth;
                paint.setStrokeWidth(width == -1 ? 1.0f : width);
                paint.setAntiAlias(true);
                if (this.textMode) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize((float) (this.textSize * this.scale * (this.scaleText ? i5 > 0 ? i5 / 100.0f : 0.5 : 1.0)));
                    paint.setTypeface(TypefaceCache.getTypeface(1));
                    // A non-empty type setting replaces the cached typeface with the one from
                    // StyleHelper.
                    if (!KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE).isEmpty()) {
                        paint.setTypeface(StyleHelper.getTypeface());
                    }
                }
                this.fillPaint = paint;
            } catch (Exception unused) {
                // Any failure while building leaves a default Paint cached instead of none.
                this.fillPaint = new Paint();
            }
        }
        int type = this.gradientType;
        // The shader is set again on every call, even on a cached paint, but only for linear and
        // radial types and only when bounds are passed.
        if (type != 0 && type != 3 && i > -1) {
            this.fillPaint.setShader(getShader(i, i2, i3, i4));
        }
        return this.fillPaint;
    }

    /**
     * str must not be null. A non-empty path switches to the image type and an empty one keeps the
     * current type; either way the cached bitmaps are dropped.
     */
    public void setImagePath(String str) {
        this.imagePath = str;
        invalidate();
        if (!str.isEmpty()) {
            this.gradientType = 3;
        }
    }

    /**
     * Sets size and scale, then rebuilds the fill paint and text paint; the label paints are kept.
     */
    public Paint getPaint(int i, float f) {
        this.textSize = i;
        this.scale = f;
        this.fillPaint = null;
        this.fillTextPaint = null;
        return getPaint(-1);
    }

    /**
     * Uses the label alpha with the fill RGB and always a 1-pixel stroke. In text mode, i > 0
     * gives textSize × i / 100, ignoring scale; otherwise the size is textSize / 2 × scale.
     * Example: textSize 40 and scale 1.5 give 20 for i 50 and 30 for i 0. Because the paint is
     * cached, i matters only on the first build.
     */
    public Paint getLabelPaint(int i) {
        if (this.labelPaint == null) {
            this.labelPaint = new Paint();
            this.labelPaint.setARGB(this.alpha, this.red, this.green, this.blue);
            this.labelPaint.setStyle(this.filled ? Paint.Style.FILL : Paint.Style.STROKE);
            this.labelPaint.setStrokeWidth(1.0f);
            this.labelPaint.setAntiAlias(true);
            if (this.textMode) {
                this.labelPaint.setTextAlign(Paint.Align.CENTER);
                this.labelPaint.setTextSize(i > 0 ? this.textSize * i / 100.0f : this.textSize / 2.0f * this.scale);
                this.labelPaint.setTypeface(TypefaceCache.getTypeface(1));
            }
            // The text-paint copy is built together with the label paint, so the two always match.
            this.labelTextPaint = new TextPaint(this.labelPaint);
        }
        return this.labelPaint;
    }

    public TextPaint getLabelTextPaint(int i) {
        if (this.labelTextPaint == null) {
            getLabelPaint(i);
        }
        return this.labelTextPaint;
    }

    /**
     * i is the text percent passed to getPaint; the text size is copied explicitly onto the new
     * TextPaint.
     */
    public TextPaint getTextPaint(int i) {
        if (this.fillTextPaint == null) {
            Paint paint = getPaint(i);
            this.fillTextPaint = new TextPaint(paint);
            this.fillTextPaint.setTextSize(paint.getTextSize());
        }
        return this.fillTextPaint;
    }

    /**
     * The left alignment is set on the cached fill paint, so later getPaint calls also return it
     * left-aligned until the paint is rebuilt.
     */
    public Paint getLeftAlignedPaint(int i, float f) {
        this.textSize = i;
        this.scale = f;
        this.fillPaint = null;
        this.fillTextPaint = null;
        Paint paint = getPaint(-1);
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }

    public int getGradientType() {
        return this.gradientType;
    }

    /**
     * Neither clamps the value nor drops cached paints.
     */
    public void setGradientType(int i) {
        this.gradientType = i;
    }

    public int getStartX() {
        return this.startXPercent;
    }

    public int getEndX() {
        return this.endXPercent;
    }

    public int getStartY() {
        return this.startYPercent;
    }

    public int getEndY() {
        return this.endYPercent;
    }

    /**
     * Like the full constructor but applied to this instance. It clears the fill paints, the
     * drawable and the bitmap cache, while the label paints are kept.
     */
    public void assignAll(int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, String str) {
        this.fillAlpha = i;
        this.red = i2;
        this.green = i3;
        this.blue = i4;
        this.strokeAlpha = i5;
        this.strokeRed = i6;
        this.strokeGreen = i7;
        this.strokeBlue = i8;
        this.gradientType = i9;
        this.startXPercent = i10;
        this.startYPercent = i11;
        this.endXPercent = i12;
        this.endYPercent = i13;
        this.fillPaint = null;
        this.fillTextPaint = null;
        this.drawable = null;
        this.imagePath = str;
        // Colours set here replace a reference spec.
        this.sourceMode = 0;
        invalidate();
    }

    public int getStrokeAlpha() {
        return this.strokeAlpha;
    }

    public int getStrokeRed() {
        return this.strokeRed;
    }

    public int getStrokeGreen() {
        return this.strokeGreen;
    }

    public int getStrokeBlue() {
        return this.strokeBlue;
    }

    /**
     * Opaque gives six digits, otherwise eight with alpha last; for example (0, 0, 255, 128) gives
     * "0000FF80". There is no '#', which parseHexColor accepts.
     */
    public String getStrokeHex() {
        if (this.strokeAlpha == 255) {
            return String.format("%02X%02X%02X", new Object[]{Integer.valueOf(this.strokeRed), Integer.valueOf(this.strokeGreen), Integer.valueOf(this.strokeBlue)});
        }
        return String.format("%02X%02X%02X%02X", new Object[]{Integer.valueOf(this.strokeRed), Integer.valueOf(this.strokeGreen), Integer.valueOf(this.strokeBlue), Integer.valueOf(this.strokeAlpha)});
    }

    /**
     * The copy gets colours, gradient, image path and the three flags. It does not get the
     * reference, text size, scale, label alpha or caches, so its toSpec writes a hex colour.
     */
    public FillStyle copy() {
        FillStyle fillStyle = new FillStyle(this.fillAlpha, this.red, this.green, this.blue, this.strokeAlpha, this.strokeRed, this.strokeGreen, this.strokeBlue, this.gradientType, this.startXPercent, this.startYPercent, this.endXPercent, this.endYPercent, this.imagePath, this.textMode, this.filled, this.scaleText);
        return fillStyle;
    }

    /**
     * No '#' prefix. Opaque, or z false, gives "RRGGBB"; otherwise alpha is appended, so (255,
     * 128, 0) with alpha 128 gives "FF800080".
     */
    public String toHex(boolean z) {
        if (this.fillAlpha == 255 || !z) {
            return String.format("%02X%02X%02X", new Object[]{Integer.valueOf(this.red), Integer.valueOf(this.green), Integer.valueOf(this.blue)});
        }
        return String.format("%02X%02X%02X%02X", new Object[]{Integer.valueOf(this.red), Integer.valueOf(this.green), Integer.valueOf(this.blue), Integer.valueOf(this.fillAlpha)});
    }

    /**
     * The whole style is stored as one toSpec string under "CoCo", which loadFromJson reads back.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("CoCo", toSpec());
        } catch (JSONException e) {
            KeyboardDatabase.handleError(e);
        }
        return jSONObject;
    }

    /**
     * A missing "CoCo" leaves the style as it is; cached paints are not dropped here.
     */
    public void loadFromJson(JSONObject jSONObject) {
        try {
            if (FileUtils.hasJsonString(jSONObject, "CoCo")) {
                String string = jSONObject.getString("CoCo");
                if (isHexSpec(string)) {
                    parseSpec(string);
                } else {
                    applySpec(string);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every cached paint and the drawable, and through invalidate clears the bitmap cache.
     */
    public void reset() {
        this.fillPaint = null;
        this.fillTextPaint = null;
        this.drawable = null;
        this.labelPaint = null;
        this.labelTextPaint = null;
        invalidate();
    }

    /**
     * Copies colours, gradient and image path through assignAll; textMode and filled are final,
     * and scaleText is not copied.
     */
    public void copyFrom(FillStyle fillStyle) {
        assignAll(fillStyle.getAlpha(), fillStyle.getRed(), fillStyle.getGreen(), fillStyle.getBlue(), fillStyle.getStrokeAlpha(), fillStyle.getStrokeRed(), fillStyle.getStrokeGreen(), fillStyle.getStrokeBlue(), fillStyle.getGradientType(), fillStyle.getStartX(), fillStyle.getStartY(), fillStyle.getEndX(), fillStyle.getEndY(), fillStyle.imagePath);
    }

    /**
     * Writes "#RRGGBB[AA]" for hex styles, "R<design>:<key>:<mode>" for a resolved reference, or
     * the stored spec otherwise. The gradient fields follow for types 1 to 3, then the image path
     * when it is not null.
     */
    public String toSpec() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.sourceMode == 0) {
            stringBuilder.append(String.format("#%s", new Object[]{toHex(true)}));
        } else {
            KeyboardDesign keyboardDesign = this.source;
            if (keyboardDesign != null && this.sourceKey != null) {
                stringBuilder.append(String.format(Locale.US, "R%s:%s:%d", new Object[]{keyboardDesign.getId(), this.sourceKey.getIdentifier(), Integer.valueOf(this.sourceMode)}));
            } else {
                String spec = this.spec;
                if (spec != null) {
                    stringBuilder.append(spec);
                }
            }
        }
        // Example: a red-to-blue linear gradient across the whole area gives
        // "#FF0000|0000FF|1|0|0|100|100".
        if (hasGradient() || hasTileMode()) {
            stringBuilder.append("|");
            stringBuilder.append(getStrokeHex());
            stringBuilder.append("|");
            stringBuilder.append(this.gradientType);
            stringBuilder.append("|");
            stringBuilder.append(this.startXPercent);
            stringBuilder.append("|");
            stringBuilder.append(this.startYPercent);
            stringBuilder.append("|");
            stringBuilder.append(this.endXPercent);
            stringBuilder.append("|");
            stringBuilder.append(this.endYPercent);
        }
        // An empty path still appends a trailing '|'.
        if (this.imagePath != null) {
            stringBuilder.append("|");
            stringBuilder.append(this.imagePath);
        }
        return stringBuilder.toString();
    }

    /**
     * f to f4 are left, top, right and bottom. Linear places its points at the percentages of
     * width and height, then multiplies by density. Example: bounds 0, 0, 100, 50 with 0 to 100
     * percent and density 2 run from (0, 0) to (200, 100). Radial centres on the start point, with
     * radius endXPercent of the height, at least 1, times density. Both mirror outside the range.
     */
    public Shader getShader(float f, float f2, float f3, float f4) {
        int type = this.gradientType;
        if (type != 0) {
            if (type == 1) {
                float width = f3 - f;
                float height = f4 - f2;
                float density = StyleHelper.density;
                return new LinearGradient((f + this.startXPercent * width / 100.0f) * density, (f2 + this.startYPercent * height / 100.0f) * density,
                        (f + width * this.endXPercent / 100.0f) * density, (f2 + height * this.endYPercent / 100.0f) * density,
                        StyleHelper.makeArgb(this.fillAlpha, this.red, this.green, this.blue),
                        StyleHelper.makeArgb(this.strokeAlpha, this.strokeRed, this.strokeGreen, this.strokeBlue), Shader.TileMode.MIRROR);
            }
            if (type == 2) {
                float height = f4 - f2;
                float density = StyleHelper.density;
                return new RadialGradient((f + (f3 - f) * this.startXPercent / 100.0f) * density, density * (f2 + this.startYPercent * height / 100.0f),
                        Math.max(1.0f, height * this.endXPercent / 100.0f) * StyleHelper.density,
                        StyleHelper.makeArgb(this.fillAlpha, this.red, this.green, this.blue),
                        StyleHelper.makeArgb(this.strokeAlpha, this.strokeRed, this.strokeGreen, this.strokeBlue), Shader.TileMode.MIRROR);
            }
            // Types outside 0 to 3 get no shader.
            if (type != 3) {
                return null;
            }
        }
        // Solid fill: a gradient between two identical colors.
        return new LinearGradient(f, f2, f3, f4, StyleHelper.makeArgb(this.fillAlpha, this.red, this.green, this.blue),
                StyleHelper.makeArgb(this.fillAlpha, this.red, this.green, this.blue), Shader.TileMode.MIRROR);
    }

    /**
     * Acts only on a fill paint that is already cached, and skips solid styles; image styles get
     * the flat gradient.
     */
    public void applyShaderTo(final float f, final float f2, final float f3, final float f4) {
        if (this.gradientType != 0) {
            Paint paint = this.fillPaint;
            if (paint != null) {
                paint.setShader(getShader(f, f2, f3, f4));
            }
        }
    }

    /**
     * Built once. The factory keeps the bounds from the first call and ignores the size passed to
     * resize, so later calls return the same drawable until a setter, reset or assignAll clears
     * it.
     */
    public Drawable getDrawable(final int i, final int i2, final int i3, final int i4) {
        if (this.drawable == null) {
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    return FillStyle.this.getShader(i, i2, i3, i4);
                }
            };
            this.drawable = new PaintDrawable();
            this.drawable.setShape(new RectShape());
            this.drawable.setShaderFactory(shaderFactory);
        }
        return this.drawable;
    }

    /**
     * Compares toSpec strings, so flags, text size, scale and label alpha do not count.
     */
    public boolean equalsStyle(FillStyle fillStyle) {
        return fillStyle != null && toSpec().equals(fillStyle.toSpec());
    }

    public Bitmap getBitmap(int i, int i2) {
        return getBitmap(i, i2, 0, 0);
    }

    public Bitmap getBitmap(int i, int i2, int i3, int i4) {
        String format = String.format("%s.%s.%s.%s", new Object[]{Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4)});
        if (this.bitmapCache == null) {
            this.bitmapCache = new HashMap<>();
        }
        if (!this.bitmapCache.containsKey(format)) {
            getPaint();
            String path = this.imagePath;
            Bitmap loadImage;
            if (path != null && !path.isEmpty()) {
                loadImage = FileStore.loadImage(this.imagePath);
            } else {
                loadImage = null;
            }
            if (loadImage != null && i != 0 && i2 != 0) {
                if (i == -2 && i2 == -2) {
                    i = loadImage.getWidth() + 1;
                    i2 = loadImage.getHeight() + 1;
                }
                // i3 and i4 are the top and bottom insets. Example: an image 300 tall with insets
                // 20 and 30 and height 100 gives ratio 150/300 = 0.5 and top 40. At density 2 the
                // crop height is min(260, max(41, 200)) = 200, and that strip is scaled to i × i2.
                if (i3 == 0 && i4 == 0) {
                    this.bitmapCache.put(format, Bitmap.createScaledBitmap(loadImage, i, i2, true));
                } else {
                    // Crop away the part covered by the top inset before scaling.
                    int imageHeight = loadImage.getHeight();
                    float fallback = 1.0f;
                    float ratio;
                    if (imageHeight > 0) {
                        ratio = (float) (i3 + i2 + i4) / loadImage.getHeight();
                    } else {
                        ratio = 1.0f;
                    }
                    int top = (int) (loadImage.getHeight() * i3 / (ratio != 0.0f ? ratio : fallback) / loadImage.getHeight());
                    Bitmap cropped = Bitmap.createBitmap(loadImage, 0, top, loadImage.getWidth(),
                            Math.min(loadImage.getHeight() - top, Math.max(top + 1, (int) (i2 * StyleHelper.density))));
                    this.bitmapCache.put(format, Bitmap.createScaledBitmap(cropped, i, i2, true));
                }
                // createScaledBitmap can return the source itself when the size already matches,
                // so the source is recycled only when a new bitmap was made.
                if (this.bitmapCache.get(format) != loadImage) {
                    loadImage.recycle();
                }
            }
        }
        return (Bitmap) this.bitmapCache.get(format);
    }

    /**
     * Returns the same bitmap as getBitmap(i, i2) with no insets.
     */
    public Bitmap getFittedBitmap(int i, int i2) {
        if (DesignerApp.isDebugEnabled() && this.variant > 0 && i != i2) {
            return getBitmap(i, i2, 0, 0);
        }
        return getBitmap(i, i2, 0, 0);
    }

    /**
     * Judged from the green channel alone.
     */
    public boolean isDark() {
        return this.green < 128;
    }

    public boolean isTiled() {
        return this.gradientType == 3;
    }

    /**
     * True unless both alphas are 255, so a style with no second colour (-1) also returns true.
     */
    public boolean hasAlphaOrStroke() {
        return (this.fillAlpha == 255 && this.strokeAlpha == 255) ? false : true;
    }

    public boolean hasImagePath() {
        return (this.imagePath == null || this.imagePath.isEmpty()) ? false : true;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Clears only the bitmap cache; reset also drops the paints.
     */
    public void invalidate() {
        clearBitmapCache();
    }

    public void clearBitmapCache() {
        // The map is emptied, not replaced, so a later getBitmap reuses it.
        HashMap map = this.bitmapCache;
        if (map != null) {
            map.clear();
        }
    }
}
