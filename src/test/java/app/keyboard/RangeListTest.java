/*
 * Checks how RangeList expands start and end codes into the codes they cover.
 */
package app.keyboard;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/** The code ranges of a character group (the key page's character picker). */
public class RangeListTest {
    @Test
    public void expandsEachClosedRange() {
        // Start 3 and end 5 give 3, 4, 5; start and end 8 give 8 alone.
        RangeList ranges = new RangeList(3);
        ranges.addEnd(5);
        ranges.addStart(8);
        ranges.addEnd(8);
        assertEquals(Arrays.asList(3, 4, 5, 8), ranges.getRanges());
    }

    @Test
    public void openOrReversedRangeAddsNothing() {
        // End 9 is below start 10, and start 20 gets no end.
        RangeList ranges = new RangeList(10);
        ranges.addEnd(9);
        ranges.addStart(20);
        assertEquals(Arrays.asList(), ranges.getRanges());
    }
}
