/*
 * Wraps a fixed KeyEditFragment so that KeyEditFragment.buildViewsFrom can be handed over and run
 * later as a Runnable.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyEditFragment;

public final class BuildViewsRunnable implements Runnable {
	public final KeyEditFragment owner;
	public BuildViewsRunnable(KeyEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		KeyEditFragment.buildViewsFrom(owner);
	}
}
