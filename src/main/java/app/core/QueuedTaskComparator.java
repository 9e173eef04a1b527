/*
 * Orders KeyValuePair entries through DesignerApp.compareByLabel; other argument types fail the
 * cast.
 */
package app.core;

import java.util.Comparator;

public final  class QueuedTaskComparator implements Comparator {
    @Override public final int compare(Object o1, Object o2) {
        return DesignerApp.compareByLabel((KeyValuePair)o1, (KeyValuePair)o2);
    }
}
