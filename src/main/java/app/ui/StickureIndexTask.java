/*
 * Runnable that keeps a StickureEditorView and an index and passes both to
 * StickureEditorView.selectIndex when run, so the selection can be queued.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureIndexTask implements Runnable {
    public final StickureEditorView view;
    public final int index;

    public StickureIndexTask(StickureEditorView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public final void run() {
        StickureEditorView.selectIndex(view, index);
    }
}
