/*
 * Adapts KeyboardControlsFragment.setupViewsFor to Runnable for a fixed fragment, so its view
 * setup can be run later.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment;

public final class SetupViewsRunnable implements Runnable {
	public final KeyboardControlsFragment owner;

	public SetupViewsRunnable(KeyboardControlsFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		KeyboardControlsFragment.setupViewsFor(owner);
	}
}
