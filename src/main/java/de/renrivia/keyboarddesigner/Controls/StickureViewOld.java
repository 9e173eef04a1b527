/*
 * A custom View that draws a Stickure's layers one frame at a time and steps through the frames,
 * either by taps or by a timer. onDraw recomputes sizes when needed and takes the stickure from
 * the current project when the view carries the stickure view id. It then draws each layer's
 * elements for the current frame. While a timer exists, onDraw advances the frame itself, and it
 * stops the timer once the frame passes the frame count. The timer only requests redraws, and
 * refresh picks invalidate or postInvalidate by thread.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import resources.ViewIds;
import u2.AppHolder;
import u2.DrawUtils;
import w2.CircleShape;
import w2.LineShape;
import w2.PolylineShape;
import w2.ShapeBase;
import w2.ShapeStyle;
import w2.Stickure;
import w2.StickureLayer;

public class StickureViewOld extends View {
    private Stickure stickure;

    private int dimension = 1, width = 1, height = 1;
    private int cellSize;
    private int frame = 0;
    private TimerTask timerTask;
    private Timer timer;

    public StickureViewOld(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    /**
     * Kinds other than 0, 1 and 4 draw nothing, and every kind uses paint 0 of the layer's style.
     * A polyline with n points draws n-1 segments, so 4 points give 3 lines and a single point
     * gives none.
     */
    private void drawElement(Canvas canvas, ShapeBase element, ShapeStyle shapeStyle){
        // element kinds: 0 = line, 1 = circle, 4 = polyline
        switch (element.getKind()){
            case 0:
                LineShape line = (LineShape)element;
                DrawUtils.drawLine(canvas, line.getX1(cellSize), line.getY1(cellSize), line.getX2(cellSize), line.getY2(cellSize), shapeStyle.getPaint(0));
                break;
            case 1:
                CircleShape circle = (CircleShape)element;
                DrawUtils.drawCircle(canvas, circle.getCenterX(cellSize), circle.getCenterY(cellSize), circle.getRadius(cellSize), shapeStyle.getPaint(0));
                break;
            case 4:
                PolylineShape polyline = (PolylineShape)element;
                for (int p=0; p < (polyline.getPointCount() - 1); p++){
                    DrawUtils.drawLine(canvas, polyline.getX(p, cellSize), polyline.getY(p, cellSize), polyline.getX(p + 1, cellSize), polyline.getY(p + 1, cellSize), shapeStyle.getPaint(0));
                }
                break;
        }
    }

    /**
     * The cell size is passed to the stickure before any element is read. Layers are drawn in list
     * order, so later layers paint over earlier ones.
     */
    private void drawStickure(Canvas canvas) {
        stickure.setCellSize(cellSize);
        for (StickureLayer layer : stickure.getLayers()) {
            List<ShapeBase> elements = layer.getElements(frame);
            for (ShapeBase element : elements) {
                drawElement(canvas, element, layer.getStyle());
            }
        }
    }

    /**
     * Layout params may only be changed on the main thread. A non-positive height, such as
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2), becomes 800. Calls from the timer thread only post
     * an invalidation.
     */
    public void refresh(){
        if (Looper.myLooper() == Looper.getMainLooper()){
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params.height <= 0){
                params.height = 800;
                this.setLayoutParams(params);
            }
            this.invalidate();
        }
        else
            this.postInvalidate();
    }

    /**
     * The integer width / 2 splits the view in two. With width 400, x = 150 steps back, stopping
     * at 0, while x = 250 steps forward with no upper bound here.
     */
    public void stepFrame(float x, float y) {
        if (x < width / 2){
            if (frame > 0) frame--;
        } else frame++;
        refresh();
    }

    /**
     * Any running timer is cancelled first, so only one schedule exists at a time. The timer then
     * calls refresh every 100 ms after a 100 ms delay.
     */
    public void startAnimation() {
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        frame = 0;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 100, 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dimension != DrawUtils.getScreenSize() || width != canvas.getWidth()){
            setInitValues(canvas);
        }

        if (this.getId() == ViewIds.stickureView && AppHolder.getCurrentApp() != null && AppHolder.getCurrentApp().getProject() != null)
            stickure = AppHolder.getCurrentApp().getProject().getStickure();

        if (stickure != null){
            drawStickure(canvas);
        }

        DrawUtils.drawText(canvas, "T "+frame, width / 2, 30, DrawUtils.textPaint(14));

        if (stickure != null) stickure.draw(canvas, frame, 800, 0, cellSize);

        // While animating, each draw advances one frame, and the timer ends once the frame exceeds
        // the frame count.
        if (timer != null) frame++;
        if (stickure == null || frame > stickure.getFrameCount()){
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps the timer thread from posting redraws to a detached view.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The view becomes a square of the given side, and cellSize equals the dimension. The top
     * padding is half the side.
     */
    public void setDimension(int dimension) {
        this.dimension = dimension;
        this.width = dimension;
        this.height = dimension;
        this.cellSize = Math.min(dimension, dimension);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = dimension;
        params.height = dimension;
        this.setLayoutParams(params);
        this.setPadding(0, dimension / 2, 0, 0);
    }

    /**
     * Canvas pixels are divided by density, so 1080 px at density 2.75 gives a width of 392.
     * cellSize is the smaller of width and height.
     */
    public void setInitValues(Canvas canvas) {
        DrawUtils.resetCache(null);
        this.dimension = DrawUtils.getScreenSize();
        this.width = (int)(canvas.getWidth() / DrawUtils.density);
        this.height = (int)(canvas.getHeight() / DrawUtils.density);
        this.cellSize = Math.min(this.width, this.height);
    }
}
