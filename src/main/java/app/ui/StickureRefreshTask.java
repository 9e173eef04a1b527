/*
 * Runnable that keeps a StickureEditorView and passes it to StickureEditorView.refresh when run,
 * so the call can be queued.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureRefreshTask implements Runnable {
    public final StickureEditorView view;

    public StickureRefreshTask(StickureEditorView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        StickureEditorView.refresh(view);
    }
}
