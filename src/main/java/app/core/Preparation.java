/*
 * Three public static int fields, each starting at zero, shared across the program.
 */
package app.core;

public abstract class Preparation {
    public static int mode = 0;
    public static int count = 0;
    public static int index = 0;
}
