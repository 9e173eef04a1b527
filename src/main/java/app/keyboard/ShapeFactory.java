/*
 * Turns per-character number tables into connected chains of Connector legs and RouteSegment bars
 * for a FigureNode. glyphFor and barsFor each pick a table by the uppercased character and pass it
 * to buildGlyph or buildBars. Those scale every value they read from a 0–100 grid centred on 50 by
 * FigureNode.getDefaultSize(). buildGlyph chains each leg from the previous segment, so a glyph
 * table is a path walked in order, and it finishes by storing shoulder and hip anchors on the
 * figure. buildBars hangs its segments from the anchors read back from that figure, so for a given
 * figure the glyph is built before the bars.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.List;

import app.core.PooledItem;

/**
 * Builds character shapes from flat number tables: the legs of a glyph and the bar
 * segments that go with it.
 */
public abstract class ShapeFactory {

    /**
     * Builds a glyph's legs from a flat run of (segX, segY, connector) triplets.
     * A negative segX flips the leg; a connector above 360 makes the leg invisible.
     */
    private static List buildGlyph(FigureNode fig, RouteSegment start, int startXX, int startYY, int boneLen, FigureNode part, PooledItem collection, int ... stuff) {
        // One leg is added per triplet, in table order. If the table length is not a multiple of
        // three, reading the last partial triplet throws ArrayIndexOutOfBoundsException.
        List<Connector> glyph = new ArrayList<>();
        // Read once, so every offset in this call is a fraction of the same size.
        int size = FigureNode.getDefaultSize();
        int xOff;
        int yOff;
        // These hold the absolute offset of the last point and start at the centre, so the first
        // leg runs from the centre to the first table point.
        int prevX = 0;
        int prevY = 0;
        // Advances each pass, so each leg starts where the previous leg ended; only the first leg
        // starts at the caller's segment.
        RouteSegment curSeg = start;
        // Both bounds start at 0 (the centre) rather than at the first offset, so minY never
        // exceeds 0 and maxY is never below 0, whatever the table holds.
        int minY = 0;
        int maxY = 0;
        for (int pos = 0; pos < stuff.length; pos += 3) {
            // Worked example at size 100: 70 gives (70-50)*100/100 = 20, 30 gives -20 and 50 gives
            // 0. Math.abs removes the marker sign first, so -50 lands where 50 does. The float
            // result is cast to int and truncates toward zero, so at size 30 the value 45 gives
            // -1.5, which becomes -1.
            xOff = (int) ((Math.abs(stuff[pos]) - 50) * size / 100f);
            // Same scaling without abs, so a y of 0 maps to -size/2 and a y of 100 maps to
            // +size/2.
            yOff = (int) ((stuff[pos + 1] - 50) * size / 100f);
            minY = Math.min(minY, yOff);
            maxY = Math.max(maxY, yOff);
            // Any value above 360 (999 in these tables) marks a hidden move; smaller values,
            // including negatives such as -90, are passed through as the leg's connector.
            int connector = stuff[pos + 2];
            // Each segment is placed relative to the previous point
            RouteSegment nextSeg = RouteSegment.fromPolar(-1, curSeg, xOff - prevX, yOff - prevY, startXX, startYY, boneLen, collection);
            // Hidden moves get connector 0 in place of their marker and are then hidden. They
            // still advance curSeg, so they reposition the path without drawing. In "O",
            // (-50,20,999) jumps inward, (-50,80,0) draws the inner stroke and (-50,0,999) jumps
            // back to the top.
            Connector leg = new Connector(-1, curSeg, nextSeg, connector > 360 ? 0 : connector, startXX, startYY, boneLen, part, collection);
            if (connector > 360) {
                leg.setVisible(false, startXX);
            }
            // Only the sign of the first value is tested. A point with x value 0 cannot carry the
            // marker, because -0 equals 0.
            if (stuff[pos] < 0) {
                leg.unflip();
            }
            glyph.add(leg);
            // Stored after the segment is built, so the next step is measured from this point.
            prevY = yOff;
            prevX = xOff;
            curSeg = nextSeg;
        }
        // Both anchors are placed from pivotA, not from the path. The shoulder sits 15 units below
        // the highest offset and the hip at the lowest. For "!" at size 100, minY is -50 and maxY
        // is 50, giving a shoulder at (0,-35) and a hip at (0,50). The 15 is not scaled by size.
        // An empty table adds no legs but still sets the shoulder at (0,15) and the hip at (0,0).
        fig.setBodyShoulderLeft(RouteSegment.fromPolar(54, fig.getPivotA(), 0, minY + 15, startXX, startYY, boneLen, collection));
        fig.setBodyHipLeft(RouteSegment.fromPolar(57, fig.getPivotA(), 0, maxY, startXX, startYY, boneLen, collection));
        // The list is returned raw; every element is a Connector.
        return glyph;
    }

