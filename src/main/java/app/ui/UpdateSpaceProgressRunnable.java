/*
 * Captures an enabled flag and index at construction and later passes those same values to
 * DesignDialogs.updateSpaceProgress when run.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

public final class UpdateSpaceProgressRunnable implements Runnable {
	public final boolean enabled;
	public final int index;

	public UpdateSpaceProgressRunnable(boolean enabled, int index) {
		this.enabled = enabled;
		this.index = index;
	}

	@Override
	public final void run() {
		DesignDialogs.updateSpaceProgress(this.enabled, this.index);
	}
}
