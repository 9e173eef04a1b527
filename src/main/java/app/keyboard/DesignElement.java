/*
 * Defines the base node of a parent-linked design tree whose subclasses include FigureNode,
 * RouteSegment and Connector, with KeyboardPage2 as the page holder above them. Each node keeps
 * sparse keyframes per integer index (toggles, opacities, sizes, offsets), and recompute expands
 * them into dense derived tables (visibility, transparency, weight, scale) that the getters read.
 * applyAction turns one touch adjustment into keyframe or pivot changes and then refreshes the
 * geometry of the enclosing frame or page. applyLayout dispatches to preset routines that write
 * pivot directions, distances, flags and visibility over an index range, then persist the page
 * through KeyboardDatabase. A single static PooledItem is shared by every node as render state,
 * and most upward searches stop after 50 levels.
 */
package app.keyboard;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

import java.util.ArrayList;
import java.util.List;

import app.core.BooleanSparseArray;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.OverridableIntArray;
import app.core.PooledItem;
import app.core.TouchTarget;
import app.util.ArrayUtil;

/**
 * Keyframe setters only write the sparse tables; readers of the derived tables need markDirty
 * followed by recompute in between, because recompute returns at once on a clean node.
 */
public abstract class DesignElement {
    /**
     * Shared by all instances; applyAction replaces it whenever it is null or no longer active,
     * and resetRenderState drops it so the next action obtains a fresh one.
     */
    private static PooledItem renderState;
    /**
     * Set through setBinding; its getIndex value picks the branch in applyAction case 6 and in
     * isBindingCompound.
     */
    TouchTarget binding;
    /**
     * Upward link that every find and is-nested method walks; null marks the top of the chain.
     */
    DesignElement parent;
    protected String name = null;
    /**
     * Origin and extent start at -1 and are only stored here; no shown method reads or writes
     * them.
     */
    protected int originX = -1;
    protected int originY = -1;
    protected int extentX = -1;
    protected int extentY = -1;
    /**
     * Kind code compared against fixed numbers throughout: 300 delegates toggles and opacities to
     * the parent, and 10, 100 and 150 are the targets of the frame searches.
     */
    protected int type = -1;
    /**
     * Sparse visibility keyframes per index, written by setVisible and toggleBoolean; recompute
     * turns them into visibilityStates.
     */
    protected BooleanSparseArray toggleStates = new BooleanSparseArray();
    /**
     * Derived by recompute and read by isVisible, which treats any index without an entry as
     * visible.
     */
    protected BooleanSparseArray visibilityStates = new BooleanSparseArray();
    /**
     * Scale keyframes in percent, 100 meaning unscaled; recompute interpolates them into scales,
     * and adjustOffset clamps them to 0..15000.
     */
    protected OverridableIntArray offsets = new OverridableIntArray();
    /**
     * Despite its type this holds Double percentages derived from offsets; getScale and
     * getScalePercent fall back to 100 when an index is missing.
     */
    protected BooleanSparseArray scales = new BooleanSparseArray();
    /**
     * Opacity keyframes in percent (0..100 once clamped by adjustOpacity); recompute expands them
     * into transparencies.
     */
    protected OverridableIntArray opacities = new OverridableIntArray();
    /**
     * Derived opacity per index; getOpacity prefers it over the raw keyframe, and getTransparency
     * reports 100 when it is missing.
     */
    protected OverridableIntArray transparencies = new OverridableIntArray();
    /**
     * Size keyframes in percent; recompute expands them into weights, and adjustSize clamps them
     * to 0..100.
     */
    protected OverridableIntArray sizes = new OverridableIntArray();
    protected OverridableIntArray weights = new OverridableIntArray();
    /**
     * Starts true so the first recompute runs; markDirty sets it again, and recompute clears it
     * only after a full pass, when start != -end.
     */
    protected boolean dirty = true;

    /**
     * Makes applyAction case 1 refresh the root frame instead of the parent frame after the
     * direction changes.
     */
    private boolean isSpecialType() {
        return this.type == 51;
    }

    /**
     * Paired with resetRenderState, this lets callers check whether the shared render state has
     * been dropped since the last applyAction.
     */
    public static boolean hasNoRenderState() {
        return renderState == null;
    }

    // Shifts the angle by the offset between the reference angle and its wrapped counterpart.
    private int normalizeAngle(double angle, double referenceAngle) {
        // Worked case: angle 180 with reference -170 gives turns 1; reference and angle have
        // opposite signs, so wrapped becomes 360 - 170 = 190.
        int turns = (int) Math.ceil(Math.abs(referenceAngle) / 360.0d);
        double wrapped;
        if (referenceAngle < 0.0d && angle > 0.0d) {
            wrapped = turns * 360 + referenceAngle;
        } else if (referenceAngle > 0.0d && angle < 0.0d) {
            wrapped = referenceAngle - turns * 360;
        } else {
            wrapped = referenceAngle;
        }
        // Continuing the example: -170 + (180 - 190) = -180, so the target 180 is returned as -180
        // next to the current heading. The int cast truncates any fraction.
        return (int) (referenceAngle + (angle - wrapped));
    }

    public static void resetRenderState() {
        renderState = null;
    }

