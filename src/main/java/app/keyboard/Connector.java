package app.keyboard;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;

import app.core.FileUtils;
import app.core.KeySequence;
import app.core.PooledItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link between two route segments of a figure. A link with a second point is drawn from point
 * A to point B, through a quadratic curve over the control point while it is controlled and as a
 * straight line otherwise. A link without a second point is drawn as a dot, or as its label when
 * one is set. The control point is a type 300 segment hung from point A; toggles on it are
 * forwarded to this link.
 */
public class Connector extends DesignElement {
    private RouteSegment pointA;
    private RouteSegment pointB;
    private RouteSegment controlPoint;
    private boolean controlled = false;
    /**
     * Only flipped links add to a figure's filled outline. A glyph leg whose table value is
     * negative is unflipped, which lifts the pen for that leg.
     */
    private boolean flipped = true;
    /**
     * Labels by frame. A label holds from its frame until the next labelled frame.
     */
    private SparseArray labels = new SparseArray();

    /**
     * angle bends the link: 0 gives a straight link, 90 a quarter arc bulging to the left of the
     * direction from a to b, and 999 is used for links without a second point. An endpoint
     * without an owner is taken by this link.
     */
    public Connector(int type, RouteSegment a, RouteSegment b, int angle, int frame, int to, int frameCount, FigureNode root, PooledItem pool) {
        this.type = type;
        this.pointA = a;
        this.pointB = b;
        if (a != null && a.getParent() == null) {
            a.setParent(this);
        }
        if (b != null) {
            b.setParent(this);
            this.controlPoint = new RouteSegment(300, a, -1, -1, 99999999);
            this.controlPoint.setParent(this);
            this.applyAngleStep(angle, frame, to, frameCount, root, false, 0.0D, pool);
        }
    }

    /**
     * A label link: primary carries the label text, which starts at frame.
     */
    public Connector(RouteSegment primary, KeySequence label, int frame, int to, int frameCount, FigureNode origin, PooledItem pool) {
        this.pointA = primary;
        if (primary != null) {
            primary.setParent(this);
        }
        this.putLabel(label, frame);
    }

