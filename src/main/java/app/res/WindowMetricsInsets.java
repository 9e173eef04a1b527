package app.res;

import android.view.WindowInsets;
import android.view.WindowMetrics;

/**
 * Static wrapper that returns the WindowInsets held by a WindowMetrics.
 */
public abstract class WindowMetricsInsets {
    public static WindowInsets getWindowInsets(WindowMetrics metrics) {
        return metrics.getWindowInsets();
    }
}
