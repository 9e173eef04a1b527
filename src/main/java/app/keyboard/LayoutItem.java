package app.keyboard;

/**
 * An item placed by a RowLayout: a design key (PageLayout) or a popup key (GridCell). The size is
 * in layout units, where 100 is one standard key; the percent bounds are set by the layout pass
 * and are relative to the origin of the whole layout (x to the right, y up from the bottom, so
 * top values are negative).
 */
public class LayoutItem {
    protected float widthPercent = 100.0F;
    protected float heightPercent = 100.0F;
    protected float percentLeft;
    protected float percentTop;
    protected float percentRight;
    protected float percentBottom;
    protected boolean visible = true;
    boolean highlighted;
}
