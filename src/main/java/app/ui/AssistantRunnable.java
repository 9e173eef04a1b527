/*
 * Runnable that resets the assistant view through AssistantView.resetAssistant each time it runs.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.AssistantView;

public final class AssistantRunnable implements Runnable {
    public AssistantRunnable() {
    }

    @Override
    public final void run() {
        AssistantView.resetAssistant();
    }
}
