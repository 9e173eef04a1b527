package app.res;

import android.view.WindowInsets;

/**
 * Static wrapper returning the WindowInsets.Type.systemBars type mask.
 */
public abstract class WindowInsetsTypes {
    public static int systemBarsType() {
        return WindowInsets.Type.systemBars();
    }
}
