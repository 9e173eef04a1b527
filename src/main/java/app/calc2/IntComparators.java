/*
 * Builds comparators that order objects in ascending order by an int key taken from a
 * ToIntFunction.
 */
package app.calc2;

import java.util.Comparator;
import java.util.function.ToIntFunction;

public abstract class IntComparators {
    public static Comparator byIntKey(final ToIntFunction keyExtractor) {
        return Comparator.comparingInt(keyExtractor);
    }
}
