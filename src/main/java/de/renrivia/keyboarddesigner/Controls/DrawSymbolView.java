/*
 * A touch grid editor where a symbol is drawn as edges between grid points. On the first draw,
 * computeLayout caps the area at 600 by 300 scaled units and sets the cell size to one seventh of
 * the height. It then fills Key's static registry with one point per grid coordinate, so all
 * instances share the same points. On touch down the grid offset snaps to the finger and the
 * nearest point is toggled. Each move then steps to a neighbouring point through Key.updateEdge,
 * and every change is reported through KeyEditDialog.applyDrawSymbol. onDraw paints the
 * background, eight direction arrows around the current point, the points and edges, then a shift
 * toggle at the bottom left and a clear button at the bottom right.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.HashMap;

import app.res.DrawableResIds;

import app.core.DesignerApp;
import app.core.Key;
import app.core.StyleHelper;
import app.ui.DrawSymbolRefreshTask;

public class DrawSymbolView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Pixel size for the three button icons, computed once when the class is initialised.
     */
    public static final int buttonSize = (int) StyleHelper.dpToPixels(40.0f);
    /**
     * initSymbols makes points for rows 0 to rowCount inclusive, so 12 rows, though about seven
     * cells fit in the drawn height.
     */
    private int rowCount = 11;
    private boolean initialized = false;
    /**
     * Points and edges are drawn only while this is true. Any touch down sets it, and initSymbols
     * clears it, so after the clear button the grid stays hidden until the next touch.
     */
    private boolean gridFlipped = false;
    /**
     * Grid origin shift, recomputed at the start of each stroke. Every point's draw position and
     * the nearest-point lookup both depend on it.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private int columns;
    private float viewWidth;
    private float viewHeight;
    private float cellSize;
    private float lineWidth;
    private float downX = 0.0f;
    private float downY = 0.0f;
    private float toolLeft;
    private float toolTop;
    private float toolRight;
    private float toolBottom;
    private float shiftLeft;
    private float shiftTop;
    private float shiftRight;
    private float shiftBottom;
    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    private float pointLeft;
    private float pointTop;
    private float pointRight;
    private float pointBottom;
    private Paint cancelPaint;
    private Paint shiftPaint;
    private Paint activePaint;
    private Paint inactivePaint;
    private Paint arrowPaint;
    private Bitmap cancelIcon;
    private Bitmap shiftOffIcon;
    private Bitmap shiftOnIcon;
    /**
     * pressedPoint is the point hit on touch down. currentPoint is the point the stroke is at now,
     * and null between strokes. hoverPoint is the last point found during a move.
     */
    private Key pressedPoint = null;
    private Key currentPoint = null;
    private Key hoverPoint = null;
    /**
     * Either 0 or 1, flipped by the shift button. It selects the shift icon and is passed to
     * updateEdge for every edge change.
     */
    private int shiftState = 0;
    private String debugText = "";

    public DrawSymbolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Picks the neighbour of the current point that lies in the touch direction, or the grid point under the touch
    private Key findPointAt(float x, float y) {
        // With a current point, the touch is placed into one of three column bands, left, middle
        // or right, split at half a cell from the point's centre. A diagonal neighbour is returned
        // when the touch is also beyond half a cell vertically. A straight neighbour needs a full
        // cell. With cellSize 40 and the centre at (80, 80), touch (35, 30) returns getLowerLeft,
        // while (50, 80) is past half a cell but not a full one, so it stays on the current point.
        // That dead zone stops jitter between neighbours.
        Key fallback;
        if (this.currentPoint != null) {
            int col = this.currentPoint.getColumn();
            int row = this.currentPoint.getRow();
            float pointCenterX = (col * this.cellSize) + this.offsetX;
            float pointCenterY = (row * this.cellSize) + this.offsetY;
            if (x < pointCenterX - (this.cellSize / 2.0f)) {
                if (y < pointCenterY - (this.cellSize / 2.0f)) {
                    return this.currentPoint.getLowerLeft();
                }
                if (y > pointCenterY + (this.cellSize / 2.0f)) {
                    return this.currentPoint.getUpperLeft();
                }
                if (x < pointCenterX - (this.cellSize * 1.0f)) {
                    return this.currentPoint.getLeft();
                }
            } else if (x > pointCenterX + (this.cellSize / 2.0f)) {
                if (y < pointCenterY - (this.cellSize / 2.0f)) {
                    return this.currentPoint.getLowerRight();
                }
                if (y > pointCenterY + (this.cellSize / 2.0f)) {
                    return this.currentPoint.getUpperRight();
                }
                if (x > pointCenterX + (this.cellSize * 1.0f)) {
                    return this.currentPoint.getRight();
                }
            } else {
                if (y < pointCenterY - (this.cellSize * 1.0f)) {
                    return this.currentPoint.getBelow();
                }
                if (y > pointCenterY + (this.cellSize * 1.0f)) {
                    return this.currentPoint.getAbove();
                }
            }
            fallback = this.currentPoint;
        } else {
            // Without a current point, the touch rounds to the nearest grid coordinate. With
            // offsetX 10 and cellSize 40, x 95 gives round(2.125) = 2. A coordinate outside the
            // registry gives null.
            int col2 = Math.round((x - this.offsetX) / this.cellSize);
            int row2 = Math.round((y - this.offsetY) / this.cellSize);
            fallback = (Key) Key.getRegistry().get(Key.coordinateKey(col2, row2));
        }
        return fallback;
    }

    /**
     * Clears the shared registry and creates (columns + 1) by (rowCount + 1) points, which erases
     * any drawn symbol. columns must already be set by computeLayout.
     */
    private void initSymbols() {
        this.gridFlipped = false;
        Key.resetRegistry();
        for (int row = 0; row <= this.rowCount; row++) {
            for (int col = 0; col <= this.columns; col++) {
                Key.getRegistry().put(Key.coordinateKey(col, row), new Key(col, row));
            }
        }
    }

    /**
     * Example: a view height of 350 scaled units is capped to 300, giving cellSize about 42.86 and
     * lineWidth about 4.29. A width of 700 is capped to 600, and int(600 / 42.86 + 1) gives 15
     * columns.
     */
    private void computeLayout() {
        this.initialized = true;
        this.viewWidth = Math.min(600.0f, StyleHelper.scaleToDp(getWidth()));
        this.viewHeight = Math.min(300.0f, StyleHelper.scaleToDp(getHeight()));
        this.cellSize = this.viewHeight / ((float) 7);
        this.lineWidth = this.cellSize / 10.0f;
        this.columns = (int) ((this.viewWidth / this.cellSize) + 1.0f);
        this.shiftLeft = 1.0f;
        // Both buttons are 40 units square along the bottom edge. With viewHeight 300 they span y
        // 258 to 298, the shift button at x 1 to 41 and the clear button at the right end.
        this.shiftTop = (this.viewHeight - 40.0f) - 2.0f;
        this.shiftRight = 40.0f + 1.0f;
        float f = this.shiftTop;
        this.shiftBottom = this.viewHeight - 2.0f;
        this.toolLeft = (this.viewWidth - 40.0f) - 1.0f;
        this.toolTop = f;
        this.toolRight = this.viewWidth - 1.0f;
        this.toolBottom = this.shiftBottom;
        this.cancelIcon = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconCancel, buttonSize, buttonSize);
        int i = DrawableResIds.iconShiftOff;
        int i2 = buttonSize;
        this.shiftOffIcon = StyleHelper.loadScaledResourceBitmap(i, i2, i2);
        this.shiftOnIcon = StyleHelper.loadScaledResourceBitmap(DrawableResIds.iconShiftOn, buttonSize, buttonSize);
        // Dark mode uses different paint indices for the two button backgrounds.
        this.cancelPaint = StyleHelper.getPaint(DesignerApp.isDarkMode() ? 65 : 26);
        this.shiftPaint = StyleHelper.getPaint(DesignerApp.isDarkMode() ? 46 : 72);
        this.activePaint = StyleHelper.getPaint(83);
        this.inactivePaint = StyleHelper.getPaint(82);
        this.arrowPaint = StyleHelper.getPaint(84);
        initSymbols();
    }

    /**
     * Only clears the flag. The next onDraw recomputes the layout and rebuilds the registry, which
     * drops the current drawing.
     */
    public void invalidateSymbols() {
        this.initialized = false;
    }

    /**
     * invalidate must run on the main thread, so other threads post a DrawSymbolRefreshTask to the
     * main looper.
     */
    public void redraw() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            new Handler(Looper.getMainLooper()).post(new DrawSymbolRefreshTask(this));
        }
    }

    public int getNumberOfColumns() {
        return this.columns;
    }

    public int getNumberOfRows() {
        return this.rowCount;
    }

    /**
     * Gives callers the registry that initSymbols fills and onDraw reads, keyed by
     * Key.coordinateKey.
     */
    public HashMap<String, Key> getSymbolDrawingEditorPointsToSearchFor() {
        return Key.getRegistry();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is done lazily here because getWidth and getHeight are set only after the view
        // has been laid out.
        if (!this.initialized) {
            computeLayout();
        }
        StyleHelper.drawScaledRect(canvas, 0.0f, 0.0f, this.viewWidth, this.viewHeight, StyleHelper.getPaint(37));
        if (this.currentPoint != null) {
            int col = this.currentPoint.getColumn();
            int row = this.currentPoint.getRow();
            // Arrows 1 to 8 go clockwise from the cell above the current point: above, upper
            // right, right, lower right, below, lower left, left, upper left. Each is lineWidth *
            // 5 in size.
            StyleHelper.drawArrow(canvas, 1, (((float) col) * this.cellSize) + this.lineWidth + this.offsetX, (((float) (row - 1)) * this.cellSize) + this.lineWidth + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
            StyleHelper.drawArrow(canvas, 2, ((((float) (col + 1)) * this.cellSize) - (this.lineWidth * 3.0f)) + this.offsetX, (((float) (row - 1)) * this.cellSize) + (this.lineWidth * 3.0f) + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
            StyleHelper.drawArrow(canvas, 3, (((float) (col + 1)) * this.cellSize) + this.lineWidth + this.offsetX, (((float) row) * this.cellSize) + this.lineWidth + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
            StyleHelper.drawArrow(canvas, 4, ((((float) (col + 1)) * this.cellSize) - (this.lineWidth * 3.0f)) + this.offsetX, ((((float) (row + 1)) * this.cellSize) - (this.lineWidth * 3.0f)) + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
            StyleHelper.drawArrow(canvas, 5, (((float) col) * this.cellSize) + this.lineWidth + this.offsetX, (((float) (row + 1)) * this.cellSize) + this.lineWidth + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
            StyleHelper.drawArrow(canvas, 6, ((((float) (col - 1)) * this.cellSize) + (this.lineWidth * 3.0f)) + this.offsetX, ((((float) (row + 1)) * this.cellSize) - (this.lineWidth * 3.0f)) + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
            StyleHelper.drawArrow(canvas, 7, (((float) (col - 1)) * this.cellSize) + this.lineWidth + this.offsetX, (((float) row) * this.cellSize) + this.lineWidth + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
            StyleHelper.drawArrow(canvas, 8, ((((float) (col - 1)) * this.cellSize) + (this.lineWidth * 3.0f)) + this.offsetX, ((((float) (row - 1)) * this.cellSize) + (this.lineWidth * 3.0f)) + this.offsetY, this.lineWidth * 5.0f, this.arrowPaint);
        }
        if (this.gridFlipped) {
            for (int row2 = 0; row2 <= this.rowCount; row2++) {
                for (int col2 = 0; col2 <= this.columns; col2++) {
                    Key point = (Key) Key.getRegistry().get(Key.coordinateKey(col2, row2));
                    if (point != null) {
                        // The point sits at the top-left corner of its cell, where the circle is
                        // drawn. The other corners are the ends of its edge lines.
                        this.pointLeft = this.offsetX + ((float) col2 * this.cellSize);
                        this.pointTop = this.offsetY + ((float) row2 * this.cellSize);
                        this.pointRight = this.offsetX + ((float) (col2 + 1) * this.cellSize);
                        this.pointBottom = this.offsetY + ((float) (row2 + 1) * this.cellSize);
                        // A toggled point is drawn at full lineWidth radius with the active paint,
                        // and an untoggled one at half radius.
                        StyleHelper.drawCircleScaled(canvas, this.pointLeft, this.pointTop, (point.isToggled() ? 1.0f : 0.5f) * this.lineWidth, point.isToggled() ? this.activePaint : this.inactivePaint);
                        // Each flag draws one line from the point: east to the right corner, north
                        // down to the bottom corner, west diagonally to the bottom right, and
                        // south from the bottom left up to the top right.
                        if (point.isEastEdge()) {
                            StyleHelper.drawScaledLine(canvas, this.pointLeft, this.pointTop, this.pointRight, this.pointTop, this.activePaint);
                        }
                        if (point.isNorthEdge()) {
                            StyleHelper.drawScaledLine(canvas, this.pointLeft, this.pointTop, this.pointLeft, this.pointBottom, this.activePaint);
                        }
                        if (point.isWestEdge()) {
                            StyleHelper.drawScaledLine(canvas, this.pointLeft, this.pointTop, this.pointRight, this.pointBottom, this.activePaint);
                        }
                        if (point.isSouthEdge()) {
                            StyleHelper.drawScaledLine(canvas, this.pointLeft, this.pointBottom, this.pointRight, this.pointTop, this.activePaint);
                        }
                    }
                }
            }
        }
        // The buttons are drawn last so they lie over the grid.
        StyleHelper.drawRoundedRect(canvas, this.shiftLeft, this.shiftTop, this.shiftRight, this.shiftBottom, StyleHelper.getSpacingXs(), this.shiftPaint);
        StyleHelper.drawBitmapSafe(canvas, this.shiftState == 0 ? this.shiftOffIcon : this.shiftOnIcon, this.shiftLeft, this.shiftTop, (Paint) null);
        StyleHelper.drawRoundedRect(canvas, this.toolLeft, this.toolTop, this.toolRight, this.toolBottom, StyleHelper.getSpacingXs(), this.cancelPaint);
        StyleHelper.drawBitmapSafe(canvas, this.cancelIcon, this.toolLeft, this.toolTop, (Paint) null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reads the pointer that caused this action. Positions are scaled and truncated to whole
        // units before hit testing.
        int pointerIndex = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
        float xPos = (float) ((int) StyleHelper.scaleToDp(event.getX(pointerIndex)));
        float yPos = (float) ((int) StyleHelper.scaleToDp(event.getY(pointerIndex)));
        int action = event.getActionMasked();
        // Action 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP.
        if (action == 0) {
            this.downX = xPos;
            this.downY = yPos;
            this.gridFlipped = true;
            // The clear button is hit by any touch at or right of toolLeft and below toolTop. It
            // rebuilds the registry, resets the offsets and refreshes the dialog's candidates.
            if (xPos >= this.toolLeft && yPos > this.toolTop) {
                initSymbols();
                this.hoverPoint = null;
                this.currentPoint = null;
                this.offsetX = 0.0f;
                this.offsetY = 0.0f;
                KeyEditDialog.updateCandidates();
            } else if (xPos <= this.shiftRight && yPos > this.shiftTop) {
                this.shiftState = this.shiftState == 0 ? 1 : 0;
                redraw();
            } else {
                this.dragStartX = xPos;
                this.dragStartY = yPos;
                // The offset is recomputed on each new stroke and shifts where every point is
                // drawn. With cellSize 40, x 130 gives 10, and x 150 gives 30 - 40 = -10.
                this.offsetX = Math.abs(xPos % this.cellSize) > this.cellSize / 2.0f ? (xPos % this.cellSize) - this.cellSize : xPos % this.cellSize;
                this.offsetY = Math.abs(yPos % this.cellSize) > this.cellSize / 2.0f ? (yPos % this.cellSize) - this.cellSize : yPos % this.cellSize;
                // After an up, currentPoint is null, so this takes the rounding branch. Since the
                // offset was just aligned to the touch, x 130 with offset 10 and cellSize 40 gives
                // column 3.
                this.pressedPoint = findPointAt(this.downX, this.downY);
                this.currentPoint = this.pressedPoint;
                if (this.currentPoint != null) {
                    // The first point of a stroke is toggled and reported before any edge is
                    // drawn.
                    this.currentPoint.toggle();
                    KeyEditDialog.applyDrawSymbol(this);
                }
            }
            redraw();
        }
        if (action == 2) {
            // The stroke walks one neighbour at a time. updateEdge runs between the old and new
            // point, a nonzero result is reported to the dialog, and the new point becomes
            // current.
            this.hoverPoint = findPointAt(xPos, yPos);
            if (!(this.hoverPoint == this.currentPoint || this.currentPoint == null)) {
                if (this.currentPoint.updateEdge(this.hoverPoint, this.shiftState) != 0) {
                    KeyEditDialog.applyDrawSymbol(this);
                }
                redraw();
                this.currentPoint = this.hoverPoint;
            }
        }
        // Ending the stroke clears currentPoint, so the next down looks up the nearest point
        // instead of a neighbour. pressedPoint is kept.
        if (action == 1) {
            this.hoverPoint = null;
            this.currentPoint = null;
            redraw();
        }
        // Every event is consumed, so this view gets the full gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setDebugText(String debugText2) {
        this.debugText = debugText2;
    }

    /**
     * 0 is VISIBLE and 8 is GONE, so a hidden view takes no space in the layout.
     */
    public void setVisible(boolean visible) {
        setVisibility(visible ? 0 : 8);
    }
}
