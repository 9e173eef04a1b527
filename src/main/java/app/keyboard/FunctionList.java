/*
 * Keeps an ordered list of KeyboardKey functions in which each key's action position follows its
 * index. Inserting, moving and removing renumber the affected keys. Only moveUp and removeFunction
 * persist changes through KeyboardDatabase. The search methods filter by text and placement, and
 * keep only the first match when Entitlements disallows purchases. The whole list serializes to a
 * JSON object holding one array.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.StringResources;
import app.res.ResourceIds2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionList {
    /**
     * Raw list of KeyboardKey objects; positions set by the methods below mirror indices in this
     * list.
     */
    private final List items = new ArrayList<KeyboardKey>();

    public KeyboardKey addFunction(KeyboardKey obj) {
        items.add(obj);
        obj.setActionPosition(items.indexOf(obj));
        return obj;
    }

    /**
     * Every key is renumbered after the insert because all keys from pos onward shift up by one;
     * pos outside 0..size makes List.add throw.
     */
    public void insertFunction(int pos, KeyboardKey obj) {
        items.add(pos, obj);
        Iterator it = items.iterator();
        while (it.hasNext()) {
            KeyboardKey key = (KeyboardKey) it.next();
            key.setActionPosition(items.indexOf(key));
        }
    }

    /**
     * Builds an object whose FuLi entry is an array of each key's toJson(type, w) in list order; a
     * JSONException is swallowed, so the object may come back without the array.
     */
    public JSONObject toJsonArray(int type, int w) {
        JSONObject obj = new JSONObject();
        try {
            Iterator it = items.iterator();
            JSONArray arr = new JSONArray();
            while (it.hasNext())
                arr.put(((KeyboardKey) it.next()).toJson(type, w));
            obj.put("FuLi", arr);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * An empty list gives -1.
     */
    public int getFirstFunctionId() {
        return items.size() > 0 ?
                ((KeyboardKey) items.get(0)).getActionType() : -1;
    }

    /**
     * An idx at or beyond the list size falls back to the default function name resource.
     */
    public String getNameAt(int idx) {
        return items.size() > idx ?
                ((KeyboardKey) items.get(idx)).getName()
                : StringResources.getString2(ResourceIds2.defaultFunctionName);
    }

    /**
     * Clears and refills the caller's list, then returns that same list; without purchase
     * permission the size check admits only the first matching key.
     */
    public List filterInto(List filteredInto, String search, int placement) {
        filteredInto.clear();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            KeyboardKey key = (KeyboardKey) it.next();
            if (key.matches(search, placement)
                    && (Entitlements.isPurchaseAllowed() || filteredInto.size() == 0))
                filteredInto.add(key);
        }
        return filteredInto;
    }

    /**
     * Same filter as filterInto, but a list is created only on the first match, so no match
     * returns null rather than an empty list.
     */
    public List findMatches(String search, int keyPlacement) {
        List<KeyboardKey> result = null;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            KeyboardKey key = (KeyboardKey) it.next();
            if (key.matches(search, keyPlacement)
                    && (Entitlements.isPurchaseAllowed() || result == null)) {
                if (result == null)
                    result = new ArrayList<KeyboardKey>();
                result.add(key);
            }
        }
        return result;
    }

    public int size2() {
        return items.size();
    }

    /**Internal field getter*/
    public List getItems() {
        // Returns the backing list itself, so edits through it skip the renumbering and saving
        // done here.
        return items;
    }

    /**
     * Position 0 is always editable. Otherwise keys are walked up to fun, pooling language and
     * placement strings in one list; a key other than fun that adds a new string sets found. Only
     * the first key lacking languages or placements is checked: found is set if it is fun and the
     * pool is non-empty. Example: [A with language en, fun] gives true; [A with nothing, fun with
     * nothing] gives false.
     */
    public boolean isLabelEditable(KeyboardKey fun) {
        if (fun.getActionPosition() == 0) return true;
        Iterator itAll = items.iterator();
        boolean found = false;
        boolean searched = false;
        List<String> allSameLanguageAndPlacement = new ArrayList<String>();
        while (itAll.hasNext()) {
            KeyboardKey candidate = (KeyboardKey) itAll.next();
            if (candidate.getLanguages() != null) {
                Iterator itLangs = candidate.getLanguages().iterator();
                while (itLangs.hasNext()) {
                    String lang = (String) itLangs.next();
                    if (!allSameLanguageAndPlacement.contains(lang)) {
                        if (!fun.equals(candidate))
                            found = true;
                        allSameLanguageAndPlacement.add(lang);
                    }
                }
            }
            if (candidate.getLanguages() == null || candidate.getLanguages().size() == 0) {
                if (!searched) {
                    if (allSameLanguageAndPlacement.size() > 0 && fun.equals(candidate)) {
                        found = true;
                        searched = true;
                    }
                    searched = true;
                }
            }
            if (candidate.getPlacements() != null) {
                Iterator itPlacements = candidate.getPlacements().iterator();
                while (itPlacements.hasNext()) {
                    Object placement = itPlacements.next();
                    if (!allSameLanguageAndPlacement.contains(placement.toString())) {
                        if (!fun.equals(candidate))
                            found = true;
                        allSameLanguageAndPlacement.add(placement.toString());
                    }
                }
            }
            if (candidate.getPlacements() == null || candidate.getPlacements().size() == 0) {
                if (!searched) {
                    if (allSameLanguageAndPlacement.size() > 0 && fun.equals(candidate)) {
                        found = true;
                        searched = true;
                    }
                    searched = true;
                }
            }
            if (fun.equals(candidate))
                break;
        }
        return found;
    }

    /**
     * Swaps the key at position with the one above, swaps their action positions and saves both;
     * position 0 or out of range does nothing. Example: position 2 moves that key to index 1 and
     * the old index-1 key to 2.
     */
    public void moveUp(int position) {
        if (items.size() > position && position > 0) {
            KeyboardKey up = (KeyboardKey) items.get(position - 1);
            KeyboardKey down = (KeyboardKey) items.get(position);
            items.remove(position);
            items.add(position - 1, down);
            up.setActionPosition(position);
            down.setActionPosition(position - 1);
            KeyboardDatabase.saveFunction(up, false, false, null);
            KeyboardDatabase.saveFunction(down, false, true, null);
        }
    }

    /**
     * Later keys drop one position and are saved before fun is deleted; the comparison relies on
     * fun still holding its old action position.
     */
    public void removeFunction(KeyboardKey fun, boolean reSave) {
        items.remove(fun);
        Iterator it = items.iterator();
        while (it.hasNext()) {
            KeyboardKey key = (KeyboardKey) it.next();
            if (key.getActionPosition() > fun.getActionPosition()) {
                key.setActionPosition(key.getActionPosition() - 1);
                KeyboardDatabase.saveFunction(key, false, false, null);
            }
        }
        KeyboardDatabase.deleteFunction(fun, reSave);
    }

    public void refreshAll(PageLayout keyLayout) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            KeyboardKey fun = (KeyboardKey) it.next();
            fun.setOwnerPage(keyLayout);
        }
    }
}
