/*
 * Holds one text block for an InfoBox, given either as a string or through StringResources
 * lookups. layout(InfoBox) wraps the text word by word to fit the box width, places it 1.5 text
 * heights below the box's current content end, and then moves that end below its own lines.
 * Single-line entries act as buttons near the right edge, and placeBeside lets
 * InfoBox.alignButtons put several of them on one row. The scroll-aware getters subtract the box's
 * offset and dragOffset, so they give positions as currently shown.
 */
package app.keyboard;

import android.graphics.Paint;

import de.renrivia.keyboarddesigner.Controls.AssistantView;

import java.util.ArrayList;
import java.util.List;

import app.core.StyleHelper;
import guide.MenuPage;
import app.core.StringResources;

/**
 * A block of wrapped text stacked inside a InfoBox, in density-independent units. Getters that
 * read the track need layout() to have run first.
 */
public class InfoBoxEntry {
    private float boxTop = 0.0f;
    private float boxRight = 0.0f;
    private float boxBottom = 0.0f;
    private float lineTop = 0.0f;
    private float textY = 0.0f;
    private String text = null;
    private List lines = null;
    private int index = -1;
    private int length = 0;
    private InfoBox track = null;
    private boolean singleLine = false;
    /**
     * The width in dp of one fixed symbol drawn with a bold paint, measured once when the class
     * loads.
     */
    private static float sampleWidth = StyleHelper.measurePaintText(StyleHelper.createBoldTextPaint(), StringResources.getSymbol(60).toString()) / StyleHelper.density;
    private Paint paint = null;

    public static float getSampleWidth() { return sampleWidth; }

    public InfoBoxEntry(int id, Paint paint) {
        // Index -1 marks an entry that InfoBox.hitTestItems skips and that isSelected reports
        // false for.
        this(StringResources.getString2(id), -1, -1, paint);
    }
    public InfoBoxEntry(String text, Paint paint) {
        this(text, -1, -1, paint);
    }
    public InfoBoxEntry(int id, int index, Paint paint) {
        this(StringResources.getString2(id), index, 0, paint);
    }
    public InfoBoxEntry(Paint paint, int index) {
        // The label text comes from the menu page's label for this index.
        this(StringResources.getString2(MenuPage.labelRes(index)), index, 0, paint);
    }
    public InfoBoxEntry(int id, int index, int len, Paint paint) {
        this(StringResources.getString2(id), index, len, paint, false);
    }
    public InfoBoxEntry(int id, int index, int len, Paint paint, boolean isSingleLine) {
        this(StringResources.getString2(id), index, len, paint, isSingleLine);
    }
    public InfoBoxEntry(String text, int index, int len, Paint paint) {
        this(text, index, len, paint, false);
    }
    public InfoBoxEntry(String text, int index, int len, Paint paint, boolean isSingleLine) {
        this.text = text;
        this.index = index;
        this.length = len;
        this.paint = paint;
        this.singleLine = isSingleLine;
    }

    private float computeTextY()
    {
        // Puts a button's text against the right edge: with track right 300, text height 10 and
        // text width 50, the result is 300 - 27.5 - 50 = 222.5.
        return  track.getRight() - (AssistantView.getTextHeight() / StyleHelper.density) * 2.75f - StyleHelper.measurePaintText(paint, text) / StyleHelper.density;
    }
    public float getTextY() { return this.textY; }
    public float getBoxTop() { return this.boxBottom; }
    /**
     * Subtracts the scroll so the value matches the shown position.
     */
    public float getBoxRight() { return this.boxRight - this.track.getOffset() - this.track.getDragOffset(); }
    public float getBoxBottom() { return this.boxTop - this.track.getOffset() - this.track.getDragOffset(); }
    public Paint getPaint() {
        return paint;
    }
    public List getLines() {
        return lines;
    }
    public int getLength() { return length; }
    public int getIndex() { return this.index; }
    public float getLineHeight() { return this.singleLine ? this.textY : this.track.getLeft(); }
    /**
     * Each line sits one text height below the one before, starting at lineTop.
     */
    public float getLineY(int index) { return this.lineTop + (AssistantView.getTextHeight() / StyleHelper.density) * (index) - this.track.getOffset() - this.track.getDragOffset(); }

