/*
 * A Runnable that asks its stored AssistantView to redraw through postInvalidate, which may be
 * called from any thread.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.AssistantView;

public final class AssistantRedrawTask implements Runnable {
    public final AssistantView view;

    public AssistantRedrawTask(AssistantView assistantView) {
        this.view = assistantView;
    }

    @Override
    public final void run() {
        view.postInvalidate();
    }
}
