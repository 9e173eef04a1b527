/*
 * Draws a keyboard page's figures onto an Android Canvas: a rounded backdrop with two knob holes,
 * then each element's connectors as dots, straight lines, quadratic curves or text labels, with
 * editor handles, touch targets, group markers and an optional pivot overlay on top. drawElements
 * sets the shared origin and scale, then walks each element tree through drawElementTree, which
 * calls drawNodeLinks for every connector. All state is static. Paints are created once by
 * initPaints, backdrop paths are cached by buildPaths, and scratch coordinates are overwritten for
 * each link, so drawing must stay on one thread. drawBackdrop, which calls initPaints, has to run
 * before drawElements can use the paints.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.text.TextPaint;

import app.keyboard.Connector;
import app.keyboard.DesignElement;
import app.keyboard.FigureNode;
import app.keyboard.GifEncoder;
import app.keyboard.KeyboardPage2;
import app.keyboard.RouteSegment;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Every member is static, so the class acts as one shared drawing context rather than as an object
 * with its own state.
 */
public abstract class StickureDrawer {
	/**
	 * buildPaths replaces all five backdrop paths together whenever its cache key changes, in
	 * device pixels.
	 */
	private static Path insetShapePath;
	private static Path shapePath;
	private static Path topHolePath;
	private static Path bottomHolePath;
	private static Path bottomHoleRingPath;

	/**
	 * The paint picked by the most recent applyPaintStyle call; callers draw with it immediately
	 * afterwards, before another call replaces it.
	 */
	private static Paint currentPaint;
	/**
	 * applyPaintStyle chooses among these four according to the handles, selected and marked
	 * flags.
	 */
	private static Paint paintIdle;
	private static Paint paintDefault;
	private static Paint paintAccent;
	private static Paint paintHighlight;
	private static Paint fillPaint;
	private static Paint strokePaint;
	private static Paint guidePaint;
	private static Paint linkPaint;
	private static Paint anchorPaint;
	private static Paint activeOutlinePaint;
	private static Paint arrowPaint;
	private static Paint selectionPaint;
	private static Paint selectedGuidePaint;
	private static Paint markerPaint;
	private static Paint markerPaintFirst;
	private static Paint indexPaint;
	private static Paint outlinePaint;
	private static Paint labelPaint;
	private static TextPaint selectedLabelPaint;
	private static TextPaint labelTextPaint;
	private static TextPaint highlightLabelPaint;

	/**
	 * Set by drawElements and read by every drawing step below it; model coordinates become origin
	 * plus coordinate times scale.
	 */
	private static float originX;
	private static float originY;
	/**
	 * Equal to size / 1000, so a model coordinate of 1000 lands exactly at size; for example size
	 * 256 gives 0.256, and 500 maps to origin plus 128.
	 */
	private static float scale;
	/**
	 * Scratch coordinates shared by drawNodeLinks and drawElementTree and rewritten for each
	 * connector, so they hold only the values of the last link processed.
	 */
	private static float nodeX;
	private static float nodeY;
	private static float targetX;
	private static float targetY;
	private static float controlX;
	private static float controlY;

	/**
	 * Stroke widths in dp units. halfScale multiplies the link width to give a dot radius, and the
	 * other two are added to marked strokes in handles mode.
	 */
	private static final float halfScale = StyleHelper.scaleToDp(0.5F);
	private static final float selectedStrokeWidth = StyleHelper.scaleToDp(StyleHelper.getIconSize());
	private static final float strokeWidth = StyleHelper.scaleToDp(StyleHelper.getSpacingXs());
	private static final float baseStrokeSize = StyleHelper.scaleToDp(StyleHelper.getSpacingXs());

	/**
	 * These start at values that real calls are unlikely to pass, so the first buildPaths call
	 * always builds the paths.
	 */
	private static float cachedScale = 0;
	private static float cachedX = -999;
	private static float cachedY = -999;
	private static float cachedWidth = -999;
	private static float cachedHeight = -999;

	private static final float arrowLength = KeyboardPage2.getSpacing();
	/**
	 * When true, updateOutlinePaint colours the selected element's outline red instead of white.
	 */
	private static boolean selectionHighlight = false;

	/**
	 * Set per element in drawElementTree and selects activeOutlinePaint over outlinePaint for that
	 * element's outline.
	 */
	private static boolean outlineActive = false;

	public static File exportGif(KeyboardPage2 page) {
		// A null title makes exportGifNamed build the file name itself.
		return exportGifNamed(page, null, false);
	}

