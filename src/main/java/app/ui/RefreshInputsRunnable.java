/*
 * Wraps a KeyboardControlsFragment so its refreshInputs call can be passed around and run later as
 * a Runnable.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment;

public final class RefreshInputsRunnable implements Runnable {
	public final KeyboardControlsFragment owner;

	public RefreshInputsRunnable(KeyboardControlsFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.refreshInputs();
	}
}
