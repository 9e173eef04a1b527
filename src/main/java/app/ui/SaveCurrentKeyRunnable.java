/*
 * Wraps a KeyEditFragment so KeyEditFragment.saveCurrentKeyFrom can be handed over as a Runnable
 * and run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyEditFragment;

public final class SaveCurrentKeyRunnable implements Runnable {
	public final KeyEditFragment owner;

	public SaveCurrentKeyRunnable(KeyEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		KeyEditFragment.saveCurrentKeyFrom(this.owner);
	}
}
