/*
 * Comparator that casts both items to KeyValuePair and defers to DesignerApp.compareAppLabels.
 */
package app.core;

import java.util.Comparator;

public final class SecondaryOrderComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        return DesignerApp.compareAppLabels((KeyValuePair) o, (KeyValuePair) o1);
    }
}