    /**
     * Point references are node ids looked up in pointsById; ids missing from the map are ignored.
     */
    public Connector(JSONObject json, HashMap pointsById, FigureNode parent) {
        this.parent = parent;
        try {
            if (FileUtils.hasJsonString(json, "Name")) {
                this.name = json.getString("Name");
            }

            if (FileUtils.hasJsonInt(json, "NaRe")) {
                this.type = json.getInt("NaRe");
            }

            if (FileUtils.hasJsonInt(json, "PoSt") && pointsById.containsKey(Integer.valueOf(json.getInt("PoSt")))) {
                this.pointA = (RouteSegment) pointsById.get(Integer.valueOf(json.getInt("PoSt")));
            }

            if (FileUtils.hasJsonInt(json, "PoEn") && pointsById.containsKey(Integer.valueOf(json.getInt("PoEn")))) {
                this.pointB = (RouteSegment) pointsById.get(Integer.valueOf(json.getInt("PoEn")));
                if (this.pointB != null) {
                    this.pointB.setParent(this);
                }
            }

            if (FileUtils.hasJsonInt(json, "PoCo") && pointsById.containsKey(Integer.valueOf(json.getInt("PoCo")))) {
                this.controlPoint = (RouteSegment) pointsById.get(Integer.valueOf(json.getInt("PoCo")));
                if (this.controlPoint != null) {
                    this.controlPoint.setParent(this);
                }
            }

            if (FileUtils.hasJsonBoolean(json, "IsCo")) {
                this.controlled = json.getBoolean("IsCo");
            }

            if (FileUtils.hasJsonBoolean(json, "Flip")) {
                this.flipped = json.getBoolean("Flip");
            }

            if (FileUtils.hasJsonString(json, "Zoom")) {
                this.offsets = FileUtils.parseIntSparseArray(json.getString("Zoom"));
            }

            if (FileUtils.hasJsonString(json, "IsVi")) {
                this.toggleStates = FileUtils.parseBooleanSparseArray(json.getString("IsVi"));
            }

            if (FileUtils.hasJsonString(json, "BaOp")) {
                this.opacities = FileUtils.parseIntSparseArray(json.getString("BaOp"));
            }

            if (FileUtils.hasJsonObject(json, "Labe")) {
                JSONObject labelJson = json.getJSONObject("Labe");
                Iterator keys = labelJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    this.labels.put(Integer.parseInt(key), new KeySequence(labelJson.getString(key)));
                }
            }
        } catch (JSONException e) {
            // reading stops at the first malformed entry
        }
        if (this.pointA != null && this.pointA.getParent() == null) {
            this.pointA.setParent(this);
        }
    }

    /**
     * Writes the keys the JSON constructor reads. Points are written as node ids; the figure's
     * collectPoints has given them their ids through visit.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.name != null && this.name.length() > 0) {
            json.put("Name", this.name);
        }

        if (this.type != -1) {
            json.put("NaRe", this.type);
        }

        if (this.pointA != null) {
            json.put("PoSt", this.pointA.getNodeId());
        }

        if (this.pointB != null) {
            json.put("PoEn", this.pointB.getNodeId());
        }

        if (this.controlPoint != null) {
            json.put("PoCo", this.controlPoint.getNodeId());
        }

        if (this.controlled) {
            json.put("IsCo", true);
        }

        if (!this.flipped) {
            json.put("Flip", false);
        }

        if (this.offsets != null && this.offsets.size() > 0) {
            json.put("Zoom", FileUtils.serializeSparseIntArray(this.offsets));
        }

        if (this.toggleStates != null && this.toggleStates.size() > 0) {
            json.put("IsVi", FileUtils.serializeBooleanSparseArray(this.toggleStates));
        }

        if (this.opacities != null && this.opacities.size() > 0) {
            json.put("BaOp", FileUtils.serializeSparseIntArray(this.opacities));
        }

        if (this.labels.size() > 0) {
            JSONObject labelJson = new JSONObject();
            for (int i = 0; i < this.labels.size(); ++i) {
                if (this.labels.valueAt(i) != null) {
                    labelJson.put(String.valueOf(this.labels.keyAt(i)), this.labels.valueAt(i).toString());
                }
            }
            json.put("Labe", labelJson);
        }

        return json;
    }

    /**
     * Places the control point at the middle of the link, moved outwards by angle as
     * RouteSegment.offsetDeltas gives it, and marks the link as controlled unless angle is 0.
     * baseTotal is the total heading the caller measured the step from; the control point's
     * direction is stored relative to point A by setPolar.
     */
    public void applyAngleStep(int angle, int frame, int to, int frameCount, FigureNode figure, boolean keepHeading, double baseTotal, PooledItem item) {
        if (this.pointA == null || this.pointB == null || this.controlPoint == null) {
            return;
        }
        double startX = this.pointA.getXComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
        double startY = this.pointA.getYComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
        double endX = this.pointB.getXComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
        double endY = this.pointB.getYComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
        double[] bend = RouteSegment.offsetDeltas(startX, startY, endX, endY, angle);
        double middleX = (endX - startX) / 2.0D;
        double middleY = (endY - startY) / 2.0D;
        this.controlPoint.setPolar(middleX + bend[0], middleY + bend[1], frame, 0, to, frameCount, figure, keepHeading, item);
        this.controlPoint.resetFlags(0);
        this.controlled = angle != 0;
    }

    public RouteSegment getPointA() {
        return this.pointA;
    }

    public void setPointA(RouteSegment point) {
        this.pointA = point;
        if (this.controlPoint != null) {
            this.controlPoint.setParent2(point);
        }
    }

    public RouteSegment getPointB() {
        return this.pointB;
    }

    public RouteSegment getControlPoint() {
        return this.controlPoint;
    }

    public double getPointAX(int frame) {
        return this.pointA.getXPos(frame);
    }

    public double getPointAY(int frame) {
        return this.pointA.getYPos(frame);
    }

    public double getPointBX(int frame) {
        return this.pointB.getXPos(frame);
    }

    public double getPointBY(int frame) {
        return this.pointB.getYPos(frame);
    }

    public boolean isControlled() {
        return this.controlled;
    }

    public void setControlled(boolean controlled) {
        this.controlled = controlled;
    }

    public boolean hasPoint(int frame) {
        return this.controlPoint != null && this.controlPoint.hasAnyData(frame);
    }

    /**
     * Drops the control point's keys except its frame-0 key, so the link goes back to its first
     * bend.
     */
    public void clearControl() {
        this.controlPoint.resetKeepFirst();
        this.controlPoint.resetFlags(0);
    }

    /**
     * Called after point A moved: an uncontrolled control point keeps only its frame-0 key, and
     * the points are laid out again.
     */
    public void resetKeepFirst2(int depth) {
        if (this.controlPoint != null && !this.controlled) {
            this.controlPoint.resetKeepFirst();
        }
        this.propagateUp(depth);
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public void unflip() {
        this.flipped = false;
    }

    public KeySequence getLabel(int frame) {
        return (KeySequence) this.labels.get(frame);
    }

    /**
     * Sets the text shown from the first frame on.
     */
    public void setText(String text) {
        this.labels.put(0, new KeySequence(text));
    }

    public void putLabel(KeySequence label, int frame) {
        this.labels.put(frame, label);
    }

    public boolean hasLabel(int frame) {
        return this.labels.indexOfKey(frame) > -1;
    }

    public boolean hasMultipleLabels() {
        return this.labels.size() > 1;
    }

    /**
     * The label shown at frame: the one set at frame or at the closest earlier frame, null when
     * none is set up to frame.
     */
    public KeySequence getCachedLabel(int frame) {
        KeySequence label = null;
        for (int i = 0; i < this.labels.size() && this.labels.keyAt(i) <= frame; ++i) {
            label = (KeySequence) this.labels.valueAt(i);
        }
        return label;
    }

    /**
     * Full reset of the link and its points, as FigureNode.markDirty does for its segments.
     */
    public void propagateUp(int depth) {
        if (depth < 50) {
            this.dirty = true;
            if (this.pointA != null) {
                this.pointA.resetFlags(depth + 1);
            }
            if (this.pointB != null) {
                this.pointB.resetFlags(depth + 1);
            }
            if (this.controlPoint != null) {
                this.controlPoint.resetFlags(depth + 1);
            }
        }
    }

    /**
     * Marks only the positions of the points, as FigureNode.updateSides does for its segments.
     */
    public void propagateDown(int depth) {
        if (depth < 50) {
            if (this.pointA != null) {
                this.pointA.markDirty(depth + 1);
            }
            if (this.pointB != null) {
                this.pointB.markDirty(depth + 1);
            }
            if (this.controlPoint != null) {
                this.controlPoint.markDirty(depth + 1);
            }
        }
    }

    /**
     * Moves the keys above first by second, like RouteSegment.moveFrame.
     */
    public void applyShift(int first, int second) {
        if (this.pointB != null) {
            this.pointB.moveFrame(first, second);
        }
        if (this.controlPoint != null) {
            this.controlPoint.moveFrame(first, second);
        }
        this.shiftStates(first, second);
        SparseArray shifted = new SparseArray();
        for (int i = 0; i < this.labels.size(); ++i) {
            int key = this.labels.keyAt(i);
            shifted.put(key <= first ? key : key + second, this.labels.valueAt(i));
        }
        this.labels = shifted;
    }

    /**
     * Closes the gap of second frames at first, like RouteSegment.resampleFrames.
     */
    public void applyChange(int first, int second, int lastFrame, int frameCount, FigureNode figure, PooledItem item) {
        if (this.pointB != null) {
            this.pointB.resampleFrames(first, second, lastFrame, frameCount, figure, item);
        }
        if (this.controlPoint != null) {
            this.controlPoint.resampleFrames(first, second, lastFrame, frameCount, figure, item);
        }
        this.shiftLayout(first, second, lastFrame);
        SparseArray shifted = new SparseArray();
        for (int i = 0; i < this.labels.size(); ++i) {
            int key = this.labels.keyAt(i);
            if (key > lastFrame - second) {
                continue;
            } else if (key < first) {
                shifted.put(key, this.labels.valueAt(i));
            } else if (key >= first + second) {
                shifted.put(key - second, this.labels.valueAt(i));
            }
        }
        this.labels = shifted;
    }

    /**
     * Recomputes the link's own states, then the positions of its points, with the same arguments
     * as RouteSegment.computeFull.
     */
    public void propagateLayout(int to, int from, int frameCount, int depth, SparseArray bounds, FigureNode figure, boolean force, PooledItem item) {
        if (depth < 50) {
            this.recompute(from, to, item);
            if (this.pointA != null) {
                this.pointA.computeRecursive(to, from, frameCount, depth + 1, bounds, figure, force, item);
            }
            if (this.pointB != null) {
                this.pointB.computeRecursive(to, from, frameCount, depth + 1, bounds, figure, force, item);
            }
            if (this.controlPoint != null) {
                this.controlPoint.computeFull(to, from, frameCount, depth + 1, (SparseArray) null, figure, force, item);
            }
        }
    }

    /**
     * Ends a drag: the points capture a fresh touch offset on the next move.
     */
    public void resetPoints() {
        if (this.pointA != null) {
            this.pointA.resetOffset();
        }
        if (this.pointB != null) {
            this.pointB.resetOffset();
        }
        if (this.controlPoint != null) {
            this.controlPoint.resetOffset();
        }
    }

    /**
     * Releases point A after drawing. The drawer suspends it so that a point shared by several
     * links gets one dot.
     */
    public void refreshPointA() {
        if (this.pointA != null) {
            this.pointA.resume();
        }
    }

    public void visit(EventLog points) {
        points.addEntry(this.pointA);
        points.addEntry(this.pointB);
        points.addEntry(this.controlPoint);
    }

    /**
     * The element's scale from the first frame on, as a percentage.
     */
    public void setScale(double scale) {
        this.scales.put(0, scale);
    }

    /**
     * Takes the given sticker set; without keepLabels the element's own labels are dropped.
     */
    public void applyStickerSet(Category set, boolean keepLabels) {
        if (!keepLabels) {
            this.labels.clear();
        }
    }
}