    /**
     * Places four pivots around a ring of connectors in one of three preset arrangements (1, 2 or
     * 3) and writes them at index cycle + span. mirrored chooses between pivot ids 16..20 and
     * 26..30. Returns false when a required pivot or connector is missing, or when the arrangement
     * number is unknown. Note that setNodeValues has already run at cycle by the time an unknown
     * arrangement is rejected.
     */
    private boolean layoutKeyPairs(FigureNode figureNode, int arrangement, boolean mirrored, int cycle, int scaleX, int scaleY, int span, PooledItem poolItem) {
        // right is the index that receives the new positions; mid is the midpoint where the extra
        // pivot is shown. For example, cycle 10 and span 5 give right = 15 and mid = 10 +
        // floor(2.5) = 12.
        int right = cycle + span;
        int mid = (int) (cycle + Math.floor(span / 2.0F));
        int[] angles = new int[]{0, 0, 0, 0};

        // The mirrored flag swaps every id by exactly 10, so both variants address the same four
        // corner roles plus one extra pivot.
        RouteSegment t1First = figureNode.findPivot(mirrored ? 17 : 27);
        RouteSegment t1Second = figureNode.findPivot(mirrored ? 19 : 29);
        RouteSegment t1Third = figureNode.findPivot(mirrored ? 16 : 26);
        RouteSegment t1Fourth = figureNode.findPivot(mirrored ? 18 : 28);
        DesignElement t2Pivot = figureNode.findPivot(mirrored ? 20 : 30);

        FigureNode t3Page = figureNode.findPage(0);
        // Only three of the four corner pivots are null-checked here; each connector lookup that
        // follows also returns early when its pair has no constraint.
        if (t1First == null || t1Second == null || t1Third == null) {
            return false;
        }
        // The four connectors close a loop Third→First→Fourth→Second→Third, and applyAngleStep
        // later walks them in that same order.
        Connector c1 = figureNode.findConstraint(t1Third, t1First);
        Connector c2 = figureNode.findConstraint(t1First, t1Fourth);
        Connector c3 = figureNode.findConstraint(t1Fourth, t1Second);
        Connector c4 = figureNode.findConstraint(t1Second, t1Third);
        if (c1 == null || c2 == null || c3 == null || c4 == null) {
            return false;
        }
        // Each pivot and the control point of the connector leaving it get setNodeValues at the
        // start index before any value is written at right, so the edited span begins from the
        // state at cycle.
        t1Third.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c1.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        t1First.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c2.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        t1Fourth.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c3.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        t1Second.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c4.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        boolean updated;
        // With a page scale of 1.0 (no scale keyframe) this gives 14.4. Arrangement 1 then puts
        // Third at (-14.4, 0), First at (0, -17.28), Fourth at (14.4, 0) and Second at (0, 17.28).
        float baseDistance = (float) (t3Page.getScale(right) * 14.4F);
        switch (arrangement) {
            case 1: {
                float negated = -baseDistance;
                t1Third.setPolarDefault(negated, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t1First.setPolarDefault(0.0d, negated * 1.2F, right, scaleX, scaleY, t3Page, poolItem);
                t1Fourth.setPolarDefault(baseDistance, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t1Second.setPolarDefault(0.0d, baseDistance * 1.2F, right, scaleX, scaleY, t3Page, poolItem);
                // isVisible reads the derived table while setVisible writes a keyframe, so a
                // keyframe is added only where the last recompute showed the pivot hidden.
                if (!t2Pivot.isVisible(mid)) {
                    t2Pivot.setVisible(true, mid);
                }
                angles = new int[]{90, 90, 90, 90};
                updated = true;
                break;
            }
            // Same as arrangement 1, except that the vertical pivots use 0.6 instead of 1.2,
            // giving ±8.64 at scale 1.0.
            case 2: {
                float negated = -baseDistance;
                t1Third.setPolarDefault(negated, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t1First.setPolarDefault(0.0d, negated * 0.6F, right, scaleX, scaleY, t3Page, poolItem);
                t1Fourth.setPolarDefault(baseDistance, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t1Second.setPolarDefault(0.0d, baseDistance * 0.6F, right, scaleX, scaleY, t3Page, poolItem);
                if (!t2Pivot.isVisible(mid)) {
                    t2Pivot.setVisible(true, mid);
                }
                angles = new int[]{90, 90, 90, 90};
                updated = true;
                break;
            }
            // Collapses First and Second onto the origin and hides the extra pivot at right.
            // angles stays all zero, so the later angle steps get 0.
            case 3:
                t1Third.setPolarDefault(-baseDistance, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t1First.setPolarDefault(0.0d, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t1Fourth.setPolarDefault(baseDistance, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t1Second.setPolarDefault(0.0d, 0.0d, right, scaleX, scaleY, t3Page, poolItem);
                t2Pivot.setVisible(false, right);
                updated = true;
                break;
            // An unknown arrangement returns false before markDirty and the angle steps; the node
            // values set at cycle stay in place.
            default:
                updated = false;
                break;
        }

        if (!updated) {
            return updated;
        }
        // The caller's FigureNode is marked dirty before its parent's pivot C total is taken. The
        // parent is cast without a check, so it has to be a FigureNode.
        figureNode.markDirty(0);
        FigureNode t4Parent = (FigureNode) figureNode.getParent();
        // parentWidth is computed once and passed to all four angle steps so that they share one
        // reference measurement.
        double parentWidth = t4Parent.getPivotC().getTotal(cycle, 0, scaleX, scaleY, 0, figureNode, poolItem);
        c1.applyAngleStep(angles[0], right, scaleX, scaleY, t3Page, false, parentWidth, poolItem);
        c2.applyAngleStep(angles[1], right, scaleX, scaleY, t3Page, false, parentWidth, poolItem);
        c3.applyAngleStep(angles[2], right, scaleX, scaleY, t3Page, false, parentWidth, poolItem);
        c4.applyAngleStep(angles[3], right, scaleX, scaleY, t3Page, false, parentWidth, poolItem);
        return updated;
    }

    /**
     * Like layoutKeyPairs, but it uses pivots 36..39 and five arrangements. Offsets are fractions
     * of 120 × page scale, truncated to int. Returns false on a missing pivot or connector, or on
     * an unknown arrangement.
     */
    private boolean layoutKeyQuad(FigureNode figureNode, int arrangement, int cycle, int scaleX, int scaleY, int span, PooledItem poolItem) {
        int right = cycle + span;
        int[] angles = new int[]{0, 0, 0, 0};

        RouteSegment t1First = figureNode.findPivot(37);
        RouteSegment t1Second = figureNode.findPivot(39);
        RouteSegment t1Third = figureNode.findPivot(36);
        RouteSegment t1Fourth = figureNode.findPivot(38);

        FigureNode t2Page = figureNode.findPage(0);
        if (t1First == null || t1Second == null || t1Third == null) {
            return false;
        }
        Connector c1 = figureNode.findConstraint(t1Third, t1First);
        Connector c2 = figureNode.findConstraint(t1First, t1Fourth);
        Connector c3 = figureNode.findConstraint(t1Fourth, t1Second);
        Connector c4 = figureNode.findConstraint(t1Second, t1Third);
        if (c1 == null || c2 == null || c3 == null || c4 == null) {
            return false;
        }
        t1Third.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c1.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        t1First.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c2.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        t1Fourth.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c3.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        t1Second.setNodeValues(cycle, scaleX, scaleY, poolItem);
        c4.getControlPoint().setNodeValues(cycle, scaleX, scaleY, poolItem);

        boolean updated;
        // At scale 1.0, radius is 120; every position below is a fraction of ±120, cast to int.
        double radius = t2Page.getScale(right) * 120.0d;
        double negRadius = -radius;
        switch (arrangement) {
            case 1: {
                // At scale 1.0: offset = (int)(-24.0) = -24, First y = -12, Fourth x = 24, Second
                // y = (int)(6.0) = 6.
                double offset = (int) (negRadius * 0.2F);
                t1Third.setPolarDefault(offset, offset, right, scaleX, scaleY, t2Page, poolItem);
                t1First.setPolarDefault(0.0d, (int) (negRadius * 0.1F), right, scaleX, scaleY, t2Page, poolItem);
                t1Fourth.setPolarDefault((int) (radius * 0.2F), offset, right, scaleX, scaleY, t2Page, poolItem);
                t1Second.setPolarDefault(0.0d, (int) (radius * 0.05F), right, scaleX, scaleY, t2Page, poolItem);
                angles = new int[]{90, 90, 90, 90};
                updated = true;
                break;
            }
            case 2: {
                double y = (int) (0.15F * negRadius);
                t1Third.setPolarDefault((int) (negRadius * 0.2F), y, right, scaleX, scaleY, t2Page, poolItem);
                double innerY = (int) (negRadius * 0.02F);
                t1First.setPolarDefault(0.0d, innerY, right, scaleX, scaleY, t2Page, poolItem);
                t1Fourth.setPolarDefault((int) (radius * 0.2F), y, right, scaleX, scaleY, t2Page, poolItem);
                t1Second.setPolarDefault(0.0d, innerY, right, scaleX, scaleY, t2Page, poolItem);
                angles = new int[]{90, 90, 90, 90};
                updated = true;
                break;
            }
            case 3: {
                double x = (int) (negRadius * 0.2F);
                double offsetY = (int) (radius * 0.05F);
                t1Third.setPolarDefault(x, offsetY, right, scaleX, scaleY, t2Page, poolItem);
                t1First.setPolarDefault(0.0d, x, right, scaleX, scaleY, t2Page, poolItem);
                t1Fourth.setPolarDefault((int) (radius * 0.2F), offsetY, right, scaleX, scaleY, t2Page, poolItem);
                t1Second.setPolarDefault(0.0d, (int) (negRadius * 0.05F), right, scaleX, scaleY, t2Page, poolItem);
                // Arrangements 3 and 4 turn every connector by -90; arrangement 5 mixes -90 for
                // the first two with +90 for the last two.
                angles = new int[]{-90, -90, -90, -90};
                updated = true;
                break;
            }
            case 4: {
                double y = (int) (0.01F * radius);
                t1Third.setPolarDefault((int) (negRadius * 0.2F), y, right, scaleX, scaleY, t2Page, poolItem);
                double innerY = (int) (negRadius * 0.12F);
                t1First.setPolarDefault(0.0d, innerY, right, scaleX, scaleY, t2Page, poolItem);
                t1Fourth.setPolarDefault((int) (radius * 0.2F), y, right, scaleX, scaleY, t2Page, poolItem);
                t1Second.setPolarDefault(0.0d, innerY, right, scaleX, scaleY, t2Page, poolItem);
                angles = new int[]{-90, -90, -90, -90};
                updated = true;
                break;
            }
            case 5: {
                double y = (int) (negRadius * 0.07F);
                t1Third.setPolarDefault((int) (negRadius * 0.12F), y, right, scaleX, scaleY, t2Page, poolItem);
                t1First.setPolarDefault(0.0d, (int) (negRadius * 0.2F), right, scaleX, scaleY, t2Page, poolItem);
                t1Fourth.setPolarDefault((int) (radius * 0.12F), y, right, scaleX, scaleY, t2Page, poolItem);
                t1Second.setPolarDefault(0.0d, (int) (radius * 0.07F), right, scaleX, scaleY, t2Page, poolItem);
                // In arrangement 5 the horizontal pivots are pulled in to ±0.12 × radius (±14 at
                // scale 1.0), and First sits at -0.2 × radius (-24).
                angles = new int[]{-90, -90, 90, 90};
                updated = true;
                break;
            }
            default:
                updated = false;
                break;
        }

        if (!updated) {
            return updated;
        }
        figureNode.markDirty(0);
        // Unlike layoutKeyPairs, the bounds are refreshed before the parent width is measured, so
        // getTotal sees the new positions.
        figureNode.updateBounds(scaleX, 0, scaleY, 0, t2Page, poolItem);
        FigureNode t3Parent = (FigureNode) figureNode.getParent();
        double parentWidth = t3Parent.getPivotC().getTotal(cycle, 0, scaleX, scaleY, 0, t2Page, poolItem);
        c1.applyAngleStep(angles[0], right, scaleX, scaleY, t2Page, false, parentWidth, poolItem);
        c2.applyAngleStep(angles[1], right, scaleX, scaleY, t2Page, false, parentWidth, poolItem);
        c3.applyAngleStep(angles[2], right, scaleX, scaleY, t2Page, false, parentWidth, poolItem);
        c4.applyAngleStep(angles[3], right, scaleX, scaleY, t2Page, false, parentWidth, poolItem);
        return updated;
    }

    /**
     * Places the two side children (resource ids 15 and 25) and the middle child 35 of the root
     * frame for arrangement 0, 1 or 2. It sets their pivot A distance, direction and flag at cycle
     * + span, then fills visibility keyframes over index ranges. The page is saved whenever a root
     * frame exists, even if nothing was placed.
     */
    private boolean layoutPageSlots(KeyboardPage2 keyboardPage2, int arrangement, int cycle, int scaleY, int span, int scaleX, boolean firstBound, boolean secondBound, PooledItem poolItem) {
        int right = cycle + span;
        int[] angles = new int[2];
        FigureNode rootFrame = findRootFrame();
        boolean updated = false;
        FigureNode t2Page = findPage(0);
        if (rootFrame != null) {
            rootFrame.markDirty(0);
            // All sizes for arrangements 0 and 2 are fractions of the distance between root pivots
            // 12 and 11 at the start index.
            double distance = RouteSegment.distanceBetween(cycle, scaleX, scaleY, rootFrame.findPivot(12), rootFrame.findPivot(11), t2Page, poolItem);
            // For a distance of 200: segmentWidth = 54, typeSizeMax = 90 and typeSize0 = 140.
            int segmentWidth = (int) (0.27d * distance);
            int typeSizeMax = (int) (distance * 0.45d);
            FigureNode t3Secondary = rootFrame.findChildByResId(35);
            int typeSize0 = (int) (0.7d * distance);
            double halfSpan = span / 2.0F;
            // With no bound flag, the first child becomes hidden from the midpoint on. For
            // example, cycle 0 and span 10 give indexLeft 5.
            int indexLeft = (int) Math.floor(halfSpan) + cycle;
            // Directions are in hundredths of a degree, the same unit as normalizeAngle results ×
            // 100 elsewhere, so 9000 is 90° and 27000 is 270°.
            int angleLeft = 9000;
            int angleRight;
            int angleMiddle;
            int indexRight;
            FigureNode t3First;
            FigureNode t3Second;
            switch (arrangement) {
                case 0:
                    // When firstBound is set, both children stay null and the later null check
                    // skips placement, so arrangement 0 only acts without firstBound. Its widths
                    // are negated to mirror the layout.
                    if (!firstBound) {
                        segmentWidth = -segmentWidth;
                        typeSizeMax = -typeSizeMax;
                        t3First = rootFrame.findChildByResId(15);
                        t3Second = rootFrame.findChildByResId(25);
                        angles = new int[]{1, 3};
                    } else {
                        t3First = null;
                        t3Second = null;
                    }
                    // Span 0 and 1 are special cases; otherwise the switch point is two thirds of
                    // the span by integer division. For example, cycle 0 and span 10 give
                    // indexRight 6 and indexLeft min(9, 6) = 6.
                    if (firstBound || secondBound) {
                        if (span == 0) {
                            indexRight = cycle;
                        } else if (span == 1) {
                            indexRight = right;
                        } else {
                            indexRight = span / 3 * 2 + cycle;
                        }
                        indexLeft = Math.min(right - 1, cycle + span / 3 * 2);
                    } else {
                        indexRight = cycle;
                    }
                    angleLeft = 27000;
                    angleRight = 9000;
                    angleMiddle = 9000;
                    break;
                case 1: {
                    t3First = rootFrame.findChildByResId(25);
                    t3Second = rootFrame.findChildByResId(15);
                    // Here the widths come from the page scale instead of the root distance. At
                    // scale 0.7: 0.7 / 7 × 100 = 10, and × 120 gives 1200.
                    double secondScale = t3Second == null ? 1.0d : t2Page.getScale(right) / 7.0d * 100.0d;
                    segmentWidth = (int) (secondScale * 120.0d);
                    typeSize0 = (int) ((t3First != null ? t2Page.getScale(right) / 7.0d * 100.0d : 1.0d) * 120.0d);
                    // In this arrangement the array holds constraint indices rather than angles;
                    // with the single entry 99, no connector below index 99 gets the split
                    // visibility.
                    angles = new int[]{99};
                    if (firstBound || secondBound) {
                        // With a bound flag, visibility starts at the upper half. For example,
                        // cycle 4 and span 5 give 4 + ceil(2.5) = 7.
                        indexRight = (int) (span == 0 ? cycle : cycle + Math.ceil(halfSpan));
                    } else {
                        indexRight = cycle;
                    }
                    angleRight = 27000;
                    angleMiddle = 0;
                    typeSizeMax = 0;
                    break;
                }
                case 2:
                    // Mirrors arrangement 0 on the other side: only segmentWidth is negated, the
                    // ids 25 and 15 swap roles, and constraints 0 and 2 get the split visibility.
                    if (!secondBound) {
                        segmentWidth = -segmentWidth;
                        t3First = rootFrame.findChildByResId(25);
                        t3Second = rootFrame.findChildByResId(15);
                        angles = new int[]{0, 2};
                    } else {
                        t3First = null;
                        t3Second = null;
                    }
                    if (firstBound || secondBound) {
                        if (span == 0) {
                            indexRight = cycle;
                        } else if (span == 1) {
                            indexRight = right;
                        } else {
                            indexRight = span / 3 * 2 + cycle;
                        }
                        indexLeft = Math.min(right - 1, cycle + span / 3 * 2);
                    } else {
                        indexRight = cycle;
                    }
                    angleRight = 27000;
                    angleMiddle = 9000;
                    break;
                // Any other arrangement leaves both children null, so nothing is placed and the
                // method reports false.
                default:
                    t3First = null;
                    t3Second = null;
                    angleLeft = 0;
                    angleRight = 0;
                    angleMiddle = 0;
                    indexRight = cycle;
                    break;
            }
            // The middle child is found outside the switch, so a missing child 35 also cancels
            // placement for every arrangement.
            if (t3First != null && t3Second != null && t3Secondary != null) {
                // All three pivots are snapshotted at cycle before the new distance and direction
                // are written at right. The flag call then reuses the distances just written.
                t3Second.getPivotA().setNodeValues(cycle, scaleX, scaleY, poolItem);
                t3First.getPivotA().setNodeValues(cycle, scaleX, scaleY, poolItem);
                t3Secondary.getPivotA().setNodeValues(cycle, scaleX, scaleY, poolItem);
                t3Second.getPivotA().setDistance(segmentWidth, right);
                t3Second.getPivotA().setDirection(angleRight, right);
                t3Second.getPivotA().setFlag(0, right, scaleX, t3Second.getPivotA().getDistances());
                t3First.getPivotA().setDistance(typeSize0, right);
                t3First.getPivotA().setDirection(angleLeft, right);
                t3First.getPivotA().setFlag(0, right, scaleX, t3First.getPivotA().getDistances());
                t3Secondary.getPivotA().setDistance(typeSizeMax, right);
                t3Secondary.getPivotA().setDirection(angleMiddle, right);
                t3Secondary.getPivotA().setFlag(0, right, scaleX, t3Secondary.getPivotA().getDistances());
                // This loop advances the parameter cycle itself; later code reads only indexRight,
                // indexLeft and right, so the change does not leak into them.
                if (arrangement == 1) {
                    while (cycle <= right) {
                        if (!t3First.isVisible(cycle)) {
                            t3First.setVisible(true, cycle);
                        }
                        cycle++;
                    }
                } else {
                    // With no bound flag, cycle 0 and span 10, the first child is made visible at
                    // 0..4 and hidden at 5.
                    for (int index = indexRight; index < indexLeft; ++index) {
                        if (!t3First.isVisible(index)) {
                            t3First.setVisible(true, index);
                        }
                    }
                    // These two explicit keyframes mark the switch point even when the loop above
                    // was empty, as in the 6..6 case with a bound flag.
                    t3First.setVisible(true, indexLeft - 1);
                    t3First.setVisible(false, indexLeft);
                }

                // The second child is made visible over the whole range, including right.
                for (int index = indexRight; index <= right; ++index) {
                    if (!t3Second.isVisible(index)) {
                        t3Second.setVisible(true, index);
                    }
                }
                Connector connector;
                // Listed constraints follow the first child's cut-off, with their range ending at
                // right - 2; every other constraint stays visible up to right.
                for (int i = 0; i < t3Secondary.getConstraints().size(); ++i) {
                    connector = (Connector) t3Secondary.getConstraints().get(i);
                    if (ArrayUtil.contains(angles, i)) {
                        for (int index = indexRight; index < right - 1; ++index) {
                            if (!connector.isVisible(index)) {
                                connector.setVisible(true, index);
                            }
                        }
                        // With span 1, indexLeft - 1 can equal cycle, so the visible keyframe
                        // there is skipped before the hide.
                        if (span != 1) {
                            connector.setVisible(true, indexLeft - 1);
                        }
                        connector.setVisible(false, indexLeft);
                    } else {
                        for (int index = indexRight; index <= right; ++index) {
                            if (!connector.isVisible(index)) {
                                connector.setVisible(true, index);
                            }
                        }
                    }
                }

                updated = true;
            } else {
                updated = false;
            }
            // The page is saved here as well as in applyLayout case 0, so arrangement 0..2 results
            // are written twice.
            KeyboardDatabase.savePage(keyboardPage2, true, false);
            rootFrame.invalidatePage();
        }
        return updated;
    }

    /**
     * Sweeps the heading of three pivots on each of two frames through arc keyframes at the four
     * marks and at cycle + span. Targets are chosen with normalizeAngle so that each turn stays
     * next to the current heading. It needs a parent frame with pivot A and both frames present;
     * missing individual pivots are skipped one by one.
     */
    private boolean layoutArcs(KeyboardPage2 keyboardPage2, FigureNode parentFrame, boolean arcDirection, boolean flip, FigureNode parentElement, FigureNode splineNext, float scaleF, int cycle, int firstMark, int secondMark, int thirdMark, int fourthMark, int span, int scaleX, int scaleY, PooledItem poolItem) {
        boolean updated;
        if (parentFrame != null && parentFrame.getPivotA() != null && parentElement != null && splineNext != null) {
            parentElement.invalidatePage();
            // Working through all four combinations, this equals 1 exactly when flip is true and
            // -1 otherwise, so it mirrors every base angle below.
            int t1MultiplierA = (arcDirection == flip ? 1 : -1) * (arcDirection ? 1 : -1);
            int t1MultiplierB = cycle + span;
            int t1Index = arcDirection ? 270 : 90;
            // tapStrength arrives as scaleF. For example, 2.0 gives 256 / 2 × 100 = 12800. With 0
            // the float division gives infinity, and the int cast saturates to Integer.MAX_VALUE.
            int scaleC = (int) (256.0F / scaleF * 100.0F);
            // This call gets its own freshly obtained PooledItem instead of the poolItem passed
            // in.
            parentFrame.adjustPivotAngle(t1Index, scaleC, cycle, span, scaleX, scaleY, parentFrame, PooledItem.obtain());
            // flip swaps which frame gets ids 102/104/106 and which gets 151/152/153, so the same
            // sweep works in both directions.
            RouteSegment t1Pivot = parentElement.findPivot(flip ? 102 : 151);
            if (t1Pivot != null) {
                // When the pivot's grandparent is a FigureNode and an earlier index exists, its
                // values are snapshotted at cycle - 1 before the heading at cycle is read.
                if (t1Pivot.getParent().getParent() instanceof FigureNode && cycle > 0) {
                    t1Pivot.setNodeValues(cycle - 1, scaleX, scaleY, poolItem);
                }
                double t1Distance = t1Pivot.getHeading(cycle);
                int t1NormalizedB = normalizeAngle(180.0d, t1Distance);
                t1Pivot.setDirection(t1NormalizedB * 100, thirdMark);
                double t1Reference = t1NormalizedB;
                int negScale = -scaleX;
                // Flag 1 or 2 follows the sign of the turn. For example, heading -170 gives target
                // -180; -170 < -180 is false, so flag 2 is written at thirdMark.
                t1Pivot.setFlag(t1Distance < t1Reference ? 1 : 2, thirdMark, negScale, t1Pivot.getDirections());
                // With flip the midpoint heads for 225, otherwise 135, each wrapped next to the
                // first target.
                t1Pivot.setDirection(normalizeAngle(t1MultiplierA == 1 ? 225.0d : 135.0d, t1Reference) * 100, fourthMark);
                t1Pivot.setFlag(arcDirection ? 1 : 2, fourthMark, negScale, t1Pivot.getDirections());
                t1Pivot.setDirection(normalizeAngle(180.0d, t1Distance) * 100, t1MultiplierB);
                t1Pivot.setFlag(!arcDirection ? 1 : 2, t1MultiplierB, negScale, t1Pivot.getDirections());
            }
            RouteSegment t2Pivot = parentElement.findPivot(flip ? 104 : 152);
            if (t2Pivot != null) {
                if (t2Pivot.getParent().getParent() instanceof FigureNode && cycle > 0) {
                    t2Pivot.setNodeValues(cycle - 1, scaleX, scaleY, poolItem);
                }
                double t2Distance = t2Pivot.getHeading(cycle);
                // Pivot 104/152 starts at 0° and swings through ∓90 at fourthMark before returning
                // to 0 at the end index.
                int t2NormalizedB = normalizeAngle(0.0d, t2Distance);
                t2Pivot.setDirection(t2NormalizedB * 100, firstMark);
                int negScale = -scaleX;
                t2Pivot.setFlag(t2Distance < t2NormalizedB ? 1 : 2, firstMark, negScale, t2Pivot.getDirections());
                t2Pivot.setDirection(normalizeAngle(t1MultiplierA * -90, t2Distance) * 100, fourthMark);
                t2Pivot.setFlag(!arcDirection ? 1 : 2, fourthMark, negScale, t2Pivot.getDirections());
                t2Pivot.setDirection(normalizeAngle(0.0d, t2Distance) * 100, t1MultiplierB);
                t2Pivot.setFlag(arcDirection ? 1 : 2, t1MultiplierB, negScale, t2Pivot.getDirections());
            }
            RouteSegment t3Pivot = parentElement.findPivot(flip ? 106 : 153);
            if (t3Pivot != null) {
                if (t3Pivot.getParent().getParent() instanceof FigureNode && cycle > 0) {
                    t3Pivot.setNodeValues(cycle - 1, scaleX, scaleY, poolItem);
                }
                double t3Distance = t3Pivot.getHeading(cycle);
                // The third pivot starts at ±90 at cycle itself, passes ±135 at thirdMark and
                // returns to ±90 at fourthMark; each step is normalized against the previous
                // target.
                double t3Base = t1MultiplierA * 90;
                int t3NormalizedB = normalizeAngle(t3Base, t3Distance);
                t3Pivot.setDirection(t3NormalizedB * 100, cycle);
                double t3Reference = t3NormalizedB;
                int negScale = -scaleX;
                t3Pivot.setFlag(t3Distance < t3Reference ? 1 : 2, cycle, negScale, t3Pivot.getDirections());
                int t3NormalizedC = normalizeAngle(t1MultiplierA * 135, t3Reference);
                t3Pivot.setDirection(t3NormalizedC * 100, thirdMark);
                t3Pivot.setFlag(arcDirection ? 1 : 2, thirdMark, negScale, t3Pivot.getDirections());
                t3Pivot.setDirection(normalizeAngle(t3Base, t3NormalizedC) * 100, fourthMark);
                t3Pivot.setFlag(!arcDirection ? 1 : 2, fourthMark, negScale, t3Pivot.getDirections());
            }
            // The second frame gets its own page invalidation before its pivots are edited.
            splineNext.invalidatePage();
            RouteSegment t4Pivot = splineNext.findPivot(flip ? 151 : 102);
            if (t4Pivot != null) {
                if (t4Pivot.getParent().getParent() instanceof FigureNode && cycle > 0) {
                    t4Pivot.setNodeValues(cycle - 1, scaleX, scaleY, poolItem);
                }
                double t4Distance = t4Pivot.getHeading(cycle);
                // This pivot runs ±205 → ±225 → ±205 → ±180. Each target is chained from the one
                // before, so the sweep does not jump by a full turn.
                double t4Base = t1MultiplierA * 205;
                int t4NormalizedB = normalizeAngle(t4Base, t4Distance);
                t4Pivot.setDirection(t4NormalizedB * 100, firstMark);
                double t4Reference = t4NormalizedB;
                int negScale = -scaleX;
                t4Pivot.setFlag(t4Distance < t4Reference ? 1 : 2, firstMark, negScale, t4Pivot.getDirections());
                int t4NormalizedC = normalizeAngle(t1MultiplierA * 225, t4Reference);
                t4Pivot.setDirection(t4NormalizedC * 100, secondMark);
                t4Pivot.setFlag(arcDirection ? 1 : 2, secondMark, negScale, t4Pivot.getDirections());
                int t4NormalizedD = normalizeAngle(t4Base, t4NormalizedC);
                t4Pivot.setDirection(t4NormalizedD * 100, thirdMark);
                t4Pivot.setFlag(!arcDirection ? 1 : 2, thirdMark, negScale, t4Pivot.getDirections());
                t4Pivot.setDirection(normalizeAngle(t1MultiplierA * 180, t4NormalizedD) * 100, t1MultiplierB);
                t4Pivot.setFlag(!arcDirection ? 1 : 2, t1MultiplierB, negScale, t4Pivot.getDirections());
            }
            RouteSegment t5Pivot = splineNext.findPivot(flip ? 152 : 104);
            if (t5Pivot != null) {
                if (t5Pivot.getParent().getParent() instanceof FigureNode && cycle > 0) {
                    t5Pivot.setNodeValues(cycle - 1, scaleX, scaleY, poolItem);
                }
                double t5Distance = t5Pivot.getHeading(cycle);
                // The fifth pivot gets only two keyframes, at firstMark and thirdMark.
                int t5NormalizedB = normalizeAngle(t1MultiplierA * -90, t5Distance);
                t5Pivot.setDirection(t5NormalizedB * 100, firstMark);
                double t5Reference = t5NormalizedB;
                int negScale = -scaleX;
                t5Pivot.setFlag(t5Distance < t5Reference ? 1 : 2, firstMark, negScale, t5Pivot.getDirections());
                t5Pivot.setDirection(normalizeAngle(0.0d, t5Reference) * 100, thirdMark);
                t5Pivot.setFlag(arcDirection ? 1 : 2, thirdMark, negScale, t5Pivot.getDirections());
            }
            RouteSegment t6Pivot = splineNext.findPivot(flip ? 153 : 106);
            if (t6Pivot != null) {
                if (t6Pivot.getParent().getParent() instanceof FigureNode && cycle > 0) {
                    t6Pivot.setNodeValues(cycle - 1, scaleX, scaleY, poolItem);
                }
                double t6Distance = t6Pivot.getHeading(cycle);
                double t6Base = t1MultiplierA * 90;
                int t6NormalizedB = normalizeAngle(t6Base, t6Distance);
                t6Pivot.setDirection(t6NormalizedB * 100, cycle);
                double t6Reference = t6NormalizedB;
                int negScale = -scaleX;
                t6Pivot.setFlag(t6Distance < t6Reference ? 1 : 2, cycle, negScale, t6Pivot.getDirections());
                // The sixth pivot mirrors the third but passes ±45 at secondMark, with the flag
                // order reversed.
                int t6NormalizedC = normalizeAngle(t1MultiplierA * 45, t6Reference);
                t6Pivot.setDirection(t6NormalizedC * 100, secondMark);
                t6Pivot.setFlag(!arcDirection ? 1 : 2, secondMark, negScale, t6Pivot.getDirections());
                t6Pivot.setDirection(normalizeAngle(t6Base, t6NormalizedC) * 100, fourthMark);
                t6Pivot.setFlag(arcDirection ? 1 : 2, fourthMark, negScale, t6Pivot.getDirections());
            }
            // Changes are persisted only when the guard passed; otherwise nothing is saved and
            // false is returned.
            KeyboardDatabase.savePage(keyboardPage2, true, false);
            updated = true;
        } else {
            updated = false;
        }
        return updated;
    }

    /**
     * Appends this node if it is a FigureNode, then recurses into the parent. The list fills
     * nearest-first and stops at the top or after 51 levels.
     */
    private List collectFrames(List parentFrames, int recursiveDepth) {
        if (this instanceof FigureNode) {
            parentFrames.add((FigureNode) this);
        }
        if (recursiveDepth > 50 || this.parent == null) {
            return parentFrames;
        }
        return this.parent.collectFrames(parentFrames, recursiveDepth + 1);
    }

    /**
     * Derived scale percent for the index, 100 when none has been computed; adjustOffset builds on
     * it.
     */
    public double getScalePercent(int index) {
        return ((Double) this.scales.get(index, 100.0d)).doubleValue();
    }

    /**
     * The same value as a factor. For example, a stored 150 gives 1.5, and a missing entry gives
     * 1.0.
     */
    public double getScale(int index) {
        return ((Double) this.scales.get(index, 100.0d)).doubleValue() / 100.0d;
    }

    /**
     * Nodes of type 300 forward to their parent. Otherwise the keyframe cycles absent → false →
     * true → absent on repeated calls.
     */
    public void toggleBoolean(int index) {
        if (this.type == 300 && this.parent != null) {
            this.parent.toggleBoolean(index);
        } else if (this.toggleStates.indexOfKey(index) <= -1 || !((Boolean) this.toggleStates.get(index, true)).booleanValue()) {
            if (this.toggleStates.indexOfKey(index) > -1 && !((Boolean) this.toggleStates.get(index, true)).booleanValue()) {
                this.toggleStates.put(index, true);
            } else {
                this.toggleStates.put(index, false);
            }
        } else {
            this.toggleStates.remove(index);
        }
    }

    /**
     * Tells whether a numbered property currently has an applicable value at the given index. The
     * checks run against this node, its pivots or its parent, depending on the subclass.
     * Special-flagged segments and figures return false for properties 1, 2 and 3, and report true
     * only for property 19. Numbers without a case return false.
     */
    public boolean isAttributeApplicable(int property, int layoutIndex) {
        boolean isSegment = this instanceof RouteSegment;
        boolean special;
        // A figure counts as special when its pivot A carries the special flag at that index.
        if (isSegment && ((RouteSegment) this).hasSpecialFlag(layoutIndex)) {
            special = true;
        } else if (this instanceof FigureNode) {
            FigureNode figureNode = (FigureNode) this;
            special = figureNode.getPivotA() != null && figureNode.getPivotA().hasSpecialFlag(layoutIndex);
        } else {
            special = false;
        }
        boolean enabled;
        switch (property) {
            default:
                break;
            case 1:
                if (!special && isSegment && layoutIndex > 0) {
                    RouteSegment routeSegment = (RouteSegment) this;
                    if (routeSegment.isKindThree()) {
                        enabled = ((FigureNode) getParent()).getPivotC().hasRoadFlag(layoutIndex);
                    } else {
                        // Enabled when the segment has a road flag, or when it is not basic and
                        // has a direction at the index.
                        enabled = !((routeSegment.isBasicFlag(layoutIndex) || !routeSegment.hasDirectionAt(layoutIndex)) && !routeSegment.hasRoadFlag(layoutIndex));
                    }
                } else {
                    enabled = false;
                }
                // For figures the segment logic is bypassed: the answer is whether pivot C has a
                // direction at the index.
                return !special && (this instanceof FigureNode) && layoutIndex > 0 ? ((FigureNode) this).getPivotC().hasDirectionAt(layoutIndex) : enabled;
            case 2:
                if (special || !isSegment || layoutIndex <= 0) {
                    return false;
                }
                return ((RouteSegment) this).hasDistanceAt(layoutIndex);
            case 3:
                if (!special && isSegment && layoutIndex > 0) {
                    RouteSegment routeSegment2 = (RouteSegment) this;
                    enabled = routeSegment2.isBasicFlag(layoutIndex) && (routeSegment2.hasDirectionAt(layoutIndex) || routeSegment2.hasDistanceAt(layoutIndex));
                } else {
                    enabled = false;
                }
                return !special && (this instanceof FigureNode) && layoutIndex > 0 ? ((FigureNode) this).getPivotA().hasDirectionAt(layoutIndex) : enabled;
            case 5:
                if (layoutIndex > 0 && isSegment && (this.parent instanceof Connector) && ((Connector) this.parent).hasLabel(layoutIndex)) {
                    return true;
                }
                return false;
            case 6:
                // Key 0 counts only when its offset differs from 100, so the unscaled default at
                // the first index is not reported as a change.
                if (this.offsets.indexOfKey(layoutIndex) > -1 && (layoutIndex > 0 || this.offsets.get(0) != 100.0d)) {
                    return true;
                }
                return false;
            case 7:
                // Type-300 nodes under a Connector also count the Connector's own toggle
                // keyframes, matching how toggleBoolean forwards to the parent.
                if ((this.toggleStates != null && this.toggleStates.indexOfKey(layoutIndex) > -1) || (this.type == 300 && (this.parent instanceof Connector) && this.parent.toggleStates.indexOfKey(layoutIndex) > -1)) {
                    return true;
                }
                return false;
            case 16:
                return this.opacities.indexOfKey(layoutIndex) > -1;
            case 19:
                return special;
            case 20:
                return this.sizes.indexOfKey(layoutIndex) > -1;
            case 21:
                if ((this instanceof FigureNode) && (this.parent instanceof KeyboardPage2) && ((KeyboardPage2) this.parent).hasMapping(layoutIndex)) {
                    return true;
                }
                return false;
            case 25:
                if (!isSegment || !(this.parent instanceof Connector) || !((Connector) this.parent).isControlled()) {
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Groups type codes 100, 150, 200 and 250; the frame searches below look for 100 and 150
     * specifically.
     */
    public boolean isShapeType() {
        return this.type == 200 || this.type == 100 || this.type == 250 || this.type == 150;
    }

    /**
     * True when any ancestor (this node excluded) is a FigureNode of type 100 or 150.
     */
    public boolean isNestedInFrame() {
        if (this.parent != null) {
            if (!(this.parent instanceof FigureNode) || this.parent.type != 100) {
                return ((this.parent instanceof FigureNode) && this.parent.type == 150) || this.parent.isNestedInFrame();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires both a RouteSegment and a binding whose index is 5; a node without a binding
     * returns false.
     */
    public boolean isBindingCompound() {
        return (this instanceof RouteSegment) && this.binding != null && this.binding.getIndex() == 5;
    }

    /**
     * Reports true when any keyframe table is non-empty or a figure has a spine next. It then
     * falls back to subclass checks: connector labels, the connector's control point, and multiple
     * data on a segment. The derived tables are ignored.
     */
    public boolean hasProperties() {
        if (this.toggleStates.size() <= 0 && this.opacities.size() <= 0 && this.sizes.size() <= 0 && this.offsets.size() <= 0 && (!(this instanceof FigureNode) || !((FigureNode) this).hasSpineNext())) {
            if (this instanceof Connector) {
                Connector connector = (Connector) this;
                if (connector.hasMultipleLabels() || (connector.getControlPoint() != null && connector.getControlPoint().hasMultiple())) {
                    return true;
                }
            }
            return (this instanceof RouteSegment) && ((RouteSegment) this).hasMultiple();
        }
        return true;
    }

    public boolean hasOpacities() {
        return this.opacities.size() > 0;
    }

    /**
     * Only route segments can be selectable, and only at indices where they hold data.
     */
    public boolean isSelectable(int index) {
        return (this instanceof RouteSegment) && ((RouteSegment) this).hasAnyData(index);
    }

    public boolean hasSizes() {
        return this.sizes.size() > 0;
    }

    /**
     * True for type 10 itself or any ancestor of type 10, found by recursion through the parent
     * chain.
     */
    public boolean isUnderTopFrame() {
        return this.type == 10 || (this.parent != null && (((this.parent instanceof FigureNode) && this.parent.type == 10) || this.parent.isUnderTopFrame()));
    }

    /**
     * True for an element placed directly on a page, that is a whole figure.
     */
    public boolean isTopLevel() {
        return this.parent instanceof KeyboardPage2;
    }

    public boolean isRootType() {
        return this.type == 10;
    }

    /**
     * True only when the figure exists, has child 15 and that child is hidden at the index; a
     * missing child counts as no neighbour.
     */
    public boolean hasLeftNeighbor(int index, FigureNode figureNode) {
        DesignElement designElement;
        return (figureNode == null || (designElement = figureNode.findChildByResId(15)) == null || designElement.isVisible(index)) ? false : true;
    }

    /**
     * Same test against child 25; both read the derived visibility, so they need a recompute after
     * visibility changes.
     */
    public boolean hasRightNeighbor(int index, FigureNode figureNode) {
        DesignElement designElement;
        return (figureNode == null || (designElement = figureNode.findChildByResId(25)) == null || designElement.isVisible(index)) ? false : true;
    }

    /**
     * These three checks look at ancestors only, never at this node's own type.
     */
    public boolean isNestedInType15() {
        return this.parent != null && ((this.parent instanceof FigureNode) && this.parent.type == 15 || this.parent.isNestedInType15());
    }

    public boolean isNestedInType35() {
        return this.parent != null && ((this.parent instanceof FigureNode) && this.parent.type == 35 || this.parent.isNestedInType35());
    }

    public boolean isFrameType() {
        return this.type == 35 || this.type == 15 || this.type == 25;
    }

    public boolean isNestedInType25() {
        return this.parent != null && ((this.parent instanceof FigureNode) && this.parent.type == 25 || this.parent.isNestedInType25());
    }

    /**
     * Reads the derived table with a default of true, so a node that has never been recomputed
     * counts as visible.
     */
    public boolean isVisible(int index) {
        return ((Boolean) this.visibilityStates.get(index, Boolean.TRUE)).booleanValue();
    }

    /**
     * True only when exactly one derived scale exists and it sits at key 0. When recompute stores
     * a single key-0 offset as the default value instead, the table can be empty and this returns
     * false.
     */
    public boolean hasUniformScale() {
        return this.scales.size() == 1 && this.scales.indexOfKey(0) > -1;
    }

    public void removeOpacity(int index) {
        this.opacities.delete(index);
    }

    public void removeSize(int index) {
        this.sizes.delete(index);
    }

    public void removeOffset(int index) {
        this.offsets.delete(index);
    }

    /**
     * Applies one touch adjustment to the property numbered targetProperty at index configType.
     * The change is routed to this node, its pivots, its parent or its binding target, and the
     * affected frame or page is then recomputed. Amounts are converted to hundredths where
     * directions or distances are stored. Returns whether anything changed; unknown properties
     * return false.
     */
    public boolean applyAction(int targetProperty, float tapStrength, float adjustmentAmount, int configType, int layoutIndex, int expandState) {
        FigureNode figureNode = findPage(0);
        // The shared render state is renewed lazily, so every geometry refresh below uses the same
        // active PooledItem.
        if (renderState == null || !renderState.isActive()) {
            renderState = PooledItem.obtain();
        }
        boolean rendered;
        switch (targetProperty) {
            case 1: {
                // A zero amount is rejected before any side effect, unlike properties 2 and 3,
                // which still call their adjusters.
                if (adjustmentAmount == 0.0f) {
                    return false;
                }
                boolean isFigure = this instanceof FigureNode;
                // A root-type figure forwards the whole action to its child pivot 51 and returns
                // false when that child is absent.
                if (isFigure && isRootType()) {
                    DesignElement child = ((FigureNode) this).findPivot(51);
                    if (child != null) {
                        return child.applyAction(targetProperty, tapStrength, adjustmentAmount, configType, layoutIndex, expandState);
                    }
                    return false;
                }
                boolean isSegment = this instanceof RouteSegment;
                FigureNode figureNode2;
                // A kind-three segment edits through its parent figure; a plain figure edits
                // itself; any other segment takes the per-segment path below.
                if (isSegment && ((RouteSegment) this).isKindThree()) {
                    figureNode2 = (FigureNode) getParent();
                } else if (isFigure) {
                    figureNode2 = (FigureNode) this;
                } else {
                    figureNode2 = null;
                }
                if (figureNode2 != null) {
                    // Without a distance keyframe at 0, the figure is first relaid at the indices
                    // before the direction change, which is applied only for a positive
                    // configType.
                    if (!figureNode2.getPivotB().hasDistanceAt(0)) {
                        figureNode2.relayout(layoutIndex, expandState, renderState, figureNode);
                        if (configType > 0) {
                            // Amounts are scaled to hundredths of a degree. For example, 1.5
                            // becomes 150.
                            figureNode2.getPivotC().adjustDirection((int) (100.0f * adjustmentAmount), configType, layoutIndex);
                        }
                    } else {
                        figureNode2.getPivotC().adjustDirection((int) (100.0f * adjustmentAmount), configType, layoutIndex);
                    }
                    // Constraints and pivot flags at index 0 are reset before the page bounds are
                    // rebuilt, so the new direction is not mixed with stale flags.
                    figureNode2.resetConstraints();
                    figureNode2.getPivotB().resetFlags(0);
                    figureNode2.getPivotC().resetFlags(0);
                    figureNode.updateSides(0);
                    figureNode.clearPoints();
                    figureNode.updateBounds(layoutIndex, 0, expandState, 0, figureNode, renderState);
                } else {
                    if (!isSegment) {
                        return false;
                    }
                    RouteSegment routeSegment = (RouteSegment) this;
                    if (routeSegment.isKindThree()) {
                        return false;
                    }
                    routeSegment.adjustDirection((int) (adjustmentAmount * 100.0f), configType, layoutIndex);
                    // Type 51 segments refresh the root frame; others refresh their parent frame,
                    // and only when a page exists.
                    if (isSpecialType()) {
                        routeSegment.resetRecursive(0);
                        routeSegment.computeRecursive(layoutIndex, 0, expandState, 0, null, figureNode, false, renderState);
                        FigureNode rootFrame = findRootFrame();
                        if (rootFrame != null) {
                            rootFrame.markDirty(0);
                            rootFrame.clearPoints();
                            rootFrame.updateBounds(layoutIndex, 0, expandState, 0, figureNode, renderState);
                        }
                    } else {
                        FigureNode parentFrame = getParentFrame();
                        routeSegment.resetRecursive(0);
                        routeSegment.computeRecursive(layoutIndex, 0, expandState, 0, null, figureNode, false, renderState);
                        if (parentFrame != null && figureNode != null) {
                            parentFrame.resetConstraints();
                            parentFrame.clearPoints();
                            parentFrame.updateBounds(layoutIndex, 0, expandState, 0, figureNode, renderState);
                        }
                    }
                }
                return true;
            }
            case 2:
                if (this instanceof RouteSegment) {
                    RouteSegment routeSegment2 = (RouteSegment) this;
                    routeSegment2.adjustDistance((int) (100.0f * adjustmentAmount), figureNode, configType);
                    // The return depends only on the amount being nonzero, even though
                    // adjustDistance has already been called.
                    rendered = adjustmentAmount != 0.0f;
                    if (rendered) {
                        FigureNode parentFrame = getParentFrame();
                        if (parentFrame != null && figureNode != null) {
                            parentFrame.resetConstraints();
                            parentFrame.clearPoints();
                            parentFrame.updateBounds(layoutIndex, 0, expandState, 0, figureNode, renderState);
                        }
                    }
                    return rendered;
                }
                return false;
            case 3: {
                if (this instanceof RouteSegment) {
                    RouteSegment routeSegment3 = (RouteSegment) this;
                    // This branch applies only to the page's own pivot B when it is of kind three;
                    // pivot C of its parent figure is updated alongside it.
                    if (routeSegment3.isKindThree() && figureNode != null && equals(figureNode.getPivotB())) {
                        FigureNode figureNode4 = (FigureNode) this.parent;
                        RouteSegment pivotC = figureNode4.getPivotC();
                        if (!routeSegment3.hasDistanceAt(0)) {
                            // Without a distance keyframe at 0, the pivot is first seeded with its
                            // offset from the page's resolved point to pivot A. Pivot C is then
                            // set to 18000 (180°) at index 0 before the touch is applied.
                            routeSegment3.setPolarDefault(figureNode.resolveX(0) - figureNode.getPivotA().getXComputed(0, layoutIndex, expandState, 0, null, figureNode, renderState),
                                    figureNode.resolveY(0) - figureNode.getPivotA().getYComputed(0, layoutIndex, expandState, 0, null, figureNode, renderState), 0, layoutIndex, expandState, figureNode, renderState);
                            routeSegment3.resetRecursive(0);
                            int negExpand = -expandState;
                            routeSegment3.computeRecursive(negExpand, 0, expandState, 0, null, figureNode, false, renderState);
                            pivotC.setDirection(18000, 0);
                            if (configType > 0) {
                                routeSegment3.resetRecursive(0);
                                routeSegment3.computeRecursive(negExpand, 0, expandState, 0, null, figureNode, false, renderState);
                                routeSegment3.updateFromTouch(tapStrength, adjustmentAmount, configType, expandState, figureNode, renderState);
                            }
                            routeSegment3.resetFlags(0);
                            rendered = true;
                            routeSegment3.computeFull(-configType, configType, expandState, 0, null, figureNode, false, renderState);
                            pivotC.resetFlags(0);
                            pivotC.computeFull(negExpand, 0, expandState, 0, null, figureNode, false, renderState);
                        } else {
                            rendered = routeSegment3.updateFromTouch(tapStrength, adjustmentAmount, configType, expandState, figureNode, renderState);
                        }
                        if (rendered) {
                            routeSegment3.resetFlags(0);
                            int negConfig = -configType;
                            routeSegment3.computeFull(negConfig, configType, expandState, 0, null, figureNode, false, renderState);
                            pivotC.resetRecursive(0);
                            pivotC.computeRecursive(negConfig, configType, expandState, 0, null, figureNode, false, renderState);
                            figureNode4.markDirty(0);
                            figureNode4.clearPoints();
                            figureNode4.updateBounds(negConfig, configType, expandState, 0, figureNode, renderState);
                        }
                    } else if (routeSegment3.getParent2() != null && routeSegment3.getParent2().isKindFour() && routeSegment3.getParent2().getParent2() != null && routeSegment3.getParent2().getParent2().getParent2() != null) {
                        rendered = routeSegment3.getParent2().getParent2().getParent2().updateFromTouch(tapStrength, adjustmentAmount, configType, expandState, figureNode, renderState);
                        if (rendered) {
                            routeSegment3.resetFlags(0);
                            DesignElement designElement = this.parent;
                            if (designElement != null && (designElement instanceof Connector)) {
                                ((Connector) designElement).resetKeepFirst2(0);
                            }
                            FigureNode parentFrame2 = getParentFrame();
                            if (parentFrame2 != null) {
                                parentFrame2.updateSides(0);
                                parentFrame2.updateBounds(layoutIndex, 0, expandState, 0, figureNode, renderState);
                            }
                        }
                    } else {
                        if (routeSegment3.isSpecialKind()) {
                            routeSegment3.resetFlags(0);
                        }
                        rendered = routeSegment3.updateFromTouch(tapStrength, adjustmentAmount, configType, expandState, figureNode, renderState);
                        if (rendered) {
                            // Kind-two segments refresh the whole page; others recompute
                            // themselves and then refresh their parent frame.
                            if (routeSegment3.isKindTwo()) {
                                FigureNode findPage = findPage(0);
                                if (findPage != null) {
                                    findPage.markDirty(0);
                                    findPage.updateBounds(-configType, configType, expandState, 0, figureNode, renderState);
                                }
                            } else {
                                routeSegment3.resetRecursive(0);
                                FigureNode parentFrame3 = getParentFrame();
                                routeSegment3.computeRecursive(layoutIndex, 0, expandState, 0, null, figureNode, false, renderState);
                                if (parentFrame3 != null) {
                                    parentFrame3.markDirty(0);
                                    parentFrame3.clearPoints();
                                    parentFrame3.updateBounds(layoutIndex, 0, expandState, 0, figureNode, renderState);
                                }
                            }
                        }
                    }
                } else {
                    rendered = false;
                }
                // For a FigureNode the segment result above is discarded, and the touch goes to
                // its pivot A instead.
                if (!(this instanceof FigureNode)) {
                    return rendered;
                }
                FigureNode figureNode5 = (FigureNode) this;
                rendered = figureNode5.getPivotA().updateFromTouch(tapStrength, adjustmentAmount, configType, expandState, figureNode, renderState);
                if (rendered) {
                    figureNode5.markDirty(0);
                    figureNode5.clearPoints();
                    figureNode5.updateBounds(-configType, configType, expandState, 0, figureNode, renderState);
                }
                return rendered;
            }
            case 6:
                // With a binding of index 1 the offset is changed on the bound figure; with index
                // 4 on this segment; figures change their own; all else returns false.
                if ((this instanceof RouteSegment) && this.parent != null && this.binding != null && this.binding.getIndex() == 1 && (this.binding.getSecond() instanceof FigureNode)) {
                    rendered = this.binding.getSecond().adjustOffset((int) adjustmentAmount, configType);
                    if (rendered) {
                        ((FigureNode) this.binding.getSecond()).markDirty(0);
                    }
                } else if ((this instanceof RouteSegment) && this.parent != null && this.binding != null && this.binding.getIndex() == 4) {
                    rendered = adjustOffset((int) adjustmentAmount, configType);
                    if (rendered) {
                        ((RouteSegment) this).resetFlags(0);
                    }
                } else if (this instanceof FigureNode) {
                    rendered = adjustOffset((int) adjustmentAmount, configType);
                } else {
                    rendered = false;
                }
                // A successful change refreshes the page figure, which has to exist here because
                // it is dereferenced without a check.
                if (rendered) {
                    figureNode.markDirty(0);
                    figureNode.updateBounds(-configType, configType, expandState, 0, figureNode, renderState);
                }
                return rendered;
            case 14:
                if (!(this instanceof RouteSegment)) {
                    return false;
                }
                rendered = ((RouteSegment) this).updateFromTouch(tapStrength, adjustmentAmount, configType, expandState, figureNode, renderState);
                if (rendered) {
                    // A successful segment update propagates to the top figure and its page
                    // through refreshRoot.
                    refreshRoot(0);
                }
                return rendered;
            case 16: {
                boolean isSegment = this instanceof RouteSegment;
                if (isSegment || (this instanceof Connector)) {
                    rendered = adjustOpacity((int) adjustmentAmount, configType);
                } else if (this instanceof FigureNode) {
                    rendered = adjustOpacity((int) adjustmentAmount, configType);
                } else {
                    rendered = false;
                }
                if (rendered) {
                    // The Connector parent is recomputed before this segment, because a segment
                    // without its own opacity keyframes copies the parent's derived values.
                    if (isSegment && this.parent != null && (this.parent instanceof Connector)) {
                        this.parent.markDirty();
                        this.parent.recompute(0, layoutIndex, renderState);
                    }
                    markDirty();
                    recompute(0, layoutIndex, renderState);
                }
                return rendered;
            }
            case 20:
                if (!(this instanceof FigureNode)) {
                    return false;
                }
                rendered = adjustSize((int) adjustmentAmount, configType);
                // The page is invalidated even when the amount is zero; the recompute runs only on
                // a real change.
                if (findPageAncestor() != null) findPageAncestor().markDirty2();
                if (rendered) {
                    markDirty();
                    recompute(0, layoutIndex, renderState);
                }
                return rendered;
            default:
                return false;
        }
    }

    /**
     * Expands keyframes into the derived tables for indices start..|end|, in four phases:
     * visibility, transparency, weight, scale. Each phase needs an active item. When start != -end
     * each table is cleared first and the node is marked clean at the end. A call with start ==
     * -end, such as (0, 0), adds values without clearing and leaves the node dirty.
     */
    public void recompute(int start, int end, PooledItem item) {
        if (!this.dirty) {
            return;
        }
        if (item.isActive()) {
            if (start != -end) {
                this.visibilityStates.clear();
            }
            // A segment under a Connector with no toggle keyframes of its own inherits the
            // parent's visibility: the parent's default value when the parent has no entries,
            // otherwise a copy for each index in range.
            if ((this instanceof RouteSegment) && this.parent != null && (this.parent instanceof Connector) && this.toggleStates.size() == 0) {
                if (this.parent.visibilityStates.size() == 0) {
                    if (this.parent.visibilityStates.isDefaultSet()) {
                        this.visibilityStates.setDefaultValue((Boolean) this.parent.visibilityStates.getDefaultValue());
                    } else {
                        this.visibilityStates.setDefaultValue(Boolean.TRUE);
                    }
                } else {
                    for (int index = start; index <= Math.abs(end); index++) {
                        this.visibilityStates.put(index, (Boolean) this.parent.visibilityStates.get(index, Boolean.TRUE));
                    }
                }
            } else if (this.toggleStates.size() == 0) {
                this.visibilityStates.setDefaultValue(Boolean.TRUE);
            } else if (this.toggleStates.size() == 1 && this.toggleStates.indexOfKey(0) > -1) {
                this.visibilityStates.setDefaultValue((Boolean) this.toggleStates.get(0, Boolean.TRUE));
            } else {
                // Each index takes its keyframe or holds the last value. For example, keyframes
                // {0: false, 5: true} over 0..8 give false at 0..4 and true at 5..8.
                boolean value = true;
                for (int index2 = start; index2 <= Math.abs(end); index2++) {
                    Boolean bool = (Boolean) this.toggleStates.get(index2, Boolean.valueOf(value));
                    value = bool;
                    this.visibilityStates.put(index2, bool);
                }
            }
        }
        if (item.isActive()) {
            int negEnd = -end;
            if (start != negEnd) {
                this.transparencies.clear();
            }
            if ((this instanceof RouteSegment) && this.parent != null && (this.parent instanceof Connector) && this.opacities.size() == 0) {
                if (this.parent.transparencies.size() == 0) {
                    if (this.parent.transparencies.isOverridden()) {
                        this.transparencies.setOverrideValue(this.parent.transparencies.getOverrideValue());
                    } else {
                        this.transparencies.setOverrideValue(100);
                    }
                } else {
                    for (int index = start; index <= Math.abs(end); index++) {
                        this.transparencies.put(index, this.parent.transparencies.get(index, 100));
                    }
                }
            } else if (this.opacities.size() > 0) {
                // A single keyframe at 0 becomes the override value for every index instead of
                // being expanded per index.
                if (this.opacities.size() == 1 && this.opacities.indexOfKey(0) > -1) {
                    this.transparencies.setOverrideValue(this.opacities.get(0, 100));
                } else {
                    int opacityA2 = 100;
                    for (int index3 = start; index3 <= Math.abs(end); index3++) {
                        if (this.opacities.indexOfKey(index3) > -1) {
                            opacityA2 = this.opacities.get(index3, 100);
                            this.transparencies.put(index3, opacityA2);
                        } else if (index3 == 0) {
                            this.transparencies.put(0, 100);
                            opacityA2 = 100;
                        } else {
                            // The gap search runs only while edgeC < -end, so with a non-negative
                            // end the span stays 0 and the gap is filled with the previous value.
                            int span = 0;
                            int edgeC;
                            // Find the next keyframe and interpolate towards it.
                            for (edgeC = index3; this.opacities.indexOfKey(edgeC) < 0 && edgeC < negEnd; edgeC++) {
                                span++;
                            }
                            int opacityB = this.opacities.indexOfKey(edgeC) > -1 ? this.opacities.get(edgeC, 100) : opacityA2;
                            for (int index4 = index3; index4 <= edgeC; index4++) {
                                // Eased blend. With keyframes {0: 100, 4: 20} and end -8: index 1
                                // gives 100, index 2 gives 1/3 × 0.5 → 86, index 3 gives 2/3 × 0.8
                                // → 57, and index 4 gives 20.
                                double fraction = span == 0 ? 0.0d : ((double) (index4 - index3)) / span;
                                if (index4 - 1 == index3) {
                                    fraction *= 0.5d;
                                }
                                if (index4 - 2 == index3) {
                                    fraction *= 0.8F;
                                }
                                this.transparencies.put(index4, (int) (opacityA2 + (opacityB - opacityA2) * fraction));
                            }
                            // Stepping back one index makes the outer loop revisit the keyframe
                            // and store it directly; afterwards the blend starts from the new
                            // value.
                            if (this.opacities.indexOfKey(edgeC) > -1) {
                                edgeC--;
                            }
                            index3 = edgeC;
                            opacityA2 = opacityB;
                        }
                    }
                }
            }
        }
        if (item.isActive()) {
            int negEnd = -end;
            if (start != negEnd) {
                this.weights.clear();
            }
            if (this.sizes.size() > 0) {
                if (this.sizes.size() == 1 && this.sizes.indexOfKey(0) > -1) {
                    this.weights.setOverrideValue(this.sizes.get(0));
                } else {
                    int opacityA3 = 100;
                    for (int index5 = start; index5 <= Math.abs(end); index5++) {
                        if (this.sizes.indexOfKey(index5) > -1) {
                            opacityA3 = this.sizes.get(index5);
                            this.weights.put(index5, opacityA3);
                        } else if (index5 == 0) {
                            this.weights.put(0, 100);
                            opacityA3 = 100;
                        } else {
                            int edgeC2 = index5;
                            int span2 = 0;
                            // Unlike the opacity phase, this search is bounded by <= -end, so it
                            // can look one index further.
                            for (; this.sizes.indexOfKey(edgeC2) < 0 && edgeC2 <= negEnd; edgeC2++) {
                                span2++;
                            }
                            int opacityB2 = this.sizes.indexOfKey(edgeC2) > -1 ? this.sizes.get(edgeC2) : opacityA3;
                            for (int index6 = index5; index6 <= edgeC2; index6++) {
                                double fraction2 = span2 == 0 ? 0.0d : ((double) (index6 - index5)) / span2;
                                if (index6 - 1 == index5) {
                                    fraction2 *= 0.5d;
                                }
                                if (index6 - 2 == index5) {
                                    fraction2 *= 0.8F;
                                }
                                this.weights.put(index6, (int) (opacityA3 + (opacityB2 - opacityA3) * fraction2));
                            }
                            if (this.sizes.indexOfKey(edgeC2) > -1) {
                                edgeC2--;
                            }
                            index5 = edgeC2;
                            opacityA3 = opacityB2;
                        }
                    }
                }
            }
        }
        if (item.isActive()) {
            int negEnd = -end;
            if (start != negEnd) {
                this.scales.clear();
            }
            if (this.offsets.size() > 0) {
                if (this.offsets.size() == 1 && this.offsets.indexOfKey(0) > -1) {
                    this.scales.setDefaultValue((double) this.offsets.get(0, 0));
                } else {
                    int opacityA4;
                    // In a non-clearing pass the blend starts from the scale already stored at
                    // start; otherwise it starts from 100.
                    if (start == negEnd && this.scales.indexOfKey(start) >= 0) {
                        opacityA4 = (int) Math.round(((Double) this.scales.get(start, Double.valueOf(0.0d))).doubleValue());
                    } else {
                        opacityA4 = 100;
                    }
                    int edgeC3;
                    for (int index7 = start; index7 <= Math.abs(end); index7 = edgeC3 + 1) {
                        if (this.offsets.indexOfKey(index7) > -1) {
                            opacityA4 = this.offsets.get(index7);
                            this.scales.put(index7, (double) opacityA4);
                            edgeC3 = index7;
                        } else if (index7 == 0) {
                            this.scales.put(0, (double) 100);
                            edgeC3 = index7;
                            opacityA4 = 100;
                        } else {
                            edgeC3 = index7;
                            int span3 = 0;
                            for (; this.offsets.indexOfKey(edgeC3) < 0 && edgeC3 <= negEnd; edgeC3++) {
                                span3++;
                            }
                            int opacityB3 = this.offsets.indexOfKey(edgeC3) > -1 ? this.offsets.get(edgeC3) : opacityA4;
                            for (int index9 = index7; index9 <= edgeC3; index9++) {
                                // Linear blend without easing that excludes the start value. With
                                // offsets {0: 100, 4: 200} and end -4, indices 1..4 get 125, 150,
                                // 175 and 200.
                                double fraction3 = span3 == 0 ? 0.0d : ((double) (index9 - index7 + 1)) / (span3 + 1);
                                this.scales.put(index9, opacityA4 + (opacityB3 - opacityA4) * fraction3);
                            }
                            if (this.offsets.indexOfKey(edgeC3) > -1) {
                                edgeC3--;
                            }
                            opacityA4 = opacityB3;
                        }
                    }
                }
            }
        }
        // Only a full, clearing pass marks the node clean; an incremental pass leaves it dirty so
        // that the next full pass still runs.
        if (item.isActive() && start != -end) {
            this.dirty = false;
        }
    }

    /**
     * Drops every keyframe except the one at index 0 in each table, then lets the subclass reset
     * its pivots or control data. A toggle at 0 is kept as false whatever its previous value.
     */
    public void clearKeyframes() {
        boolean toggled = this.toggleStates.indexOfKey(0) > -1;
        this.toggleStates.clear();
        if (toggled) {
            this.toggleStates.put(0, false);
        }
        // -99999 stands for absent, so a stored value equal to it is dropped with the others.
        int transformedStateA = this.opacities.indexOfKey(0) < 0 ? -99999 : this.opacities.get(0, 100);
        this.opacities.clear();
        if (transformedStateA != -99999) {
            this.opacities.put(0, transformedStateA);
        }
        int transformedStateB = this.sizes.indexOfKey(0) < 0 ? -99999 : this.sizes.get(0);
        this.sizes.clear();
        if (transformedStateB != -99999) {
            this.sizes.put(0, transformedStateB);
        }
        int transformedStateC = this.offsets.indexOfKey(0) < 0 ? -99999 : this.offsets.get(0);
        this.offsets.clear();
        if (transformedStateC != -99999) {
            this.offsets.put(0, transformedStateC);
        }
        if (this instanceof FigureNode) {
            ((FigureNode) this).resetPivots();
        }
        if (this instanceof Connector) {
            Connector connector = (Connector) this;
            if (connector.getControlPoint() != null) {
                connector.clearControl();
            }
        }
        if (this instanceof RouteSegment) {
            ((RouteSegment) this).resetKeepFirst();
        }
    }

    public String getDisplayName() {
        // A null or empty name falls back to the label that KeyLabels gives for the type code.
        return (this.name == null || this.name.isEmpty()) ? KeyLabels.labelFor(this.type) : this.name;
    }

    /**
     * Runs one preset layout on this node. variantType selects slots (0), arcs (1), quad (2) or
     * mirrored / unmirrored pairs (3 / 4), and propertyType selects the arrangement. The editor
     * range currentIndex..currentIndex + columns is invalidated when something changed. Variants
     * 2..4 cast this node to FigureNode.
     */
    public void applyLayout(int variantType, int propertyType, float tapStrength, int currentIndex, int columns, int selectedIndex, int adjustedIndex, boolean includeHeadIntoLayout, boolean toggleFirstSpineToLastKey, StickureEditorView stickureEditorView) {
        KeyboardPage2 keyboardPage2 = findPageAncestor();
        boolean z = false;
        FigureNode figureNode = findPage(0);
        PooledItem poolItem = PooledItem.obtain();
        switch (variantType) {
            case 0:
                // The arguments are reordered here: currentIndex becomes cycle, columns becomes
                // span, selectedIndex becomes scaleX and adjustedIndex becomes scaleY.
                z = layoutPageSlots(keyboardPage2, propertyType, currentIndex, adjustedIndex, columns, selectedIndex, includeHeadIntoLayout, toggleFirstSpineToLastKey, poolItem);
                KeyboardDatabase.savePage(keyboardPage2, true, false);
                break;
            case 1: {
                FigureNode mainFrame = findMainFrame();
                FigureNode findSecondaryFrame = findSecondaryFrame();
                // Arc marks split the span into eighths. For example, columns 16 and currentIndex
                // 0 give f = 2 and marks 2, 4, 8 and 12.
                float f = columns / 8.0f;
                float start = currentIndex;
                switch (propertyType) {
                    case 0:
                        z = layoutArcs(keyboardPage2, figureNode, true, true, mainFrame, findSecondaryFrame, tapStrength, currentIndex, (int) (start + f), (int) (2.0f * f + start), (int) (4.0f * f + start), (int) (start + f * 6.0f), columns, selectedIndex, adjustedIndex, poolItem);
                        break;
                    case 1:
                        // Arrangements 1 and 3 run the marks in reverse (12, 8, 4, 2 in the
                        // example) and pass columns - currentIndex as the span.
                        z = layoutArcs(keyboardPage2, figureNode, false, true, mainFrame, findSecondaryFrame, tapStrength, currentIndex, (int) (6.0f * f + start), (int) (4.0f * f + start), (int) (2.0f * f + start), (int) (start + f), columns - currentIndex, selectedIndex, adjustedIndex, poolItem);
                        break;
                    case 2:
                        z = layoutArcs(keyboardPage2, figureNode, false, false, findSecondaryFrame, mainFrame, tapStrength, currentIndex, (int) (start + f), (int) (2.0f * f + start), (int) (4.0f * f + start), (int) (start + f * 6.0f), columns, selectedIndex, adjustedIndex, poolItem);
                        break;
                    case 3:
                        z = layoutArcs(keyboardPage2, figureNode, true, false, findSecondaryFrame, mainFrame, tapStrength, currentIndex, (int) (6.0f * f + start), (int) (4.0f * f + start), (int) (2.0f * f + start), (int) (start + f), columns - currentIndex, selectedIndex, adjustedIndex, poolItem);
                        break;
                }
                // The main frame's page is invalidated and the page saved even when layoutArcs
                // returned false.
                if (mainFrame != null) {
                    mainFrame.invalidatePage();
                }
                KeyboardDatabase.savePage(keyboardPage2, true, false);
                break;
            }
            case 2: {
                FigureNode self = (FigureNode) this;
                z = layoutKeyQuad(self, propertyType, currentIndex, selectedIndex, adjustedIndex, columns, poolItem);
                if (z) {
                    self.invalidatePage();
                    KeyboardDatabase.savePage(keyboardPage2, true, false);
                }
                break;
            }
            case 3: {
                FigureNode self = (FigureNode) this;
                // Variant 3 passes mirrored = true, selecting pivots 16..20; variant 4 passes
                // false, selecting 26..30.
                z = layoutKeyPairs(self, propertyType, true, currentIndex, selectedIndex, adjustedIndex, columns, poolItem);
                if (z) {
                    self.invalidatePage();
                    KeyboardDatabase.savePage(keyboardPage2, true, false);
                }
                break;
            }
            case 4: {
                FigureNode self = (FigureNode) this;
                z = layoutKeyPairs(self, propertyType, false, currentIndex, selectedIndex, adjustedIndex, columns, poolItem);
                if (z) {
                    self.invalidatePage();
                    KeyboardDatabase.savePage(keyboardPage2, true, false);
                }
                break;
            }
        }
        if (z && stickureEditorView != null) {
            stickureEditorView.invalidateRange(currentIndex, currentIndex + columns);
        }
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Climbs to the top figure, whose parent is a KeyboardPage2, then marks it dirty and refreshes
     * the page. It gives up after 50 levels.
     */
    public void refreshRoot(int traversalDepth) {
        if ((this instanceof FigureNode) && this.parent != null && (this.parent instanceof KeyboardPage2)) {
            ((FigureNode) this).markDirty(0);
            ((KeyboardPage2) this.parent).refreshState();
        } else if (this.parent != null && traversalDepth < 50) {
            this.parent.refreshRoot(traversalDepth + 1);
        }
    }

    public void setName(String displayName) {
        this.name = displayName;
    }

    /**
     * Type-300 nodes store opacity on their parent, as toggleBoolean does, so children of that
     * type share one table.
     */
    public void setOpacityAt(int value, int index) {
        if (this.type == 300 && this.parent != null) {
            this.parent.setOpacityAt(value, index);
        } else {
            this.opacities.put(index, value);
        }
    }

    public void setParent(DesignElement parentElement) {
        this.parent = parentElement;
    }

    /**
     * Returns this node or the nearest ancestor that is a FigureNode directly under a
     * KeyboardPage2, or null when none exists within 50 levels.
     */
    public FigureNode findPage(int traversalDepth) {
        return (!(this instanceof FigureNode) || this.parent == null || !(this.parent instanceof KeyboardPage2)) ? (this.parent == null || traversalDepth >= 50) ? null : this.parent.findPage(traversalDepth + 1) : (FigureNode) this;
    }

    /**
     * Walks up without a depth limit until a KeyboardPage2 parent is found, then marks that page.
     */
    void invalidatePage() {
        if (this.parent instanceof KeyboardPage2) {
            ((KeyboardPage2) this.parent).markDirty2();
        } else if (this.parent != null) {
            this.parent.invalidatePage();
        }
    }

    /**
     * A type-0 figure searches only its direct children for type 10 and returns null if none
     * matches, without climbing further.
     */
    public FigureNode findRootFrame() {
        if (this.type == 10 && (this instanceof FigureNode)) {
            return (FigureNode) this;
        }
        if (this.type == 0 && (this instanceof FigureNode) && ((FigureNode) this).getElements() != null) {
            for (FigureNode figureNode : (List<FigureNode>) ((FigureNode) this).getElements()) {
                if (figureNode.type == 10) {
                    return figureNode;
                }
            }
            return null;
        } else if (this.parent != null) {
            return this.parent.findRootFrame();
        } else {
            return null;
        }
    }

    public void setBinding(TouchTarget touchTarget) {
        this.binding = touchTarget;
    }

    /**
     * A type-150 figure looks for a sibling of type 100 first; otherwise the nearest type-100
     * figure among self and ancestors is returned. The parent is cast to FigureNode for the
     * sibling scan.
     */
    public FigureNode findMainFrame() {
        if (this.type == 150 && (this instanceof FigureNode) && this.parent != null && ((FigureNode) this.parent).getElements() != null) {
            for (FigureNode figureNode : (List<FigureNode>) ((FigureNode) this.parent).getElements()) {
                if (figureNode.type == 100) {
                    return figureNode;
                }
            }
        }
        if (this.type == 100 && (this instanceof FigureNode)) {
            return (FigureNode) this;
        }
        if (this.parent != null) {
            return this.parent.findMainFrame();
        }
        return null;
    }

    public void setSize(int sizeValue, int index) {
        this.sizes.put(index, sizeValue);
    }

    /**
     * Nearest FigureNode strictly above this node; this node itself is never returned.
     */
    public FigureNode getParentFrame() {
        if (this.parent instanceof FigureNode) {
            return (FigureNode) this.parent;
        }
        if (this.parent != null) {
            return this.parent.getParentFrame();
        }
        return null;
    }

    /**
     * Writes a keyframe only; isVisible keeps reporting the old derived value until the node is
     * recomputed.
     */
    public void setVisible(boolean flag, int index) {
        this.toggleStates.put(index, flag);
    }

    /**
     * Mirror of findMainFrame: a type-100 figure looks for a sibling of type 150, then the search
     * climbs.
     */
    public FigureNode findSecondaryFrame() {
        if (this.type == 100 && (this instanceof FigureNode) && this.parent != null && ((FigureNode) this.parent).getElements() != null) {
            for (FigureNode figureNode : (List<FigureNode>) ((FigureNode) this.parent).getElements()) {
                if (figureNode.type == 150) {
                    return figureNode;
                }
            }
        }
        if (this.type == 150 && (this instanceof FigureNode)) {
            return (FigureNode) this;
        }
        if (this.parent != null) {
            return this.parent.findSecondaryFrame();
        }
        return null;
    }

    public void setOffset(int offsetValue, int index) {
        this.offsets.put(index, offsetValue);
    }

    /**
     * Unlike findPage, this includes the node itself and has no depth limit.
     */
    public KeyboardPage2 findPageAncestor() {
        if (this instanceof KeyboardPage2) {
            return (KeyboardPage2) this;
        }
        if (this.parent != null) {
            return this.parent.findPageAncestor();
        }
        return null;
    }

    /**
     * Moves the toggle and offset keyframes from originIndex to targetIndex through FileUtils,
     * replacing both tables.
     */
    void shiftStates(int originIndex, int targetIndex) {
        this.toggleStates = FileUtils.shiftBooleanSparseArray(this.toggleStates, originIndex, targetIndex);
        this.offsets = FileUtils.shiftIntSparseArray(this.offsets, originIndex, targetIndex);
    }

    /**
     * Prefers the derived transparency, then the raw keyframe, then the parent's opacity. It
     * defaults to 100 at the top or beyond 50 levels.
     */
    public int getOpacity(int index, int traversalDepth) {
        if (traversalDepth > 50) {
            return 100;
        }
        if (this.transparencies.indexOfKey(index) > -1) {
            return this.transparencies.get(index, 100);
        }
        if (this.opacities.indexOfKey(index) > -1) {
            return this.opacities.get(index, 100);
        }
        if (this.parent != null) {
            return this.parent.getOpacity(index, traversalDepth + 1);
        }
        return 100;
    }

    /**
     * Recomputes first so the helpers receive current derived visibility and scales. recompute
     * returns at once on a clean node, so the existing tables are used then.
     */
    void shiftLayout(int originIndex, int targetIndex, int amount) {
        recompute(0, amount, PooledItem.obtain());
        this.toggleStates = FileUtils.shiftBooleanSparseArrayRange(this.toggleStates, this.visibilityStates, originIndex, targetIndex, amount);
        this.offsets = FileUtils.shiftIntSparseArrayRange(this.offsets, this.scales, false, originIndex, targetIndex, amount);
    }

    public String getName() {
        return this.name;
    }

    public boolean adjustOpacity(int amount, int index) {
        // Clamped to 0..100. For example, 95 + 10 stores 100. The write can land on the parent for
        // type 300.
        setOpacityAt(Math.min(100, Math.max(0, Math.round(getOpacity(index, 0)) + amount)), index);
        return amount != 0;
    }

    public int getTransparency(int index) {
        return this.transparencies.get(index, 100);
    }

    public boolean adjustSize(int amount, int index) {
        // Starts from the keyframe, or 100 when absent, and clamps to 0..100. The result reports a
        // nonzero amount, not whether the stored value changed.
        setSize(Math.min(100, Math.max(0, this.sizes.get(index, 100) + amount)), index);
        return amount != 0;
    }

    public DesignElement getParent() {
        return this.parent;
    }

    public boolean adjustOffset(int delta, int index) {
        // Starts from the derived scale percent, so keyframe values in between are taken into
        // account. For example, 120 + 30 stores 150, and the result is clamped to 0..15000.
        setOffset((int) Math.min(15000.0d, Math.max(0.0d, getScalePercent(index) + delta)), index);
        return delta != 0;
    }

    /**
     * Starts from the parent, so this node is never in the list; the result is nearest-first.
     */
    public List getAncestors() {
        List ancestorList = new ArrayList();
        if (this.parent != null) {
            ancestorList = this.parent.collectFrames(ancestorList, 0);
        }
        return ancestorList;
    }

    /**
     * Gets this node's position at the index (a segment's computed point or a connector's point A,
     * otherwise the origin). When the key box overlaps the element bounds shifted by the other
     * key's offset, the key is moved to one side. Returns {x, y}.
     */
    public int[] resolveCollision(int cycle, int bounds, int keyboardType, FigureNode currentElementBounds, float keyWidth, float keyHeight, float keySpacingX, float keySpacingY, float otherKeyPositionX, float otherKeyPositionY) {
        int keyX = 0;
        int keyZ;
        FigureNode figureNode = findPage(0);
        if (this instanceof RouteSegment) {
            RouteSegment routeSegment = (RouteSegment) this;
            keyX = (int) routeSegment.getXComputed(cycle, bounds, keyboardType, 0, null, figureNode, null);
            keyZ = (int) routeSegment.getYComputed(cycle, bounds, keyboardType, 0, null, figureNode, null);
        } else {
            keyZ = 0;
        }
        if (this instanceof Connector) {
            Connector connector = (Connector) this;
            keyX = (int) connector.getPointA().getXComputed(cycle, bounds, keyboardType, 0, null, figureNode, null);
            keyZ = (int) connector.getPointA().getYComputed(cycle, bounds, keyboardType, 0, null, figureNode, null);
        }
        // Axis-aligned overlap test: each axis needs the key's near edge below the far bound and
        // its far edge past the near bound.
        if (currentElementBounds != null && ((float) keyX) < currentElementBounds.getMaxX(cycle) + otherKeyPositionX && ((float) keyX) + keyWidth > currentElementBounds.getMinX(cycle) + otherKeyPositionX && ((float) keyZ) < currentElementBounds.getMaxY(cycle) + otherKeyPositionY && ((float) keyZ) + keyHeight > currentElementBounds.getMinY(cycle) + otherKeyPositionY) {
            // Pushes the key out horizontally first; only moves it vertically when it stays in place horizontally.
            if (keySpacingX - keyWidth > currentElementBounds.getMaxX(cycle) + otherKeyPositionX) {
                keyX = (int) (currentElementBounds.getMaxX(cycle) + otherKeyPositionX);
            } else if (keyWidth < currentElementBounds.getMinX(cycle) + otherKeyPositionX) {
                keyX = (int) ((currentElementBounds.getMinX(cycle) - keyWidth) + otherKeyPositionX);
            } else if (keySpacingY - keyHeight > currentElementBounds.getMaxY(cycle) + otherKeyPositionY) {
                keyZ = (int) (currentElementBounds.getMaxY(cycle) + otherKeyPositionY);
            } else if (keyHeight < currentElementBounds.getMinY(cycle) + otherKeyPositionY) {
                keyZ = (int) ((currentElementBounds.getMinY(cycle) + otherKeyPositionY) - keyHeight);
            }
        }
        return new int[]{keyX, keyZ};
    }

    /**
     * Segments report their stored flag at the index; every other node reports 1.
     */
    public int getColumnCount(int index) {
        if (this instanceof RouteSegment) {
            return ((RouteSegment) this).getFlag(index);
        }
        return 1;
    }

    /**
     * Builds one PositionInfo per column in 0..maxColumns-1 where the segment holds data. The
     * computed point is set when a distance or direction exists, and the rotation is set from the
     * flag. Distance and direction are converted from hundredths, so 9000 becomes 90.0.
     * Non-segments return an empty list.
     */
    public List collectSlotInfo(int maxColumns, int cycle) {
        List positionList = new ArrayList();
        if (this instanceof RouteSegment) {
            RouteSegment route = (RouteSegment) this;
            for (int column = 0; column < maxColumns; column++) {
                if (route.hasAnyData(column)) {
                    PositionInfo info = new PositionInfo(column);
                    if (route.hasDistanceAt(column) || route.hasDirectionAt(column)) {
                        info.setX(route.getXComputed(column, maxColumns, cycle, 0, null, null, null));
                        info.setY(route.getYComputed(column, maxColumns, cycle, 0, null, null, null));
                    }
                    if (route.hasRoadFlag(column)) {
                        info.setRotation(route.getFlag(column));
                    }
                    if (route.hasDistanceAt(column)) {
                        info.setDistance(route.getDistanceAt(column) / 100.0d);
                    }
                    if (route.hasDirectionAt(column)) {
                        info.setDirection(route.getDirectionAt(column) / 100.0d);
                    }
                    positionList.add(info);
                }
            }
        }
        return positionList;
    }

    public int getType() {
        return this.type;
    }

    public TouchTarget getBinding() {
        return this.binding;
    }

    /**
     * Derived size for the index, 100 when recompute has produced none.
     */
    public int getWeight(int index) {
        return this.weights.get(index, 100);
    }
}
