package app.ui;

import app.core.DesignerApp;
import app.core.KeySequence;

/**
 * Holds the primary and popup text of the key template that the key edit dialog edits with its
 * types 6 and 7. save marks the current design as modified so the change gets written.
 */
public final class KeyTemplateEditor {
    private static KeySequence primary = null;
    private static KeySequence popup = null;

    private KeyTemplateEditor() {
    }

    public static void setPrimary(KeySequence text) {
        primary = text;
    }

    public static void setPopup(KeySequence text) {
        popup = text;
    }

    /**
     * Does nothing without a current design.
     */
    public static void save() {
        if (DesignerApp.getCurrentDesign() != null) {
            DesignerApp.getCurrentDesign().setModified(true);
        }
    }
}
