package app.res;

/**
 * Dimension resource ids: three non-final ints with consecutive values.
 */
public abstract class DimenResIds {
    public static int a = 2131296256;
    public static int b = 2131296257;
    public static int c = 2131296258;
}
