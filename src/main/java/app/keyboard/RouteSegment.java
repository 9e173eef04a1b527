/*
 * Holds one keyframed segment in a chain of parent-linked segments. Integer keys per frame
 * (distance, direction and rotation in hundredths, plus road flags) are expanded into per-frame
 * lengths, headings, angles, rotation totals and x, y endpoints. The work is lazy and cached
 * behind pending flags: ensureLayout eases values between keys, accumulateTotals adds the own
 * heading and angle to the parent's total, and computePositions offsets the parent's endpoint by
 * the length along that total heading. Steps that read parent values compute the parent on demand,
 * and most of these calls carry a depth argument that stops at 50. Edits write keys through the
 * set, adjust, touch and polar methods, after which resetFlags or markDirty re-arm the caches;
 * readJson and toJson map the keys to and from JSON.
 */
package app.keyboard;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashMap;

import app.core.BooleanSparseArray;
import app.core.FileUtils;
import app.core.OverridableIntArray;
import app.core.PooledItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteSegment extends DesignElement {
    /**
     * Segment this one hangs from; lengths, totals and positions here are built on the parent's
     * values, so the parent is computed first wherever they are read. Null for a root.
     */
    private RouteSegment parent2;
    /**
     * Parent node id as read from the "PoRe" key, which toJson fills from parent2's node id; -1
     * when nothing was loaded or after setParent2.
     */
    private int pointIndex = -1;
    /**
     * Keyed inputs per frame, all integers in hundredths: directions and rotations in hundredths
     * of a degree, distances in hundredths of a length unit (250 means 2.5). roadDirections holds
     * a per-key flag that ensureLayout spreads into pathFlags.
     */
    private OverridableIntArray directions = new OverridableIntArray();
    private OverridableIntArray distances = new OverridableIntArray();
    private OverridableIntArray roadDirections = new OverridableIntArray();
    private OverridableIntArray rotations = new OverridableIntArray();
    private int nodeId;
    /**
     * Computed endpoint per frame, written by computePositions and read by child segments as their
     * start point; values are boxed Doubles.
     */
    private final SparseArray xPositions = new SparseArray();
    private final SparseArray yPositions = new SparseArray();
    /**
     * Accumulated rotation per frame: this segment's angle plus its heading plus the parent's
     * total, filled by accumulateTotals.
     */
    private final SparseArray totals = new SparseArray();
    /**
     * Per-frame computed length (already multiplied by the figure scale), heading in degrees
     * relative to the parent total, and rotation angle, all filled by ensureLayout from the keyed
     * maps.
     */
    private final BooleanSparseArray segmentLengths = new BooleanSparseArray();
    private final BooleanSparseArray headings = new BooleanSparseArray();
    private final BooleanSparseArray angles = new BooleanSparseArray();
    /**
     * Road flag for every frame, spread by ensureLayout from the sparse roadDirections keys.
     */
    private final SparseIntArray pathFlags = new SparseIntArray();
    /**
     * updatePending gates computeFull, calcPending gates totals, layoutPending gates ensureLayout
     * and boundsPending gates computePositions. Each is cleared by its own step and set again by
     * resetFlags; markDirty only sets updatePending and boundsPending.
     */
    private boolean updatePending = true;
    private boolean calcPending = true;
    private boolean layoutPending = true;
    private boolean boundsPending = true;
    /**
     * Figure whose per-frame scale turns computed lengths back into stored hundredths; set by
     * computeFull whenever it receives a figure.
     */
    private FigureNode scaleSource = null;
    private boolean suspended = false;
    private boolean updatingOffset = false;
    /**
     * -99999.0 means the drag offset must be captured again on the next updateFromTouch;
     * resetOffset restores that value.
     */
    private double cachedOffset = -99999.0;
    /**
     * Position relative to the parent at drag start, divided by the figure scale; each drag delta
     * is added to it.
     */
    private double offsetX;
    private double offsetY;
    /**
     * Segment a type-301 segment measures against in ensureLayout; set only through withReference.
     */
    private RouteSegment reference;

    public RouteSegment(int type, RouteSegment parent, int direction, int distance, int frame) {
        this("", type, parent, direction, distance, frame);
    }

    /**
     * When the key frame is not 0, the same direction and distance are also keyed at frame 0, so a
     * segment built with a key always has a base value; frame 12 writes keys at 12 and 0.
     */
    public RouteSegment(String name, int type, RouteSegment parent, int direction, int distance, int frame) {
        this.name = name;
        this.type = type;
        // A segment passed as its own parent is ignored and parent2 stays null, which keeps the
        // parent walks in this class from looping on itself.
        if (parent != this) {
            this.parent2 = parent;
        }

        // 99999999 marks a segment created without an initial key
        if (frame != 99999999) {
            this.setDirection(direction, frame);
            this.setDistance(distance, frame);
            if (frame != 0) {
                this.setDirection(direction, 0);
                this.setDistance(distance, 0);
            }
        }

    }

    /**
     * Builds a segment from JSON written by toJson; parent2 stays null and only pointIndex records
     * the parent's node id.
     */
    public RouteSegment(JSONObject json) {
        this.readJson(json);
    }

    /**
     * Fills totals for frames from through |to|. Under a type-1 parent only the own angle is
     * stored; otherwise the own heading and the parent's total (pulled lazily through getTotal)
     * are added to it. Example: angle 10, heading 30, parent total 45 give 85.
     */
    private void accumulateTotals(int from, int to, int frameCount, int depth, FigureNode figure, PooledItem item) {
        // Above depth 50 the work is skipped, so long or circular parent chains cannot recurse
        // without end.
        if (this.calcPending && depth <= 50) {
            boolean noParent = this.parent2 == null;
            boolean addHeading = noParent || !this.parent2.isKindOne();

            for (int frame = from; frame <= Math.abs(to); ++frame) {
                double angle = (Double) this.angles.get(frame, 0.0D);
                double heading = 0.0D;
                if (addHeading) {
                    double ownHeading = (Double) this.headings.get(frame, 0.0D);
                    double parentTotal = 0.0D;
                    if (!noParent) {
                        parentTotal = this.parent2.getTotal(frame, from, to, frameCount, depth, figure, item);
                    }

                    heading = ownHeading + parentTotal;
                }

                this.totals.put(frame, angle + heading);
            }

            // A call with from equal to -to covers one frame (from 3, to -3 computes only frame
            // 3), so the flag stays set and a later full pass still runs.
            if (item.isActive() && from != -to) {
                this.calcPending = false;
            }
        }
    }

    /**
     * Returns 1 when frame is above 0, directions holds a key at frame and the value directions
     * gives for frame - 1 is below the new value, 2 when it is not below, and 0 otherwise,
     * including frame 0. Example: 4000 at frame 4 and a new value 5000 at frame 5 give 1.
     */
    private int classifyDirection(double direction, int frame) {
        for (int previous = frame - 1; previous >= 0; --previous) {
            if (this.directions.indexOfKey(frame) > -1 && frame > 0) {
                return this.directions.get(previous) < direction ? 1 : 2;
            }
        }

        return 0;
    }

    /**
     * Places this segment's endpoint for frames from through -to, so to is passed as a negated
     * last frame; a positive to leaves the loop empty. Each frame starts at the parent's point and
     * adds the length along the world heading, which is the own heading plus the parent total.
     */
    private void computePositions(int to, int from, int frameCount, int depth, SparseArray bounds, FigureNode figure, PooledItem item) {
        // The parent's points are added to below, so a pending parent is computed first, one level
        // deeper.
        if (this.parent2 != null && this.parent2.updatePending) {
            this.parent2.computeFull(to, from, frameCount, depth + 1, (SparseArray) null, figure, false, item);
        }

        // Single-frame passes recompute even when bounds are current, since they leave
        // boundsPending set.
        if (this.boundsPending || from == -to) {
            boolean skipBounds = this.isKindTwo() || this.isKindThree() || this.isKindFour();
            boolean parentIsKindOne = this.parent2 != null && this.parent2.isKindOne();
            boolean parentPassThrough = this.parent2 != null && this.parent2.isPassThrough();

            for (int frame = from; frame <= -to; ++frame) {
                double parentTotal = 0.0D;
                // A type-1 parent adds no rotation; a pass-through parent takes its total from its
                // owning figure's pivot instead of its own totals.
                if (this.parent2 != null && !parentIsKindOne) {
                    if (parentPassThrough) {
                        parentTotal = this.parent2.getTotalFromParent(frame, from, to, frameCount, depth, figure, item);
                    } else {
                        parentTotal = this.parent2.getTotal(frame, from, to, frameCount, depth, figure, item);
                    }
                }

                double parentX = 0.0D;
                if (this.parent2 != null) {
                    parentX = (Double) this.parent2.xPositions.get(frame, 0.0D);
                }

                double parentY = 0.0D;
                if (this.parent2 != null) {
                    parentY = (Double) this.parent2.yPositions.get(frame, 0.0D);
                }

                // item's fields serve as scratch storage for this step: the speed values hold the
                // length and the world heading.
                item.speedX = (Double) this.segmentLengths.get(frame, 0.0D);
                item.speedY = (Double) this.headings.get(frame, 0.0D) + parentTotal;
                // The heading is turned by 180 and negated so 0 points up and angles run
                // clockwise: heading 0 gives (sin -180, cos -180) = (0, -1), so y drops by the
                // length; heading 90 gives (1, 0), moving right by the length.
                item.dirX = Math.sin(Math.toRadians(-(item.speedY + 180.0D)));
                item.x = parentX + item.speedX * item.dirX;
                item.dirY = Math.cos(Math.toRadians(-(item.speedY + 180.0D)));
                item.y = parentY + item.speedX * item.dirY;
                this.xPositions.put(frame, item.x);
                this.yPositions.put(frame, item.y);
                // bounds entries hold {minX, minY, maxX, maxY} per frame
                if (bounds != null && !skipBounds) {
                    if (item.x < ((double[]) bounds.get(frame))[0]) {
                        ((double[]) bounds.get(frame))[0] = item.x;
                    }

                    if (item.y < ((double[]) bounds.get(frame))[1]) {
                        ((double[]) bounds.get(frame))[1] = item.y;
                    }

                    if (item.x > ((double[]) bounds.get(frame))[2]) {
                        ((double[]) bounds.get(frame))[2] = item.x;
                    }

                    if (item.y > ((double[]) bounds.get(frame))[3]) {
                        ((double[]) bounds.get(frame))[3] = item.y;
                    }
                }
            }

            // Only a range pass marks the positions as current.
            if (from != -to) {
                this.boundsPending = false;
            }
        }

    }

    /**
     * Direction 0 (straight along the parent total) and a length in whole units scaled to
     * hundredths, so length 3 keys a distance of 300.
     */
    public static RouteSegment createStraight(int type, RouteSegment parent, int length, int frame) {
        return new RouteSegment(type, parent, 0, length * 100, frame);
    }

    /**
     * Rebuilds segmentLengths, headings, angles and pathFlags for frames 0 through frameCount from
     * the keyed maps. Each rebuilding step is skipped while item is inactive, and layoutPending
     * then stays set so the next call tries again.
     */
    private void ensureLayout(int frameCount, FigureNode figure, PooledItem item) {
        if (!this.layoutPending) {
            return;
        }

        // The parent's computed lengths and headings are read below (type 4 copies them, type 301
        // measures from them), so its layout runs first.
        if (this.parent2 != null && this.parent2.layoutPending) {
            this.parent2.ensureLayout(frameCount, figure, item);
        }

        // Type 301 mirrors half the way towards the reference segment
        if (this.type == 301 && this.reference != null) {
            if (this.reference.updatePending) {
                this.reference.ensureLayout(frameCount, figure, item);
            }

            this.segmentLengths.clear();
            this.headings.clear();
            this.angles.clear();
            // With the same parent as the reference, both start at one point, so half the
            // reference length along the reference heading ends halfway along it.
            if (this.parent2 != null && this.parent2.equals(this.reference.parent2)) {
                for (int frame = 0; frame <= frameCount; ++frame) {
                    this.segmentLengths.put(frame, (Double) this.reference.segmentLengths.get(frame, 0.0D) / 2.0D);
                    this.headings.put(frame, (Double) this.reference.headings.get(frame, 0.0D));
                    this.angles.put(frame, 0.0D);
                }
            } else {
                // Otherwise the midpoint is found in world space: the vector from the parent's
                // point to the reference's point is halved and turned into a heading relative to
                // the parent's total. This branch reads parent2's positions, so it needs a parent.
                // Example: delta (0, -10) gives length 10 and atan2 -90 plus 90 = heading 0, so
                // length 5 at heading 0.
                for (int frame = 0; frame <= frameCount; ++frame) {
                    int lastFrame = -frameCount;
                    // Computing the reference over the whole range fills its positions; once that
                    // clears its updatePending, the calls in later iterations return at once.
                    this.reference.computeFull(lastFrame, 0, frameCount, 0, (SparseArray) null, figure, false, item);
                    double deltaX = (Double) this.reference.xPositions.get(frame, 0.0D)
                            - (Double) this.parent2.xPositions.get(frame, 0.0D);
                    double deltaY = (Double) this.reference.yPositions.get(frame, 0.0D)
                            - (Double) this.parent2.yPositions.get(frame, 0.0D);
                    double length = Math.sqrt(Math.abs(Math.pow(deltaX, 2.0D) + Math.pow(deltaY, 2.0D)));
                    double heading = Math.atan2(deltaY, deltaX) * 57.29577951308232D + 90.0D
                            - (this.parent2.isKindOne() ? 0.0D : this.parent2.getTotal(frame, 0, lastFrame, frameCount, 0, (FigureNode) null, item));
                    this.segmentLengths.put(frame, length / 2.0D);
                    this.headings.put(frame, heading);
                    this.angles.put(frame, 0.0D);
                }
            }

            this.layoutPending = false;
            return;
        }

        // pathFlags is refilled from the last frame backwards, so each frame takes the flag of the
        // nearest road key at or after it and frames past the last key get 0. Example: keys {4: 1,
        // 8: 2} with frameCount 10 give 1 for frames 0-4, 2 for 5-8 and 0 for 9-10.
        if (item.isActive()) {
            this.pathFlags.clear();
            // With pathFlags just cleared, the whole test reduces to roadDirections having
            // entries.
            if ((this.roadDirections.size() > 0 || this.pathFlags.size() != frameCount || this.pathFlags.get(0, 0) != 0) && this.roadDirections.size() > 0) {
                int flag = 0;

                for (int frame = frameCount; frame >= 0; --frame) {
                    flag = this.roadDirections.get(frame, flag);
                    this.pathFlags.put(frame, flag);
                }
            }
        }

        // Type 2 segments, or a layout without a figure, keep lengths unscaled; type 4 copies its
        // lengths from the parent and derives its angles from the parent's headings.
        boolean unscaled = this.isKindTwo() || figure == null;
        boolean followsParent = this.isKindFour();

        if (item.isActive()) {
            this.segmentLengths.clear();
            if (followsParent && this.parent2 != null) {
                this.segmentLengths.copyFrom(this.parent2.segmentLengths);
            } else if (this.distances.size() == 0) {
                this.segmentLengths.setDefaultValue(0.0D);
            } else if (this.distances.size() == 1 && this.distances.indexOfKey(0) > -1 && (unscaled || figure.hasUniformScale())) {
                double length = (double) this.distances.get(0) / 100.0D * (unscaled ? 1.0D : figure.getScale(0));
                this.segmentLengths.setDefaultValue(length);
            } else {
                // Frames without a key are eased between the surrounding distance keys
                double current = 0.0D;
                int frame = 0;
                boolean started = false;

                while (frame <= frameCount) {
                    double next;
                    if (this.distances == null || this.distances.indexOfKey(frame) <= -1) {
                        int end = frame;

                        while (true) {
                            if (this.distances != null && this.distances.indexOfKey(end) >= 0 || end > frameCount) {
                                if (this.distances != null && this.distances.indexOfKey(end) > -1) {
                                    next = (double) this.distances.get(end) / 100.0D;
                                } else {
                                    next = current;
                                }

                                // With no key at frame 0, the interpolation starts from the first
                                // key's value, so the frames before it hold that value.
                                if (!started && frame == 0) {
                                    current = next;
                                }

                                // steps counts the frames from frame through end, each of which
                                // gets a value.
                                int gap = end - frame;
                                int steps = gap + 1;
                                double delta = next - current;
                                double step;
                                if (steps == 0) {
                                    step = delta;
                                } else {
                                    step = delta / steps;
                                }

                                // Gaps of five or more frames ease in and out: the first and last
                                // frames move half a step, the second and second-to-last a full
                                // step, and the middle frames share the rest evenly, so the moves
                                // add up to exactly delta. Example: 1.0 at frame 0 and 4.0 at
                                // frame 6 give 1.25, 1.75, 2.5, 3.25, 3.75, 4.0 for frames 1 to 6.
                                if (steps >= 5 && delta != 0.0D) {
                                    double halfStep = step / 2.0D;
                                    gap -= 3;
                                    double middleStep = (delta - halfStep * 2.0D - step * 2.0D) / gap;

                                    for (int position = frame; position <= end; ++position) {
                                        if (position != frame && position != end) {
                                            if (position != frame + 1 && position != end - 1) {
                                                current += middleStep;
                                            } else {
                                                current += step;
                                            }
                                        } else {
                                            current += halfStep;
                                        }

                                        this.segmentLengths.put(position, (unscaled ? 1.0D : figure.getScale(position)) * current);
                                    }
                                } else {
                                    // Short or flat gaps step linearly and advance frame itself;
                                    // with no later key next equals current, so the last value is
                                    // held to the end. Example: 1.0 at frame 0 and 4.0 at frame 3
                                    // give 2.0, 3.0, 4.0.
                                    for (; frame <= end; ++frame) {
                                        current += step;
                                        this.segmentLengths.put(frame, (unscaled ? 1.0D : figure.getScale(frame)) * current);
                                    }
                                }

                                // Stepping back one frame lets the outer increment land on the
                                // key, which the keyed branch then writes exactly.
                                if (this.distances != null && this.distances.indexOfKey(end) > -1) {
                                    --end;
                                }

                                frame = end;
                                break;
                            }

                            ++end;
                        }
                    } else {
                        // A keyed frame stores its value directly; the first key found also
                        // back-fills every earlier frame with its value.
                        next = (double) this.distances.get(frame) / 100.0D;
                        this.segmentLengths.put(frame, (unscaled ? 1.0D : figure.getScale(frame)) * next);
                        if (frame != 0) {
                            if (!started) {
                                for (int position = 0; position < frame; ++position) {
                                    this.segmentLengths.put(position, (unscaled ? 1.0D : figure.getScale(position)) * next);
                                }

                                started = true;
                            }
                        } else {
                            started = true;
                        }
                    }

                    ++frame;
                    current = next;
                }
            }
        }

        if (item.isActive()) {
            this.headings.clear();
            // Headings follow the length scheme in degrees: no keys give 0 everywhere and a single
            // key at 0 becomes the default.
            if (this.directions.size() == 0) {
                this.headings.setDefaultValue(0.0D);
            } else if (this.directions.size() == 1 && this.directions.indexOfKey(0) > -1) {
                this.headings.setDefaultValue((double) this.directions.get(0) / 100.0D);
            } else {
                double current = 0.0D;
                boolean started = false;

                for (int frame = 0; frame <= frameCount; ++frame) {
                    if (this.directions.indexOfKey(frame) > -1) {
                        current = (double) this.directions.get(frame) / 100.0D;
                        this.headings.put(frame, current);
                        if (frame != 0) {
                            if (started) {
                                continue;
                            }

                            for (int position = 0; position < frame; ++position) {
                                this.headings.put(position, current);
                            }
                        }

                        started = true;
                    } else {
                        // steps is one more than the number of unkeyed frames before the next key,
                        // so position/steps reaches 1 at the key. Example: 0 at frame 0 and 90 at
                        // frame 4 give 22.5, 45, 67.5, 90 for frames 1 to 4.
                        int end = frame;
                        int steps = 1;

                        for (; this.directions.indexOfKey(end) < 0 && end <= frameCount; ++end) {
                            ++steps;
                        }

                        double next;
                        if (this.directions.indexOfKey(end) > -1) {
                            next = (double) this.directions.get(end) / 100.0D;
                        } else {
                            next = current;
                        }

                        if (!started && frame == 0) {
                            current = next;
                        }

                        // flag 1 turns clockwise, flag 2 counter-clockwise
                        int flag = this.pathFlags.get(end, 0);
                        // The flag is taken at the next key. Example: from 350 to 10 under flag 1
                        // the target becomes 370, so the heading climbs through 360 instead of
                        // falling back by 340.
                        if (flag == 1 && next < current) {
                            next += 360.0D;
                        }

                        if (flag == 2 && next > current) {
                            next -= 360.0D;
                        }

                        int position = 1;

                        for (int target = frame; target <= end; ++target) {
                            double fraction;
                            if (steps == 0) {
                                fraction = 0.0D;
                            } else {
                                fraction = (double) position / steps;
                            }

                            // Gaps of more than five steps ease in: the first frame's fraction is
                            // halved and the second's scaled by about 0.8.
                            if (steps > 5) {
                                if (target == frame) {
                                    fraction *= 0.5D;
                                }

                                if (target - 1 == frame) {
                                    fraction *= 0.800000011920929D;
                                }
                            }

                            this.headings.put(target, current + (next - current) * fraction);
                            ++position;
                        }

                        // As with lengths, stepping back leaves the key frame for the next pass.
                        if (this.directions.indexOfKey(end) > -1) {
                            --end;
                        }

                        frame = end;
                        current = next;
                    }
                }
            }
        }

        if (item.isActive() && this.directions.size() > 0 && (this.directions.size() != 1 || this.directions.indexOfKey(0) < 0)
                || this.distances.size() > 0 && (this.distances.size() != 1 || this.distances.indexOfKey(0) < 0)) {
            // Straight runs between keys are interpolated as points, not as polar values
            double length = 9.9999999E7D;
            double direction = 9.9999999E7D;

            // The first keyed distance and direction seed the walk; the 9.9999999E7 sentinel marks
            // none found, and then the computed value at frame 0 is used instead.
            for (int frame = 0; frame <= frameCount; ++frame) {
                if (length == 9.9999999E7D && this.distances.indexOfKey(frame) > -1) {
                    length = (double) this.distances.get(frame) / 100.0D * (unscaled ? 1.0D : figure.getScale(frame));
                }

                if (direction == 9.9999999E7D && this.directions.indexOfKey(frame) > -1) {
                    direction = (double) this.directions.get(frame) / 100.0D;
                }
            }

            if (length == 9.9999999E7D) {
                length = (Double) this.segmentLengths.get(0, 0.0D);
            }

            if (direction == 9.9999999E7D) {
                direction = (Double) this.headings.get(0, 0.0D);
            }

            // Only frames above 0 whose flag is 0 or 3 take straight-line paths; the scan runs to
            // the first later frame with a direction or distance key or a road flag other than 0
            // and 3, or to frameCount.
            for (int frame = 0; frame <= frameCount; ++frame) {
                int flag = this.pathFlags.get(frame, 0);
                if ((flag == 0 || flag == 3) && frame > 0) {
                    double targetLength = length / (unscaled ? 1.0D : figure.getScale(frame));
                    int end = frame;
                    double targetDirection = direction;
                    boolean found = false;

                    while (end < frameCount && (this.roadDirections.indexOfKey(end) < 0 || this.roadDirections.get(end) == 0 || this.roadDirections.get(end) == 3)
                            && this.directions.indexOfKey(end) < 0 && this.distances.indexOfKey(end) < 0) {
                        ++end;
                        if (this.distances.indexOfKey(end) > -1) {
                            targetLength = (double) this.distances.get(end) / 100.0D;
                            found = true;
                        }

                        if (this.directions.indexOfKey(end) > -1) {
                            targetDirection = (double) this.directions.get(end) / 100.0D;
                            found = true;
                        }
                    }

                    // Start and target are turned into points with offsetPoint, stepped linearly,
                    // and each point is turned back into a length and heading, so the endpoint
                    // moves along a straight line. Example: length 1 at heading 0 to length 1 at
                    // heading 90 over frames 1 and 2 puts frame 1 at (0.5, -0.5), length about
                    // 0.71 at heading 45, where easing the values would keep length 1.
                    if (found) {
                        int steps = end - frame + 1;
                        double[] start = this.offsetPoint(length / (unscaled ? 1.0D : figure.getScale(frame)), direction);
                        double startX = start[0];
                        double startY = start[1];
                        double[] target = this.offsetPoint(targetLength, targetDirection);
                        double stepX = (target[0] - startX) / (double) steps;
                        double stepY = (target[1] - startY) / (double) steps;
                        int position = 1;

                        for (; frame <= end; ++frame) {
                            double x = startX + stepX * (double) position;
                            double y = startY + (double) position * stepY;
                            double interpolatedLength = Math.sqrt(Math.abs(Math.pow(x, 2.0D) + Math.pow(y, 2.0D)))
                                    * (unscaled ? 1.0D : figure.getScale(frame));
                            double heading = Math.atan2(y, x) * 57.29577951308232D + 90.0D;
                            this.segmentLengths.put(frame, interpolatedLength);
                            this.headings.put(frame, heading);
                            ++position;
                        }

                        direction = targetDirection;
                        length = targetLength * (unscaled ? 1.0D : figure.getScale(end));
                    }

                    // Resetting frame to end lets the keys at end update length and direction
                    // below before the loop moves on.
                    frame = end;
                }

                if (this.distances.indexOfKey(frame) > -1) {
                    length = (double) this.distances.get(frame) / 100.0D * (unscaled ? 1.0D : figure.getScale(frame));
                }

                if (this.directions.indexOfKey(frame) > -1) {
                    direction = (double) this.directions.get(frame) / 100.0D;
                }
            }
        }

        // Type 4 under a parent with direction keys mirrors the parent's heading as 180 minus it
        // (parent heading 30 gives 150); one rotation key at 0 is a default; with no rotation keys
        // the map stays empty and reads return 0.
        if (item.isActive()) {
            this.angles.clear();
            if (followsParent && this.parent2 != null && this.parent2.hasDirections()) {
                for (int frame = 0; frame <= frameCount; ++frame) {
                    this.angles.put(frame, 180.0D - (Double) this.parent2.headings.get(frame, 0.0D));
                }
            } else if (this.rotations.size() == 1 && this.rotations.indexOfKey(0) > -1) {
                this.angles.setDefaultValue((double) this.rotations.get(0) / 100.0D);
            } else if (this.rotations.size() > 0) {
                double current = 0.0D;

                frames:
                for (int frame = 0; frame <= frameCount; ++frame) {
                    if (this.rotations != null && this.rotations.indexOfKey(frame) > -1) {
                        current = (double) this.rotations.get(frame) / 100.0D;
                        this.angles.put(frame, current);
                    } else {
                        if (frame != 0) {
                            // steps counts the unkeyed frames before the next key, and the
                            // fraction is (target - frame)/steps, so the first unkeyed frame
                            // repeats the start value and the key frame reaches the end value.
                            int end = frame;
                            int steps = 0;

                            while (true) {
                                if (this.rotations != null && this.rotations.indexOfKey(end) >= 0 || end > frameCount) {
                                    double next;
                                    if (this.rotations != null && this.rotations.indexOfKey(end) > -1) {
                                        next = (double) this.rotations.get(end) / 100.0D;
                                    } else {
                                        next = current;
                                    }

                                    // A drop of more than 180 is unwrapped upwards: 350 to 10
                                    // becomes 350 to 370.
                                    if (next < current && Math.abs(next - current) > 180.0D) {
                                        next += 360.0D;
                                    }

                                    // In the usual case the pair is swapped so next holds the
                                    // start and current the target, which the following gap then
                                    // starts from. Example: 0 then 90 at frame 4 give 0, 30, 60,
                                    // 90 for frames 1 to 4.
                                    if (!(Math.abs(next - current) > 180.0D)) {
                                        double previous = current;
                                        current = next;
                                        next = previous;
                                    }

                                    for (int target = frame; target <= end; ++target) {
                                        double fraction;
                                        if (steps == 0) {
                                            fraction = 0.0D;
                                        } else {
                                            fraction = (double) (target - frame) / steps;
                                        }

                                        // Long gaps ease in on the second and third frames of the
                                        // run, halving the first fraction and scaling the next by
                                        // about 0.8.
                                        if (steps > 5) {
                                            if (target - 1 == frame) {
                                                fraction *= 0.5D;
                                            }

                                            if (target - 2 == frame) {
                                                fraction *= 0.800000011920929D;
                                            }
                                        }

                                        this.angles.put(target, next + (current - next) * fraction);
                                    }

                                    // Setting frame one before the key lets the next pass write
                                    // the key from the keyed branch; without a later key the run
                                    // has already passed frameCount.
                                    if (this.rotations != null && this.rotations.indexOfKey(end) > -1) {
                                        frame = end - 1;
                                        continue frames;
                                    }

                                    frame = end;
                                    continue frames;
                                }

                                ++steps;
                                ++end;
                            }
                        }

                        // Frame 0 without a rotation key starts from 0.
                        this.angles.put(0, 0.0D);
                        current = 0.0D;
                    }
                }
            }
        }

        if (item.isActive()) {
            this.layoutPending = false;
        }
    }

    /**
     * Re-derives road flags from a keyed sequence: a frame with both a key in values and a road
     * flag other than 3 gets 1 when its value rose from the previous key and 2 otherwise, and
     * frame 0 gets 0. Example: directions {0: 0, 5: 9000, 9: 4500} turn the flags at 5 and 9 into
     * 1 and 2.
     */
    private void propagateFlags(SparseIntArray values, int frameCount) {
        int previous;
        if (values.indexOfKey(0) > -1) {
            previous = values.get(0);
        } else {
            previous = 0;
        }

        for (int frame = 0; frame <= frameCount; ++frame) {
            if (values.indexOfKey(frame) > -1) {
                if (this.roadDirections.indexOfKey(frame) > -1 && this.roadDirections.get(frame) != 3) {
                    if (values.get(frame) > previous) {
                        this.roadDirections.put(frame, frame == 0 ? 0 : 1);
                    } else {
                        this.roadDirections.put(frame, frame == 0 ? 0 : 2);
                    }
                }

                previous = values.get(frame);
            }
        }

    }

    /**
     * Built without keys; ensureLayout's type-301 branch derives its length and heading from the
     * reference instead.
     */
    public static RouteSegment withReference(RouteSegment parent, RouteSegment reference) {
        RouteSegment segment = new RouteSegment(301, parent, -1, -1, 99999999);
        segment.reference = reference;
        return segment;
    }

    /**
     * Built without keys and attached to the figure through setParent.
     */
    public static RouteSegment withScale(int type, RouteSegment parent, FigureNode figure) {
        RouteSegment segment = new RouteSegment(type, parent, -1, -1, 99999999);
        segment.setParent(figure);
        return segment;
    }

    /**
     * Runs the full update from frame 0 while totals are pending, obtaining a pooled item when
     * none is given, then reads the angle, 0 for frames without one.
     */
    public double getAngleAt(int frame, int to, int frameCount, int depth, FigureNode figure, PooledItem item) {
        if (this.calcPending && depth < 50) {
            this.updateAll(0, to, frameCount, depth + 1, figure, item == null ? PooledItem.obtain() : item);
        }

        return (Double) this.angles.get(frame, 0.0D);
    }

    public SparseIntArray getDirections() {
        return this.directions;
    }

    public int getDirectionAt(int frame) {
        return this.directions.get(frame, 0);
    }

    public int getDistanceAt(int frame) {
        return this.distances.get(frame);
    }

    public SparseIntArray getDistances() {
        return this.distances;
    }

    public int getFlag(int frame) {
        return this.pathFlags.get(frame, 0);
    }

    public double getHeading(int frame) {
        return (Double) this.headings.get(frame, 0.0D);
    }

    public double getLength(int frame) {
        return (Double) this.segmentLengths.get(frame, 0.0D);
    }

    /**
     * Inverse of the scaling in ensureLayout: length 3.0 at scale 1.5 gives 200, the stored
     * hundredths; type 2 or no scaleSource uses scale 1. The frame needs a computed length, as it
     * is read without a default.
     */
    public double getLengthPercent(int frame) {
        double length = (Double) this.segmentLengths.get(frame);
        double scale;
        if (!this.isKindTwo() && this.scaleSource != null) {
            scale = this.scaleSource.getScale(frame);
        } else {
            scale = 1.0D;
        }

        return length / scale * 100.0D;
    }

    public int getNodeId() {
        return this.nodeId;
    }

    public RouteSegment getParent2() {
        return this.parent2;
    }

    public int getPointIndex() {
        return this.pointIndex;
    }

    public FigureNode getScaleSource() {
        return this.scaleSource;
    }

    /**
     * Updates lazily, then answers 0 for frames with no total; pass-through types ignore their own
     * totals and read the owning figure's pivot through getTotalFromParent.
     */
    public double getTotal(int frame, int from, int to, int frameCount, int depth, FigureNode figure, PooledItem item) {
        if (this.calcPending && from != -to && depth < 50) {
            this.updateAll(from, to, frameCount, depth + 1, figure, item);
        }

        return this.totals.indexOfKey(frame) < 0 ? 0.0D : (this.isPassThrough() ? this.getTotalFromParent(frame, from, to, frameCount, depth, figure, item) : (Double) this.totals.get(frame));
    }

    /**
     * Reads the rotation total of a figure's pivot segment. parent here is the DesignElement link,
     * not parent2; without a FigureNode there the result is 0. isUpdated is true while the pivot
     * is pending, so the pivot is brought up to date before being read.
     */
    public double getTotalFromParent(int frame, int from, int to, int frameCount, int depth, FigureNode figure, PooledItem item) {
        Double fallback = 0.0D;
        if (this.parent != null && this.parent instanceof FigureNode) {
            // Types 35, 15 and 25 use the pivot of the element two levels up when the level above
            // that is a FigureNode; otherwise they fall back to the direct parent's pivot.
            if (this.type == 35 || this.type == 15 || this.type == 25) {
                DesignElement grandParent = this.parent.parent;
                if (grandParent != null) {
                    DesignElement greatGrandParent = grandParent.parent;
                    if (greatGrandParent != null && greatGrandParent instanceof FigureNode) {
                        FigureNode owner = (FigureNode) grandParent;
                        if (owner.getPivotC().isUpdated() && from != -to && depth < 50) {
                            owner.getPivotC().updateAll(from, to, frameCount, depth + 1, figure, item);
                        }

                        return (Double) owner.getPivotC().totals.get(frame, fallback);
                    }
                }
            }

            FigureNode owner = (FigureNode) this.parent;
            if (owner.getPivotC().isUpdated() && from != -to && depth < 50) {
                owner.getPivotC().updateAll(from, to, frameCount, depth + 1, figure, item);
            }

            return (Double) owner.getPivotC().totals.get(frame, fallback);
        } else {
            return 0.0D;
        }
    }

    public double getTotalRaw(int frame) {
        return (Double) this.totals.get(frame);
    }

    /**
     * Computes from frame 0 through to when bounds are pending and an item is given, then reads
     * the stored x; at depth 50 or more it returns 0.
     */
    public double getXComputed(int frame, int to, int frameCount, int depth, SparseArray bounds, FigureNode figure, PooledItem item) {
        if (depth < 50) {
            if (this.boundsPending && item != null) {
                this.computeFull(to, 0, frameCount, depth + 1, bounds, figure, false, item);
            }

            return (Double) this.xPositions.get(frame, 0.0D);
        } else {
            return 0.0D;
        }
    }

    public double getXPos(int frame) {
        return (Double) this.xPositions.get(frame, 0.0D);
    }

    public double getYComputed(int frame, int to, int frameCount, int depth, SparseArray bounds, FigureNode figure, PooledItem item) {
        if (depth < 50) {
            if (this.boundsPending && item != null) {
                this.computeFull(to, 0, frameCount, depth + 1, bounds, figure, false, item);
            }

            return (Double) this.yPositions.get(frame, 0.0D);
        } else {
            return 0.0D;
        }
    }

    public double getYPos(int frame) {
        return (Double) this.yPositions.get(frame, 0.0D);
    }

    /**
     * Example: x 12.6 and y -3.4 give "13, -3".
     */
    public String getPositionText(int frame) {
        String text = "";
        try {
            text = Math.round(((Double) this.xPositions.get(frame)).doubleValue()) + ", " + Math.round(((Double) this.yPositions.get(frame)).doubleValue());
        } catch (Exception e) {
            // frames without a computed position give an empty text
        }
        return text;
    }

    public boolean isBasicFlag(int frame) {
        return this.pathFlags.get(frame, 0) == 0 || this.pathFlags.get(frame, 0) == 3;
    }

    public boolean isLinkKindFour() {
        return this.binding != null && this.binding.getIndex() == 4;
    }

    public boolean isKind300() {
        return this.type == 300;
    }

    public boolean isKindFour() {
        return this.type == 4;
    }

    public boolean isKindOne() {
        return this.type == 1;
    }

    public boolean isKindThree() {
        return this.type == 3;
    }

    public boolean isKindTwo() {
        return this.type == 2;
    }

    /**
     * The answer is cached in the inherited originX field, so it reflects the type at the first
     * call even if type is set later.
     */
    public boolean isPassThrough() {
        // -1 means not yet evaluated, otherwise 0 or 1
        if (this.originX == -1) {
            this.originX = this.type != 52 && this.type != 53 && this.type != 55 && this.type != 56 && this.type != 35 && this.type != 15 && this.type != 25 && this.type != 10 ? 0 : 1;
        }

        return this.originX == 1;
    }

    /**
     * Cached like isPassThrough, in originY, for types 52, 53, 55 and 56.
     */
    public boolean isSpecialKind() {
        if (this.originY == -1) {
            this.originY = this.type != 52 && this.type != 53 && this.type != 55 && this.type != 56 ? 0 : 1;
        }

        return this.originY == 1;
    }

    public boolean isSpecialType() {
        return this.type == 51;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    /**
     * True while updatePending is set, that is, while computeFull still has work to do.
     */
    public boolean isUpdated() {
        return this.updatePending;
    }

    /**
     * Drops every keyed input at frame; removeAt also re-derives the remaining road flags from the
     * direction sequence.
     */
    public void removeAllAt(int frame, int frameCount) {
        this.removeRoadFlag(frame);
        this.removeDistance(frame);
        this.removeAt(frame, frameCount);
        this.removeRotation(frame);
    }

    public void removeDistance(int frame) {
        if (this.distances != null) {
            this.distances.delete(frame);
        }

    }

    /**
     * Drops every key except frame 0's. If either base distance or direction exists, both are
     * written back, the missing one as 0: a lone direction of 4500 leaves distances {0: 0} and
     * directions {0: 4500}. Road flags are not kept.
     */
    public void resetKeepFirst() {
        boolean hasFirst = this.distances.indexOfKey(0) > -1 || this.directions.indexOfKey(0) > -1;
        int firstDistance = this.distances.get(0, 0);
        int firstDirection = this.directions.get(0, 0);
        boolean hasFirstRotation = this.rotations.indexOfKey(0) > -1;
        int firstRotation = this.rotations.get(0, 0);
        this.clearAllMaps();
        if (hasFirst) {
            this.distances.put(0, firstDistance);
            this.directions.put(0, firstDirection);
        }

        if (hasFirstRotation) {
            this.rotations.put(0, firstRotation);
        }

    }

    /**
     * Only keyed inputs are cleared; computed maps and pending flags stay until the next reset.
     */
    public void clearAllMaps() {
        this.distances.clear();
        this.directions.clear();
        this.roadDirections.clear();
        this.rotations.clear();
    }

    /**
     * Pending flags are left as they are, so reads return defaults until resetFlags sets
     * layoutPending and a compute runs again.
     */
    public void clearComputed() {
        this.segmentLengths.clear();
        this.headings.clear();
        this.angles.clear();
        this.pathFlags.clear();
    }

    /**
     * The next updateFromTouch then captures a fresh drag offset from the current position.
     */
    public void resetOffset() {
        this.cachedOffset = -99999.0D;
    }

    public void suspend() {
        this.suspended = true;
    }

    public void resume() {
        this.suspended = false;
    }

    /**
     * Layout, the inherited recompute step and totals run in that order, since totals read the
     * headings and angles layout fills. Nothing happens while item is inactive.
     */
    public void updateAll(int from, int to, int frameCount, int depth, FigureNode figure, PooledItem item) {
        if (this.calcPending && item.isActive()) {
            this.ensureLayout(frameCount, figure, item);
            this.recompute(from, to, item);
            this.accumulateTotals(from, to, frameCount, depth, figure, item);
            if (from != -to) {
                this.calcPending = false;
            }

        }
    }

    /**
     * Full pipeline for one segment: layout, recompute, totals, then positions, which read the
     * totals; force reruns it even when nothing is pending. The trailing updateAll only does work
     * while calcPending is still set, as after a single-frame pass.
     */
    public void computeFull(int to, int from, int frameCount, int depth, SparseArray bounds, FigureNode figure, boolean force, PooledItem item) {
        if (depth < 50 && (this.updatePending || force)) {
            if (figure != null) {
                this.scaleSource = figure;
            }

            this.ensureLayout(frameCount, figure, item);
            this.recompute(from, to, item);
            this.accumulateTotals(from, to, frameCount, depth, figure, item);
            this.computePositions(to, from, frameCount, depth, bounds, figure, item);
            this.updateAll(from, to, frameCount, depth, figure, item);
            // updatePending is cleared only by a range pass with an active item.
            if (item.isActive() && from != -to) {
                this.updatePending = false;
            }
        }
    }

    /**
     * Computes the parent chain from the root down before this segment, each level one depth
     * deeper, so parents 50 or more levels up are skipped.
     */
    public void computeRecursive(int to, int from, int frameCount, int depth, SparseArray bounds, FigureNode figure, boolean force, PooledItem item) {
        if (depth >= 50) {
            return;
        }

        if (this.parent2 != null) {
            this.parent2.computeRecursive(to, from, frameCount, depth + 1, bounds, figure, force, item);
        }

        this.computeFull(to, from, frameCount, depth, bounds, figure, force, item);
    }

    /**
     * Returns the key at frame, or the nearest earlier key when frame has none. Example: keys {0:
     * 100, 5: 200} give 100 for frame 3 and 200 for frame 5; with no earlier key it returns the
     * key at frame or 0.
     */
    public int getDirectionCarried(int frame) {
        int direction = this.directions.get(frame, 0);

        for (int previous = frame - 1; previous >= 0; --previous) {
            if (this.directions.indexOfKey(previous) > -1) {
                return this.directions.indexOfKey(frame) > -1 ? direction : this.directions.get(previous);
            }
        }

        return direction;
    }

    /**
     * Frame 0 never counts, so only keys after the base frame are reported; toggleStates, offsets
     * and opacities are the inherited keyed maps.
     */
    public boolean hasAnyData(int frame) {
        return frame > 0 && (this.distances.indexOfKey(frame) > -1 || this.directions.indexOfKey(frame) > -1 || this.rotations.indexOfKey(frame) > -1 || this.toggleStates.indexOfKey(frame) > -1 || this.offsets.indexOfKey(frame) > -1 || this.opacities.indexOfKey(frame) > -1);
    }

    public boolean hasDirectionAt(int frame) {
        return this.directions.indexOfKey(frame) > -1;
    }

    public boolean hasDirections() {
        return this.directions.size() > 0;
    }

    public boolean hasDistanceAt(int frame) {
        return this.distances != null && this.distances.indexOfKey(frame) > -1;
    }

    public boolean hasMultiple() {
        return this.distances.size() > 1 || this.directions.size() > 1;
    }

    public boolean hasOverlayAt(int frame) {
        return this.binding != null && this.binding.getSecond() != null && this.binding.getSecond() instanceof Connector && ((Connector) this.binding.getSecond()).getCachedLabel(frame) != null;
    }

    public boolean hasRoadFlag(int frame) {
        return this.roadDirections.indexOfKey(frame) > -1;
    }

    public boolean hasSpecialFlag(int frame) {
        return this.roadDirections.get(frame, 0) == 3;
    }

    /**
     * Cached in the inherited extentX field on the first call, like isPassThrough.
     */
    public boolean isKindGroupS() {
        if (this.extentX == -1) {
            this.extentX = this.type != 19 && this.type != 16 && this.type != 17 && this.type != 18 && this.type != 20 && this.type != 29 && this.type != 26 && this.type != 27 && this.type != 28 && this.type != 30 ? 0 : 1;
        }

        return this.extentX == 1;
    }

    /**
     * Cached in the inherited extentY field on the first call.
     */
    public boolean isKindGroupX() {
        if (this.extentY == -1) {
            this.extentY = this.type != 39 && this.type != 36 && this.type != 37 && this.type != 38 ? 0 : 1;
        }

        return this.extentY == 1;
    }

    /**
     * True for a direction key whose spread road flag forces a turn direction (1 or 2); the flag
     * comes from pathFlags, so it reflects the last layout.
     */
    public boolean isRelative(int frame) {
        return (this.getFlag(frame) == 1 || this.getFlag(frame) == 2) && this.directions.indexOfKey(frame) > -1;
    }

    /**
     * Exactly one distance and one direction key, both at frame 0, so length and direction are
     * constant over time.
     */
    public boolean isSimpleLeg() {
        return this.distances.size() == 1 && this.distances.indexOfKey(0) > -1 && this.directions.size() == 1 && this.directions.indexOfKey(0) > -1;
    }

    /**
     * True when parent2 has type 4.
     */
    public boolean parentIsPassThrough() {
        return this.parent2 != null && this.parent2.isKindFour();
    }

    /**
     * Returns whether a 0 distance key was added at frame 0; any existing distance key leaves the
     * map unchanged.
     */
    public boolean ensureDefaultDistance() {
        if (this.distances.size() == 0) {
            this.distances.put(0, 0);
            return true;
        }

        return false;
    }

    /**
     * Each key is read only when present with the expected kind, so missing keys keep the field
     * defaults. A JSONException is printed and the fields read up to that point are kept.
     */
    private void readJson(JSONObject json) {
        try {
            if (FileUtils.hasJsonInt(json, "ID")) {
                this.nodeId = json.getInt("ID");
            }

            if (FileUtils.hasJsonString(json, "Name")) {
                this.name = json.getString("Name");
            }

            if (FileUtils.hasJsonInt(json, "NaRe")) {
                this.type = json.getInt("NaRe");
            }

            if (FileUtils.hasJsonString(json, "Dire")) {
                this.directions = FileUtils.parseIntSparseArray(json.getString("Dire"));
            }

            if (FileUtils.hasJsonString(json, "Dist")) {
                this.distances = FileUtils.parseIntSparseArray(json.getString("Dist"));
            }

            if (FileUtils.hasJsonString(json, "RoDi")) {
                this.roadDirections = FileUtils.parseIntSparseArray(json.getString("RoDi"));
            }

            if (FileUtils.hasJsonString(json, "Rota")) {
                this.rotations = FileUtils.parseIntSparseArray(json.getString("Rota"));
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

            // Only the parent's node id is kept; this method does not set parent2.
            if (FileUtils.hasJsonInt(json, "PoRe")) {
                this.pointIndex = json.getInt("PoRe");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the keys readJson reads: ID always, the others only when set or non-empty, and type
     * -1 is left out. PoRe carries the parent's node id.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ID", this.nodeId);
        if (this.name != null && !this.name.isEmpty()) {
            json.put("Name", this.name);
        }

        if (this.type != -1) {
            json.put("NaRe", this.type);
        }

        if (this.parent2 != null) {
            json.put("PoRe", this.parent2.nodeId);
        }

        if (this.directions.size() > 0) {
            json.put("Dire", FileUtils.serializeSparseIntArray(this.directions));
        }

        if (this.distances.size() > 0) {
            json.put("Dist", FileUtils.serializeSparseIntArray(this.distances));
        }

        if (this.roadDirections.size() > 0) {
            json.put("RoDi", FileUtils.serializeSparseIntArray(this.roadDirections));
        }

        if (this.rotations.size() > 0) {
            json.put("Rota", FileUtils.serializeSparseIntArray(this.rotations));
        }

        if (this.offsets.size() > 0) {
            json.put("Zoom", FileUtils.serializeSparseIntArray(this.offsets));
        }

        if (this.toggleStates.size() > 0) {
            json.put("IsVi", FileUtils.serializeBooleanSparseArray(this.toggleStates));
        }

        if (this.opacities != null && this.opacities.size() > 0) {
            json.put("BaOp", FileUtils.serializeSparseIntArray(this.opacities));
        }

        return json;
    }

    /**
     * Deletes the direction key and its road flag, then re-derives the flags of the remaining
     * direction keys so each reflects the rise or fall from the key before it.
     */
    public void removeAt(int frame, int frameCount) {
        this.directions.delete(frame);
        this.roadDirections.delete(frame);
        this.propagateFlags(this.directions, frameCount);
    }

    /**
     * The road flag at frame goes with the rotation key.
     */
    public void removeRotation(int frame) {
        if (this.rotations != null) {
            this.rotations.delete(frame);
        }

        if (this.roadDirections != null) {
            this.roadDirections.delete(frame);
        }

    }

    public void removeRoadFlag(int frame) {
        if (this.roadDirections != null) {
            this.roadDirections.delete(frame);
        }

    }

    /**
     * depth only guards the call; all four pending flags and the inherited dirty flag are set, so
     * the next compute rebuilds everything.
     */
    public void resetFlags(int depth) {
        if (depth < 50) {
            this.updatePending = true;
            this.calcPending = true;
            this.dirty = true;
            this.layoutPending = true;
            this.boundsPending = true;
        }

    }

    /**
     * Marks this segment and its parents up to 50 levels; children are not reached.
     */
    public void resetRecursive(int depth) {
        if (depth < 50) {
            this.resetFlags(0);
            if (this.parent2 != null) {
                this.parent2.resetRecursive(depth + 1);
            }

        }
    }

    /**
     * A new parent invalidates the loaded pointIndex.
     */
    public void setParent2(RouteSegment parent) {
        if (parent != this) {
            this.parent2 = parent;
            this.pointIndex = -1;
        }

    }

    /**
     * Bakes the computed values at frame into keys: heading 45.5 becomes direction 4550, length
     * 3.0 at scale 1.5 becomes distance 200, and the angle becomes a rotation key. Frame 0 is left
     * alone, and layout runs first if pending.
     */
    public void setNodeValues(int frame, int to, int frameCount, PooledItem item) {
        if (frame > 0) {
            if (this.layoutPending) {
                this.ensureLayout(frameCount, this.scaleSource, item);
            }

            int direction;
            if (this.headings.indexOfKey(frame) > -1) {
                direction = (int) ((Double) this.headings.get(frame) * 100.0D);
            } else {
                direction = 0;
            }

            int distance;
            if (this.segmentLengths.indexOfKey(frame) > -1) {
                double scale;
                if (!this.isKindTwo() && this.scaleSource != null) {
                    scale = this.scaleSource.getScale(frame);
                } else {
                    scale = 1.0D;
                }

                distance = (int) ((Double) this.segmentLengths.get(frame) / scale * 100.0D);
            } else {
                distance = 0;
            }

            int rotation = (int) ((Double) this.angles.get(frame, 0.0D) * 100.0D);
            this.distances.put(frame, distance);
            this.directions.put(frame, direction);
            this.rotations.put(frame, rotation);
            // The new key is marked with road flag 3.
            this.setFlag(3, frame, Math.abs(to), this.directions);
        }

    }

    /**
     * Returns {distance, bearing} in hundredths for the vector from second to first at frame,
     * computing positions where needed; a null segment gives {0, 0}.
     */
    public static int[] distanceAndBearingBetween(int frame, int to, int frameCount, RouteSegment first, RouteSegment second, FigureNode figure, PooledItem item) {
        if (first != null && second != null) {
            return distanceAndBearing(first.getXComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item),
                    first.getYComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item),
                    second.getXComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item),
                    second.getYComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item));
        }

        return new int[]{0, 0};
    }

    /**
     * The bearing uses the heading convention, 0 up (negative y) and 90 right. Example: first (0,
     * -5) from second (0, 0) gives {500, 0}; first (4, 0) gives {400, 9000}. Bearings fall between
     * just above -9000 and 27000.
     */
    public static int[] distanceAndBearing(double firstX, double firstY, double secondX, double secondY) {
        int[] result = new int[2];
        double deltaX = firstX - secondX;
        double deltaY = firstY - secondY;
        result[0] = (int) (Math.sqrt(Math.pow(deltaX, 2.0D) + Math.pow(deltaY, 2.0D)) * 100.0D);
        result[1] = (int) ((Math.atan2(deltaY, deltaX) * 57.29577951308232D + 90.0D) * 100.0D);
        return result;
    }

    /**
     * Same distance in hundredths as distanceAndBearingBetween, without the bearing; 0 when either
     * segment is null.
     */
    public static int distanceBetween(int frame, int to, int frameCount, RouteSegment first, RouteSegment second, FigureNode figure, PooledItem item) {
        int distance;
        if (first != null && second != null) {
            double firstX = first.getXComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
            double firstY = first.getYComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
            double secondX = second.getXComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
            double secondY = second.getYComputed(frame, to, frameCount, 0, (SparseArray) null, figure, item);
            distance = (int) (Math.sqrt(Math.pow(firstX - secondX, 2.0D) + Math.pow(firstY - secondY, 2.0D)) * 100.0D);
        } else {
            distance = 0;
        }

        return distance;
    }

    /**
     * Frame 0 always stores 0, whatever flag is passed.
     */
    public void setFlag(int flag, int frame, int to, Object source) {
        this.roadDirections.put(frame, frame == 0 ? 0 : flag);
    }

    /**
     * calcPending and layoutPending are left as they are, so only positions and bounds are redone
     * unless other flags were reset too.
     */
    public void markDirty(int depth) {
        if (!this.updatePending && depth < 50) {
            this.updatePending = true;
            this.boundsPending = true;
        }

    }

    /**
     * Copies the keys at frame onto frame 0, overwriting the base keys.
     */
    public void moveToFirst(int frame) {
        this.directions.put(0, this.directions.get(frame));
        this.distances.put(0, this.distances.get(frame));
    }

    /**
     * Shifts all keyed maps and the inherited states from first to second. It runs only while
     * updatePending is set and clears it, so each move needs markDirty or resetFlags before it.
     */
    public void moveFrame(int first, int second) {
        if (this.updatePending) {
            this.directions = FileUtils.shiftIntSparseArray(this.directions, first, second);
            this.distances = FileUtils.shiftIntSparseArray(this.distances, first, second);
            this.roadDirections = FileUtils.shiftIntSparseArray(this.roadDirections, first, second);
            this.rotations = FileUtils.shiftIntSparseArray(this.rotations, first, second);
            this.shiftStates(first, second);
            this.updatePending = false;
        }
    }

    /**
     * Layout runs first because the shifts also get the computed headings, lengths and angles.
     * Road flags get a per-frame map instead: flags {2: 1, 6: 2} give 0 for frames 0-1, 1 for 2-5
     * and 2 from 6 on. Like moveFrame it runs once per dirty mark.
     */
    public void resampleFrames(int first, int second, int lastFrame, int frameCount, FigureNode figure, PooledItem item) {
        if (this.updatePending) {
            this.ensureLayout(frameCount, figure, item);
            this.directions = FileUtils.shiftIntSparseArrayRange(this.directions, this.headings, true, first, second, lastFrame);
            this.distances = FileUtils.shiftIntSparseArrayRange(this.distances, this.segmentLengths, true, first, second, lastFrame);
            if (this.roadDirections != null) {
                // carry the last set flag forward to every frame
                HashMap<Integer, Double> frameFlags = new HashMap<>();
                double flag = 0.0D;
                for (int frame = 0; frame <= lastFrame; ++frame) {
                    if (this.roadDirections.indexOfKey(frame) > -1) {
                        flag = this.roadDirections.get(frame);
                    }

                    frameFlags.put(frame, flag);
                }

                this.roadDirections = FileUtils.shiftIntSparseArrayRange(this.roadDirections, frameFlags, false, first, second, lastFrame);
            }

            this.rotations = FileUtils.shiftIntSparseArrayRange(this.rotations, this.angles, true, first, second, lastFrame);
            this.shiftLayout(first, second, lastFrame);
            this.updatePending = false;
        }
    }

    /**
     * Replaces the distance keys with source's, shifted so this segment's base distance keeps its
     * gap to reference's: this[0] 300 and reference[0] 100 give offset 200, so source {0: 100, 5:
     * 150} becomes {0: 300, 5: 350}. Without both base keys the offset is 0; a null argument
     * changes nothing.
     */
    public void copyDistancesFrom(RouteSegment source, RouteSegment reference) {
        if (source != null && reference != null) {
            int offset = this.distances.indexOfKey(0) > -1 && reference.hasDistanceAt(0) ? this.distances.get(0) - reference.getDistanceAt(0) : 0;
            this.distances.clear();
            for (int index = 0; index < source.distances.size(); ++index) {
                this.distances.put(source.distances.keyAt(index), source.distances.valueAt(index) + offset);
            }

            // Assignment shares source's toggleStates and offsets maps, so later edits to either
            // show in both; source's parent2 is taken over too.
            this.toggleStates = source.toggleStates;
            this.offsets = source.offsets;
            this.parent2 = source.parent2;
        }
    }

    public void setDirection(int direction, int frame) {
        this.directions.put(frame, direction);
    }

    public void setDistance(int distance, int frame) {
        this.distances.put(frame, distance);
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Turns a screen delta into keys at frame: distance in hundredths divided by the figure scale,
     * direction relative to the parent's total. Example: dx 0, dy -2 at scale 2 give distance 100
     * and angle 0; with parent total 30 the direction is -3000. parent2 is read without a check,
     * so a parent is required.
     */
    public void setPolar(double dx, double dy, int frame, int from, int to, int frameCount, FigureNode figure, boolean keepHeading, PooledItem item) {
        double scale;
        if (!this.isKindTwo() && figure != null) {
            scale = figure.getScale(frame);
        } else {
            scale = 1.0D;
        }

        int distance = (int) (Math.sqrt(Math.pow(dx, 2.0D) + Math.pow(dy, 2.0D)) * 100.0D / scale);
        double angle = Math.atan2(dy, dx) * 57.29577951308232D + 90.0D;
        double parentTotal;
        if (this.parent2.isKindOne()) {
            parentTotal = 0.0D;
        } else if (this.parent2.isPassThrough()) {
            parentTotal = this.parent2.getTotalFromParent(frame, from, to, frameCount, 0, figure, PooledItem.obtain());
        } else {
            parentTotal = this.parent2.getTotal(frame, 0, to, frameCount, 0, figure, item);
        }

        int direction = (int) ((angle - parentTotal) * 100.0D);
        this.setDistance(distance, frame);
        // keepHeading shifts the key by the own total minus the current heading, both in
        // hundredths: direction - heading*100 + total*100.
        if (keepHeading) {
            double total = this.getTotal(frame, from, to, frameCount, 0, (FigureNode) null, item);
            this.setDirection((int) ((double) direction - this.getHeading(frame) * 100.0D + total * 100.0D), frame);
        } else {
            this.setDirection(direction, frame);
        }

        // Flag 0 makes the key eligible for the straight-line path in ensureLayout.
        this.setFlag(0, frame, to, this.roadDirections);
    }

    public void setPolarDefault(double dx, double dy, int frame, int to, int frameCount, FigureNode figure, PooledItem item) {
        this.setPolar(dx, dy, frame, 0, to, frameCount, figure, true, item);
    }

    /**
     * The first call after resetOffset captures the position relative to the parent, divided by
     * scale; later calls add the drag delta to that captured offset, so dx and dy count from where
     * the drag began. The sum becomes a distance and a direction relative to the parent total at
     * frame, with road flag 0.
     */
    public boolean updateFromTouch(float dx, float dy, int frame, int frameCount, FigureNode figure, PooledItem item) {
        if (this.cachedOffset == -99999.0D || this.updatingOffset) {
            this.updatingOffset = true;
            boolean unscaled = this.isKindTwo();
            double x = (Double) this.xPositions.get(frame, 0.0D);
            double parentX;
            if (this.parent2 != null) {
                parentX = (Double) this.parent2.xPositions.get(frame, 0.0D);
            } else {
                parentX = 0.0D;
            }

            this.offsetX = (x - parentX) / (!unscaled && figure != null ? figure.getScale(frame) : 1.0D);
            double y = (Double) this.yPositions.get(frame, 0.0D);
            double parentY;
            if (this.parent2 != null) {
                parentY = (Double) this.parent2.yPositions.get(frame, 0.0D);
            } else {
                parentY = 0.0D;
            }

            this.offsetY = (y - parentY) / (!unscaled && figure != null ? figure.getScale(frame) : 1.0D);
            this.cachedOffset = 0.0D;
            // A segment that is its Connector's control point marks the connector as controlled
            // once the drag starts.
            if (this.parent != null && this.parent instanceof Connector) {
                Connector connector = (Connector) this.getParent();
                if (connector.getControlPoint() != null && connector.getControlPoint() == this) {
                    connector.setControlled(true);
                }
            }

            this.updatingOffset = false;
        }

        // A zero delta writes nothing and returns false.
        if (dx == 0.0F && dy == 0.0F) {
            return false;
        } else {
            double x = dx + this.offsetX;
            double y = dy + this.offsetY;
            // Example: offset (0, -1) plus delta (1, 0) gives (1, -1): distance 141 and angle 45,
            // so direction 4500 minus the parent total in hundredths.
            int distance = (int) (Math.sqrt(Math.pow(x, 2.0D) + Math.pow(y, 2.0D)) * 100.0D);
            double angle = 90.0D + Math.atan2(y, x) * 57.29577951308232D;
            double parentTotal;
            if (this.parent2 != null) {
                parentTotal = this.parent2.getTotal(frame, 0, -1, frameCount, 0, figure, item);
            } else {
                parentTotal = 0.0D;
            }

            int direction = (int) ((angle - parentTotal) * 100.0D);
            this.directions.put(frame, direction);
            this.distances.put(frame, distance);
            this.roadDirections.put(frame, 0);
            return true;
        }
    }

    /**
     * Under a type-1 parent, or for type 3, the nudge goes to the rotation key; otherwise to the
     * direction key, falling back to the computed heading (plus 180 at frame 0) when there is no
     * key. Example: computed heading 45 at frame 3 with delta 500 gives 5000.
     */
    public void adjustDirection(int delta, int frame, int to) {
        double base = 0.0D;
        if (this.parent2 != null && (this.parent2.isKindOne() || this.isKindThree())) {
            double rotation = (Double) this.angles.get(frame, 0.0D) * 100.0D + delta;
            this.rotations.put(frame, (int) rotation);
            this.setFlag(this.classifyDirection(rotation, frame), frame, -to, this.rotations);
        } else {
            if (this.directions.indexOfKey(frame) > -1) {
                base = (double) this.directions.get(frame);
            } else if (this.headings.indexOfKey(frame) > -1) {
                base = ((Double) this.headings.get(frame) + (frame == 0 ? 180 : 0)) * 100.0D;
            }

            double direction = base + delta;
            this.directions.put(frame, (int) direction);
            // The key is stored before classifyDirection runs, so for any frame above 0 it finds a
            // key and yields flag 1 or 2.
            this.setFlag(this.classifyDirection(direction, frame), frame, -to, this.directions);
        }

    }

    /**
     * Adds delta to the distance key, or to the computed length turned back into hundredths when
     * there is no key: length 2.5 at scale 1 plus 50 gives 300.
     */
    public void adjustDistance(int delta, FigureNode figure, int frame) {
        double distance;
        if (this.distances.indexOfKey(frame) > -1) {
            distance = (double) this.distances.get(frame);
        } else if (this.segmentLengths.indexOfKey(frame) > -1) {
            double scale;
            if (figure != null) {
                scale = figure.getScale(frame);
            } else {
                scale = 1.0D;
            }

            distance = (Double) this.segmentLengths.get(frame) * 100.0D / scale;
        } else {
            distance = 0.0D;
        }

        this.distances.put(frame, (int) (distance + delta));
    }

    /**
     * Turns a length and heading into an x, y offset with 0 pointing up: length 2 at heading 90
     * gives about (2, 0).
     */
    private double[] offsetPoint(double length, double heading) {
        double angle = -(heading + 180.0D);
        return new double[]{Math.sin(Math.toRadians(angle)) * length, length * Math.cos(Math.toRadians(angle))};
    }

    /**
     * The heading is taken relative to the parent's total unless the parent is type 1.
     */
    public static RouteSegment fromPolar(int type, RouteSegment parent, int dx, int dy, int frame, int to, int frameCount, PooledItem item) {
        return fromPolarCorrected(type, parent, dx, dy, frame, to, frameCount, true, item);
    }

    /**
     * Each component is half that component's span times |amount|/90, so amount 90 gives half the
     * span; signs follow the span's quadrant and the sign of amount. Example: span (10, 20) with
     * amount 45 gives (2.5, -5).
     */
    public static double[] offsetDeltas(double startX, double startY, double endX, double endY, double amount) {
        if (amount == 0.0D) {
            return new double[]{0.0D, 0.0D};
        } else {
            double deltaX = endX - startX;
            double deltaY = endY - startY;
            boolean positive = amount > 0.0D;
            boolean forward = positive && deltaX > 0.0D && deltaY > 0.0D || !positive && deltaX < 0.0D && deltaY < 0.0D;
            boolean crossed = positive && deltaX < 0.0D && deltaY > 0.0D || !positive && deltaX > 0.0D && deltaY < 0.0D;
            boolean backward = positive && deltaX < 0.0D && deltaY < 0.0D || !positive && deltaX > 0.0D && deltaY > 0.0D;
            boolean signX = positive && (forward || crossed) || !positive && (crossed || forward);
            boolean signY = positive && (crossed || backward) || !positive && (crossed || backward);
            double resultX = Math.abs(deltaX) / 2.0D / 90.0D * Math.abs(amount) * (signX ? 1 : -1);
            double resultY = Math.abs(deltaY) / 2.0D / 90.0D * Math.abs(amount) * (signY ? 1 : -1);
            return new double[]{resultX, resultY};
        }
    }

    /**
     * Builds a segment keyed at frame and frame 0 from a delta in whole units: distance in
     * hundredths and an angle with 0 up, minus the parent's total unless the parent is type 1 or
     * relativeToParent is false. Example: (3, -4) gives distance 500 and angle about 36.87, key
     * 3686 with a zero parent total. parent must not be null.
     */
    public static RouteSegment fromPolarCorrected(int type, RouteSegment parent, int dx, int dy, int frame, int to, int frameCount, boolean relativeToParent, PooledItem item) {
        double x = dx;
        double squareX = Math.pow(x, 2.0D);
        double y = dy;
        int distance = (int) (Math.sqrt(squareX + Math.pow(y, 2.0D)) * 100.0D);
        double angle = Math.atan2(y, x) * 57.29577951308232D + 90.0D;
        double parentTotal;
        if (!parent.isKindOne() && relativeToParent) {
            parentTotal = parent.getTotal(frame, 0, to, frameCount, 0, (FigureNode) null, item);
        } else {
            parentTotal = 0.0D;
        }

        return new RouteSegment(type, parent, (int) ((angle - parentTotal) * 100.0D), distance, frame);
    }
}
