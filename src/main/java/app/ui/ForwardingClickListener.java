/*
 * Click listener that stores an action id, payload and extra int when created, then forwards all
 * three plus the clicked view to UIControls.handleForwardedClick on every click.
 */
package app.ui;

import android.view.View;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ForwardingClickListener implements View.OnClickListener
{
	public final int actionId;
	public final Object payload;
	public final int extra;

	public ForwardingClickListener(int actionId, Object payload, int extra)
	{
		this.actionId = actionId;
		this.payload = payload;
		this.extra = extra;
	}

	public final void onClick(View view)
	{
		UIControls.handleForwardedClick(this.actionId, this.payload, this.extra, view);
	}
}
