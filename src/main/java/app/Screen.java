package app;

import app.core.StyleHelper;
import panels.MenuMetrics;
import de.renrivia.keyboarddesigner.Controls.AssistantView;

/**
 * Screen size in pixels for the guided tour; scale turns pixels into density-independent units.
 */
public class Screen {
    public static float scale = StyleHelper.density;

    public static float getWidth() {
        return StyleHelper.getScreenWidth();
    }

    public static float getHeight() {
        return StyleHelper.getScreenHeight();
    }

    /**
     * Top of a menu list box: below the header box and the assistant's search field.
     */
    public static float getMenuTop() {
        return MenuMetrics.getTabsTop() + AssistantView.getTextHeight() / StyleHelper.density * 1.5f;
    }
}
