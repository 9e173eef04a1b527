/*
 * Supplies shared, lazily built icon objects for keyboard keys, each holding a type code, a
 * position and a bitmap. The static getters keep one cached KeyIcon per type code. The first call
 * creates it; later calls only update its size parameter, so every caller of a given getter shares
 * one instance, including its position and bitmap. getBitmap loads the drawable for the type on
 * first use, scaled to an ICON_SIZE square, and keeps it until setBitmap or setHighlight replaces
 * it. Callers place an icon with setPosition and test touches with contains, passing the hit-box
 * size themselves.
 */
package app.keyboard;

import android.graphics.Bitmap;

import app.core.StyleHelper;
import app.res.DrawableResIds;

public class KeyIcon {
    /**
     * Icon edge in pixels: 40 dp passed through StyleHelper.dpToPixels and truncated to int. Every
     * resource bitmap in this class is scaled to this square.
     */
    public static final int ICON_SIZE = (int) StyleHelper.dpToPixels(40.0f);
    /**
     * Highlight icons for indices 1 to 3, built by getHighlightIcon with type codes 201 to 203.
     */
    private static KeyIcon cachedHighlightIcon1 = null;
    private static KeyIcon cachedHighlightIcon2 = null;
    private static KeyIcon cachedHighlightIcon3 = null;
    /**
     * One lazily created instance per type code, filled by the matching getIconTypeN getter and
     * never cleared in this class.
     */
    private static KeyIcon cachedIconType1 = null;
    private static KeyIcon cachedIconType10 = null;
    private static KeyIcon cachedIconType11 = null;
    private static KeyIcon cachedIconType12 = null;
    private static KeyIcon cachedIconType13 = null;
    private static KeyIcon cachedIconType14 = null;
    private static KeyIcon cachedIconType15 = null;
    private static KeyIcon cachedIconType16 = null;
    private static KeyIcon cachedIconType17 = null;
    private static KeyIcon cachedIconType18 = null;
    private static KeyIcon cachedIconType19 = null;
    private static KeyIcon cachedIconType2 = null;
    private static KeyIcon cachedIconType20 = null;
    private static KeyIcon cachedIconType21 = null;
    private static KeyIcon cachedIconType22 = null;
    private static KeyIcon cachedIconType23 = null;
    private static KeyIcon cachedIconType24 = null;
    private static KeyIcon cachedIconType25 = null;
    private static KeyIcon cachedIconType3 = null;
    private static KeyIcon cachedIconType4 = null;
    private static KeyIcon cachedIconType5 = null;
    private static KeyIcon cachedIconType6 = null;
    private static KeyIcon cachedIconType7 = null;
    private static KeyIcon cachedIconType8 = null;
    private static KeyIcon cachedIconType9 = null;
    /**
     * Null until getBitmap, setBitmap or setHighlight fills it; getBitmap treats null as not
     * loaded yet.
     */
    private Bitmap bitmap = null;
    /**
     * Overwritten from the getter argument each time a cached instance is requested; stays -1 for
     * types 11 and 12 and for highlight icons.
     */
    private int sizeParam;
    /**
     * Type code fixed by the creating getter; getBitmap switches on it to choose the drawable, and
     * 201 to 203 select generated labels.
     */
    private int type;
    /**
     * Denominator shown in the label of types 201 to 203, e.g. variant 4 on type 202 renders
     * "2/4"; defaults to 1.
     */
    private int variant = 1;
    /**
     * Top-left corner used by contains; 0 until setPosition is called.
     */
    private float xPosition;
    private float yPosition;

    /**
     * Leaves bitmap null so the drawable is loaded only when getBitmap is first called.
     */
    public KeyIcon(int type, int sizeParam) {
        this.type = type;
        this.sizeParam = sizeParam;
    }

