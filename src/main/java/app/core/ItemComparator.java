/*
 * Orders SpinnerItem objects through DesignerApp.compareImageLabels; arguments of other types fail
 * the cast.
 */
package app.core;

import java.util.Comparator;

import app.ui.SpinnerItem;

public final  class ItemComparator implements Comparator {
    @Override public final int compare(Object o1, Object o2) {
        return DesignerApp.compareImageLabels((SpinnerItem)o1, (SpinnerItem)o2);
    }
}
