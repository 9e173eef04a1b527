/*
 * Draws a date/time calculator face onto the view's canvas: a dark background, a recessed green
 * display with four entry rows, a 4-column by 6-row grid of 24 beveled keys and an optional
 * footer. Layout units and paints are computed lazily on the first onDraw from the view's current
 * size, and resetPaints forces them to be recomputed on the next draw. keyColumn and keyRow place
 * each key index in the grid, and both drawing and keyAt hit-testing derive rectangles from them.
 * The entries, the current entry's key list and the footer text come from the ActionHandler set on
 * the view, and setSelectedKey marks one key as sunken.
 */
package de.renrivia.keyboarddesigner.CalendarCalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

import app.calc.CalcEntry;
import app.calc.ActionHandler;

public class CalculatorImageView extends AppCompatImageView{

    /**
     * All paints stay null until initPaints runs on the first onDraw, so the paint getters below
     * return null before that.
     */
    private Paint backgroundPaint;
    private Paint keyFillPaint;
    private Paint darkLinePaint;
    private Paint lightLinePaint;
    private Paint greenFillPaint;
    private Paint displayPaint;
    private Paint displayTextPaint;
    private Paint displayLabelPaint;
    private Paint labelPaint;
    private Paint pressedLabelPaint;
    private Paint footerPaint;



    /**
     * These are set in initPaints from the view size: a key is a fifth of the width and a tenth of
     * the height, and the margins are a fifth of the key width and an eighth of the key height.
     */
    private int marginX;
    private int marginY;

    private int keyWidth;
    private int keyHeight;

    private int viewWidth;
    private int viewHeight;

    /**
     * Holds the index of the key drawn sunken; -1 matches no key index, so no key is drawn
     * pressed.
     */
    private int selectedKey = -1;
    /**
     * resetPaints clears this flag so the next onDraw recomputes the layout and paints from the
     * current size.
     */
    private boolean initialized = false;


    public CalculatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assigns each index 0..23 one of four columns; together with keyRow each index gets its own
     * cell. Any other index yields -1, which would place the key left of and above the grid.
     */
    private int keyColumn(int key)
    {
    switch (key)
    {
        case 0:
        case 1:
        case 4:
        case 7:
        case 15:
        case 19:
            return 0;
        case 2:
        case 5:
        case 8:
        case 14:
        case 16:
        case 20:
            return 1;
        case 3:
        case 6:
        case 9:
        case 17:
        case 21:
        case 22:
            return 2;
        case 10:
        case 11:
        case 12:
        case 13:
        case 18:
        case 23:
            return 3;
    }
    return -1;
}
    /**
     * Column pitch is keyWidth + marginX, starting one margin in. With width 500 (keyWidth 100,
     * marginX 20), column 1 starts at x 140. Rows begin below the display, three key heights plus
     * three margins down.
     */
    private Point keyTopLeft(int key){
        Point p = new Point();
        p.x = keyColumn(key) * (keyWidth + marginX) + marginX;
        p.y = keyRow(key) * (keyHeight + marginY) + keyHeight * 3 + marginY * 3;
        return p;
    }
    /**
     * The x edge ends one full pitch after the column origin, so a key is keyWidth wide. The y
     * edge adds one margin where the top adds three, so a key is keyHeight - marginY tall. With
     * height 800 (keyHeight 80, marginY 10), row 0 spans y 270..340 and row 5 ends at 790.
     */
    private Point keyBottomRight(int key){
        Point p = new Point();
        p.x = (keyColumn(key) + 1) * (keyWidth + marginX);
        p.y = (keyRow(key) + 1) * (keyHeight + marginY) + keyHeight * 3 + marginY;
        return p;
    }
    /**
     * Going by keyLabel, row 0 holds M+, M, C and New, and row 1 holds Date, Time, Value and Now.
     * Rows 2 to 4 are the digit rows 7-9, 4-6 and 1-3, each with an operator, and row 5 holds 0,
     * '.', '=' and '/'.
     */
    private int keyRow(int key)
    {
        switch (key)
        {
            case 15:
            case 16:
            case 17:
            case 18:
                return 1;
            case 7:
            case 8:
            case 9:
            case 11:
                return 2;
            case 4:
            case 5:
            case 6:
            case 10:
                return 3;
            case 1:
            case 2:
            case 3:
            case 12:
                return 4;
            case 0:
            case 13:
            case 14:
            case 22:
                return 5;
            case 19:
            case 20:
            case 21:
            case 23:
                return 0;
        }
        return -1;
    }

