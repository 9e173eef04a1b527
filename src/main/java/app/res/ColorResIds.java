package app.res;

/**
 * Color resource ids. a through l have consecutive values, and m skips one.
 */
public abstract class ColorResIds {
    public static int a = 2131820546;
    public static int b = 2131820547;
    public static int c = 2131820548;
    public static int d = 2131820549;
    public static int e = 2131820550;
    public static int f = 2131820551;
    public static int g = 2131820552;
    public static int h = 2131820553;
    public static int i = 2131820554;
    public static int j = 2131820555;
    public static int k = 2131820556;
    public static int l = 2131820557;
    public static int m = 2131820559;
}
