/*
 * Collects optional position values and builds a one-line description of those that were set. Each
 * value starts at NO_VALUE and is skipped while it keeps it; the rest appear in a fixed order X,
 * Y, R, Z, Dir, Dis and then a type label, joined by single spaces. describe() builds the text on
 * its first call and then returns the cached string; the setters leave the cache alone, so all
 * values must be set before the first describe().
 */
package app.keyboard;

import app.core.StringResources;
import app.res.ResourceIds2;

public class PositionInfo {
    // Marks a value that has not been set and is left out of the description
    private static int NO_VALUE = -999999;
    private double rotation = NO_VALUE;
    private double x = NO_VALUE;
    private double y = NO_VALUE;
    private int z = NO_VALUE;
    private double direction = NO_VALUE;
    private double distance = NO_VALUE;
    private int type = NO_VALUE;
    /**
     * Filled by the first describe() call and returned as-is by later ones.
     */
    private String cachedText = null;

    private int id;

    public PositionInfo(int id) {
        this.id = id;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String describe() {
        // An empty string also counts as cached, so a description with no values is built only
        // once.
        if (this.cachedText == null) {
            StringBuilder f = new StringBuilder();
            if (this.x != NO_VALUE) {
                f.append("X: ");
                // Math.round on a double returns a long rounded half up, so 12.5 prints as 13 and
                // -12.5 as -12.
                f.append(Math.round(this.x));
            }
            if (this.y != NO_VALUE) {
                // A space goes in only when an earlier part was written, so the text never starts
                // with one.
                f.append(f.length() > 0 ? " " : "");
                f.append("Y: ");
                f.append(Math.round(this.y));
            }
            if (this.rotation != NO_VALUE) {
                f.append(f.length() > 0 ? " " : "");
                f.append("R: ");
                f.append(Math.round(this.rotation));
            }
            if (this.z != NO_VALUE) {
                f.append(f.length() > 0 ? " " : "");
                f.append("Z: ");
                f.append(Math.round(this.z));
            }
            if (this.direction != NO_VALUE) {
                f.append(f.length() > 0 ? " " : "");
                f.append("Dir: ");
                f.append(Math.round(this.direction));
            }
            if (this.distance != NO_VALUE) {
                f.append(f.length() > 0 ? " " : "");
                f.append("Dis: ");
                f.append(Math.round(this.distance));
            }
            if (this.type != NO_VALUE) {
                f.append(f.length() > 0 ? " " : "");
                f.append(StringResources.getString2(ResourceIds2.typeLabel));
                f.append(": ");
                // A type of 1 picks one value label; any other set value picks the other.
                f.append(StringResources.getString2(this.type == 1 ? ResourceIds2.typeOneValue : ResourceIds2.typeOtherValue));
            }
            this.cachedText = f.toString();
        }
        return this.cachedText;
    }

    public int getId() {
        return id;
    }
}
