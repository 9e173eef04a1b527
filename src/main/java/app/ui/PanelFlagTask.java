package app.ui;

import de.renrivia.keyboarddesigner.Controls.ActionRowPanel;

/**
 * Wraps ActionRowPanel.setBusyState so the busy flag can be applied on the UI thread.
 */
public final class PanelFlagTask implements Runnable {
	public final ActionRowPanel row;
	public final boolean busy;

	public PanelFlagTask(ActionRowPanel row, boolean busy) {
		this.row = row;
		this.busy = busy;
	}

	@Override
	public final void run() {
		ActionRowPanel.setBusyState(row, busy);
	}
}
