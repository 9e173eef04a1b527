package app.core;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.emoji2.text.EmojiCompat;

import com.google.android.material.tabs.TabLayout;

import de.renrivia.keyboarddesigner.Controls.AssistantView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.KDHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.res.DimenResIds;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.keyboard.FillStyle;
import app.keyboard.Member;
import app.ui.AssistantPopup;
import app.ui.ListSpinnerAdapter;
import app.ui.SpinnerItemAdapter;

/**
 * Central styling and theming utility for the keyboard designer UI and canvas rendering.
 *
 * <p>Provides helpers for drawing, measuring, scaling and styling UI components:
 * a cached Paint factory, density-scaled canvas primitives, screen metric helpers
 * and widget styling for light and dark mode.</p>
 */
public abstract class StyleHelper {

    // Paint Resources

    /** Cached Paint instances indexed by paint ID. */
    private static final SparseArray paintCache = new SparseArray();

    /** Cached badge Drawables keyed by resource + label + key. */
    private static final HashMap badgeCache = new HashMap();

    /** Cached bitmap icons keyed by resource + label. */
    private static final HashMap bitmapCache = new HashMap();

    /** Cached integer color values derived from Paint definitions. */
    private static final HashMap colorCache = new HashMap();

    // Variables, static access

    /** Indicates whether the screen metrics have been computed at least once. */
    private static boolean initialized = false;

    /** Indicates whether static style resources have been initialized. */
    private static boolean resourcesInitialized = false;

    // Variables - Dimensions

    /** Width of the screen in pixels. */
    private static int screenWidth = 0;

    /** Height of the screen in pixels. */
    private static int screenHeight = 0;

    /** Cached display density used for px–dp conversion. */
    public static float density = 1.0f;

    /** True after density configuration has been applied. */
    public static boolean densityReady = false;

    /** First landscape width seen, used as width override in landscape. */
    private static int preferredWidth = -1;

    /** Cached 16dp size in pixels. */
    private static float pixelReq = -1;

    /** Text size saved while drawing with a temporary scale. */
    private static float savedTextSize = 0;


    // Variables - Layout (dp)

    /** Toolbar height in DP. */
    private static float usableWidth = 0f;

    /** Tabs height in DP. */
    private static float keyboardWidth = 0f;

    // Variables - Layout (px)

    /** Height of the system status bar in DP. */
    private static int statusBarHeight = 0;

    /** Height of the system navigation bar in pixels. */
    private static int navigationBarHeight = 0;

    // Variables - Spacing (px)

    /** Cached default text size (18dp) in pixels. */
    private static float spacingTiny = -1.0f;

    /** Cached 2dp spacing in pixels. */
    private static float spacingXs = -1.0f;

    /** Cached 8dp spacing in pixels. */
    private static float spacingMedium = -1.0f;

    /** Cached 48dp size in pixels. */
    private static float iconSize = -1f;

    /** Cached 24dp size in pixels. */
    private static float mediumSize = -1f;

    /** Cached 4dp size in pixels. */
    private static float touchTargetSize = -1f;

    // Variables - Icon / Navigation Bar

    /** Default launcher icon size supplied by the OS. */
    private static int launcherIconSize = 0;

    /** True when the navigation bar is present and the display is rotated by 270 degrees. */
    private static boolean hasNavigationBar = false;

    /** True when a navigation bar of the system's reported height is present. */
    private static boolean navBarVisible = false;

    // Reuse / Cached Objects

    /** Default BitmapFactory.Options instance for bitmap loading. */
    private static BitmapFactory.Options decodeOptions = null;

    /** Cached ColorStateList used for tintable UI elements (normal mode). */
    private static ColorStateList tintNormal;

    /** Cached ColorStateList used for tintable UI elements (dark mode). */
    private static ColorStateList tintDarkMode;

    /** Cached ColorStateList used for accent-tinted UI elements. */
    private static ColorStateList tintAccent;

    /** Cached Paint for drawing filled shapes. */
    private static Paint fillPaint;


    /** Primary yellow Paint. */
    private static Paint paintYellow;
    private static Paint paintDarkBrown;
    private static Paint paintBrown;
    private static Paint paintLightBrown;
    private static Paint paintBeige;

    /** Cached Paint for peach-colored drawing. */
    private static Paint paintPeach;

    /** Globally used typeface. */
    private static Typeface typeface;

    /** Indicates whether a user font has been loaded. */
    private static boolean fontLoaded = false;

    // Methods

    /**
     * Shows a preview of a font file in an ImageView.
     * <p>
     * A white background is drawn. If a font file is provided, the sample
     * text "Abc" is rendered with that font on top of it.
     * </p>
     *
     * @param i The ImageView to display the preview on.
     * @param f The font file to preview (can be null).
     */
    public static void showFontPreview(ImageView i, File f) {
        // The bitmap is 200 px square. drawScaledRect multiplies by density, so at density above 1
        // the rectangle reaches past the edge and fills it completely.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int i1 = 100;
        Canvas c = new Canvas(b);

        drawScaledRect(c, 0, 0, c.getWidth(), c.getHeight(), StyleHelper.getPaint(37));
        if (f != null) {

            // Dividing by density cancels the scaling in drawTextScaled, so the text lands at
            // (100, 133.3) px. Scale 100 leaves the size unchanged.
            drawTextScaled(c, "Abc", i1, c.getWidth() / 2f / density, c.getHeight()
                    / 3f * 2 / density, (Paint)StyleHelper.createFontPaint(38, f));
        }
        i.setImageBitmap(b);
    }

    /**
     * Loads a tinted icon and optionally renders a label badge on top of it.
     * Results are cached to avoid reallocation.
     *
     * @param id     Drawable resource ID
     * @param label  Optional text label to render
     * @param width  Output width in px
     * @param height Output height in px
     * @param paint  Paint used for tinting
     * @return Tinted bitmap with optional text badge
     */
    public static Bitmap loadTintedIcon(int id, String label, int width, int height, Paint paint) {
        // The key is id + label as a string; a null label gives id + "null". bitmapCache is shared
        // with getLabeledBitmap, so on a hit width, height and paint are ignored and whatever
        // bitmap was stored first comes back.
        if (!bitmapCache.containsKey(id + label)) {
            Bitmap bitmap;
            if (KDHolder.getAppContext() == null || KDHolder.getAppContext().getResources() == null) {
                // Fallback: empty 10x10 bitmap
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            } else {
                // decodeOptions is null before initialize(); the decoded bitmap is then not forced
                // mutable.
                bitmap = BitmapFactory.decodeResource(KDHolder.getAppContext().getResources(), id, decodeOptions);
                bitmap = scaleBitmap(bitmap, width, height, false);
            }

            Canvas cvs = new Canvas(bitmap);
              Paint tmp = new Paint();
              // SRC_IN keeps each pixel's alpha and replaces its color with the paint color.
              tmp.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN));
              cvs.drawBitmap(bitmap, 0, 0, tmp);

            if (label != null && !label.isEmpty()) {
                Rect bounds = new Rect();
                if (getPaint(13) != null) {
                    getPaint(13).getTextBounds(label, 0, label.length(), bounds);
                }

                // Paint 13 is right-aligned, so the box is as wide as the label and ends at the
                // bitmap's right edge. The text drawn at rectRight ends there too.
                float rectLeft   = bitmap.getWidth() - measureTextWidth(13, label);
                float rectRight  = bitmap.getWidth();
                // The box top lies 6 px above the label's bounds height.
                float rectTop    = bitmap.getHeight() - bounds.height() - 6;
                float rectBottom = bitmap.getHeight();

                cvs.drawRect(rectLeft, rectTop, rectRight, rectBottom,
                        getPaint(DesignerApp.isDarkMode() ? 65 : 14));

                cvs.drawText(label, rectRight, rectBottom, getPaint(13));
            }

