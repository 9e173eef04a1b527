/*
 * Adapts DesignDialogs.recreateMainDialogOf to Runnable, so recreating the main dialog of a fixed
 * target can be run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

public final class RecreateMainDialogRunnable implements Runnable {
	public final DesignDialogs target;
	public RecreateMainDialogRunnable(DesignDialogs target) {
		this.target = target;
	}

	@Override
	public final void run() {
		DesignDialogs.recreateMainDialogOf(target);
	}
}
