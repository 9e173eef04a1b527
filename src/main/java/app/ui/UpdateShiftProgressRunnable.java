/*
 * Captures an enabled flag and index at construction and later passes those same values to
 * DesignDialogs.updateShiftProgress when run.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

public final class UpdateShiftProgressRunnable implements Runnable {
	public final boolean enabled;
	public final int index;

	public UpdateShiftProgressRunnable(boolean enabled, int index) {
		this.enabled = enabled;
		this.index = index;
	}

	@Override
	public final void run() {
		DesignDialogs.updateShiftProgress(this.enabled, this.index);
	}
}
