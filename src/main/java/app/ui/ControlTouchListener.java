/*
 * Routes touch events from any view it is attached to into TextInputControl.onTouchCopy, passing
 * the owning control along; the returned boolean tells Android whether the event was consumed.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import de.renrivia.keyboarddesigner.Controls.TextInputControl;

public final class ControlTouchListener implements View.OnTouchListener {
	public final TextInputControl owner;

	public ControlTouchListener(TextInputControl owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return TextInputControl.onTouchCopy(this.owner, view, event);
	}
}
