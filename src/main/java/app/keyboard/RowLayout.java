package app.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks rows from the bottom up and places their items from left to right, in layout units.
 * baseWidth is the widest row and baseHeight the sum of the row heights, so a page drawn at
 * widthPercent 100 is baseWidth pixels wide per 100 units.
 */
public class RowLayout {
    protected float baseWidth;
    protected float baseHeight;
    private List<LayoutRow> layoutRows = new ArrayList<>();

    public List<LayoutRow> getLayoutRows() {
        return this.layoutRows;
    }

    /**
     * Hidden items take no room. While pressed, nothing is recomputed, so a pressed layout keeps
     * the bounds it had when the press started.
     */
    protected void layoutRows(List<? extends LayoutRow> rows, boolean pressed) {
        if (pressed && this.layoutRows.size() == rows.size()) {
            return;
        }
        this.layoutRows = new ArrayList<LayoutRow>(rows);
        float rowBottom = 0.0F;
        float maxWidth = 0.0F;
        for (LayoutRow row : rows) {
            float x = 0.0F;
            float rowHeight = 0.0F;
            for (LayoutItem item : row.getLayoutItems()) {
                if (!item.visible) continue;
                rowHeight = Math.max(rowHeight, item.heightPercent);
            }
            for (LayoutItem item : row.getLayoutItems()) {
                if (!item.visible) continue;
                item.percentLeft = x;
                item.percentRight = x + item.widthPercent;
                item.percentBottom = -rowBottom;
                item.percentTop = -(rowBottom + rowHeight);
                x = item.percentRight;
            }
            row.heightPercent = rowHeight;
            row.percentSize = rowHeight;
            row.percentOffset = rowHeight;
            rowBottom += rowHeight;
            maxWidth = Math.max(maxWidth, x);
        }
        this.baseWidth = maxWidth;
        this.baseHeight = rowBottom;
    }
}
