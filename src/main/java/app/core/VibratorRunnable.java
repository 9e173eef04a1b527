/*
 * Holds a Vibrator so that running it passes the Vibrator to DesignerApp.vibrateWithPatternOn when
 * the Runnable runs.
 */
package app.core;

import android.os.Vibrator;

public final class VibratorRunnable implements Runnable {
    public final Vibrator vibrator;

    public VibratorRunnable(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public final void run() {
        DesignerApp.vibrateWithPatternOn(this.vibrator);
    }
}
