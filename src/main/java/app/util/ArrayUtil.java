/*
 * Linear search for an int value in an array, where a null array counts as containing nothing.
 */
package app.util;

public abstract class ArrayUtil {

    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
