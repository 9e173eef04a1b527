/*
 * Models one cell of a grid at a column and row, with a toggle flag and four edge flags that link
 * it to its neighbours. A static registry maps coordinateKey strings to Key objects; it is null
 * until resetRegistry is called, and every neighbour getter reads from it. updateEdge stores each
 * edge between two adjacent keys on only one of them, so both directions read and write the same
 * flag.
 */
package app.core;

import java.util.HashMap;

public class Key
{
    /**
     * Row + 1 is treated as above and row - 1 as below by the neighbour getters.
     */
    private static HashMap registry;

    public static String coordinateKey(final int column, final int row)
    {
        // Column 3, row 5 gives "3x5".
        return column + "x" + row;
    }

    public static HashMap getRegistry()
    {
        return registry;
    }

    public static void resetRegistry()
    {
        // Replaces the registry with an empty map, dropping all earlier keys.
        registry = new HashMap();
    }

    private final int column, row;
    private boolean toggled = false;
    private boolean eastEdge = false, northEdge = false, westEdge = false, southEdge = false;


    public Key(final int column, final int row)
    {
        this.column = column;
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public Key getAbove()
    {
        return (Key)registry.get(coordinateKey(column, row + 1));
    }
    public Key getUpperLeft()
    {
        return (Key)registry.get(coordinateKey(column - 1, row + 1));
    }
    public Key getUpperRight()
    {
        return (Key)registry.get(coordinateKey(column + 1, row + 1));
    }
    public Key getLeft()
    {
        return (Key)registry.get(coordinateKey(column - 1, row));
    }
    public Key getRight()
    {
        return (Key)registry.get(coordinateKey(column + 1, row));
    }
    public Key getBelow()
    {
        return (Key)registry.get(coordinateKey(column, row - 1));
    }
    public Key getLowerLeft()
    {
        return (Key)registry.get(coordinateKey(column - 1, row - 1));
    }
    public Key getLowerRight()
    {
        return (Key)registry.get(coordinateKey(column + 1, row - 1));
    }

    public int getRow() {
        return row;
    }

    public boolean hasAnyFlag()
    {
        return toggled || northEdge || eastEdge || westEdge || southEdge;
    }

    public void toggle()
    {
        this.toggled = !this.toggled;
    }

    public boolean isSouthEdge() {
        return southEdge;
    }

    public boolean isWestEdge() {
        return westEdge;
    }

    public boolean isToggled() {
        return toggled;
    }

    public boolean isEastEdge() {
        return eastEdge;
    }

    public boolean isNorthEdge() {
        return northEdge;
    }

    /**
     * Sets the edge between this key and the neighbouring key to (action == 0).
     * Returns 0 if nothing changed, otherwise 1 (horizontal), 2 (vertical) or 3/4 (diagonal).
     */
    public int updateEdge(final Key other, final int action)
    {
        if(other == null) return 0;

        final int otherColumn = other.column;
        final int otherRow = other.row;

        if(this.row == otherRow && this.column == otherColumn + 1)
        {
            // Horizontal pair with this key on the right, so the left key holds the edge as
            // eastEdge. Example: B(1,0).updateEdge(A(0,0), 0) sets A.eastEdge to true and returns
            // 1 if it was false, or 0 if it was already true.
            final int removed = other.eastEdge != (action == 0) ? 1 : 0;
            other.eastEdge = action == 0;
            return removed;
        } else if(this.row == otherRow && this.column == otherColumn - 1)
        {
            // This key is on the left, so its own eastEdge holds the edge.
            final int removed = eastEdge != (action == 0) ? 1 : 0;
            eastEdge = action == 0;
            return removed;
        } else if(this.row == otherRow + 1 && this.column == otherColumn)
        {
            // Vertical pair: the lower key holds the edge as northEdge.
            final int removed = other.northEdge != (action == 0) ? 2 : 0;
            other.northEdge = action == 0;
            return removed;
        } else if(this.row == otherRow - 1 && this.column == otherColumn)
        {
            final int removed = northEdge != (action == 0) ? 2 : 0;
            northEdge = action == 0;
            return removed;
        } else if(this.row == otherRow + 1 && this.column == otherColumn + 1)
        {
            // Rising diagonal: the lower-left key of the pair holds the edge as westEdge.
            final int removed = other.westEdge != (action == 0) ? 3 : 0;
            other.westEdge = action == 0;
            return removed;
        } else if(this.row == otherRow - 1 && this.column == otherColumn - 1)
        {
            final int removed = westEdge != (action == 0) ? 3 : 0;
            westEdge = action == 0;
            return removed;
        } else if(this.row == otherRow + 1 && this.column == otherColumn - 1)
        {
            // Falling diagonal with this key at the upper left: the edge is stored as southEdge on
            // the key left of other, the lower-left corner of the 2x2 block, which is looked up in
            // the registry.
            final int removed = other.getLeft().southEdge != (action == 0) ? 4 : 0;
            other.getLeft().southEdge = action == 0;
            return removed;
        } else if(this.row == otherRow - 1 && this.column == otherColumn + 1)
        {
            // Falling diagonal with this key at the lower right: the key below other is the same
            // lower-left corner, so both directions share one southEdge flag.
            final int removed = other.getBelow().southEdge != (action == 0) ? 4 : 0;
            other.getBelow().southEdge = action == 0;
            return removed;
        }

        // Keys that are not adjacent, including the key itself, change nothing.
        return 0;
    }
}
