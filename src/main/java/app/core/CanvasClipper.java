/*
 * Wraps Canvas.clipOutPath, returning whether the resulting clip region is non-empty.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class CanvasClipper {
    public static boolean clipOut(Canvas canvas, Path path) {
        return canvas.clipOutPath(path);
    }
}
