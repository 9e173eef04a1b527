/*
 * Static controls API with no behaviour: each getter returns a fixed value, false or an empty
 * string, and getItems returns null, while each setter and action does nothing.
 */
package app.ui;

import java.util.ArrayList;

public abstract class ControlsStubs {

	public static boolean isEnabled() {
        return false;
    }

	public static String getText() {
        return "";
	}

	public static String getLabel() {
        return "";
	}

	public static String getHint() {
        return "";
	}

	public static ArrayList getItems() {
		return null;
	}

	public static void reset() {
	}

	public static void clear() {
	}

	public static void close() {
	}

	public static void setFlag(boolean flag) {
	}

	public static void setText(String text) {
	}
	

	public static void setEnabled(boolean enabled) {
	}
}
