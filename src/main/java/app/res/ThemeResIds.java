/*
 * Theme resource ids with consecutive values; a is the theme KeyboardDesignDialog passes when it
 * constructs its Dialog.
 */
package app.res;

public abstract class ThemeResIds {
    public static int a = 2132083906;
    public static int b = 2132083907;
    public static int DesignDialogStyle = 2132083908;
    public static int Kd6Dialog = 2132083909;
    public static int SettingsDialog = 2132083910;
    public static int dialogTheme = 2132083911;
    public static int dialog_theme = 2132083912;
}