	public static File exportGifNamed(KeyboardPage2 page, String title, boolean flag) {
		// The automatic name is the short date, " Stickure", an optional space plus the page name,
		// and ".gif"; an empty display name leaves out the extra space.
		String actualTitle = title == null ? String.format("%s Stickure%s.gif", FileUtils.currentDateShort(), page.getDisplayName().length() > 0 ? " " + page.getDisplayName() : "") : title;
		File target = FileUtils.createEmptyFile(actualTitle);
		// The page state is refreshed before any frame is rendered.
		page.refreshState();
		try {
			int maxBound = 512;
			// The size in units that fills the bitmap: at density 2 it is 256, so scale is 0.256,
			// model 1000 lands at 256 units, and times density that is 512 pixels, the full bitmap
			// width.
			int bounds = (int)((float)maxBound / StyleHelper.density);
			final int bufferSize = 512;
			// One 512 by 512 bitmap and canvas are reused, and every frame is encoded from the
			// same pixels.
			Bitmap bitmap = Bitmap.createBitmap(bufferSize, bufferSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			GifEncoder encoder = new GifEncoder(true);
			FileOutputStream out = new FileOutputStream(target);
			encoder.start(out, -1, -1);
			float boundSize = (float)bufferSize / StyleHelper.density;
			// One pooled item is shared by every frame and by both drawing passes.
			PooledItem pooledItem = PooledItem.obtain();
			// One GIF frame per frame index from 0 to duration minus one; a duration of 0 writes a
			// file with no frames.
			for (int frame = 0; frame < page.getDuration(); frame++) {
				// The clips set by drawBackdrop are never restored, so they stay on this canvas.
				// Each frame repeats the same paths, which leaves the clip unchanged.
				drawBackdrop(canvas, 0, 0, boundSize, boundSize, 100.0F, true, true, true);
				// First pass: the page itself with hidden false, which may handle pending input
				// and return without drawing anything.
				drawElements(canvas, page, frame, 0, 0, bounds, 100.0F, 1.0, null, null, false, false, false, false, false, null, pooledItem);
				KeyboardPage2 frameDrawn = page.getPreview(pooledItem, flag);
				// Second pass: the preview page with hidden true, which skips attach and change
				// handling and marks its touch targets as hidden.
				drawElements(canvas, frameDrawn, frame, 0, 0, bounds, 100.0F, 1.0, null, null, false, true, false, false, false, null, pooledItem);
				// The frame is captured only after both passes are drawn.
				encoder.addFrame(out, bitmap);
			}
			encoder.finish(out);
		}
		catch (Exception ex) {
			// Failures are only printed, and the file is still returned, possibly with only part
			// of the GIF written.
			ex.printStackTrace();
		}
		return target;
	}

	/**
	 * Draws the page background and leaves clips on the canvas that confine everything drawn
	 * afterwards.
	 */
	public static void drawBackdrop(Canvas canvas, float x, float y, float width, float height, float scaleFactor, boolean clipOutline, boolean subtractKnobs, boolean includeFill) {
		// Paints are created here first, so any drawing that uses them depends on this call.
		initPaints();
		buildPaths(x, y, width, height, scaleFactor);
		// The two knob holes are clipped out before the outline is stroked, so the stroke never
		// crosses them. The ring, one pixel wider than the bottom hole, is clipped afterwards, so
		// the fill stops short of that hole while the stroke reaches it.
		if (subtractKnobs) {
			canvas.clipPath(topHolePath, Region.Op.DIFFERENCE);
			canvas.clipPath(bottomHolePath, Region.Op.DIFFERENCE);
			canvas.drawPath(shapePath, strokePaint);
			canvas.clipPath(bottomHoleRingPath, Region.Op.DIFFERENCE);
		}
		if (includeFill) {
			// The inset fill is painted after the stroke, over the sub-path edges that the stroke
			// drew inside the shape.
			canvas.drawPath(insetShapePath, fillPaint);
		}
		// This clip is not saved or restored; it restricts the element drawing that follows to the
		// backdrop shape.
		if (clipOutline) {
			canvas.clipPath(shapePath);
		}
	}

	private static void drawIndexLabel(Canvas canvas, int index, float x, float y) {
		// The label is one-based, so element 0 is shown as "1".
		String indexStr = "" + (index + 1);
		StyleHelper.drawTextSafe(canvas, indexStr, x, y, labelPaint);
	}

	/**
	 * Draws the backdrop, the page and its preview sized to the canvas width, and returns whether
	 * the page pass drew.
	 */
	public static boolean drawThumbnail(Canvas canvas, KeyboardPage2 page, int frame, PooledItem pooledItem) {
		boolean result = false;
		if (page != null) {
			// Converts canvas pixels to units. At density 2, a 256-pixel canvas gives 128 units,
			// scale 128 / 256 = 0.5 and scaleInt 50, so the backdrop corners are half the size of
			// the GIF export.
			int maxDimension = (int)((float)canvas.getWidth() / StyleHelper.density);
			float dimension = (float)maxDimension;
			// State is reset and input handled before drawing, so the thumbnail shows the page as
			// it is after that input.
			page.resetStates2();
			page.handleInput(pooledItem);
			float scale = (float)maxDimension / (512f / StyleHelper.density);
			int scaleInt = (int)(scale * 100);
			drawBackdrop(canvas, 0, 0, dimension, dimension, scaleInt, true, true, true);
			result = drawElements(canvas, page, frame, 0, 0, maxDimension, scaleInt, 1.0, null, null, false, false, false, false, false, null, pooledItem);
			KeyboardPage2 previewPage = page.getPreview(pooledItem, false);
			drawElements(canvas, previewPage, frame, 0, 0, maxDimension, scaleInt, 1.0, null, null, false, true, false, false, false, null, pooledItem);
		}
		// Only the first pass decides the result; the preview pass is drawn but not reported.
		return result;
	}

	/**
	 * Draws the backdrop alone with the same width-based scaling as drawThumbnail.
	 */
	public static void drawPreview(Canvas canvas) {
		int maxDimension = (int)((float)canvas.getWidth() / StyleHelper.density);
		float dimension = (float)maxDimension;
		float scale = (float)maxDimension / (512f / StyleHelper.density);
		int scaleInt = (int)(scale * 100);
		drawBackdrop(canvas, 0, 0, dimension, dimension, scaleInt, true, true, true);
	}

	/**
	 * Returns false when nothing was drawn: for a null page, when an attached editor or pending
	 * change takes this call, when input handling fails, or on any exception.
	 */
	public static boolean drawElements(Canvas canvas, KeyboardPage2 page, int frame, float pivotX, float pivotY, int size, float percent, double scaleFactor, DesignElement selected, List<FigureNode> noConnects, boolean handles, boolean hidden, boolean shrink, boolean container, boolean attach, StickureEditorView view, PooledItem pooledItem) {
		if (page == null || page.getElements() == null) {
			return false;
		}
		try {
			// When the editor is newly attached, this call only handles input and draws nothing.
			if (attach && !hidden && page.attachEditor(view)) {
				page.handleInput(pooledItem != null ? pooledItem : PooledItem.createSentinel());
				return false;
			}
			if (!hidden && page.hasChanges()) {
				// Without a pooled item a sentinel stands in; an inactive item or failed input
				// handling stops the draw.
				PooledItem item = pooledItem == null ? PooledItem.createSentinel() : pooledItem;
				if (!item.isActive() || !page.handleInput(item)) {
					return false;
				}
			}
			if (view != null) {
				// Touch targets are cleared first because the draw pass rebuilds them, keeping the
				// view's hit list in step with what is shown.
				view.clearTouchTargets();
			}
			page.resetElementStates();
			originX = pivotX;
			originY = pivotY;
			// size is in units; 1000 model units span it.
			scale = (float)size / 1000f;
			// Index labels are drawn only for pages that have groups.
			boolean showIndices = page.hasGroups();
			for (int i = 0; i < page.getElements().size(); i++) {
				FigureNode node = page.getElementAt(frame, i);
				// In handles mode, elements invisible at this frame are still drawn so they can be
				// edited; their visibility becomes the attach flag of the tree walk.
				if (node.isVisible(frame) || handles) {
					drawElementTree(canvas, node, frame, page.getDuration(), page.getDuration(), percent, selected, noConnects, handles, hidden, node.isVisible(frame), view, 0, node, node.getTransparency(frame), node.getWeight(frame), scaleFactor, container, shrink);
				}
				// An index label is drawn only while a figure directly owned by a page is
				// selected.
				if (handles && showIndices && selected instanceof FigureNode && selected.getParent() != null && selected.getParent() instanceof KeyboardPage2) {
					drawIndexLabel(canvas, i, originX + node.getMinX(frame) * scale, originY + node.getMinY(frame) * scale);
				}
			}
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * drawElementTree passes its attach flag as isFirst, hasSpineNext as isLast, the child-of-root
	 * check as attach, container as noTouch, and shrink with the maximum reached as locked.
	 */
	private static void drawNodeLinks(Canvas canvas, Connector link, int frame, int endFrame, int totalFrames, float baseValue, DesignElement selected, boolean handles, StickureEditorView view, boolean isLast, boolean isFirst, boolean attach, boolean hidden, FigureNode parent, int alpha, double zoom, boolean noTouch, boolean locked) {
		// Without a start point nothing is drawn; outside handles mode an invisible element's
		// links are skipped as well.
		if (link.getPointA() == null || !isFirst && !handles) {
			return;
		}
		// isKindOne and isKindTwoOrFour come from point A's kinds; the first hides the link's own
		// visibility, and the second suppresses straight lines and the start dot.
		boolean isKindOne = !link.getPointA().isPassThrough() && link.getPointA().isKindOne() || link.getPointA().isKindFour();
		boolean isKindTwoOrFour = link.getPointA().isKindOne() || link.getPointA().isKindFour() || attach;
		boolean isVisibleA = isFirst && link.getPointA().isVisible(frame);
		boolean isVisibleB = isFirst && link.getPointB() != null && link.getPointB().isVisible(frame);
		boolean isVisibleC = !isKindOne && isFirst && link.isVisible(frame);
		// The link counts as selected when the selection is the link itself or either end point.
		boolean isSelected = selected == link || selected == link.getPointA() || selected == link.getPointB();

		nodeX = (float)(originX + link.getPointAX(frame) * scale);
		nodeY = (float)(originY + link.getPointAY(frame) * scale);

		// A link with a cached label is drawn as text at point A instead of as dots and lines.
		if (link.getCachedLabel(frame) != null && (handles || isVisibleA)) {
			// Size is the default text size times baseValue percent and point scale percent,
			// divided by density, doubled and zoomed; a default of 20 at 100 %, 100 %, density 2
			// and zoom 1 stays 20.
			float textSize = (float)(StyleHelper.getDefaultTextSize() * baseValue / 100.0F * link.getPointA().getScalePercent(frame) / 100.0 / StyleHelper.density * 2.0 * zoom);
			// Locked links use the highlight paint; visible, touchable labels use the selected
			// paint, and all others the plain paint.
			TextPaint paint = locked ? highlightLabelPaint : (isVisibleA && !noTouch ? selectedLabelPaint : labelTextPaint);
			paint.setTextSize(textSize);
			// The opacity percentage is taken from the link, then point A, then the inherited
			// alpha, and multiplied by 2.55; 80 gives 204 when visible and 153 at three quarters
			// when hidden.
			paint.setAlpha((int)((link.hasOpacities() ? link.getTransparency(frame) : (link.getPointA().hasOpacities() ? link.getPointA().getTransparency(frame) : alpha)) * 2.55F * (isVisibleA ? 1.0F : 0.75F)));
			String text = link.getCachedLabel(frame).toString();
			float textWidth = StyleHelper.measureTextPaintWidth(paint, text);
			double angle = link.getPointA().getAngleAt(frame, -endFrame, totalFrames, 0, null, null);

			// The text is centred horizontally on the node, with the pixel width converted to
			// units, and its baseline moved down by a third of the text size.
			float textX = nodeX - textWidth / 2.0F / StyleHelper.density;
			float textY = textSize / 3.0F / StyleHelper.density + nodeY;

			// The canvas is rotated about the node in pixels and then rotated back by the same
			// angle, so the matrix returns to its previous state without save and restore.
			if (angle != 0) {
				canvas.rotate((float)(-angle), nodeX * StyleHelper.density, nodeY * StyleHelper.density);
			}
			if (isVisibleC || handles) {
				StyleHelper.drawTextScaled(canvas, text, 100, textX, textY, paint);
			}
			if (angle != 0) {
				canvas.rotate((float)(angle), nodeX * StyleHelper.density, nodeY * StyleHelper.density);
			}
			// The label's touch target is added even when the text itself was not drawn; its last
			// argument differs between the hidden and visible passes.
			if (view != null && !noTouch) {
				TouchTarget target = new TouchTarget(nodeX, nodeY, 2, link.getPointA(), link, hidden ? 5 : 4);
				view.addTouchTarget(target);
			}
		}
		else {
			// pathWidth is baseStrokeSize times baseValue percent, times the link's scale percent,
			// times zoom. Dot radius is halfScale times that times the parent's scale, doubled for
			// marked points in handles mode.
			double pathWidth = baseStrokeSize * baseValue / 100.0F * link.getScalePercent(frame) / 100.0 * zoom;
			double parentScale = parent == null ? 1.0 : parent.getScale(frame);
			float thickness = (float)(halfScale * pathWidth * parentScale);
			float thickness2 = (float)(halfScale * pathWidth * 2.0 * parentScale);

			// A point counts as marked when it has data at this frame; marked points get larger
			// dots and accent paints.
			boolean isPointA = link.getPointA().hasAnyData(frame);
			boolean isPointB = link.getPointB() != null && link.getPointB().hasAnyData(frame);
			boolean isPointC = link.hasPoint(frame);

			// A connector with no end point is drawn as a single dot at A.
			if (link.getPointB() == null) {
				if (handles || isVisibleA) {
					applyPaintStyle(true, handles, isSelected, isPointA, isVisibleA, pathWidth, parentScale, link.getPointA().hasOpacities() ? link.getPointA().getTransparency(frame) : alpha, noTouch);
					StyleHelper.drawCircleScaled(canvas, nodeX, nodeY, handles && isPointA ? thickness2 : thickness, currentPaint);
				}
			}
			else {
				RouteSegment ctrlPoint = link.getControlPoint();
				if (ctrlPoint != null) {
					controlX = (float)(originX + ctrlPoint.getXPos(frame) * scale);
					controlY = (float)(originY + ctrlPoint.getYPos(frame) * scale);
				}
				targetX = (float)(originX + link.getPointBX(frame) * scale);
				targetY = (float)(originY + link.getPointBY(frame) * scale);

				// Controlled links are quadratic curves from A toward B, shaped by the control
				// point and built directly in pixels.
				if (link.isControlled()) {
					if (handles || isVisibleC) {
						Path path = new Path();
						path.moveTo(nodeX * StyleHelper.density, nodeY * StyleHelper.density);
						path.quadTo(controlX * StyleHelper.density, controlY * StyleHelper.density, targetX * StyleHelper.density, targetY * StyleHelper.density);

						applyPaintStyle(false, handles, isSelected, isPointC, isVisibleC, pathWidth, parentScale, (link.hasOpacities() ? link.getTransparency(frame) : alpha), noTouch);
						canvas.drawPath(path, currentPaint);
					}
				}
				else if (ctrlPoint != null && !isKindTwoOrFour && (handles || isVisibleC)) {
					applyPaintStyle(false, handles, isSelected, isPointC, isVisibleC, pathWidth, parentScale, (link.hasOpacities() ? link.getTransparency(frame) : alpha), noTouch);
					StyleHelper.drawScaledLine(canvas, nodeX, nodeY, targetX, targetY, currentPaint);
				}

				// Each end dot is drawn once per pass: suspend marks the point, and later links
				// that share it skip it through isSuspended.
				if (!isKindTwoOrFour && !link.getPointA().isSuspended() && (handles || isVisibleA || isVisibleC)) {
					// For dots, the point's own opacity comes first and the link's second, the
					// reverse of the label order above.
					int opacity = link.getPointA().hasOpacities() ? link.getPointA().getTransparency(frame) : (link.hasOpacities() ? link.getTransparency(frame) : alpha);
					applyPaintStyle(true, handles, isSelected, isPointA, isVisibleA, pathWidth, parentScale, opacity, noTouch);
					// In handles mode the dot radius doubles when A's parent2 is of kind four.
					StyleHelper.drawCircleScaled(canvas, nodeX, nodeY, (handles && isPointA ? thickness2 : thickness) * (handles && link.getPointA().getParent2() != null && link.getPointA().getParent2().isKindFour() ? 2 : 1), currentPaint);
					link.getPointA().suspend();
				}

				if (!link.getPointB().isSuspended() && (handles || isVisibleB || isVisibleC)) {
					int opacityB = link.getPointB().hasOpacities() ? link.getPointB().getTransparency(frame) : (link.hasOpacities() ? link.getTransparency(frame) : alpha);
					applyPaintStyle(true, handles, isSelected, isPointB, isVisibleB, pathWidth, parentScale, opacityB, noTouch);
					StyleHelper.drawCircleScaled(canvas, targetX, targetY, handles && isPointB ? thickness2 : thickness, currentPaint);
					link.getPointB().suspend();
				}

				// The control handle can be picked only while the link or its control point is
				// selected.
				if (!noTouch && handles && ctrlPoint != null && (isSelected || selected != null && selected.equals(ctrlPoint)) && view != null && !link.getPointA().isKindFour()) {
					view.addTouchTarget(new TouchTarget(controlX, controlY, 1, ctrlPoint, link, 3));
				}

				// Draw arrow head at the end point, on the side given by the flag
				if (!noTouch && handles && isSelected && frame > 0 && !link.getPointA().isKindFour()) {
					// Flags 1 and 2 draw an arrow on opposite sides of the end point, and 0 and 3
					// draw none. With direction u = (1, 0), arrowLength 10 and the end at the
					// origin, flag 1 gives tail p (0, -10), tip d (0, -4) and barbs q (2, -6) and
					// r (-2, -6); flag 2 mirrors these to positive y.
					int flag = link.getPointB().getFlag(frame);
					if (flag != 0 && flag != 3) {
						float length = (float)Math.sqrt(Math.pow(targetX - nodeX, 2.0) + Math.pow(targetY - nodeY, 2.0));
						// Unit direction from A to B; the arrow lies along the perpendicular (uy,
						// -ux) for flag 1 and its negative for flag 2.
						float ux = (targetX - nodeX) / length;
						float uy = (targetY - nodeY) / length;

						float px;
						float py;
						float dx;
						float dy;
						float qx;
						float qy;
						float rx;
						float ry;

						if (flag == 1) {
							px = arrowLength * uy + targetX;
							py = targetY - arrowLength * ux;

							dx = targetX + 0.4F * arrowLength * uy;
							dy = targetY - 0.4F * arrowLength * ux;

							float wingX = ux * (arrowLength * 0.2F);
							float wingY = arrowLength * 0.2F * uy;
							qx = dx + wingX + wingY;
							qy = dy + wingY - wingX;

							rx = dx - wingX + wingY;
							ry = dy - wingY - wingX;
						}
						else if (flag == 2) {
							px = targetX - arrowLength * uy;
							py = arrowLength * ux + targetY;

							dx = targetX - 0.4F * arrowLength * uy;
							dy = targetY + 0.4F * arrowLength * ux;

							float wingX = ux * (arrowLength * 0.2F);
							float wingY = arrowLength * 0.2F * uy;
							qx = dx + wingX - wingY;
							qy = dy + wingY + wingX;

							rx = dx - wingX - wingY;
							ry = dy - wingY + wingX;
						}
						else {
							px = 0;
							py = 0;
							dx = 0;
							dy = 0;
							qx = 0;
							qy = 0;
							rx = 0;
							ry = 0;
						}

						// guidePaint is shared, so its width and alpha are set again before each
						// use.
						guidePaint.setStrokeWidth(StyleHelper.getTinySpacing());
						guidePaint.setAlpha(188);

						StyleHelper.drawScaledLine(canvas, dx, dy, px, py, guidePaint);
						StyleHelper.drawScaledLine(canvas, dx, dy, rx, ry, guidePaint);
						StyleHelper.drawScaledLine(canvas, dx, dy, qx, qy, guidePaint);
					}
				}

				if (!noTouch && handles) { // end point can be picked
					// The end point is pickable only when this element does not report
					// hasSpineNext.
					if (link.getPointB() != null && view != null && !isLast) {
						view.addTouchTarget(new TouchTarget(targetX, targetY, 1, link.getPointB(), link, 2));
					}
				}
			}
			// The start point is pickable unless A is of kind one or four; the third argument is 2
			// for labelled links and 1 otherwise.
			if (!noTouch && handles && view != null && !isLast && !link.getPointA().isKindOne() && !link.getPointA().isKindFour()) {
				TouchTarget target = new TouchTarget(nodeX, nodeY, link.getCachedLabel(frame) != null ? 2 : 1, link.getPointA(), link, 2);
				view.addTouchTarget(target);
			}
		}
	}

	/**
	 * Draws one element: a translucent outline, then its links, then its visible children
	 * recursively, then editing markers, and finally the optional debug overlay.
	 */
	private static void drawElementTree(Canvas canvas, FigureNode element, int frame, int endFrame, int totalFrames, float baseValue, DesignElement selected, List<FigureNode> noConnects, boolean handles, boolean hidden, boolean attach, StickureEditorView view, int layer, FigureNode root, int alpha, int weight, double zoom, boolean container, boolean shrink) {
		// An element with its own sizes overrides the inherited weight, but children still receive
		// the inherited weight, not this value.
		int sliderWeight = element.hasSizes() ? element.getWeight(frame) : weight;

		// Outline alpha is 255 minus weight times 2.55, so weight 40 gives 153, and weights of 100
		// or more show no outline unless shrink applies.
		if (sliderWeight < 100 || shrink && element.isMinReached(frame)) {
			Path outline = new Path();
			// Even-odd filling makes overlapping sub-paths cut holes instead of adding up.
			outline.setFillType(Path.FillType.EVEN_ODD);
			// Only visible elements whose first connector has a non-special start point get an
			// outline.
			if (element.getConstraints() != null && attach && element.getConstraints().size() > 0 && ((Connector) element.getConstraints().get(0)).getPointA() != null && !((Connector) element.getConstraints().get(0)).getPointA().isSpecialKind()) {
				boolean isFirstPoint = true;
				float lastX = 0, lastY = 0;
				for (Connector link : (List<Connector>) element.getConstraints()) {
					// Only flipped links whose start point is of none of kinds one, two or four
					// add to the outline.
					if (link.isFlipped() && !link.getPointA().isKindOne() && !link.getPointA().isKindTwo() && !link.getPointA().isKindFour()) {
						// The first such link with an end point starts the path at its A.
						if (isFirstPoint && link.getPointB() != null) {
							nodeX = (float)(originX + link.getPointAX(frame) * scale);
							nodeY = (float)(originY + link.getPointAY(frame) * scale);
							lastX = nodeX;
							lastY = nodeY;
							outline.moveTo(nodeX * StyleHelper.density, nodeY * StyleHelper.density);
							isFirstPoint = false;
						}

						if (link.getPointB() != null) {
							nodeX = (float)(originX + link.getPointAX(frame) * scale);
							nodeY = (float)(originY + link.getPointAY(frame) * scale);
							// A is joined by a line only when it differs from the previous end, so
							// consecutive links run on without zero-length segments.
							if (lastX != nodeX || lastY != nodeY) {
								outline.lineTo(nodeX * StyleHelper.density, nodeY * StyleHelper.density);
								lastX = nodeX;
								lastY = nodeY;
							}

							targetX = (float)(originX + link.getPointBX(frame) * scale);
							targetY = (float)(originY + link.getPointBY(frame) * scale);

							RouteSegment ctrlPoint = link.getControlPoint();
							if (ctrlPoint != null) {
								controlX = (float)(originX + ctrlPoint.getXPos(frame) * scale);
								controlY = (float)(originY + ctrlPoint.getYPos(frame) * scale);
								outline.quadTo(controlX * StyleHelper.density, controlY * StyleHelper.density, targetX * StyleHelper.density, targetY * StyleHelper.density);
							}
							else {
								outline.lineTo(targetX * StyleHelper.density, targetY * StyleHelper.density);
							}
						}
					}
				}
				// close joins the last end back to the first start.
				outline.close();

				outlineActive = shrink && element.isMinReached(frame);
				if (outlineActive) {
					// Only the paint that is about to be used gets this alpha.
					activeOutlinePaint.setAlpha((int)(255 - sliderWeight * 2.55f));
				}
				else {
					outlinePaint.setAlpha((int)(255 - sliderWeight * 2.55f));
				}
				// Only outlinePaint's colour is switched here, and its alpha is kept;
				// activeOutlinePaint keeps its own colour.
				updateOutlinePaint(selected != null && selected.equals(element));
				canvas.drawPath(outline, outlineActive ? activeOutlinePaint : outlinePaint);
			}
		}

		if (element.getConstraints() != null) {
			for (Connector link : (List<Connector>) element.getConstraints()) {
				drawNodeLinks(canvas, link, frame, endFrame, totalFrames, baseValue, selected, handles, view, element.hasSpineNext(), attach, element.isChildOfRoot() && link.getPointA().equals(element.getPivotA()), hidden, root, alpha, zoom, container, shrink && element.isMaxReached(frame));
			}
		}

		if (element.getElements() != null) {
			for (FigureNode child : (List<FigureNode>) element.getElements()) {
				// This reads as (visible and attach) or handles. A child's attach also requires
				// its parent's, so an invisible ancestor hides its whole subtree outside handles
				// mode.
				if (child.isVisible(frame) && attach || handles) {
					drawElementTree(canvas, child, frame, endFrame, totalFrames, baseValue, selected, noConnects, handles, hidden, child.isVisible(frame) && attach, view, layer + 1, root, alpha, weight, zoom, container, shrink);
				}
			}
		}

		// A marker box is drawn in handles mode for the selection and for every member of
		// noConnects, padded by medium spacing scaled by baseValue.
		if (!container && handles && noConnects != null && element.hasPoint(frame) && (selected == element || selected == element.getPivotB() || noConnects.contains(element))) {
			// An element that is selected but not listed gets index -1.
			int groupIndex = noConnects.indexOf(element);
			float padding = StyleHelper.getSpacingMediumPx() / StyleHelper.density * baseValue / 100.0F;
			float x1 = originX + element.getMinX(frame) * scale - padding;
			float y1 = originY + element.getMinY(frame) * scale - padding;
			float x2 = originX + element.getMaxX(frame) * scale + padding;
			float y2 = padding + (originY + element.getMaxY(frame) * scale);
			StyleHelper.drawScaledRect(canvas, x1, y1, x2, y2, groupIndex == 0 ? markerPaintFirst : markerPaint);
			// group letter, counting down from the last group
			String label = "" + (char)(noConnects.size() + 64 - groupIndex);
			// With three groups, index 0 is 'C' and index 2 is 'A'; an unlisted selection at -1
			// gets 'D'. Only the first group's label also carries its display name.
			if (groupIndex == 0 && noConnects.get(0).getDisplayName().length() > 0) {
				label += ": " + noConnects.get(0).getDisplayName();
				StyleHelper.drawTextSafe(canvas, label, x1, y1 - StyleHelper.getTinySpacing(), indexPaint);
			}
			else {
				StyleHelper.drawTextSafe(canvas, label, x1, y1 - StyleHelper.getTinySpacing(), indexPaint);
			}
			// The marker is picked at its top-left corner.
			TouchTarget markTarget = new TouchTarget(x1, y1, 3, element, element.getPivotA(), 1);
			view.addTouchTarget(markTarget);
			// A rotation handle is shown for the selection unless it is top-level, a shape or a
			// root.
			if ((selected == element || selected == element.getPivotB()) && !selected.isTopLevel() && !selected.isShapeType() && !selected.isRootType()) {
				float viewX = originX + element.centerX(frame) * scale;
				float viewY = originY + element.centerY(frame) * scale;
				StyleHelper.drawCircleScaled(canvas, viewX, viewY, KeyboardPage2.unitSize / 2.0F, markerPaint);
				// A guide line runs from the element's centre to its first constraint target.
				RouteSegment ctrlPoint = element.getFirstConstraintTarget();
				if (ctrlPoint != null) {
					float handleX = (float)(originX + ctrlPoint.getXPos(frame) * scale);
					float handleY = (float)(originY + ctrlPoint.getYPos(frame) * scale);
					float deltaX = handleX - viewX;
					float deltaY = handleY - viewY;
					float distance = (float)Math.sqrt(Math.pow(deltaX, 2.0) + Math.pow(deltaY, 2.0));
					guidePaint.setStrokeWidth(StyleHelper.getTinySpacing());
					guidePaint.setAlpha(188);
					StyleHelper.drawScaledLine(canvas, viewX, viewY, handleX, handleY, guidePaint);
					// Barbs are drawn only when the line is longer than arrowLength; each one goes
					// back half arrowLength and sideways the same amount, so with distance 100
					// along x and arrowLength 10 the barbs end 5 back and 5 to either side.
					if (distance > arrowLength) {
						float halfArrow = arrowLength * 0.5F;
						deltaX = deltaX / distance * halfArrow;
						deltaY = halfArrow * (deltaY / distance);
						StyleHelper.drawScaledLine(canvas, handleX - deltaX + deltaY, handleY - deltaY - deltaX, handleX, handleY, guidePaint);
						StyleHelper.drawScaledLine(canvas, handleX - deltaX - deltaY, handleY - deltaY + deltaX, handleX, handleY, guidePaint);
					}
				}
				// The centre is the pickable angle handle for pivot B.
				TouchTarget angleTarget = new TouchTarget((double) viewX, (double) viewY, 2, element.getPivotB(), element, 6);
				view.addTouchTarget(angleTarget);
			}
		}
		// Draws the chain origin to A, A to B and B to C with numeric readouts, using fixed pixel
		// offsets that do not scale with zoom.
		if (DesignerApp.isOverlayEnabled()) {
			// debug overlay of the pivot points
			float x1 = (float)(originX + element.getPivotA().getXPos(frame) * scale);
			float y1 = (float)(originY + element.getPivotA().getYPos(frame) * scale);
			float x2 = (float)(originX + element.getPivotB().getXPos(frame) * scale);
			float y2 = (float)(originY + element.getPivotB().getYPos(frame) * scale);
			float x3 = (float)(originX + element.getPivotC().getXPos(frame) * scale);
			float y3 = (float)(originY + element.getPivotC().getYPos(frame) * scale);
			guidePaint.setStrokeWidth(StyleHelper.getTinySpacing());
			guidePaint.setAlpha(188);
			StyleHelper.drawScaledLine(canvas, 0, 0, x1, y1, guidePaint);
			StyleHelper.drawTextSafe(canvas, element.getPivotA().getLength(frame) + "|" + element.getPivotA().getHeading(frame), 0, 30, selectedLabelPaint);
			StyleHelper.drawScaledLine(canvas, x1, y1, x2, y2, guidePaint);
			StyleHelper.drawTextSafe(canvas, element.getPivotB().getLength(frame) + "|" + element.getPivotB().getHeading(frame), x1, y1, selectedLabelPaint);
			StyleHelper.drawScaledLine(canvas, x2, y2, x3, y3, guidePaint);
			StyleHelper.drawTextSafe(canvas, "--- " + element.getPivotC().getTotalRaw(frame) + "|" + element.getPivotC().getHeading(frame) + " | " + element.getPivotC().getXPos(frame), x2, y2, selectedLabelPaint);

			x1 = (float)(originX + element.getPivotA().getXPos(frame) * scale);
			y1 = (float)(originY + element.getPivotA().getYPos(frame) * scale);
			x2 = (float)(originX + element.getPivotB().getXPos(frame) * scale);
			y2 = (float)(originY + element.getPivotB().getYPos(frame) * scale);
			x3 = (float)(originX + element.getPivotC().getXPos(frame) * scale);
			y3 = (float)(originY + element.getPivotC().getYPos(frame) * scale);
			// Segments of updated pivots use selectedGuidePaint; others use currentPaint, whatever
			// applyPaintStyle left it as.
			StyleHelper.drawScaledLine(canvas, x1, y1, x2, y2, element.getPivotA().isUpdated() ? selectedGuidePaint : currentPaint);
			StyleHelper.drawScaledLine(canvas, x2, y2, x3, y3, element.getPivotB().isUpdated() ? selectedGuidePaint : currentPaint);
			if (element.getConstraints() != null && element.getConstraints().size() > 0) {
				if (((Connector) element.getConstraints().get(0)).getPointB() != null) {
					targetX = (float)(originX + ((Connector) element.getConstraints().get(0)).getPointBX(frame) * scale);
					targetY = (float)(originY + ((Connector) element.getConstraints().get(0)).getPointBY(frame) * scale);
					StyleHelper.drawScaledLine(canvas, targetX, targetY, x3, y3, guidePaint);
				}
			}
			// This size stays on the shared paint; drawNodeLinks sets the size again before each
			// label it draws.
			selectedLabelPaint.setTextSize(30.0F);
			String text = "A" + (element.getPivotA().isUpdated() ? "1" : "0") + ":" + Math.round(element.getPivotA().getXPos(frame));
			StyleHelper.drawTextSafe(canvas, text, x1 - 40.0F, y1 - 30.0F, selectedLabelPaint);
			StyleHelper.drawScaledLine(canvas, x1 - 40.0F, y1 - 30.0F, x1, y1, currentPaint);
			text = "B" + (element.getPivotB().isUpdated() ? "1" : "0");
			StyleHelper.drawTextSafe(canvas, text, 20.0F + x2, y2 - 50.0F, selectedLabelPaint);
			StyleHelper.drawScaledLine(canvas, 20.0F + x2, y2 - 50.0F, x2, y2, currentPaint);
			text = "C" + (element.getPivotC().isUpdated() ? "1" : "0");
			StyleHelper.drawTextSafe(canvas, text, x3 + 40.0F, y3 - 70.0F, selectedLabelPaint);
			StyleHelper.drawScaledLine(canvas, x3 + 40.0F, y3 - 70.0F, x3, y3, currentPaint);
		}
	}

	/**
	 * These getters return the shared paint objects, which are null until initPaints has run.
	 */
	public static Paint getSelectionPaint() {
		return selectionPaint;
	}

	public static Paint getSelectedGuidePaint() {
		return selectedGuidePaint;
	}

	public static Paint getArrowPaint() {
		return arrowPaint;
	}

	public static Paint getLabelPaint() {
		return labelPaint;
	}

	public static Paint getLinkPaint() {
		return linkPaint;
	}

	public static Paint getAnchorPaint() {
		return anchorPaint;
	}

	public static Paint getGuidePaint() {
		return guidePaint;
	}

	private static void buildPaths(float x, float y, float width, float height, float scale) {
		// The cache key is scale, x, y, width and height. The paths are rebuilt only when one of these changes.
		if (cachedScale == scale && cachedX == x && cachedY == y && cachedWidth == width && cachedHeight == height) {
			return;
		}
		cachedScale = scale;
		cachedX = x;
		cachedY = y;
		cachedWidth = width;
		cachedHeight = height;

		// unit is 32 / density times scale percent; at density 2 and scale 100 it is 16 units,
		// giving a knob offset of 12, a knob radius of 4, and 8 pixels of radius once multiplied
		// by density.
		float unit = 32.0F / StyleHelper.density * scale / 100.0F;
		float knobOffset = 0.75F * unit;
		float knobX = x + knobOffset;
		float knobRadius = 0.25F * unit;

		// holes of the two knobs on the left edge
		topHolePath = new Path();
		topHolePath.addCircle(knobX * StyleHelper.density, (y + knobOffset) * StyleHelper.density, StyleHelper.density * knobRadius, Path.Direction.CW);

		// width and height serve as right and bottom coordinates here, not as extents measured
		// from x and y.
		float bottomKnobY = height - knobOffset;
		bottomHolePath = new Path();
		bottomHolePath.addCircle(knobX * StyleHelper.density, bottomKnobY * StyleHelper.density, StyleHelper.density * knobRadius, Path.Direction.CW);

		bottomHoleRingPath = new Path();
		// The ring is one pixel wider than the hole and is clipped out after the stroke.
		bottomHoleRingPath.addCircle(knobX * StyleHelper.density, bottomKnobY * StyleHelper.density, knobRadius * StyleHelper.density + 1.0F, Path.Direction.CW);

		// The inner rectangle is inset by one unit on every side; corner circles of radius unit
		// are centred on its corners.
		float innerTop = y + unit;
		float innerBottom = height - unit;
		float innerLeft = x + unit;
		float innerRight = width - unit;

		// rounded outline, one pixel inside
		insetShapePath = new Path();
		// Built like shapePath but shrunk by one pixel. Three corners are rounded, and the
		// bottom-right one is a square rectangle.
		insetShapePath.addRect(x * StyleHelper.density + 1.0F, innerTop * StyleHelper.density + 1.0F, width * StyleHelper.density - 1.0F, StyleHelper.density * innerBottom - 1.0F, Path.Direction.CW);
		insetShapePath.addRect(innerLeft * StyleHelper.density + 1.0F, y * StyleHelper.density + 1.0F, innerRight * StyleHelper.density - 1.0F, StyleHelper.density * height - 1.0F, Path.Direction.CW);
		insetShapePath.addRect(innerRight * StyleHelper.density - 1.0F, innerBottom * StyleHelper.density - 1.0F, width * StyleHelper.density - 1.0F, StyleHelper.density * height - 1.0F, Path.Direction.CW);
		insetShapePath.addCircle(innerLeft * StyleHelper.density, innerTop * StyleHelper.density, StyleHelper.density * unit - 1.0F, Path.Direction.CW);
		insetShapePath.addCircle(innerRight * StyleHelper.density, innerTop * StyleHelper.density, StyleHelper.density * unit - 1.0F, Path.Direction.CW);
		insetShapePath.addCircle(innerLeft * StyleHelper.density, innerBottom * StyleHelper.density, StyleHelper.density * unit - 1.0F, Path.Direction.CW);

		// full rounded outline
		shapePath = new Path();
		// middle band
		shapePath.addRect(x * StyleHelper.density, innerTop * StyleHelper.density, width * StyleHelper.density, innerBottom * StyleHelper.density, Path.Direction.CW);
		// vertical band
		shapePath.addRect(innerLeft * StyleHelper.density, y * StyleHelper.density, innerRight * StyleHelper.density, height * StyleHelper.density, Path.Direction.CW);
		// square bottom right corner
		shapePath.addRect(innerRight * StyleHelper.density, innerBottom * StyleHelper.density, width * StyleHelper.density, height * StyleHelper.density, Path.Direction.CW);

		shapePath.addCircle(innerLeft * StyleHelper.density, innerTop * StyleHelper.density, StyleHelper.density * unit, Path.Direction.CW);
		shapePath.addCircle(innerRight * StyleHelper.density, innerTop * StyleHelper.density, StyleHelper.density * unit, Path.Direction.CW);
		shapePath.addCircle(innerLeft * StyleHelper.density, innerBottom * StyleHelper.density, unit * StyleHelper.density, Path.Direction.CW);
		shapePath.addCircle(innerLeft * StyleHelper.density, innerBottom * StyleHelper.density, knobOffset * StyleHelper.density, Path.Direction.CW);
	}

	/**
	 * Runs once: paintIdle doubles as the marker for initialisation, which isInitialized also
	 * checks.
	 */
	public static void initPaints() {
		if (paintIdle == null) {
			paintIdle = StyleHelper.getPaint(59);
			paintAccent = StyleHelper.getPaint(79);
			paintDefault = StyleHelper.getPaint(63);
			paintHighlight = StyleHelper.getPaint(64);

			markerPaint = StyleHelper.getPaint(75);
			markerPaintFirst = StyleHelper.getPaint(76);
			indexPaint = StyleHelper.getPaint(77);

			selectedLabelPaint = StyleHelper.createTextPaint(62);
			labelTextPaint = StyleHelper.createTextPaint(71);
			highlightLabelPaint = StyleHelper.createTextPaint(89);

			fillPaint = StyleHelper.getPaint(55);
			strokePaint = StyleHelper.getPaint(56);
			guidePaint = StyleHelper.getPaint(68);
			linkPaint = StyleHelper.getPaint(70);
			anchorPaint = StyleHelper.getPaint(69);
			arrowPaint = StyleHelper.getPaint(26);
			selectionPaint = StyleHelper.getPaint(65);
			selectedGuidePaint = StyleHelper.getPaint(72);
			activeOutlinePaint = StyleHelper.getPaint(90);

			outlinePaint = StyleHelper.getPaint(78);
			labelPaint = StyleHelper.getPaint(58);
		}
	}

	/**
	 * Takes effect for later calls to updateOutlinePaint.
	 */
	public static void setSelectionHighlight(boolean highlight) {
		selectionHighlight = highlight;
	}

	public static boolean isInitialized() {
		return paintIdle != null;
	}

	/**
	 * Keeps the alpha just set and switches the colour to red for a highlighted selection, or to
	 * white otherwise.
	 */
	private static void updateOutlinePaint(boolean selected) {
		if (selectionHighlight && selected) {
			outlinePaint.setARGB(outlinePaint.getAlpha(), 255, 0, 0);
		}
		else {
			outlinePaint.setARGB(outlinePaint.getAlpha(), 255, 255, 255);
		}
	}

	/**
	 * Paint priority is noTouch (guidePaint), then not in handles mode (idle), then selected, then
	 * marked, then default. The chosen paint becomes currentPaint.
	 */
	private static void applyPaintStyle(boolean fill, boolean handles, boolean selected, boolean marked, boolean visible, double width, double parentScale, int alpha, boolean noTouch) {
		Paint stylePaint;
		if (noTouch) {
			stylePaint = guidePaint;
		}
		else if (!handles) {
			stylePaint = paintIdle;
		}
		else if (selected) {
			stylePaint = paintHighlight;
		}
		else if (marked) {
			stylePaint = paintAccent;
		}
		else {
			stylePaint = paintDefault;
		}

		currentPaint = stylePaint;
		// Only the extra width for marked points is halved when the point is hidden; the base
		// width, at least 1, is never halved.
		stylePaint.setStrokeWidth(Math.max(1.0F, (float)(width * parentScale)) + (handles && marked ? (fill ? selectedStrokeWidth : strokeWidth) : 0.0F)
				* (!visible ? 0.5F : 1.0F));
		// The alpha percentage times 2.55 is cut to 75 % in handles mode, so 100 gives 191.
		currentPaint.setAlpha((int)(alpha * 2.55f * (handles ? 0.75 : 1.0)));
		// Hidden parts in handles mode are dashed 5 on, 5 off; otherwise the effect is cleared,
		// because the same paint objects are reused everywhere.
		currentPaint.setPathEffect(handles && !visible ? new DashPathEffect(new float[] { 5, 5 }, 0) : null);
		currentPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}
}
