/*
 * Wraps a KeyEditFragment so its updateContent call can be handed over as a Runnable and run
 * later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyEditFragment;

public final class UpdateContentRunnable implements Runnable {
	public final KeyEditFragment owner;

	public UpdateContentRunnable(KeyEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.updateContent();
	}
}
