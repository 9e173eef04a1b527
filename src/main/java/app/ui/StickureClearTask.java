/*
 * Runnable that keeps a StickureEditorView and passes it to StickureEditorView.clear when run, so
 * the call can be queued.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureClearTask implements Runnable {
    public final StickureEditorView view;

    public StickureClearTask(StickureEditorView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        StickureEditorView.clear(view);
    }
}
