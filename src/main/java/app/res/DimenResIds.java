/*
 * Three consecutive dimension resource ids whose names refer to fonts.
 */
package app.res;

public abstract class DimenResIds {
    public static int font_alt = 2131296256;
    public static int font_default = 2131296257;
    public static int font_label = 2131296258;
}
