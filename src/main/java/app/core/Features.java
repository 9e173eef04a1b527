package app.core;

/**
 * Optional keyboard features switched by the user's settings. Importing exported data that was
 * pasted into a text field is allowed by the same "allow auto import" setting that the clipboard
 * import (ClipboardHelper) reads: allowed while that setting is not empty.
 */
public abstract class Features {

    /**
     * Whether exported designs found in a text field are offered for import.
     */
    public static boolean isDesignImportEnabled() {
        return !KeyboardDatabase.getSettingString(KeyboardDatabase.idxAllowAutoImport).isEmpty();
    }

    /**
     * Whether exported layouts found in a text field are offered for import.
     */
    public static boolean isLayoutImportEnabled() {
        return !KeyboardDatabase.getSettingString(KeyboardDatabase.idxAllowAutoImport).isEmpty();
    }
}