    private void drawKey(Canvas canvas, int key, boolean pressed, List<Integer> selectedKeys)
    {
        Point p1 = keyTopLeft(key);
        Point p2 = keyBottomRight(key);
        String keyText = keyLabel(key);
        int left = p1.x;
        int top = p1.y;
        int right = p2.x;
        int bottom = p2.y;
        // Keys in selectedKeys are never drawn sunken, get no fill so the background shows
        // through, and use the darker label paint.
        boolean keySelected = (selectedKeys != null && selectedKeys.contains(key));
        if(pressed && !keySelected)
        {
            // pressed key: the bevel is drawn with both corners swapped
            canvas.drawRect(right, bottom, left, top, keyFillPaint);
            // Light edges go on the right and bottom and dark edges on the left and top, the
            // reverse of the raised branch, so the key looks pushed in.
            canvas.drawLine(right, bottom + 2, right, top -2, lightLinePaint);
            canvas.drawLine(right + 2, bottom, left - 2, bottom, lightLinePaint);
            canvas.drawLine(left, bottom + 2, left, top - 2, darkLinePaint);
            canvas.drawLine(right +2, top, left -2, top, darkLinePaint);
            canvas.drawPoint(right + 1, bottom + 1, lightLinePaint);
            canvas.drawPoint(left - 1, bottom + 1, lightLinePaint);
            canvas.drawPoint(right + 1, top - 1, lightLinePaint);
            canvas.drawPoint(left - 1, top - 1, darkLinePaint);
        }
        else
        {
            if(!keySelected)
                canvas.drawRect(left, top, right, bottom, keyFillPaint);
            // Each edge stops 2 pixels short of the corners, and the single points sit one pixel
            // inside, which rounds off the bevel's corners.
            canvas.drawLine(left, top + 2, left, bottom -2, lightLinePaint);
            canvas.drawLine(left + 2, top, right - 2, top, lightLinePaint);
            canvas.drawLine(right, top + 2, right, bottom - 2, darkLinePaint);
            canvas.drawLine(left +2, bottom, right -2, bottom, darkLinePaint);
            canvas.drawPoint(left + 1, top + 1, lightLinePaint);
            canvas.drawPoint(right - 1, top + 1, lightLinePaint);
            canvas.drawPoint(left + 1, bottom - 1, lightLinePaint);
            canvas.drawPoint(right - 1, bottom - 1, darkLinePaint);
        }
        Paint tp = labelPaint;
        if(keySelected)
            tp = pressedLabelPaint;
        // The label paints are centre-aligned, so x is the key's middle. Adding half the text size
        // to the vertical middle puts the baseline so the glyphs sit roughly centred. The offset
        // always uses labelPaint's size, which pressedLabelPaint shares.
        canvas.drawText(keyText, left + (right - left) / 2.0f, top + (bottom - top) / 2.0f + labelPaint.getTextSize() / 2.0f, tp);
    }

