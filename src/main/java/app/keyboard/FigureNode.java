/*
 * Builds and maintains one node of a figure tree whose geometry comes from RouteSegment points
 * joined by Connector constraints. A node owns three pivots: pivotA is the anchor, pivotB is
 * derived from it, and pivotC from pivotB. It may also hold five spine and four body segment
 * slots, a list of connectors and a list of child FigureNodes. The static builders assemble whole
 * figures: createNode makes a chain with createChain, then hangs buildFigure and the four limb
 * builders off the chain's spine points. toJson and readJson save and restore that structure as
 * segment ids. The dirty3 flag gates the layout passes, and updateBounds fills per-frame bounding
 * boxes that the min/max getters read back.
 */
package app.keyboard;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.PooledItem;
import app.core.StringResources;
import app.res.ResourceIds2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FigureNode extends DesignElement {
   /**
    * Spine slots are filled by createChain from ShapeFactory.barsFor results; their setters make
    * this node the segment's parent, and createNode anchors limbs and the body on them.
    */
   private RouteSegment spineNext;
   private RouteSegment spineLeftSide;
   private RouteSegment spineLeftHand;
   private RouteSegment spineRightHand;
   private RouteSegment spineRightSide;
   private String label = null;
   /**
    * Keyed by frame index; each value is a double[4] {minX, minY, maxX, maxY}, seeded by
    * updateBounds with 999999 for the minima and -999999 for the maxima so the first real
    * coordinate replaces them.
    */
   private SparseArray boundsByLevel;
   private int depth = 0;
   /**
    * Set by both markDirty overloads and cleared by computeBounds, applyLayout and updateBounds;
    * while false, computeBounds and applyLayout do nothing at all.
    */
   private boolean dirty3 = true;
   /**
    * Each level limit only counts once its flag is set, so isMinReached and isMaxReached return
    * false until setMinLevel or setMaxLevel has been called.
    */
   private boolean hasMinLevel = false;
   private boolean hasMaxLevel = false;
   private int minLevel = 0;
   private int maxLevel = 0;
   private RouteSegment bodyShoulderLeft;
   private RouteSegment bodyHipLeft;
   private RouteSegment bodyMidLeft;
   private RouteSegment bodyElbowLeft;
   /**
    * Child FigureNodes, created lazily by addElement or by readJson; they stay null for leaf
    * nodes, and every traversal below checks for null first.
    */
   private List elements;
   /**
    * Connectors owned by this node; addConstraint creates the list lazily and makes this node each
    * connector's parent.
    */
   private List constraints;
   /**
    * Both constructors leave pivotB and pivotC non-null, so relayout and resetPivots can
    * dereference them, while pivotA is whatever anchor was supplied or read.
    */
   private RouteSegment pivotA;
   private RouteSegment pivotB;
   private RouteSegment pivotC;

   /**
    * Delegates with an empty name, which toJson then leaves out because it only writes non-empty
    * names.
    */
   public FigureNode(int resId, RouteSegment anchor, DesignElement parent) {
      this("", resId, anchor, parent);
   }

   /**
    * Assembles a body made of one outline loop and three sub-groups, all placed by offsets from
    * the anchor. The outline runs anchor → left → top → right → anchor through four connectors,
    * which closes it. The upper and lower centers then seed two eye-like groups and one lower
    * group. The point ids here (16–19, 26–29, 36–39) are the ones getSideOrder and
    * computeAngleState later look up through findPivot.
    */
   public static FigureNode buildFigure(int depth, int frameLimit, int extent, RouteSegment anchor, DesignElement parent, FigureNode root, PooledItem pool) {
      FigureNode figure = new FigureNode(10, anchor, parent);
      // Each outline point is offset from the previous one rather than from the anchor: left is
      // (-40,-60) from the anchor, top is (+40,-60) from left, and right is (+40,+60) from top.
      RouteSegment outlineLeft = RouteSegment.fromPolar(11, anchor, -40, -60, depth, frameLimit, extent, pool);
      figure.addConstraint(new Connector(-1, anchor, outlineLeft, 90, depth, frameLimit, extent, root, pool));
      RouteSegment outlineTop = RouteSegment.fromPolar(12, outlineLeft, 40, -60, depth, frameLimit, extent, pool);
      figure.addConstraint(new Connector(-1, outlineLeft, outlineTop, 90, depth, frameLimit, extent, root, pool));
      RouteSegment outlineRight = RouteSegment.fromPolar(13, outlineTop, 40, 60, depth, frameLimit, extent, pool);
      figure.addConstraint(new Connector(-1, outlineTop, outlineRight, 90, depth, frameLimit, extent, root, pool));
      figure.addConstraint(new Connector(-1, outlineRight, anchor, 90, depth, frameLimit, extent, root, pool));
      // Two reference points at (0,-80) and (0,-24) from the anchor; they are stored in the body
      // slots and anchor the side groups and the lower group.
      RouteSegment upperCenter = RouteSegment.fromPolar(40, anchor, 0, -80, depth, frameLimit, extent, pool);
      RouteSegment lowerCenter = RouteSegment.fromPolar(41, anchor, 0, -24, depth, frameLimit, extent, pool);
      figure.setBodyElbowLeft(upperCenter);
      figure.setBodyMidLeft(lowerCenter);

      // The center gets its parent set before the child FigureNode is built on it, so the group's
      // derived pivots hang off a point already owned by this figure.
      RouteSegment leftCenter = RouteSegment.fromPolarCorrected(15, upperCenter, (int)-18.72F, 0, depth, frameLimit, extent, true, pool);
      leftCenter.setParent(figure);
      FigureNode leftGroup = new FigureNode(15, leftCenter, figure);
      // Casting float to int truncates toward zero, so these offsets are -14, -17, 14, 17 and 4.
      // Both side groups share them, which keeps the two groups the same size.
      int westOffset = (int)-14.4F;
      RouteSegment leftWest = RouteSegment.fromPolar(16, leftCenter, westOffset, 0, depth, frameLimit, extent, pool);
      int northOffset = (int)-17.28F;
      RouteSegment leftNorth = RouteSegment.fromPolar(17, leftCenter, 0, northOffset, depth, frameLimit, extent, pool);
      int eastOffset = (int)14.4F;
      RouteSegment leftEast = RouteSegment.fromPolar(18, leftCenter, eastOffset, 0, depth, frameLimit, extent, pool);
      int southOffset = (int)17.28F;
      RouteSegment leftSouth = RouteSegment.fromPolar(19, leftCenter, 0, southOffset, depth, frameLimit, extent, pool);
      int innerOffsetY = (int)4.32F;
      // (int)-1.4399999F truncates to -1; the right group uses +1, so the two inner points mirror
      // each other horizontally.
      RouteSegment leftInner = RouteSegment.fromPolar(20, leftCenter, (int)-1.4399999F, innerOffsetY, depth, frameLimit, extent, pool);
      leftGroup.addConstraint(new Connector(-1, leftWest, leftNorth, 90, depth, frameLimit, extent, root, pool));
      leftGroup.addConstraint(new Connector(-1, leftNorth, leftEast, 90, depth, frameLimit, extent, root, pool));
      leftGroup.addConstraint(new Connector(-1, leftEast, leftSouth, 90, depth, frameLimit, extent, root, pool));
      leftGroup.addConstraint(new Connector(-1, leftSouth, leftWest, 90, depth, frameLimit, extent, root, pool));
      // A connector with only one end and kind 999, which ties the inner point into the group
      // without a second point.
      leftGroup.addConstraint(new Connector(-1, leftInner, (RouteSegment)null, 999, depth, frameLimit, extent, root, pool));
      figure.addElement(leftGroup);

      // (int)18.72F is 18, mirroring the left center at -18 around the upper center.
      RouteSegment rightCenter = RouteSegment.fromPolar(25, upperCenter, (int)18.72F, 0, depth, frameLimit, extent, pool);
      rightCenter.setParent(figure);
      FigureNode rightGroup = new FigureNode(25, rightCenter, figure);
      RouteSegment rightWest = RouteSegment.fromPolar(26, rightCenter, westOffset, 0, depth, frameLimit, extent, pool);
      RouteSegment rightNorth = RouteSegment.fromPolar(27, rightCenter, 0, northOffset, depth, frameLimit, extent, pool);
      RouteSegment rightEast = RouteSegment.fromPolar(28, rightCenter, eastOffset, 0, depth, frameLimit, extent, pool);
      RouteSegment rightSouth = RouteSegment.fromPolar(29, rightCenter, 0, southOffset, depth, frameLimit, extent, pool);
      RouteSegment rightInner = RouteSegment.fromPolar(30, rightCenter, (int)1.4399999F, innerOffsetY, depth, frameLimit, extent, pool);
      rightGroup.addConstraint(new Connector(-1, rightWest, rightNorth, 90, depth, frameLimit, extent, root, pool));
      rightGroup.addConstraint(new Connector(-1, rightNorth, rightEast, 90, depth, frameLimit, extent, root, pool));
      rightGroup.addConstraint(new Connector(-1, rightEast, rightSouth, 90, depth, frameLimit, extent, root, pool));
      rightGroup.addConstraint(new Connector(-1, rightSouth, rightWest, 90, depth, frameLimit, extent, root, pool));
      rightGroup.addConstraint(new Connector(-1, rightInner, (RouteSegment)null, 999, depth, frameLimit, extent, root, pool));
      figure.addElement(rightGroup);

      // A zero offset puts the lower group's own center exactly on lowerCenter while still giving
      // it a separate segment object.
      RouteSegment lowerGroupCenter = RouteSegment.fromPolar(35, lowerCenter, 0, 0, depth, frameLimit, extent, pool);
      lowerGroupCenter.setParent(figure);
      FigureNode lowerGroup = new FigureNode(35, lowerGroupCenter, figure);
      // Corners at (±24,-24), a middle point at (0,-12) and a bottom point at (0,6). The four
      // connectors link right→middle→left and right→bottom→left.
      RouteSegment lowerLeftCorner = RouteSegment.fromPolar(36, lowerGroupCenter, -24, -24, depth, frameLimit, extent, pool);
      RouteSegment lowerMiddle = RouteSegment.fromPolar(37, lowerGroupCenter, 0, -12, depth, frameLimit, extent, pool);
      RouteSegment lowerRightCorner = RouteSegment.fromPolar(38, lowerGroupCenter, 24, -24, depth, frameLimit, extent, pool);
      RouteSegment lowerBottom = RouteSegment.fromPolar(39, lowerGroupCenter, 0, 6, depth, frameLimit, extent, pool);
      lowerGroup.addConstraint(new Connector(-1, lowerRightCorner, lowerMiddle, 90, depth, frameLimit, extent, root, pool));
      lowerGroup.addConstraint(new Connector(-1, lowerMiddle, lowerLeftCorner, 90, depth, frameLimit, extent, root, pool));
      lowerGroup.addConstraint(new Connector(-1, lowerRightCorner, lowerBottom, 90, depth, frameLimit, extent, root, pool));
      lowerGroup.addConstraint(new Connector(-1, lowerBottom, lowerLeftCorner, 90, depth, frameLimit, extent, root, pool));
      figure.addElement(lowerGroup);
      return figure;
   }

   /**
    * Builds a limb of a first segment, a joint and four fanned tips, each linked to its
    * predecessor by a kind-0 connector. The first segment's length makes up the difference between
    * 200 and the anchor's current total.
    */
   public static FigureNode buildLimbA(int depth, int frameLimit, int extent, RouteSegment anchor, DesignElement parent, FigureNode root, PooledItem pool) {
      FigureNode limb = new FigureNode(200, anchor, parent);
      // The cast applies before the multiplication: a total of 37.5 gives (int)162.5 = 162, and
      // then 16200.
      RouteSegment first = new RouteSegment(201, anchor, (int)(200.0D - anchor.getTotal(depth, 0, frameLimit, extent, 0, (FigureNode)null, pool)) * 100, 6400, depth);
      limb.addConstraint(new Connector(-1, anchor, first, 0, depth, frameLimit, extent, root, pool));
      // The joint and all tips are positioned relative to the joint, so moving the joint carries
      // the whole fan with it.
      RouteSegment joint = new RouteSegment(202, first, -1000, 6400, depth);
      limb.addConstraint(new Connector(-1, first, joint, 0, depth, frameLimit, extent, root, pool));
      // The four tips use offsets 2000, 0, -2000 and -4000 with lengths 2800 or 3200; buildLimbC
      // uses the same values with the signs flipped.
      RouteSegment tip1 = new RouteSegment(203, joint, 2000, 2800, depth);
      limb.addConstraint(new Connector(-1, joint, tip1, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip2 = new RouteSegment(204, joint, 0, 3200, depth);
      limb.addConstraint(new Connector(-1, joint, tip2, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip3 = new RouteSegment(205, joint, -2000, 3200, depth);
      limb.addConstraint(new Connector(-1, joint, tip3, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip4 = new RouteSegment(206, joint, -4000, 2800, depth);
      limb.addConstraint(new Connector(-1, joint, tip4, 0, depth, frameLimit, extent, root, pool));
      // Runs after the limb's constructor has already derived pivotB and pivotC from the anchor;
      // it then gives the anchor the caller's parent instead of the limb.
      anchor.setParent(limb.parent);
      return limb;
   }

   /**
    * A shorter variant with one tip and connectors carrying explicit ids 101, 103 and 107, unlike
    * buildLimbA's -1 ids. Its base length is 190 minus the anchor's total.
    */
   public static FigureNode buildLimbB(int depth, int frameLimit, int extent, RouteSegment anchor, DesignElement parent, FigureNode root, PooledItem pool) {
      FigureNode limb = new FigureNode(100, anchor, parent);
      // Same cast-then-scale rule as buildLimbA: a total of 40.9 gives (int)149.1 = 149, and then
      // 14900.
      RouteSegment first = new RouteSegment(102, anchor, (int)(190.0D - anchor.getTotal(depth, 0, frameLimit, extent, 0, (FigureNode)null, pool)) * 100, 6000, depth);
      limb.addConstraint(new Connector(101, anchor, first, 0, depth, frameLimit, extent, root, pool));
      RouteSegment joint = new RouteSegment(104, first, -1000, 6000, depth);
      limb.addConstraint(new Connector(103, first, joint, 0, depth, frameLimit, extent, root, pool));
      // A single tip offset 9000 with length 3000; buildLimbD mirrors it at -9000.
      RouteSegment tip = new RouteSegment(106, joint, 9000, 3000, depth);
      limb.addConstraint(new Connector(107, joint, tip, 0, depth, frameLimit, extent, root, pool));
      anchor.setParent(limb.parent);
      return limb;
   }

   /**
    * The mirror image of buildLimbA, with base length 160 and joint and tip offsets of opposite
    * sign.
    */
   public static FigureNode buildLimbC(int depth, int frameLimit, int extent, RouteSegment anchor, DesignElement parent, FigureNode root, PooledItem pool) {
      FigureNode limb = new FigureNode(250, anchor, parent);
      RouteSegment first = new RouteSegment(251, anchor, (int)(160.0D - anchor.getTotal(depth, 0, frameLimit, extent, 0, (FigureNode)null, pool)) * 100, 6400, depth);
      limb.addConstraint(new Connector(-1, anchor, first, 0, depth, frameLimit, extent, root, pool));
      RouteSegment joint = new RouteSegment(252, first, 1000, 6400, depth);
      limb.addConstraint(new Connector(-1, first, joint, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip1 = new RouteSegment(253, joint, -2000, 2800, depth);
      limb.addConstraint(new Connector(-1, joint, tip1, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip2 = new RouteSegment(254, joint, 0, 3200, depth);
      limb.addConstraint(new Connector(-1, joint, tip2, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip3 = new RouteSegment(255, joint, 2000, 3200, depth);
      limb.addConstraint(new Connector(-1, joint, tip3, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip4 = new RouteSegment(256, joint, 4000, 2800, depth);
      limb.addConstraint(new Connector(-1, joint, tip4, 0, depth, frameLimit, extent, root, pool));
      anchor.setParent(limb.parent);
      return limb;
   }

   /**
    * The mirror image of buildLimbB, with base length 170 and connector ids 154–156.
    */
   public static FigureNode buildLimbD(int depth, int frameLimit, int extent, RouteSegment anchor, DesignElement parent, FigureNode root, PooledItem pool) {
      FigureNode limb = new FigureNode(150, anchor, parent);
      RouteSegment first = new RouteSegment(151, anchor, (int)(170.0D - anchor.getTotal(depth, 0, frameLimit, extent, 0, (FigureNode)null, pool)) * 100, 6000, depth);
      limb.addConstraint(new Connector(154, anchor, first, 0, depth, frameLimit, extent, root, pool));
      RouteSegment joint = new RouteSegment(152, first, 1000, 6000, depth);
      limb.addConstraint(new Connector(155, first, joint, 0, depth, frameLimit, extent, root, pool));
      RouteSegment tip = new RouteSegment(153, joint, -9000, 3000, depth);
      limb.addConstraint(new Connector(156, joint, tip, 0, depth, frameLimit, extent, root, pool));
      anchor.setParent(limb.parent);
      return limb;
   }

   /**
    * Creates a top-level node on a page at the given offset from the page's base point; only type
    * 20 and type 24 produce a node.
    */
   public static FigureNode createNode(KeyboardPage2 page, int number, String label, int depth, int extent, int offsetX, int offsetY, int type) {
      PooledItem pool = PooledItem.obtain();
      RouteSegment base = RouteSegment.fromPolar(2, page.getBasePoint(), offsetX, offsetY, depth, page.getInnerWidth(), page.getInnerWidth(), pool);
      FigureNode node;
      String title;
      // Any type other than 20 or 24 returns null, so callers must handle a null result.
      if(type != 20) {
         if(type != 24) {
            node = null;
         } else {
            title = StringResources.getString2(ResourceIds2.figureTitle);
            node = new FigureNode(title, 0, base, page);
         }
      } else {
         // Produces a title such as the key label followed by a space and the number, for example
         // label plus " 3".
         title = KeyLabels.labelFor(0) + " " + number;
         node = new FigureNode(title, 0, base, page);
         node.setLabel(label);
         // Every builder below receives -page.getInnerWidth() as frameLimit, which matches
         // updateBounds iterating frames from 0 up to -frameLimit.
         FigureNode chain = createChain(node.getPivotC(), label, depth, -page.getInnerWidth(), page.getInnerWidth(), node, node, pool);
         node.addElement(chain);
         RouteSegment spine = chain.getSpineNext();
         // The body and the four limbs are anchored on the chain's five spine points. Once
         // createChain has filled those slots, moving a spine point moves the attached part.
         node.addElement(buildFigure(depth, -page.getInnerWidth(), extent, spine, node, node, pool));
         node.addElement(buildLimbA(depth, -page.getInnerWidth(), extent, chain.getSpineLeftSide(), node, node, pool));
         node.addElement(buildLimbC(depth, -page.getInnerWidth(), extent, chain.getSpineRightSide(), node, node, pool));
         node.addElement(buildLimbB(depth, -page.getInnerWidth(), extent, chain.getSpineLeftHand(), node, node, pool));
         node.addElement(buildLimbD(depth, -page.getInnerWidth(), extent, chain.getSpineRightHand(), node, node, pool));
      }

      return node;
   }

   public static int getDefaultSize() {
      return 160;
   }

   /**
    * Each key is optional, and a key is applied only when it is present with the expected type.
    * Segment references are resolved through pointsById, so the map must already hold every
    * referenced segment; any unknown id is skipped and leaves the field unchanged. The same map
    * and level are passed down to connectors and to child nodes.
    */
   private void readJson(JSONObject json, HashMap pointsById, int level) {
      try {
         if(FileUtils.hasJsonString(json, "Name")) {
            this.name = json.getString("Name");
         }

         if(FileUtils.hasJsonInt(json, "NaRe")) {
            this.type = json.getInt("NaRe");
         }

         if(FileUtils.hasJsonString(json, "BoCh")) {
            this.label = json.getString("BoCh");
         }

         // Pivots read here are reparented to this node; the spine and body slots below are
         // assigned without reparenting, unlike their setters.
         if(FileUtils.hasJsonInt(json, "PoRe") && pointsById.containsKey(Integer.valueOf(json.getInt("PoRe")))) {
            this.pivotA = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("PoRe")));
            if(this.pivotA != null) {
               this.pivotA.setParent(this);
            }
         }

         if(FileUtils.hasJsonInt(json, "PoRo") && pointsById.containsKey(Integer.valueOf(json.getInt("PoRo")))) {
            this.pivotB = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("PoRo")));
            if(this.pivotB != null) {
               this.pivotB.setParent(this);
            }
         }

         if(FileUtils.hasJsonInt(json, "PoOs") && pointsById.containsKey(Integer.valueOf(json.getInt("PoOs")))) {
            this.pivotC = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("PoOs")));
            if(this.pivotC != null) {
               this.pivotC.setParent(this);
            }
         }

         if(FileUtils.hasJsonInt(json, "SPNe") && pointsById.containsKey(Integer.valueOf(json.getInt("SPNe")))) {
            this.spineNext = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("SPNe")));
         }

         if(FileUtils.hasJsonInt(json, "SPLS") && pointsById.containsKey(Integer.valueOf(json.getInt("SPLS")))) {
            this.spineLeftSide = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("SPLS")));
         }

         if(FileUtils.hasJsonInt(json, "SPRS") && pointsById.containsKey(Integer.valueOf(json.getInt("SPRS")))) {
            this.spineRightSide = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("SPRS")));
         }

         if(FileUtils.hasJsonInt(json, "SPLH") && pointsById.containsKey(Integer.valueOf(json.getInt("SPLH")))) {
            this.spineLeftHand = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("SPLH")));
         }

         if(FileUtils.hasJsonInt(json, "SPRH") && pointsById.containsKey(Integer.valueOf(json.getInt("SPRH")))) {
            this.spineRightHand = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("SPRH")));
         }

         if(FileUtils.hasJsonInt(json, "BSHL") && pointsById.containsKey(Integer.valueOf(json.getInt("BSHL")))) {
            this.bodyHipLeft = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("BSHL")));
         }

         if(FileUtils.hasJsonInt(json, "BSSL") && pointsById.containsKey(Integer.valueOf(json.getInt("BSSL")))) {
            this.bodyShoulderLeft = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("BSSL")));
         }

         if(FileUtils.hasJsonInt(json, "BSML") && pointsById.containsKey(Integer.valueOf(json.getInt("BSML")))) {
            this.bodyMidLeft = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("BSML")));
         }

         if(FileUtils.hasJsonInt(json, "BSEL") && pointsById.containsKey(Integer.valueOf(json.getInt("BSEL")))) {
            this.bodyElbowLeft = (RouteSegment)pointsById.get(Integer.valueOf(json.getInt("BSEL")));
         }

         // These four sparse arrays go into fields declared outside this file; toJson writes them
         // back under the same keys.
         if(FileUtils.hasJsonString(json, "Zoom")) {
            this.offsets = FileUtils.parseIntSparseArray(json.getString("Zoom"));
         }

         if(FileUtils.hasJsonString(json, "IsVi")) {
            this.toggleStates = FileUtils.parseBooleanSparseArray(json.getString("IsVi"));
         }

         if(FileUtils.hasJsonString(json, "ElOp")) {
            this.opacities = FileUtils.parseIntSparseArray(json.getString("ElOp"));
         }

         if(FileUtils.hasJsonString(json, "BaTr")) {
            this.sizes = FileUtils.parseIntSparseArray(json.getString("BaTr"));
         }

         // A fresh list replaces any existing one before the connectors are added, so readJson
         // never appends to earlier content.
         if(FileUtils.hasJsonArray(json, "Cons")) {
            this.constraints = new ArrayList();
            for(int i = 0; i < json.getJSONArray("Cons").length(); ++i) {
               this.addConstraint(new Connector(json.getJSONArray("Cons").getJSONObject(i), pointsById, this));
            }
         }

         // Child nodes are built through the JSON constructor with this node as their parent,
         // which recurses through the whole saved tree.
         if(FileUtils.hasJsonArray(json, "Elem")) {
            this.elements = new ArrayList();
            for(int i = 0; i < json.getJSONArray("Elem").length(); ++i) {
               this.elements.add(new FigureNode(json.getJSONArray("Elem").getJSONObject(i), pointsById, this, level));
            }
         }
      } catch (JSONException e) {
         // reading stops at the first malformed entry
      }
   }

   /**
    * Overrides whatever parent the child was constructed with, so the tree's parent links always
    * match list membership for nodes added here.
    */
   private void addElement(FigureNode child) {
      if(this.elements == null) {
         this.elements = new ArrayList();
      }

      this.elements.add(child);
      child.parent = this;
   }

   /**
    * Builds the labelled chain node (type 50). Its connectors come from ShapeFactory.glyphFor,
    * starting at the node's own anchor, and its spine slots come from ShapeFactory.barsFor for the
    * same label.
    */
   public static FigureNode createChain(RouteSegment anchor, String label, int depth, int frameLimit, int extent, DesignElement parent, FigureNode root, PooledItem pool) {
      FigureNode chain = new FigureNode(50, anchor, parent);
      chain.setDepth(depth);
      // chain.pivotA is the anchor passed in, because the constructor stores it there.
      for(Connector connector : (List<Connector>)ShapeFactory.glyphFor(chain, chain.pivotA, depth, frameLimit, extent, label, root, pool)) {
         chain.addConstraint(connector);
      }

      List bars = ShapeFactory.barsFor(chain, depth, frameLimit, extent, label, pool);
      // Only five or more bars fill the spine slots, in the order next, left side, right side,
      // left hand, right hand; with fewer bars every spine slot stays null.
      if(bars.size() > 4) {
         chain.setSpineNext((RouteSegment)bars.get(0));
         chain.setSpineLeftSide((RouteSegment)bars.get(1));
         chain.setSpineRightSide((RouteSegment)bars.get(2));
         chain.setSpineLeftHand((RouteSegment)bars.get(3));
         chain.setSpineRightHand((RouteSegment)bars.get(4));
      }

      return chain;
   }

   public void setBodyElbowLeft(RouteSegment segment) {
      this.bodyElbowLeft = segment;
   }

   /**
    * Writes only non-default fields. It skips a null or empty name, type -1, null segments and
    * empty sparse arrays, and stores each segment as its node id so readJson can resolve it
    * through the shared map.
    */
   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      if(this.name != null && this.name.length() > 0) {
         json.put("Name", this.name);
      }

      if(this.type != -1) {
         json.put("NaRe", this.type);
      }

      if(this.pivotA != null) {
         json.put("PoRe", this.pivotA.getNodeId());
      }

      if(this.pivotB != null) {
         json.put("PoRo", this.pivotB.getNodeId());
      }

      if(this.pivotC != null) {
         json.put("PoOs", this.pivotC.getNodeId());
      }

      if(this.label != null) {
         json.put("BoCh", this.label);
      }

      if(this.offsets != null && this.offsets.size() > 0) {
         json.put("Zoom", FileUtils.serializeSparseIntArray(this.offsets));
      }

      if(this.toggleStates != null && this.toggleStates.size() > 0) {
         json.put("IsVi", FileUtils.serializeBooleanSparseArray(this.toggleStates));
      }

      if(this.opacities != null && this.opacities.size() > 0) {
         json.put("ElOp", FileUtils.serializeSparseIntArray(this.opacities));
      }

      if(this.sizes != null && this.sizes.size() > 0) {
         json.put("BaTr", FileUtils.serializeSparseIntArray(this.sizes));
      }

      if(this.spineNext != null) {
         json.put("SPNe", this.spineNext.getNodeId());
      }

      if(this.spineLeftSide != null) {
         json.put("SPLS", this.spineLeftSide.getNodeId());
      }

      if(this.spineRightSide != null) {
         json.put("SPRS", this.spineRightSide.getNodeId());
      }

      if(this.spineLeftHand != null) {
         json.put("SPLH", this.spineLeftHand.getNodeId());
      }

      if(this.spineRightHand != null) {
         json.put("SPRH", this.spineRightHand.getNodeId());
      }

      if(this.bodyHipLeft != null) {
         json.put("BSHL", this.bodyHipLeft.getNodeId());
      }

      if(this.bodyShoulderLeft != null) {
         json.put("BSSL", this.bodyShoulderLeft.getNodeId());
      }

      if(this.bodyMidLeft != null) {
         json.put("BSML", this.bodyMidLeft.getNodeId());
      }

      if(this.bodyElbowLeft != null) {
         json.put("BSEL", this.bodyElbowLeft.getNodeId());
      }

      // Nodes with a spineNext do not save their connectors, and collectPoints skips those
      // connectors' points the same way, so the saved points and the saved connectors stay
      // consistent.
      if(this.constraints != null && this.constraints.size() > 0 && !this.hasSpineNext()) {
         JSONArray constraintArray = new JSONArray();
         Iterator it = this.constraints.iterator();

         while(it.hasNext()) {
            Connector connector = (Connector)it.next();
            constraintArray.put(connector.toJson());
         }

         json.put("Cons", constraintArray);
      }

      // Unlike the connector list, an existing but empty element list is still written, as an
      // empty array.
      if(this.elements != null) {
         JSONArray elementArray = new JSONArray();
         Iterator it = this.elements.iterator();

         while(it.hasNext()) {
            FigureNode child = (FigureNode)it.next();
            elementArray.put(child.toJson());
         }

         json.put("Elem", elementArray);
      }

      return json;
   }

   public void setBodyHipLeft(RouteSegment segment) {
      this.bodyHipLeft = segment;
   }

   /**
    * Combines the structure with every referenced point under one more key. If toJson throws, the
    * result is null; if adding the points fails, the result is the structure without them.
    */
   public JSONObject toJsonWithPoints() {
      JSONObject json = null;

      try {
         json = this.toJson();
         EventLog points = new EventLog();
         this.collectPoints(points);
         // collectPoints gathers the segments of the whole subtree into one EventLog, so only the
         // root call needs to emit the points.
         if(points.toJsonArray().length() > 0) {
            json.put("Poin", points.toJsonArray());
         }
      } catch (JSONException e) {
         // Errors are reported only in debug builds; in other builds a failure is silent apart
         // from the partial or null result.
         if(DesignerApp.isDebugBuild()) {
            KeyboardDatabase.handleError(e);
         }
      }

      return json;
   }

   /**
    * Each spine setter also reparents the segment to this node; the four body setters only store
    * the reference.
    */
   public void setSpineLeftHand(RouteSegment segment) {
      this.spineLeftHand = segment;
      if(segment != null) {
         segment.setParent(this);
      }

   }

   public void setSpineLeftSide(RouteSegment segment) {
      this.spineLeftSide = segment;
      if(segment != null) {
         segment.setParent(this);
      }

   }

   public void setBodyMidLeft(RouteSegment segment) {
      this.bodyMidLeft = segment;
   }

   public void setSpineNext(RouteSegment segment) {
      this.spineNext = segment;
      if(segment != null) {
         segment.setParent(this);
      }

   }

   public void setSpineRightHand(RouteSegment segment) {
      this.spineRightHand = segment;
      if(segment != null) {
         segment.setParent(this);
      }

   }

   public void setSpineRightSide(RouteSegment segment) {
      this.spineRightSide = segment;
      if(segment != null) {
         segment.setParent(this);
      }

   }

   /**
    * Removes target wherever it appears in this subtree and returns whether anything changed.
    * Child nodes and connectors are searched backwards by index so removals do not shift entries
    * still to be visited. Only the five spine slots are cleared by identity; the pivots and body
    * slots keep their references.
    */
   public boolean removeNode(DesignElement target) {
      boolean removed = false;
      if(this.elements != null) {
         for(int i = this.elements.size() - 1; i >= 0; --i) {
            if(((FigureNode)this.elements.get(i)).equals(target)) {
               // Removal is by object, so equals decides which entry goes; counting i down
               // afterwards still reaches the next earlier child.
               this.elements.remove(target);
            } else if(removed || !((FigureNode)this.elements.get(i)).removeNode(target)) {
               // once something was removed, remaining children are not searched
               if(!removed) {
                  continue;
               }
            }

            removed = true;
         }
      }

      if(this.constraints != null) {
         // every index down to 0 is inspected
         for(int i = this.constraints.size() - 1; i >= 0; --i) {
            Connector connector = (Connector)this.constraints.get(i);
            // A connector is dropped when it is the target itself, or when the target is a
            // RouteSegment at either of its ends.
            if(connector.equals(target) || target instanceof RouteSegment && (connector.getPointA() != null && connector.getPointA().equals(target) || connector.getPointB() != null && connector.getPointB().equals(target))) {
               this.constraints.remove(connector);
            } else {
               if(connector.getControlPoint() == null || !connector.getControlPoint().equals(target)) {
                  continue;
               }

               // Splices the path when a control point is removed. If connectors run A→B with
               // control point X and then B→C, removing X turns the second connector into A→C
               // before the first one is deleted.
               if(i < this.constraints.size() - 1) {
                  ((Connector)this.constraints.get(i + 1)).setPointA(connector.getPointA());
               }

               this.constraints.remove(i);
               this.resetConstraints();
            }

            removed = true;
         }
      }

      // Runs after the list passes, so a spine point referenced both by a connector and by a slot
      // is cleared from both places.
      if(this.spineNext != null && this.spineNext.equals(target)) {
         this.spineNext = null;
         removed = true;
      }

      if(this.spineLeftSide != null && this.spineLeftSide.equals(target)) {
         this.spineLeftSide = null;
         removed = true;
      }

      if(this.spineRightSide != null && this.spineRightSide.equals(target)) {
         this.spineRightSide = null;
         removed = true;
      }

      if(this.spineLeftHand != null && this.spineLeftHand.equals(target)) {
         this.spineLeftHand = null;
         removed = true;
      }

      if(this.spineRightHand != null && this.spineRightHand.equals(target)) {
         this.spineRightHand = null;
         removed = true;
      }

      return removed;
   }

   public void setBodyShoulderLeft(RouteSegment segment) {
      this.bodyShoulderLeft = segment;
   }

   /**
    * Matches a connector joining the two points in either direction; when several match, the last
    * one in list order is returned, and null when the list is missing or nothing matches.
    */
   public Connector findConstraint(RouteSegment first, RouteSegment second) {
      Connector found = null;
      if(this.constraints != null) {
         Iterator it = this.constraints.iterator();

         while(it.hasNext()) {
            Connector connector = (Connector)it.next();
            if(connector.getPointA() != null && connector.getPointB() != null && (connector.getPointA().equals(first) && connector.getPointB().equals(second) || connector.getPointB().equals(first) && connector.getPointA().equals(second))) {
               found = connector;
            }
         }
      }

      return found;
   }

   /**
    * Invalidates this node and everything reachable from it, clearing flags on all twelve segment
    * slots, pushing the change up through each connector and recursing into children. The
    * recursion count rises by one per level, so a chain started at 0 stops after 50 levels.
    */
   public void markDirty(int recursion) {
      // guards against cyclic references
      if(recursion < 50) {
         // Both the local flag and the inherited one are set, so computeBounds, applyLayout and
         // updateBounds will all run again.
         this.dirty3 = true;
         this.dirty = true;
         if(this.pivotA != null) {
            this.pivotA.resetFlags(recursion + 1);
         }

         if(this.pivotB != null) {
            this.pivotB.resetFlags(recursion + 1);
         }

         if(this.pivotC != null) {
            this.pivotC.resetFlags(recursion + 1);
         }

         if(this.spineNext != null) {
            this.spineNext.resetFlags(recursion + 1);
         }

         if(this.bodyShoulderLeft != null) {
            this.bodyShoulderLeft.resetFlags(recursion + 1);
         }

         if(this.spineLeftSide != null) {
            this.spineLeftSide.resetFlags(recursion + 1);
         }

         if(this.spineRightSide != null) {
            this.spineRightSide.resetFlags(recursion + 1);
         }

         if(this.bodyHipLeft != null) {
            this.bodyHipLeft.resetFlags(recursion + 1);
         }

         if(this.spineLeftHand != null) {
            this.spineLeftHand.resetFlags(recursion + 1);
         }

         if(this.spineRightHand != null) {
            this.spineRightHand.resetFlags(recursion + 1);
         }

         if(this.bodyMidLeft != null) {
            this.bodyMidLeft.resetFlags(recursion + 1);
         }

         if(this.bodyElbowLeft != null) {
            this.bodyElbowLeft.resetFlags(recursion + 1);
         }

         if(this.constraints != null) {
            Iterator it = this.constraints.iterator();

            while(it.hasNext()) {
               Connector connector = (Connector)it.next();
               connector.propagateUp(recursion + 1);
            }
         }

         if(this.elements != null) {
            Iterator it = this.elements.iterator();

            while(it.hasNext()) {
               FigureNode child = (FigureNode)it.next();
               child.markDirty(recursion + 1);
            }
         }
      }

   }

   /**
    * Only direct children are checked, and the last child with a matching type wins; null when
    * none match.
    */
   public FigureNode findChildByResId(int id) {
      FigureNode found = null;
      if(this.elements != null) {
         Iterator it = this.elements.iterator();

         while(it.hasNext()) {
            FigureNode child = (FigureNode)it.next();
            if(child.type == id) {
               found = child;
            }
         }
      }

      return found;
   }

   /**
    * Every connector restarts its upward propagation at a recursion count of 0, and children are
    * walked recursively without a depth cap.
    */
   public void resetConstraints() {
      Iterator it;
      if(this.constraints != null) {
         it = this.constraints.iterator();

         while(it.hasNext()) {
            ((Connector)it.next()).propagateUp(0);
         }
      }

      if(this.elements != null) {
         it = this.elements.iterator();

         while(it.hasNext()) {
            ((FigureNode)it.next()).resetConstraints();
         }
      }

   }

   /**
    * Looks up a segment by type. It checks pivotA, then pivotA's getParent2, then the ends of its
    * connectors, and finally its children depth-first. Among connectors the last match wins, while
    * among children the first non-null result wins. pivotB, pivotC and the spine and body slots
    * are not searched.
    */
   public RouteSegment findPivot(int id) {
      RouteSegment found = this.pivotA;
      if(found != null) {
         if(found.type != id) {
            // A pivotA that does not match is replaced by its getParent2 only when that segment's
            // type matches; otherwise the search moves on to the connectors.
            if(found.getParent2() != null && this.pivotA.getParent2().type == id) {
               found = this.pivotA.getParent2();
            } else {
               found = null;
            }
         }
      }

      // When both ends of a connector match, pointA is taken and pointB is skipped by the
      // continue.
      if(found == null && this.constraints != null) {
         Iterator it = this.constraints.iterator();

         while(it.hasNext()) {
            Connector connector = (Connector)it.next();
            if(connector.getPointA() != null && connector.getPointA().type == id) {
               found = connector.getPointA();
               continue;
            }

            if(connector.getPointB() != null && connector.getPointB().type == id) {
               found = connector.getPointB();
            }
         }
      }

      // The loop keeps iterating after a hit, but the found == null check stops any further
      // searches.
      if(found == null && this.elements != null) {
         Iterator it = this.elements.iterator();

         while(it.hasNext()) {
            FigureNode child = (FigureNode)it.next();
            if(found == null) {
               found = child.findPivot(id);
            }
         }
      }

      return found;
   }

   /**
    * A counterpart to markDirty(int) that calls markDirty on each segment and propagateDown on
    * each connector, and does not set this node's own flags. Children receive markDirty rather
    * than updateSides.
    */
   public void updateSides(int recursion) {
      if(recursion < 50) {
         if(this.spineNext != null) {
            this.spineNext.markDirty(recursion + 1);
         }

         if(this.bodyShoulderLeft != null) {
            this.bodyShoulderLeft.markDirty(recursion + 1);
         }

         if(this.spineLeftSide != null) {
            this.spineLeftSide.markDirty(recursion + 1);
         }

         if(this.spineRightSide != null) {
            this.spineRightSide.markDirty(recursion + 1);
         }

         if(this.bodyHipLeft != null) {
            this.bodyHipLeft.markDirty(recursion + 1);
         }

         if(this.spineLeftHand != null) {
            this.spineLeftHand.markDirty(recursion + 1);
         }

         if(this.spineRightHand != null) {
            this.spineRightHand.markDirty(recursion + 1);
         }

         if(this.bodyMidLeft != null) {
            this.bodyMidLeft.markDirty(recursion + 1);
         }

         if(this.bodyElbowLeft != null) {
            this.bodyElbowLeft.markDirty(recursion + 1);
         }

         if(this.pivotA != null) {
            this.pivotA.markDirty(recursion + 1);
         }

         if(this.pivotB != null) {
            this.pivotB.markDirty(recursion + 1);
         }

         if(this.pivotC != null) {
            this.pivotC.markDirty(recursion + 1);
         }

         if(this.constraints != null) {
            Iterator it = this.constraints.iterator();

            while(it.hasNext()) {
               Connector connector = (Connector)it.next();
               connector.propagateDown(recursion + 1);
            }
         }

         if(this.elements != null) {
            Iterator it = this.elements.iterator();

            while(it.hasNext()) {
               FigureNode child = (FigureNode)it.next();
               child.markDirty(recursion + 1);
            }
         }
      }

   }

   /**
    * Setting a level also arms its flag; nothing in this class clears the flag again.
    */
   public void setMinLevel(int level) {
      this.hasMinLevel = true;
      this.minLevel = level;
   }

   public RouteSegment getBodyHipLeft() {
      return this.bodyHipLeft;
   }

   public void setMaxLevel(int level) {
      this.hasMaxLevel = true;
      this.maxLevel = level;
   }

   public RouteSegment getSpineLeftHand() {
      return this.spineLeftHand;
   }

   public void setDepth(int depth) {
      this.depth = depth;
   }

   public RouteSegment getSpineLeftSide() {
      return this.spineLeftSide;
   }

   /**
    * Moves the three pivots, shifts every connector and recurses into children before shifting
    * this node's own states. It does nothing at all unless dirty3 is set.
    */
   public void computeBounds(int frameLimit, int frame) {
      if(this.dirty3) {
         if(this.pivotA != null) {
            this.pivotA.moveFrame(frameLimit, frame);
         }

         if(this.pivotB != null) {
            this.pivotB.moveFrame(frameLimit, frame);
         }

         if(this.pivotC != null) {
            this.pivotC.moveFrame(frameLimit, frame);
         }

         if(this.constraints != null) {
            Iterator it = this.constraints.iterator();

            while(it.hasNext()) {
               Connector connector = (Connector)it.next();
               connector.applyShift(frameLimit, frame);
            }
         }

         if(this.elements != null) {
            Iterator it = this.elements.iterator();

            while(it.hasNext()) {
               FigureNode child = (FigureNode)it.next();
               child.computeBounds(frameLimit, frame);
            }
         }

         // The node's own state shift runs last, after its pivots, connectors and children have
         // been moved for the same frame.
         this.shiftStates(frameLimit, frame);
         this.dirty3 = false;
      }

   }

   public RouteSegment getSpineNext() {
      return this.spineNext;
   }

   /**
    * The same guard-and-order pattern as computeBounds, but only pivotA is resampled; pivotB and
    * pivotC are left to follow through their derivation.
    */
   public void applyLayout(int frameLimit, int frame, int extent, int level, FigureNode root, PooledItem pool) {
      if(this.dirty3) {
         if(this.pivotA != null) {
            this.pivotA.resampleFrames(frameLimit, frame, extent, level, root, pool);
         }

         if(this.constraints != null) {
            Iterator it = this.constraints.iterator();

            while(it.hasNext()) {
               Connector connector = (Connector)it.next();
               connector.applyChange(frameLimit, frame, extent, level, root, pool);
            }
         }

         if(this.elements != null) {
            Iterator it = this.elements.iterator();

            while(it.hasNext()) {
               FigureNode child = (FigureNode)it.next();
               child.applyLayout(frameLimit, frame, extent, level, root, pool);
            }
         }

         // The node's own layout shift runs after its children's, and then dirty3 is cleared.
         this.shiftLayout(frameLimit, frame, extent);
         this.dirty3 = false;
      }

   }

   public RouteSegment getSpineRightHand() {
      return this.spineRightHand;
   }

   /**
    * Replaces the label and rebuilds the chain child that carries the label's glyphs, keeping the
    * existing spine segment objects so the parts anchored on them stay attached. Requires label
    * and elements to be non-null, and assumes barsFor returns at least five bars for the old
    * label.
    */
   public void setLabelAndRebuild(String newLabel, int frameLimit, int extent) {
      // A matching label skips the work only while the node is clean; a dirty node is rebuilt even
      // with the same label.
      if(this.label.equals(newLabel) && !this.dirty3) {
         return;
      }

      String oldLabel = this.label;
      this.label = newLabel;
      PooledItem pool = PooledItem.createSentinel();
      boolean replaced = false;

      // Only the first child with a spineNext is replaced, because replaced ends the loop.
      for(int i = 0; i < this.elements.size() && !replaced; ++i) {
         FigureNode chain = (FigureNode)this.elements.get(i);
         if(chain.hasSpineNext()) {
            // A single-space label hides the node and returns early, keeping the old chain; the
            // new label has already been stored by then.
            if(newLabel.equals(" ")) {
               this.setVisible(false, this.getDepth());
               return;
            }

            this.setVisible(true, this.getDepth());
            this.elements.remove(chain);
            FigureNode owner;
            // The owner is the old chain's parent when that parent is a FigureNode; otherwise no
            // direction is saved or restored.
            if(chain.getParent() != null && chain.getParent() instanceof FigureNode) {
               owner = (FigureNode)chain.getParent();
            } else {
               owner = null;
            }

            // 99999 marks that there is no owner direction to restore
            int direction;
            if(owner != null) {
               // Directions are stored in hundredths, so 18000 reads as 180. The integer division
               // drops the remainder, so 4550 reads as 45.
               direction = owner.getPivotC().getDirectionAt(0) / 100;
            } else {
               direction = 99999;
            }

            if(direction != 99999) {
               // Snaps the owner temporarily to 0 or 180 so the new chain is built in an upright
               // orientation; any value other than 0 counts as 180.
               owner.getPivotC().setDirection((direction == 0 ? 0 : 180) * 100, 0);
               chain.markDirty(0);
               owner.refreshRoot(0);
            }

            // The new chain starts on the old chain's anchor, with this node as its parent and the
            // owner as its root.
            FigureNode rebuilt = createChain(chain.getPivotA(), newLabel, 0, frameLimit, extent, this, owner, pool);
            rebuilt.setLabel(newLabel);
            // Restores the saved direction as direction × 100, so 45 becomes 4500.
            if(direction != 99999) {
               ((FigureNode)chain.getParent()).getPivotC().setDirection(direction * 100, 0);
            }

            // Bars are rebuilt for the old label on the old chain, to serve as the reference when
            // the old spine points take the new distances.
            List bars = ShapeFactory.barsFor(chain, 0, frameLimit, extent, oldLabel, pool);
            // The old spine segments take the new chain's distances and are then installed in it,
            // so the segment identities, and any limbs anchored on them, carry over.
            chain.getSpineNext().copyDistancesFrom(rebuilt.getSpineNext(), (RouteSegment)bars.get(0));
            rebuilt.setSpineNext(chain.getSpineNext());
            if(chain.getSpineLeftSide() != null) {
               chain.getSpineLeftSide().copyDistancesFrom(rebuilt.getSpineLeftSide(), (RouteSegment)bars.get(1));
            }

            rebuilt.setSpineLeftSide(chain.getSpineLeftSide());
            if(chain.getSpineRightSide() != null) {
               chain.getSpineRightSide().copyDistancesFrom(rebuilt.getSpineRightSide(), (RouteSegment)bars.get(2));
            }

            rebuilt.setSpineRightSide(chain.getSpineRightSide());
            if(chain.getSpineLeftHand() != null) {
               chain.getSpineLeftHand().copyDistancesFrom(rebuilt.getSpineLeftHand(), (RouteSegment)bars.get(3));
            }

            rebuilt.setSpineLeftHand(chain.getSpineLeftHand());
            if(chain.getSpineRightHand() != null) {
               chain.getSpineRightHand().copyDistancesFrom(rebuilt.getSpineRightHand(), (RouteSegment)bars.get(4));
            }

            rebuilt.setSpineRightHand(chain.getSpineRightHand());
            // These three sparse arrays are shared by reference with the old chain, not copied.
            rebuilt.toggleStates = chain.toggleStates;
            rebuilt.opacities = chain.opacities;
            rebuilt.sizes = chain.sizes;
            // The rebuilt chain goes to the end of the list, so its position in elements and in
            // the saved JSON can change.
            this.elements.add(rebuilt);
            this.refreshRoot(0);
            replaced = true;
         }
      }
   }

   public RouteSegment getSpineRightSide() {
      return this.spineRightSide;
   }

   public RouteSegment getBodyShoulderLeft() {
      return this.bodyShoulderLeft;
   }

   /**
    * Returns the midpoint of the frame's bounds; a frame with no bounds gives -999999, since both
    * getters return that value.
    */
   public float centerX(int frame) {
      return this.getMinX(frame) + (this.getMaxX(frame) - this.getMinX(frame)) / 2.0F;
   }

   public float centerY(int frame) {
      return this.getMinY(frame) + (this.getMaxY(frame) - this.getMinY(frame)) / 2.0F;
   }

   /**
    * Classifies the left (ids 16–19) or right (ids 26–29) group by comparing the north–south
    * result with the west–east result. It returns 1 when the first is larger, 2 when it is not
    * larger but non-zero, and 3 when it is zero or any point is missing.
    */
   public int getSideOrder(int frameLimit, int frame, int extent, boolean left) {
      RouteSegment north = this.findPivot(left ? 17 : 27);
      RouteSegment west = this.findPivot(left ? 16 : 26);
      RouteSegment east = this.findPivot(left ? 18 : 28);
      RouteSegment south = this.findPivot(left ? 19 : 29);
      if(north != null && west != null && east != null && south != null) {
         // Only element 0 of each result is used, as an absolute value; for example 34 against 28
         // gives 1, and 20 against 28 gives 2.
         int height = Math.abs(RouteSegment.distanceAndBearingBetween(frameLimit, frame, extent, north, south, this, (PooledItem)null)[0]);
         if(height > Math.abs(RouteSegment.distanceAndBearingBetween(frameLimit, frame, extent, west, east, this, (PooledItem)null)[0])) {
            return 1;
         }

         if(height != 0) {
            return 2;
         }
      }

      return 3;
   }

   /**
    * Returns the second end of the first connector, or null when there are no connectors.
    */
   public RouteSegment getFirstConstraintTarget() {
      return this.constraints != null && this.constraints.size() > 0?((Connector)this.constraints.get(0)).getPointB():null;
   }

   /**
    * Each getter reads one index of the frame's bounds array: minX 0, minY 1, maxX 2, maxY 3.
    */
   public float getMaxX(int frame) {
      float value;
      if(this.boundsByLevel != null && this.boundsByLevel.indexOfKey(frame) >= 0) {
         value = (float)((double[])this.boundsByLevel.get(frame))[2];
      } else {
         // Every getter, minima included, returns -999999 for a missing frame, so a missing frame
         // cannot be told apart from a real -999999 coordinate.
         value = -999999.0F;
      }

      return value;
   }

   public float getMaxY(int frame) {
      float value;
      if(this.boundsByLevel != null && this.boundsByLevel.indexOfKey(frame) >= 0) {
         value = (float)((double[])this.boundsByLevel.get(frame))[3];
      } else {
         value = -999999.0F;
      }

      return value;
   }

   public SparseArray getPoints() {
      return this.boundsByLevel;
   }

   public float getMinX(int frame) {
      float value;
      if(this.boundsByLevel != null && this.boundsByLevel.indexOfKey(frame) >= 0) {
         value = (float)((double[])this.boundsByLevel.get(frame))[0];
      } else {
         value = -999999.0F;
      }

      return value;
   }

   public float getMinY(int frame) {
      float value;
      if(this.boundsByLevel != null && this.boundsByLevel.indexOfKey(frame) >= 0) {
         value = (float)((double[])this.boundsByLevel.get(frame))[1];
      } else {
         value = -999999.0F;
      }

      return value;
   }

   /**
    * Unlike markDirty(int), this only flags this node and reaches no segment, connector or child.
    */
   @Override
   public void markDirty() {
      this.dirty3 = true;
      this.dirty = true;
   }

   /**
    * Classifies the lower group (ids 36–39) by the bearings from the left corner to the right
    * corner, the middle and the bottom. It returns 0 when any point is missing; otherwise it
    * returns one of 1 to 5.
    */
   public int computeAngleState(int frameLimit, int frame, int extent) {
      RouteSegment middle = this.findPivot(37);
      RouteSegment bottom = this.findPivot(39);
      RouteSegment leftCorner = this.findPivot(36);
      RouteSegment rightCorner = this.findPivot(38);
      int state;
      if(middle != null && bottom != null && leftCorner != null && rightCorner != null) {
         int[] toRight = RouteSegment.distanceAndBearingBetween(frameLimit, frame, extent, leftCorner, rightCorner, this, (PooledItem)null);
         state = 1;
         // Bearings arrive in hundredths and are reduced to whole units, for example 9050 to 90.
         int rightBearing = toRight[1] / 100;
         int middleBearing = RouteSegment.distanceAndBearingBetween(frameLimit, frame, extent, leftCorner, middle, this, (PooledItem)null)[1] / 100;
         int bottomBearing = RouteSegment.distanceAndBearingBetween(frameLimit, frame, extent, leftCorner, bottom, this, (PooledItem)null)[1] / 100;
         // The same 720 is added to all three bearings, so every comparison below gives the same
         // result it would on the raw values.
         int shiftedRight = rightBearing + 720;
         int shiftedMiddle = middleBearing + 720;
         int shiftedBottom = bottomBearing + 720;
         // Worked case: right 90, middle 45, bottom 135 satisfies 45 < 90 < 135, giving state 5.
         if(shiftedMiddle < shiftedRight && shiftedRight < shiftedBottom) {
            state = 5;
         } else if(shiftedRight < shiftedMiddle) {
            if(shiftedMiddle == shiftedBottom) {
               state = 2;
            }
         } else {
            state = shiftedMiddle == shiftedBottom ? 4 : 3;
         }
      } else {
         state = 0;
      }

      return state;
   }

   /**
    * Returns a one-based position prefix when the parent is a page and the page can place this
    * node in the frame; otherwise it returns an empty string.
    */
   public String formatIndexPrefix(int frame) {
      String prefix = "";
      if(this.parent instanceof KeyboardPage2) {
         int index = ((KeyboardPage2)this.parent).findDisplayIndex(frame, this);
         if(index != -1) {
            // The int addition runs before the string concatenation, so index 2 yields "3: ".
            prefix = index + 1 + ": ";
         }
      }

      return prefix;
   }

   public RouteSegment getPivotC() {
      return this.pivotC;
   }

   public RouteSegment getPivotA() {
      return this.pivotA;
   }

   public RouteSegment getPivotB() {
      return this.pivotB;
   }

   /**
    * Prefers pivotB's stored position once pivotB has directions; otherwise it falls back to the
    * center of the frame's bounds.
    */
   public float resolveX(int frame) {
      float value;
      if(this.pivotB != null && this.pivotB.hasDirections()) {
         value = (float)this.pivotB.getXPos(frame);
      } else {
         value = this.centerX(frame);
      }

      return value;
   }

   public float resolveY(int frame) {
      float value;
      if(this.pivotB != null && this.pivotB.hasDirections()) {
         value = (float)this.pivotB.getYPos(frame);
      } else {
         value = this.centerY(frame);
      }

      return value;
   }

   public int getDepth() {
      return this.depth;
   }

   public List getConstraints() {
      return this.constraints;
   }

   public List getElements() {
      return this.elements;
   }

   /**
    * Recenters the node at frame 0 in three bounds passes. First it measures, then it moves
    * pivotB's default to the bounds center and measures again, then it sets pivotC to 18000 and
    * clears the cached bounds so the last pass rebuilds them from scratch.
    */
   public void relayout(int frameLimit, int extent, PooledItem pool, FigureNode root) {
      this.updateBounds(frameLimit, 0, extent, 0, root, pool);
      // The offset is the bounds center minus pivotB's computed position, so pivotB moves by
      // exactly the distance to the center.
      this.pivotB.setPolarDefault(this.centerX(0) - this.pivotB.getXComputed(0, frameLimit, extent, 0, (SparseArray)null, root, pool), this.centerY(0) - this.pivotB.getYComputed(0, frameLimit, extent, 0, (SparseArray)null, root, pool), 0, frameLimit, extent, this, pool);
      this.markDirty(0);
      this.updateBounds(frameLimit, 0, extent, 0, root, pool);
      // 18000 is 180 in the hundredths that setLabelAndRebuild also uses for pivotC's direction.
      this.pivotC.setDirection(18000, 0);
      this.markDirty(0);
      // Emptying the array makes its size differ from the frame count, which forces updateBounds
      // to reallocate it.
      this.clearPoints();
      this.updateBounds(frameLimit, 0, extent, 0, root, pool);
   }

   public boolean hasSpineNext() {
      return this.spineNext != null;
   }

   public boolean isChildOfRoot() {
      return this.parent != null && this.parent instanceof KeyboardPage2;
   }

   public boolean isSelectable() {
      return true;
   }

   /**
    * Counts the node as empty when it has no children, no connectors and no spine segments; pivots
    * and body slots are ignored.
    */
   public boolean isEmpty() {
      return this.elements == null && this.constraints == null && this.spineNext == null && this.spineLeftSide == null && this.spineRightSide == null && this.spineLeftHand == null && this.spineRightHand == null;
   }

   /**
    * True once the frame's minX has moved off its initial 999999, meaning some coordinate was
    * written for that frame.
    */
   public boolean hasPoint(int frame) {
      return this.boundsByLevel != null && this.boundsByLevel.indexOfKey(frame) > -1 && ((double[])this.boundsByLevel.get(frame))[0] != 999999.0D;
   }

   public boolean hasValidPivot() {
      return this.pivotB != null && this.pivotB.hasDistanceAt(0);
   }

   /**
    * The connector's parent is overwritten with this node, just as addElement does for children.
    */
   public void addConstraint(Connector connector) {
      if(this.constraints == null) {
         this.constraints = new ArrayList();
      }

      this.constraints.add(connector);
      connector.setParent(this);
   }

   public boolean hasLabel() {
      return this.label != null;
   }

   /**
    * Returns false whenever no minimum has been set, whatever the level; isMaxReached follows the
    * same rule.
    */
   public boolean isMinReached(int level) {
      return level >= this.minLevel && this.hasMinLevel;
   }

   /**
    * Computes this node's per-frame bounds and refreshes every segment, connector and child for
    * one frame. Each step first checks pool.isActive(), so deactivating the pool halts the pass
    * part way. The recursion count increases per level and stops at 50.
    */
   public void updateBounds(int frameLimit, int frame, int extent, int recursion, FigureNode root, PooledItem pool) {
      if(recursion >= 50) {
         return;
      }

      // Reallocates when the node is dirty, when no array exists, or when the entry count differs
      // from the frame count; frameLimit -3 gives frames 0 to 3, which is 4 entries.
      if(pool.isActive() && (this.dirty3 || this.boundsByLevel == null || this.boundsByLevel.size() != -frameLimit + 1)) {
         this.boundsByLevel = new SparseArray();
         // Seeds each frame with inverted extremes so the first real point sets both the minimum
         // and the maximum.
         for(int f = 0; f <= -frameLimit; ++f) {
            this.boundsByLevel.put(f, new double[]{999999.0D, 999999.0D, -999999.0D, -999999.0D});
         }
      }

      // recompute and the shift and state hooks come from the parent class; here recompute runs
      // before any segment is refreshed.
      if(pool.isActive()) {
         this.recompute(frame, frameLimit, pool);
      }

      if(pool.isActive()) {
         if(this.pivotA != null) {
            this.pivotA.computeRecursive(frameLimit, frame, extent, recursion + 1, (SparseArray)null, root, false, pool);
         }

         if(this.pivotB != null) {
            this.pivotB.computeFull(frameLimit, frame, extent, recursion + 1, (SparseArray)null, root, false, pool);
         }

         if(this.pivotC != null) {
            // Segments add to this node's bounds only when a root is given; on a top-level call
            // with a null root they are refreshed without affecting the bounds.
            this.pivotC.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.spineNext != null) {
            this.spineNext.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.bodyShoulderLeft != null) {
            this.bodyShoulderLeft.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.spineLeftSide != null) {
            this.spineLeftSide.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.spineRightSide != null) {
            this.spineRightSide.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.bodyHipLeft != null) {
            this.bodyHipLeft.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.spineLeftHand != null) {
            this.spineLeftHand.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.spineRightHand != null) {
            this.spineRightHand.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.bodyMidLeft != null) {
            this.bodyMidLeft.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }

         if(this.bodyElbowLeft != null) {
            this.bodyElbowLeft.computeFull(frameLimit, frame, extent, recursion + 1, root == null ? null : this.boundsByLevel, root, false, pool);
         }
      }

      // A top-level call passes itself as root, so connectors and children always receive a
      // non-null root.
      FigureNode effectiveRoot;
      if(root == null) {
         effectiveRoot = this;
      } else {
         effectiveRoot = root;
      }

      Iterator it;
      if(this.constraints != null) {
         it = this.constraints.iterator();

         while(it.hasNext()) {
            Connector connector = (Connector)it.next();
            if(pool.isActive()) {
               connector.propagateLayout(frameLimit, frame, extent, recursion + 1, this.boundsByLevel, effectiveRoot, false, pool);
            }
         }
      }

      if(this.elements != null) {
         it = this.elements.iterator();

         while(it.hasNext()) {
            FigureNode child = (FigureNode)it.next();
            if(pool.isActive()) {
               child.updateBounds(frameLimit, frame, extent, recursion + 1, effectiveRoot, pool);
            }
         }
      }

      // labelled nodes grow their bounds to enclose all children
      if(pool.isActive() && this.hasLabel() && this.elements != null) {
         it = this.elements.iterator();

         while(it.hasNext()) {
            FigureNode child = (FigureNode)it.next();
            // Each bound is widened only outward, so a child's box can enlarge this node's box for
            // the frame but never shrink it.
            for(int f = 0; f <= -frameLimit; ++f) {
               double[] bounds = (double[])this.boundsByLevel.get(f);
               if(bounds[0] > child.getMinX(f)) {
                  bounds[0] = child.getMinX(f);
               }

               if(bounds[1] > child.getMinY(f)) {
                  bounds[1] = child.getMinY(f);
               }

               if(bounds[2] < child.getMaxX(f)) {
                  bounds[2] = child.getMaxX(f);
               }

               if(bounds[3] < child.getMaxY(f)) {
                  bounds[3] = child.getMaxY(f);
               }
            }
         }
      }

      // dirty3 is kept when the pass ran for frame -frameLimit; with frameLimit -3, frames 0 to 2
      // clear it and frame 3 does not.
      if(pool.isActive() && frame != -frameLimit) {
         this.dirty3 = false;
      }
   }

   public boolean isMaxReached(int level) {
      return level >= this.maxLevel && this.hasMaxLevel;
   }

   /**
    * Clears all keyframe data under this node but keeps pivotA's frame-0 length and heading.
    * Children, connectors and connector endpoints are all cleared.
    */
   public void resetPivots() {
      double length = this.pivotA.getLengthPercent(0);
      double heading = this.pivotA.getHeading(0);
      this.pivotA.clearAllMaps();
      // The heading is stored back in hundredths, so 45.5 becomes 4550; the length is truncated,
      // so 62.8 becomes 62.
      this.pivotA.setDistance((int)length, 0);
      this.pivotA.setDirection((int)(heading * 100.0D), 0);
      this.pivotB.clearAllMaps();
      this.pivotC.clearAllMaps();
      Iterator it;
      if(this.elements != null) {
         it = this.elements.iterator();

         while(it.hasNext()) {
            ((FigureNode)it.next()).clearKeyframes();
         }
      }

      if(this.constraints != null) {
         it = this.constraints.iterator();

         while(it.hasNext()) {
            Connector connector = (Connector)it.next();
            connector.clearKeyframes();
            if(connector.getPointA() != null) {
               connector.getPointA().clearKeyframes();
            }

            if(connector.getPointB() != null) {
               connector.getPointB().clearKeyframes();
            }
         }
      }

   }

   /**
    * Children are handled before this node's own connectors, and the walk stops at a recursion
    * depth of 50.
    */
   public void pruneConstraints(int recursion) {
      if(recursion < 50) {
         Iterator it;
         if(this.elements != null) {
            it = this.elements.iterator();

            while(it.hasNext()) {
               ((FigureNode)it.next()).pruneConstraints(recursion + 1);
            }
         }

         if(this.constraints != null) {
            it = this.constraints.iterator();

            while(it.hasNext()) {
               ((Connector)it.next()).resetPoints();
            }
         }
      }

   }

   /**
    * Unlike the other traversals there is no null check here, so the node must have a connector
    * list.
    */
   public void applyConstraints() {
      Iterator it = this.constraints.iterator();

      while(it.hasNext()) {
         Connector connector = (Connector)it.next();
         connector.refreshPointA();
      }

   }

   /**
    * Moves pivotA to a point `distance` away from its current position at frame + frameOffset,
    * along a heading built from pivotA's angle plus angleOffset, then stores it as an offset from
    * pivotA's getParent2.
    */
   public void adjustPivotAngle(int angleOffset, int distance, int frame, int frameOffset, int frameLimit, int extent, FigureNode root, PooledItem pool) {
      if(this.pivotA != null) {
         // The offset frame is used for reading and writing, while the call that sets node values
         // below is based on frame itself.
         int targetFrame = frame + frameOffset;
         double angle = this.pivotA.getAngleAt(targetFrame, frameLimit, extent, 0, root, pool);
         RouteSegment base = this.pivotA.getParent2();
         double baseY = 0.0D;
         double baseX = base == null ? 0.0D : this.pivotA.getParent2().getXComputed(targetFrame, frameLimit, extent, 0, (SparseArray)null, root, pool);
         if(this.pivotA.getParent2() != null) {
            baseY = this.pivotA.getParent2().getYComputed(targetFrame, frameLimit, extent, 0, (SparseArray)null, root, pool);
         }

         double x = this.pivotA.getXComputed(targetFrame, frameLimit, extent, 0, (SparseArray)null, root, pool);
         double y = this.pivotA.getYComputed(targetFrame, frameLimit, extent, 0, (SparseArray)null, root, pool);
         double radius = distance;
         // Example: angleOffset 0, angle 90 and distance 10 give a heading of -270°; sin is 1 and
         // cos is 0, so the point moves +10 in x and 0 in y.
         double heading = -(angleOffset + angle + 180.0D);
         double newX = x + Math.sin(Math.toRadians(heading)) * radius;
         double newY = y + radius * Math.cos(Math.toRadians(heading));
         // For any frame after the first, the preceding frame's node values are set before the new
         // position is written.
         if(frame > 0) {
            this.pivotA.setNodeValues(frame - 1, frameLimit, extent, pool);
         }

         // Subtracting the base position turns the absolute point into an offset; when getParent2
         // is null the base is (0,0) and the point is stored unchanged.
         this.pivotA.setPolar(newX - baseX, newY - baseY, targetFrame, 0, frameLimit, extent, root, false, pool);
      }

   }

   /**
    * Adds this node's three pivots, then each child's points depth-first, then connector points,
    * then the five spine and four body segments, in that fixed order.
    */
   public void collectPoints(EventLog points) {
      points.addEntry(this.pivotA);
      points.addEntry(this.pivotB);
      points.addEntry(this.pivotC);
      Iterator it;
      if(this.elements != null) {
         it = this.elements.iterator();

         while(it.hasNext()) {
            ((FigureNode)it.next()).collectPoints(points);
         }
      }

      // Connector points are skipped for nodes with a spineNext, matching what toJson leaves out
      // for the same nodes.
      if(this.constraints != null && !this.hasSpineNext()) {
         it = this.constraints.iterator();

         while(it.hasNext()) {
            ((Connector)it.next()).visit(points);
         }
      }

      points.addEntry(this.spineNext);
      points.addEntry(this.spineLeftSide);
      points.addEntry(this.spineRightSide);
      points.addEntry(this.spineLeftHand);
      points.addEntry(this.spineRightHand);
      points.addEntry(this.bodyShoulderLeft);
      points.addEntry(this.bodyHipLeft);
      points.addEntry(this.bodyMidLeft);
      points.addEntry(this.bodyElbowLeft);
   }

   /**
    * Emptying the array (rather than nulling it) makes its size differ from the frame count, so
    * updateBounds rebuilds it and hasPoint reports false until then.
    */
   public void clearPoints() {
      if(this.boundsByLevel != null) {
         this.boundsByLevel.clear();
      }

   }

   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * The three pivots form a chain: pivotB derives from the anchor under id 3, and pivotC from
    * pivotB under id 4.
    */
   public FigureNode(String name, int resId, RouteSegment anchor, DesignElement parent) {
      this.name = name;
      this.type = resId;
      this.pivotA = anchor;
      // Both derived pivots get this node as owner, so moving the anchor moves all three pivots
      // together.
      this.pivotB = RouteSegment.withScale(3, anchor, this);
      this.pivotC = RouteSegment.withScale(4, this.pivotB, this);
      this.parent = parent;
   }

   /**
    * The parent is set before reading so the node is already linked into the tree while its
    * children and connectors are built.
    */
   public FigureNode(JSONObject json, HashMap pointsById, DesignElement parent, int level) {
      this.parent = parent;
      if(json != null) {
         this.readJson(json, pointsById, level);
      }

      // Pivots missing from the saved data are rebuilt the same way the other constructor builds
      // them, so pivotB and pivotC are never left null.
      if(this.pivotB == null) {
         this.pivotB = RouteSegment.withScale(3, this.pivotA, this);
      }

      if(this.pivotC == null) {
         this.pivotC = RouteSegment.withScale(4, this.pivotB, this);
      }

   }

}
