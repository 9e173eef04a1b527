/*
 * Holds color resource ids as public static int fields that are not final, so Java does not treat
 * them as compile-time constants: they are read at run time and cannot serve as switch case
 * labels.
 */
package app.res;

/**
 * Color resource ids. The first twelve have consecutive values, and the last skips one.
 */
public abstract class ColorResIds {
    public static int classicKeyboardBackground = 2131820546;
    public static int classicKeyboardIcon = 2131820547;
    public static int darkerThanBlackBackground = 2131820548;
    public static int darkerThanBlackIcon = 2131820549;
    public static int glassKeyboardBackground = 2131820550;
    public static int glassKeyboardIcon = 2131820551;
    public static int littleDinerBackground = 2131820552;
    public static int littleDinerIcon = 2131820553;
    /**
     * squareIcon has no matching Background field, while every other name here comes as a
     * Background and Icon pair.
     */
    public static int squareIcon = 2131820554;
    public static int stackedKeyboardBackground = 2131820555;
    public static int stackedKeyboardIcon = 2131820556;
    public static int triangleSymphonyBackground = 2131820557;
    public static int triangleSymphonyIcon = 2131820559;
}