    /** Builds bars from a flat run of (x, y) pairs; only the x values are used. */
    private static List buildBars(FigureNode fig, int startXX, int startYY, int boneLen, PooledItem collection, int ... stuff) {
        // Only stuff[i] is read, so an odd-length table does not throw; its trailing single value
        // becomes one more bar.
        List<RouteSegment> segs = new ArrayList<>();
        int size = FigureNode.getDefaultSize();
        int id;
        // i counts by two, so pairs one to five get ids 51, 52, 53, 55 and 56, and any later pair
        // gets -1. Every table passed from barsFor has exactly five pairs.
        for (int i = 0; i < stuff.length; i += 2) {
            if (i == 0) {
                id = 51;
            } else if (i == 2) {
                id = 52;
            } else if (i == 4) {
                id = 53;
            } else if (i == 6) {
                id = 55;
            } else if (i == 8) {
                id = 56;
            } else {
                id = -1;
            }
            // The first three pairs (i = 0, 2, 4) hang from the shoulder anchor and the rest from
            // the hip anchor. Only the first pair gets a y of -15; the others get 0, whatever the
            // table's y values are. With the default table at size 100, x values 50, 30 and 70
            // give 0, -20 and 20 off the shoulder, and 40 and 60 give -10 and 10 off the hip.
            segs.add(RouteSegment.fromPolarCorrected(id, i < 6 ? fig.getBodyShoulderLeft() : fig.getBodyHipLeft(), (int) ((stuff[i] - 50) * size / 100f), i == 0 ? -15 : 0, startXX, startYY, boneLen, true, collection));
        }
        return segs;
    }

