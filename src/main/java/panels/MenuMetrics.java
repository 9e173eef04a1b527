package panels;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.ui.AssistantPopup;
import de.renrivia.keyboarddesigner.Controls.AssistantView;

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
     * Just below the assistant's header box, which is as high as the toolbar, and the tabs under
     * it, so that a box leaves the tab that a step points at in view.
     */
    public static float getTop() {
        float header = DesignerApp.getDesignerOrNull() == null ? 0 : (DesignerApp.getDesignerOrNull().getToolbarHeight() + DesignerApp.getDesignerOrNull().getTabLayout().getHeight()) / StyleHelper.density;
        return header + getMargin();
    }

    public static float getMiddleTop() {
        return getTop() + (getHeight() - getTop()) / 2f;
    }

    public static float getLowerTop() {
        return getTop() + (getHeight() - getTop()) * 2f / 3f;
    }

    /**
     * The bottom of a box set above a dialog. StyleHelper moves dialogs down by at least this much
     * while the assistant is showing.
     */
    public static float getSideHeight() {
        return AssistantPopup.getScale();
    }
}
