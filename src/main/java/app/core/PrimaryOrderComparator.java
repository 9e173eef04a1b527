/*
 * Comparator that casts both items to KeyValuePair and defers to DesignerApp.compareByLabel.
 */
package app.core;

import java.util.Comparator;

public final class PrimaryOrderComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return DesignerApp.compareByLabel((KeyValuePair) o1, (KeyValuePair) o2);
    }
}