            bitmapCache.put(id + label, bitmap);
        }
        return (Bitmap)bitmapCache.get(id + label);
    }

    /**
     * Applies a single-line text button style including an icon.
     *
     * @param tv     TextView to configure
     * @param icon   Drawable resource ID for the icon
     * @param action Optional click listener
     * @return Styled TextView
     */
    public static TextView setIconTextButton(TextView tv, int icon, View.OnClickListener action) {
        styleTextButton(tv, action);
        tv.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(icon), null, null, null);
        return tv;
    }

    /**
     * Draws a line using DP to pixel scaling.
     *
     * @param canvas The canvas to draw on
     * @param xPx1   Start point X
     * @param yPx1   Start point Y
     * @param xPx2   End point X
     * @param yPx2   End point Y
     * @param paint  Paint used for drawing
     */
    public static void drawScaledLine(Canvas canvas, float xPx1, float yPx1, float xPx2, float yPx2, Paint paint) {
        if (paint == null) return;
        // Coordinates are DP despite the parameter names; each is multiplied by density.
        canvas.drawLine(xPx1 * density, yPx1 * density, xPx2 * density, yPx2 * density, paint);
    }

    /**
     * @return Launcher icon size as reported by the platform.
     */
    public static int getLauncherIconSize() {
        return launcherIconSize;
    }

    /**
     * Applies a simple text-button style to a TextView.
     *
     * @param tv     TextView to configure
     * @param action Click listener to attach (optional)
     * @return Configured TextView
     */
    public static TextView styleTextButton(TextView tv, View.OnClickListener action) {
        tv.setTextColor(StyleHelper.getColor(0));
        tv.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
        if (action != null) tv.setOnClickListener(action);
        return tv;
    }

    /**
     * Fills a six-point polygon with the color of the provided Paint.
     */
    private static void drawPolygon6(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3,
                                     float x4, float y4, float x5, float y5, float x6, float y6, Paint paint) {
        if (paint == null) return;

        // Only the color comes from paint; fill style and flags are those of the shared fillPaint.
        fillPaint.setColor(paint.getColor());
        Path path = new Path();
        path.moveTo(x1 * density, y1 * density);
        path.lineTo(x2 * density, y2 * density);
        path.lineTo(x3 * density, y3 * density);
        path.lineTo(x4 * density, y4 * density);
        path.lineTo(x5 * density, y5 * density);
        path.lineTo(x6 * density, y6 * density);
        path.lineTo(x1 * density, y1 * density);

        canvas.drawPath(path, fillPaint);
    }

    /**
     * Splits long text into multiple lines that fit within the given width.
     * Processes at most 1000 words.
     *
     * @param text     The text to wrap
     * @param maxWidth Maximum allowed line width in pixels
     * @param paintId  Paint used to measure the text
     * @return List of wrapped text lines
     */
    public static List wrapText(String text, float maxWidth, int paintId) {
        List lines = new ArrayList<>();
        lines.add("");

        int safety = 0;
        int maxLines = 1000;

        // Empty text returns a list with one empty string. text must not be null. At most 1000
        // words are taken; any rest is dropped silently.
        while (!text.isEmpty() && safety < maxLines) {
            safety++;

            String token;
            // A word is everything up to the next single space. Runs of spaces collapse because
            // the remainder is trimmed below.
            if (text.indexOf(' ') > -1) {
                token = text.substring(0, text.indexOf(' '));
            } else {
                token = text;
            }

            text = text.substring(token.length()).trim();

            // Tries the word appended to the current last line. Example with "aa bb cc" where only
            // "aa bb" fits: "aa", then "aa bb", then "cc" opens a second line, giving ["aa bb",
            // "cc"].
            String probe = String.format("%s %s", lines.get(lines.size() - 1), token);
            float width = StyleHelper.measureTextWidth(paintId, probe);

            if (width > maxWidth && !((String)lines.get(lines.size() - 1)).isEmpty()) {
                // Doesn't fit, start new line
                int index = lines.size();
                // A word wider than maxWidth on its own is not split; it gets a line of its own
                // and may overflow.
                lines.add(index, token);
            } else {
                // The first word on an empty line is stored without a leading space.
                if (!((String)lines.get(lines.size() - 1)).isEmpty()) {
                    token = String.format("%s %s", lines.get(lines.size() - 1), token);
                }
                lines.set(lines.size() - 1, token);
            }
        }

        return lines;
    }

    /**
     * Applies the themed text color and a transparent background.
     *
     * @param tv TextView to configure
     * @return Styled TextView
     */
    public static TextView styleTextHighlight(TextView tv) {
        tv.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        tv.setBackgroundResource(DrawableResIds.bg_transparent);
        return tv;
    }

    /**
     * Draws a filled quadrilateral using the color of the provided Paint.
     *
     * @param canvas Target canvas
     * @param x1     First vertex X coordinate
     * @param y1     First vertex Y coordinate
     * @param x2     Second vertex X coordinate
     * @param y2     Second vertex Y coordinate
     * @param x3     Third vertex X coordinate
     * @param y3     Third vertex Y coordinate
     * @param x4     Fourth vertex X coordinate
     * @param y4     Fourth vertex Y coordinate
     * @param paint  Paint providing the fill color
     */
    public static void drawPolygon4(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3, float x4,
                                    float y4, Paint paint) {
        if (paint == null) return;

        fillPaint.setColor(paint.getColor());
        Path path = new Path();
        path.moveTo(x1 * density, y1 * density);
        path.lineTo(x2 * density, y2 * density);
        path.lineTo(x3 * density, y3 * density);
        path.lineTo(x4 * density, y4 * density);
        path.lineTo(x1 * density, y1 * density);

        canvas.drawPath(path, fillPaint);
    }

    /**
     * Returns the effective available height for the editor/keyboard area.
     * Accounts for status bar, toolbar, navigation bar offset and tab layout.
     *
     * @return Available height in DP
     */
    public static float getAvailableHeight() {
        // usableWidth holds the toolbar height in DP. A value of 0 means not yet measured, so a
        // toolbar that really measures 0 is recomputed on every call.
        if (StyleHelper.usableWidth == 0f) {
            updateKeyboardMetrics();
        }
        // Everything is in DP, with the pixel values divided by density. Example: 2000 px at
        // density 2 = 1000, minus status bar 24, toolbar 56, tabs 48 and a fixed 40 gives 832. The
        // status offset is 0 or minus the bar height.
        float height = StyleHelper.screenHeight / StyleHelper.density
                - StyleHelper.statusBarHeight
                - StyleHelper.usableWidth
                + getStatusOffset() / StyleHelper.density
                - getKeyboardHeight()
                - 40;
        return height;
    }

    /**
     * Returns the content height excluding status bar and toolbar.
     * Unlike getAvailableHeight(), this does not subtract the tab layout and padding.
     *
     * @return Full height in DP
     */
    public static float getContentHeight() {
        if (StyleHelper.usableWidth == 0f) {
            updateKeyboardMetrics();
        }
        // Same formula as getAvailableHeight without the tab height and the fixed 40 DP. 2000 px
        // at density 2 with 24 and 56 gives 920.
        float height =
                  StyleHelper.screenHeight / StyleHelper.density
                - StyleHelper.statusBarHeight
                - StyleHelper.usableWidth
                + getStatusOffset() / StyleHelper.density;
        return height;
    }

    /**
     * Applies the themed text color and a transparent background.
     *
     * @param tv TextView to configure
     * @return Styled TextView
     */
    public static TextView styleTextPlainBackground(TextView tv) {
        tv.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        tv.setBackgroundResource(DrawableResIds.bg_transparent);
        return tv;
    }

    /**
     * Creates a corner bitmap for drawing rounded rectangle edges.
     *
     * @param radiusPt Radius in DP
     * @param corner   Corner identifier ("TL", "TR", "BL", "BR")
     * @param paint    Paint used for drawing corners
     * @return Bitmap containing the circle quadrant for corner drawing
     */
    private static Bitmap createCornerBitmap(float radiusPt, String corner, Paint paint) {
        float r = radiusPt * StyleHelper.density;
        // The bitmap side is stroke width plus radius in pixels and must come to at least 1, or
        // createBitmap throws. Placing the center at a bitmap corner leaves one quadrant of the
        // circle inside.
        Bitmap bmp = Bitmap.createBitmap((int)(paint.getStrokeWidth() + r), (int)(paint.getStrokeWidth() + r), Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas(bmp);

        // A corner name other than the four listed gives an empty transparent bitmap.
        switch (corner) {
            case "TL":
                cc.drawCircle(paint.getStrokeWidth() + r, paint.getStrokeWidth() + r, r, paint);
                break;
            case "TR":
                cc.drawCircle(0, paint.getStrokeWidth() + r, r, paint);
                break;
            case "BL":
                cc.drawCircle(paint.getStrokeWidth() + r, 0, r, paint);
                break;
            case "BR":
                cc.drawCircle(0, 0, r, paint);
                break;
        }

        return bmp;
    }

    /**
     * Applies the accent text color to a TextView.
     *
     * @param tv TextView component to style
     * @return Styled TextView
     */
    public static TextView styleTextAccent(TextView tv) {
        // The primary color is set first and then replaced by color 22, so only the accent color
        // remains.
        styleTextPrimary(tv);
        tv.setTextColor(StyleHelper.getColor(22));
        return tv;
    }

    /**
     * Draws a rectangle using DP coordinates scaled by density.
     *
     * @param c        Canvas to draw on
     * @param xPx1     Start X-coordinate
     * @param yPx1     Start Y-coordinate
     * @param xPx2     End X-coordinate
     * @param yPx2     End Y-coordinate
     * @param paintObj Paint object defining style
     */
    public static void drawScaledRect(Canvas c, float xPx1, float yPx1, float xPx2, float yPx2,
                                      Paint paintObj) {
        if (paintObj == null) return;
        // Coordinates are DP and multiplied by density. A null paint draws nothing.
        c.drawRect(xPx1 * StyleHelper.density, yPx1 * StyleHelper.density, xPx2 * StyleHelper.density,
                yPx2 * StyleHelper.density, paintObj);
    }

    /**
     * Returns the vertical offset caused by a navigation bar in rotated landscape.
     *
     * @return Negative navigation bar height if present, else 0
     */
    public static int getStatusOffset() {
        // This is pixels, not DP; callers divide by density. It is negative because the bar does
        // not take vertical space when rotated by 270 degrees.
        return hasNavigationBar ? -navigationBarHeight : 0;
    }

    /**
     * Applies background styling to a TextView, adjusting color for dark mode.
     *
     * @param tv   TextView to modify
     * @return Styled TextView instance
     */
    public static TextView styleTextBackground(TextView tv) {
        tv.setTextColor(StyleHelper.getColor(0));
        tv.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 3));
        return tv;
    }

    /**
     * Draws a bitmap at given coordinates, optionally applying rounded corners
     * with a radius derived from the shape size.
     *
     * @param c            Canvas to draw on
     * @param b            Bitmap to draw
     * @param xPx1         Left position
     * @param yPx1         Top position
     * @param xPx2         Right position
     * @param yPx2         Bottom position
     * @param radiusPercent Radius percentage (0 = no rounding)
     * @param percentX     Horizontal cell count used for the radius
     * @param percentY     Vertical cell count used for the radius
     * @param paint        Paint used for bitmap rendering
     */
    public static void drawScaledBitmapClip(Canvas c, Bitmap b, float xPx1, float yPx1, float xPx2, float yPx2,
                                            int radiusPercent, float percentX, float percentY, Paint paint) {
        // Rounding is computed from the DP size. Example: 60 x 40 DP with one cell each way and
        // radiusPercent 50 gives min(60, 40) / 200 * 50 = 10.
        if (radiusPercent != 0) {
            float radiusPx = Math.min((xPx2 - xPx1) / percentX * Math.min(percentX, 100),
                              (yPx2 - yPx1) / percentY * Math.min(percentY, 100)) / 200.0f * radiusPercent;
            // Only the DP radius is truncated to an int before it is multiplied by density. A new
            // rounded bitmap is made on every call, and xPx2/yPx2 only shape the radius.
            b = createRoundedBitmap(b, (int)radiusPx * density);
        }
        c.drawBitmap(b, xPx1 * density, yPx1 * density, paint);
    }

    /**
     * @return Tabs height in DP.
     */
    public static float getKeyboardWidthDp() {
        return StyleHelper.keyboardWidth;
    }

    /**
     * Casts a View to a styled TextView with normal text color.
     *
     * @param v View object assumed to be a TextView
     * @return Styled TextView
     */
    public static TextView styleTextDefault(View v) {
        TextView tv = (TextView)v;
        tv.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        return tv;
    }

    /**
     * Draws one side of a rounded border ("L", "R", "T" or "B") including its two corners.
     *
     * @param canvas      The canvas to draw on
     * @param x1          Left coordinate
     * @param y1          Top coordinate
     * @param x2          Right coordinate
     * @param y2          Bottom coordinate
     * @param loc         Side ("L","R","T","B")
     * @param percentStep Radius percentage
     * @param percent     Border thickness in percent of a cell
     * @param iX          Number of horizontal cells for scaling calculation
     * @param iY          Number of vertical cells for scaling calculation
     * @param isStroke    Not evaluated
     * @param paint       Paint used for drawing
     * @param closeLeft   True to close the first corner of the side
     * @param closeRight  True to close the second corner of the side
     */
    public static void drawRoundedBorder(Canvas canvas, float x1, float y1, float x2, float y2, String loc,
                                         int percentStep, float percent, int iX, int iY, boolean isStroke, Paint paint,
                                         boolean closeLeft, boolean closeRight) {

        // Coordinates are DP, because every helper below multiplies by density. isStroke is never
        // read. The paint passed in is changed by drawStrokedArc and left in FILL style with width
        // 1.
        if (paint == null) return;

        // --- Calculate corner radius and border thickness
        float width = x2 - x1;
        // This is the width covered by at most 100 cells: width / iX * min(iX, 100). Up to 100
        // cells it equals the full width. With iX 200 and width 400 it is 2 * 100 = 200.
        float radiusX = width / iX * Math.min(iX, 100);
        float height = y2 - y1;
        float cellHeight = height / iY;
        // Corner radius is half the smaller capped extent, scaled by percentStep / 100, so
        // percentStep 100 gives half the shorter side. Example: width 120 with iX 3 and height 40
        // with iY 1 give min(120, 40) = 40; with percentStep 50 that is 40 / 200 * 50 = 10.
        float radius = Math.min(radiusX, Math.min(iY, 100) * cellHeight) / 200.0f * percentStep;
        float halfWidth = width / 2.0f;
        // Border thickness is percent of the capped height and never more than half the width.
        // With cellHeight 40, iY 1 and percent 10 it is 40 * 1 * 10 / 100 = 4.
        float ellipseSize = Math.min(halfWidth, cellHeight * Math.min(iY, 100) * percent / 100.0f);

        // --- Degree calculation
        float rawDegrees;
        // A zero radius gets a full circle here, which also keeps the division by radius below
        // from running.
        if (radius == 0) {
            rawDegrees = 360;
        } else if (ellipseSize > radius) {
            rawDegrees = 180;
        } else {
            // This is the central angle of the circle segment whose height equals the border
            // thickness: 2 * acos(1 - thickness / radius). For thickness 4 and radius 10,
            // acos(0.6) is about 53.13°, so the sweep is about 106.26°. A thickness beyond the
            // radius is capped to a half circle.
            rawDegrees = (float)Math.toDegrees(2 * Math.acos(1 - (ellipseSize / radius)));
        }

        // Compares the corner diameter with the thickness, both rounded up. With radius 10 and
        // thickness 4 (20 > 4), closed corners become stroked ring pieces. Once the thickness
        // reaches the diameter, a filled half disc is used instead.
        boolean drawCorners = Math.ceil(radius * 2) > Math.ceil(ellipseSize);

        // --- Draw bottom segment
        if (loc.equals("B")) {

            // Android measures arc angles clockwise from 3 o'clock, so 90 points straight down.
            // The open-corner segment is centered there; for 106.26° it runs from 36.87° to
            // 143.13°.
            float arcStart = 90 - rawDegrees / 2;

            // For "B" the first corner lies at x2 and the second at x1. On every side, closeLeft
            // and closeRight name the corners in clockwise order around the shape.
            if (closeLeft) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    // Each closed corner gets a 45° eighth, and the neighbouring side draws the
                    // other eighth. Here 45..90 at bottom right; "R" with closeRight adds 0..45.
                    // The stroke is centered on the arc, so the box shrinks by half the thickness
                    // on each side to keep the stroke inside the corner.
                    drawStrokedArc(canvas, x2 - radius * 2 + inset, y2 - radius * 2 + inset, x2 - inset, y2 - inset, 45, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    // When the thickness reaches the diameter, one filled 180° sweep covers the
                    // corner. The stroke width is 1 DP because FILL ignores it.
                    drawStrokedArc(canvas, x2 - radius * 2, y2 - radius * 2, x2, y2, 45, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                // An open corner draws only the circle segment facing this side, filled.
                drawStrokedArc(canvas, x2 - radius * 2, y2 - radius * 2, x2, y2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                // When the thickness exceeds the radius, the arc does not reach the inner edge of
                // the band. This block fills the straight part between the corner and the inner
                // edge.
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)Math.ceil(x2 - Math.min(ellipseSize, halfWidth)), (int)(y2 - ellipseSize), (int)Math.ceil(x2 - radius), y2, paint);
                }
            }

            if (closeRight) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    drawStrokedArc(canvas, x1 + inset, y2 - radius * 2 + inset, x1 + radius * 2 - inset, y2 - inset, 90, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    drawStrokedArc(canvas, x1, y2 - radius * 2, x1 + radius * 2, y2, 315, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                drawStrokedArc(canvas, x1, y2 - radius * 2, x1 + radius * 2, y2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)(x1 + radius), (int)(y2 - ellipseSize), (int)Math.ceil(x1 + Math.min(ellipseSize, halfWidth)), y2, paint);
                }
            }

            // --- Fill the gap between the corners
            paint.setStrokeWidth(1);
            // The arcs above left the shared paint with their own width and style. This resets it
            // to FILL with width 1. drawPolygon6 draws with fillPaint and only takes the color
            // from here.
            paint.setStyle(Paint.Style.FILL);
            // This is the band between the two corners. Its outer edge runs from x1 + radius to x2
            // - radius on y2, and its inner edge lies at min(ellipseSize, height / 2). The six
            // points go around the band in order, so the path never crosses itself.
            drawPolygon6(canvas, (int)Math.floor(x1 + radius), y2, (int)Math.ceil(x2 - radius), y2, (int)Math.ceil(x2 - radius), y2 - Math.min(ellipseSize, radius), x2 - Math.max(ellipseSize, radius), y2 - Math.min(ellipseSize, height / 2), x1 + Math.max(ellipseSize, radius), y2 - Math.min(ellipseSize, height / 2), (int)Math.floor(x1 + radius), y2 - Math.min(ellipseSize, radius), paint);
        }


        // --- Draw left segment
        if (loc.equals("L")) {
            // 180 points straight left; the open-corner segment is centered on it.
            float arcStart = 180 - rawDegrees / 2;

            if (closeLeft) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    // Eighth 135..180 at bottom left; "B" with closeRight adds 90..135 there.
                    drawStrokedArc(canvas, x1 + inset, y2 - radius * 2 + inset, x1 + radius * 2 - inset, y2 - inset, 135, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    drawStrokedArc(canvas, x1, y2 - radius * 2, x1 + radius * 2, y2, 135, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                drawStrokedArc(canvas, x1, y2 - radius * 2, x1 + radius * 2, y2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)(x1 + radius), (int)(y2 - ellipseSize), (int)Math.ceil(x1 + Math.min(ellipseSize, halfWidth)), y2, paint);
                }
            }

            if (closeRight) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    // Eighth 180..225 at top left, completed by "T" with 225..270.
                    drawStrokedArc(canvas, x1 + inset, y1 + inset, x1 + radius * 2 - inset, y1 + radius * 2 - inset, 180, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    drawStrokedArc(canvas, x1, y1, x1 + radius * 2, y1 + radius * 2, 45, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                drawStrokedArc(canvas, x1, y1, x1 + radius * 2, y1 + radius * 2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)(x1 + radius), (int)y1, (int)Math.ceil(x1 + Math.min(ellipseSize, halfWidth)), (int)(y1 + ellipseSize), paint);
                }
            }

            // --- Fill the gap between the corners
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            drawPolygon6(canvas, x1, y1 + radius, x1, y2 - radius, x1 + radius, y2 - radius, x1 + Math.min(ellipseSize, halfWidth), y2 - Math.max(ellipseSize, radius), x1 + Math.min(ellipseSize, halfWidth), y1 + Math.max(ellipseSize, radius), x1 + radius, y1 + radius, paint);
        }

        // --- Draw right segment
        if (loc.equals("R")) {
            // 0 points to 3 o'clock, so the segment runs from -rawDegrees / 2 across 0.
            float arcStart = 0 - rawDegrees / 2;

            if (closeLeft) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    // Eighth 315..360 at top right, completed by "T" with 270..315.
                    drawStrokedArc(canvas, x2 - radius * 2 + inset, y1 + inset, x2 - inset, y1 + radius * 2 - inset, 315, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    drawStrokedArc(canvas, x2 - radius * 2, y1, x2, y1 + radius * 2, 315, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                drawStrokedArc(canvas, x2 - radius * 2, y1, x2, y1 + radius * 2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)Math.ceil(x2 - Math.min(ellipseSize, halfWidth)), (int)y1, (int)Math.ceil(x2 - radius), (int)(y1 + ellipseSize), paint);
                }
            }

            if (closeRight) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    // Eighth 0..45 at bottom right, completed by "B" with 45..90.
                    drawStrokedArc(canvas, x2 - radius * 2 + inset, y2 - radius * 2 + inset, x2 - inset, y2 - inset, 0, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    drawStrokedArc(canvas, x2 - radius * 2, y2 - radius * 2, x2, y2, 225, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                drawStrokedArc(canvas, x2 - radius * 2, y2 - radius * 2, x2, y2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)Math.ceil(x2 - Math.min(ellipseSize, halfWidth)), (int)(y2 - ellipseSize), (int)Math.ceil(x2 - radius), y2, paint);
                }
            }

            // --- Fill the gap between the corners
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            drawPolygon6(canvas, x2, y1 + radius, x2, y2 - radius, x2 - Math.min(ellipseSize, radius), y2 - radius, x2 - Math.min(ellipseSize, halfWidth), y2 - Math.max(ellipseSize, radius), x2 - Math.min(ellipseSize, halfWidth), y1 + Math.max(ellipseSize, radius), x2 - Math.min(ellipseSize, radius), y1 + radius, paint);
        }

        // --- Draw top segment
        if (loc.equals("T")) {
            // 270 points straight up.
            float arcStart = 270 - rawDegrees / 2;

            if (closeLeft) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    drawStrokedArc(canvas, x1 + inset, y1 + inset, x1 + radius * 2 - inset, y1 + radius * 2 - inset, 225, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    drawStrokedArc(canvas, x1, y1, x1 + radius * 2, y1 + radius * 2, 225, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                drawStrokedArc(canvas, x1, y1, x1 + radius * 2, y1 + radius * 2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)(x1 + radius), (int)y1, (int)Math.ceil(x1 + Math.min(ellipseSize, height / 2)), (int)(y1 + ellipseSize), paint);
                }
            }

            if (closeRight) {
                if (drawCorners) {
                    float inset = ellipseSize / 2;
                    drawStrokedArc(canvas, x2 - radius * 2 + inset, y1 + inset, x2 - inset, y1 + radius * 2 - inset, 270, 45, false, paint, ellipseSize, Paint.Style.STROKE);
                } else {
                    drawStrokedArc(canvas, x2 - radius * 2, y1, x2, y1 + radius * 2, 135, 180, false, paint, 1, Paint.Style.FILL);
                }
            } else {
                drawStrokedArc(canvas, x2 - radius * 2, y1, x2, y1 + radius * 2, arcStart, rawDegrees, false, paint, 1, Paint.Style.FILL);
                if (radius < ellipseSize) {
                    drawScaledRect(canvas, (int)Math.ceil(x2 - Math.min(ellipseSize, height / 2)), (int)y1, (int)Math.ceil(x2 - radius), (int)(y1 + ellipseSize), paint);
                }
            }

            // --- Fill the gap between the corners
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            drawPolygon6(canvas, (int)Math.floor(x1 + radius), y1, (int)Math.ceil(x2 - radius), y1, (int)Math.ceil(x2 - radius), y1 + Math.min(ellipseSize, radius), x2 - Math.max(ellipseSize, radius), y1 + Math.min(ellipseSize, height / 2), x1 + Math.max(ellipseSize, radius), y1 + Math.min(ellipseSize, height / 2), (int)Math.floor(x1 + radius), y1 + Math.min(ellipseSize, radius), paint);
        }

    }

    /**
     * Creates a new bitmap with rounded corners using the given radius.
     *
     * @param bitmap Source bitmap
     * @param radius Corner radius in pixels (already scaled)
     * @return Bitmap with rounded corners
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() );
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears to transparent, then draws an opaque rounded rectangle as the mask. SRC_IN then
        // keeps the source pixels only where that mask is.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Applies the option button style with its leading icon.
     *
     * @param tv     TextView to style
     * @param action Click listener
     */
    private static TextView styleTextIconButton(TextView tv, View.OnClickListener action) {
        tv.setTextColor(StyleHelper.getColor(0));
        tv.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_option_dark : DrawableResIds.bg_option_light);
        tv.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(DrawableResIds.ic_option), null, null, null);        if (action != null) tv.setOnClickListener(action);
        return tv;
    }

    /**
     * Draws a rectangle with rounded corners.
     * If paint style is fill, uses a path; otherwise draws lines and corner bitmaps.
     *
     * @param canvas      The canvas to draw on
     * @param xLeft       Left coordinate
     * @param yTop        Top coordinate
     * @param xRight      Right coordinate
     * @param yBottom     Bottom coordinate
     * @param cornerRadius Corner radius
     * @param offset      Start offset of the top edge
     * @param paint       Paint to draw with
     */
    public static void drawRoundedRectOffset(Canvas canvas, float xLeft, float yTop, float xRight, float yBottom,
                                             float cornerRadius, float offset, Paint paint) {

        if (paint == null) return;

        if (cornerRadius == 0) {
            drawScaledRect(canvas, xLeft, yTop, xRight, yBottom, paint);
        } else if (paint.getStyle().equals(Paint.Style.FILL)) {
            // --- Use path geometry for filled shapes
            Path path = new Path();
            // Same cross-and-circles union as drawGradientRoundRect, but the radius is taken as
            // given in DP.
            path.addRect(xLeft * density, (yTop + cornerRadius) * density, xRight * density, (yBottom - cornerRadius) * density, Path.Direction.CW);
            path.addRect((xLeft + cornerRadius) * density, yTop * density, (xRight - cornerRadius) * density, yBottom * density, Path.Direction.CW);
            // --- Add corner circles
            path.addCircle((xLeft + cornerRadius) * density, (yTop + cornerRadius) * density, cornerRadius * density, Path.Direction.CW);
            path.addCircle((xRight - cornerRadius) * density, (yTop + cornerRadius) * density, cornerRadius * density, Path.Direction.CW);
            path.addCircle((xLeft + cornerRadius) * density, (yBottom - cornerRadius) * density, cornerRadius * density, Path.Direction.CW);
            path.addCircle((xRight - cornerRadius) * density, (yBottom - cornerRadius) * density, cornerRadius * density, Path.Direction.CW);
            canvas.drawPath(path, paint);

        } else {

            // --- Draw outlined rectangle using lines
            canvas.drawLine((float)(Math.floor(xLeft + cornerRadius + offset) * density), yTop * density, (float)(Math.ceil(xRight - cornerRadius) * density), yTop * density, paint);
            canvas.drawLine(xRight * density, (yTop + cornerRadius) * density, xRight * density, (yBottom - cornerRadius) * density, paint);
            canvas.drawLine((float)(Math.floor(xLeft + cornerRadius) * density), yBottom * density, (float)(Math.ceil(xRight - cornerRadius) * density), yBottom * density, paint);
            canvas.drawLine(xLeft * density, (yTop + cornerRadius) * density, xLeft * density, (yBottom - cornerRadius) * density, paint);

            // --- Draw rounded corners with corner bitmaps
            canvas.drawBitmap(createCornerBitmap(cornerRadius, "TL", paint), xLeft * density - paint.getStrokeWidth(), yTop * density - paint.getStrokeWidth(), paint);
            canvas.drawBitmap(createCornerBitmap(cornerRadius, "TR", paint), (xRight - cornerRadius) * density, yTop * density - paint.getStrokeWidth(), paint);
            canvas.drawBitmap(createCornerBitmap(cornerRadius, "BR", paint), (xRight - cornerRadius) * density, (yBottom - cornerRadius) * density, paint);
            canvas.drawBitmap(createCornerBitmap(cornerRadius, "BL", paint), xLeft * density - paint.getStrokeWidth(), (yBottom - cornerRadius) * density, paint);
        }
    }

    /**
     * Loads a bitmap resource and scales it to the given size.
     *
     * @param resId        Resource ID of the drawable
     * @param fullWidthPt  Target width in pixels
     * @param fullHeightPt Target height in pixels
     * @return Scaled bitmap
     */
    public static Bitmap loadScaledResourceBitmap(int resId, int fullWidthPt, int fullHeightPt) {
        Bitmap bitmap = BitmapFactory.decodeResource(KDHolder.getAppContext().getResources(), resId, decodeOptions);
        bitmap = scaleBitmap(bitmap, fullWidthPt, fullHeightPt, false);
        return bitmap;
    }

    /**
     * Applies secondary text styling to a TextView.
     *
     * @param tv TextView to style
     * @return Styled TextView
     */
    public static TextView styleTextSecondary(TextView tv) {
        tv.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        return tv;
    }

    /**
     * Draws a rounded rectangle with no offset adjustment.
     *
     * @param canvas      Canvas to draw on
     * @param xPx1        Left coordinate
     * @param yPx1        Top coordinate
     * @param xPx2        Right coordinate
     * @param yPx2        Bottom coordinate
     * @param radiusPx    Corner radius
     * @param paintObj    Paint object for drawing
     */
    public static void drawRoundedRect(Canvas canvas, float xPx1, float yPx1, float xPx2, float yPx2,
                                       float radiusPx, Paint paintObj) {
        drawRoundedRectOffset(canvas, xPx1, yPx1, xPx2, yPx2, radiusPx, 0, paintObj);
    }

    /**
     * Loads a bitmap from resources and scales it to the requested width
     * while preserving aspect ratio.
     *
     * @param resId        Resource ID of the bitmap
     * @param fullWidthPixel Target width in pixels
     * @return Scaled bitmap instance
     */
    public static Bitmap loadBitmapByWidth(int resId, int fullWidthPixel) {
        Bitmap bitmap = BitmapFactory.decodeResource(KDHolder.getAppContext().getResources(), resId, decodeOptions);
        int w = fullWidthPixel;
        // The height keeps the aspect ratio: 100 x 50 scaled to width 300 gives 150.
        int h = (int)(w * ((float)bitmap.getHeight() / bitmap.getWidth()));
        bitmap = scaleBitmap(bitmap, w, h, false);
        return bitmap;
    }

    /**
     * Applies panel-style text coloring and background to a TextView.
     *
     * @param tv   TextView to style
     * @return Styled TextView
     */
    public static TextView styleTextOnPanel(TextView tv) {
        tv.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        tv.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 1));
        return tv;
    }

    /**
     * Draws a rounded rectangle with optional gradient fill.
     *
     * @param canvas          Canvas to draw on
     * @param xPt1            Left coordinate in DP
     * @param yPt1            Top coordinate in DP
     * @param xPt2            Right coordinate in DP
     * @param yPt2            Bottom coordinate in DP
     * @param radiusPt         Corner radius percentage
     * @param iX             Number of horizontal cells
     * @param iY             Number of vertical cells
     * @param paint           Paint used for drawing
     * @param fillStyle       Optional fill style with gradient support
     */
    public static void drawGradientRoundRect(Canvas canvas, float xPt1, float yPt1, float xPt2, float yPt2,
                                             int radiusPt, int iX, int iY, Paint paint, FillStyle fillStyle) {

        if (paint == null) return;

        // A gradient alone also takes the path branch, where a radius of 0 turns into zero-size
        // circles.
        if (radiusPt == 0 && (fillStyle == null || fillStyle.getGradientType() == 0)) {
            drawScaledRect(canvas, xPt1, yPt1, xPt2, yPt2, paint);
        } else {
            // The radius is truncated to whole DP. 100 x 40 DP with iX 4, iY 1 and radiusPt 50
            // gives min(100, 40) / 200 * 50 = 10.
            float radiusPx = (int)(Math.min((xPt2 - xPt1) / iX * Math.min(iX, 100), (yPt2 - yPt1) / iY * Math.min(iY, 100)) / 200.0f * radiusPt);

            Path path = new Path();
            // Two overlapping rectangles form a cross, and the four circles fill the corners. All
            // parts wind the same way, so the overlaps stay filled.
            path.addRect(xPt1 * density, (yPt1 + radiusPx) * density, xPt2 * density, (yPt2 - radiusPx) * density, Path.Direction.CW);
            path.addRect((xPt1 + radiusPx) * density, yPt1 * density, (xPt2 - radiusPx) * density, yPt2 * density, Path.Direction.CW);
            path.addCircle((xPt1 + radiusPx) * density, (yPt1 + radiusPx) * density, radiusPx * density, Path.Direction.CW);
            path.addCircle((xPt2 - radiusPx) * density, (yPt1 + radiusPx) * density, radiusPx * density, Path.Direction.CW);
            path.addCircle((xPt1 + radiusPx) * density, (yPt2 - radiusPx) * density, radiusPx * density, Path.Direction.CW);
            path.addCircle((xPt2 - radiusPx) * density, (yPt2 - radiusPx) * density, radiusPx * density, Path.Direction.CW);

            if (fillStyle != null) {
                // The shader stays on the paint after this call, including on a cached getPaint
                // instance.
                paint.setShader(fillStyle.getShader(xPt1, yPt1, xPt2, yPt2));
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * @return The smaller screen dimension.
     */
    public static int getSmallerScreenDimension() {
        return Math.min(screenWidth, screenHeight);
    }

    /**
     * Applies themed text color and a fixed background color to a text view.
     *
     * @param v                   TextView view to modify
     *
     * @return Updated TextView
     */
    public static TextView styleTextViewBackground(View v) {
        TextView tv = (TextView)v;
        tv.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        v.setBackgroundColor(StyleHelper.getColor(4));
        return tv;
    }

    /**
     * Draws text at the given position with optional scaling.
     * The paint's text size is restored afterwards.
     *
     * @param canvas The canvas to draw on
     * @param text   The text as CharSequence
     * @param scale  Text scale in percent (100 = normal)
     * @param xDp    X position in DP
     * @param yDp    Y position in DP
     * @param paint  Paint defining text style
     */
    public static void drawTextScaled(Canvas canvas, CharSequence text, int scale, float xDp, float yDp, Paint paint) {
        if (paint == null || text.length() == 0) return;

        // The original size goes into a static field shared with drawMultilineText. The scaled
        // size is restored from it after drawing.
        StyleHelper.savedTextSize = paint.getTextSize();

        // --- Adjust text size scaling
        if (scale != 100) {
            // scale is a percentage. With 36 px and scale 150 the text is drawn at 54 px.
            paint.setTextSize(StyleHelper.savedTextSize * scale / 100);
        }

        // x and y are DP and are multiplied by density here. y is the baseline.
        canvas.drawText(text, 0, text.length(), xDp * StyleHelper.density, yDp * StyleHelper.density, paint);

        // --- Restore original text size
        if (scale != 100) {
            paint.setTextSize(StyleHelper.savedTextSize);
        }
    }

    /**
     * @return Current screen height in pixels.
     */
    public static int getScreenHeight() {
        return StyleHelper.screenHeight;
    }

    /**
     * Applies a color-inverting filter to a paint.
     *
     * @param paint Paint to modify
     * @return The modified paint
     */
    public static Paint applyGrayscaleFilter(Paint paint) {
        // Each color channel becomes alpha minus the channel, and alpha becomes the sum of all
        // four, clamped to 255. An opaque pixel with red 200 gets red 55, so colors are inverted,
        // not grayed.
        float[] matrix = new float[] { -1.0F, 0.0F, 0.0F, 1.0F, 0.0F,
                                        0.0F, -1.0F, 0.0F, 1.0F, 0.0F,
                                        0.0F, 0.0F, -1.0F, 1.0F, 0.0F,
                                        1.0F, 1.0F, 1.0F, 1.0F, 0.0F };
        ColorMatrix colorMatrix = new ColorMatrix(matrix);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        return paint;
    }

    /**
     * Draws text safely at the given DP coordinates with a provided paint.
     *
     * @param canvas The canvas to draw on
     * @param text   Text to draw
     * @param xDp    X position in DP
     * @param yDp    Y position in DP
     * @param paint  Paint used for text rendering
     */
    public static void drawTextSafe(Canvas canvas, String text, float xDp, float yDp, Paint paint) {
        if (paint == null || text == null) return;
        // A null text or paint draws nothing. y is the baseline.
        canvas.drawText(text, xDp * StyleHelper.density, yDp * StyleHelper.density, paint);
    }

    /**
     * @return The larger screen dimension.
     */
    public static int getLargerScreenDimension() {
        return Math.max(screenHeight, screenWidth);
    }

    /**
     * @return true if the screen height exceeds its width.
     */
    public static boolean isPortrait() {
        // A square screen counts as not portrait.
        return screenHeight > screenWidth;
    }

    /**
     * Creates a square bitmap containing centered text using a minimum size.
     *
     * @param text          Text to draw
     * @param fallbackSize  Minimum width/height in pixels
     * @param paint         Paint used for text rendering
     * @return Bitmap containing the rendered text
     */
    public static Bitmap createTextIcon(String text, int fallbackSize, Paint paint) {
        // The side is the larger of the text width and fallbackSize, in pixels.
        int widthPt = (int)Math.max(measurePaintText(paint, text), fallbackSize);
        Bitmap bitmap = Bitmap.createBitmap(widthPt, widthPt, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float centerXPt = widthPt / 2.0f;
        // The baseline sits a third of the text size below center, which roughly centers capital
        // letters. Size 80 with text size 36 gives a baseline at 52 px.
        drawTextSafe(canvas, text, centerXPt / StyleHelper.density, (centerXPt + paint.getTextSize() / 3) / StyleHelper.density, paint);

        return bitmap;
    }

    /**
     * @return The largest screen dimension (width or height).
     */
    public static int getMaxScreenDimension() {
        return Math.max(screenHeight, screenWidth);
    }

    /**
     * Applies a background style to a switch view based on its state.
     *
     * @param obj     View object to update
     * @param isOn      True if switch is active
     */
    public static void setSwitchBackground(View obj, boolean isOn) {
        obj.setBackgroundResource(isOn ? (DesignerApp.isDarkMode() ? DrawableResIds.bg_selected_dark : DrawableResIds.bg_selected_light) : DrawableResIds.bg_transparent);
    }

    /**
     * Creates a centered text icon bitmap with a fixed 40dp size.
     *
     * @param label   Text to render
     * @return Bitmap containing the rendered label
     */
    public static Bitmap createLabelIcon(String label) {
        Paint paint = createTextPaint(81);
        // At density 2 the square is 80 px.
        int sizePt = (int)dpToPixels(40);
        Bitmap bitmap = Bitmap.createBitmap(sizePt, sizePt, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float centerXPt = sizePt / 2.0f;
        drawTextSafe(canvas, label, centerXPt / StyleHelper.density, (centerXPt + paint.getTextSize() / 3) / StyleHelper.density, paint);

        return bitmap;
    }

    /**
     * @return Current screen width in pixels.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Measures the width required to draw the given text with a specific paint.
     *
     * @param paintId Paint ID
     * @param text    Text to measure
     * @return Measured text width in pixels
     */
    public static float measureTextWidth(int paintId, String text) {
        // A null text measures 0. An unknown paint id measures with a fresh default Paint.
        if (text == null) return 0;
        Paint paint = getPaint(paintId);
        return paint.measureText(text);
    }

    /**
     * Draws multi-line text using StaticLayout.
     * Right-to-left text is aligned to the opposite side. Errors are ignored.
     *
     * @param canvas   Canvas to draw on
     * @param text     Text content (may contain multiple lines)
     * @param scale    Text scaling percentage
     * @param xDp      X position in DP
     * @param yDp      Y position in DP (used when heightDp is -1)
     * @param heightDp Vertical center in DP, or -1
     * @param width    Text wrap width in pixels
     * @param offsetY  -1 to shift the text up by its text size
     * @param align    Line spacing multiplier
     * @param paint    Text paint object
     */
    public static void drawMultilineText(Canvas canvas, CharSequence text, int scale, float xDp, float yDp, float heightDp,
                                         int width, int offsetY, float align, TextPaint paint) {
        if (paint == null || text == null || text.length() == 0) return;

        try {
            StyleHelper.savedTextSize = paint.getTextSize();
            if (scale != 100) {
                paint.setTextSize(StyleHelper.savedTextSize * scale / 100);
            }

            // Measured after scaling, so vertical centering uses the size actually drawn.
            float textHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;

            Layout.Alignment alignment = FileUtils.isRightToLeft(text) ?
                    Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;

            // EmojiCompat.get() throws if EmojiCompat was not initialized. The catch below then
            // swallows it and nothing is drawn.
            StaticLayout layout = new StaticLayout(EmojiCompat.get().process(text), paint, width,
                    alignment, align, 0.0f, false);

            // --- Adjust Y-position depending on offsetY / heightDp logic
            if (heightDp == -1) {
                // With heightDp -1, y is the top position, moved up by one text size when offsetY
                // is -1.
                canvas.translate(xDp * StyleHelper.density, yDp * StyleHelper.density - (offsetY == -1 ? paint.getTextSize() : 0));
            } else {
                // Otherwise the layout top lands half a text height above the given center.
                // heightDp 30 at density 2 with a 36 px text height gives 60 - 18 = 42.
                canvas.translate(xDp * StyleHelper.density, heightDp * StyleHelper.density - textHeight / 2);
            }

            layout.draw(canvas);

            // --- Undo translation
            if (heightDp == -1) {
                // Must mirror the translation above exactly, because the canvas is moved back by
                // hand instead of through save/restore.
                canvas.translate(-xDp * StyleHelper.density, -(yDp * StyleHelper.density - (offsetY == -1 ? paint.getTextSize() : 0)));
            } else {
                canvas.translate(-xDp * StyleHelper.density, -(heightDp * StyleHelper.density - textHeight / 2));
            }

            if (scale != 100) {
                paint.setTextSize(StyleHelper.savedTextSize);
            }

        } catch (Exception e) {
        }
    }

    /**
     * @return The smaller screen dimension.
     */
    public static int getMinScreenDimension() {
        return Math.min(screenWidth, screenHeight);
    }

    /**
     * Measures the width of the provided text using the given paint.
     *
     * @param paintObj Paint used for measurement
     * @param text     Text string to measure
     * @return Measured text width in pixels, or 0 if text/paint is null
     */
    public static float measurePaintText(Paint paintObj, String text) {
        if ((text == null) || (paintObj == null)) return 0;
        return paintObj.measureText(text);
    }

    /**
     * Draws text by delegating to drawMultilineText with a wide layout.
     *
     * @param canvas     Canvas to draw on
     * @param text       Text content
     * @param scale      Text scaling percentage
     * @param xDp        X position in DP
     * @param yRefDp     Y position in DP (used when lineDp is -1)
     * @param lineDp     Vertical center in DP, or -1
     * @param paintObj   Paint used for text rendering
     */
    public static void drawTextSingleLine(Canvas canvas, CharSequence text, int scale, float xDp, float yRefDp, float lineDp,
                                          TextPaint paintObj) {
        // A width of 9999 px keeps ordinary labels on one line inside StaticLayout.
        drawMultilineText(canvas, text, scale, xDp, yRefDp, lineDp, 9999, -1, 0, paintObj);
    }

    /**
     * @return Navigation bar height in pixels, or 0 if unknown.
     */
    public static int getNavigationBarHeight() {
        return StyleHelper.navigationBarHeight;
    }

    /**
     * Measures text width using a TextPaint instance.
     *
     * @param textPaint Paint used for measurement
     * @param text      Text string to measure
     * @return Measured text width in pixels, or 0 if text/paint is null
     */
    public static float measureTextPaintWidth(TextPaint textPaint, String text) {
        if ((text == null) || (textPaint == null)) return 0;
        return textPaint.measureText(text);
    }

    /**
     * Draws text at the given position with a wide layout.
     *
     * @param canvas     Canvas to draw on
     * @param text       Text content
     * @param scale      Text scaling percentage
     * @param xDp        X position in DP
     * @param yDp        Y position in DP
     * @param textPaint  TextPaint used for rendering
     */
    public static void drawTextSingleLineAt(Canvas canvas, CharSequence text, int scale, float xDp, float yDp, TextPaint textPaint) {
        drawMultilineText(canvas, text, scale, xDp, yDp, -1, 9999, -1, 0, textPaint);
    }

    /**
     * @return Status bar height in DP.
     */
    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Updates the toolbar and tabs heights in DP from the designer,
     * falling back to the status bar height.
     */
    public static void updateKeyboardMetrics() {
        // Without a designer both values fall back to the status bar height in DP. With one, the
        // pixel heights are divided by density.
        StyleHelper.usableWidth = DesignerApp.getDesignerOrNull() == null ? StyleHelper.statusBarHeight : DesignerApp.getDesignerOrNull().getToolbarHeight() / StyleHelper.density;
        StyleHelper.keyboardWidth = (DesignerApp.getDesignerOrNull() == null ? StyleHelper.statusBarHeight : DesignerApp.getDesignerOrNull().getTabsHeight() / StyleHelper.density);
    }

    /**
     * Draws text with a solid rectangular color block centered around the text.
     *
     * @param c          Canvas to draw on
     * @param text       Text content
     * @param scale      Text scaling percentage
     * @param xDp        X position in DP
     * @param yDp        Y position in DP
     * @param boxWidth   Text wrap width in pixels
     * @param boxHeight  Height of the box in pixels
     * @param textPaint  TextPaint used for rendering text
     * @param bgPaint    Paint used for the box background fill
     */
    public static void drawTextWithBackground(Canvas c, CharSequence text, int scale, float xDp, float yDp,
                                              int boxWidth, int boxHeight, TextPaint textPaint, Paint bgPaint) {
        float textWidth = measureTextPaintWidth(textPaint, text.toString());
        // The box is as wide as the measured text plus 1 px on each side, centered on x. It
        // reaches boxHeight px below y.
        c.drawRect(xDp * StyleHelper.density - textWidth / 2 - 1, yDp * StyleHelper.density,
                xDp * StyleHelper.density + textWidth / 2 + 1, yDp * StyleHelper.density + boxHeight, bgPaint);
        drawMultilineText(c, text, scale, xDp, yDp, -1, boxWidth, boxHeight, 1f, textPaint);
    }

    /**
     * @return Height of the designer's tab layout in DP (0 if no designer).
     */
    public static float getKeyboardHeight() {
        // The tab layout reports 0 until it has been laid out, so early calls see no tabs.
        return (DesignerApp.getDesignerOrNull() == null ? 0 : DesignerApp.getDesignerOrNull().getTabLayout().
                getHeight() / StyleHelper.density);
    }

    /**
     * Converts a value from pixels to DP using the current screen density.
     *
     * @param px Value in pixels
     * @return Value in density-independent pixels (DP)
     */
    public static float scaleToDp(float px) {
        if (StyleHelper.densityReady) {
            return px / StyleHelper.density;
        }
        if (KDHolder.getAppContext() == null) return px;
        // Before updateScreenMetrics has run, the pixels per DP come from TypedValue. Without a
        // context the value is returned unscaled.
        float pt = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, KDHolder.getAppContext().getResources().
                getDisplayMetrics());
        return px / pt;
    }

    /**
     * Draws text above a background box that is centered horizontally around the X coordinate.
     *
     * @param canvas            The canvas to draw on
     * @param text              CharSequence containing the text
     * @param textScalePercent  Text scaling in percentage (100 = default)
     * @param xDp               X position in DP
     * @param yDp               Y position in DP
     * @param paddingPt         Text wrap width in pixels
     * @param textPaint         TextPaint used for rendering the text
     * @param boxPaint          Paint used for drawing the background rectangle
     */
    public static void drawTextBackgroundBox(Canvas canvas, CharSequence text, int textScalePercent, float xDp, float yDp, int paddingPt,
                                             TextPaint textPaint, Paint boxPaint) {
        float textPx = measureTextPaintWidth(textPaint, text.toString());
        // The box spans from one text size above the baseline to 1 px below it, 2 px wider than
        // the text.
        canvas.drawRect(xDp * StyleHelper.density - textPx / 2 - 1, yDp * StyleHelper.density - textPaint.getTextSize() + 1,
                xDp * StyleHelper.density + textPx / 2 + 1, yDp * StyleHelper.density + 1, boxPaint);
        // offsetY -1 moves the layout up by one text size, so its first line sits inside the box.
        drawMultilineText(canvas, text, textScalePercent, xDp, yDp, -1, paddingPt, -1, 1f, textPaint);
    }

    /**
     * Creates a TextPaint instance based on a cached paint.
     *
     * @param paintId ID of the paint
     * @return New TextPaint instance
     */
    public static TextPaint createTextPaint(int paintId) {
        return new TextPaint(getPaint(paintId));
    }

    /**
     * Scales a bitmap drawable to the 16dp icon size.
     *
     * @param drawable Drawable to scale
     * @return Scaled drawable (or original if no context is available)
     */
    public static Drawable scaleDrawable(Drawable drawable) {
        int size = (int)getIconSize();

        // drawable must be a BitmapDrawable. The result is a square of the 16 DP icon size.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);

        // Without resources the original, unscaled drawable is returned. The scaled bitmap made
        // above is then discarded.
        if (KDHolder.getAppContext() == null || KDHolder.getAppContext().getResources() == null) {
            return drawable;
        }
        return new BitmapDrawable(KDHolder.getAppContext().getResources(), bitmap);
    }

    /**
     * Draws a triangle using the provided three corner points.
     *
     * @param canvas Canvas to draw on
     * @param x1     First vertex X coordinate
     * @param y1     First vertex Y coordinate
     * @param x2     Second vertex X coordinate
     * @param y2     Second vertex Y coordinate
     * @param x3     Third vertex X coordinate
     * @param y3     Third vertex Y coordinate
     * @param paint  Paint used for drawing
     */
    public static void drawTriangle(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3, Paint paint) {
        Path p = new Path();
        // EVEN_ODD makes no difference for a single triangle; the path is closed back to the first
        // point.
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(x1 * StyleHelper.density, y1 * StyleHelper.density);
        p.lineTo(x2 * StyleHelper.density, y2 * StyleHelper.density);
        p.lineTo(x3 * StyleHelper.density, y3 * StyleHelper.density);
        p.lineTo(x1 * StyleHelper.density, y1 * StyleHelper.density);

        canvas.drawPath(p, paint);
    }

    /**
     * Duplicates a Paint object into a new TextPaint instance.
     *
     * @param paint Paint to copy
     * @return New TextPaint instance
     */
    public static TextPaint copyTextPaint(Paint paint) {
        return new TextPaint(paint);
    }

    /**
     * Applies a panel background to the given view.
     *
     * @param obj View to modify
     */
    public static void setPanelBackground(View obj) {
        obj.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_panel_dark : DrawableResIds.bg_panel_light);
    }

    /**
     * Retrieves a Paint object from the cache.
     * <p>
     * If the paint for the given key doesn't exist in the cache, it is created with
     * its color, style and size and added to the cache. Unknown keys return a new Paint.
     *
     * @param key The identifier for the paint.
     * @return The configured Paint object.
     */
    public static Paint getPaint(int key) {

        // Paints come back as shared, mutable instances. Any caller that changes one
        // (drawStrokedArc, drawTextScaled, createFontPaint, a shader from drawGradientRoundRect)
        // changes it for every later getPaint of that key.
        SparseArray array = paintCache;
        if (array.indexOfKey(key) > -1 && array.get(key) != null) {
            return (Paint)array.get(key);
        }

        // Each case creates its paint and stores it in paintCache through
        // createRadioButtonPaintInternal. The size values are taken at first creation, so a paint
        // made before the density is known keeps that size.
        switch (key) {
            case 0:
                return createStrokedPaint(key, 255, "FFFFFF", Paint.Style.STROKE, 2);
            case 1:
                return createStyledPaint(key, 255, "BBDEFB", Paint.Style.FILL);
            case 2:
                return createStrokedPaint(key, 255, "90CAF9", Paint.Style.FILL, 3);
            case 3:
                return createStrokedPaint(key, 255, "0D47A1", Paint.Style.STROKE, 2);
            case 4:
                return createStrokedPaint(key, 255, "E3F2FD", Paint.Style.STROKE, 2);
            case 5:
                return createStyledPaint(key, 255, "795548", Paint.Style.FILL);
            case 6:
                return createStrokedPaint(key, 255, "795548", Paint.Style.STROKE, 3);
            case 7:
                return createStyledPaint(key, 157, "5D4037", Paint.Style.FILL);
            case 8:
                return createStrokedPaint(key, 255, "FF0000", Paint.Style.STROKE, 2);
            case 9:
                return createStrokedPaint(key, 255, "00FF00", Paint.Style.STROKE, 2);
            case 10:
                return createStrokedPaint(key, 255, "0000FF", Paint.Style.STROKE, 2);
            case 11:
                return createStrokedPaint(key, 255, "0D47A1", Paint.Style.STROKE, 2);
            case 12:
                return createStrokedPaint(key, 255, "BBDEFB", Paint.Style.STROKE, 2);
            case 13:
                // Text paints with Align.RIGHT end their text at the x passed to drawText. The
                // badge and label code relies on that for keys 13 and 58.
                return createAlignedPaint(key, 255, "FFFFFF", Paint.Align.RIGHT, StyleHelper.getDefaultTextSize() * 1);
            case 14:
                return createAlignedPaint(key, 196, "0D47A1", Paint.Align.RIGHT, StyleHelper.getDefaultTextSize() * 2 + 8);

            case 15:
                Paint shadowPaint = createStyledPaint(key, 128, "000000", Paint.Style.FILL);
                shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                return shadowPaint;

            case 16:
                return createAlignedPaint(key, 255, "795548", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);

            case 17:
                return createStrokedPaint(key, 255, "FF0000", Paint.Style.FILL, 10);

            case 18:
                return createStrokedPaint(key, 255, "FFFFFF", Paint.Style.FILL, 10);

            case 19:
                return createStrokedPaint(key, 255, "795548", Paint.Style.STROKE, 15);

            case 20:
                return createStrokedPaint(key, 255, "FF0000", Paint.Style.FILL, 4);

            case 21:
                return createStyledPaint(key, 255, "FFBFB3", Paint.Style.FILL);

            case 22:
                return createAlignedPaint(key, 255, "F44336", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);

            case 23:
                return createStrokedPaint(key, 255, "000000", Paint.Style.FILL, 10);

            case 24:
                return createAlignedPaint(key, 255, "FF0000", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 0.75f);

            case 25:
                return createStrokedPaint(key, 255, "999999", Paint.Style.STROKE, 2);

            case 26:
                return createStrokedPaint(key, 255, "0D47A1", Paint.Style.FILL, 2);

            case 27:
                return createAlignedPaint(key, 255, "FFFF00", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);

            case 28:
                return createAlignedPaint(key, 255, "E3F2FD", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);

            case 29:
                return createAlignedPaint(key, 128, "795548", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 0.75f);

            case 30:
                return createAlignedPaint(key, 255, "FFBFB3", Paint.Align.RIGHT, StyleHelper.getDefaultTextSize() * 1);

            case 31:
                return createStrokedPaint(key, 195, "FFFFFF", Paint.Style.FILL, 2);

            case 32:
                return createStrokedPaint(key, 255, "FFFFFF", Paint.Style.STROKE, 4);

            case 33:
                return createAlignedPaint(key, 255, "FFFFFF", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 1);

            case 34:
                Paint shadowPaint2 = createStyledPaint(key, 128, "000000", Paint.Style.STROKE);
                shadowPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                return shadowPaint2;

            case 37:
                return createStrokedPaint(key, 255, "FFFFFF", Paint.Style.FILL, 2);

            case 38:
                return createAlignedPaint(key, 255, "000000", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);

            case 39:
                return createAlignedPaint(key, 255, "000000", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() / 2.0f);

            case 40:
                return createStrokedPaint(key, 255, "F44336", Paint.Style.FILL, (int)getTinySpacing());

            case 41:
                return createStrokedPaint(key, 255, "F44336", Paint.Style.FILL, (int)getSpacingMediumPx());

            case 44:
                return createAlignedPaint(key, 255, "FFFFFF", Paint.Align.LEFT, (int)dpToPixels(20));

            case 45:
                return createAlignedPaint(key, 255, "FFFFFF", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() / 2.0f);

            case 46:
                Paint shadowPaint44 = createStyledPaint(key, 128, "AD1C00", Paint.Style.FILL);
                shadowPaint44.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                return shadowPaint44;

            case 47:
                return createStrokedPaint(key, 50, "FFFFFF", Paint.Style.FILL, 2);

            case 48:
                return createAlignedPaint(key, 255, "FFFFFF", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() / 2.5f);
            case 49:
                Paint shadowPaint53 = createStyledPaint(key, 32, "000000", Paint.Style.FILL);
                shadowPaint53.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                return shadowPaint53;

            case 50:
                return createAlignedPaint(key, 255, "FFFFFF", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);

            case 51:
                return createStrokedPaint(key, 255, "FFFFFF", Paint.Style.FILL, (int)dpToPixels(3));

            case 52:
                return createStrokedPaint(key, 255, "000000", Paint.Style.FILL, (int)getTinySpacing());

            case 53:
                return createAlignedPaint(key, 255, "FFFFFF", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() + dpToPixels(1));

            case 54:
                return createAlignedPaint(key, 255, "000000", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);

            case 55:
                return createStyledPaint(key, 255, "FFFFFF", Paint.Style.FILL);

            case 56:
                return createStrokedPaint(key, 255, "999999", Paint.Style.STROKE, 1);

            case 57:
                return createStyledPaint(key, 255, "999999", Paint.Style.FILL);

            case 58:
                return createAlignedPaint(key, 255, "000000", Paint.Align.RIGHT, StyleHelper.getDefaultTextSize() * 1);

            case 59:
                Paint strokeBlackBold = createStrokedPaint(key, 255, "000000", Paint.Style.STROKE, (int)getSpacingXs());
                strokeBlackBold.setAntiAlias(true);
                return strokeBlackBold;

            case 60:
                return createStrokedPaint(key, 255, "FF0000", Paint.Style.STROKE, (int)getSpacingXs());

            case 61:
                return createStyledPaint(key, 222, "E3F2FD", Paint.Style.FILL);

            case 62:
                Paint purpleBrownMedium = createAlignedPaint(key, 255, "000000", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 1);
                purpleBrownMedium.setTypeface(ResourcesCompat.getFont(KDHolder.getAppContext(), DimenResIds.font_label));
                return purpleBrownMedium;

            case 63:
                Paint dropBluePaint = createStrokedPaint(key, 64, "0000FF", Paint.Style.STROKE, (int)StyleHelper.getIconSize() * 1);
                dropBluePaint.setAntiAlias(true);
                return dropBluePaint;

            case 64:
                Paint cursorRedPaint = createStrokedPaint(key, 128, "FF0000", Paint.Style.STROKE, (int)getSpacingXs());
                cursorRedPaint.setAntiAlias(true);
                return cursorRedPaint;

            case 65:
                return createStrokedPaint(key, 255, "444444", Paint.Style.FILL, 10);

            case 66:
                Paint purpleMediumPaint = createAlignedPaint(key, 255, "000000", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 1);
                return purpleMediumPaint;

            case 67:
                Paint purpleSmallPaint = createAlignedPaint(key, 255, "FFFFFF", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 1);
                return purpleSmallPaint;

            case 68:
                return createStrokedPaint(key, 188, "555555", Paint.Style.STROKE, (int)spacingXs * 1);
            case 69:
                return createStrokedPaint(key, 18, "FF0000", Paint.Style.FILL, (int)spacingXs * 1);

            case 70:
                return createStrokedPaint(key, 64, "FF0000", Paint.Style.FILL, (int)spacingXs * 1);

            case 71:
                Paint purpleSmallBoldPaint = createAlignedPaint(key, 128, "555555", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 1);
                purpleSmallBoldPaint.setTypeface(ResourcesCompat.getFont(KDHolder.getAppContext(), DimenResIds.font_label));
                return purpleSmallBoldPaint;

            case 72:
                return createStrokedPaint(key, 255, "FFBFB3", Paint.Style.FILL, 10);

            case 73:
                return createStyledPaint(key, 255, "000000", Paint.Style.FILL);

            case 74:
                return createStyledPaint(key, 255, "222222", Paint.Style.FILL);

            case 75:
                Paint dashPointPaint = createStrokedPaint(key, 255, "00FF00", Paint.Style.STROKE, (int)touchTargetSize);
                dashPointPaint.setPathEffect(new DashPathEffect(new float[] { 20, 20 }, 0));
                return dashPointPaint;

            case 76:
                Paint dashSmallPaint = createStrokedPaint(key, 255, "009900", Paint.Style.STROKE, (int)touchTargetSize);
                dashSmallPaint.setTextSize(StyleHelper.savedTextSize * density);
                dashSmallPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
                return dashSmallPaint;

            case 77:
                return createAlignedPaint(key, 255, "009900", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 1);

            case 78:
                return createStrokedPaint(key, 255, "FFFFFF", Paint.Style.FILL, (int)spacingXs * 1);

            case 79:
                Paint boldBlackCursorPaint = createStrokedPaint(key, 255, "000000", Paint.Style.STROKE, (int)getSpacingXs());
                boldBlackCursorPaint.setAntiAlias(true);
                return boldBlackCursorPaint;

            case 80:
                return createStyledPaint(key, 222, "CCCCCC", Paint.Style.FILL);


            case 81:
                Paint purpleCenterPaint = createAlignedPaint(key, 255, "FFFFFF", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 1);
                return purpleCenterPaint;

            case 82:
                return createStrokedPaint(key, 196, "999999", Paint.Style.STROKE, (int)touchTargetSize);

            case 83:
                return createStrokedPaint(key, 255, "000000", Paint.Style.STROKE, (int)touchTargetSize);

            case 84:
                return createStrokedPaint(key, 128, "0D47A1", Paint.Style.STROKE, (int)touchTargetSize);

            case 85:
                Paint shadowPaint84 = createStyledPaint(key, 32, "000000", Paint.Style.FILL);
                shadowPaint84.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                return shadowPaint84;

            case 86:
                Paint deepOrangePaint = createStyledPaint(key, 255, "DBD5D3", Paint.Style.FILL);
                return deepOrangePaint;

            case 87:
                Paint grayBrownSmallCenterPaint = createAlignedPaint(key, 192, "DBD5D3", Paint.Align.CENTER, StyleHelper.getDefaultTextSize() * 0.75f);
                return grayBrownSmallCenterPaint;

            case 88:
                Paint redFillPaint = createStyledPaint(key, 255, "AD1C00", Paint.Style.FILL);
                return redFillPaint;

            case 89:
                Paint purpleIconPaint = createAlignedPaint(key, 255, "FFFFFF", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() * 1);
                purpleIconPaint.setTypeface(ResourcesCompat.getFont(KDHolder.getAppContext(), DimenResIds.font_label));
                return purpleIconPaint;

            case 90:
                return createStrokedPaint(key, 255, "0D47A1", Paint.Style.FILL, (int)2);

            case 91:
                Paint purpleSmallLeftPaint = createAlignedPaint(key, 255, "FFFFFF", Paint.Align.LEFT, StyleHelper.getDefaultTextSize() / 3.0f * 2.0f);
                return purpleSmallLeftPaint;

            // Unknown keys get a fresh, uncached Paint on every call. A caller's changes to it are
            // not seen by anyone else.
            default:
                return new Paint();
        }
    }

    /**
     * Returns the toolbar height in DP.
     *
     * @return Toolbar height in DP
     */
    public static float getTypefaceScaleUnused() {
        return usableWidth;
    }

    /**
     * Applies the standard enabled/disabled styling to a button,
     * updating background tint and text color.
     *
     * @param btn     Button to style
     * @param enabled True to enable, false to disable
     */
    public static void setButtonEnabled(Button btn, boolean enabled) {
        // --- Enable or disable button
        btn.setEnabled(enabled);
        if (enabled) {
            // The button must have a background drawable, or getBackground() returns null here.
            // MULTIPLY with gray darkens it while disabled.
            btn.getBackground().setColorFilter(null);
            btn.setTextColor(StyleHelper.getColor(0));
        } else {
            btn.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            btn.setTextColor(StyleHelper.getColor(25));
        }
    }

    /**
     * Retrieves the color value (ARGB) of a specific paint ID.
     * Uses a HashMap cache to speed up repeated color lookups.
     *
     * @param key The identifier for the paint.
     * @return The integer color value.
     */
    public static int getColor(int key) {

        HashMap map = colorCache;
        // The color is read from the paint once and kept for good. colorCache is never cleared, so
        // later changes to the cached paint's color do not reach getColor.
        if (!map.containsKey(key)) {
            Paint p = getPaint(key);
            int a = Color.alpha(p.getColor());     // Alpha (transparency).
            int r = Color.red(p.getColor());       // Red color
            int g = Color.green(p.getColor());     // Green color
            int b = Color.blue(p.getColor());      // Blue color
            // Splitting and repacking gives back the same ARGB int as p.getColor().
            map.put(key, makeArgb(a, r, g, b));
        }
        return (int)map.get(key);
    }

    /**
     * Returns the globally configured Typeface (if initialized).
     *
     * @return Typeface instance or null if not loaded
     */
    public static Typeface getTypeface() {
        return StyleHelper.typeface;
    }

    /**
     * Applies normal or accent tint to a CheckBox depending on its state.
     *
     * @param box     CheckBox to tint
     * @param checked Whether the accent tint is used
     */
    public static void setCheckBoxTint(CheckBox box, boolean checked) {
        if (checked) {
            // The tint lists are null until initialize() has run.
            CompoundButtonCompat.setButtonTintList(box, StyleHelper.tintAccent);
        } else {
            CompoundButtonCompat.setButtonTintList(box, (DesignerApp.isDarkMode()) ? StyleHelper.tintDarkMode : StyleHelper.tintNormal);
        }
    }

    /**
     * Packs ARGB values into a single 32-bit integer representation.
     *
     * @param a Alpha value (0-255)
     * @param r Red value (0-255)
     * @param g Green value (0-255)
     * @param b Blue value (0-255)
     * @return The packed integer color
     */
    public static int makeArgb(int a, int r, int g, int b) {
        // Each component must be 0..255; a larger value spills into the neighbouring channel.
        // Example: makeArgb(128, 255, 0, 0) = 0x80FF0000, which is negative as an int because
        // alpha has its top bit set.
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Initializes all static styling resources.
     * Resource initialization runs only once; screen metrics and navigation bar
     * values are refreshed on every call.
     */
    public static void initialize() {
        // The flag is set before the work, so a second call skips this block even if the first one
        // threw midway.
        if (!StyleHelper.resourcesInitialized) {
            StyleHelper.resourcesInitialized = true;

            // --- Load default typeface
            StyleHelper.loadFont(false);

            // --- Prepare bitmap decode options
            StyleHelper.decodeOptions = new BitmapFactory.Options();
            StyleHelper.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decoded bitmaps must be mutable because new Canvas(bitmap) throws on an immutable
            // one. createScaledBitmap can hand back an immutable source unchanged when the size
            // already matches.
            StyleHelper.decodeOptions.inMutable = true;

            // --- Determine launcher icon size
            ActivityManager am = (ActivityManager)KDHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            // launcherIconSize stays 0 until this runs. getBadgeDrawableCached and getSquareBitmap
            // depend on it.
            StyleHelper.launcherIconSize = am.getLauncherLargeIconSize();

            // --- Prepare fill paint for canvas drawing
            StyleHelper.fillPaint = new Paint();
            // fillPaint is created only here. drawPolygon4 and drawPolygon6 dereference it, so
            // they need initialize() to have run.
            StyleHelper.fillPaint.setStyle(Paint.Style.FILL);

            // --- Create ColorStateList for light mode tint
            StyleHelper.tintNormal = new ColorStateList(new int[][] { new int[] {-android.R.attr.state_checked }, new int[] { android.R.attr.state_checked }, new int[] { -android.R.attr.state_enabled } },
                    new int[] { StyleHelper.getColor(3), StyleHelper.getColor(5), StyleHelper.getColor(7) });

            // --- Create ColorStateList for dark mode tint
            StyleHelper.tintDarkMode = new ColorStateList(new int[][] { new int[] {-android.R.attr.state_checked }, new int[] { android.R.attr.state_checked }, new int[] { -android.R.attr.state_enabled } },
                    new int[] { StyleHelper.getColor(86), StyleHelper.getColor(86), StyleHelper.getColor(7) });

            // --- Create ColorStateList for accent tint
            StyleHelper.tintAccent = new ColorStateList(new int[][] { new int[] {-android.R.attr.state_checked }, new int[] { android.R.attr.state_checked }, new int[] { -android.R.attr.state_enabled } },
                    new int[] { StyleHelper.getColor(3), StyleHelper.getColor(8), StyleHelper.getColor(7) });
        }

        // --- Update display metrics
        updateScreenMetrics();

        // --- Update internal values regarding the navigation bar
        updateNavigationBarHeight();
    }

    /**
     * Sets or clears the highlight background of a view.
     *
     * @param v        View to update
     * @param selected True to set the highlight background
     */
    public static void setHighlightBackground(View v, boolean selected) {
        v.setBackgroundResource(selected ? DrawableResIds.bg_highlight : 0);
    }

    /**
     * Returns the default text size (18dp) in pixels, computed once.
     *
     * @return Default text size in pixels
     */
    public static float getDefaultTextSize() {
        // Computed on first use and never reset by updateScreenMetrics. At density 2 it is 36 px;
        // it depends on the density known at that first call.
        if (StyleHelper.spacingTiny == -1) {
            StyleHelper.spacingTiny = dpToPixels(18);
        }
        return StyleHelper.spacingTiny;
    }

    /**
     * Applies the themed button style.
     *
     * @param btn    Button to style
     * @param action Optional click listener
     * @return Styled Button
     */
    public static Button styleButton(Button btn, View.OnClickListener action) {
        btn.setTextColor(StyleHelper.getColor(0));
        btn.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
        if (action != null) btn.setOnClickListener(action);
        return btn;
    }

    /**
     * Sets the dark or light button background.
     *
     * @param btn      Button to update
     * @param selected True for the dark background
     */
    public static void setButtonBackground(Button btn, boolean selected) {
        btn.setBackgroundResource(selected ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
    }

    /**
     * Returns the 16dp size in pixels, computed once per metrics update.
     *
     * @return Size in pixels
     */
    public static float getIconSize() {
        if (StyleHelper.pixelReq == -1) {
            StyleHelper.pixelReq = dpToPixels(16);
        }
        return StyleHelper.pixelReq;
    }

    /**
     * Applies the themed button style, text and click listener.
     *
     * @param btn    Button to style
     * @param text   Button text
     * @param action Click listener
     * @return Styled Button
     */
    public static Button styleLabeledButton(Button btn, String text, View.OnClickListener action) {
        btn.setTextColor(StyleHelper.getColor(0));
        btn.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
        btn.setText(text);
        btn.setOnClickListener(action);
        return btn;
    }

    /**
     * Sets the dark or light input background of a spinner.
     *
     * @param spin     Spinner to update
     * @param selected True for the dark background
     */
    public static void setSpinnerBackground(Spinner spin, boolean selected) {
        spin.setBackgroundResource(selected ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light);
    }

    /**
     * Applies the action button style.
     *
     * @param btn    Button to style
     * @param action Optional click listener
     * @return Styled Button
     */
    static Button styleActionButton(Button btn, View.OnClickListener action) {
        return applyActionButtonStyle(btn, action);
    }

    /**
     * Returns the 24dp size in pixels, computed once per metrics update.
     *
     * @return Size in pixels
     */
    public static float getMediumSize() {
        if (StyleHelper.mediumSize == -1) {
            StyleHelper.mediumSize = dpToPixels(24);
        }
        return StyleHelper.mediumSize;
    }

    /**
     * Applies the action button colors and background.
     *
     * @param btn    Button to style
     * @param action Optional click listener
     * @return Styled Button
     */
    private static Button applyActionButtonStyle(Button btn, View.OnClickListener action) {
        btn.setTextColor(StyleHelper.getColor(0));
        btn.setBackgroundResource(DrawableResIds.bg_transparent);
        btn.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_action_dark : DrawableResIds.bg_action_light);
        if (action != null) btn.setOnClickListener(action);
        return btn;
    }

    /**
     * Sets the highlighted or normal text color.
     *
     * @param tv          TextView to update
     * @param highlighted True for the highlighted color
     */
    public static void setTextColorForState(TextView tv, boolean highlighted) {
        tv.setTextColor(StyleHelper.getColor(highlighted ? 0 : 5));
    }

    /**
     * Applies the option button style with its icon.
     *
     * @param tv     TextView to style
     * @param action Optional click listener
     * @return Styled TextView
     */
    static TextView styleTextOptionDefault(TextView tv, View.OnClickListener action) {
        return styleTextIconButton(tv, action);
    }

    /**
     * Returns the 2dp spacing in pixels, computed once per metrics update.
     *
     * @return Spacing in pixels
     */
    public static float getTinySpacing() {
        if (StyleHelper.spacingXs == -1) {
            StyleHelper.spacingXs = dpToPixels(2);
        }
        return StyleHelper.spacingXs;
    }

    /**
     * Applies the themed check box style with background and tint.
     *
     * @param box    CheckBox to style
     * @param action Optional change listener
     * @return Styled CheckBox
     */
    public static CheckBox styleCheckBox(CheckBox box, CompoundButton.OnCheckedChangeListener action) {
        box.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        box.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light);
        CompoundButtonCompat.setButtonTintList(box, (DesignerApp.isDarkMode() ? StyleHelper.tintDarkMode : StyleHelper.tintNormal));
        if (action != null) box.setOnCheckedChangeListener(action);
        return box;
    }

    /**
     * Sets the dark or light button background of a TextView.
     *
     * @param tv       TextView to update
     * @param selected True for the dark background
     */
    public static void setTextBackground(TextView tv, boolean selected) {
        tv.setBackgroundResource(selected ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
    }

    /**
     * Sets up a spinner whose selected view shows an action button and an option label.
     * An empty or missing list is replaced by a single empty entry.
     *
     * @param spinner        The spinner to configure.
     * @param assistantList  Key/member pairs to display.
     * @param btnId          Unused.
     */
    public static void setupSpinnerAdapter(Spinner spinner, final List assistantList, int btnId) {

        if (DesignerApp.getMainActivity() == null) return;

        // --- Use a default null pair if the input list is null or empty.
        final List model = (assistantList != null &&  !assistantList.isEmpty()) ? assistantList :
                Arrays.asList(new KeyValuePair[] {new KeyValuePair(null, null) });

        ArrayAdapter adapter = new ArrayAdapter(KDHolder.getAppContext(),
                LayoutResIds.spinner_item, model) {

            /**
             * Provides a custom view for the selected item displayed in the Spinner.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // --- Inflate the layout for the spinner item
                LayoutInflater inflater = LayoutInflater.from(KDHolder.getAppContext());
                // A new item is inflated on every call; convertView is not reused.
                LinearLayout main = (LinearLayout)inflater.inflate(
                        LayoutResIds.spinner_action_item, null);

                // --- Configure the button that is part of this layout.
                Button btn = (Button)main.findViewById(ResourceIds.button);
                // The button always gets the pending code listener, whatever btnId says.
                btn = StyleHelper.styleActionButton(btn, KeyboardHandler.getPendingCode());

                // --- Configure the label of this layout.
                TextView tView = (TextView)main.findViewById(ResourceIds.label);
                tView = StyleHelper.styleTextOptionDefault(tView, null);

                KeyValuePair item = (KeyValuePair)getItem(position);

                // --- The button is enabled only for a single-character key.
                boolean controlEnabled = (item != null && item.key != null &&
                        item.key.toString().length() == 1);

                // --- The label is enabled only if multiple options are available.
                boolean hasOtherOptions = (assistantList != null &&
                        assistantList.size() > 1);

                if (item != null && item.key != null) {
                    // item.value must be a Member, or the cast throws.
                    btn.setText(String.format(
                            "%s %s %s",
                            item.key.toString().trim(),
                            StringResources.getSymbol(93),
                            ((Member)item.value).getName()));
                }

                setButtonEnabled(btn, controlEnabled);

                setTextEnabled(tView, hasOtherOptions);

                main.setBackgroundResource(DrawableResIds.bg_transparent);

                return main;
            }

            /**
             * Provides a custom view for each item in the spinner's dropdown list.
             */
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                KeyValuePair item = (KeyValuePair) getItem(position);

                // Null items produce no dropdown row; items with a null key get an empty row.
                if (DesignerApp.getMainActivity() == null || item == null)
                    return null;

                if (item.key == null)
                    return new TextView(DesignerApp.getMainActivity());

                // --- Configure the container view for the dropdown item.
                parent.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 3));
                parent.setPadding((int) StyleHelper.getTinySpacing(), (int) StyleHelper.getTinySpacing(),
                        (int) StyleHelper.getTinySpacing(), (int) StyleHelper.getTinySpacing());

                // --- Create and configure the TextView to display the item's name.
                TextView view = new TextView(DesignerApp.getMainActivity());
                StyleHelper.styleTextOnPanel(view);
                view.setText(((Member)item.value).getName());

                // Selection is compared by equals with the spinner's current item.
                boolean selected = spinner.getSelectedItem() != null && spinner.getSelectedItem().equals(item);

                if (DesignerApp.isDarkMode()) {
                    view.setBackgroundResource(selected ? DrawableResIds.bg_input_dark : DrawableResIds.bg_list_item_dark);
                } else {
                    view.setBackgroundResource(selected ? DrawableResIds.bg_input_light : DrawableResIds.bg_list_item_light);
                }

                // Rows match the spinner's height and are capped at its width.
                view.setHeight(spinner.getHeight());
                view.setMaxWidth(spinner.getWidth());
                view.setPadding((int) StyleHelper.dpToPixels(20), 0, 0, 0);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
    }

    /**
     * Returns the 48dp size in pixels, computed once per metrics update.
     *
     * @return Size in pixels
     */
    public static float getTouchTargetSizeDp() {
        if (StyleHelper.iconSize == -1) {
            StyleHelper.iconSize = dpToPixels(48);
        }
        return StyleHelper.iconSize;
    }

    /**
     * Applies check box styling without a background.
     *
     * @param box    CheckBox component
     * @param action Change listener
     * @return Styled CheckBox
     */
    public static CheckBox styleCheckBoxPlain(CheckBox box, CompoundButton.OnCheckedChangeListener action) {
        box.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        CompoundButtonCompat.setButtonTintList(box, (DesignerApp.isDarkMode() ? StyleHelper.tintDarkMode : StyleHelper.tintNormal));
        if (action != null) box.setOnCheckedChangeListener(action);
        return box;
    }

    /**
     * Updates button and label visual state depending on focus state.
     * Unfocused state uses a light gray tint.
     *
     * @param tv      The label TextView to update
     * @param btn     The view whose background tint should change
     * @param focused True if focused, false if unfocused
     */
    public static void setFocusState(TextView tv, View btn, boolean focused) {
        if (focused) {
            // btn must have a background drawable; the unfocused state multiplies it with light
            // gray.
            btn.getBackground().setColorFilter(null);
            tv.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        } else {
            btn.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            tv.setTextColor(StyleHelper.getColor(25));
        }
    }

    /**
     * Resizes a dialog window to 90% of the screen width.
     *
     * @param dialog        The dialog to resize
     * @param contentLayout The root layout inside the dialog
     */
    public static void resizeDialog(Dialog dialog, View contentLayout) {
        resizeDialogWithRatio(dialog, contentLayout, 0.9f);
    }

    /**
     * Returns the 4dp size in pixels, computed once per metrics update.
     *
     * @return Size in pixels
     */
    public static float getSpacingXs() {
        if (StyleHelper.touchTargetSize == -1) {
            StyleHelper.touchTargetSize = dpToPixels(4);
        }
        return StyleHelper.touchTargetSize;
    }

    /**
     * Retrieves an EditText view from the layout and applies consistent styling.
     *
     * @param id     The EditText resource ID
     * @param layout The parent layout containing the EditText
     * @return Styled EditText view
     */
    public static EditText findEditText(int id, View layout) {
        EditText edit = (EditText)layout.findViewById(id);
        return styleEditText(edit);
    }

    /**
     * Enables or disables an image button and updates visual state.
     * Disabled state uses gray tinting and reduced alpha.
     *
     * @param btn        The image button to update
     * @param enabled    True to enable, false to disable
     */
    public static void setImageButtonEnabled(ImageButton btn, boolean enabled) {
        btn.setEnabled(enabled);
        if (enabled) {
            btn.getBackground().setColorFilter(null);
            btn.setImageAlpha(255);  // full opacity
        } else {
            btn.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            // 128 of 255 is about half opacity.
            btn.setImageAlpha(128);  // approx alpha 0.5
        }
    }

    /**
     * Resizes a dialog window based on the provided width ratio.
     * While the assistant popup is shown, the dialog fills the screen and the
     * content is positioned by padding.
     *
     * @param dialog        The dialog to resize
     * @param contentLayout The root layout inside the dialog
     * @param factorRatio   Width ratio of the screen width
     */
    public static void resizeDialogWithRatio(Dialog dialog, View contentLayout, float factorRatio) {
        if (dialog != null && dialog.getWindow() != null) {
            // With ratio 0.9 on 1080 px this is 972, leaving (1080 - 972) / 2 = 54 px on each
            // side.
            int screenWidth = (int)(getScreenWidth() * factorRatio);

            if (AssistantPopup.isShowing()) {
                int width = (getScreenWidth() - (int)(getScreenWidth() * factorRatio)) / 2;
                // The top margin is at least a quarter of the height left beside the window's
                // current height. It is never less than AssistantPopup.getScale() DP.
                int marginY = Math.max((getScreenHeight() - dialog.getWindow().getAttributes().height) / 4,
                        (int)(AssistantPopup.getScale() * StyleHelper.density));
                // The width is capped at the assistant input width, and at 972 + 54 = 1026 px in
                // the example.
                int contentWidth = (int)Math.min(AssistantPopup.getInputWidth() * StyleHelper.density, screenWidth + width);
                int height = (int)Math.min(AssistantPopup.getMaxHeight() * StyleHelper.density,
                        getScreenHeight() - getStatusBarHeight() * StyleHelper.density);

                contentLayout.getLayoutParams().width = contentWidth;
                contentLayout.getLayoutParams().height = height;

                contentLayout.setPadding(width, marginY, 0, 0);
                // The window covers the whole screen with a transparent background. Padding then
                // places the content.
                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().getAttributes().height = StyleHelper.getScreenHeight();
                dialog.getWindow().setBackgroundDrawableResource(DrawableResIds.bg_transparent);
            } else {
                contentLayout.getLayoutParams().width = screenWidth;
                contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                contentLayout.setPadding(0, 0, 0, 0);

                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Returns the 8dp spacing in pixels, computed once per metrics update.
     *
     * @return Spacing in pixels
     */
    public static float getSpacingMediumPx() {
        if (StyleHelper.spacingMedium == -1) {
            StyleHelper.spacingMedium = dpToPixels(8);
        }
        return StyleHelper.spacingMedium;
    }

    /**
     * Applies unified styling to an EditText field,
     * including text color and transparent background.
     *
     * @param edit The EditText to style
     * @return Styled EditText instance
     */
    private static EditText styleEditText(EditText edit) {
        edit.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        edit.setBackgroundResource(DrawableResIds.bg_transparent);
        return edit;
    }

    /**
     * Applies selectable card-like styling to a layout container.
     *
     * @param layout   Target layout
     * @param selected Whether the layout is currently selected
     */
    public static void setLayoutBackground(LinearLayout layout, boolean selected) {

        if (DesignerApp.isDarkMode()) {
            layout.setBackgroundResource(selected ? DrawableResIds.bg_card_selected_dark : DrawableResIds.bg_card_dark);
        } else {
            layout.setBackgroundResource(selected ? DrawableResIds.bg_card_selected_light : DrawableResIds.bg_card_light);
        }
    }

    /**
     * Retrieves the system status bar height in DP.
     *
     * @return Status bar height in DP, or 0 if unknown
     */
    public static int measureStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = 0;

        try {
            // --- Query internal Android resources
            resourceId = KDHolder.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        } catch (Exception e) {
        }

        // --- Convert the pixel result into DP
        return resourceId > 0 ? (int)(KDHolder.getAppContext().getResources().getDimensionPixelSize(resourceId) / StyleHelper.density) : statusBarHeight;
    }

    /**
     * Creates a pre-styled Paint used for drawing shadow overlays.
     * The returned paint uses a DARKEN blending mode.
     * @return Styled shadow Paint instance
     */
    public static Paint createShadowPaint() {
        // Key 36 goes into paintCache as a side effect. getPaint(36) afterwards returns this
        // paint, since getPaint has no case for 36.
        Paint shadow = createStyledPaint(36, 120, "000000", Paint.Style.FILL);
        shadow.setStrokeWidth(getSpacingMediumPx());
        shadow.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        shadow.setAntiAlias(true);
        return shadow;
    }

    /**
     * Applies consistent styling to an ImageButton,
     * including image resource, theme-based background, and listener.
     *
     * @param btn      The ImageButton to style
     * @param imageId  Drawable resource ID
     * @param action   Click listener
     * @return Styled ImageButton instance
     */
    public static ImageButton styleImageButton(ImageButton btn, int imageId, View.OnClickListener action) {
        btn.setImageResource(imageId);
        btn.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
        btn.setOnClickListener(action);
        return btn;
    }

    /**
     * Updates a TextView depending on enabled/disabled state.
     * Disabled state gets gray background tint and dimmed text.
     *
     * @param tView   The TextView to update
     * @param enabled True → normal text color, false → dimmed
     */
    public static void setTextEnabled(TextView tView, boolean enabled) {
        if (enabled) {
            // tView needs a background drawable for the color filter.
            tView.getBackground().setColorFilter(null);
            tView.setTextColor(StyleHelper.getColor(0));
        } else {
            tView.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            tView.setTextColor(StyleHelper.getColor(25));
        }
    }

    /**
     * Multiplies a drawable with the paint's color.
     *
     * @param drawable The drawable to tint
     * @param paint    Paint containing the target color
     */
    public static void tintDrawable(Drawable drawable, Paint paint) {
        if (drawable != null) {
            drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Creates a Paint for drawing a red outline.
     *
     * @return Styled red stroke Paint
     */
    public static Paint createRedStrokePaint() {
        // Key 35 is shared with createBoldTextPaint, createTitlePaint and createBoldTextPaintAlt.
        // Each call overwrites the paintCache entry, so getPaint(35) returns the most recent of
        // them.
        Paint redStroke = createStyledPaint(35, 255, "FF0000", Paint.Style.STROKE);
        redStroke.setStrokeWidth(getSpacingXs());
        redStroke.setAntiAlias(true);
        return redStroke;
    }

    /**
     * Applies the themed button style to an ImageButton with an optional drawable.
     *
     * @param btn      The ImageButton to style
     * @param drawable Drawable to show (optional)
     * @param action   Click listener
     * @return Styled ImageButton
     */
    public static ImageButton styleImageButtonWithDrawable(ImageButton btn, Drawable drawable, View.OnClickListener action) {
        if (drawable != null) {
            btn.setImageDrawable(drawable);
        }
        btn.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
        btn.setOnClickListener(action);
        return btn;
    }

    /**
     * Applies a selectable background state to a TextView.
     *
     * @param tView    TextView to style
     * @param selected True → panel background, false → button background
     */
    public static void setTextStateBackground(TextView tView, boolean selected) {
        tView.setBackgroundResource(
                selected
                        ? (DesignerApp.isDarkMode() ? DrawableResIds.bg_panel_dark : DrawableResIds.bg_panel_light)
                        : (DesignerApp.isDarkMode() ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light)
        );
        // The filter is cleared on the fresh background in case an earlier gray filter is still
        // attached to the drawable.
        tView.getBackground().setColorFilter(null);
        tView.setTextColor(StyleHelper.getColor(0));
    }

    /**
     * Updates internal variables about the navigation bar height and visibility.
     */
    public static void updateNavigationBarHeight() {
        // --- Abort if no active activity exists
        if (DesignerApp.getActivity() == null) return;

        // Reset before the try, so any exception below leaves the bar reported as not visible.
        // navigationBarHeight is only reset once the try reaches it.
        navBarVisible = false;

        try {
            // --- Retrieve full display size (including navigation bar area)
            Point usableSize = new Point();
            Point realSize = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics fills usableSize with the full display size including system bars.
            // getSize below puts the size without decorations into realSize, so the names are the
            // other way round.
            DesignerApp.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            usableSize.x = metrics.widthPixels;
            usableSize.y = metrics.heightPixels;

            // --- Retrieve size excluding system decorations
            DesignerApp.getActivity().getWindowManager().getDefaultDisplay().getSize(realSize);

            // --- Size of the area taken by system bars (portrait or landscape)
            int barSize = Math.max(usableSize.y - realSize.y, usableSize.x - realSize.x);

            // --- Navigation bar height from system resources in pixels
            StyleHelper.navigationBarHeight = 0;
            Resources resources = KDHolder.getAppContext().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

            if (resourceId > 0) {
                StyleHelper.navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }

            // --- Navigation bar is visible if its height equals the taken area
            if ((navigationBarHeight != 0) && (navigationBarHeight == barSize)) {
                // Visible only when the system dimen matches the area actually taken. With a 126
                // px dimen and a 126 px gap this is true; a gesture bar or a hidden bar gives a
                // mismatch.
                navBarVisible = true;
            }

        } catch (Exception e) {
        }

        // --- The navigation bar offsets the content only when rotated by 270 degrees
        StyleHelper.hasNavigationBar = navBarVisible && (DesignerApp.getActivity().getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270);
    }

    /**
     * Creates a Paint for drawing a thin white outline.
     *
     * @return Styled white stroke Paint
     */
    public static Paint createBoldTextPaint() {
        // Same key 35 as createRedStrokePaint; this call replaces that cache entry.
        Paint boldText = createStyledPaint(35, 255, "FFFFFF", Paint.Style.STROKE);
        boldText.setStrokeWidth(getTinySpacing());
        boldText.setAntiAlias(true);
        return boldText;
    }

    /**
     * Sets the themed input background of a view.
     *
     * @param view View to style
     */
    public static void setInputBackground(View view) {
        view.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light);
    }

    /**
     * Updates a TextView to represent selected/unselected state.
     *
     * @param tView    TextView to update
     * @param selected True → active state, false → inactive
     */
    public static void setTextSelected(TextView tView, boolean selected) {
        if (selected) {
            tView.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_panel_dark : DrawableResIds.bg_panel_light);
            tView.getBackground().setColorFilter(null);
            tView.setTextColor(StyleHelper.getColor(0));
        } else {
            tView.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_button_dark : DrawableResIds.bg_button_light);
            tView.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            tView.setTextColor(StyleHelper.getColor(25));
        }
    }

    /**
     * Clears the badge and bitmap caches.
     */
    public static void clearCaches() {
        // Only the bitmap caches are emptied. Paints in paintCache and colors in colorCache
        // survive, so theme changes do not rebuild them.
        StyleHelper.badgeCache.clear();

        StyleHelper.bitmapCache.clear();
    }

    /**
     * Creates the white, left-aligned, anti-aliased title Paint using the label font
     * and the assistant text height.
     *
     * @return a configured Paint instance for title text rendering
     */
    public static Paint createTitlePaint() {
        // Key 35 again; the entry in paintCache becomes this title paint.
        Paint title = createAlignedPaint(35, 255, "FFFFFF", Paint.Align.LEFT, AssistantView.getTextHeight());
        title.setTypeface(ResourcesCompat.getFont(KDHolder.getAppContext(), DimenResIds.font_label));
        title.setAntiAlias(true);
        return title;
    }

    /**
     * Applies the themed card background to a layout container.
     *
     * @param layout the layout container to style
     * @return the styled layout
     */
    public static LinearLayout styleLayout(LinearLayout layout) {
        layout.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_card_dark : DrawableResIds.bg_card_light);
        return layout;
    }

    /**
     * Updates internal screen dimension values based on current display metrics.
     * Density is always updated; the remaining values only if the metrics were
     * not computed yet or the display height has changed.
     */
    public static void updateScreenMetrics() {
        // --- Read current display metrics from resources
        DisplayMetrics metrics = KDHolder.getAppContext().getResources().getDisplayMetrics();

        // --- Always update density so DP <-> PX scaling stays correct
        StyleHelper.density = metrics.density;
        // Density is set before anything below, because measureStatusBarHeight and
        // updateKeyboardMetrics divide by it.
        StyleHelper.densityReady = true;

        // --- If metrics were already initialized and height did not change → skip updates
        if (initialized && (screenHeight == metrics.heightPixels)) return;

        // --- Store current screen height / width in pixels
        StyleHelper.screenHeight = metrics.heightPixels;
        StyleHelper.screenWidth = metrics.widthPixels;

        // --- In landscape, keep the first landscape width seen if a wider one is reported
        if (screenWidth > screenHeight && screenWidth > 0) {
            // The first landscape width seen is remembered. A later, wider landscape width is
            // replaced by it; a narrower one is kept as is. Example: first 2400, later 2520 gives
            // 2400, later 2200 stays 2200.
            if (StyleHelper.preferredWidth == -1) StyleHelper.preferredWidth = screenWidth;
            else if (StyleHelper.preferredWidth < screenWidth) StyleHelper.screenWidth = StyleHelper.preferredWidth;
        }

        // --- Recalculate status bar and layout metrics, reset cached sizes
        StyleHelper.statusBarHeight = measureStatusBarHeight();
        updateKeyboardMetrics();
        // These cached sizes depend on density and are rebuilt lazily on the next getter call.
        // spacingTiny (the default text size) is not among them.
        StyleHelper.spacingXs = -1;
        StyleHelper.touchTargetSize = -1;
        StyleHelper.spacingMedium = -1;
        StyleHelper.pixelReq = -1;
        StyleHelper.mediumSize = -1;
        StyleHelper.iconSize = -1;
        updateNavigationBarHeight();

        // --- Refresh main activity layout metrics if tabs exist
        if (StyleHelper.keyboardWidth > 0 && DesignerApp.getMainActivity() != null) {
            // Runs only once tabs have a height, and only with a main activity present.
            DesignerApp.getMainActivity().updateLayoutMetrics();
        }
        initialized = true;
    }

    /**
     * Clips the parts of a rounded rectangle out of the canvas (API 26+ only).
     *
     * @param canvas the canvas to apply clipping on
     * @param x1 left coordinate in DP
     * @param y1 top coordinate in DP
     * @param x2 right coordinate in DP
     * @param y2 bottom coordinate in DP
     * @param radius corner radius in DP
     */
    public static void drawRoundedShape(Canvas canvas, int x1, int y1, int x2, int y2, float radius) {

        Path path = new Path();
        // Clipping out is only done on API 26 and later; on older versions the canvas is left
        // unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            path.addRect(x1 * density, (y1 + radius) * density, x2 * density, (y2 - radius) * density, Path.Direction.CW);
            CanvasClipper.clipOut(canvas, path);

            path = new Path();
            path.addRect((x1 + radius) * density, y1 * density, (x2 - radius) * density, y2 * density, Path.Direction.CW);
            CanvasClipper.clipOut(canvas, path);

            path = new Path();
            path.addCircle((x1 + radius) * density, (y1 + radius) * density, radius * density, Path.Direction.CW);
            CanvasClipper.clipOut(canvas, path);

            path = new Path();
            path.addCircle((x2 - radius) * density, (y1 + radius) * density, radius * density, Path.Direction.CW);
            CanvasClipper.clipOut(canvas, path);

            path = new Path();
            path.addCircle((x1 + radius) * density, (y2 - radius) * density, radius * density, Path.Direction.CW);
            CanvasClipper.clipOut(canvas, path);

            path = new Path();
            path.addCircle((x2 - radius) * density, (y2 - radius) * density, radius * density, Path.Direction.CW);
            CanvasClipper.clipOut(canvas, path);
        }
    }

    /**
     * Creates the white, left-aligned, anti-aliased title Paint using the alternative font
     * and the assistant text height.
     *
     * @return configured Paint instance
     */
    public static Paint createBoldTextPaintAlt() {
        // Key 35 again; overwrites the cache entry left by the other key-35 factories.
        Paint boldText = createAlignedPaint(35, 255, "FFFFFF", Paint.Align.LEFT, AssistantView.getTextHeight());
        boldText.setTypeface(ResourcesCompat.getFont(KDHolder.getAppContext(), DimenResIds.font_alt));
        boldText.setAntiAlias(true);
        return boldText;
    }

    /**
     * Casts a view to a ProgressBar.
     *
     * @param view View assumed to be a ProgressBar
     * @return The ProgressBar
     */
    public static ProgressBar asProgressBar(View view) {
        return (ProgressBar)view;
    }

    /**
     * Loads the default app typeface and, if configured, a user font from the
     * system fonts or the app's font directory.
     *
     * @param force True to reload even if a user font was loaded before
     */
    public static void loadFont(boolean force) {
        // fontLoaded is set only when a font name is configured. With no name, every call reloads
        // the default typeface.
        if (fontLoaded && !force) return;

        typeface = ResourcesCompat.getFont(KDHolder.getAppContext(), DimenResIds.font_default);
        try {
            if (!KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdFont).isEmpty()) {
                // System fonts are tried first, then the app's files/fonts directory. If neither
                // holds the file, the default set above stays.
                if (FileUtils.fileExists("/system/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdFont))
                        && Typeface.createFromFile("/system/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdFont)) != null) {
                    typeface = Typeface.createFromFile("/system/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdFont));
                } else if (KDHolder.getAppContext() != null
                        && FileUtils.fileExists(KDHolder.getAppContext().getFilesDir().getPath() + "/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdFont))
                        && Typeface.createFromFile(KDHolder.getAppContext().getFilesDir().getPath() + "/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdFont))
                        != null) {
                    typeface = Typeface.createFromFile(KDHolder.getAppContext().getFilesDir().getPath() + "/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdFont));
                }
                // Set even when no file was found, so later calls without force keep the default.
                fontLoaded = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tints a bitmap with the color of paint 0 using SRC_IN mode.
     *
     * @param inputBitmap original bitmap icon
     * @return tinted bitmap
     */
    public static Bitmap tintBitmap(Bitmap inputBitmap) {
        // --- Create new bitmap with same size
        Bitmap outputBitmap = Bitmap.createBitmap(
                inputBitmap.getWidth(),
                inputBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        // --- Draw the source through the color filter
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        // The input stays untouched; a new bitmap is tinted with paint 0's color, keeping the
        // source alpha.
        paint.setColorFilter(new PorterDuffColorFilter(getColor(0), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return outputBitmap;
    }

    /**
     * Returns a dark brown anti-aliased paint.
     *
     * @return dark brown paint
     */
    public static Paint getDarkBrownPaint() {
        // These single-color paints are created lazily and kept outside paintCache, so getPaint
        // never returns them.
        if (paintDarkBrown == null) {
            paintDarkBrown = new Paint();
            paintDarkBrown.setARGB(255, 77, 54, 50);
            paintDarkBrown.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        return paintDarkBrown;
    }

    /**
     * Tints the indeterminate drawable of a ProgressBar with the color of paint 21
     * using MULTIPLY mode.
     *
     * @param v the View cast to a ProgressBar
     * @return the styled ProgressBar instance
     */
    public static ProgressBar styleProgressBar(View v) {
        ProgressBar progress = (ProgressBar)v;
        progress.getIndeterminateDrawable().setColorFilter(
                getColor(21), PorterDuff.Mode.MULTIPLY);
        return progress;
    }

    /**
     * Creates a Paint with the given values and stores it in the paint cache.
     *
     * @param key paint id
     * @param a alpha
     * @param r red
     * @param gValue green
     * @param b blue
     * @param style Paint style
     * @param strokeWidth stroke width
     * @param align text alignment
     * @param textSize text size
     * @return configured Paint instance
     */
    private static Paint createRadioButtonPaintInternal(int key, int a, int r, int gValue, int b,
            Paint.Style style, int strokeWidth, Paint.Align align, float textSize) {

        Paint p = new Paint();
        p.setARGB(a, r, gValue, b);
        p.setStyle(style);
        p.setTextAlign(align);
        p.setTextSize(textSize);
        p.setStrokeWidth(strokeWidth);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Every factory call replaces the cached entry for key. Keys without a case in getPaint
        // (35, 36) therefore hold whichever paint was created last.
        paintCache.put(key, p);
        return p;
    }

    /**
     * Returns a peach anti-aliased paint.
     *
     * @return peach paint
     */
    public static Paint getPeachPaint() {
        if (paintPeach == null) {
            paintPeach = new Paint();
            paintPeach.setARGB(255, 249, 218, 183);
            paintPeach.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        return paintPeach;
    }

    /**
     * Applies the themed text color and tint to a RadioButton.
     *
     * @param button   RadioButton to style
     * @param listener Optional change listener
     * @return Styled RadioButton
     */
    public static RadioButton styleRadioButton(RadioButton button, CompoundButton.OnCheckedChangeListener listener) {
        button.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        CompoundButtonCompat.setButtonTintList(button, DesignerApp.isDarkMode() ? StyleHelper.tintDarkMode : StyleHelper.tintNormal);
        if (listener != null) button.setOnCheckedChangeListener(listener);
        return button;
    }

    /**
     * Creates a cached fill Paint with the given text alignment and size.
     *
     * @param key paint id
     * @param a alpha
     * @param hexColor 6-digit hex color (RRGGBB)
     * @param align text alignment
     * @param size text size
     * @return cached Paint
     */
    public static Paint createAlignedPaint(int key, int a, String hexColor, Paint.Align align, float size) {
        // hexColor must hold at least six hex digits as RRGGBB. substring(4) takes everything
        // after the green pair, so extra characters end up in the blue value. A shorter string
        // throws StringIndexOutOfBoundsException; a non-hex digit throws NumberFormatException.
        // Alpha is passed separately, 0..255.
        return createRadioButtonPaintInternal(key,
                a,
                Integer.parseInt(hexColor.substring(0, 2), 16),
                Integer.parseInt(hexColor.substring(2, 4), 16),
                Integer.parseInt(hexColor.substring(4), 16),
                Paint.Style.FILL,
                1,
                align,
                size);
    }

    /**
     * Returns a light brown anti-aliased paint.
     *
     * @return light brown Paint instance
     */
    public static Paint getLightBrownPaint() {
        if (paintLightBrown == null) {
            paintLightBrown = new Paint();
            paintLightBrown.setARGB(255, 190, 142, 101);
            paintLightBrown.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        return paintLightBrown;
    }

    /**
     * Sets background drawable for layout based on current theme.
     * @param r_layout RelativeLayout element to style
     */
    public static void setRelativeBackground(RelativeLayout r_layout){
        int id = DesignerApp.isDarkMode() ? DrawableResIds.bg_screen_dark : DrawableResIds.bg_screen_light;
        r_layout.setBackgroundResource(id);
    }

    /**
     * Creates a cached Paint with the given style and the default text size.
     *
     * @param key paint id
     * @param a alpha
     * @param hexColor hex RRGGBB
     * @param style Paint style
     * @return cached Paint
     */
    public static Paint createStyledPaint(int key, int a, String hexColor, Paint.Style style) {
        // The text size is the 18dp default in pixels, and the stroke width is always 1.
        return createRadioButtonPaintInternal(key,
                a,
                Integer.parseInt(hexColor.substring(0, 2), 16),
                Integer.parseInt(hexColor.substring(2, 4), 16),
                Integer.parseInt(hexColor.substring(4), 16),
                style,
                1,
                Paint.Align.LEFT,
                StyleHelper.getDefaultTextSize());
    }

    /**
     * Returns a brown anti-aliased paint.
     *
     * @return brown Paint instance
     */
    public static Paint getBrownPaint() {
        if (paintBrown == null) {
            paintBrown = new Paint();
            paintBrown.setARGB(255, 154, 98, 60);
            paintBrown.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        return paintBrown;
    }

    public static SeekBar createSeekBar(int id, int max, int selected, View t,
                                        SeekBar.OnSeekBarChangeListener listener, int tag) {
        // setupSeekBar passes its arguments on shifted: max becomes configureSeekBar's min,
        // selected its max, and tag the start progress.
        return setupSeekBar(id, max, selected, t, listener, tag, (DesignerApp.isDarkMode() ? 86 : 5), -1);
    }

    /**
     * Creates a cached Paint with the given style and stroke width.
     *
     * @param key paint id
     * @param a alpha
     * @param hexColor hex RRGGBB
     * @param style Paint style
     * @param strokeWidth stroke width
     * @return cached Paint
     */
    private static Paint createStrokedPaint(int key, int a, String hexColor, Paint.Style style, int strokeWidth) {
        // Paints from this factory get a text size of 22 raw pixels, not density-scaled, unlike
        // createStyledPaint and createAlignedPaint.
        return createRadioButtonPaintInternal(key,
                a,
                Integer.parseInt(hexColor.substring(0, 2), 16),
                Integer.parseInt(hexColor.substring(2, 4), 16),
                Integer.parseInt(hexColor.substring(4), 16),
                style,
                strokeWidth,
                Paint.Align.LEFT,
                22);
    }

    /**
     * Returns a beige anti-aliased paint.
     *
     * @return beige Paint instance
     */
    public static Paint getBeigePaint() {

        if (paintBeige == null) {
            paintBeige = new Paint();
            paintBeige.setARGB(255, 229, 194, 156);
            paintBeige.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        return paintBeige;
    }

    /**
     * Finds a SeekBar in a view and configures it.
     *
     * @return configured SeekBar
     */
    public static SeekBar setupSeekBar(int id, int max, int selected,
                                       View v, SeekBar.OnSeekBarChangeListener listener, int tag, int colorFilter, int seekBarThumbKey) {
        SeekBar seek = (SeekBar)v.findViewById(id);
        // Here max is used as the lower bound, selected as the upper bound, and tag as the
        // starting progress.
        return configureSeekBar(seek, max, selected, listener, tag, colorFilter, seekBarThumbKey);
    }

    /**
     * Scales a bitmap to the given size.
     * Returns a mutable copy if no valid size is given.
     *
     * @param bitmap original bitmap
     * @param width target width
     * @param height target height
     * @param smooth enable filtering
     * @return scaled or copied bitmap
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean smooth) {
        // A width or height of 0 or less skips scaling and returns a mutable ARGB_8888 copy, so a
        // Canvas can still draw on the result.
        return (width > 0 && height > 0) ?
                Bitmap.createScaledBitmap(bitmap, width, height, smooth) :
                bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Returns a yellow anti-aliased paint.
     *
     * @return yellow Paint instance
     */
    public static Paint getYellowPaint() {

        if (paintYellow == null) {
            paintYellow = new Paint();
            paintYellow.setARGB(255, 254, 204, 50);
            paintYellow.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        return paintYellow;
    }

    /**
     * Configures an existing SeekBar instance with a min/max range (shifted to start at 0),
     * applies a theme-specific background and progress tint color,
     * resets the listener, sets the initial progress, and attaches the listener again.
     *
     * @param s the SeekBar instance to configure
     * @param min minimum value of the logical range
     * @param max maximum value of the logical range
     * @param listener callback triggered on progress change
     * @param progress the initial value to set, or -1
     * @param colorId tint color paint id
     * @param pressedColorKey -1 to apply the themed thumb
     * @return the configured SeekBar instance
     */
    public static SeekBar configureSeekBar(SeekBar s, int min, int max, SeekBar.OnSeekBarChangeListener listener, int progress, int colorId, int pressedColorKey) {
        s.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light);
        s.getProgressDrawable().setColorFilter(getColor(colorId), PorterDuff.Mode.MULTIPLY);
        s.setTag(min);
        // The bar runs from 0 to max - min, and min is kept in the tag. With min 10 and max 50 the
        // range is 0..40, and progress 15 stands for 25.
        int logicalShift = max - min;
        s.setMax(logicalShift);

        // pressedColorKey -1 swaps in the themed thumb; any other value keeps the current one.
        if (KDHolder.getAppContext() != null && pressedColorKey == -1) {
            s.setThumb(KDHolder.getAppContext().getResources().getDrawable(DesignerApp.isDarkMode() ? DrawableResIds.seekbar_thumb_dark : DrawableResIds.seekbar_thumb_light));
        }
        // The listener is detached while the start value is set, so setting it never fires the
        // callback.
        s.setOnSeekBarChangeListener(null);
        if (progress != -1) s.setProgress(progress);
        s.setOnSeekBarChangeListener(listener);

        return s;
    }

    /**
     * Converts a DP value to PX using cached density or fallback calculation.
     *
     * @param dp density-independent pixels
     * @return pixel value
     */
    public static float dpToPixels(final float dp) {
        // Once densityReady is set this is dp * density, for example 18 * 2.75 = 49.5. Before that
        // it asks TypedValue on each call, and without a context the input comes back unchanged.
        return (StyleHelper.densityReady) ? ((dp) * StyleHelper.density) : (KDHolder.getAppContext() == null) ? dp :
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, KDHolder.getAppContext().getResources().
                        getDisplayMetrics());
    }

    /**
     * Loads a drawable from the resources, optionally scaled to the icon size.
     *
     * @param resourceId The ID of the drawable resource.
     * @param width -1 together with height -1 keeps the original.
     * @param height -1 together with width -1 keeps the original.
     * @return A Drawable instance, or null without context.
     */
    public static Drawable getScaledDrawable(int resourceId, float width, float height) {
        if ((KDHolder.getAppContext() == null) || (KDHolder.getAppContext().getResources() == null)) return null;

        // --- Get original drawable from resources
        Drawable drawable = KDHolder.getAppContext().getResources().getDrawable(resourceId);

        // Only -1 for both returns the drawable unscaled. Any other pair scales to the fixed 16 DP
        // icon size, whatever the values.
        if (width == -1 && height == -1) return drawable;

        // --- Scale the drawable if requested
        return StyleHelper.scaleDrawable(drawable);
    }

    /**
     * Styles a Spinner and applies an adapter showing the items' text.
     * @param s_spinner The Spinner to style.
     * @param assistantList The list of items to populate the spinner with.
     * @return The configured Spinner instance.
     */
    public static Spinner styleSpinnerWithList(Spinner s_spinner, List assistantList) {

        if (DesignerApp.getMainActivity() == null) return s_spinner;

        s_spinner.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light);

        // --- Make the spinner's popup field accessible; failures are ignored
        try {
            Class<?> spinnerClass = Spinner.class;
            // NoSuchFieldException covers platform versions without the mPopup field; then nothing
            // changes.
            Field fieldPopup = spinnerClass.getDeclaredField("mPopup");
            fieldPopup.setAccessible(true);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException e) {
        } catch (InflateException e) {

        }

        if (assistantList == null) return s_spinner;

        ArrayAdapter adapter = new ArrayAdapter(KDHolder.getAppContext(),
                LayoutResIds.spinner_item, assistantList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                if (DesignerApp.getMainActivity() == null) {
                    return null;
                }

                // --- Define the background color based on the current theme
                parent.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 1));
                parent.setPadding((int) StyleHelper.getTinySpacing(), (int) StyleHelper.getTinySpacing(),
                        (int) StyleHelper.getTinySpacing(), (int) StyleHelper.getTinySpacing());

                // --- Create and configure the view for the list item
                TextView view = new TextView(DesignerApp.getMainActivity());
                StyleHelper.styleTextOnPanel(view);

                KeyValuePair item = (KeyValuePair) getItem(position);

                // --- Set the display text for the item, handling null items
                view.setText(item == null ? "" : item.toString());

                boolean selected = s_spinner.getSelectedItem() != null && s_spinner.getSelectedItem().equals(item);

                // --- Apply a themed background depending on selection state
                if (DesignerApp.isDarkMode()) {
                    view.setBackgroundResource(selected ? DrawableResIds.bg_selected_dark : DrawableResIds.bg_input_dark);
                } else {
                    view.setBackgroundResource(selected ? DrawableResIds.bg_selected_light : DrawableResIds.bg_input_light);
                }

                // --- Set layout properties and text styling
                view.setHeight(s_spinner.getHeight());
                view.setMaxWidth(s_spinner.getWidth());
                view.setPadding((int) StyleHelper.dpToPixels(20), 0, 0, 0);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view;
                StyleHelper.styleTextOnPanel(textView);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setMaxWidth(s_spinner.getWidth());

                Object val = getItem(position);

                if (val != null) {
                    textView.setText(val.toString());
                }

                view.setBackgroundResource(DrawableResIds.bg_transparent);

                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        s_spinner.setAdapter(adapter);
        return s_spinner;
    }

    /**
     * Draws an arc scaled by the current density.
     *
     * @param canvas target canvas
     * @param left left coordinate in DP
     * @param top top coordinate in DP
     * @param right right coordinate in DP
     * @param bottom bottom coordinate in DP
     * @param startAngle starting angle
     * @param sweepAngle angle sweep
     * @param useCenter draw a closed wedge when true
     * @param paint paint used for drawing
     */
    public static void drawArcScaled(Canvas canvas, float left, float top, float right, float bottom,
                                     float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        // The rectangle is given in DP and converted to pixels here.
        if (paint == null) return;
        canvas.drawArc(new RectF(left * StyleHelper.density, top * StyleHelper.density, right * StyleHelper.density,
                bottom * StyleHelper.density), startAngle, sweepAngle, useCenter, paint);
    }

    /**
     * Creates a 40dp icon drawable from a drawable resource.
     *
     * @param resId drawable resource ID
     * @return icon drawable, or null without context
     */
    public static Drawable getIconDrawable(int resId) {
        return createIconDrawable(resId, -1, null);
    }

    /**
     * Styles a Spinner and applies an adapter showing each item's text and description.
     *
     * @param spinner The Spinner to style.
     * @param list    The items to show.
     * @return The configured Spinner instance.
     */
    public static Spinner styleRichSpinner(Spinner spinner, List list) {
        if (DesignerApp.getMainActivity() == null) return spinner;

        try {
            Spinner.class.getDeclaredField("mPopup").setAccessible(true);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | InflateException e) {
        }

        if (list == null) return spinner;

        ArrayAdapter adapter = new ArrayAdapter(KDHolder.getAppContext(), LayoutResIds.spinner_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (DesignerApp.getMainActivity() == null) {
                    return null;
                }
                int spacing = (int) StyleHelper.getSpacingXs();
                boolean selected = spinner.getSelectedItem() != null && spinner.getSelectedItem().equals(getItem(position));
                int next = position + 1;
                boolean nextSelected = next < getCount() && spinner.getSelectedItem() != null
                        && spinner.getSelectedItem().equals(getItem(next));
                int halfSpacing = spacing / 2;
                parent.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);

                LinearLayout container = new LinearLayout(KDHolder.getAppContext());
                container.setOrientation(LinearLayout.VERTICAL);
                container.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 73 : 1));

                LinearLayout content = new LinearLayout(KDHolder.getAppContext());
                content.setOrientation(LinearLayout.VERTICAL);
                content.setBackgroundResource(selected
                        ? (DesignerApp.isDarkMode() ? DrawableResIds.bg_panel_dark : DrawableResIds.bg_panel_light)
                        : (DesignerApp.isDarkMode() ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light));
                content.setPadding(spacing * 2, spacing, spacing, spacing);

                TextView title = new TextView(DesignerApp.getMainActivity());
                title.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
                // Non-null items must be SortItem.
                title.setText(getItem(position) == null ? "" : ((SortItem) getItem(position)).toString());
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                content.addView(title);

                TextView description = new TextView(DesignerApp.getMainActivity());
                description.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
                description.setText(getItem(position) != null ? ((SortItem) getItem(position)).label : "");
                description.setGravity(Gravity.CENTER_VERTICAL);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                description.setTypeface(description.getTypeface(), Typeface.ITALIC);

                // --- Without a description the title takes the double height
                if (description.getText().length() > 0) {
                    content.addView(description);
                } else {
                    title.setHeight(spinner.getHeight() * 2);
                }
                container.addView(content);

                // --- Separator between unselected neighbours
                if (getCount() - 1 > position && !selected && !nextSelected) {
                    View divider = new LinearLayout(KDHolder.getAppContext());
                    divider.setPadding(0, 0, 0, spacing / 4);
                    divider.setBackgroundColor(StyleHelper.getColor(25));
                    container.addView(divider);
                }
                return container;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundResource(DrawableResIds.bg_transparent);
                TextView textView = StyleHelper.styleTextPrimary(view);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setMaxWidth(spinner.getWidth());
                textView.setPadding((int) StyleHelper.getTinySpacing(), 0, 0, 0);
                Object item = getItem(position);
                if (item != null) {
                    textView.setText(item.toString());
                }
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * Draws an arc after setting the paint's stroke width and style.
     * The paint is not restored.
     *
     * @param canvas the canvas to draw on
     * @param left left coordinate in DP
     * @param top top coordinate in DP
     * @param right right coordinate in DP
     * @param bottom bottom coordinate in DP
     * @param startAngle starting angle of the arc
     * @param sweepAngle angle to sweep
     * @param useCenter draw a closed wedge when true
     * @param paint the paint defining color and style
     * @param strokeWidth stroke width in DP
     * @param style Paint.Style to apply (STROKE or FILL)
     */
    public static void drawStrokedArc(Canvas canvas, float left, float top, float right,
            float bottom, float startAngle, float sweepAngle, boolean useCenter,
            Paint paint, float strokeWidth, Paint.Style style) {
        if (paint == null) return;

        // strokeWidth is DP and becomes pixels here. The paint is changed in place and not
        // restored, so a cached paint from getPaint keeps this width and style for every later
        // user.
        paint.setStrokeWidth(strokeWidth * StyleHelper.density);
        paint.setStyle(style);
        drawArcScaled(canvas, left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
    }

    /**
     * Creates a 40dp icon drawable with a second icon drawn on a shaded square.
     *
     * @param resId        drawable resource ID
     * @param overlayResId drawable resource ID of the overlay icon
     * @return icon drawable, or null without context
     */
    public static Drawable getIconDrawableWithOverlay(int resId, int overlayResId) {
        return createIconDrawable(resId, overlayResId, null);
    }

    /**
     * Styles a Spinner and applies a SpinnerItemAdapter.
     *
     * @param spinner   The Spinner to style.
     * @param list      The items to show.
     * @param selection First value passed to the adapter.
     * @param option    Second value passed to the adapter.
     * @return The configured Spinner instance.
     */
    public static Spinner setupCustomSpinner(Spinner spinner, List list, int selection, int option) {
        if (DesignerApp.getMainActivity() == null) return spinner;

        spinner.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light);
        try {
            Spinner.class.getDeclaredField("mPopup").setAccessible(true);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException e) {
        }
        if (list == null) return spinner;

        spinner.setAdapter(new SpinnerItemAdapter(KDHolder.getAppContext(), list, spinner, selection, option));
        return spinner;
    }

    /**
     * Draws an arrow centered at the given point.
     * Direction 1 points up, further values turn clockwise in 45 degree steps up to 8 (up-left).
     *
     * @param canvas    target canvas
     * @param direction arrow direction (1-8)
     * @param x         center X in DP
     * @param y         center Y in DP
     * @param size      half length of the arrow in DP
     * @param paint     paint used for the lines
     */
    public static void drawArrow(Canvas canvas, int direction, float x, float y, float size, Paint paint) {
        if (paint == null) return;

        // Arrows are centered on (x, y), with the tip size DP away. For direction 2 at (10, 10)
        // with size 4, the shaft runs from (6, 14) to (14, 6). Values outside 1..8 draw nothing.
        switch (direction) {
            case 1: {
                float tipY = y - size;
                drawScaledLine(canvas, x, tipY, x, y + size, paint);
                drawScaledLine(canvas, x - size, y, x, tipY, paint);
                drawScaledLine(canvas, x + size, y, x, tipY, paint);
                break;
            }
            case 2: {
                float tipX = x + size;
                float tipY = y - size;
                drawScaledLine(canvas, x - size, y + size, tipX, tipY, paint);
                drawScaledLine(canvas, x, tipY, tipX, tipY, paint);
                drawScaledLine(canvas, tipX, y, tipX, tipY, paint);
                break;
            }
            case 3: {
                float tipX = x + size;
                drawScaledLine(canvas, x - size, y, tipX, y, paint);
                drawScaledLine(canvas, x, y - size, tipX, y, paint);
                drawScaledLine(canvas, x, y + size, tipX, y, paint);
                break;
            }
            case 4: {
                float tipX = x + size;
                float tipY = y + size;
                drawScaledLine(canvas, x - size, y - size, tipX, tipY, paint);
                drawScaledLine(canvas, tipX, y, tipX, tipY, paint);
                drawScaledLine(canvas, x, tipY, tipX, tipY, paint);
                break;
            }
            case 5: {
                float tipY = y + size;
                drawScaledLine(canvas, x, y - size, x, tipY, paint);
                drawScaledLine(canvas, x - size, y, x, tipY, paint);
                drawScaledLine(canvas, x + size, y, x, tipY, paint);
                break;
            }
            case 6: {
                float tipX = x - size;
                float tipY = y + size;
                drawScaledLine(canvas, x + size, y - size, tipX, tipY, paint);
                drawScaledLine(canvas, x, tipY, tipX, tipY, paint);
                drawScaledLine(canvas, tipX, y, tipX, tipY, paint);
                break;
            }
            case 7: {
                float tipX = x - size;
                drawScaledLine(canvas, tipX, y, x + size, y, paint);
                drawScaledLine(canvas, x, y - size, tipX, y, paint);
                drawScaledLine(canvas, x, y + size, tipX, y, paint);
                break;
            }
            case 8: {
                float tipX = x - size;
                float tipY = y - size;
                drawScaledLine(canvas, x + size, y + size, tipX, tipY, paint);
                drawScaledLine(canvas, tipX, y, tipX, tipY, paint);
                drawScaledLine(canvas, x, tipY, tipX, tipY, paint);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates a 40dp icon drawable from a drawable resource with an optional
     * overlay icon and an optional label box.
     *
     * @param resId        drawable resource ID
     * @param overlayResId drawable resource ID of the overlay icon, or -1
     * @param label        label text, or null
     * @return icon drawable, or null without context
     */
    public static Drawable createIconDrawable(int resId, int overlayResId, String label) {
        if (KDHolder.getAppContext() == null) return null;

        // The canvas is 40 DP square. The icon is 25 DP when alone and 20 DP when an overlay takes
        // the corner.
        int size = (int) dpToPixels(40);
        int innerSize = (int) dpToPixels(overlayResId == -1 ? 25 : 20);
        // The resource must decode to a BitmapDrawable, otherwise the cast throws
        // ClassCastException.
        Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) KDHolder.getAppContext().getResources().getDrawable(resId))
                .getBitmap(), innerSize, innerSize, false);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(icon, (size - icon.getWidth()) / 2.0f, (size - icon.getHeight()) / 2.0f, null);

        if (overlayResId != -1) {
            int overlaySize = (int) dpToPixels(20);
            int inset = (int) dpToPixels(3);
            Bitmap overlay = Bitmap.createScaledBitmap(((BitmapDrawable) KDHolder.getAppContext().getResources().getDrawable(overlayResId))
                    .getBitmap(), overlaySize, overlaySize, false);
            float near = inset;
            float far = size - inset;
            // The shaded square is inset 3 DP on every side.
            canvas.drawRect(near, near, far, far, getPaint(46));
            // The overlay sits at 4/5 of the free width and 1/5 of the free height, i.e. toward
            // the top right. At density 2, 80 - 40 = 40 gives x 32 and y 8.
            canvas.drawBitmap(overlay, (size - overlay.getWidth()) / 5.0f * 4.0f, (size - overlay.getHeight()) / 5.0f, null);
        }

        if (label != null) {
            Paint paint = getPaint(45);
            float textWidth = measurePaintText(paint, label);
            // boxSize is at least 54 DP and only sets the label's baseline.
            int boxSize = (int) Math.max(textWidth, dpToPixels(54));
            float sizeF = size;
            float center = sizeF / 2.0f;
            float halfText = textWidth / 2.0f;
            float textLeft = center - halfText;
            float left = textLeft - getTinySpacing();
            float right = halfText + center + getTinySpacing();
            // At density 2 the box runs from 40 + 4 = 44 px down to 80 - 8 = 72 px. It is as wide
            // as the label plus 2 DP on each side.
            canvas.drawRect(left, center + getSpacingXs() / density, right, sizeF - getSpacingXs(),
                    getPaint(DesignerApp.isDarkMode() ? 65 : 14));
            // Coordinates are divided by density because drawTextSafe multiplies them back. Paint
            // 45 is left-aligned, so the text starts at textLeft.
            drawTextSafe(canvas, label, textLeft / density, (boxSize / 2.0f + dpToPixels(12) / 3.0f) / density, paint);
        }
        return new BitmapDrawable(KDHolder.getAppContext().getResources(), bitmap);
    }

    /**
     * Styles a Spinner and applies a ListSpinnerAdapter.
     *
     * @param spinner   The Spinner to style.
     * @param list      The items to show.
     * @param selection How many items can be picked; the rest are shown locked.
     * @param handler   Symbol shown in front of the locked items.
     * @return The configured Spinner instance.
     */
    public static Spinner setupSpinnerWithListener(Spinner spinner, List list, int selection, KeySequence handler) {
        if (DesignerApp.getMainActivity() == null) return spinner;

        spinner.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.bg_input_dark : DrawableResIds.bg_input_light);
        if (list == null) return spinner;

        spinner.setAdapter(new ListSpinnerAdapter(KDHolder.getAppContext(), LayoutResIds.spinner_icon_item, list, selection, spinner, handler));
        return spinner;
    }

    /**
     * Draws nothing.
     *
     * @param canvas target canvas
     */
    public static void drawPlaceholder(Canvas canvas) {
    }

    /**
     * Creates a 40dp icon drawable with a label box.
     *
     * @param resId drawable resource ID
     * @param label label text
     * @return icon drawable, or null without context
     */
    public static Drawable getIconDrawableWithLabel(int resId, String label) {
        return createIconDrawable(resId, -1, label);
    }

    /**
     * Sets the custom views of the tabs.
     *
     * @param layout TabLayout to configure
     * @return the indicator image views of the first, third, fourth and fifth tab
     */
    public static List setupTabs(TabLayout layout) {
        // The returned list holds the indicators of the first, third, fourth and fifth tab, in
        // that order. Callers that index it depend on that order.
        List list = new ArrayList<>();

        View firstTab = (LinearLayout) LayoutInflater.from(KDHolder.getAppContext()).inflate(LayoutResIds.tab_item, null);
        ((TextView) firstTab.findViewById(ResourceIds.tab_title)).setText(ResourceIds2.tab_first);
        ((ImageView) firstTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableResIds.ic_tab_first);
        list.add((ImageView) firstTab.findViewById(ResourceIds.tab_indicator));
        // The first tab is always position 0; the others come from UIControls. getTabAt returns
        // null for an index out of range, and that tab is then left alone.
        TabLayout.Tab tab = layout.getTabAt(0);
        if (tab != null) {
            tab.setCustomView(firstTab);
        }

        View secondTab = (LinearLayout) LayoutInflater.from(KDHolder.getAppContext()).inflate(LayoutResIds.tab_item, null);
        ((TextView) secondTab.findViewById(ResourceIds.tab_title)).setText(ResourceIds2.tab_second);
        ((ImageView) secondTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableResIds.ic_tab_second);
        secondTab.findViewById(ResourceIds.tab_indicator).setVisibility(View.GONE);
        TabLayout.Tab tab2 = layout.getTabAt(UIControls.getPageIndexJson());
        if (tab2 != null) {
            tab2.setCustomView(secondTab);
        }

        View thirdTab = (LinearLayout) LayoutInflater.from(KDHolder.getAppContext()).inflate(LayoutResIds.tab_item, null);
        ((TextView) thirdTab.findViewById(ResourceIds.tab_title)).setText(ResourceIds2.tab_third);
        ((ImageView) thirdTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableResIds.ic_tab_third);
        thirdTab.findViewById(ResourceIds.tab_indicator).setVisibility(View.GONE);
        list.add((ImageView) thirdTab.findViewById(ResourceIds.tab_indicator));
        TabLayout.Tab tab3 = layout.getTabAt(UIControls.getPageIndexEditor());
        if (tab3 != null) {
            tab3.setCustomView(thirdTab);
        }

        View fourthTab = (LinearLayout) LayoutInflater.from(KDHolder.getAppContext()).inflate(LayoutResIds.tab_item, null);
        ((TextView) fourthTab.findViewById(ResourceIds.tab_title)).setText(ResourceIds2.tab_fourth);
        ((ImageView) fourthTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableResIds.ic_tab_fourth);
        ImageView indicator = (ImageView) fourthTab.findViewById(ResourceIds.tab_indicator);
        list.add(indicator);
        TabLayout.Tab tab4 = layout.getTabAt(UIControls.getPageIndexSettings());
        boolean primary = FileUtils.isKeyboardInputMethodEnabled();
        boolean secondary = FileUtils.isDefaultInputMethod();
        // --- The indicator is shown unless both conditions are met
        boolean showIndicator = !(primary && secondary);
        // Both conditions met hides the indicator. Only the primary one gives the partial icon;
        // without the primary one the missing icon is shown.
        indicator.setImageResource(primary ? (secondary ? android.R.color.transparent : DrawableResIds.ic_indicator_partial) : DrawableResIds.ic_indicator_missing);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        if (tab4 != null) {
            tab4.setCustomView(fourthTab);
        }

        View fifthTab = (LinearLayout) LayoutInflater.from(KDHolder.getAppContext()).inflate(LayoutResIds.tab_item, null);
        ((TextView) fifthTab.findViewById(ResourceIds.tab_title)).setText(ResourceIds2.tab_fifth);
        ((ImageView) fifthTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableResIds.ic_tab_fifth);
        list.add((ImageView) fifthTab.findViewById(ResourceIds.tab_indicator));
        fifthTab.findViewById(ResourceIds.tab_indicator).setVisibility(View.GONE);
        TabLayout.Tab tab5 = layout.getTabAt(UIControls.getPageIndexHelp());
        if (tab5 != null) {
            tab5.setCustomView(fifthTab);
        }

        View sixthTab = (LinearLayout) LayoutInflater.from(KDHolder.getAppContext()).inflate(LayoutResIds.tab_item, null);
        ((TextView) sixthTab.findViewById(ResourceIds.tab_title)).setText(ResourceIds2.tab_sixth);
        ((ImageView) sixthTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableResIds.ic_tab_sixth);
        sixthTab.findViewById(ResourceIds.tab_indicator).setVisibility(View.GONE);
        TabLayout.Tab tab6 = layout.getTabAt(UIControls.getPageIndexLayers());
        if (tab6 != null) {
            tab6.setCustomView(sixthTab);
        }

        View seventhTab = (LinearLayout) LayoutInflater.from(KDHolder.getAppContext()).inflate(LayoutResIds.tab_item, null);
        ((TextView) seventhTab.findViewById(ResourceIds.tab_title)).setText(ResourceIds2.tab_seventh);
        ((ImageView) seventhTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableResIds.ic_tab_seventh);
        seventhTab.findViewById(ResourceIds.tab_indicator).setVisibility(View.GONE);
        TabLayout.Tab tab7 = layout.getTabAt(UIControls.getPageIndexTools());
        if (tab7 != null) {
            tab7.setCustomView(seventhTab);
        }

        layout.requestLayout();
        return list;
    }

    /**
     * Draws a bitmap at DP coordinates if it is not null.
     * Rendering failures are ignored.
     *
     * @param canvas target canvas
     * @param bitmap bitmap to draw
     * @param left left coordinate in DP
     * @param top top coordinate in DP
     * @param paint paint for rendering this bitmap
     */
    public static void drawBitmapSafe(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
        // A null bitmap is skipped; exceptions while drawing are ignored.
        if (bitmap == null) return;
        try {
            canvas.drawBitmap(bitmap, left * StyleHelper.density, top * StyleHelper.density, paint);
        } catch (Exception e) {
            // Silently ignore rendering failures
        }
    }

    /**
     * Creates a paint with a font loaded from a file and a 20dp text size.
     *
     * @param key      paint ID
     * @param fontFile font file
     * @return configured paint
     */
    private static Paint createFontPaint(int key, File fontFile) {

        // This changes the cached paint for key in place. After a preview, every getPaint(38) user
        // draws with this file's typeface at 20 DP.
        Paint fontPaint = getPaint(key);
        // Typeface.createFromFile throws when the file cannot be read as a font; nothing here
        // catches that.
        fontPaint.setTypeface(Typeface.createFromFile(fontFile));
        fontPaint.setTextSize(dpToPixels(20));
        return fontPaint;
    }

    /**
     * Finds a View by id within a parent layout and applies primary text styling.
     *
     * @param id resource id of the view
     * @param parent container layout
     * @return styled view
     */
    public static TextView findTextView(int id, View parent) {
        View textView = parent.findViewById(id);
        return styleTextPrimary(textView);
    }

    /**
     * Draws a portion of a bitmap defined by source and destination rectangles.
     * Null bitmaps and rendering failures are ignored.
     *
     * @param canvas target canvas
     * @param bitmap source bitmap
     * @param src source clipping rectangle
     * @param dst destination rectangle
     * @param paint paint for rendering
     */
    public static void drawBitmapRegionSafe(Canvas canvas, Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        if (bitmap == null) return;

        try {
            canvas.drawBitmap(bitmap, src, dst, paint);
        } catch (Exception e) {
            // Rendering failures ignored
        }
    }

    /**
     * Returns a cached right-aligned badge drawable.
     *
     * @param idBadge resource id of the icon
     * @param title optional label text (null or empty for none)
     * @param keyCode part of the cache key
     * @param paintIdCode paint id used for the text
     * @return cached Drawable badge instance
     */
    public static Drawable getBadgeDrawable(int idBadge, String title, int keyCode, int paintIdCode) {
        return getBadgeDrawableCached(idBadge, title, keyCode, paintIdCode, false);
    }

    /**
     * Applies primary text styling to a TextView.
     * The text color changes based on current theme (light/dark).
     *
     * @param v accepts any View but expects it to be a TextView
     * @return the same View cast as TextView
     */
    public static TextView styleTextPrimary(View v) {

        TextView text = (TextView)v;
        text.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        return text;
    }

    /**
     * Draws a bitmap narrowed by the given left and right margins.
     *
     * @param canvas target canvas
     * @param bitmap bitmap used for cropping
     * @param left left coordinate in DP
     * @param top top coordinate in DP
     * @param cropLeft left margin to remove in DP
     * @param cropRight right margin to remove in DP
     * @param paint paint for rendering
     */
    public static void drawBitmapCropped(Canvas canvas, Bitmap bitmap, float left, float top, float cropLeft, float cropRight, Paint paint) {
        if (bitmap == null) return;
        int fullWidth = bitmap.getWidth();
        // The width must stay positive. 200 px at density 2 with crops of 10 and 5 DP gives 200 -
        // 20 - 10 = 170 px.
        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, (int)(fullWidth - cropLeft * StyleHelper.density - cropRight * StyleHelper.density), bitmap.getHeight());
        Canvas c = new Canvas(cropped);
        c.drawBitmap(bitmap, -cropLeft * StyleHelper.density, 0, null);
        canvas.drawBitmap(cropped, left * StyleHelper.density, top * StyleHelper.density, paint);
    }

    /**
     * Returns a Drawable badge with icon + optional label while caching the result.
     * The badge is scaled to the launcher icon size and widened to fit the label.
     *
     * @param idBadge      resource ID of the icon
     * @param title        optional label text
     * @param keyCode      part of the cache key
     * @param paintIdCode  paint used for text measurement/drawing
     * @param centered     whether the label box is centered or right-aligned
     * @return cached badge Drawable, or null without activity
     */
    public static Drawable getBadgeDrawableCached(int idBadge, String title, int keyCode, int paintIdCode, boolean centered) {

        // --- Check cache to avoid re-generating identical badge bitmaps

        if (!StyleHelper.badgeCache.containsKey(idBadge + title + keyCode)) {


            // Without an activity nothing is cached and null is returned, so a later call retries.
            if (DesignerApp.getActivity() == null) return null;

            // --- Measure label width (if label exists)
            int width = 0;
            if (title != null && !title.isEmpty()) {
                width = (int)Math.ceil(measureTextWidth(paintIdCode, title));
            }

            // --- Decode scaled icon bitmap
            Bitmap bitmap = BitmapFactory.decodeResource(DesignerApp.getActivity().getResources(), idBadge, decodeOptions);
            // The width is at least the launcher icon size and grows to the label width.
            // launcherIconSize is 0 until initialize() has run, and createScaledBitmap throws for
            // a zero size.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(launcherIconSize, width), launcherIconSize, false);

            // --- Draw background rectangle + text if label exists
            Canvas canvas = new Canvas(bitmap);
            if (title != null && !title.isEmpty()) {

                Rect textBounds = new Rect();
                getPaint(paintIdCode).getTextBounds(title, 0, title.length(), textBounds);

                // --- Compute box position (centered or right-aligned) as left, top, right, bottom
                float centeredLeft = centered ? bitmap.getWidth() / 2f - width / 2f : bitmap.getWidth() - width;
                float centeredRight = centered ? bitmap.getWidth() / 2f + width / 2f : bitmap.getWidth();
                float centeredTop = bitmap.getHeight() - textBounds.height() - getTinySpacing();
                float centeredBottom = bitmap.getHeight();
                canvas.drawRect(centeredLeft, centeredTop, centeredRight, centeredBottom,
                        getPaint(DesignerApp.isDarkMode() ? 65 : 14));

                // --- Draw text inside badge
                canvas.drawText(title, centeredRight, centeredBottom - getTinySpacing(), getPaint(paintIdCode));
            }

            // --- Store drawable in cache
            StyleHelper.badgeCache.put(idBadge + title + keyCode,
                    new BitmapDrawable(DesignerApp.getActivity().getResources(), bitmap));
        }

        return (Drawable)StyleHelper.badgeCache.get((Object)(idBadge + title + keyCode));
    }

    /**
     * Applies primary styling and sets a string resource.
     *
     * @param text target TextView
     * @param res string resource id
     */
    public static TextView setTextResource(Object text, int res) {
        TextView textView = (TextView)text;
        StyleHelper.styleTextPrimary(textView).setText(res);
        return textView;
    }

    /**
     * Draws a checkered background pattern with 8 DP cells.
     * A base fill, the checker cells and a border are drawn with three fixed paints.
     *
     * @param canvas target canvas
     * @param x1 left coordinate in DP
     * @param y1 top coordinate in DP
     * @param x2 right coordinate in DP
     * @param y2 bottom coordinate in DP
     */
    public static void drawCheckeredBackground(Canvas canvas, float x1, float y1, float x2, float y2) {

        Paint backgroundFillPaint = StyleHelper.getPaint(31);
        Paint checkerPaint = StyleHelper.getPaint(85);
        Paint borderPaint = StyleHelper.getPaint(34);

        // --- Draw full background fill as a starting base for the pattern
        StyleHelper.drawScaledRect(canvas, x1, y1,
                x2, y2,
                backgroundFillPaint);

        // --- Determine whether the first row starts shifted by one cell
        boolean side = (x1 % 16 < 8) != (y1 % 16 < 8);

        int cellSize = 8;

        // --- Pre-calculate the first aligned grid start Y position
        float cellY = y1 - y1 % cellSize;

        // --- Outer loop: iterate over rows in 8 DP vertical steps
        while (cellY < y2) {

            // --- Calculate X start offset depending on row parity
            float cellX = cellSize * ((side) ? 1 : 0) + x1 - x1 % cellSize;

            // --- Inner loop: every other cell of the row
            while (cellX < x2) {
                StyleHelper.drawScaledRect(canvas, Math.max(x1, cellX), Math.max(y1, cellY),
                        Math.min(x2, cellX + cellSize), Math.min(y2, cellY + cellSize),
                        checkerPaint);
                cellX += cellSize * 2;
            }

            // --- Toggle side flag after each row
            side = !side;

            // --- Advance vertically to next cell row
            cellY += cellSize;
        }

        // --- Draw border around the checkered region
        StyleHelper.drawScaledRect(canvas, x1, y1,
                x2, y2,
                borderPaint);
    }

    /**
     * Returns a cached bitmap of launcher icon size with an optional label.
     *
     * @param resId The resource ID of the icon.
     * @param text  Optional label text.
     * @return cached bitmap
     */
    public static Bitmap getSquareBitmap(int resId, String text) {
        int size = launcherIconSize;
        return getLabeledBitmap(resId, text, size, size);
    }

    /**
     * Applies primary styling and sets spanned text.
     *
     * @param text target TextView
     * @param spanned text to set
     */
    public static TextView setTextSpanned(Object text, Spanned spanned) {
        TextView textView = (TextView)text;
        StyleHelper.styleTextPrimary(textView).setText(spanned);
        return textView;
    }

    /**
     * Draws a circle scaled by current density.
     *
     * @param canvas target canvas
     * @param x circle origin X in DP
     * @param y circle origin Y in DP
     * @param radius radius in DP
     * @param paint paint used for stroke or fill
     */
    public static void drawCircleScaled(Canvas canvas, float x, float y, float radius, Paint paint) {
        if (paint == null) return;
        canvas.drawCircle(x * StyleHelper.density, y * StyleHelper.density,
                radius * StyleHelper.density, paint);
    }

    /**
     * Returns a bitmap of an icon scaled to target width/height,
     * with an optional text label drawn in the lower right corner. Results are cached.
     *
     * @param imageResource drawable resource ID
     * @param title optional label text
     * @param targetWidth scaled width
     * @param targetHeight scaled height
     * @return cached bitmap
     */
    public static Bitmap getLabeledBitmap(int imageResource, String title, int targetWidth, int targetHeight) {

        // --- Check cache to avoid generating the bitmap twice
        if (!bitmapCache.containsKey(imageResource + title)) {

            Bitmap bitmap;
            // Without resources a 10 x 10 px blank bitmap is used, and it is cached like a real
            // one.
            if (KDHolder.getAppContext() == null || KDHolder.getAppContext().getResources() == null) {
                // Fallback: empty 10x10 bitmap
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = BitmapFactory.decodeResource(KDHolder.getAppContext().getResources(), imageResource, decodeOptions);
                // A width or height of 0 or less keeps the original size as a mutable copy.
                // getSquareBitmap hits this before initialize() sets launcherIconSize.
                bitmap = scaleBitmap(bitmap, targetWidth, targetHeight, false);
            }

            // --- Prepare canvas for drawing label rectangle + text
            Canvas canvas = new Canvas(bitmap);

            // --- Draw background rectangle + text if title is set
            if (title != null && !title.isEmpty()) {

                // --- Measure bounds of the label text
                Rect bounds = new Rect();
                Paint p = getPaint(13);
                if (p != null) {
                    getPaint(13).getTextBounds(title, 0, title.length(), bounds);
                }

                // --- Rectangle position depends on text width and bitmap size
                float rectLeft = bitmap.getWidth() - measureTextWidth(13, title);
                float rectRight = bitmap.getWidth();
                float rectTop = bitmap.getHeight() - bounds.height() - 6;
                float rectBottom = bitmap.getHeight();

                // --- Fill rectangle with standard theme background
                Paint fillPaint = getPaint(DesignerApp.isDarkMode() ? 65 : 14);
                canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, fillPaint);

                // --- Draw the text on top of the rectangle
                Paint textPaint = getPaint(13);
                canvas.drawText(title, rectRight, rectBottom, textPaint);
            }

            // --- Store result in cache before returning
            bitmapCache.put(imageResource + title, bitmap);
        }

        return (Bitmap)bitmapCache.get(imageResource + title);
    }

    /**
     * Applies primary styling and sets text.
     *
     * @param text target TextView
     * @param value text to set
     */
    public static TextView setTextString(Object text, String value) {
        TextView textView = (TextView)text;
        StyleHelper.styleTextPrimary(textView).setText(value);
        return textView;
    }

    /**
     * The toolbar height in DP, measured on first use (see getAvailableHeight).
     */
    public static float getUsableWidth() {
        if (StyleHelper.usableWidth == 0f) {
            updateKeyboardMetrics();
        }
        return StyleHelper.usableWidth;
    }

    /**
     * Runs right after the designer's controls are built: the toolbar and tab heights are taken
     * from them, and the light or dark theme is applied if the setting changed it.
     */
    public static void applyStyles() {
        updateKeyboardMetrics();
        DesignerApp.updateDarkMode();
    }

    /** Set while a design preview is drawn instead of the keyboard in use. */
    private static boolean previewMode = false;

    /**
     * Styles a heading text: bold, in the text colour for a dark or a light panel.
     *
     * @param tv   TextView to style
     * @param dark True on a dark panel
     */
    public static void styleTitle(TextView tv, boolean dark) {
        tv.setTextColor(StyleHelper.getColor(dark ? 86 : 5));
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
    }

    /**
     * Prepares a layout that lies over the keyboard: it takes all touches, so the keys below it
     * are not pressed, and gets the panel colour.
     *
     * @param layout Overlay layout
     * @param dark   True for the dark panel colour
     */
    public static void styleOverlay(RelativeLayout layout, boolean dark) {
        layout.setClickable(true);
        layout.setBackgroundColor(StyleHelper.getColor(dark ? 65 : 1));
    }

    /**
     * Gives a clickable text the link colour for a dark or a light panel.
     *
     * @param tv   TextView to style
     * @param dark True on a dark panel
     */
    public static void styleLink(TextView tv, boolean dark) {
        tv.setTextColor(StyleHelper.getColor(dark ? 2 : 3));
    }

    /**
     * Briefly shrinks a view and lets it grow back, to confirm a press.
     *
     * @param view View to animate
     */
    public static void animatePress(final View view) {
        if (view == null) return;
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }

    public static void setPreviewMode(boolean preview) {
        StyleHelper.previewMode = preview;
    }

    /**
     * The smallest top of the floating keyboard window in pixels: just below the status bar.
     *
     * @return Status bar height in pixels
     */
    public static int minWindowY() {
        return (int) (statusBarHeight * density);
    }

    /**
     * The height of the screen in landscape (its shorter side), in pixels. Against
     * getMarginReference it converts a landscape keyboard height from percent of the screen height
     * to percent of the screen width.
     */
    public static int getMarginLimit() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    /**
     * The width of the screen in landscape (its longer side), in pixels.
     */
    public static int getMarginReference() {
        return Math.max(1, Math.max(getScreenWidth(), getScreenHeight()));
    }

    /**
     * The height of the screen in portrait (its longer side), in pixels. Against getHeightReference
     * it converts a portrait keyboard height from percent of the screen height to percent of the
     * screen width.
     */
    public static int getHeightLimit() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    /**
     * The width of the screen in portrait (its shorter side), in pixels.
     */
    public static int getHeightReference() {
        return Math.max(1, Math.min(getScreenWidth(), getScreenHeight()));
    }

    /**
     * Where the designer's pages start, in DP: the toolbar and the tab strip above them. The
     * assistant measures its bands from here.
     */
    public static float getUnitSize() {
        return getUsableWidth() + getKeyboardHeight();
    }

    /**
     * Creates a Paint for drawing a white outline, such as the assistant's close box and the
     * frames around the items it points at.
     *
     * @return Styled white stroke Paint
     */
    public static Paint createWhiteStrokePaint() {
        // Key 35 again, like createRedStrokePaint: the latest of them is what getPaint(35) returns.
        Paint whiteStroke = createStyledPaint(35, 255, "FFFFFF", Paint.Style.STROKE);
        whiteStroke.setStrokeWidth(getSpacingXs());
        whiteStroke.setAntiAlias(true);
        return whiteStroke;
    }
}
