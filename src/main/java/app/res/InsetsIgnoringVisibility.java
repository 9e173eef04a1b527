/*
 * Static pass-through to WindowInsets.getInsetsIgnoringVisibility, returning the insets of
 * typeMask even while those bars are hidden.
 */
package app.res;

import android.graphics.Insets;
import android.view.WindowInsets;

public abstract class InsetsIgnoringVisibility {
    public static Insets getInsetsIgnoringVisibility(WindowInsets insets, int typeMask) {
        return insets.getInsetsIgnoringVisibility(typeMask);
    }
}
