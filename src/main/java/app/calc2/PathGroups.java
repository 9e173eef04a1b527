package app.calc2;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The paths ending at one key, grouped by length in steps of GROUP_SIZE. One path per letter pair:
 * adding a pair again replaces the old path.
 */
public class PathGroups {

    private static final int GROUP_SIZE = 20;

    private final SparseArray groups = new SparseArray();
    private final HashMap byKey = new HashMap();

    public void addPath(PathNode path, String key) {
        PathNode old = (PathNode) byKey.put(key, path);
        if (old != null && groups.get(old.getLength() / GROUP_SIZE) != null)
            ((List) groups.get(old.getLength() / GROUP_SIZE)).remove(old);
        int group = path.getLength() / GROUP_SIZE;
        if (groups.get(group) == null)
            groups.put(group, new ArrayList());
        ((List) groups.get(group)).add(path);
    }

    /**
     * The paths whose length falls into the group of distance or a neighbouring one, as a new
     * list; empty when there are none.
     */
    public List getPaths(int distance) {
        List paths = new ArrayList();
        int group = distance / GROUP_SIZE;
        for (int i = group - 1; i <= group + 1; i++) {
            if (groups.get(i) != null)
                paths.addAll((List) groups.get(i));
        }
        return paths;
    }
}
