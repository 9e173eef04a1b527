/*
 * Describes a touch area centred on x, y, tied to two DesignElement objects and an index, with a
 * radius in units that is scaled by KeyboardPage2.unitSize at each use. Construction binds the
 * target to the first element through setBinding, so first must be non-null. isWithin tests a
 * square box around the centre, and distanceTo gives the straight-line distance only for points
 * inside that box.
 */
package app.core;

import app.keyboard.DesignElement;
import app.keyboard.KeyboardPage2;

public class TouchTarget {

    private final double x;
    private final double y;

    private final int radius;
    private final DesignElement first, second;
    private final int index;

    public TouchTarget(double x, double y, int radius, DesignElement first, DesignElement second, final int index)
    {
        this.x = x;
        this.y = y;
        this.radius = radius;

        this.first = first;
        this.second = second;
        this.index = index;

        this.first.setBinding(this);
    }

    public double distanceTo(final double xPos, final double yPos)
    {
        // Points outside the box get the fixed value 9999 instead of their real distance. Example:
        // centre (10,10), radius 2 and unitSize 5 give a half-width of 10, so (13,14) returns 5,
        // while (20,10) lies on the open border and returns 9999.
        if(!isWithin(xPos, yPos)) return 9999d;

        return Math.abs(Math.sqrt((Math.pow((this.x - xPos), 2)) + (Math.pow((this.y - yPos), 2))));
    }

    public float getRadius() {
        return radius * KeyboardPage2.unitSize;
    }
    public DesignElement getFirst() {
        return first;
    }
    public DesignElement getSecond() {
        return second;
    }
    public int getIndex() {
        return index;
    }
    public float getX() {
        return (float)x;
    }
    public float getY() {
        return (float)y;
    }

    public boolean isWithin(final double px, final double py)
    {
        // The bounds are exclusive and form a square, so a point near a corner passes even when it
        // is farther away than the radius.
        float elementRadius = (radius * KeyboardPage2.unitSize);
        return px > this.x - elementRadius && px < this.x + elementRadius && py > this.y - elementRadius && py < this.y + elementRadius;
    }
}
