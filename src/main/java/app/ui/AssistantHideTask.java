/*
 * A Runnable that, when run, passes its stored AssistantView to the static
 * AssistantView.updateScroll method.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.AssistantView;

public final class AssistantHideTask implements Runnable {
    public final AssistantView view;

    public AssistantHideTask(AssistantView assistantView) {
        this.view = assistantView;
    }

    @Override
    public final void run() {
        AssistantView.updateScroll(view);
    }
}
