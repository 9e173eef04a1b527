/*
 * Collects route segments and their parent chains into one indexed list and serializes them as a
 * JSON array.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventLog {
    private final List entries = new ArrayList();

    /**
     * Recurses through getParent2 and stops at null or at an entry already in the list, so a
     * shared ancestor is added once. Each entry's node id is its list index.
     */
    public void addEntry(RouteSegment entry) {
        if (entry != null && !this.entries.contains(entry)) {
            this.entries.add(entry);
            entry.setNodeId(this.entries.indexOf(entry));
            addEntry(entry.getParent2());
        }
    }

    public JSONArray toJsonArray() {
        JSONArray list = new JSONArray();
        try {
            for (RouteSegment entry : (List<RouteSegment>) this.entries) {
                list.put(entry.toJson());
            }
        } catch (JSONException e) {
        }
        return list;
    }
}
