package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.ResourceIds2;

public class JsonDiff {

    /**
     * Keys skipped in both passes of diff, so changes to these fields never produce an entry.
     */
    private static final List<String> IGNORED_KEYS = new ArrayList<String>(){
        { add("ID"); add("PoTe"); add("PoNu"); add("PoPh"); add("PoCa");
        add("LaTe"); add("LaNu"); add("LaPh"); add("LaCa"); }
    };

    private final String id;
    private final String path;
    private String oldValue;
    private final String newValue;

    public JsonDiff(String id, String path, String oldValue, String newValue) {
        this.id = id;
        this.path = path;
        // Values starting with a backslash-u escape are parsed as key sequences and stored in
        // their string form; other values are kept as given. A null value throws here.
        this.oldValue = oldValue.startsWith("\\u") ? KeySequence.parseKeys(oldValue).toString() : oldValue;
        this.newValue = newValue.startsWith("\\u") ? KeySequence.parseKeys(newValue).toString() : newValue;
    }

    /**
     * prefix starts each path at this level. Nested objects and array items are diffed with only
     * their own key as prefix, so each path shows just the nearest parent key, for example "a.b"
     * for field b inside object a.
     */
    public static List<JsonDiff> diff(String prefix, JSONObject source, JSONObject target) {
        List<JsonDiff> diffs = new ArrayList<>();
        // A null on either side gives an empty list rather than an entry.
        if (source == null || target == null) { return diffs; }
        Iterator<String> keys = source.keys();

        try {
            // The source object's ID is attached to every entry this level creates in the first
            // pass; the second pass uses the target's ID.
            String id = source.has("ID") ? source.getString("ID") : "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (!IGNORED_KEYS.contains(key)) {
                    if (source.get(key) instanceof Integer) {
                        String value = source.getInt(key) + "";
                        if (target.has(key)) {
                            // A target number equal to its int form is written without decimals.
                            // So source 5 against target 5.0 compares "5" with "5" and matches,
                            // while target 5.5 gives "5.5" and is reported as a change.
                            String otherValue = target.getDouble(key) == target.getInt(key) ? target.getInt(key) + "" : target.getDouble(key) + "";
                            if (value.equals(otherValue) == false) {
                                diffs.add(new JsonDiff(id, prefix + "." + key, value, otherValue));
                            }
                        }
                        else {
                            diffs.add(new JsonDiff(id, prefix + "." + key, value, ""));
                        }
                    }
                    if (source.get(key) instanceof Double) {
                        // Doubles are compared by Java's decimal text, so source 2.0 against
                        // target 2 compares "2.0" with "2.0" and matches.
                        String value = source.getDouble(key) + "";
                        if (target.has(key)) {
                            String otherValue = target.getDouble(key) + "";
                            if (value.equals(otherValue) == false) {
                                diffs.add(new JsonDiff(id, prefix + "." + key, value, otherValue));
                            }
                        }
                        else {
                            diffs.add(new JsonDiff(id, prefix + "." + key, value, ""));
                        }
                    }
                    if (source.get(key) instanceof String) {
                        String value = source.getString(key);
                        if (target.has(key)) {
                            String otherValue = target.getString(key);
                            if (value.equals(otherValue) == false) {
                                diffs.add(new JsonDiff(id, prefix + "." + key, value, otherValue));
                            }
                        }
                        else {
                            diffs.add(new JsonDiff(id, prefix + "." + key, value, ""));
                        }
                    }
                    if (source.get(key) instanceof JSONObject) {
                        if (target.has(key)) {
                            diffs.addAll(diff(key, (JSONObject) source.get(key), target.getJSONObject(key)));
                        }
                        else {
                            // A nested object missing from the target is reported as a single
                            // entry with empty values, not field by field.
                            diffs.add(new JsonDiff(id, prefix + "." + key, "", ""));
                        }
                    }
                    if (source.get(key) instanceof JSONArray) {
                        if (target.has(key)) {
                            int i = 0;
                            // Items are paired by index. Two objects at the same position are
                            // diffed. Any other pairing, including source items beyond the
                            // target's length, adds an ADDED entry. For example, source length 3
                            // and target length 1 give one comparison and two ADDED entries.
                            while (i < source.getJSONArray(key).length()) {
                                if (target.getJSONArray(key).length() > i
                                        && source.getJSONArray(key).get(i) instanceof JSONObject
                                        && target.getJSONArray(key).get(i) instanceof JSONObject) {
                                    diffs.addAll(diff(key, (JSONObject) source.getJSONArray(key).get(i), (JSONObject) target.getJSONArray(key).get(i)));
                                }
                                else {
                                    diffs.add(new JsonDiff(id, "ADDED." + key, "", ""));
                                }

                                i++;
                            }
                            // Target items past the source's length each add a DELETED entry. Like
                            // ADDED, these paths carry no prefix.
                            while (i < target.getJSONArray(key).length()) {
                                diffs.add(new JsonDiff(id, "DELETED." + key, "", ""));
                                i++;
                            }
                        }
                        else {
                            diffs.add(new JsonDiff(id, prefix + "." + key, "", ""));
                        }
                    }
                }
            }

            // Second pass: each non-ignored target key that is absent from the source adds an
            // entry with empty values under the target's ID.
            keys = target.keys();
            id = target.has("ID") ? target.getString("ID") : "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (!IGNORED_KEYS.contains(key) && source.has(key) == false) {
                    diffs.add(new JsonDiff(id, prefix + "." + key, "", ""));
                }
            }
        }
        catch (JSONException e) {
            // A JSON type error stops the scan at this level, and the entries found before it are
            // still returned.
            e.printStackTrace();
        }

        return diffs;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public String describe() {
        // Gives a suffix of new value, separator resource and old value only when both values are
        // non-empty. Entries with an empty side give an empty string.
        return !oldValue.isEmpty() && !newValue.isEmpty() ?
                String.format(": %s %s %s", newValue, StringResources.getString2(ResourceIds2.diffSeparator), oldValue) : "";
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public String toString() {
        return String.format("%s: %s -> %s", path, oldValue, newValue);
    }
}