    /** Builds the glyph legs for a letter, digit or symbol; other characters get a fallback shape. */
    public static List glyphFor(FigureNode node, RouteSegment prev, int startxx, int startyy, int bLength, String ch, FigureNode parent, PooledItem host) {
        // Uppercasing lets lower-case letters share these tables. Multi-character strings and
        // unlisted characters reach the default shape, and a null ch throws NullPointerException.
        switch (ch.toUpperCase()) {
            // Triplet ordering: (sX, sY, angle); a negative sX flips the leg
            case "!":
                // Most tables start with a hidden move from the centre to an outline point and end
                // with a leg back to that same point, closing the outline. Here both are at
                // (50,0).
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 60, 10, 90, 60, 70, 0, 50, 80, 90, 60, 90, 90, 50, 100, 90, 40, 90, 90, 50, 80, 90, 40, 70, 90, 40, 10, 0, 50, 0, 90);
            case ".":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 45, 30, 999, 55, 30, 0, 60, 35, 90, 60, 75, 0, 55, 80, 90, 45, 80, 0, 40, 75, 90, 40, 35, 0, 45, 30, 90);
            // "0" and "O" share one table.
            case "0":
            case "O":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 45, 0, 999, 50, 0, 0, -50, 20, 999, -50, 80, 0, -50, 0, 999, 55, 0, 0, 70, 15, 90, 70, 85, 0, 55, 100, 90, 45, 100, 0, 30, 85, 90, 30, 15, 0, 45, 0, 90);
            case "1":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 45, 0, 999, 55, 0, 0, 60, 5, 90, 60, 95, 0, 55, 100, 90, 45, 100, 0, 40, 95, 90, 40, 25, 0, 30, 25, 0, 25, 20, 90, 25, 10, 0, 30, 5, 90, 40, 5, 0, 45, 0, 90);
            case "2":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 70, 25, 90, 65, 40, 45, 45, 80, 0, 60, 80, 0, 70, 90, 90, 60, 100, 90, 40, 100, 0, 30, 90, 90, 30, 80, 0, 56, 30, 0, 48, 20, -90, 40, 30, -90, 35, 30, 0, 30, 25, 90, 50, 0, 90);
            case "3":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 70, 25, 90, 50, 50, 90, 70, 75, 90, 50, 100, 90, 30, 75, 90, 40, 75, 0, 50, 85, -90, 60, 75, -90, 40, 60, -80, 40, 40, 0, 60, 25, -100, 50, 15, -90, 40, 25, -90, 30, 25, 0, 50, 0, 90);
            case "4":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 60, 10, 110, 46, 50, 0, 50, 50, 0, 50, 40, 0, 55, 35, 90, 60, 40, 90, 60, 50, 0, 70, 60, 90, 60, 70, 90, 60, 90, 0, 50, 100, 90, 40, 90, 90, 40, 70, 0, 35, 70, 0, 30, 65, 90, 30, 50, 0, 42, 10, 0, 50, 0, 80);
            case "5":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 35, 0, 999, 65, 0, 0, 70, 5, 90, 70, 15, 0, 65, 20, 90, 40, 20, 0, 40, 35, 0, 50, 35, 0, 70, 68, 90, 50, 100, 90, 30, 70, 90, 40, 70, 0, 50, 85, -90, 60, 70, -90, 50, 50, -90, 35, 50, 0, 30, 45, 90, 30, 5, 0, 35, 0, 90);
            case "6":
                // After the outline closes at (50,0), a hidden move to (50,55) starts a second
                // closed loop that returns to (50,55).
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 70, 25, 90, 60, 25, 0, 50, 15, -90, 40, 25, -90, 40, 50, 0, 50, 40, 90, 70, 70, 90, 50, 100, 90, 30, 70, 90, 30, 25, 0, 50, 0, 90, 50, 55, 999, 60, 70, 90, 50, 85, 90, 40, 70, 90, 50, 55, 90);
            case "7":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 60, 0, 0, 70, 10, 90, 70, 20, 0, 60, 90, 0, 50, 100, 90, 40, 90, 90, 50, 20, 0, 40, 20, 0, 30, 15, 90, 40, 0, 90);
            case "8":
                // Two extra closed loops follow the outline, one starting at (50,10) and one at
                // (50,60), each reached by a hidden move.
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 70, 25, 90, 60, 50, 90, 70, 75, 90, 50, 100, 90, 30, 75, 90, 40, 50, 90, 30, 25, 90, 50, 0, 90, 50, 10, 999, 60, 25, 90, 50, 40, 90, 40, 25, 90, 50, 10, 90, 50, 60, 999, 60, 75, 90, 50, 90, 90, 40, 75, 90, 50, 60, 90);
            case "9":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 70, 25, 90, 70, 75, 0, 50, 100, 90, 30, 75, 90, 40, 75, 0, 50, 85, -90, 60, 75, -90, 60, 50, 0, 50, 55, 90, 30, 25, 90, 50, 0, 90, 50, 10, 999, 60, 25, 90, 50, 40, 90, 40, 25, 90, 50, 10, 90);
            case "?":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 70, 25, 90, 60, 70, 0, 50, 80, 90, 60, 90, 90, 50, 100, 90, 40, 90, 90, 50, 80, 90, 40, 70, 90, 56, 30, 0, 48, 20, -90, 40, 30, -90, 35, 30, 0, 30, 25, 90, 50, 0, 90);
            case "A":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 60, 0, 0, 70, 10, 90, 70, 90, 0, 60, 100, 90, 50, 90, 90, 50, 65, 0, -50, 40, 999, -50, 25, 0, -50, 90, 999, 40, 100, 90, 30, 90, 90, 30, 10, 0, 40, 0, 90);
            case "B":
                // The last two strokes are not closed back to the start. Each is reached by a
                // hidden move and drawn as a marked leg at x 50.
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 55, 0, 0, 70, 15, 90, 70, 35, 0, 55, 50, 90, 70, 65, 90, 70, 85, 0, 55, 100, 90, 40, 100, 0, 30, 90, 90, 30, 10, 0, 40, 0, 90, -50, 20, 999, -50, 35, 0, -50, 65, 999, -50, 80, 0);
            case "C":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 55, 0, 0, 70, 15, 90, 70, 40, 0, 60, 50, 90, -50, 40, 90, -50, 20, 999, -50, 80, 0, -50, 60, 999, -60, 50, 90, 70, 60, 90, 70, 85, 0, 55, 100, 90, 40, 100, 0, 30, 90, 90, 30, 10, 0, 40, 0, 90);
            case "D":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 45, 0, 0, 70, 25, 90, 70, 75, 0, 45, 100, 90, 40, 100, 0, 30, 90, 90, 30, 10, 0, 40, 0, 90, -50, 20, 999, -50, 80, 0);
            case "E":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 55, 0, 0, 70, 15, 90, 70, 20, 0, 55, 33, 90, 50, 33, 0, 55, 33, 999, 70, 48, 90, 70, 52, 0, 55, 67, 90, 50, 67, 0, 55, 67, 999, 70, 82, 90, 70, 85, 0, 55, 100, 90, 40, 100, 0, 30, 90, 90, 30, 10, 0, 40, 0, 90);
            case "F":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 55, 0, 0, 70, 15, 90, 70, 20, 0, 55, 33, 90, 50, 33, 0, 55, 33, 999, 70, 48, 90, 70, 52, 0, 55, 67, 90, 50, 67, 0, 50, 90, 0, 40, 100, 90, 30, 90, 90, 30, 10, 0, 40, 0, 90);
            case "G":
                // Negative x values mark the legs that draw the inward step, and several of them
                // carry -90 connectors.
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 45, 0, 999, 55, 0, 0, 70, 15, 90, 70, 20, 0, 55, 33, 90, -40, 48, -90, -40, 52, 0, -55, 67, -90, -60, 67, 0, -55, 33, 999, 70, 48, 90, 70, 85, 0, 55, 100, 90, 45, 100, 0, 30, 85, 90, 30, 15, 0, 45, 0, 90);
            case "H":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 50, 10, 90, -50, 33, 0, -50, 10, 999, 60, 0, 90, 70, 10, 90, 70, 90, 0, 60, 100, 90, 50, 90, 90, -50, 66, 0, -50, 90, 999, 40, 100, 90, 30, 90, 90, 30, 10, 0, 40, 0, 90);
            case "I":
                // The shortest table: a hidden move and eight legs around a narrow bar.
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 60, 10, 90, 60, 90, 0, 50, 100, 90, 40, 90, 90, 40, 10, 0, 50, 0, 90);
            case "J":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 60, 0, 999, 70, 10, 90, 70, 85, 0, 55, 100, 90, 45, 100, 0, 30, 85, 90, 30, 76, 0, 40, 66, 90, 50, 76, 90, 50, 80, 0, 50, 0, 0, 60, 0, 90);
            case "K":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 50, 10, 90, -50, 33, 0, -50, 10, 999, 60, 0, 90, 70, 10, 90, 70, 35, 0, 55, 50, 90, 50, 50, 0, 55, 50, 999, 70, 65, 90, 70, 90, 0, 60, 100, 90, 50, 90, 90, -50, 66, 0, -50, 90, 999, 40, 100, 90, 30, 90, 90, 30, 10, 0, 40, 0, 90);
            case "L":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 50, 0, 999, 60, 10, 90, 60, 80, 0, 70, 80, 0, 80, 90, 90, 70, 100, 90, 50, 100, 0, 40, 90, 90, 40, 10, 0, 50, 0, 90);
            case "M":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 35, 0, 999, 50, 15, 90, -50, 66, 0, -50, 15, 999, 65, 0, 90, 80, 15, 90, 80, 90, 0, 70, 100, 90, 65, 95, 90, -65, 33, 0, -65, 85, 0, 50, 100, 90, 35, 85, 90, -35, 33, 999, -35, 95, 0, 30, 100, 90, 20, 90, 90, 20, 15, 0, 35, 0, 90);
            case "N":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 37, 0, 999, 43, 0, 0, 58, 15, 90, -58, 66, 0, -58, 5, 0, 63, 0, 90, 73, 10, 90, 73, 90, 0, 63, 100, 90, 57, 100, 0, 42, 85, 90, -42, 33, 0, -42, 95, 0, 37, 100, 90, 27, 90, 90, 27, 10, 0, 37, 0, 90);
            case "P":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 55, 0, 0, 70, 15, 90, 70, 51, 0, 55, 66, 90, 50, 66, 0, 50, 90, 0, 40, 100, 90, 30, 90, 90, 30, 10, 0, 40, 0, 90, -50, 20, 999, -50, 46, 0);
            case "Q":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 45, 0, 999, 50, 0, 0, -50, 20, 999, -50, 80, 0, -50, 0, 999, 55, 0, 0, 70, 15, 90, 70, 70, 0, 90, 90, 0, 80, 100, 0, 68, 90, 0, 55, 100, 90, 45, 100, 0, 30, 85, 90, 30, 15, 0, 45, 0, 90);
            case "R":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 55, 0, 0, 70, 15, 90, 70, 45, 0, 55, 60, 90, 50, 60, 0, 55, 60, 999, 70, 75, 90, 70, 90, 0, 60, 100, 90, 50, 90, 90, 50, 75, 0, 50, 90, 999, 40, 100, 90, 30, 90, 90, 30, 10, 0, 40, 0, 90, -50, 20, 999, -50, 40, 0);
            case "S":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 60, 0, 0, 70, 10, 90, 70, 23, 0, 60, 33, 90, 50, 33, 0, 55, 33, 999, 70, 48, 90, 70, 85, 0, 55, 100, 90, 40, 100, 0, 30, 90, 90, 30, 76, 0, 40, 66, 90, 50, 66, 0, 45, 66, 999, 30, 51, 90, 30, 10, 0, 40, 0, 90);
            case "T":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 30, 0, 999, 70, 0, 0, 80, 10, 90, 70, 20, 90, 60, 20, 0, 60, 90, 0, 50, 100, 90, 40, 90, 90, 40, 20, 0, 30, 20, 0, 20, 10, 90, 30, 0, 90);
            case "U":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 50, 10, 90, -50, 80, 0, -50, 10, 999, 60, 0, 90, 70, 10, 90, 70, 85, 0, 55, 100, 90, 45, 100, 0, 30, 85, 90, 30, 10, 0, 40, 0, 90);
            case "V":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 35, 0, 999, 50, 15, 90, -50, 66, 0, -50, 15, 999, 65, 0, 90, 75, 10, 90, 60, 90, 0, 50, 100, 90, 40, 90, 90, 25, 10, 0, 35, 0, 90);
            case "W":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 28, 0, 999, 35, 10, 90, -35, 66, 0, -35, 15, 999, 50, 0, 90, 65, 15, 90, -65, 66, 0, -65, 10, 999, 72, 0, 90, 80, 10, 90, 80, 85, 0, 65, 100, 90, 50, 85, 90, -50, 33, 0, -50, 85, 999, 35, 100, 90, 20, 85, 90, 20, 10, 0, 28, 0, 90);
            case "X":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 35, 0, 999, 50, 15, 90, 50, 25, 0, 50, 15, 999, 65, 0, 90, 75, 10, 90, 60, 50, 0, 75, 90, 0, 65, 100, 90, 50, 85, 90, 50, 75, 0, 50, 85, 999, 35, 100, 90, 25, 90, 90, 40, 50, 0, 25, 10, 0, 35, 0, 90);
            case "Y":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 35, 0, 999, 50, 15, 90, 50, 25, 0, 50, 15, 999, 65, 0, 90, 75, 10, 90, 60, 50, 0, 60, 90, 0, 50, 100, 90, 40, 90, 90, 40, 50, 0, 25, 10, 0, 35, 0, 90);
            case "Z":
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 35, 0, 999, 65, 0, 0, 75, 10, 90, 45, 80, 0, 65, 80, 0, 75, 90, 90, 65, 100, 90, 35, 100, 0, 25, 90, 90, 55, 20, 0, 35, 20, 0, 25, 10, 90, 35, 0, 90);
            // Draws a zigzag outline that alternates x between 60 and 70 going down the right side
            // and between 30 and 40 going up the left side, every 10 units of y.
            default:
                return buildGlyph(node, prev, startxx, startyy, bLength, parent, host, 40, 0, 999, 60, 0, 0, 70, 10, 90, 60, 20, 90, 70, 30, 90, 60, 40, 90, 70, 50, 90, 60, 60, 90, 70, 70, 90, 60, 80, 90, 70, 90, 90, 60, 100, 90, 40, 100, 0, 30, 90, 90, 40, 80, 90, 30, 70, 90, 40, 60, 90, 30, 50, 90, 40, 40, 90, 30, 30, 90, 40, 20, 90, 30, 10, 90, 40, 0, 90);
        }
    }

    /** Builds the bar segments for a letter, digit or symbol; other characters get the default bars. */
    public static List barsFor(FigureNode node, int startxx, int startyy, int bLength, String ch, PooledItem host) {
        // Same uppercasing and null behaviour as glyphFor. Several characters share one bar table
        // when their widths match.
        switch (ch.toUpperCase()) {
            case "F":
            case "P":
                // Pair order is centre top, left and right shoulder, then left and right hip. At
                // size 100, x values 30 and 70 give shoulder bars at -20 and 20, and 35 and 50
                // give hip bars at -15 and 0.
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 30, 5, 70, 5, 35, 100, 50, 100);
            case "L":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 40, 5, 60, 5, 45, 100, 55, 100);
            case "M":
            case "W":
                // The widest shoulder spread, 20 to 80, gives ±30 at size 100.
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 20, 5, 80, 5, 32, 100, 68, 100);
            case "T":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 20, 5, 80, 5, 45, 100, 55, 100);
            case "7":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 30, 5, 70, 5, 45, 100, 55, 100);
            case "I":
            case "4":
            case "!":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 40, 5, 60, 5, 45, 100, 55, 100);
            case "J":
                // The shoulder pair is off-centre: 49 gives -1 and 70 gives 20 at size 100.
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 49, 5, 70, 5, 40, 100, 60, 100);
            case "N":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 27, 5, 73, 5, 34, 100, 66, 100);
            case "O":
            case "Q":
            case "0":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 32, 5, 69, 5, 40, 100, 60, 100);
            case "V":
            case "Y":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 25, 5, 75, 5, 45, 100, 55, 100);
            case "X":
            case "Z":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 25, 5, 75, 5, 35, 100, 65, 100);
            case "1":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 25, 5, 60, 5, 45, 100, 55, 100);
            case "2":
            case "3":
            case "6":
            case "8":
            case "9":
            case "?":
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 34, 5, 66, 5, 40, 100, 60, 100);
            case ".":
                // Only the y values differ from a top-aligned table, and buildBars ignores them,
                // so the bars still hang from the anchors that the "." glyph set.
                return buildBars(node, startxx, startyy, bLength, host, 50, 30, 40, 35, 60, 35, 45, 80, 55, 80);
            default:
                // Used for every character without its own bar table, including all lower-case
                // input that uppercases to an unlisted character.
                return buildBars(node, startxx, startyy, bLength, host, 50, 0, 30, 5, 70, 5, 40, 100, 60, 100);
        }
    }
}