    /**
     * Returns the shared type-1 icon. The first call creates it with size parameter i; later calls
     * overwrite the size on the same object, so references handed out earlier see the change. The
     * other numbered getters repeat this pattern for their own type code.
     */
    public static KeyIcon getIconType1(int i) {
        KeyIcon keyIcon = cachedIconType1;
        // On the null path the new instance goes straight into the field, which the return
        // statement then reads, so both paths return the cached object.
        if (keyIcon == null) {
            cachedIconType1 = new KeyIcon(1, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType1;
    }

    public static KeyIcon getIconType2(int i) {
        KeyIcon keyIcon = cachedIconType2;
        if (keyIcon == null) {
            cachedIconType2 = new KeyIcon(2, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType2;
    }

    public static KeyIcon getIconType3(int i) {
        KeyIcon keyIcon = cachedIconType3;
        if (keyIcon == null) {
            cachedIconType3 = new KeyIcon(3, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType3;
    }

    public static KeyIcon getIconType4(int i) {
        KeyIcon keyIcon = cachedIconType4;
        if (keyIcon == null) {
            cachedIconType4 = new KeyIcon(4, i);
        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType4;
    }

    public static KeyIcon getIconType5(int i) {
        KeyIcon keyIcon = cachedIconType5;
        if (keyIcon == null) {
            cachedIconType5 = new KeyIcon(5, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType5;
    }

    public static KeyIcon getIconType6(int i) {
        KeyIcon keyIcon = cachedIconType6;
        if (keyIcon == null) {
            cachedIconType6 = new KeyIcon(6, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType6;
    }

    /**
     * Only getHighlightIcon calls this, and only right after creating an instance.
     */
    private void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * Unlike the other getters, this one reloads the bitmap on every call, picking the active or
     * inactive drawable. The icon therefore reflects the latest flag and replaces any bitmap set
     * earlier through setHighlight or setBitmap.
     */
    public static KeyIcon getIconType7(int i, boolean active) {
        KeyIcon keyIcon = cachedIconType7;
        if (keyIcon == null) {
            cachedIconType7 = new KeyIcon(7, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        cachedIconType7.setBitmap(StyleHelper.loadScaledResourceBitmap(active ? DrawableResIds.iconType7 : DrawableResIds.iconType7Inactive, ICON_SIZE, ICON_SIZE));
        return cachedIconType7;
    }

    public static KeyIcon getIconType8(int i) {
        KeyIcon keyIcon = cachedIconType8;
        if (keyIcon == null) {
            cachedIconType8 = new KeyIcon(8, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType8;
    }

    public static KeyIcon getIconType9(int i) {
        KeyIcon keyIcon = cachedIconType9;
        if (keyIcon == null) {
            cachedIconType9 = new KeyIcon(9, i);

        } else {
            keyIcon.setSizeParam(i);
        }
        return cachedIconType9;
    }

    public static KeyIcon getIconType10(int i) {
        KeyIcon keyIcon = cachedIconType10;
        if (keyIcon == null) {
            cachedIconType10 = new KeyIcon(10, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType10;
    }

    /**
     * Creates the type-11 icon with size parameter -1; because this getter takes no argument, the
     * size is never changed afterward.
     */
    public static KeyIcon getIconType11() {
        KeyIcon keyIcon = cachedIconType11;
        if (keyIcon == null) {
            cachedIconType11 = new KeyIcon(11, -1);

        }
        return cachedIconType11;
    }

    /**
     * Same as getIconType11, for type 12: the size parameter stays -1.
     */
    public static KeyIcon getIconType12() {
        KeyIcon keyIcon = cachedIconType12;
        if (keyIcon == null) {
            cachedIconType12 = new KeyIcon(12, -1);

        }
        return cachedIconType12;
    }

    public static KeyIcon getIconType13(int i) {
        KeyIcon keyIcon = cachedIconType13;
        if (keyIcon == null) {
            cachedIconType13 = new KeyIcon(13, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType13;
    }

    public static KeyIcon getIconType16(int i) {
        KeyIcon keyIcon = cachedIconType16;
        if (keyIcon == null) {
            cachedIconType16 = new KeyIcon(16, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType16;
    }

    public static KeyIcon getIconType17(int i) {
        KeyIcon keyIcon = cachedIconType17;
        if (keyIcon == null) {
            cachedIconType17 = new KeyIcon(17, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType17;
    }

    public static KeyIcon getIconType18(int i) {
        KeyIcon keyIcon = cachedIconType18;
        if (keyIcon == null) {
            cachedIconType18 = new KeyIcon(18, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType18;
    }

    /**
     * Maps index 1, 2 or 3 to a shared label icon of type 201, 202 or 203; any other index returns
     * null. The variant is applied only when the instance is first created, so later calls with a
     * different variant get the original label. For example, (2, 5) followed by (2, 7) both yield
     * "2/5".
     */
    public static KeyIcon getHighlightIcon(int index, int variant) {
        if (index == 1) {
            if (cachedHighlightIcon1 == null) {
                cachedHighlightIcon1 = new KeyIcon(201, -1);
                cachedHighlightIcon1.setVariant(variant);
            }
            return cachedHighlightIcon1;
        } else if (index != 2) {
            // Index 3 is handled here and every other value is rejected; the last else branch
            // below handles index 2.
            if (index != 3) {
                return null;
            }
            if (cachedHighlightIcon3 == null) {
                cachedHighlightIcon3 = new KeyIcon(203, -1);
                cachedHighlightIcon3.setVariant(variant);
            }
            return cachedHighlightIcon3;
        } else if (cachedHighlightIcon2 != null) {
            return cachedHighlightIcon2;
        } else {
            cachedHighlightIcon2 = new KeyIcon(202, -1);
            cachedHighlightIcon2.setVariant(variant);
            return cachedHighlightIcon2;
        }
    }

    public static KeyIcon getIconType23(int i) {
        KeyIcon keyIcon = cachedIconType23;
        if (keyIcon == null) {
            cachedIconType23 = new KeyIcon(23, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType23;
    }

    public static KeyIcon getIconType24(int i) {
        KeyIcon keyIcon = cachedIconType24;
        if (keyIcon == null) {
            cachedIconType24 = new KeyIcon(24, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType24;
    }

    public static KeyIcon getIconType25(int i) {
        KeyIcon keyIcon = cachedIconType25;
        if (keyIcon == null) {
            cachedIconType25 = new KeyIcon(25, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType25;
    }

    public static KeyIcon getIconType20(int i) {
        KeyIcon keyIcon = cachedIconType20;
        if (keyIcon == null) {
            cachedIconType20 = new KeyIcon(20, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType20;
    }

    public static KeyIcon getIconType21(int i) {
        KeyIcon keyIcon = cachedIconType21;
        if (keyIcon == null) {
            cachedIconType21 = new KeyIcon(21, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType21;
    }

    public static KeyIcon getIconType22(int i) {
        KeyIcon keyIcon = cachedIconType22;
        if (keyIcon == null) {
            cachedIconType22 = new KeyIcon(22, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType22;
    }

    public static KeyIcon getIconType19(int i) {
        KeyIcon keyIcon = cachedIconType19;
        if (keyIcon == null) {
            cachedIconType19 = new KeyIcon(19, i);

        } else {
            keyIcon.setSizeParam(i);

        }
        return cachedIconType19;
    }

    public float getX() {
        return this.xPosition;
    }

    public float getY() {
        return this.yPosition;
    }

    /**
     * Hit test against an axis-aligned square of side size at the stored position. The bounds are
     * exclusive: with the position at x 10 and size 40, only 10 < x < 50 counts, so a touch
     * exactly on an edge misses. The caller's size is used, not ICON_SIZE.
     */
    public boolean contains(float x, float y, int size) {
        float left = this.xPosition;
        if (x <= left || x >= left + ((float) size)) {
            return false;
        }
        float top = this.yPosition;
        return y > top && y < top + ((float) size);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Called by the getters on every reuse of a cached instance.
     */
    public void setSizeParam(int i) {
        this.sizeParam = i;
    }

    /**
     * The getters do not reset positions, so a reused cached icon keeps its last position until
     * this is called again.
     */
    public void setPosition(float x, float y) {
        this.xPosition = x;
        this.yPosition = y;
    }

    /**
     * Replaces the bitmap outright, ignoring the type: 2 loads the iconType24 drawable, any other
     * value loads iconType1. Because instances are shared, this changes the picture for every
     * holder of this icon until another bitmap is set.
     */
    public void setHighlight(int i) {
        this.bitmap = StyleHelper.loadScaledResourceBitmap(i == 2 ? DrawableResIds.iconType24 : DrawableResIds.iconType1, ICON_SIZE, ICON_SIZE);
    }

    public int getType() {
        return this.type;
    }

    /**
     * Loads the type's drawable on the first call and returns the same Bitmap afterwards. When the
     * type matches no case the field stays null, so null is returned and loading is tried again on
     * each call.
     */
    public Bitmap getBitmap() {
        if (this.bitmap == null) {
            switch (this.type) {
                case 1:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType1, ICON_SIZE, ICON_SIZE);
                    break;
                case 2:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType2, ICON_SIZE, ICON_SIZE);
                    break;
                case 3:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType3, ICON_SIZE, ICON_SIZE);
                    break;
                case 4:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType4, ICON_SIZE, ICON_SIZE);
                    break;
                case 5:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType5, ICON_SIZE, ICON_SIZE);
                    break;
                case 6:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType6, ICON_SIZE, ICON_SIZE);
                    break;
                case 7:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType7, ICON_SIZE, ICON_SIZE);
                    break;
                case 8:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType8, ICON_SIZE, ICON_SIZE);
                    break;
                case 9:
                // Types 9 and 23 share one drawable.
                case 23:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType9, ICON_SIZE, ICON_SIZE);
                    break;
                case 10:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType10, ICON_SIZE, ICON_SIZE);
                    break;
                case 11:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType11, ICON_SIZE, ICON_SIZE);
                    break;
                case 12:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType12, ICON_SIZE, ICON_SIZE);
                    break;
                case 13:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType13, ICON_SIZE, ICON_SIZE);
                    break;
                case 14:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType14, ICON_SIZE, ICON_SIZE);
                    break;
                case 15:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType15, ICON_SIZE, ICON_SIZE);
                    break;
                case 16:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType16, ICON_SIZE, ICON_SIZE);
                    break;
                case 17:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType17, ICON_SIZE, ICON_SIZE);
                    break;
                case 18:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType18, ICON_SIZE, ICON_SIZE);
                    break;
                case 19:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType19, ICON_SIZE, ICON_SIZE);
                    break;
                case 20:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType20, ICON_SIZE, ICON_SIZE);
                    break;
                case 21:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType21, ICON_SIZE, ICON_SIZE);
                    break;
                case 22:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType22, ICON_SIZE, ICON_SIZE);
                    break;
                case 24:
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType24, ICON_SIZE, ICON_SIZE);
                    break;
                case 25:
                    // Type 25 reuses the type-20 drawable rather than one of its own.
                    this.bitmap = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconType20, ICON_SIZE, ICON_SIZE);
                    break;
                default:
                    // Highlight types get a generated label bitmap "n/variant" from
                    // StyleHelper.createLabelIcon instead of a resource, e.g. type 201 with
                    // variant 3 gets "1/3".
                    switch (this.type) {
                        case 201:
                            this.bitmap = StyleHelper.createLabelIcon("1/" + this.variant);
                            break;
                        case 202:
                            this.bitmap = StyleHelper.createLabelIcon("2/" + this.variant);
                            break;
                        case 203:
                            this.bitmap = StyleHelper.createLabelIcon("3/" + this.variant);
                            break;
                    }
            }
        }
        return this.bitmap;
    }
}
