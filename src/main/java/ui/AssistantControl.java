package ui;

import app.core.KeyboardDatabase;

/**
 * Switches the assistant above the input method's keys on and off (guided tour page 600). The
 * keyboard shows the assistant on its next start while the setting is "1".
 */
public class AssistantControl {

    public static void show() {
        KeyboardDatabase.setSetting(KeyboardDatabase.settingIdAnimation, "1");
    }

    /**
     * The assistant on show stays until it is closed; only the next start goes without it.
     */
    public static void hide() {
        KeyboardDatabase.setSetting(KeyboardDatabase.settingIdAnimation, "0");
    }
}
