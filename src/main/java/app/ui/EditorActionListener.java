/*
 * Forwards editor actions to TextInputControl.onEditorAction together with the action id fixed at
 * construction, so one listener class can serve fields bound to different ids; Android's own
 * action id is passed as well.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import de.renrivia.keyboarddesigner.Controls.TextInputControl;

public final class EditorActionListener implements TextView.OnEditorActionListener {
	public final int actionId;

	public EditorActionListener(int actionId) {
		this.actionId = actionId;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		return TextInputControl.onEditorAction(this.actionId, view, actionId, event);
	}
}
