/*
 * Adapts DesignDialogs.showMainDialogOf to Runnable for a fixed target, so showing its main dialog
 * can run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

public final class ShowMainDialogRunnable implements Runnable {
	public final DesignDialogs target;
	public ShowMainDialogRunnable(DesignDialogs target) {
		this.target = target;
	}

	@Override
	public final void run() {
		DesignDialogs.showMainDialogOf(target);
	}
}