    /**
     * The y value is the text baseline, and rows are spaced keyHeight*3/4 apart. With keyHeight
     * 80, rows 1..4 sit at y 60, 120, 180 and 240, inside the display that ends at marginY +
     * 3*keyHeight. A null entry leaves its row blank.
     */
    private void drawEntryRow(Canvas canvas, int row, CalcEntry entry)
    {
        if(entry == null)
            return;
        int deltaY = row * (keyHeight * 3 / 4);
        float wDate = displayLabelPaint.measureText(entry.getFormatted());
        // This places the right text edge one margin inside the display's right border at
        // 4*(keyWidth + marginX); with keyWidth 100 and marginX 20 that is x 460 against a border
        // at 480.
        float right = (keyWidth + marginX) * 4 - marginX;
        // displayPaint is right-aligned, so the type symbol ends at 2*marginX and the operator
        // symbol ends at 3*marginX.
        canvas.drawText(entry.getTypeSymbol(), marginX * 2, deltaY, displayPaint);
        canvas.drawText(entry.getOperatorSymbol(), marginX * 3, deltaY, displayPaint);
        // The suffix ends where the right-aligned formatted value begins; that value's width is
        // measured with displayLabelPaint, and all three display paints share one text size.
        canvas.drawText(entry.getTemplateSuffix(), right - wDate, deltaY, displayLabelPaint);
        canvas.drawText(entry.getFormatted(), right, deltaY, displayTextPaint);
    }
    /**
     * The indices 0..9 are exactly the keys that keyLabel labels with those digits.
     */
    public static boolean isDigitKey(int key)
    {
        return key >= 0 && key <= 9;
    }
    /**
     * Needs the view to have been laid out; with width and height still 0, every key and margin
     * size is 0.
     */
    private void initPaints(){
        viewWidth = getWidth();
        viewHeight = getHeight();
        marginX = getWidth()/5 / 5;
        marginY = getHeight()/10 /8;
        keyWidth = getWidth()/5;
        keyHeight = getHeight()/10;
        //fill display
        greenFillPaint = new Paint();
        greenFillPaint.setARGB(255, 157,187,97);
        greenFillPaint.setStyle(Paint.Style.FILL);
        // fill background
        backgroundPaint = new Paint();
        backgroundPaint.setARGB(255, 69,69,69);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // bevel lines
        darkLinePaint = new Paint();
        darkLinePaint.setARGB(255, 49,49,49);
        darkLinePaint.setStyle(Paint.Style.STROKE);
        darkLinePaint.setTextAlign(Paint.Align.CENTER);
        lightLinePaint = new Paint();
        lightLinePaint.setARGB(255, 89,89,89);
        lightLinePaint.setStyle(Paint.Style.STROKE);
        lightLinePaint.setTextAlign(Paint.Align.CENTER);


        keyFillPaint = new Paint();
        keyFillPaint.setARGB(255, 74,74,74);
        keyFillPaint.setStyle(Paint.Style.FILL);


        // display text
        displayPaint = new Paint();
        displayPaint.setARGB(255, 57,87,20);
        displayPaint.setStyle(Paint.Style.FILL);
        displayPaint.setTextAlign(Paint.Align.RIGHT);
        displayPaint.setFakeBoldText(true);
        int h = 100;
        displayPaint.setTextSize(h);
        // Shrinks the size from 100 in steps of one until the sample row text fits across four key
        // widths and the size is no more than the row spacing keyHeight*3/4. It stops at 4 even if
        // the text still does not fit. With keyHeight 80 the size ends at 60 or less.
        while(h > 4 && (displayPaint.measureText("D+ " + CalcEntry.dateTemplate) > keyWidth * 4 || h > keyHeight * 3 / 4))
        {
            h--;
            displayPaint.setTextSize(h);
        }
    // display value text
        displayTextPaint = new Paint();
        displayTextPaint.setARGB(255, 107,137,70);
        displayTextPaint.setStyle(Paint.Style.FILL);
        displayTextPaint.setTextAlign(Paint.Align.RIGHT);
        displayTextPaint.setFakeBoldText(true);
        // The value paint reuses the size found for displayPaint so that the widths measured in
        // drawEntryRow line up.
        displayTextPaint.setTextSize(h);
    // display prefix text
        displayLabelPaint = new Paint();
        displayLabelPaint.setARGB(255, 37,67,0);
        displayLabelPaint.setStyle(Paint.Style.FILL);
        displayLabelPaint.setTextAlign(Paint.Align.RIGHT);
        displayLabelPaint.setFakeBoldText(true);
        displayLabelPaint.setTextSize(h);
    //label paint
        labelPaint = new Paint();
        labelPaint.setARGB(255, 212,186,131);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextSize(100);
        h = 100;
        // Key labels are fitted against "Value" plus 2 pixels of width, and 1.2 times the size
        // must fit within keyHeight. The result also sizes the selected-label paint and, halved,
        // the footer.
        while (h > 4 && (labelPaint.measureText("Value") + 2 > keyWidth || h * 1.2 > keyHeight)){
            h--;
            labelPaint.setTextSize(h);
        }
    // label of a selected key
        pressedLabelPaint = new Paint();
        pressedLabelPaint.setARGB(255, 135,106,43);
        pressedLabelPaint.setStyle(Paint.Style.FILL);
        pressedLabelPaint.setTextAlign(Paint.Align.CENTER);
        pressedLabelPaint.setFakeBoldText(true);
        pressedLabelPaint.setTextSize(h);
        // footer text
        footerPaint = new Paint();
        footerPaint.setARGB(255, 0, 0, 0);
        footerPaint.setTextSize(h / 2.0f);
        footerPaint.setTextAlign(Paint.Align.RIGHT);

        initialized = true;
    }

