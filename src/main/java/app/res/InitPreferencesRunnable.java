/*
 * Stateless Runnable; its run calls AssistantPopup.refreshAssistant.
 */
package app.res;

import app.ui.AssistantPopup;

public final class InitPreferencesRunnable implements Runnable {

    @Override
    public final void run() {
        AssistantPopup.refreshAssistant();
    }
}
