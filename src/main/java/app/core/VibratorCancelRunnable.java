/*
 * Holds a Vibrator so that running it passes the Vibrator to DesignerApp.vibrateOnceWith, only
 * when the Runnable runs.
 */
package app.core;

import android.os.Vibrator;

public final class VibratorCancelRunnable implements Runnable {
    public final Vibrator vibrator;

    public VibratorCancelRunnable(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public final void run() {
        DesignerApp.vibrateOnceWith(this.vibrator);
    }
}
