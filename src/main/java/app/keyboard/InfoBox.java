/*
 * Models a vertically scrolling box of InfoBoxEntry items in density-independent units, where min
 * is the top, value the visible end and maxValue the end of the content. Each added entry lays
 * itself out below maxValue and moves it further down, so entries stack in the order they are
 * added. offset and dragOffset together are the scroll amount, clamped so the content never
 * scrolls past maxValue - value. layout() shrinks the box to its content when marked dirty and
 * computes the scrollbar fraction, so it must run after entries change.
 */
package app.keyboard;

import de.renrivia.keyboarddesigner.Controls.AssistantView;

import java.util.ArrayList;
import java.util.List;

import app.core.StyleHelper;

public class InfoBox {
    private final float min;
    private final float left;
    private final float right;
    private float value;
    /**
     * The value given to the constructor; reset() restores it.
     */
    private final float valueMax;
    private float fraction;
    private static final float UNIT = StyleHelper.getSpacingXs();
    private static final float PADDING = StyleHelper.getSpacingXs();
    /**
     * Starts at min; each InfoBoxEntry.layout call pushes it below the new entry.
     */
    private float maxValue;


    private final float trackLeft;
    private final float trackTop;
    private final float trackRight;

    private final float thumbLeft;
    private final float thumbBottom;
    private final float thumbRight;
    private final float thumbTop;

    private float offset = 0.0f;
    private float dragOffset = 0.0f;
    private int selected = 0;
    /**
     * Holds InfoBoxEntry objects in the order added.
     */
    private final List items = new ArrayList();
    /**
     * Set by add, reset and removeButtons; layout only shrinks value while it is set.
     */
    private boolean dirty = true;
    private int kind = 0;

    public float getTrackLeft() {
        return this.trackLeft;
    }
    public float getTrackTop() {
        return this.trackTop;
    }
    public float getTrackRight() {
        return this.trackRight;
    }
    public float getThumbLeft() { return this.thumbRight; }
    public float getThumbBottom() { return this.thumbBottom; }
    public float getThumbTop() { return this.thumbLeft; }
    public float getThumbRight() { return this.thumbTop; }
    public float getRange() { return this.value - this.min; }
    public float getFraction() { return this.fraction; }
    public float getOffset() { return this.offset; }
    /**
     * Scales the scroll distance by visible range over content range: with min 0, value 100,
     * maxValue 300 and a distance of 30, the thumb moves 30 * 100 / 300 = 10.
     */
    public float getThumbOffset() {
        float scrollDistance = this.offset + this.dragOffset - AssistantView.cornerRadius;
        return scrollDistance * (this.getRange() / (this.getMaxValue() - this.min));
    }
    public float getDragOffset() { return this.dragOffset; }
    public int getSelected() { return this.selected; }
    public float getMaxValue() { return this.maxValue; }
    public List getItems() { return this.items; }
    public float getWidth() { return this.right - this.left; }
    public float getLeft() { return this.left; }
    public float getRight() { return this.right; }
    public float getMin() { return this.min; }
    public float getValue() { return this.value; }
    public boolean canScroll() {
        return this.getMaxValue() > this.value;
    }
    public boolean isAtEnd() {
        // True within PADDING of the largest drag that scroll() allows.
        return this.dragOffset > this.getMaxValue() - this.value - PADDING;
    }
    public boolean isAtStart() {
        return this.dragOffset < PADDING;
    }

