/*
 * Models one cell of a CandidateStrip, which is either a single code point or an empty slot that
 * can be selected, together with a kind, a group id and a clickable flag. Its width and vertical
 * extent are copied from the parent strip when it is built. Left and right stay zero until
 * setHorizontalRange places it, and hit testing and the centre and text positions all derive from
 * that range. Paints and fonts are not stored; each call fetches them from the owning strip, with
 * kind 1 picking one font pair and any other kind the other.
 */
package app.keyboard;

import android.graphics.Paint;

import app.core.CodePoint;
import app.core.DesignerApp;
import app.core.KeySequence;
import app.core.StringResources;

public class TextRun {
    private CodePoint text;
    private float left;
    private float right;
    private final float top;
    private final float bottom;
    private final int groupId;
    private final float width;
    private final int kind;
    private final boolean clickable;
    private final CandidateStrip owner;
    private boolean selected;

    // Maps whitespace and line breaks to printable placeholder symbols.
    private CodePoint replaceWhitespace(CodePoint text) {
        // The argument must be non-null, because its code point is read straight away.
        int textValue = text.getCodePoint();
        switch (textValue) {
            case ' ': // Space
            case 12288: // Ideographic space
            case 8194: // EN SPACE
            case 8195: // EM SPACE
            case 8196: // THREE-PER-EM SPACE
            case 8197: // FOUR-PER-EM SPACE
            case 8198: // SIX-PER-EM SPACE
            case 8199: // FIGURE SPACE
            case 8200: // PUNCTUATION SPACE
            case 8201: // THIN SPACE
            case 8202: // HAIR SPACE
            case 8203: // ZERO WIDTH SPACE
            case 160: // NON-BREAKING SPACE
            case 65279: // ZERO WIDTH NO-BREAK SPACE
                // Every listed space-like code point, from the ASCII space through the zero-width
                // and no-break forms, is shown as the first key of symbol set 0. If that lookup
                // gives null, toString later prints an empty string.
                return StringResources.getSymbol(0).keyAtOrNull(0);
            case '\n': // Line feed
            case '\r': // Carriage return
                return StringResources.getSymbol(13).keyAtOrNull(0);
            default:
                return text;
        }
    }
    TextRun(CandidateStrip parent, CodePoint text, int kind, int groupId, boolean clickable) {
        this.owner = parent;
        this.text = replaceWhitespace(text);
        this.kind = kind;
        this.width = parent.getCharWidthPx();
        this.top = parent.getItemsStart();
        this.bottom = parent.getItemsEnd();
        this.groupId = groupId;
        this.clickable = clickable;
    }
    /**
     * Builds a slot with no text, so text stays null and toString yields "". This slot uses the
     * strip's upper width instead of the character width.
     */
    TextRun(CandidateStrip parent, int kind, int groupId, boolean selected, boolean clickable) {
        this.owner = parent;
        this.kind = kind;
        this.selected = selected;
        this.width = parent.getUpperWidthPx();
        this.top = parent.getItemsStart();
        this.bottom = parent.getItemsEnd();
        this.groupId = groupId;
        this.clickable = clickable;
    }
    public boolean isSameGroup(TextRun otherRun) {
        // A null argument gives false. Two runs with the same groupId match even when they belong
        // to different strips.
        return otherRun != null && groupId == otherRun.groupId;
    }
    public Paint getBackgroundPaint() {
        return owner.getCcPaintOrDefault().getPaint(-1);
    }
    public Paint getBorderPaint() {
        return owner.getCuPaint().getPaint(-1);
    }
    public Paint getShadowPaint() {
        FillStyle shadow = owner.getHost().getKeyColorSet().getShadowBottom();
        // Falls back to the border paint when the host's key color set has no bottom shadow.
        return shadow != null ? shadow.getPaint(-1) : owner.getCuPaint().getPaint(-1);
    }
    public KeySequence getFont() {
        return kind == 1 ? owner.getSchDown() : owner.getScuDown();
    }
    public Paint getLinePaint() {
        return owner.getForegroundPaintOrFallback().getPaint(-1);
    }
    public Paint getOutlinePaint() {
        return owner.getSpecialPaintOrFallback().getPaint(-1);
    }
    public float getSpacing() {
        return owner.getLabelMidY();
    }
    public int getGroupId() {
        return groupId;
    }
    public int getKind() {
        return kind;
    }
    public KeySequence getAltFont() {
        return kind == 1 ? owner.getSchUpper() : owner.getScuUpper();
    }
    public float getWidth() {
        return width;
    }
    public float getLeft() {
        return left;
    }
    public float getRight() {

        return right;
    }
    public int getCenterX() {

        // For example, left 10 and width 21 give 10 + 10.5 = 20.5, which the int cast truncates to
        // a centre of 20.
        return (int) (left + width / 2);
    }
    public float getTextX() {

        // The text starts a quarter of the width in from the left edge, so left 10 and width 20
        // give 15.
        return left + width / 4;
    }
    public float getTop() {

        return top;
    }
    public float getBottom() {

        return bottom;
    }
    public float getInsetLeft() {

        return owner.getLabelBaseY();
    }

    public float getInsetRight() {

        return owner.getLabelMidY();
    }

    @Override
    public String toString() {
        // During password input, unless the strip is flipped, every run shows symbol 26 instead of
        // its own text.
        if (DesignerApp.getEditor() != null && DesignerApp.getEditor().isPasswordInput() && !owner.isFlipped()) {
            return StringResources.getSymbol(26).toString();
        }
        return text != null ? text.toString() : "";
    }

    public boolean isSelected() {

        return selected;
    }
    boolean containsPoint(int x, int y) {
        // All four edges count as inside. A point outside any run that has not yet been placed
        // only misses because left and right are both still zero.
        return left <= x && right >= x && top <= y && bottom >= y;
    }
    public boolean isClickable() {

        return clickable;
    }
    float setHorizontalRange(float x) {
        // Both edges are cut to whole pixels. For example, x 10.7 with width 20.5 gives left 10
        // and right 31, since 31.2 truncates to 31. The returned right edge can be passed as x for
        // the next run.
        left = (int) x;
        right = (int) (x + width);
        return right;
    }
}
