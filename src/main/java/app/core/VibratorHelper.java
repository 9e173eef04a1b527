/*
 * Plays a VibrationEffect on the given Vibrator through one static call.
 */
package app.core;

import android.os.VibrationEffect;
import android.os.Vibrator;

public abstract class VibratorHelper {
    public static void vibrate(Vibrator vibrator, VibrationEffect effect) {
        vibrator.vibrate(effect);
    }
}
