package tutorial;

import app.keyboard.Member;
import app.ui.AssistantPopup;

/**
 * Follows the keyboard mode while the designer's own text fields are typed into, so an assistant
 * scene that is showing is drawn again when the user switches the mode.
 */
public abstract class Tutorial {

    private static Member keyboardMode;

    /**
     * Called on every start of input: the next mode reported counts as a change.
     */
    public static void reset() {
        keyboardMode = null;
    }

    public static void onKeyboardMode(Member mode) {
        if (mode != keyboardMode) {
            keyboardMode = mode;
            if (AssistantPopup.isShowing()) {
                AssistantPopup.refreshAssistant();
            }
        }
    }
}
