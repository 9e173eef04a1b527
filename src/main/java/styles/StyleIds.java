/*
 * Holds one static, non-final int identifier value for a base theme.
 */
package styles;

public abstract class StyleIds {

    public static int baseTheme = 0x7f1504b5;

}
