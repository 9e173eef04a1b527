/*
 * Static pass-through to VibrationEffect.createWaveform with timings, amplitudes and a repeat
 * index.
 */
package app.core;

import android.os.VibrationEffect;

public abstract class SliderRow {
    public static VibrationEffect createWaveform(long[] list, int[] amplitude, int i) {
        return VibrationEffect.createWaveform(list, amplitude, i);
    }
}
