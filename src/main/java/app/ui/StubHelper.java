/*
 * Static hooks with empty bodies that return fixed values: null from getItems and getSelection,
 * false from isEnabled and hasPending. The setters, reset and clear have no effect.
 */
package app.ui;

import java.util.List;

public abstract class StubHelper {
    public static void reset() {

    }

    public static void setVisible(boolean visible) {

    }

    public static List getItems() {
        return null;
    }

    public static List getSelection() {
        return null;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void clear() {

    }

    public static boolean hasPending() {
        return false;
    }

    public static void setMode(int mode) {

    }

    public static void setEnabled(boolean enabled) {

    }
}
