/*
 * Keeps a rectangle in density-independent units that a guided step points at, either fixed or
 * taken from a view's position in its window. The view-based constructors delegate to the
 * seven-argument one, which computes the bounds at once and registers a LayoutListener on the
 * view's tree observer. refreshBounds recomputes the bounds and then refreshes the assistant
 * popup. hasTarget is true when a code, visibility or owner was given.
 */
package app.keyboard;

import android.view.View;
import android.view.ViewTreeObserver;

import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;
import de.renrivia.keyboarddesigner.Controls.TextInputControl;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.ui.AssistantPopup;

public class Highlight {
    private View view;
    /**
     * -1 means no code; hasTarget counts only codes above -1.
     */
    private int code = -1;
    private int index = -1;
    private KeyViewStyler control = null;
    private KeyViewStyler owner;
    private boolean visible = false;
    /**
     * One dp converted to pixels, computed once; updateBounds widens each edge outward by it.
     */
    private int margin = (int)StyleHelper.dpToPixels(1);
    private boolean enabled;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean isAssistant = false;

    public Highlight(View v) {
        this(v, false, false,false, -1, -1, null);
    }
    public Highlight(View v, boolean visible) {
        this(v, visible, false,false, -1, -1, null);
    }
    public Highlight(View v, boolean visible, boolean enabled) {
        this(v,visible, enabled, false, -1, -1, null);
    }
    public Highlight(KeyViewStyler control, boolean visible, boolean enabled) {
        this(control.getView(), visible, enabled, false, -1, -1, null);
        // The assignment records whether the control is a TextInputControl, and the control is
        // kept only then; for any other control getControl stays null.
        if (isAssistant = (control instanceof TextInputControl)) {
            this.control = control;
        }
    }
    public Highlight(View v, KeyViewStyler owner) {
        this(v, true, true,false, -1, -1, owner);
    }


    public Highlight(View v, boolean visible, boolean enabled, boolean includeStatusBar, int code, int index, KeyViewStyler owner)
    {
        this.view = v;
        this.owner = owner;
        this.visible = visible;
        this.enabled = enabled;
        this.code = code;
        this.index = index;

        // Bounds are computed before the listener is added, so they are usable even if no layout
        // pass follows.
        updateBounds(includeStatusBar);

        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutListener(this, includeStatusBar));
    }



    /**
     * A fixed rectangle in density-independent units, for a step that has no view to point at.
     */
    public Highlight(int left, int top, int right, int bottom) {
        // The view stays null here, so updateBounds leaves this rectangle unchanged and no margin
        // is applied; with code -1, no owner and visible false, hasTarget is false.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getIndex() { return this.index; }
    public int getCode() {
        return this.code;
    }
    public KeyViewStyler getControl() {
        return this.control;
    }
    public View getView() {
        return this.view;
    }
    public int getLeft() {
        return this.left;
    }
    public int getRight() {
        return this.right;
    }
    public int getTop() {
        return this.top;
    }
    public int getBottom() {
        return this.bottom;
    }
    public boolean isEnabled() { return this.enabled; }

    public boolean isAssistant() {
        return this.isAssistant;
    }

    /**
     * A box from the fixed-rectangle constructor never has a target.
     */
    public boolean hasTarget() { return code > -1 || visible || owner != null; }
    public boolean isVisible() {  return  this.visible;  }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static void refreshBounds(Highlight cb, boolean includeStatusBar) {
        cb.refresh(includeStatusBar);
    }
    private void refresh(boolean includeStatusBar) {
        // Bounds come first so the assistant reads the new rectangle when it refreshes.
        updateBounds(includeStatusBar);
        AssistantPopup.refreshAssistant();
    }

    // Converts the view's window position to density-independent bounds, widened by the margin
    public void updateBounds(boolean includeStatusBar) {
        if (this.view != null) {
            int[] pos = new int[2];
            this.view.getLocationInWindow(pos);
            // The status offset is added to x only while the limit is not reached. For example,
            // with density 2, pos[0] 100 and no offset, left is 100 / 2 - margin, so 50 minus the
            // margin; the cast truncates toward zero.
            this.left = (int)((pos[0] + (DesignerApp.isLimitReached() ? 0 : StyleHelper.getStatusOffset())) / StyleHelper.density - this.margin);
            // Without includeStatusBar the status bar height is taken off both top and bottom.
            this.top = (int)(pos[1] / StyleHelper.density - (includeStatusBar ? 0 : StyleHelper.getStatusBarHeight()) - this.margin);
            this.right = (int)((pos[0] + this.view.getWidth() + (DesignerApp.isLimitReached() ? 0 : StyleHelper.getStatusOffset())) / StyleHelper.density + margin);
            this.bottom =  (int)((pos[1] + this.view.getHeight()) / StyleHelper.density - (includeStatusBar ? 0 : StyleHelper.getStatusBarHeight()) + margin);
        }
    }
}
