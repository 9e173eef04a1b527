package app.keyboard;

import java.util.List;

/**
 * A row of LayoutItems (a design row or a popup row). heightPercent is the tallest visible item,
 * in layout units; percentSize and percentOffset are the extent of the row and the distance from
 * its bottom to its top, both set by RowLayout.layoutRows.
 */
public abstract class LayoutRow {
    protected float heightPercent;
    protected float percentSize;
    protected float percentOffset;

    public abstract List<? extends LayoutItem> getLayoutItems();
}
