package app.core;

/**
 * Counters of the start sequence: mode counts the initDesignerUI runs in progress, count the
 * startDesigner calls and index the prepare calls, so each of those does its work once.
 */
public abstract class SearchConfig {
    public static int mode = 0;
    public static int count = 0;
    public static int index = 0;
}
