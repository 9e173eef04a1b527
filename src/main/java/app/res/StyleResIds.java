/*
 * One static int field, a, assigned once at class load.
 */
package app.res;

public abstract class StyleResIds {
    public static int a = 2131755008;
}
