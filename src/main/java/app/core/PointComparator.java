/*
 * Orders KeyValuePair objects by casting both arguments and delegating to
 * KeyboardDatabase.compareNames.
 */
package app.core;

import java.util.Comparator;

public final class PointComparator implements Comparator {

    @Override
    public final int compare(
            final Object o1, final Object o2) {
        return KeyboardDatabase.compareNames((KeyValuePair)o1, (KeyValuePair)o2);
    }
}
