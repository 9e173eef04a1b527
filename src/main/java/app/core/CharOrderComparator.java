/*
 * Adapts DesignerApp.compareOptionLabels to a raw Comparator by casting both arguments to
 * KeyValuePair.
 */
package app.core;

import java.util.Comparator;

public final class CharOrderComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        return DesignerApp.compareOptionLabels((KeyValuePair) o, (KeyValuePair) o1);
    }
}