    /**
     * A hit needs x between getTextY and getBoxTop and y between getBoxRight and getBoxBottom;
     * every matching entry with an index calls setScene, not only the first.
     */
    public void hitTestItems(float x, float y, AssistantView av) {
        for (final InfoBoxEntry item : (List<InfoBoxEntry>) this.items) {
            if (item.getTextY() <= x && item.getBoxRight() <= y && item.getBoxTop() >= x && item.getBoxBottom() >= y && item.getIndex() != -1) {
                av.setScene(item.getIndex(), item.getLength(), true);
            }
        }
    }
    public void reset() {
        this.value = this.valueMax;
        this.dirty = true;
    }
    public void setOffset(float num) {
        // Keeps offset plus dragOffset between 0 and maxValue - value. With maxValue 300, value
        // 100, dragOffset 50 and num 500, offset becomes min(150, 500) = 150, for 200 in all.
        this.offset = Math.min(this.maxValue - this.value - this.dragOffset, Math.max(-this.dragOffset, num));
    }
    public void setSelected(int num) {
        this.selected = num;
    }
    public void setMaxValue(float num) {
        this.maxValue = num;
    }
    public void scroll(float num) {
        this.dragOffset += num;
        // Clamps the drag to the scrollable span, from 0 up to maxValue - value.
        this.dragOffset = Math.min(this.maxValue - this.value, Math.max(0.0f, this.dragOffset));
    }
    public void add(InfoBoxEntry item) {
        this.items.add(item);
        this.dirty = true;
        // The entry reads maxValue to place itself and then advances it, so it must be added
        // before the next one is laid out.
        item.layout(this);
    }
    public void layout() {
        // A box whose content ends above its visible end shrinks to the content; reset() puts
        // value back and sets dirty so this runs again.
        if (this.dirty && this.value > this.maxValue) {
            this.value = this.maxValue;
        }
        this.dirty = false;
        this.fraction = (this.value - this.min) / (this.maxValue - this.min) * (this.value - this.min - (AssistantView.cornerRadius * 2));
    }

    /**
     * The placement kind the tour gave this box (MenuPage.createRow); 0 when it was placed by hand.
     */
    public int getKind() { return this.kind; }
    public void setKind(int kind) { this.kind = kind; }

    /**
     * Sets the buttons at the end of the box on one line, right to left, at the height of the
     * first of them, and moves the content end to that line; the box, shrunk before the buttons
     * came, grows to it again at the next layout.
     */
    public void alignButtons() {
        // Walks back over the trailing buttons, leaving first at the earliest of them.
        int first = this.items.size();
        while (first > 0 && ((InfoBoxEntry) this.items.get(first - 1)).isButton()) first--;
        // Fewer than two trailing buttons leaves nothing to align.
        if (this.items.size() - first < 2) return;
        final InfoBoxEntry line = (InfoBoxEntry) this.items.get(first);
        float right = this.right;
        // From the last button leftward, each is placed with its right edge at right, and its
        // returned left edge becomes the right edge for the next.
        for (int i = this.items.size() - 1; i >= first; i--) {
            right = ((InfoBoxEntry) this.items.get(i)).placeBeside(line, right);
        }
        // getLineY already subtracts the scroll, so adding offset and dragOffset back gives the
        // unscrolled line top; the content end falls one text height below it.
        this.maxValue = line.getLineY(0) + this.offset + this.dragOffset + AssistantView.getTextHeight() / StyleHelper.density;
        // Restoring value and marking dirty makes the next layout shrink the box to this new
        // content end.
        reset();
    }

    /**
     * Drops the buttons at the end of the box. The content end stays where the buttons left it.
     */
    public void removeButtons() {
        // Removes buttons from the end until a non-button or an empty list; maxValue is not
        // changed.
        while (!this.items.isEmpty() && ((InfoBoxEntry) this.items.get(this.items.size() - 1)).isButton()) {
            this.items.remove(this.items.size() - 1);
        }
        this.dirty = true;
    }

    public InfoBox(float left, float min, float right, float value) {
        this.left = left;
        this.min = min;
        this.right = right;
        this.value = value;
        this.valueMax = value;
        this.maxValue = min;
        // The track is centred horizontally: with left 0 and right 200, centerX is 100, so
        // trackLeft is 100 - UNIT and trackRight 100 + UNIT.
        final float centerX = this.left + (this.right - this.left) / 2.0f;
        this.trackLeft =  centerX - UNIT;
        this.trackTop =  centerX;
        this.trackRight = this.trackTop + UNIT;
        // Thumb values are UNIT and 1.5 UNIT in from min and from value.
        this.thumbLeft = this.min + UNIT;
        this.thumbBottom = this.min + UNIT * 1.5f;
        this.thumbRight = value - UNIT * 1.5f;
        this.thumbTop = value - UNIT;
    }
}
