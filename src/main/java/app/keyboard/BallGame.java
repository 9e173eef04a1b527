/*
 * A paddle-and-ball game drawn inside a keyboard view, with its state saved to a file. The
 * constructor loads the saved level and speed, computes fixed geometry for the right-hand panel,
 * places the paddle and the goal line for the level, and starts a loop. Each update() tick moves
 * the ball, rebounds it off the paddle and off the walls of the play area left of innerRight, and
 * moves the level up or down when the ball crosses the goal line between (gridX, gridY) and
 * (gridX2, gridY2). onTouch drags the paddle, changes the speed and exits. The getters expose
 * layout, paints and live state for drawing after each postInvalidate.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import app.core.FileUtils;
import app.core.StyleHelper;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

import java.util.Random;

public class BallGame
{
    /**
     * Static, so it is shared by every instance; clearing it through stop() or the exit touch ends
     * whichever loop is running at its next tick.
     */
    private static boolean running;

    private final KeyboardView view;
    private final Paint ballPaint, backgroundPaint, textPaint, linePaint, borderPaint;
    private final float width, height, keyWidth, keyHeight, innerRight;
    private final String title;
    /**
     * animating gates update(): once it is false, update returns before moving the ball or
     * scheduling the next tick.
     */
    private boolean hitLeft = false, hitRight = false, ballGoesRight = false, animating = true;
    private int level;
    /**
     * Kept within 4 to 24 only by updateSpeed; the constructor takes the saved value as it is.
     */
    int speed;

    /**
     * Panel geometry, computed once in the constructor. col4 to col6 are measured from keyHeight2,
     * so they are y positions, while the other cols are x positions measured from innerRight.
     */
    private final float keyHeight2, keyHeight3, centerX, labelOffset, labelBaseline, midX, lane1, lane3, rowBottom, rowBottom2, col1, col2, col3, col4, col5, col6, col7, col8;

    private float targetX, ballSize;

    public BallGame(KeyboardView view, float width, float height, Context context)
    {
        this.view = view;
        this.ballPaint = StyleHelper.getPaint(23);
        this.backgroundPaint = StyleHelper.getPaint(0);
        this.textPaint = StyleHelper.getPaint(50);
        this.linePaint = StyleHelper.getPaint(9);
        this.borderPaint = StyleHelper.getPaint(8);

        this.width = width;
        this.height = height;
        // The right-hand panel is one fifth of the width, and innerRight is the right edge of the
        // play area; for example, width 1000 gives keyWidth 200 and innerRight 800.
        this.keyWidth = 0.20f * width;
        this.keyHeight = height / 4f;
        this.innerRight = width - keyWidth;
        this.title = "KD-Ball";

        // saved state: "level|speed"
        String[] parts;
        // The file must hold two integers separated by a pipe, because parseInt throws on anything
        // else; when the file is absent, the game starts at level 0 with speed 8.
        if(FileUtils.fileExists(context.getFilesDir() + "/EasterEggThxValues.txt"))
            parts = FileUtils.readFileFromFilesDir("EasterEggThxValues.txt").trim().split("\\|");
        else
            parts = new String[] {"0", "8"};

        // Negative saved levels are raised to 0 on load, although play itself can drive the level
        // below 0 through advanceLevel(-1).
        this.level = Math.max(0, Integer.parseInt(parts[0]));
        this.speed = Integer.parseInt(parts[1]);

        keyHeight2 = keyHeight * 2f;
        keyHeight3 = keyHeight * 3f;
        float rightWidth = width - innerRight;
        centerX = innerRight + rightWidth / 2f;
        // Half a key height plus half the text size divided by density, which puts the label's
        // baseline near the middle of the first panel row; labelBaseline does the same for the
        // second row.
        labelOffset = keyHeight / 2f + (textPaint.getTextSize() / 4f) * 2f / StyleHelper.density;
        targetX = centerX;
        labelBaseline = keyHeight * 1.5f + (textPaint.getTextSize() / 4f) * 2f / StyleHelper.density;
        midX = innerRight + keyWidth / 2f;
        col1 = innerRight + keyWidth / 8f;
        col2 = innerRight + (keyWidth / 8f) * 2;
        col3 = innerRight + (keyWidth / 8f) * 3;
        col4 = keyHeight2 + (keyHeight / 4f);
        col5 = keyHeight2 + (keyHeight / 4f) * 2;
        col6 = keyHeight2 + (keyHeight / 4f) * 3;
        col7 = innerRight + (keyWidth / 8f) * 5;
        col8 = innerRight + (keyWidth / 8f) * 7;
        lane1 = innerRight + rightWidth / 4f;
        lane3 = innerRight + (rightWidth / 4f) * 3f;
        rowBottom = height - keyHeight * 3f / 4f;
        rowBottom2 = height - keyHeight / 4f;

        // The paddle rests at the middle of the play area in x. offset keeps its default of 0, so
        // a side paddle starts centred on the top edge.
        zone = 0;
        base = innerRight / 2f;
        dragX = 0;
        dragY = 0;
        setZone();
        // The goal lines sit on a 9 by 9 grid over the play area. For example, innerRight 800 and
        // height 360 give spacingX 88.9, spacingY 40 and ballSize 8; setup() must come after this
        // because it reads both spacings and ballSize.
        spacingX = innerRight / 9f;
        spacingY = height / 9f;
        ballSize = Math.min(spacingX / 5f, spacingY / 5f);
        setup();
        BALL_SIZE = ballSize;
        ballX = BALL_SIZE;
        ballY = height - BALL_SIZE;
        // speed must be positive, or nextInt throws. velX falls between speed and 6*speed-1 and
        // velY is always negative, so the ball leaves the bottom-left corner going up; with speed
        // 8, velX is 8..47 and velY is -72..-33.
        velX = speed + new Random().nextInt(speed * 5);
        velY = velX - speed * 10;
        start();
        view.postInvalidate();
    }

    private float BALL_SIZE, ballX, ballY, velX, velY;
    private float prevBallX, prevBallY;

    private float spacingX, spacingY;
    private int zone;
    private float padSize, padMinX, padMaxX, padMinY, padMaxY;
    /**
     * base and offset are the rest centres of the paddle in x and y, dragX and dragY are the live
     * displacement during a drag, and touchX and touchY are where the drag began.
     */
    private float base, offset, dragX, dragY, touchX, touchY;
    private float hitOffset, velocityChangeY, totalVelocity;
    private float zoneLeft, zoneRight, zoneTop, zoneBottom;
    private float zone2Left, zone2Right, zone2Top, zone2Bottom;
    private float gridX, gridY, gridX2, gridY2;
    private float moveLimit, moveMin;

    // zone 0: paddle at the bottom, 1: left, 2: top, 3: right
    private void setZone()
    {
        // Levels come in blocks of five per side: 0-4 put the paddle at the bottom, 5-9 on the
        // left, 10-14 at the top, 15-19 on the right, and the cycle repeats. For a negative level,
        // level % 20 is negative, so no case matches and zone keeps its previous value.
        switch(level % 20)
        {
            case 0:case 1:case 2:case 3:case 4:
                zone = 0;
                break;
            case 5:case 6:case 7:case 8:case 9:
                zone = 1;
                break;
            case 10:case 11:case 12:case 13:case 14:
                zone = 2;
                break;
            case 15:case 16:case 17:case 18:case 19:
                zone = 3;
                break;
        }

        // Each paddle is a strip between 1 and 5 dp in from its side of the play area, centred on
        // base+dragX or offset+dragY. moveMin and moveLimit bound that centre so the whole paddle
        // stays inside the play area.
        switch(zone)
        {
            case 0:
                padSize = keyWidth;
                padMinX = base + dragX - keyWidth / 2f;
                padMaxX = base + dragX + keyWidth / 2f;
                padMinY = height - StyleHelper.dpToPixels(5);
                padMaxY = height - StyleHelper.dpToPixels(1);
                moveMin = padSize / 2f;
                moveLimit = innerRight - moveMin;
                break;
            case 1:
                padSize = height / 5f;
                padMinX = StyleHelper.dpToPixels(1);
                padMaxX = StyleHelper.dpToPixels(5);
                padMinY = offset + dragY - padSize / 2f;
                padMaxY = offset + dragY + padSize / 2f;
                moveMin = padSize / 2f;
                moveLimit = height - moveMin;
                break;
            case 2:
                padSize = keyWidth;
                padMinX = base + dragX - keyWidth / 2f;
                padMaxX = base + dragX + keyWidth / 2f;
                padMinY = StyleHelper.dpToPixels(1);
                padMaxY = StyleHelper.dpToPixels(5);
                moveMin = padSize / 2f;
                moveLimit = innerRight - moveMin;
                break;
            case 3:
                padSize = height / 5f;
                padMinX = innerRight - StyleHelper.dpToPixels(5);
                padMaxX = innerRight - StyleHelper.dpToPixels(1);
                padMinY = offset + dragY - padSize / 2f;
                padMaxY = offset + dragY + padSize / 2f;
                moveLimit = height - (moveMin = padSize / 2f);
                break;
        }
    }

    // places the goal line for the current level
    private void setup()
    {
        // True for levels 1-19, 40-59 and so on; for example, level 25 gives 25/20 = 1, which is
        // odd, so the value is false. It decides which crossing direction counts as progress.
        ballGoesRight = level > 0 && ((level / 20) % 2 == 0);
        // Level 0 and negative levels use case 4, the centre line. Cases 0 to 3 put the line near
        // the top-left, top-right, bottom-left and bottom-right corners. The line is horizontal
        // (gridY == gridY2) for the top and bottom paddles and vertical (gridX == gridX2) for the
        // side paddles.
        switch(level > 0 ? level % 5 : 4)
        {
            case 0:
                if(zone == 0 || zone == 2) {
                    gridX = spacingX;
                    gridY = spacingY * 2;
                    gridX2 = spacingX * 2;
                    gridY2 = spacingY * 2;
                } else {
                    gridX = spacingX * 2;
                    gridY = spacingY;
                    gridX2 = spacingX * 2;
                    gridY2 = spacingY * 2;
                }
                break;
            case 1:
                if(zone == 0 || zone == 2) {
                    gridX = spacingX * 7;
                    gridY = spacingY * 2;
                    gridX2 = spacingX * 8;
                    gridY2 = spacingY * 2;
                } else {
                    gridX = spacingX * 7;
                    gridY = spacingY;
                    gridX2 = spacingX * 7;
                    gridY2 = spacingY * 2;
                }
                break;
            case 2:
                if(zone == 0 || zone == 2) {
                    gridX = spacingX;
                    gridY = spacingY * 7;
                    gridX2 = spacingX * 2;
                    gridY2 = spacingY * 7;
                } else {
                    gridX = spacingX * 2;
                    gridY = spacingY * 7;
                    gridX2 = spacingX * 2;
                    gridY2 = spacingY * 8;
                }
                break;
            case 3:
                if(zone == 0 || zone == 2) {
                    gridX = spacingX * 7;
                    gridY = spacingY * 7;
                    gridX2 = spacingX * 8;
                    gridY2 = spacingY * 7;
                } else {
                    gridX = spacingX * 7;
                    gridY = spacingY * 7;
                    gridX2 = spacingX * 7;
                    gridY2 = spacingY * 8;
                }
                break;
            case 4:
                if(zone == 0 || zone == 2) {
                    // Below level 0 the centre line spans columns 3 to 6 instead of 4 to 5, which
                    // makes it wider.
                    gridX = (level < 0 ? spacingX * 3 : spacingX * 4);
                    gridY = spacingY * 4;
                    gridX2 = (level < 0 ? spacingX * 6 : spacingX * 5);
                    gridY2 = spacingY * 4;
                } else if(zone == 3) {
                    gridX = spacingX * 4;
                    gridY = spacingY * 4;
                    gridX2 = spacingX * 4;
                    gridY2 = spacingY * 5;
                } else {
                    gridX = spacingX * 5;
                    gridY = spacingY * 4;
                    gridX2 = spacingX * 5;
                    gridY2 = spacingY * 5;
                }
                break;
        }

        // Builds the marker band for each end of the line: it spans one ballSize either side of
        // the end along the line and collapses to a single coordinate offset one ballSize to the
        // side that ballGoesRight selects.
        if(zone == 0 || zone == 2) {
            zoneLeft = gridX - ballSize;
            zoneRight = gridX + ballSize;
            zone2Left = gridX2 - ballSize;
            zone2Right = gridX2 + ballSize;
            if(ballGoesRight)
                zoneTop = zoneBottom = gridY - ballSize;
            else
                zoneTop = zoneBottom = gridY + ballSize;
            if(ballGoesRight)
                zone2Top = zone2Bottom = gridY2 - ballSize;
            else
                zone2Top = zone2Bottom = gridY2 + ballSize;
        } else {
            zoneTop = gridY - ballSize;
            zoneBottom = gridY + ballSize;
            zone2Top = gridY2 - ballSize;
            zone2Bottom = gridY2 + ballSize;
            if(ballGoesRight)
                zoneLeft = zoneRight = gridX - ballSize;
            else
                zoneLeft = zoneRight = gridX + ballSize;
            if(ballGoesRight)
                zone2Left = zone2Right = gridX2 - ballSize;
            else
                zone2Left = zone2Right = gridX2 + ballSize;
        }
    }

    private void update()
    {
        // After stop() or the exit touch, no tick runs and none is rescheduled.
        if(!animating)
            return;

        // The previous position is kept so the goal test below can see the line being crossed
        // between two ticks instead of needing the ball to land on it.
        prevBallX = ballX;
        prevBallY = ballY;
        // Velocity is in tenths of a pixel per tick; for example, velX 40 moves the ball 4 px per
        // tick.
        ballX += velX / 10f;
        ballY += velY / 10f;
        // paddle hit: the hit position on the paddle steers the rebound
        switch(zone)
        {
            case 0:
                if(ballX >= padMinX && ballX <= padMaxX && ballY > padMinY)
                {
                    // hitOffset runs from -1 at the paddle's low end through 0 at its centre to +1
                    // at its high end. The sum |velX|+|velY| is preserved, and the new component
                    // is clamped to plus or minus (total-1) so the other component never drops to
                    // zero. Example: velX 20, velY 60, total 80, hitOffset 0.5 gives 0.5*80/1.5 +
                    // 0.5*20 = 36.67, so velX becomes 36.67 and velY becomes -43.33, which sends
                    // the ball upward.
                    hitOffset = (ballX - padMinX) / (padSize / 2f) - 1f;
                    totalVelocity = Math.abs(velX) + Math.abs(velY);
                    velocityChangeY = hitOffset * totalVelocity / 1.5f + hitOffset * velX;
                    if(velocityChangeY > totalVelocity - 1) velocityChangeY = totalVelocity - 1;
                    if(velocityChangeY < -totalVelocity + 1) velocityChangeY = -totalVelocity + 1;
                    velX = velocityChangeY;
                    velY = velX > 0 ? velX - totalVelocity : (velX + totalVelocity) * -1f;
                    // The ball is moved 2 px clear of the paddle so the same hit is not detected
                    // again on the next tick.
                    ballY = padMinY - 2f;
                }
                break;

            case 1:
                if(ballY >= padMinY && ballY <= padMaxY && ballX < padMaxX)
                {
                    hitOffset = (ballY - padMinY) / (padSize / 2f) - 1f;
                    totalVelocity = Math.abs(velX) + Math.abs(velY);
                    velocityChangeY = hitOffset * totalVelocity / 1.5f + hitOffset * velY;
                    if(velocityChangeY > totalVelocity - 1) velocityChangeY = totalVelocity - 1;
                    if(velocityChangeY < -totalVelocity + 1) velocityChangeY = -totalVelocity + 1;
                    velY = velocityChangeY;
                    // The new velX is always positive, so the ball leaves the left paddle moving
                    // right.
                    velX = velY > 0 ? totalVelocity - velY : totalVelocity + velY;
                    ballX = padMaxX + 2f;
                }
                break;

            case 2:
                if(ballX >= padMinX && ballX <= padMaxX && ballY < padMaxY)
                {
                    hitOffset = (ballX - padMinX) / (padSize / 2f) - 1f;
                    totalVelocity = Math.abs(velX) + Math.abs(velY);
                    velocityChangeY = hitOffset * totalVelocity / 1.5f + hitOffset * velX;
                    if(velocityChangeY > totalVelocity - 1) velocityChangeY = totalVelocity - 1;
                    if(velocityChangeY < -totalVelocity + 1) velocityChangeY = -totalVelocity + 1;
                    velX = velocityChangeY;
                    // The new velY is always at least 1, so the ball leaves the top paddle moving
                    // down.
                    velY = velX > 0 ? totalVelocity - velX : totalVelocity + velX;
                    ballY = padMaxY + 2f;
                }
                break;

            case 3:
                if(ballY >= padMinY && ballY <= padMaxY && ballX > padMinX)
                {
                    hitOffset = (ballY - padMinY) / (padSize / 2f) - 1f;
                    totalVelocity = Math.abs(velX) + Math.abs(velY);
                    velocityChangeY = hitOffset * totalVelocity / 1.5f + hitOffset * velY;
                    if(velocityChangeY > totalVelocity - 1) velocityChangeY = totalVelocity - 1;
                    if(velocityChangeY < -totalVelocity + 1) velocityChangeY = -totalVelocity + 1;
                    velY = velocityChangeY;
                    // The new velX is always negative, so the ball leaves the right paddle moving
                    // left.
                    velX = velY > 0 ? velY - totalVelocity : (velY + totalVelocity) * -1f;
                    ballX = padMinX - 2f;
                }
                break;
        }

        // All four edges reflect the ball and clamp its centre to the range BALL_SIZE ..
        // innerRight-BALL_SIZE in x and BALL_SIZE .. height-BALL_SIZE in y, so a ball that misses
        // the paddle bounces back instead of being lost.
        if(ballX > innerRight - BALL_SIZE)
        {
            velX *= -1f;
            ballX += (innerRight - BALL_SIZE - ballX);
        }
        if(ballX < BALL_SIZE)
        {
            velX *= -1f;
            ballX += (BALL_SIZE - ballX);
        }

        if(ballY > height - BALL_SIZE)
        {
            velY *= -1f;
            ballY += (height - BALL_SIZE - ballY);
        }
        if(ballY < BALL_SIZE)
        {
            velY *= -1f;
            ballY += (BALL_SIZE - ballY);
        }

        // crossing the goal line changes the level
        if(zone == 0 || zone == 2)
        {
            // The line is crossed when the previous and current positions lie on opposite sides of
            // gridY, within half a ball of the line's ends. Example: with ballGoesRight true, a
            // ball moving down across the line gains a level and one moving up loses one; with
            // ballGoesRight false, the results are swapped.
            if(prevBallY < gridY && ballY > gridY && ballX > gridX - ballSize / 2f && ballX < gridX2 + ballSize / 2f)
                advanceLevel(ballGoesRight ? 1 : -1);
            if(prevBallY > gridY && ballY < gridY && ballX > gridX - ballSize / 2f && ballX < gridX2 + ballSize / 2f)
                advanceLevel(ballGoesRight ? -1 : 1);
        }

        if(zone == 1 || zone == 3)
        {
            if(prevBallX < gridX && ballX > gridX && ballY > gridY - ballSize / 2f && ballY < gridY2 + ballSize / 2f)
                advanceLevel(ballGoesRight ? 1 : -1);
            if(prevBallX > gridX && ballX < gridX && ballY > gridY - ballSize / 2f && ballY < gridY2 + ballSize / 2f)
                advanceLevel(ballGoesRight ? -1 : 1);
        }

        view.postInvalidate();
        // The first tick runs on the thread from start(); each later tick runs on the main looper
        // about every 33 ms, so one chain of ticks runs for as long as running stays set.
        if(running)
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { update(); } }, 33);
    }

    private void saveThxState()
    {
        // Writes the same "level|speed" form that the constructor parses.
        FileUtils.writeFileInFilesDir("EasterEggThxValues.txt", level + "|" + speed, false);
    }

    private void start()
    {
        // The flag must be set before the first update(), otherwise that tick would not schedule
        // the next one.
        running = true;
        new Thread()
        {
            @Override
            public void run()
            {
                update();
            }
        }.start();
    }

    private void resetHit()
    {
        // Ends the 750 ms flag that advanceLevel raises on a level change.
        hitLeft = false;
        hitRight = false;
        view.postInvalidate();
    }

    private void updateSpeed(int change)
    {
        int oldSpeed = speed;
        speed += change;
        if(speed < 4) speed = 4;
        if(speed > 24) speed = 24;
        // Scales both components by new/old speed, which keeps the direction; for example, going
        // from speed 8 to 9 turns velX 40 into 45. Because of the clamp, a change at either limit
        // leaves the velocity unchanged.
        velX = velX / (float) oldSpeed * (float) speed;
        velY = velY / (float) oldSpeed * (float) speed;
        saveThxState();
        view.postInvalidate();
    }

    private void advanceLevel(int direction)
    {
        level += direction;
        saveThxState();
        // Puts targetX back to the same value as centerX.
        targetX = innerRight + (width - innerRight) / 2f;
        // setZone must run before setup(), because setup reads zone; setZone also rebuilds the
        // paddle from the current base, offset and drag.
        setZone();
        setup();
        // Shows which way the level moved, and the delayed resetHit clears it after 750 ms.
        hitLeft = direction < 0;
        hitRight = direction > 0;
        view.postInvalidate();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { resetHit(); } }, 750);
    }

    public float getZoneTop() { return zoneTop; }
    public float getZoneBottom() { return zoneBottom; }
    public float getGridY2() { return gridY2; }
    public float getZone2Top() { return zone2Top; }
    public float getZone2Bottom() { return zone2Bottom; }
    public int getLevel() { return level; }

    public float getCenterX() { return centerX; }
    public float getTargetX() { return targetX; }
    public float getLabelOffset() { return labelOffset; }
    public float getLabelBaseline() { return labelBaseline; }
    public float getInnerRight() { return innerRight; }
    public float getKeyHeight() { return keyHeight; }
    public float getKeyHeight2() { return keyHeight2; }
    public float getKeyHeight3() { return keyHeight3; }

    public Paint getBallPaint() { return ballPaint; }
    public Paint getBackgroundPaint() { return backgroundPaint; }
    public Paint getTextPaint() { return textPaint; }
    public Paint getBorderPaint() { return borderPaint; }
    public Paint getLinePaint() { return linePaint; }

    public float getCol7() { return col7; }
    public float getCol8() { return col8; }
    public float getCol1() { return col1; }
    public float getCol2() { return col2; }
    public float getCol3() { return col3; }
    public float getMidX() { return midX; }
    public float getCol5() { return col5; }
    public float getCol4() { return col4; }
    public float getCol6() { return col6; }

    /**
     * These are exact tests that match the clamp limits in updateSpeed.
     */
    public boolean isSpeedMax() { return speed == 24; }
    public boolean isSpeedMin() { return speed == 4; }
    public float getBallRadius() { return BALL_SIZE; }
    public boolean isHitLeft() { return hitLeft; }
    public float getBallX() { return ballX; }
    public boolean isHitRight() { return hitRight; }
    public float getBallY() { return ballY; }
    public float getPadMinX() { return padMinX; }
    public float getPadMaxX() { return padMaxX; }
    public float getPadMinY() { return padMinY; }
    public float getPadMaxY() { return padMaxY; }

    public float getLane1() { return lane1; }
    public float getLane3() { return lane3; }
    public float getRowBottom() { return rowBottom; }
    public float getRowBottom2() { return rowBottom2; }

    public float getKeyWidth() { return keyWidth; }
    public float getHeight() { return height; }
    public String getTitle() { return title; }
    public float getWidth() { return width; }
    public float getGridX() { return gridX; }

    public float getZoneLeft() { return zoneLeft; }
    public float getZoneRight() { return zoneRight; }
    public float getGridX2() { return gridX2; }
    public float getZone2Left() { return zone2Left; }
    public float getZone2Right() { return zone2Right; }
    public float getGridY() { return gridY; }

    public void onTouch(int event, int x, int y)
    {
        if(event == MotionEvent.ACTION_DOWN)
        {
            touchX = x;
            touchY = y;
        }
        if(event == MotionEvent.ACTION_UP)
        {
            // The third panel row holds the speed buttons, where the left half raises the speed
            // and the right half lowers it; a release in the bottom row ends the game and leaves
            // through KeyboardView.endEasterEgg.
            if (x > innerRight && y > keyHeight2 && y < keyHeight3)
            {
                if (x < midX) {
                    updateSpeed(1);
                } else {
                    updateSpeed(-1);
                }
            }
            if (x > innerRight && y > keyHeight3)
            {
                running = false;
                animating = false;
                KeyboardView.endEasterEgg();
            }

            // Every release commits the last drag into the rest centres, so the next drag starts
            // from where the paddle was left.
            base += dragX;
            dragX = 0;
            offset += dragY;
            dragY = 0;
        }
        // drag: move the paddle within its limits
        if(event == 14)
        {
            // Both axes are tracked whatever the zone, and setZone uses the one that matches the
            // paddle. The displacement is clamped so that base+dragX stays between moveMin and
            // moveLimit; for example, base 400, moveMin 100, moveLimit 700 and dx 350 give dragX
            // 300, which puts the centre at 700.
            float dx = x - touchX;
            dragX = Math.min(Math.max(moveMin - base, dx), moveLimit - base);

            float dy = y - touchY;
            dragY = Math.min(Math.max(moveMin - offset, dy), moveLimit - offset);
            setZone();
            view.postInvalidate();
        }
    }

    /**
     * Saves before clearing the flags. With animating false, the next scheduled tick returns at
     * once, which ends the loop.
     */
    public void stop() {
        saveThxState();
        animating = false;
        running = false;
    }
}
