package panels;

import android.view.View;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.ui.AssistantPopup;
import de.renrivia.keyboarddesigner.Controls.AssistantView;
import de.renrivia.keyboarddesigner.Controls.KeyEditorFragment;
import de.renrivia.keyboarddesigner.Controls.UIControls;

/**
 * Edges of the guided tour's info boxes, in density-independent units measured from the top left
 * of the screen. InfoBox takes them as left, top, right and bottom, so getWidth and getHeight
 * are the right and bottom edges of the box area.
 */
public class MenuMetrics {

    /**
     * False once the main menu has been built; nothing else reads it yet.
     */
    private static boolean visible = true;

    public static boolean isLandscape() {
        return StyleHelper.getScreenWidth() > StyleHelper.getScreenHeight();
    }

    public static void setVisible(boolean show) {
        visible = show;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static float getMargin() {
        return AssistantView.cornerRadius / StyleHelper.density;
    }

    /**
     * The right edge: the screen width less the margin.
     */
    public static float getWidth() {
        return StyleHelper.getScreenWidth() / StyleHelper.density - getMargin();
    }

    /**
     * The bottom edge: the screen height less the status bar and the margin.
     */
    public static float getHeight() {
        return StyleHelper.getScreenHeight() / StyleHelper.density - StyleHelper.getStatusBarHeight() - getMargin();
    }

    /**
     * The upper box's top: below the tabs and, on the key page, below its first two rows, the
     * choosers that its intros and second steps highlight, as those steps show the page, scrolled
     * to its top.
     */
    public static float getTop() {
        UIControls designer = DesignerApp.getDesignerOrNull();
        KeyEditorFragment keys = designer == null ? null : designer.getPageEditor();
        if (keys == null || keys.getScrollView() == null || designer.getViewPager().getCurrentItem() != UIControls.getPageIndexEditor()) {
            return getTabsTop();
        }
        float rows = Math.max(bottomOf(UIControls.getViewOf(keys.getRowPreview())), bottomOf(UIControls.getViewOf(keys.getSecondRowPreview())));
        return Math.max(getTabsTop(), rows + keys.getScrollView().getScrollY() / StyleHelper.density + getMargin());
    }

    /**
     * Just below the assistant's header box, which is as high as the toolbar, and the tabs under
     * it, so that a box leaves the tab that a step points at in view. The lists and the middle and
     * lower boxes start from here.
     */
    public static float getTabsTop() {
        return (DesignerApp.getDesignerOrNull() == null ? 0 : bottomOf(DesignerApp.getDesignerOrNull().getTabLayout())) + getMargin();
    }

    /**
     * A view's bottom edge where Highlight.updateBounds puts it, its window position less the
     * status bar, so a box keeps clear of what a step highlights with the bar and without it; 0
     * while the view is not shown or not laid out.
     */
    private static float bottomOf(View view) {
        if (view == null || !view.isShown() || view.getHeight() == 0) return 0;
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        return Math.max(0, (pos[1] + view.getHeight()) / StyleHelper.density - StyleHelper.getStatusBarHeight());
    }

    public static float getMiddleTop() {
        return getTabsTop() + (getHeight() - getTabsTop()) / 2f;
    }

    public static float getLowerTop() {
        return getTabsTop() + (getHeight() - getTabsTop()) * 2f / 3f;
    }

    /**
     * The bottom of a box set above a dialog. StyleHelper moves dialogs down by at least this much
     * while the assistant is showing.
     */
    public static float getSideHeight() {
        return AssistantPopup.getScale();
    }
}
