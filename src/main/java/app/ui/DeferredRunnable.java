/*
 * Runnable that holds one HintDialog and passes it to HintDialog.showDialog when run.
 */
package app.ui;

public final class DeferredRunnable implements Runnable
{
	public final HintDialog hintDialog;

	public DeferredRunnable(HintDialog hintDialog)
	{
		this.hintDialog = hintDialog;
	}

	public final void run()
	{
		HintDialog.showDialog(this.hintDialog);
	}
}
