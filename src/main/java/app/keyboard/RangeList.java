/*
 * Collects integers as alternating start and end bounds, with the constructor's value as the first
 * start, and expands each pair into every value it covers.
 */
package app.keyboard;

import java.util.ArrayList;

public class RangeList {
    private ArrayList ranges = null;
    private final ArrayList pairs = new ArrayList();

    public RangeList(int i) {
        this.pairs.add(i);
    }

    public void addStart(int i) {
        this.pairs.add(i);
    }

    public void addEnd(int i) {
        this.pairs.add(i);
    }

    // Expands each start/end pair into every value from start to end inclusive.
    public ArrayList getRanges() {
        // Built on the first call and reused afterward. For example, pairs [3, 5, 8, 8] give [3,
        // 4, 5, 8], and a trailing start without an end adds nothing.
        if (this.ranges == null) {
            this.ranges = new ArrayList();
            int i = 0;
            while (i < this.pairs.size()) {
                int offset = 1;
                int intValue = ((Integer) this.pairs.get(i)).intValue();
                int start = i;
                while (this.pairs.size() > start + offset && intValue <= ((Integer) this.pairs.get(start + offset)).intValue()) {
                    this.ranges.add(Integer.valueOf(intValue));
                    intValue++;
                }
                i = start + 2;
            }

        }
        return this.ranges;
    }
}
