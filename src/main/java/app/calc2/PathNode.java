package app.calc2;

import app.keyboard.BoardCell;
import app.keyboard.PageLayout;

/**
 * A move between two letter keys, standing for the letter pair they type, e.g. "ha" from the h key
 * to the a key. A double letter starts and ends on the same key. The end key keeps it in its path
 * groups.
 */
public class PathNode {

    private final PageLayout start;
    private final PageLayout end;
    private final String key;
    private final int length;
    /**
     * Closeness of the last matching move, 0..100. The full 100 until a move was matched.
     */
    private int weight = 100;

    public PathNode(PageLayout start, PageLayout end, String key) {
        this.start = start;
        this.end = end;
        this.key = key;
        this.length = Geometry.distanceBetween((int) start.getCenterX(), (int) start.getY(), (int) end.getCenterX(), (int) end.getY());
    }

    /**
     * The two letters, lower case.
     */
    public String getKey() {
        return key;
    }

    public int getFirstChar() {
        return key.charAt(0);
    }

    public int getSecondChar() {
        return key.charAt(1);
    }

    public PageLayout getStart() {
        return start;
    }

    public PageLayout getEnd() {
        return end;
    }

    /**
     * Distance between the centres of the two keys.
     */
    public int getLength() {
        return length;
    }

    public int getWeight() {
        return weight;
    }

    public String getDescription() {
        return key + " (" + (int) start.getCenterX() + "," + (int) start.getY() + ")->(" + (int) end.getCenterX() + "," + (int) end.getY() + ") " + weight;
    }

    /**
     * True when the move from cur to next starts within tolerance of the start key's centre and
     * ends within tolerance of the end key's centre. A match sets the weight: 100 for a move
     * through both centres, down to 0 at the tolerance.
     */
    public boolean matches(BoardCell cur, BoardCell next, int tolerance) {
        if (tolerance < 1) tolerance = 1;
        int fromStart = Geometry.distanceBetween((int) start.getCenterX(), (int) start.getY(), cur.getOriginX(), cur.getOriginY());
        int fromEnd = Geometry.distanceBetween((int) end.getCenterX(), (int) end.getY(), next.getOriginX(), next.getOriginY());
        if (fromStart > tolerance || fromEnd > tolerance) return false;
        weight = 100 - (fromStart + fromEnd) * 50 / tolerance;
        return true;
    }
}