    /**
     * Returns the lowest key index whose rectangle, edges included, contains the point, or -1 for
     * points in the gaps or outside the grid. It uses the layout from the last initPaints, so
     * before the first draw every key is a zero-size rectangle at the origin.
     */
    public int keyAt(float x, float y){
        for (int i = 0; i < 24; i++) {
            Point p1 = keyTopLeft(i);
            Point p2 = keyBottomRight(i);
            if(x >= p1.x && x <= p2.x &&
                y>= p1.y && y<= p2.y)
                return i;
        }
        return -1;
    }

    /**
     * These getters return null until the first onDraw has run initPaints.
     */
    public Paint getColorBackground() {
        return this.backgroundPaint;
    }



    public Paint getColorFontDisplay() {
        return this.displayPaint;
    }



    /**
     * Any index outside 0..23 gets an empty label.
     */
    public String keyLabel(int key){
        switch (key)
        {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 6:
                return "6";
            case 7:
                return "7";
            case 8:
                return "8";
            case 9:
                return "9";
            case 14:
                return ".";
            case 15:
                return "Date";
            case 16:
                return "Time";
            case 17:
                return "Value";
            case 18:
                return "Now";
            case 10:
                return "+";
            case 11:
                return "-";
            case 12:
                return "x";
            case 13:
                return "/";
            case 19:
                return "M+";
            case 20:
                return "M";
            case 23:
                return "New";
            case 21:
                return "C";
            case 22:
                return "=";
            default:
                return "";
        }
    }

    /**
     * postInvalidate lets this be called from a non-UI thread; the next draw shows that key
     * sunken.
     */
    public void setSelectedKey(int key) {
        selectedKey = key;
        postInvalidate();
    }

    public void clearSelection()
    {
        selectedKey = -1;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The initialisation check runs inside onDraw because that is the first point where this
        // view is known to have its size.
        super.onDraw(canvas);
        if(!initialized)
            initPaints();
        canvas.drawRect(0,0, viewWidth, viewHeight, backgroundPaint);

        // display
        int x1 = marginX;
        // The display frame has dark top and left edges and light right and bottom edges, the
        // inverse of a raised key, so it reads as recessed.
        int y1 = marginY;
        int x2 = (keyWidth + marginX) * 4;
        int y2 = marginY + keyHeight * 3;
        canvas.drawRect(x1, y1, x2, y2, greenFillPaint);
        canvas.drawLine(x1, y1, x2, y1, darkLinePaint);
        canvas.drawLine(x1, y1, x1, y2, darkLinePaint);
        canvas.drawLine(x2, y1, x2, y2, lightLinePaint);
        canvas.drawLine(x1, y2, x2, y2, lightLinePaint);
        // display rows
        if(activity != null){
            drawEntryRow(canvas, 1, activity.firstEntry);
            drawEntryRow(canvas, 2, activity.secondEntry);
            drawEntryRow(canvas, 3, activity.thirdEntry);
            drawEntryRow(canvas, 4, activity.currentEntry);
        }
        // keys
        List<Integer> selections;
        // The current entry's list decides which keys drawKey leaves unfilled with the darker
        // label; without a current entry, every key is drawn plainly.
        if(activity != null && activity.currentEntry != null)
        {
            selections = activity.currentEntry.getDisabledKeys();

        } else
            selections = null;
        for (int key = 0; key < 24; key++) {
            drawKey(canvas, key, selectedKey == key, selections);
        }
        // The footer is right-aligned at four key widths, with its baseline at 3*keyHeight on the
        // display's lower strip.
        if(activity != null && ActionHandler.showFooter )
            canvas.drawText(ActionHandler.footerText, keyWidth*4, keyHeight*3, footerPaint);

    }

    /**
     * This is needed after resetPaints, which only clears the flag and does not schedule a draw.
     */
    public void redraw()
    {
        postInvalidate();
    }

    public void resetPaints() {
        this.initialized = false;
    }

    public void setActivity(ActionHandler activity) {
        this.activity = activity;
    }

    /**
     * Supplies the display entries and the current entry's key list. It may be null, in which case
     * only the background, the empty display and the plain keys are drawn.
     */
    public ActionHandler activity;
}
