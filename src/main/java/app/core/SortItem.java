/*
 * Sortable entry with a key, a display label and a value. It is ordered like KeyValuePair but
 * reads the other item's key directly. toString shows a KeyboardKey's output when it holds any
 * keys, otherwise the key's name, and for any other value that value's own text.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import app.keyboard.KeyboardKey;

public class SortItem implements Comparable {

    public Object key;
    public String label;
    public Object value;

    public SortItem(Object key, Object value, String label){
        this.key = key;
        this.value = value;
        this.label = label;
    }

    /**
     * Copies each pair's key and value into a SortItem with an empty label; the input must hold
     * only KeyValuePair items.
     */
    public static List withEmptyLabels(List items) {
        List sorted = new ArrayList();
        for (KeyValuePair item : (List<KeyValuePair>)items) {
            sorted.add(new SortItem(item.key, item.value, ""));
        }

        return sorted;
    }

    /**
     * Linear scan that returns the last index whose key equals the given key, or -1.
     */
    public static int lastIndexOfKey(List sorted, Object key) {
        int occurs = -1;

        for (int i = 0; i < sorted.size(); i++) {
            if (((SortItem)sorted.get(i)).key.equals(key)) {
                occurs = i;
            }
        }

        return occurs;
    }

    @Override
    public int compareTo(Object other) {
        // Keys found in the tab titles sort first, in tab-title order, and the rest sort by key
        // text. The other item is checked through its key, the same as this one.
        if (DesignerApp.getTabTitles().contains(key.toString())
                && ! DesignerApp.getTabTitles().contains(((SortItem)other).key.toString())) {
            return -1;
        }

        if (! DesignerApp.getTabTitles().contains(key.toString())
                && DesignerApp.getTabTitles().contains(((SortItem)other).key.toString())) {
            return 1;
        }

        if (DesignerApp.getTabTitles().contains(key.toString())
                && DesignerApp.getTabTitles().contains(((SortItem)other).key.toString())) {
            // For example, tab-title indexes 1 and 3 give -2, so this item sorts first.
            return  DesignerApp.getTabTitles().indexOf(key.toString())
                    - DesignerApp.getTabTitles().indexOf(((SortItem)other).key.toString());
        }

        // Plain String comparison of the key texts, so uppercase letters sort before lowercase
        // ones.
        return key.toString().compareTo(((SortItem)other).key.toString());
    }

    @Override
    public String toString() {
        if (value instanceof KeyboardKey) {
            // A key with an empty output shows its name instead.
            return ((KeyboardKey)value).getOutput().keyCount() > 0 ?
                    ((KeyboardKey)value).getOutput().toString() :
                    ((KeyboardKey)value).getName();
        }

        return value.toString();
    }
}