    /**
     * A button is a one-line entry placed at the right edge of its box.
     */
    public boolean isButton() { return this.singleLine; }

    /**
     * Moves this button onto the line of another one with its right edge at right, and returns
     * where the next button to its left must end.
     */
    public float placeBeside(InfoBoxEntry line, float right) {
        final float textHeight = AssistantView.getTextHeight() / StyleHelper.density;
        // The button keeps its width. With right 300, text height 10, textY 200 and boxBottom 280,
        // width is 80, boxBottom becomes 290, textY 210, and the next button must end at 210.
        final float width = this.boxBottom - this.textY;
        this.boxBottom = right - textHeight;
        this.textY = this.boxBottom - width;
        // Copies the vertical placement from the first button so all buttons share its row.
        this.lineTop = line.lineTop;
        this.boxRight = line.boxRight;
        this.boxTop = line.boxTop;
        return this.textY;
    }

    public boolean isSelected() {
        return this.index > -1;
    }
    /**
     * Only multi-line entries with an index, a zero length and a recorded menu page count.
     */
    public boolean isHighlighted() { return !this.singleLine && this.index != -1 && this.length == 0 && MenuPage.isRecorded(this.index); }

    // Wraps the text into lines that fit the track width and places the label below the track's current content
    public void layout(InfoBox track) {
        this.track = track;
        // Must run before the loop; lineTop and the box edges below read maxValue before this
        // entry advances it.
        this.lineTop = track.getMaxValue() + AssistantView.getTextHeight() / StyleHelper.density * 1.5f;
        // Spacing out line breaks makes each one a separate "\n" token after splitting on spaces.
        String[] words = (text = text.replace("\n", " \n ")).split(" ");
        float x = 0.0f;
        // The usable width leaves 1.25 text heights of the box width free.
        final float maxWidth = track.getWidth() - AssistantView.getTextHeight() / StyleHelper.density * 1.25f;
        this.lines = new ArrayList();
        int row = 0;
        this.lines.add("");
        for (String word : words) {
            float width = StyleHelper.measurePaintText(this.paint, " " + word) / StyleHelper.density;
            // A new row starts on a line break, or when a non-empty row would overflow: with
            // maxWidth 100, x 90 and a width of 20, the word moves down. A word too long for an
            // empty row still goes on it, since && binds before ||.
            if (((String)this.lines.get(row)).length() > 0 && x + width > maxWidth || word.equals("\n")) {
                x = 0.0f;
                ++row;
                this.lines.add("");
            }
            if (!word.equals("\n")) {
                // Each word is added with a leading space, so every non-empty row begins with a
                // space.
                this.lines.set(row, (String)this.lines.get(row) + " " + word);
            }
            x += width;
        }
        if (this.singleLine) {
            this.textY = computeTextY();
        } else {
            final float textHeight = AssistantView.getTextHeight() / StyleHelper.density;
            this.textY = track.getLeft() + textHeight * 0.25f;
        }

        final float textHeight = AssistantView.getTextHeight() / StyleHelper.density;
        // With maxValue 100, text height 10 and 3 lines, lineTop is 115, boxRight 102.5, boxTop
        // 140, and the box's content end moves to 145.
        this.boxRight = track.getMaxValue() + textHeight * 0.25f;
        this.boxBottom = track.getRight() - textHeight;
        this.boxTop = track.getMaxValue() + (this.lines.size() + 1) * AssistantView.getTextHeight() / StyleHelper.density;
        track.setMaxValue(this.lineTop + this.lines.size() * AssistantView.getTextHeight() / StyleHelper.density);
    }
}
