package app.res;

public abstract class ThemeResIds {
    /**
     * KeyboardDesignDialog passes a as the theme when it creates its Dialog.
     */
    public static int a = 2132083906;
    public static int b = 2132083907;
}
