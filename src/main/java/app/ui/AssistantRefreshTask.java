/*
 * Runnable wrapper that calls AssistantView.refreshAssistantState each time it runs.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.AssistantView;

public final class AssistantRefreshTask implements Runnable
{
	public final void run()
	{
		AssistantView.refreshAssistantState();
	}
}
