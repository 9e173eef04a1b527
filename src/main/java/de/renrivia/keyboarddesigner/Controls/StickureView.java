/*
 * A custom view that draws the current frame of a Stickure's groups, then a frame label and a
 * timeline below them. Frames advance either from scroll positions or from a timer. onDraw
 * recomputes sizes when density or canvas width no longer match the cached values, and fetches the
 * stickure from AppController when the view's id matches. It advances the frame while a timer
 * exists. The timer thread and the UI thread share frame, timer and stickure, and onDraw cancels
 * the timer once the frame passes the stickure's frame count.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import resources.ViewIds;

import core.AppController;
import core.DrawHelper;

import model.Cell;
import model.Stickure;
import model.StickureCircle;
import model.StickureElement;
import model.StickureGroup;
import model.StickureLine;
import model.StickurePolyline;

import java.util.Timer;
import java.util.TimerTask;

public class StickureView extends View {
    private int density = 1, width = 1, height = 1, unitSize;
    private Stickure stickure;
    private Timer timer;
    private TimerTask timerTask;
    private int frame = 0;

    public StickureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // element types: 0 = line, 1 = circle, 4 = polyline
    private void drawElement(Canvas canvas, StickureElement element, Cell cell) {
        switch (element.getType()) {
            case 0:
                StickureLine rect = (StickureLine) element;
                DrawHelper.drawLine(canvas, rect.getX1(unitSize), rect.getY1(unitSize), rect.getX2(unitSize), rect.getY2(unitSize), cell.getPaint(
                        0));
                break;
            case 1:
                StickureCircle line = (StickureCircle) element;
                DrawHelper.drawCircle(canvas, line.getX(unitSize), line.getY(unitSize), line.getRadius(unitSize), cell.getPaint(0));
                break;
            case 4:
                StickurePolyline path = (StickurePolyline) element;
                // A polyline with n points draws n-1 segments between neighbouring points, so
                // fewer than two points draw nothing.
                for (int k = 0; k < path.getPointCount() - 1; k++)
                    DrawHelper.drawLine(canvas, path.getX(k, unitSize), path.getY(k, unitSize), path.getX(k + 1, unitSize), path.getY(
                            k + 1, unitSize), cell.getPaint(0));
                break;
        }
    }

    private void drawStickure(Canvas canvas) {
        stickure.setUnitSize(unitSize);
        for (StickureGroup group : stickure.getGroups())
            for (StickureElement element : group.getElements(frame))
                drawElement(canvas, element, group.getCell());
    }

    public void refresh() {
        // Views must be invalidated on the UI thread, so calls from the timer thread use
        // postInvalidate. A height of zero or below, such as MATCH_PARENT or WRAP_CONTENT, is
        // replaced with 800 pixels.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewGroup.LayoutParams layout = getLayoutParams();
            if (layout.height <= 0) {
                layout.height = 800;
                setLayoutParams(layout);
            }
            this.invalidate();
        } else
            postInvalidate();
    }

    public void onScroll(float x, float y) {
        // With width 400, x below 200 steps back a frame but never below 0, and any other x steps
        // forward with no upper bound.
        if (x < width / 2) {
            if (frame > 0)
                frame--;
        } else
            frame++;
        refresh();
    }

    public void startAnimation() {
        // Cancelling the old timer first keeps two timers from driving refresh at once.
        if (timer != null) {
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
        // The first refresh comes after 100 ms and then every 100 ms, while onDraw does the frame
        // counting.
        timer.schedule(timerTask, 100, 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (density != DrawHelper.getDensity() || width != canvas.getWidth())
            setInitValues(canvas);
        if (this.getId() == ViewIds.stickureView && AppController.getInstance() != null
                && AppController.getInstance().getCurrentLayout() != null)
            stickure = AppController.getInstance().getCurrentLayout().getStickure();
        if (stickure != null)
            drawStickure(canvas);
        DrawHelper.drawText(canvas, "T " + frame, width / 2, 30, DrawHelper.getTextPaint(14));

        if (stickure != null)
            stickure.drawTimeline(canvas, frame, 800, 0, unitSize);
        // The frame advances after drawing, so each timer-driven draw shows the next frame.
        if (timer != null)
            frame++;
        // With a frame count of 10, the timer stops once frame reaches 11.
        if (stickure == null || frame > stickure.getFrameCount()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so it no longer refreshes a detached view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setDimension(int new_value) {
        // One value sets all sizes, so 200 gives a 200x200 view with 100 pixels of top padding.
        width = height = density = new_value;
        unitSize = Math.min(new_value, new_value);
        ViewGroup.LayoutParams layout = getLayoutParams();
        layout.width = width;
        layout.height = height;
        setLayoutParams(layout);
        setPadding(0, new_value / 2, 0, 0);
    }

    public void setInitValues(Canvas canvas) {
        DrawHelper.init(null);
        density = DrawHelper.getDensity();
        // At scale 2 a 1080x1920 canvas gives 540x960, and unitSize is the smaller side, 540.
        width = (int) (canvas.getWidth() / DrawHelper.scale);
        height = (int) (canvas.getHeight() / DrawHelper.scale);
        unitSize = Math.min(width, height);
    }
}
