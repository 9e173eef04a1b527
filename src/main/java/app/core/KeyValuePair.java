/*
 * Plain key/value pair with static helpers that scan a list of pairs by key and build a sorted
 * list from strings. Sorting puts keys found in DesignerApp.getTabTitles first, in that list's
 * order, and sorts the rest by key text. toString shows the value.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyValuePair implements Comparable {

    public Object key;
    public Object value;

    public KeyValuePair(Object key, Object value){
        this.key = key;
        this.value = value;
    }

    /**
     * Linear scan that keeps the last match, so with duplicate keys the highest index is returned;
     * it returns -1 when the key is absent.
     */
    public static int indexOfKey(List sorted, Object key) {
        int occurs = -1;

        for (int i = 0; i < sorted.size(); i++) {
            if (((KeyValuePair)sorted.get(i)).key.equals(key)) {
                occurs = i;
            }
        }

        return occurs;
    }

    /**
     * Like indexOfKey, the last matching pair wins. The result is null when the key is absent or
     * when that pair's value is null.
     */
    public static Object valueForKey(List sorted, Object key) {
        Object occurs = null;

        for (int i = 0; i < sorted.size(); i++) {
            if (((KeyValuePair)sorted.get(i)).key.equals(key)) {
                occurs = ((KeyValuePair)sorted.get(i)).value;
            }
        }

        return occurs;
    }

    /**
     * Each string becomes both key and value, and Collections.sort then applies compareTo.
     */
    public static List sortedPairs(String[] items) {
        List sorted = new ArrayList();
        for (String item : items.clone()) {
            sorted.add(new KeyValuePair(item, item));
        }

        Collections.sort(sorted);
        return sorted;
    }

    public static boolean containsKey(List sorted, Object key) {
        return indexOfKey(sorted, key) != -1;
    }

    @Override
    public int compareTo(Object other) {
        // These tab-title checks look at other.toString(), which for a pair is its value, while
        // the final comparison uses the other key. For pairs from sortedPairs the key equals the
        // value, so the two agree.
        if (DesignerApp.getTabTitles().contains(key.toString())
                && ! DesignerApp.getTabTitles().contains(other.toString())) {
            return -1;
        }

        if (! DesignerApp.getTabTitles().contains(key.toString())
                && DesignerApp.getTabTitles().contains(other.toString())) {
            return 1;
        }

        if (DesignerApp.getTabTitles().contains(key.toString())
                && DesignerApp.getTabTitles().contains(other.toString())) {
            // When both are in the tab titles they are ordered by position there. For example,
            // indexes 2 and 0 give 2, so this pair sorts after the other.
            return  DesignerApp.getTabTitles().indexOf(key.toString())
                    - DesignerApp.getTabTitles().indexOf(other.toString());
        }

        return key.toString().compareTo(((KeyValuePair)other).key.toString());
    }

    @Override
    public String toString() {
        return value.toString();
    }

}
