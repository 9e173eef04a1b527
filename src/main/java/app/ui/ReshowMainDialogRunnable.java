/*
 * Adapts DesignDialogs.reshowMainDialogOf to Runnable for a fixed owner, so reshowing its main
 * dialog can run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

public final class ReshowMainDialogRunnable implements Runnable {
	public final DesignDialogs owner;

	public ReshowMainDialogRunnable(DesignDialogs owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		DesignDialogs.reshowMainDialogOf(this.owner);
	}
}
