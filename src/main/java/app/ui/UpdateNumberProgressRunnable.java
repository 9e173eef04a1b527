package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

/**
 * Posted task that shows the export progress of the number row in the design dialogs.
 */
public final class UpdateNumberProgressRunnable implements Runnable {
	public final boolean enabled;
	public final int index;

	public UpdateNumberProgressRunnable(boolean enabled, int index) {
		this.enabled = enabled;
		this.index = index;
	}

	@Override
	public final void run() {
		DesignDialogs.updateNumberProgress(this.enabled, this.index);
	}
}
