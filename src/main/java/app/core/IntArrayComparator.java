/*
 * Orders int arrays by casting both arguments to int[] and delegating to
 * SymbolMatcher.compareFeatures.
 */
package app.core;

import java.util.Comparator;

public final class IntArrayComparator implements Comparator {

    @Override
    public final int compare(
            final Object o1, final Object o2)
    {
        return SymbolMatcher.compareFeatures((int[]) o1, (int[]) o2);
    }
}
