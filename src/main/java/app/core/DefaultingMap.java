/*
 * HashMap whose reads go through lookup. A fallback, when set, answers every key. Otherwise a
 * linear scan of the entries finds the key, and a default is returned when it is absent.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultingMap extends HashMap {

    // When set, this value is returned for every key.
    private Object fallback = null;

    /**
     * Scans entries one by one rather than hashing, and matches a null key too. Any exception
     * during the scan is swallowed and the given default val is returned.
     */
    public Object lookup(Object id, Object val) {
        if (fallback != null) {
            return fallback;
        }

        try {
            for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) this.entrySet()) {
                if (id == null ? entry.getKey() == null : id.equals(entry.getKey())) {
                    val = entry.getValue();
                    break;
                }
            }
        } catch (Exception ignored) {}

        return val;
    }

    @Override
    public Object get(Object o) {
        // A missing key yields the Integer 0 rather than null.
        return lookup(o, 0);
    }

    @Override
    public boolean isEmpty() {
        // The map counts as non-empty whenever a fallback is set, even with no entries.
        return size() == 0 && fallback == null;
    }

}
